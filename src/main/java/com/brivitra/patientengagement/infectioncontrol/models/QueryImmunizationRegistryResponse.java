/*
 * Wraps the QueryInfo that Gson reads from the QueryInfo key; the getter returns null if that key
 * is absent.
 */
package com.brivitra.patientengagement.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class QueryImmunizationRegistryResponse implements Serializable {

    @SerializedName("QueryInfo")
    private QueryInfo _queryInfo;

    public QueryInfo getQueryInfo() {
        return _queryInfo;
    }
}
