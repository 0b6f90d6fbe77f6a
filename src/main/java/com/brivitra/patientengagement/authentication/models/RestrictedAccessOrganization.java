/*
 * Presents an authentication response and a phonebook entry as the organization of a restricted
 * access session. Identity and naming values come from the phonebook entry. Allowed hosts and
 * feature flags come from the authentication response, and each feature is tested against one of
 * its yearly feature bitmasks. The theme is read from the RestrictedAccessSession singleton on
 * every call. Image, onboarding and custom-string members only call
 * ErrorUtil.throwIfApplicationDisabled and then return null, false or nothing.
 */
package com.brivitra.patientengagement.authentication.models;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse;
import com.brivitra.patientengagement.authentication.utilities.RestrictedAccessSession;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.ErrorUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class RestrictedAccessOrganization implements IPEOrganization {

    /**
     * Source of the allowed hosts and the yearly feature bitmasks.
     */
    AuthenticateResponse _authResponse;
    /**
     * Source of the organization ID, the names and the website name.
     */
    IAuthenticationComponentAPI.IPhonebookEntry _phonebookEntry;

    public RestrictedAccessOrganization(AuthenticateResponse authResponse, IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry){
        _authResponse = authResponse;
        _phonebookEntry = phonebookEntry;
    }

    @Nullable
    @Override
    public String getBaseImageUrlPath() {
        // There is no image path for this organization, so null is returned once
        // ErrorUtil.throwIfApplicationDisabled returns.
        ErrorUtil.throwIfApplicationDisabled();
        return null;
    }

    @Override
    public void getBrandHeader(@NonNull Context context, @Nullable IImageLoaderListener iImageLoaderListener) {
        ErrorUtil.throwIfApplicationDisabled();
    }

    @Override
    public void getBrandLogo(@NonNull Context context, @Nullable IImageLoaderListener iImageLoaderListener, boolean useDefaultImage) {
        ErrorUtil.throwIfApplicationDisabled();
    }

    @Override
    public boolean getHasAcordexLicense() {
        return false;
    }

    @Override
    public String getIdentifier() {
        return _phonebookEntry.getOrgId();
    }

    @Override
    public String getMyChartBrandName() {
        return _phonebookEntry.getMyChartBrandName();
    }

    @NonNull
    public ArrayList<String> getOrganizationAllowedHosts() {
        // Copies the response's host array into a new list on each call, so callers can change the
        // returned list without touching the response.
        List<String> messageList = new ArrayList<>();
        messageList.addAll(Arrays.asList(_authResponse.getAllowedHosts()));
        return new ArrayList<>(messageList);
    }

    @Override
    public String getOrganizationName() {
        return _phonebookEntry.getOrganizationName();
    }

    @Override
    public IPETheme getTheme() {
        // Read from the shared session each time, so the result follows whatever theme that
        // session holds at the moment, which may be null.
        return RestrictedAccessSession.getInstance().getTheme();
    }

    @Override
    public String getWebsiteName() {
        return _phonebookEntry.getWebsiteName();
    }

    @Override
    public boolean isFeatureAvailable(@NonNull SupportedFeature supportedFeature) {

        // Each feature is matched to the bitmask for its year: HAPPY_TOGETHER tests its bit in the
        // 2017 mask, COVID_STATUS in the 2020 mask, and the four listed COVID cases in the 2021
        // mask. Any feature not listed here is reported unavailable.
        switch (supportedFeature) {
            case HAPPY_TOGETHER:
                return _authResponse.hasAvailableFeaturesHelper(_authResponse.getAvailable2017Features(), supportedFeature.getFeatureBitValue());
            case COVID_STATUS:
                return _authResponse.hasAvailableFeaturesHelper(_authResponse.getAvailable2020Features(), supportedFeature.getFeatureBitValue());
            case PRELOGIN_COVID_STATUS:
            case COVID_VACCINE_RECONCILIATION:
            case COVID_STATUS_ALWAYS_ON:
            case COVID_TEST_RESULTS:
                return _authResponse.hasAvailableFeaturesHelper(_authResponse.getAvailable2021Features(), supportedFeature.getFeatureBitValue());
            default:
                return false;
        }
    }

    @Override
    public boolean shouldSuppressHomepageOnboarding(Context context) {
        ErrorUtil.throwIfApplicationDisabled();
        return false;
    }

    @Override
    public String getCustomString(@NonNull Context context, @NonNull OrganizationCustomString customString) {
        ErrorUtil.throwIfApplicationDisabled();
        return null;
    }

    @Override
    public String getCustomString(@NonNull Context context, @NonNull OrganizationCustomString customString, @Nullable Map<String, String> stringReplacementMap) {
        ErrorUtil.throwIfApplicationDisabled();
        return null;
    }
}
