/*
 * Records one entry of an element's status history: a status, which Gson writes as the numeric
 * code from its annotation, and the time it was entered.
 */
package com.brivitra.patientengagement.education.models;

import com.brivitra.patientengagement.education.enums.EducationStatusEnum;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class EducationStatus {
    @SerializedName("Status")
    private EducationStatusEnum _status;

    @SerializedName("EnteredAt")
    private Date _enteredAt;

    public EducationStatus(EducationStatusEnum status, Date enteredAt) {
        _status = status;
        _enteredAt = enteredAt;
    }

    public EducationStatusEnum getStatus() {
        return _status;
    }
}
