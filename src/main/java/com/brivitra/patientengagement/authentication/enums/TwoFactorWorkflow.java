package com.brivitra.patientengagement.authentication.enums;

import com.google.gson.annotations.SerializedName;

/**
 * Represents the current two factor workflow.
 */
public enum TwoFactorWorkflow {
    /**
     * The serialized codes follow declaration order, so reordering the constants changes nothing
     * in JSON but does change ordinal().
     */
    @SerializedName("0") UNKNOWN,
    @SerializedName("1") LOGIN_WITHOUT_DELIVERY_SELECTION,
    @SerializedName("2") LOGIN,
    @SerializedName("3") OPT_IN,
    @SerializedName("4") OPT_OUT,
    @SerializedName("5") ENROLLMENT;

    /**
     * Checks if the workflow is a log in workflow.
     *
     * @return true if log in workflow, false otherwise.
     */
    public boolean isLoginWorkflow() {
        // Both login variants count, so checks apply whether or not delivery selection is shown.
        return this == LOGIN || this == LOGIN_WITHOUT_DELIVERY_SELECTION;
    }

    /**
     * Checks if the workflow is a post-login workflow (opt in or opt out).
     *
     * @return True if this is a post log in workflow, otherwise false.
     */
    public boolean isPostLoginWorkflow() {
        // Only OPT_IN and OPT_OUT are post-login; ENROLLMENT and UNKNOWN are neither.
        return this == OPT_IN || this == OPT_OUT;
    }
}
