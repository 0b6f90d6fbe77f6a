package com.brivitra.patientengagement.infectioncontrol.utilities;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.ui.H2GDataSourceFragment;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatus;
import com.brivitra.patientengagement.infectioncontrol.models.CovidTestResult;
import com.brivitra.patientengagement.infectioncontrol.models.CovidVaccineStatus;
import com.brivitra.patientengagement.infectioncontrol.views.BannerCardView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class InfectionControlUtilities {

    public static final int WARNING_RED_COLOR = Color.parseColor("#D80000");
    public static final int SUCCESS_GREEN_COLOR = Color.parseColor("#0F784A");

    public enum HealthCardType implements Serializable {
        VACCINE, TEST_RESULT
    }

    /**
     * Always ends with the banner visible. With a null theme, the layout's own colors are kept and
     * only text and icon change.
     */
    public static void showWarningBanner(Context context, BannerCardView bannerCardView, String title, String description, IPETheme theme) {
        bannerCardView.setTitleAndSubtext(title, description, ResourcesCompat.getDrawable(context.getResources(), R.drawable.warning_banner_icon, null));
        bannerCardView.setupIconAx(context.getString(R.string.wp_infection_control_warning_banner_icon_accessibility_text));
        if (theme != null) {
            bannerCardView.setBannerColors(theme.getBrandedColor(context, IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR), context.getResources().getColor(R.color.wp_Black));
        }
        bannerCardView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows a popup with the organization the information comes from
     *
     * @param context      context used to get strings and the fragment manager.
     * @param organization the organization to only show in the popup
     */
    public static void showInfectionControlInfo(Context context, final PEOrganizationInfo organization) {
        // A null context gives no popup and no error.
        if (context == null) {
            return;
        }
        // The dialog takes a list, so the single organization is wrapped in a one-item list.
        List<PEOrganizationInfo> organizations = new ArrayList<>();
        organizations.add(organization);
        String footer = context.getResources().getString(R.string.wp_infection_control_information_from);
        DialogFragment fragment = H2GDataSourceFragment.newInstanceWithUpToDate(organizations, footer, true, false);
        FragmentManager fragmentManager = null;
        // Only a FragmentActivity has a support fragment manager. Any other context, such as an
        // application context, silently shows nothing.
        if (context instanceof FragmentActivity) {
            fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        }
        if (fragmentManager != null) {
            fragment.show(fragmentManager, "h2g_pop_up");
        }
    }

    /*==
        Health Card Utilities
    ==*/

    /**
     * Determines whether the user can view their test results or not
     * @param patientContext current patient context
     * @return whether the user can view their test results or not
     */
    public static boolean canViewTestResults(PatientContext patientContext) {
        // Without a patient there are no security points to check, so results are never viewable.
        if (patientContext == null || patientContext.getPatient() == null) {
            return false;
        }

        // Starts true so that when the organization is missing or COVID_TEST_RESULTS is
        // unavailable, only LABDETAILS is required. When the feature is available,
        // COVIDTESTRESULTS is required as well.
        boolean hasCovidTestSecurityPointOrIsUnsupported = true;
        if (patientContext.getOrganization() != null &&
                patientContext.getOrganization().isFeatureAvailable(SupportedFeature.COVID_TEST_RESULTS)) {
            hasCovidTestSecurityPointOrIsUnsupported = patientContext.getPatient().hasSecurityPoint("COVIDTESTRESULTS");
        }

        return patientContext.getPatient().hasSecurityPoint("LABDETAILS") && hasCovidTestSecurityPointOrIsUnsupported;
    }

    /**
     * Determines whether the covid PDF should be displayed or not
     * @param covidStatus the user's COVID status
     * @return whether the covid PDF should be displayed or not
     */
    public static boolean canViewCovidPdf(CovidStatus covidStatus, PatientContext patientContext){
        // Both conditions must hold: the status reports a PDF and the organization supports
        // COVID_PDF. A null organization means no PDF.
        if(!covidStatus.canDownloadPdf()){
            return false;
        }
        IPEOrganization org = patientContext.getOrganization();
        return org != null && org.isFeatureAvailable(SupportedFeature.COVID_PDF);
    }

    /**
     * Determines whether the user has any COVID health card data (vaccine and/or test result)
     * @param covidStatus the user's COVID status
     * @param patientContext current patient context
     * @return whether the user has any COVID health card data (vaccine and/or test result)
     */
    public static boolean hasHealthCardData(CovidStatus covidStatus, PatientContext patientContext) {
        // Short-circuits, so the test-result checks only run when there is no vaccine card.
        return hasVaccineCard(covidStatus, patientContext) || hasTestResultCard(covidStatus, patientContext);
    }

    /**
     * Determines whether the user has any COVID test data
     * @param covidStatus the user's COVID status
     * @return whether the user has any COVID test data
     */
    public static boolean hasTestResultCard(CovidStatus covidStatus, PatientContext patientContext) {
        // Data alone is not enough. The same security rules as canViewTestResults apply, so a
        // missing patient yields false.
        return covidStatus.isTestResultHealthCardAvailable() && canViewTestResults(patientContext);
    }

    /**
     * Determines whether the user has any COVID vaccine data
     * @param covidStatus the user's COVID status
     * @param patientContext current patient context
     * @return whether the user has any COVID vaccine data
     */
    public static boolean hasVaccineCard(CovidStatus covidStatus, PatientContext patientContext) {
        // Vaccine data is shown only with the IMMUNIZATIONS security point. A missing patient or
        // context yields false.
        if (patientContext == null || patientContext.getPatient() == null) {
            return false;
        }
        return covidStatus.isVaccinationHealthCardAvailable() &&
                patientContext.getPatient().hasSecurityPoint("IMMUNIZATIONS");
    }

    /**
     * Gets the health card types that need to be displayed
     * @param covidStatus the user's COVID status
     * @param patientContext current patient context
     * @return The set of health card types that need to be displayed
     */
    public static HashSet<HealthCardType> getHealthCardTypes(CovidStatus covidStatus, PatientContext patientContext) {
        // Empty when neither card applies. A HashSet carries no display order, so callers decide
        // the order of VACCINE and TEST_RESULT.
        HashSet<HealthCardType> cardTypes = new HashSet<>();
        if (hasVaccineCard(covidStatus, patientContext)) {
            cardTypes.add(HealthCardType.VACCINE);
        }
        if (hasTestResultCard(covidStatus, patientContext)) {
            cardTypes.add(HealthCardType.TEST_RESULT);
        }
        return cardTypes;
    }

    /**
     * Gets the correct organization for the test result
     * @param covidStatus the user's COVID status
     * @return the correct organization for the test result
     */
    public static PEOrganizationInfo getTestResultOrganization(CovidStatus covidStatus) {
        // Only the first result in the list is used. An empty list gives null, and the list itself
        // is expected to be non-null.
        List<CovidTestResult> testResults = covidStatus.getSupportingTestResults();
        CovidTestResult testResult = testResults.isEmpty() ? null : testResults.get(0);
        if (testResult == null) {
            return null;
        }
        // A result's own organization wins. The status-level testing organization is only the
        // fallback.
        return testResult.getOrganizationInfo() != null ? testResult.getOrganizationInfo() : covidStatus.getOrganizationInfo();
    }

    /**
     * Gets the correct organization for the vaccine
     * @param covidStatus the user's COVID status
     * @return the correct organization for the vaccine
     */
    public static PEOrganizationInfo getVaccineOrganization(CovidStatus covidStatus) {
        // Returns null when there are no vaccinations, even if a vaccine organization is set.
        return covidStatus.getAdministeredVaccines().isEmpty() ? null : covidStatus.getVaccineStatusOrganizationInfo();
    }

    // Prelogin vaccine prompting

    private static String buildPreloginKey(String identifier, String organizationId) {
        // Organization id comes before the user identifier, e.g.
        // "CovidPreloginOnboardingActedUponKey#ORG1#USER9". Both the writer and the reader build
        // the key here, so the formats always match.
        return "CovidPreloginOnboardingActedUponKey#" + organizationId + "#" + identifier;
    }
    public static void markPreloginOnboardingActed(PatientContext patientContext) {
        // Proxy access never records the flag, matching shouldShowPreloginCovidPrompt, which never
        // shows the prompt for a proxy.
        if (patientContext.isPatientProxy()) {
            return;
        }
        IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        IPEOrganization currentOrg = patientContext.getOrganization();
        IPEPerson currentUser = patientContext.getUser();
        if (myChartRefComponentAPI != null && currentOrg != null && currentUser != null) {
            String key = buildPreloginKey(currentUser.getIdentifier(), currentOrg.getIdentifier());
            // The value only needs to be non-blank. The prompt check treats any non-blank value
            // under this key as already acted upon.
            myChartRefComponentAPI.saveLoginCredentials("1", key, false);
        }
    }

    /**
     * Decides whether to show the Prelogin COVID prompt. Checks a few things:
     * 1. Is the feature enabled?
     * 2. Is the prompt already enabled for the user at the organization?
     * 3. Has the user used the authenticated app (via onboarding completion)
     * 4. Has the user acted upon the prompt already?
     * @param patientContext the current patient context
     * @param covidStatus the current covid status
     * @return whether or not the prompt should be shown
     */
    public static boolean shouldShowPreloginCovidPrompt(PatientContext patientContext, CovidStatus covidStatus) {
        // Each check below can only suppress the prompt. A missing API, organization, user or
        // feature also yields false.
        if (patientContext.isPatientProxy()) {
            return false;
        }
        IAuthenticationComponentAPI authenticationAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
        IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        IPEOrganization currentOrg = patientContext.getOrganization();
        IPEPerson currentUser = patientContext.getUser();
        if (authenticationAPI != null && myChartRefComponentAPI != null && currentOrg != null && currentUser != null && currentOrg.isFeatureAvailable(SupportedFeature.PRELOGIN_COVID_STATUS)) {
            boolean isOnboardingComplete = myChartRefComponentAPI.isOnboardingComplete();
            // Until onboarding is complete, the prompt is never shown.
            if (!isOnboardingComplete) {
                return false;
            }

            // Requires both prelogin eligibility and a Completed vaccine status. InProgress does
            // not qualify.
            boolean validcovidStatus = covidStatus.isVaccinationHealthCardAvailable() && covidStatus.getVaccineStatus() == CovidVaccineStatus.Completed;
            if (!validcovidStatus) {
                return false;
            }

            String key = buildPreloginKey(currentUser.getIdentifier(), currentOrg.getIdentifier());
            String didAct = myChartRefComponentAPI.getEncryptedValue(key, false);
            // A non-blank stored value, written by markPreloginOnboardingActed, means the user
            // already acted.
            if (!StringUtils.isBlank(didAct)) {
                return false;
            }
            // Already holding a prelogin COVID token means prelogin access is set up, so the
            // prompt is skipped.
            boolean hasPreloginCredentials = authenticationAPI.hasRestrictedAccessToken(IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus, null);
            return !hasPreloginCredentials;
        }
        return false;
    }
}
