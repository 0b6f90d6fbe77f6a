package com.brivitra.patientengagement.core.session;

import android.content.Context;

import com.brivitra.patientengagement.core.images.IImageLoaderListener;

import java.util.ArrayList;
import java.util.Map;

/**
 * This interface defines the objects and methods required to represent a particular organization.
 */
public interface IPEOrganization {

    /**
     * Gets the organization name.
     */
    String getOrganizationName();

    /**
     * Returns the theme for the organization.
     */
    IPETheme getTheme();

    /**
     * Gets the website name for the organization this object represents.
     */
    String getWebsiteName();

    /**
     * Gets the identifier for this organization. Helps in identifying which organization to use.
     */
    String getIdentifier();

    /**
     * Gets the Brand/Organization logo.
     *
     * @param context
     * @param listener
     */
    void getBrandLogo(Context context, IImageLoaderListener listener, boolean scaleUpSmallImages);


    /**
     * Gets the Brand/Organization header for the given organization.
     * @param context
     * @param listener
     */
    void getBrandHeader(Context context, IImageLoaderListener listener);

    /**
     * Gets the brand name for the given organization.
     */
    String getMyChartBrandName();

    /**
     * Gets the base URL for the images path.
     */
    String getBaseImageUrlPath();

    /**
     * Get a custom organization-specific string.
     *
     * @param context
     * @param organizationCustomString
     * @return The custom organization-specific string
     */
    String getCustomString(Context context, OrganizationCustomString organizationCustomString);

    /**
     * Get a custom organization-specific string.
     *
     * @param context
     * @param organizationCustomString
     * @param defaultStringOverrides
     * @return The custom organization-specific string
     */
    String getCustomString(Context context, OrganizationCustomString organizationCustomString, Map<String, String> defaultStringOverrides);

    /**
     * Defines entries for all of the organization-specific strings that can be accessed through the interface {@link #getCustomString(Context, OrganizationCustomString)}
     */
    enum OrganizationCustomString {
        /**
         * The constant names are lookup keys for getCustomString, so renaming or removing one
         * changes which string an implementation returns.
         */
        SHARE_EVERYWHERE_ADDITIONAL_TEXT,
        SHARE_EVERYWHERE,
        TEST_RESULTS_PRE_TEXT,
        TEST_RESULTS_POST_TEXT,
        RX_REFILL_BODY_REFILL_PREFIX,
        LIST_SEPARATOR_PRIMARY,
        MEDICATIONS_HOSPITAL_ADMISSION_BANNER_TEXT,
        MEDICATIONS_HOSPITAL_ADMISSION_BANNER_PROXY_TEXT,
        TEST_RESULTS,
        MEDICATIONS,
        QUESTIONNAIRES,
        PREVENTIVE_CARE,
        EVISIT_NAME,
        MyDocuments,
        TODO,
        PREGNANCY_HUB,
        MESSAGES,
        SHARE_MY_RECORD,
        SWITCH_PATIENTS,
        SELECT_PATIENT_TO_VIEW,
        SELECT_PATIENT_TO_VIEW_ACCESSIBILITY,
        EMERGENCY_PHONE_NUMBER,
        COVID_SCREENING_STATUS_LOW_RISK,
        COVID_SCREENING_STATUS_MEDIUM_RISK,
        COVID_SCREENING_STATUS_HIGH_RISK,
        COVID_PAST_SCREENING_STATUS_LOW_RISK,
        COVID_PAST_SCREENING_STATUS_MEDIUM_RISK,
        COVID_PAST_SCREENING_STATUS_HIGH_RISK,
        COVID_STATE_REGISTRY_NAME,
        COVID_ACTIVITY_TITLE

    }

    /**
     * By default no cookies are persisted; implementations override this to supply them.
     */
    default ArrayList getSamlLoginCookiesToPersist() {
        return null;
    }

    /**
     * The empty-string default means no domain is used for the persisted cookies.
     */
    default String getSamlLoginDomainToUseForCookiesToPersist() {
        return "";
    }

    /**
     * Takes a Context so an implementation can use app resources or preferences to decide.
     */
    boolean shouldSuppressHomepageOnboarding(Context context);

    /**
     * Reports whether the given SupportedFeature is enabled for this organization.
     */
    boolean isFeatureAvailable(SupportedFeature feature);
    /**
     * Has no default, so every implementation has to provide it.
     */
    boolean getHasAcordexLicense();
}
