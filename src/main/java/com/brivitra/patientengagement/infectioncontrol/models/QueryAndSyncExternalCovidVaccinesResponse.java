/*
 * Wraps the QueryAndSyncInfo that Gson reads from the key of the same name; the getter returns
 * null if that key was absent.
 */
package com.brivitra.patientengagement.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class QueryAndSyncExternalCovidVaccinesResponse implements Serializable {

    @SerializedName("QueryAndSyncInfo")
    private QueryAndSyncInfo _queryAndSyncInfo;

    public QueryAndSyncInfo getQueryAndSyncInfo() {
        return _queryAndSyncInfo;
    }
}
