package epic.mychart.android.library.alerts;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.models.BaseAlert;
import epic.mychart.android.library.alerts.models.DummyAlert;
import epic.mychart.android.library.alerts.models.NewFeatureAlert;
import epic.mychart.android.library.alerts.models.ProxyAccessExpirationAlert;
import epic.mychart.android.library.alerts.models.PushNotificationRegistrationAlert;
import epic.mychart.android.library.alerts.models.TelemedicineAlert;
import epic.mychart.android.library.alerts.models.UpcomingAppointmentsAlert;
import epic.mychart.android.library.alerts.models.WebOnlyAlert;
import epic.mychart.android.library.api.alerts.IWPNewFeatureAlert;
import epic.mychart.android.library.community.CommunityOnboardingActivity;
import epic.mychart.android.library.community.WebCommunityManageMyAccountsActivity;
import epic.mychart.android.library.familyaccess.WebFamilyAccessActivity;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.TextUtils2;
import epic.mychart.android.library.utilities.ThisDevice;
import epic.mychart.android.library.webapp.LoginTokenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A helper object for operations on our alerts API
 */
public final class AlertHelper {
    /**
     * Static helpers only, so instances are never created.
     */
    private AlertHelper(){}

    /**
     * Removes all duplicate appointment alerts for the given appointment id.
     * @param alerts The list of alerts to find duplicates in.
     */
    static void removeDuplicateAppointments(List<BaseAlert> alerts) {
        // Keyed by appointment id; holds the alert kept so far for each id while walking the list
        // from the end.
        Map<String, BaseAlert> idMap = new HashMap<>();
        // Walking backwards lets removals not shift the indexes still to visit; entries later in
        // the list are seen first.
        for (int i = alerts.size() - 1; i >= 0; i--) {
            BaseAlert alert = alerts.get(i);
            if(alert instanceof UpcomingAppointmentsAlert){
                // Only single-count alerts take part, since a grouped alert does not stand for one
                // appointment.
                if(alert.getCount() != 1){
                    continue;
                }

                String appointmentId = ((UpcomingAppointmentsAlert)alert).getAppointmentId();
                // Alerts without an appointment id are never merged.
                if(TextUtils2.isEmpty(appointmentId)){
                    continue;
                }

                if(!idMap.containsKey(appointmentId)){
                    idMap.put(appointmentId, alert);
                }
                else{
                    // An upcoming-appointment alert loses to any alert already recorded for the
                    // same id, whether upcoming or telemedicine. remove(Object) drops the first
                    // equal element, which is assumed to be this one.
                    alerts.remove(alert);
                }
            }
            else if(alert instanceof TelemedicineAlert){
                if(alert.getCount() != 1){
                    continue;
                }

                String appointmentId = ((TelemedicineAlert)alert).getAppointmentId();
                if(TextUtils2.isEmpty(appointmentId)){
                    continue;
                }

                // A telemedicine alert wins: it replaces whatever was recorded for the id, and the
                // earlier one leaves the list. Removing an element after index i does not disturb
                // the walk.
                if(idMap.containsKey(appointmentId)){
                    alerts.remove(idMap.get(appointmentId));
                }

                idMap.put(appointmentId, alert);
            }
        }
    }

    /**
     * A static method that creates a list of {@link epic.mychart.android.library.alerts.models.BaseAlert} objects from a list of
     * {@link epic.mychart.android.library.alerts.models.DummyAlert} objects.
     * @param context Required for alert creation.
     * @param dummyAlerts List of DummyAlerts.
     * @return List of BaseAlert objects.
     */
    static List<BaseAlert> createAlertsFromDummies(Context context, List<DummyAlert> dummyAlerts){
        // A null context yields an empty list rather than an exception.
        List<BaseAlert> alerts = new LinkedList<>();
        if (context == null) {
            return alerts;
        }

        for (DummyAlert dummy : dummyAlerts) {
            // Each dummy's type builds the concrete alert; a null result means that type produced
            // nothing and is skipped.
            BaseAlert alert = dummy.getAlertType().createAlert(context, dummy);
            if (alert != null) {
                alerts.add(alert);
            }
        }
        return alerts;
    }

    /**
     * A static method that constructs a BaseAlert representing an expiring proxy access.
     * @param patientIndex The patient's index.
     * @param patientName The patient's name.
     * @return A BaseAlert object for an expiring proxy access.
     */
    static BaseAlert createAccessExpiringAlert(int patientIndex, String patientName) {
        return new ProxyAccessExpirationAlert(patientIndex, patientName);
    }

    /**
     * A static method that constructs a web-only BaseAlert for the given names.
     *
     * @param context The application's context.
     * @param names A list of names to show in the alert.
     * @param patientIndex The index of the patient the alert is for.
     *
     * @return A generic BaseAlert made by combining the given parameters.
     */
    public static BaseAlert createPatientAlert(Context context, List<String> names, int patientIndex) {
        // The count passed on is the number of names, e.g. three names give a count of 3 and one
        // joined string.
        return new WebOnlyAlert(TextUtils2.joinList(context, names), names.size(), patientIndex);
    }

