package com.brivitra.patientengagement.education.enums;

import com.google.gson.annotations.SerializedName;

public enum EducationStatusEnum {

    @SerializedName("0")
    Unread,
    @SerializedName("1")
    Read,
    @SerializedName("2")
    Done,
    @SerializedName("3")
    Hidden,
    @SerializedName("4")
    Question;

    /**
     * Returns the wire code Gson uses for a constant. A null status gives "0", the code for
     * Unread.
     */
    public static String getStatusCode(EducationStatusEnum status) {
        // grab the serialized name from the Gson annotation and give back the string represented by the annotation
        if (status == null) return "0";
        SerializedName sName = null;
        try {
            // Reads the SerializedName annotation from the enum constant's field, so the codes
            // live in one place only.
            sName = EducationStatusEnum.class.getField(status.name()).getAnnotation(SerializedName.class);
        } catch (NoSuchFieldException e) {
            //every constant of this enum is a field, so the lookup does not fail
        }
        return (sName != null) ? sName.value() : "0";
    }
}
