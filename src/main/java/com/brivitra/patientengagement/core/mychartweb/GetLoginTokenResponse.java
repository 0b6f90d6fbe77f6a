/*
 * Holds the JSON reply of the login-token endpoints, with each field filled by Gson under the name
 * given in its SerializedName annotation. It exposes the allowed hosts, organization info and
 * redirect URL. It also assembles the SSO parameters into an encoded query string and answers
 * whether the token-jump path is usable.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.net.Uri;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetLoginTokenResponse {

    @SerializedName("AllowedHosts")
    private List<String> _allowedHosts;

    @SerializedName("OrganizationInfo")
    private PEOrganizationInfo _organizationInfo;

    @SerializedName("RedirectURL")
    private String _redirectURL;

    @SerializedName("SSOParams")
    private List<Parameter> _ssoParams;

    @SerializedName("IsSSOPost")
    private boolean _isSSOPost;

    @SerializedName("CELocationId")
    private String _ceLocationId;

    @SerializedName("FallbackCELocationId")
    private String _fallbackCELocationId;

    @SerializedName("SupportMobileTokenJump")
    private boolean _supportMobileTokenJump;

    @SerializedName("SupportMobilePrinting")
    private boolean _supportMobilePrinting;

    /**
     * Stays false when the reply omits this field.
     */
    @SerializedName("LaunchOutsideApp")
    private boolean _launchOutsideApp = false;

    public boolean getSupportMobilePrinting() {
        return _supportMobilePrinting;
    }

    /**
     * Whether the Mobile Token Jump API can be used to get the MyChart URL.
     *
     * To use the Mobile Token Jump API we need the values "SupportMobileTokenJump" and
     * either "CELocationId" or "FallbackCELocationId".
     *
     * @return whether the Mobile Token Jump API can be used to get the MyChart URL.
     */
    public boolean canUseMobileTokenJump() {
        // Needs the support flag plus at least one non-blank location ID. For example, flag true
        // with a blank primary ID and a fallback of "X" returns true, while flag false returns
        // false whatever IDs are present.
        return _supportMobileTokenJump && (!StringUtils.isBlank(_ceLocationId) || !StringUtils.isBlank(_fallbackCELocationId));
    }

    public List getAllowedHosts() {
        return _allowedHosts;
    }

    public String getCeLocationId() {
        return _ceLocationId;
    }

    public PEOrganizationInfo getOrganizationInfo() {
        return _organizationInfo;
    }

    public String getRedirectUrl() {
        return _redirectURL;
    }

    /**
     * Returns an empty string when there are no SSO parameters. Otherwise it appends each name and
     * value in list order, keeping duplicates, and returns the encoded query. For example, a=1 and
     * b=x y give "a=1&b=x%20y".
     */
    String getSsoQuery() {
        String query = "";
        if (_ssoParams != null && !_ssoParams.isEmpty()) {
            Uri.Builder builder = new Uri.Builder();
            for (Parameter parameter : _ssoParams) {
                builder.appendQueryParameter(parameter.getName(), parameter.getValue());
            }
            query = builder.build().getEncodedQuery();
        }
        return query;
    }

    boolean isSsoPost() {
        return _isSSOPost;
    }

    public boolean getLaunchOutsideApp() {
        return _launchOutsideApp;
    }

}