    /**
     * A static method that constructs the onboarding alert for a new feature.
     * @param context The application's context.
     * @param featureKey Feature key
     *
     * @return A BaseAlert for the feature, or null if none applies.
     */
    static BaseAlert createNewFeatureAlert(Context context, IWPNewFeatureAlert.WPAPINewFeatureKey featureKey) {
        NewFeatureAlert newFeatureAlert = null;
        Intent onboardingIntent = null;
        String alertText;
        // Keys not listed fall through and return null.
        switch(featureKey) {
            case FamilyAccess:
                // Shown only when the feature is on and this device has not already recorded the
                // FamilyAccess alert.
                if (BaseFeatureType.FAMILY_ACCESS.isFeatureEnabled() && !ThisDevice.isNewFeatureAlert(String.valueOf(IWPNewFeatureAlert.WPAPINewFeatureKey.FamilyAccess))) {
                    onboardingIntent = WebFamilyAccessActivity.createIntent(context);
                    if (onboardingIntent != null) {
                        // Falls back to the app name when the session has no brand name.
                        String orgName = !TextUtils2.isEmpty(Session.getBrandName()) ? Session.getBrandName() : context.getString(R.string.app_name);
                        alertText = context.getString(R.string.wp_family_access_onboarding_alert_text, orgName);
                        newFeatureAlert = new NewFeatureAlert(alertText, R.drawable.wp_icon_familyaccess_colored, onboardingIntent, -1, featureKey);
                    }
                }
                break;
            case HappyTogether:
                boolean h2gFeatureEnabled = Session.hasFeatures2017(AuthenticateResponse.Available2017Features.H2G_ENABLED);
                // With external-account management the alert is offered regardless of the device
                // flag; the jump availability picks native onboarding or the web screen.
                if (Session.hasFeatures2018(AuthenticateResponse.Available2018Features.COMMUNITY_MANAGE_EXTERNAL_ACCOUNTS)) {
                    if (!LoginTokenHelper.isNppMobileOptimizedJumpAvailable(Session.isSelfAccount())) {
                        onboardingIntent = CommunityOnboardingActivity.createOnboardingIntent(context, R.string.wp_community_onboarding_title_generic, R.string.wp_community_onboarding_go_to_website);
                    } else {
                        onboardingIntent = WebCommunityManageMyAccountsActivity.createIntentWithToast(context, true);
                    }
                } else if (h2gFeatureEnabled && !ThisDevice.isNewFeatureAlert(String.valueOf(AuthenticateResponse.Available2017Features.H2G_ENABLED))) {
                    onboardingIntent = CommunityOnboardingActivity.createOnboardingIntent(context, R.string.wp_community_onboarding_title_generic, R.string.wp_community_onboarding_go_to_website);
                }

                if (onboardingIntent != null) {
                    String orgName = !TextUtils2.isEmpty(Session.getBrandName()) ? Session.getBrandName() : context.getString(R.string.app_name);
                    alertText = context.getString(R.string.wp_alert_happy_together_onboarding, orgName);
                    newFeatureAlert = new NewFeatureAlert(alertText, R.drawable.wp_colored_external_data_icon, onboardingIntent, -1, featureKey);
                }
                break;
        }
        return newFeatureAlert;
    }

    /**
     * Creates an empty alert.
     *
     * @return An empty alert.
     */
    public static BaseAlert createEmptyAlert() {
        // Count 0 makes this a placeholder alert.
        return new PushNotificationRegistrationAlert(0);
    }

    /**
     * Removes all suppressed alerts from the given list.
     *
     * @param currentAlertList List of alerts.
     *
     * @return The patient indexes of the removed alerts.
     */
    public static Set<Integer> removeDismissed(List<BaseAlert> currentAlertList) {
        Set<Integer> patientIndexes = new HashSet<>();
        // Backwards so remove(i) does not skip the next element.
        for (int i = currentAlertList.size() - 1; i >= 0; i--) {
            BaseAlert alert = currentAlertList.get(i);
            if (alert.isSuppressed()) {
                // Indexes collect in a set, so several suppressed alerts for one patient yield one
                // entry.
                patientIndexes.add(alert.getPatientIndex());
                currentAlertList.remove(i);
            }
        }
        return patientIndexes;
    }

    /**
     * Given a featureKey, will determine whether that alert should be created.
     *
     * @param featureKey The key of the feature to be created.
     *
     * @return Whether the alert of the specified type is enabled.
     */
    static boolean isNewFeatureEnabled(IWPNewFeatureAlert.WPAPINewFeatureKey featureKey) {
        boolean featureEnabled = false;

        switch(featureKey) {
            case FamilyAccess:
                featureEnabled = BaseFeatureType.FAMILY_ACCESS.isFeatureEnabled();
                break;
            case HappyTogether:
                CommunityUtil.CommunityConsentStatus communityConsentStatus = Session.getCommunityConsentStatus();
                // HappyTogether needs a pending consent prompt, the MANAGEEXTERNALACCOUNTS
                // feature, and the newer community-connection alert switched off.
                boolean onboardingRequired = communityConsentStatus == CommunityUtil.CommunityConsentStatus.Prompt;
                boolean manageExternalAccountsEnabled = Session.getAuthenticateResponse().getEnabledFeatures().contains("MANAGEEXTERNALACCOUNTS");
                boolean newCommunityConnectionAlert = Session.hasFeatures2019(AuthenticateResponse.Available2019Features.NewCommunityConnectionAlert);

                featureEnabled = onboardingRequired && manageExternalAccountsEnabled && !newCommunityConnectionAlert;
                break;
        }

        return featureEnabled;
    }
}
