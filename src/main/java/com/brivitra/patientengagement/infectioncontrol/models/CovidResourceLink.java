/*
 * Pairs a display name with a URL; Gson fills it from server data, and the constructor lets code
 * build a link directly.
 */
package com.brivitra.patientengagement.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CovidResourceLink implements Serializable {
    public CovidResourceLink(String name, String url) {
        _name = name;
        _url = url;
    }

    @SerializedName("Name")
    private String _name;

    @SerializedName("URL")
    private String _url;

    public String getName() {
        return _name;
    }

    public String getUrl() {
        return _url;
    }
}
