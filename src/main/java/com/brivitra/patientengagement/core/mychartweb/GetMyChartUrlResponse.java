/*
 * Gson maps the JSON keys named in the annotations onto these underscore fields. Any key missing
 * from the JSON keeps its initializer, so the result is an empty host list, an empty URL or false
 * rather than null.
 */
package com.brivitra.patientengagement.core.mychartweb;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GetMyChartUrlResponse {

    @SerializedName("AllowedHosts")
    private final List<String> _allowedHosts = new ArrayList<>();

    @SerializedName("RedirectURL")
    private String _redirectURL = "";

    @SerializedName("LaunchOutsideApp")
    private boolean _launchOutsideApp = false;

    public List getAllowedHosts() {
        return _allowedHosts;
    }

    public String getRedirectURL() {
        return _redirectURL;
    }

    public boolean getLaunchOutsideApp() {
        return _launchOutsideApp;
    }
}
