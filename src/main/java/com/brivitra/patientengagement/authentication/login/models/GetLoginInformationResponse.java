package com.brivitra.patientengagement.authentication.login.models;

import com.brivitra.patientengagement.authentication.login.models.menuitems.LoginFeature;
import com.brivitra.patientengagement.authentication.login.models.menuitems.LoginMethod;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Login information response where app information is returned.
 */
public class GetLoginInformationResponse {

    /**
     * A list of features for the app.
     */
    @SerializedName("Features")
    private List<LoginFeature> _features;

    /**
     * Null when the response has no "Features" key; the same holds for the other list getters
     * here.
     */
    public List<LoginFeature> getFeatures() { return _features; }

    /**
     * The information banner (if any) to be displayed to the user.
     */
    @SerializedName("Banner")
    private Banner _banner;

    /**
     * Null when the server sent no banner.
     */
    public Banner getInfoBanner() { return _banner; }

    /**
     * The list of login methods.
     */
    @SerializedName("Methods")
    private List<LoginMethod> _methods;

    public List<LoginMethod> getMethods() { return _methods; }

    /**
     * Other features that are not shown in the nav menu.
     */
    @SerializedName("SupportFeatures")
    private List<LoginFeature> _supportFeatures;

    public List<LoginFeature> getSupportFeatures() { return _supportFeatures; }

}
