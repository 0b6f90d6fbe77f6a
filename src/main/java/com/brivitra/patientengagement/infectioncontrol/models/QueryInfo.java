/*
 * Carries whether the registry can be queried, whether a query banner may show, and the registry
 * query status, all filled by Gson from the named keys.
 */
package com.brivitra.patientengagement.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class QueryInfo implements Serializable {

    @SerializedName("CanQueryRegistry")
    private boolean _canQueryRegistry;

    @SerializedName("CanShowQueryBanner")
    private boolean _canShowQueryBanner;

    /**
     * Null when the key is missing or holds a code outside 0 to 4.
     */
    @SerializedName("RegistryQueryStatus")
    private RegistryQueryStatus _registryQueryStatus;

    public boolean getCanQueryRegistry() {
        return _canQueryRegistry;
    }

    public boolean getCanShowQueryBanner() {
        return _canShowQueryBanner;
    }

    public RegistryQueryStatus getRegistryQueryStatus() {
        return _registryQueryStatus;
    }
}
