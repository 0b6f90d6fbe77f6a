/*
 * A Diabetes record holding one blood glucose value, exposed under blood_glucose.
 */
package com.belnovel.mobile.record;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.belnovel.mobile.Peripheral;

import java.math.BigDecimal;

/**
 * Blood glucose in mg/dL.
 */
public class Diabetes extends Record {

    private static final long serialVersionUID = 1L;

    @Expose @SerializedName("blood_glucose")
    private BigDecimal bloodGlucose;

    /**
     * Without a peripheral the record carries no peripheral ID or connection type.
     */
    public Diabetes() {
        super(RecordType.Diabetes);
    }

    public Diabetes(Peripheral peripheral) {
        super(RecordType.Diabetes, peripheral);
    }

    public void setBloodGlucose(BigDecimal bloodGlucose) {
        this.bloodGlucose = bloodGlucose;
    }
}
