/*
 * Gson-mapped holder for the feature lists and the refill flag under the JSON keys shown. A key
 * absent from the JSON leaves its list null or its flag false.
 */
package com.brivitra.patientengagement.authentication.login.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AccessInformation {
    @SerializedName("DisabledFeatures")
    private List<String> _disabledFeatures;

    @SerializedName("EnabledFeatures")
    private List<String> _enabledFeatures;

    @SerializedName("AllowRxRefill")
    private boolean _allowRxRefill;

    public List<String> getDisabledFeatures() { return _disabledFeatures; }
    public List<String> getEnabledFeatures() { return _enabledFeatures; }
    public boolean isAllowRxRefill() { return _allowRxRefill; }
}
