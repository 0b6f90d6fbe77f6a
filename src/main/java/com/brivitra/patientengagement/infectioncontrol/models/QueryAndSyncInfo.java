/*
 * Holds the flags and the status that a service response gives about querying immunization
 * registries and syncing vaccines. Gson fills the fields from the JSON key on each field, and the
 * class only exposes them for reading. A missing boolean key reads as false, and a missing status
 * or organization list is left null.
 */
package com.brivitra.patientengagement.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class QueryAndSyncInfo implements Serializable {

    @SerializedName("CanQueryRegistry")
    private boolean _canQueryRegistry;

    @SerializedName("CanShowUpdateBanner")
    private boolean _canShowUpdateBanner;

    @SerializedName("CanSyncH2GVaccines")
    private boolean _canSyncH2GVaccines;

    /**
     * Null when the key is absent or its code matches no RegistryQueryStatus constant.
     */
    @SerializedName("QueryAndSyncStatus")
    private RegistryQueryStatus _queryAndSyncStatus;

    @SerializedName("LastQueryIncludedRegistries")
    private boolean _lastQueryIncludedRegistries;

    @SerializedName("LastQueryHadUnsupportedOrgs")
    private boolean _lastQueryHadUnsupportedOrgs;

    /**
     * May be null; check before iterating.
     */
    @SerializedName("LastQueriedOrganizations")
    private List<QueryAndSyncOrganizationInfo> _lastQueriedOrganizations;

    @SerializedName("QueryAndSyncTimedOut")
    private boolean _queryAndSyncTimedOut;

    public boolean getCanQueryRegistry() {
        return _canQueryRegistry;
    }

    public boolean getCanShowUpdateBanner() {
        return _canShowUpdateBanner;
    }

    public boolean getCanSyncH2GVaccines() {
        return _canSyncH2GVaccines;
    }

    /** True if either CanQueryRegistry or CanSyncH2GVaccines is true */
    public boolean canQueryOrSyncVaccines() {
        // _canShowUpdateBanner plays no part in this result; it is false only when both source
        // flags are false.
        return _canQueryRegistry || _canSyncH2GVaccines;
    }

    public List<QueryAndSyncOrganizationInfo> getLastQueriedOrganizations() {
        return _lastQueriedOrganizations;
    }

    public RegistryQueryStatus getQueryAndSyncStatus() {
        return _queryAndSyncStatus;
    }

    public boolean getLastQueryHadUnsupportedOrgs() {
        return _lastQueryHadUnsupportedOrgs;
    }

    public boolean getLastQueryIncludedRegistries() {
        return _lastQueryIncludedRegistries;
    }

    public boolean getQueryAndSyncTimedOut() {
        return _queryAndSyncTimedOut;
    }
}
