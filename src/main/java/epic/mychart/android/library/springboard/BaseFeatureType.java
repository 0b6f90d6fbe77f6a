/*
 * Catalogs the features the app can open. Each constant holds its deep link identifier, its
 * springboard name and icon resources, an optional activity class, the alert types that feed its
 * badge, and the security points that gate it. A feature is enabled when isServerSupported passes
 * and the person holds at least one of its security points, or when it lists none. Overrides of
 * isServerSupported read year-specific server flags from Session. Types without an activity class
 * get intents from getComponentIntent, either from a component API that ComponentAPIProvider
 * supplies or, by default, from createWebIntent for the mobile website. Names given through
 * setName and bitmaps given through putWebIcon live on the shared constants until resetAllFeatures
 * clears them.
 */
package epic.mychart.android.library.springboard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IBillingComponentAPI;
import com.brivitra.patientengagement.core.component.ICareTeamComponentAPI;
import com.brivitra.patientengagement.core.component.IEducationComponentAPI;
import com.brivitra.patientengagement.core.component.IInfectionControlComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.component.IMyDocumentsComponentAPI;
import com.brivitra.patientengagement.core.component.IPreventiveCareComponentAPI;
import com.brivitra.patientengagement.core.component.IQuestionnairesComponentAPI;
import com.brivitra.patientengagement.core.component.IShareEverywhereComponentAPI;
import com.brivitra.patientengagement.core.component.ITestResultsComponentAPI;
import com.brivitra.patientengagement.core.component.IToDoComponentAPI;
import com.brivitra.patientengagement.core.component.IUpcomingOrdersComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import epic.mychart.android.library.R;
import epic.mychart.android.library.accountsettings.AccountSettingsActivity;
import epic.mychart.android.library.accountsettings.NotificationPreferencesActivity;
import epic.mychart.android.library.alerts.AlertType;
import epic.mychart.android.library.api.interfaces.IWPDeepLink;
import epic.mychart.android.library.api.interfaces.IWPPatient;
import epic.mychart.android.library.api.interfaces.IWPPerson;
import epic.mychart.android.library.appointments.AppointmentAfterVisitSummaryActivity;
import epic.mychart.android.library.appointments.AppointmentListFragment;
import epic.mychart.android.library.appointments.AppointmentDetailsPagerActivity;
import epic.mychart.android.library.attachments.BlobScanLauncherActivity;
import epic.mychart.android.library.attachments.DocumentLauncherActivity;
import epic.mychart.android.library.attachments.TiffLauncherActivity;
import epic.mychart.android.library.billing.WebBillPaymentActivity;
import epic.mychart.android.library.billing.WebFinancialAssistanceActivity;
import epic.mychart.android.library.billing.WebPatientEstimatesActivity;
import epic.mychart.android.library.community.WebCommunityManageMyAccountsActivity;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.documentcenter.WebDocumentCenterActivity;
import epic.mychart.android.library.evisit.EVisitWebFragmentManager;
import epic.mychart.android.library.familyaccess.WebFamilyAccessActivity;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.DeepLink;
import epic.mychart.android.library.general.DeepLinkWebFragmentManager;
import epic.mychart.android.library.general.FDILauncherActivity;
import epic.mychart.android.library.general.LogoutActivity;
import epic.mychart.android.library.healthadvisories.HealthAdvisoriesActivity;
import epic.mychart.android.library.healthlinks.HealthLinksActivity;
import epic.mychart.android.library.healthsummary.HealthSummaryActivity;
import epic.mychart.android.library.insurance.InsuranceActivity;
import epic.mychart.android.library.letters.WebLettersActivity;
import epic.mychart.android.library.locales.LanguagePickerFragment;
import epic.mychart.android.library.location.activities.AppointmentArrivalCheckInActivity;
import epic.mychart.android.library.location.activities.AppointmentArrivalSetupActivity;
import epic.mychart.android.library.location.activities.AppointmentMonitoringDebugActivity;
import epic.mychart.android.library.medications.MedicationsActivity;
import epic.mychart.android.library.messages.ComposeActivity;
import epic.mychart.android.library.messages.MessagesActivity;
import epic.mychart.android.library.onmyway.OnMyWayWebManager;
import epic.mychart.android.library.personalize.LegacyPersonalizeActivity;
import epic.mychart.android.library.preferences.PreferencesFragmentActivity;
import epic.mychart.android.library.premiumbilling.WebPremiumBillingActivity;
import epic.mychart.android.library.scheduling.ScheduleStartActivity;
import epic.mychart.android.library.screenings.WebScreeningsActivity;
import epic.mychart.android.library.testresults.TestResultDetailActivity;
import epic.mychart.android.library.trackmyhealth.AddFlowsheetReadingsActivity;
import epic.mychart.android.library.trackmyhealth.FlowsheetDetailActivity;
import epic.mychart.android.library.trackmyhealth.TrackMyHealthActivity;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.TextUtils2;
import epic.mychart.android.library.welcomewizard.WelcomeWizardWebViewFragmentManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The constants through WELCOME_WIZARD, plus ACCOUNT_SETTINGS, use the full constructor with a
 * name and an icon. Most constants after WELCOME_WIZARD use the short constructor, so their name
 * and icon are 0 and their alert types are null. That keeps them out of getAllCustomFeatureMap and
 * makes their badge 0. Each constant with a body is an anonymous subclass, so its overrides are
 * what the base methods reach when they call isServerSupported, getComponentIntent or
 * getActivityDescriptor.
 */
public enum BaseFeatureType{
    /**
     * UNSUPPORTED has no identifier, name, icon, activity or security points. isFeatureEnabled
     * therefore returns true for it, and the default getComponentIntent returns null because both
     * of its conditions need an identifier.
     */
    UNSUPPORTED(null, 0, 0, null, null),
    // Features of the default springboard, in its order (see getAllTypesInOrder)
    TEST_RESULTS_LIST(DeepLinkFeatureIdentifier.TEST_RESULTS, R.string.wp_feature_name_test_results, R.drawable.branding_springboard_testresults, null,
            new AlertType[]{AlertType.NEW_LABS, AlertType.NEW_OUTPATIENT_LAB, AlertType.NEW_INPATIENT_LAB}, "LABS") {
        @Override
        public Intent getComponentIntent(Context context, PatientContext patientContext) {
            // The API is looked up in the shared ComponentAPIProvider under this key. When getApi
            // returns null, the intent is null too, so every caller of getComponentIntent must
            // handle null. The component overrides below all follow this same pattern.
            ITestResultsComponentAPI api = getApi(ComponentAPIKey.TestResults, ITestResultsComponentAPI.class);
            return api == null ? null : ComponentActivity.createIntent(context, api.getTestResultsListFragment(patientContext, null));
        }

        // isFeatureFiltered compares this descriptor against its filter list. Types that return
        // null here can never be filtered.
        @Override
        public String getActivityDescriptor() { return "WB_RESULTS"; }
    },
    /**
     * MESSAGES_LIST has an activity class, so isComponentFeature is false and the default
     * getComponentIntent returns null for it.
     */
    MESSAGES_LIST(DeepLinkFeatureIdentifier.MESSAGES, R.string.wp_feature_name_messages, R.drawable.branding_springboard_messages, MessagesActivity.class,
            new AlertType[]{AlertType.NEW_MESSAGE}, "INBOX") {
        @Override
        public String getActivityDescriptor() { return "WB_MESSAGES"; }
    },
    /**
     * Any one of the five security points enables this type, because isSecurityEnabled returns at
     * the first point the person's account holds. The counts for all six alert types add into one
     * badge.
     */
    APPOINTMENTS_LIST(DeepLinkFeatureIdentifier.APPOINTMENTS, R.string.wp_feature_name_appointments, R.drawable.branding_springboard_appointments, null,
            new AlertType[]{AlertType.UPCOMING_APPOINTMENT, AlertType.TELEMEDICINE, AlertType.SCHEDULING_TICKET, AlertType.FAST_PASS_OFFER,
                    AlertType.FAST_PASS_OFFER_EXPIRED, AlertType.RECENT_ENCOUNTER},
            "AUTOWAITLIST", "APPTREVIEW", "RECENTAPPTS", "RECENTVISITS", "ADMISSIONS") {
        @Override
        public Intent getComponentIntent(Context context, PatientContext patientContext) {
            // patientContext is not passed on, and no component API is looked up for this type.
            return AppointmentListFragment.createIntent(context);
        }
    },
    COVID_STATUS(DeepLinkFeatureIdentifier.COVID_STATUS, R.string.wp_feature_name_covid_status, R.drawable.branding_springboard_covidstatus, null, null, "COVIDSTATUS") {
        // isFeatureEnabled checks this flag before the COVIDSTATUS security point. A false here
        // disables the feature whatever the person's account holds.
        @Override
        public boolean isServerSupported() { return Session.hasFeatures2020(AuthenticateResponse.Available2020Features.COVID_STATUS); }

        @Override
        public Intent getComponentIntent(Context context, PatientContext patientContext) {
            IInfectionControlComponentAPI api = getApi(ComponentAPIKey.InfectionControl, IInfectionControlComponentAPI.class);
            return api == null ? null : ComponentActivity.createIntent(context, api.getInfectionControlDetail(patientContext, null));
        }
    },
    /**
     * This type shares the SCHEDULING identifier with WEB_SCHEDULE_APPOINTMENT and
     * APPOINTMENT_TICKET_SCHEDULING. Because it has ScheduleStartActivity, isComponentFeature is
     * false for it.
     */
    SCHEDULE_APPOINTMENT(DeepLinkFeatureIdentifier.SCHEDULING, R.string.wp_feature_name_schedule_appointment, R.drawable.branding_springboard_appointments,
            ScheduleStartActivity.class, null, "MOBSCHED") {
        @Override
        public String getActivityDescriptor() { return "WB_SCHEDULE"; }
    },
    // Scheduling on the web, for those without native scheduling (the SCHEDULING deep link's fallback).
    WEB_SCHEDULE_APPOINTMENT(DeepLinkFeatureIdentifier.SCHEDULING, R.string.wp_feature_name_schedule_appointment, R.drawable.branding_springboard_appointments, null, null,
            "APPTSCHEDULE", "MAKEAPPT", "TKTSCHED") {
        // Enabled only when native scheduling is not, so for one person at most one of the two is
        // enabled. Example: with server support, a person holding both MOBSCHED and APPTSCHEDULE
        // gets SCHEDULE_APPOINTMENT only, because this returns true && !true, which is false. The
        // two types also share a named identifier, so getAllCustomFeatureMap maps SCHEDULING to
        // this later constant.
        @Override
        public boolean isFeatureEnabled(IWPPerson person) { return super.isFeatureEnabled(person) && !SCHEDULE_APPOINTMENT.isFeatureEnabled(person); }
    },
    MEDICATIONS_LIST(DeepLinkFeatureIdentifier.MEDICATIONS, R.string.wp_feature_name_medications, R.drawable.branding_springboard_medications, MedicationsActivity.class,
            new AlertType[]{AlertType.RX_REFILL_READY, AlertType.RX_REFILL_READY_FOR_PICKUP, AlertType.RX_REFILL_DELIVERED, AlertType.RX_REFILL_DUE},
            "MEDSREVIEW", "MEDSREFILL") {
        @Override
        public String getActivityDescriptor() { return "WB_MEDICATIONS"; }
    },
    TODO(DeepLinkFeatureIdentifier.TODO, R.string.wp_feature_name_todo, R.drawable.branding_springboard_todo, null,
            new AlertType[]{AlertType.TODO_TASKS, AlertType.TODO_CHANGE_TASKS}) {
        @Override
        public boolean isServerSupported() { return Session.hasFeatures2017(AuthenticateResponse.Available2017Features.TODO); }

        @Override
        public Intent getComponentIntent(Context context, PatientContext patientContext) {
            IToDoComponentAPI api = getApi(ComponentAPIKey.ToDo, IToDoComponentAPI.class);
            // The same context is handed both to the to-do API's fragment factory and to
            // ComponentActivity.createIntent.
            return api == null ? null : ComponentActivity.createIntent(context, api.getToDoFragment(patientContext, context, true));
        }
    },
    /**
     * ONMYWAY has no security points, so the 2018 ON_MY_WAY flag alone decides isFeatureEnabled.
     */
    ONMYWAY(DeepLinkFeatureIdentifier.ON_MY_WAY, R.string.wp_feature_name_onmyway, R.drawable.branding_springboard_onmyway, null, null) {
        @Override
        public boolean isServerSupported() { return Session.hasFeatures2018(AuthenticateResponse.Available2018Features.ON_MY_WAY); }

        @Override
        public Intent getComponentIntent(Context context, PatientContext patientContext) {
            // A new empty ArrayList is passed on every call, and patientContext is not used.
            return OnMyWayWebManager.createIntent(context, new ArrayList<>());
        }
    },
    /**
     * The filter descriptor is WB_CONSENTS, which is not derived from the identifier or the
     * security point. Renaming one of them does not change the others.
     */
    MY_DOCUMENTS(DeepLinkFeatureIdentifier.MY_DOCUMENTS, R.string.wp_feature_name_my_documents, R.drawable.branding_springboard_document_center, null, null, "MYDOCUMENTS") {
        @Override
        public Intent getComponentIntent(Context context, PatientContext patientContext) {
            IMyDocumentsComponentAPI api = getApi(ComponentAPIKey.MyDocuments, IMyDocumentsComponentAPI.class);
            return api == null ? null : ComponentActivity.createIntent(context, api.getDocumentsListFragment(patientContext, context));
        }

        @Override
        public String getActivityDescriptor() { return "WB_CONSENTS"; }
    },
    /**
     * HEALTHREMINDERS is also the security point of PREVENTIVE_CARE. Neither type overrides
     * isServerSupported, so a person holding this point enables both types.
     */
    HEALTH_REMINDERS_LIST(DeepLinkFeatureIdentifier.HEALTH_REMINDERS, R.string.wp_feature_name_health_reminders, R.drawable.branding_springboard_healthadvisories,
            HealthAdvisoriesActivity.class, new AlertType[]{AlertType.HEALTH_REMINDERS}, "HEALTHREMINDERS"),
    HEALTH_SUMMARY(DeepLinkFeatureIdentifier.HEALTH_SUMMARY, R.string.wp_feature_name_health_summary, R.drawable.branding_springboard_healthsummary,
            HealthSummaryActivity.class, null, "HEALTHSUMMARY"),
    /**
     * The same three billing security points appear on BILLING_AUTO_PAY_SIGNUP, BILLING_DETAILS,
     * BILLING_DOCUMENT, BILLING_PAYMENTS and PAPERLESS_STATEMENTS. None of those types overrides
     * isServerSupported, so for a given person all six types are enabled or disabled together.
     */
    BILLING_ACCOUNTS_LIST(DeepLinkFeatureIdentifier.BILLING, R.string.wp_feature_name_billing, R.drawable.branding_springboard_billing, null,
            new AlertType[]{AlertType.BILLING_BALANCE_DUE, AlertType.BILLING_AUTOPAY_ERROR, AlertType.NEW_BILLING_STATEMENT, AlertType.NEW_BILLING_LETTER,
                    AlertType.PAPERLESS_SIGNUP, AlertType.NEW_FINANCIAL_ASSISTANCE_LETTER},
            "ACCOUNTINQUIRY", "HBACCOUNTINQUIRY", "SBOACCOUNTINQUIRY") {
        @Override
        public Intent getComponentIntent(Context context, PatientContext patientContext) {
            IBillingComponentAPI api = getApi(ComponentAPIKey.Billing, IBillingComponentAPI.class);
            return api == null ? null : ComponentActivity.createIntent(context, api.getBillingWebFragment(context, patientContext));
        }
    },
    /**
     * No security points, so only the 2018 MO_PREMIUM_BILLING flag gates this type. Its badge
     * counts NEW_INSURANCE_INVOICE alone.
     */
    PREMIUM_BILLING(DeepLinkFeatureIdentifier.PREMIUM_BILLING, R.string.wp_feature_name_premium_billing, R.drawable.branding_springboard_premium_billing,
            WebPremiumBillingActivity.class, new AlertType[]{AlertType.NEW_INSURANCE_INVOICE}) {
        @Override
        public boolean isServerSupported() { return Session.hasFeatures2018(AuthenticateResponse.Available2018Features.MO_PREMIUM_BILLING); }
    },
    /**
     * PATIENT_ESTIMATE_DETAILS uses the same activity and the same security point but keeps the
     * default server support. With the 2017 flag off, a person holding PATIENTESTIMATES has the
     * detail type enabled but not this one.
     */
    PATIENT_ESTIMATES(DeepLinkFeatureIdentifier.PATIENT_ESTIMATES, R.string.wp_feature_name_patient_estimates, R.drawable.branding_springboard_estimates,
            WebPatientEstimatesActivity.class, new AlertType[]{AlertType.NEW_ESTIMATES}, "PATIENTESTIMATES") {
        @Override
        public boolean isServerSupported() { return Session.hasFeatures2017(AuthenticateResponse.Available2017Features.PATIENT_ESTIMATES); }
    },
    LETTERS(DeepLinkFeatureIdentifier.LETTERS, R.string.wp_feature_name_letters, R.drawable.branding_springboard_letters, WebLettersActivity.class,
            new AlertType[]{AlertType.NEW_LETTER}, "LETTERS") {
        @Override
        public boolean isServerSupported() { return Session.hasFeatures2018(AuthenticateResponse.Available2018Features.MO_LETTERS); }
    },
    QUESTIONNAIRES(DeepLinkFeatureIdentifier.QUESTIONNAIRES, R.string.wp_feature_name_questionnaires, R.drawable.branding_springboard_questionnaires, null,
            new AlertType[]{AlertType.QUESTIONNAIRE_REMINDER}, "GENERALQUESTIONNAIRE") {
        @Override
        public Intent getComponentIntent(Context context, PatientContext patientContext) {
            IQuestionnairesComponentAPI api = getApi(ComponentAPIKey.Questionnaires, IQuestionnairesComponentAPI.class);
            return api == null ? null : ComponentActivity.createIntent(context, api.getQuestionnairesFragment(patientContext, context));
        }

        @Override
        public String getActivityDescriptor() { return "WB_QUESTIONNAIRES"; }
    },
    /**
     * No security points and no server override, so isFeatureEnabled is always true.
     * LEGACY_TRACK_MY_HEALTH opens the same activity under another identifier.
     */
    TRACK_MY_HEALTH(DeepLinkFeatureIdentifier.TRACK_MY_HEALTH, R.string.wp_feature_name_track_my_health, R.drawable.branding_springboard_trackmyhealth,
            TrackMyHealthActivity.class, null),
    SHARE_EVERYWHERE(DeepLinkFeatureIdentifier.SHARE_EVERYWHERE, R.string.wp_feature_name_share_everywhere, R.drawable.branding_springboard_shareeverywhere, null, null) {
        @Override
        public boolean isServerSupported() { return Session.hasFeatures2017(AuthenticateResponse.Available2017Features.SHARE_EVERYWHERE); }

        @Override
        public Intent getComponentIntent(Context context, PatientContext patientContext) {
            IShareEverywhereComponentAPI api = getApi(ComponentAPIKey.ShareEverywhere, IShareEverywhereComponentAPI.class);
            return api == null ? null : ComponentActivity.createIntent(context, api.getShareFragment(patientContext));
        }
    },
    INSURANCE_LEGACY(DeepLinkFeatureIdentifier.LEGACY_INSURANCE_CARDS, R.string.wp_feature_name_insurance, R.drawable.branding_springboard_insurance,
            InsuranceActivity.class, null) {
        @Override
        public boolean isServerSupported() { return Session.hasFeatures2014(AuthenticateResponse.Available2014Features.Insurance); }
    },
    QUICKSCHEDULE(DeepLinkFeatureIdentifier.ON_DEMAND_TELEHEALTH, R.string.wp_feature_name_quickschedule, R.drawable.branding_springboard_quickschedule, null, null),
    EVISIT(DeepLinkFeatureIdentifier.EVISIT, R.string.wp_feature_name_evisit, R.drawable.branding_springboard_evisits, null, null) {
        @Override
        public boolean isServerSupported() { return Session.hasFeatures2017(AuthenticateResponse.Available2017Features.EVISIT); }

        @Override
        public Intent getComponentIntent(Context context, PatientContext patientContext) {
            return EVisitWebFragmentManager.createEVisitIntent(context);
        }
    },
    /**
     * Like QUICKSCHEDULE, this type is opened as a web page by the default getComponentIntent, but
     * only when the 2018 MO_SYMPTOMCHECKER flag is set.
     */
    SYMPTOMCHECKER(DeepLinkFeatureIdentifier.SYMPTOM_CHECKER, R.string.wp_feature_name_symptom_checker, R.drawable.branding_springboard_symptomchecker, null, null) {
        @Override
        public boolean isServerSupported() { return Session.hasFeatures2018(AuthenticateResponse.Available2018Features.MO_SYMPTOMCHECKER); }
    },
    EDUCATION(DeepLinkFeatureIdentifier.EDUCATION, R.string.wp_feature_name_education, R.drawable.branding_springboard_education, null, null, "EDUCATIONLIST") {
        @Override
        public Intent getComponentIntent(Context context, PatientContext patientContext) {
            IEducationComponentAPI api = getApi(ComponentAPIKey.Education, IEducationComponentAPI.class);
            return api == null ? null : ComponentActivity.createIntent(context, api.getPatientEducationFragment(patientContext, null));
        }

        @Override
        public String getActivityDescriptor() { return "WB_EDUCATION"; }
    },
    /**
     * No security points and default server support, so isFeatureEnabled always returns true.
     * patientContext is not used by its launch intent.
     */
    WELCOME_WIZARD(DeepLinkFeatureIdentifier.WELCOME_WIZARD, R.string.wp_feature_name_welcome_wizard, R.drawable.branding_springboard_customweb, null, null) {
        @Override
        public Intent getComponentIntent(Context context, PatientContext patientContext) {
            return WelcomeWizardWebViewFragmentManager.createLaunchIntent(context, false, null);
        }
    },
    // Features reached from deep links, alerts and other screens
    ACCOUNT_DEACTIVATION(DeepLinkFeatureIdentifier.ACCOUNT_DEACTIVATION, null) {
        // This type has an identifier but no name resource. customizeFeatureString therefore
        // returns null, and the type never appears in getAllCustomFeatureMap.
        @Override
        public boolean isServerSupported() { return Session.hasFeatures2022(AuthenticateResponse.Available2022Features.ACCOUNT_DEACTIVATION); }
    },
    /**
     * The only constant after WELCOME_WIZARD built with a name and an icon. It is therefore in
     * getAllCustomFeatureMap but not in getAllTypesInOrder. Its badge sums PASSWORD_EXPIRE and
     * UPDATE_NOTIFICATION_PREFERENCES.
     */
    ACCOUNT_SETTINGS(DeepLinkFeatureIdentifier.ACCOUNT_SETTINGS, R.string.wp_feature_name_account_settings, R.drawable.branding_springboard_accountsettings,
            AccountSettingsActivity.class, new AlertType[]{AlertType.PASSWORD_EXPIRE, AlertType.UPDATE_NOTIFICATION_PREFERENCES}),
    MOBILE_ACCOUNT_SETTINGS(DeepLinkFeatureIdentifier.ACCOUNT_SETTINGS2, AccountSettingsActivity.class),
    ADD_FLOWSHEET_READINGS(DeepLinkFeatureIdentifier.ADD_FLOWSHEET_READINGS, AddFlowsheetReadingsActivity.class),
    FLOWSHEET_DETAILS(DeepLinkFeatureIdentifier.FLOWSHEET_DETAILS, FlowsheetDetailActivity.class),
    LEGACY_TRACK_MY_HEALTH(DeepLinkFeatureIdentifier.LEGACY_TRACK_MY_HEALTH, TrackMyHealthActivity.class),
    /**
     * With no activity class, the default getComponentIntent sends this type to its mobile website
     * page through createWebIntent. So does every later type that has a null class and no
     * override.
     */
    ALLERGIES(DeepLinkFeatureIdentifier.ALLERGIES, null, "ALLERGIES"),
    IMMUNIZATIONS(DeepLinkFeatureIdentifier.IMMUNIZATIONS, null, "IMMUNIZATIONS"),
    HEALTH_ISSUES(DeepLinkFeatureIdentifier.HEALTH_ISSUES, null, "HEALTHISSUES"),
    APPOINTMENT_ARRIVAL_CHECKIN(DeepLinkFeatureIdentifier.APPOINTMENT_ARRIVAL_CHECKIN, AppointmentArrivalCheckInActivity.class),
    APPOINTMENT_ARRIVAL_SETUP(DeepLinkFeatureIdentifier.APPOINTMENT_ARRIVAL_SETUP, AppointmentArrivalSetupActivity.class),
    TEST_APPOINTMENT_MONITORING(DeepLinkFeatureIdentifier.DEBUG_APPOINTMENT_MONITORING, AppointmentMonitoringDebugActivity.class),
    FUTURE_APPOINTMENT(DeepLinkFeatureIdentifier.FUTURE_APPOINTMENT, AppointmentDetailsPagerActivity.class, "APPTDETAILS"),
    /**
     * Either VISITSUMMARY or ADMISSIONS enables this type. VISITSUMMARY is shared with AVS_PDF and
     * ADMISSIONS with APPOINTMENTS_LIST, so those types are enabled by the same account points.
     */
    PAST_APPOINTMENT(DeepLinkFeatureIdentifier.PAST_APPOINTMENT, AppointmentDetailsPagerActivity.class, "VISITSUMMARY", "ADMISSIONS"),
    AVS_PDF(DeepLinkFeatureIdentifier.AVS_PDF, AppointmentAfterVisitSummaryActivity.class, "VISITSUMMARY"),
    APPOINTMENT_TICKET_DECLINE(DeepLinkFeatureIdentifier.APPOINTMENT_TICKET_DECLINE, null),
    /**
     * This type shares SCHEDULING with the two scheduling types above but has no name, so it is
     * absent from the custom map. Its default web intent targets the same epichttp page as
     * WEB_SCHEDULE_APPOINTMENT.
     */
    APPOINTMENT_TICKET_SCHEDULING(DeepLinkFeatureIdentifier.SCHEDULING, null),
    SCHEDULING_TICKETS(DeepLinkFeatureIdentifier.SCHEDULING_TICKETS, null) {
        @Override
        public boolean isServerSupported() { return Session.hasFeatures2017(AuthenticateResponse.Available2017Features.TICKET_SCHEDULING); }
    },
    ECHECKIN(DeepLinkFeatureIdentifier.ECHECKIN, null, "ECHECKIN"),
    ECHECKIN_ADDITIONAL_STEPS(DeepLinkFeatureIdentifier.ECHECKIN_ADDITIONAL_STEPS, null, "ECHECKIN"),
    DRIVING_DIRECTIONS(DeepLinkFeatureIdentifier.DRIVING_DIRECTIONS, null, "DRIVINGDIRECTIONS"),
    APP_PREFERENCES(DeepLinkFeatureIdentifier.APP_PREFERENCES, PreferencesFragmentActivity.class),
    /**
     * The three medical advice types share ComposeActivity and MEDICALADVICE. The customer service
     * types below use the same activity with no security points, so they are enabled for every
     * person.
     */
    ASK_QUESTION(DeepLinkFeatureIdentifier.ASK_QUESTION, ComposeActivity.class, "MEDICALADVICE"),
    GET_MEDICAL_ADVICE(DeepLinkFeatureIdentifier.MEDICAL_ADVICE, ComposeActivity.class, "MEDICALADVICE"),
    LEGACY_GET_MEDICAL_ADVICE(DeepLinkFeatureIdentifier.LEGACY_MEDICAL_ADVICE, ComposeActivity.class, "MEDICALADVICE"),
    GET_CUSTOMER_SERVICE(DeepLinkFeatureIdentifier.CUSTOMER_SERVICE, ComposeActivity.class),
    LEGACY_GET_CUSTOMER_SERVICE(DeepLinkFeatureIdentifier.LEGACY_CUSTOMER_SERVICE, ComposeActivity.class),
    GET_BILLING_CUSTOMER_SERVICE(DeepLinkFeatureIdentifier.BILLING_CUSTOMER_SERVICE, ComposeActivity.class),
    MESSAGE_DETAIL(DeepLinkFeatureIdentifier.MESSAGE_DETAILS, MessagesActivity.class, "INBOX"),
    LEGACY_MESSAGE_DETAIL(DeepLinkFeatureIdentifier.LEGACY_MESSAGE_DETAILS, MessagesActivity.class, "INBOX"),
    PRESCRIPTION_MESSAGE(DeepLinkFeatureIdentifier.PRESCRIPTION_MESSAGE, null),
    ASK_QUESTIONNAIRE(DeepLinkFeatureIdentifier.ASK_QUESTIONNAIRE, null, "GENERALQUESTIONNAIRE"),
    LEGACY_GENERAL_QUESTIONNAIRE(DeepLinkFeatureIdentifier.LEGACY_GENERAL_QNR, null, "GENERALQUESTIONNAIRE"),
    HISTORY_QUESTIONNAIRE(DeepLinkFeatureIdentifier.HISTORY_QNR, null, "HISTORYQUESTIONNAIRE"),
    BEDSIDE_SELF_SERVICE_TABLET_CODE(DeepLinkFeatureIdentifier.BEDSIDE_SELF_SERVICE_TABLET_CODE, null),
    BEDSIDE_TV_VIDEO_VISIT_INFO(DeepLinkFeatureIdentifier.BEDSIDE_TV_VIDEO_VISIT_INFO, null),
    BILLING_AUTO_PAY_SIGNUP(DeepLinkFeatureIdentifier.BILLING_AUTO_PAY, null, "ACCOUNTINQUIRY", "HBACCOUNTINQUIRY", "SBOACCOUNTINQUIRY"),
    BILLING_DETAILS(DeepLinkFeatureIdentifier.BILLING_DETAILS, null, "ACCOUNTINQUIRY", "HBACCOUNTINQUIRY", "SBOACCOUNTINQUIRY"),
    BILLING_DOCUMENT(DeepLinkFeatureIdentifier.BILLING_DOCUMENT, null, "ACCOUNTINQUIRY", "HBACCOUNTINQUIRY", "SBOACCOUNTINQUIRY"),
    BILLING_PAYMENTS(DeepLinkFeatureIdentifier.BILLING_PAYMENTS, WebBillPaymentActivity.class, "ACCOUNTINQUIRY", "HBACCOUNTINQUIRY", "SBOACCOUNTINQUIRY"),
    PAPERLESS_STATEMENTS(DeepLinkFeatureIdentifier.PAPERLESS_BILLING, null, "ACCOUNTINQUIRY", "HBACCOUNTINQUIRY", "SBOACCOUNTINQUIRY"),
    FINANCIAL_ASSISTANCE(DeepLinkFeatureIdentifier.FINANCIAL_ASSISTANCE, WebFinancialAssistanceActivity.class),
    EXTERNAL_PAYMENT_WINDOW(DeepLinkFeatureIdentifier.NATIVE_EXTERNAL_PAYMENT, null),
    PATIENT_ESTIMATE_DETAILS(DeepLinkFeatureIdentifier.PATIENT_ESTIMATE_DETAILS, WebPatientEstimatesActivity.class, "PATIENTESTIMATES"),
    BLOB_SCAN_PDF(DeepLinkFeatureIdentifier.BLOB_SCAN_PDF, BlobScanLauncherActivity.class),
    DOCUMENT_DOWNLOAD(DeepLinkFeatureIdentifier.DOCUMENT_DOWNLOAD, DocumentLauncherActivity.class),
    OPEN_ATTACHMENT(DeepLinkFeatureIdentifier.OPEN_ATTACHMENT, DocumentLauncherActivity.class),
    TIFF_ATTACHMENT(DeepLinkFeatureIdentifier.TIFF_ATTACHMENT, TiffLauncherActivity.class),
    DOCUMENT_HUB(DeepLinkFeatureIdentifier.DOCUMENT_HUB, WebDocumentCenterActivity.class),
    /**
     * This type delegates to CARE_TEAM_ACTIVITY, so both produce the same intent. Only this one
     * returns a descriptor, so isFeatureFiltered can filter CARE_TEAM but never
     * CARE_TEAM_ACTIVITY.
     */
    CARE_TEAM(DeepLinkFeatureIdentifier.CARE_TEAM, null) {
        @Override
        public Intent getComponentIntent(Context context, PatientContext patientContext) {
            // Referring to a later constant works here because the call runs only after every
            // constant has been built.
            return CARE_TEAM_ACTIVITY.getComponentIntent(context, patientContext);
        }

        @Override
        public String getActivityDescriptor() { return "WB_CARETEAM"; }
    },
    CARE_TEAM_ACTIVITY(DeepLinkFeatureIdentifier.CARE_TEAM, null) {
        @Override
        public Intent getComponentIntent(Context context, PatientContext patientContext) {
            ICareTeamComponentAPI api = getApi(ComponentAPIKey.CareTeam, ICareTeamComponentAPI.class);
            return api == null ? null : ComponentActivity.createIntent(context, api.getPatientCareTeamFragment(patientContext, null));
        }
    },
    CHANGE_PASSWORD(DeepLinkFeatureIdentifier.CHANGE_PASSWORD, null),
    SHORTCUT_PERSONALIZATION(DeepLinkFeatureIdentifier.SHORTCUT_PERSONALIZATION, null) {
        @Override
        public boolean isServerSupported() { return Session.hasFeatures2020(AuthenticateResponse.Available2020Features.MO_SHORTCUT_PERSONALIZATION); }
    },
    PERSONALIZE(DeepLinkFeatureIdentifier.PERSONALIZE, LegacyPersonalizeActivity.class),
    COMMUNITY_MANAGE(DeepLinkFeatureIdentifier.COMMUNITY_MANAGE, WebCommunityManageMyAccountsActivity.class),
    CONTACT_VERIFICATION(DeepLinkFeatureIdentifier.CONTACT_VERIFICATION, null) {
        @Override
        public boolean isServerSupported() { return Session.hasFeatures2020(AuthenticateResponse.Available2020Features.MO_CONTACT_VERIFICATION); }
    },
    EMAIL_VERIFICATION(DeepLinkFeatureIdentifier.EMAIL_VERIFICATION, null),
    MOBILE_VERIFICATION(DeepLinkFeatureIdentifier.MOBILE_VERIFICATION, null),
    NOTIFICATION_PREFERENCES(DeepLinkFeatureIdentifier.NOTIFICATION_PREFERENCES, NotificationPreferencesActivity.class),
    CONTINUING_CARE(DeepLinkFeatureIdentifier.CONTINUING_CARE, null) {
        @Override
        public String getActivityDescriptor() { return "WB_CONTINUINGCARE"; }
    },
    COPYRIGHT(DeepLinkFeatureIdentifier.COPYRIGHT, null),
    CUSTOM_MODE(DeepLinkFeatureIdentifier.CUSTOM_MODE, CustomWebModeJumpActivity.class),
    BUTTON_SANDBOX(DeepLinkFeatureIdentifier.BUTTON_SANDBOX, null),
    EDUCATION_POINT(DeepLinkFeatureIdentifier.EDUCATION_POINT, null, "EDUCATIONLIST"),
    FAMILY_ACCESS(DeepLinkFeatureIdentifier.FAMILY_ACCESS, WebFamilyAccessActivity.class),
    FDI_LINK_ACTIVITY(DeepLinkFeatureIdentifier.FDI, FDILauncherActivity.class),
    /**
     * GENERIC_MO_JUMP has no identifier, so the base getComponentIntent would return null and
     * customizeFeatureString is always null. Both overrides build the web intent directly.
     */
    GENERIC_MO_JUMP(null, null) {
        @Override
        public boolean isServerSupported() { return Session.hasFeatures2019(AuthenticateResponse.Available2019Features.GENERIC_MO_JUMP); }

        @Override
        public Intent getComponentIntent(Context context, PatientContext patientContext) {
            // The caller gives the page to open as the fragment's KEY_GENERIC_LINK argument.
            return createWebIntent(context, patientContext, null);
        }

        // getComponentIntent(context, patientContext, deepLink) passes deepLink.getUrl() here, so
        // that URL becomes the epichttp parameter. A null descriptor gives the same intent as the
        // two-argument form.
        @Override
        public Intent getComponentIntent(Context context, PatientContext patientContext, @Nullable String activityDescriptor) {
            // The descriptor is the deep link to open.
            return createWebIntent(context, patientContext, activityDescriptor);
        }
    },
    HEALTH_LINKS(DeepLinkFeatureIdentifier.HEALTH_LINKS, HealthLinksActivity.class),
    LANGUAGE_PICKER(DeepLinkFeatureIdentifier.LANGUAGE_PICKER, null) {
        @Override
        public Intent getComponentIntent(Context context, PatientContext patientContext) {
            // The picker is built from the session's user context, and patientContext is ignored.
            // With no security points and default server support, this type is always enabled.
            return ComponentActivity.createIntent(context, LanguagePickerFragment.newInstance(Session.getUserContext()));
        }
    },
    LOGOUT(DeepLinkFeatureIdentifier.LOGOUT, LogoutActivity.class) {
        @Override
        public boolean isServerSupported() { return Session.hasFeatures2018(AuthenticateResponse.Available2018Features.LOGOUT); }
    },
    MOBILE_APP_REVIEW(DeepLinkFeatureIdentifier.MOBILE_APP_REVIEW, null),
    MYCHART_NOW_HOME(DeepLinkFeatureIdentifier.MYCHART_NOW_HOME, null) {
        @Override
        public Intent getComponentIntent(Context context, PatientContext patientContext) {
            IMyChartNowComponentAPI api = getApi(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
            return api == null ? null : ComponentActivity.createIntent(context, api.getMyChartNowFragment(patientContext));
        }
    },
    OPEN_URL(DeepLinkFeatureIdentifier.OPEN_URL, null),
    PREGNANCY_HUB_ENROLL(DeepLinkFeatureIdentifier.PREGNANCY_HUB_ENROLL, null),
    PREVENTIVE_CARE(DeepLinkFeatureIdentifier.PREVENTIVE_CARE, null, "HEALTHREMINDERS") {
        @Override
        public Intent getComponentIntent(Context context, PatientContext patientContext) {
            IPreventiveCareComponentAPI api = getApi(ComponentAPIKey.PreventiveCare, IPreventiveCareComponentAPI.class);
            return api == null ? null : ComponentActivity.createIntent(context, api.getPreventiveCareWebFragment(patientContext, context));
        }
    },
    PROVIDER_DETAILS(DeepLinkFeatureIdentifier.PROVIDER_DETAILS, null),
    PROVIDER_FINDER(DeepLinkFeatureIdentifier.PROVIDER_FINDER, null) {
        @Override
        public boolean isServerSupported() { return Session.hasFeatures2023(AuthenticateResponse.Available2023Features.MO_PROVIDER_FINDER); }
    },
    PROXY_CONFIRMATION(DeepLinkFeatureIdentifier.PROXY_CONFIRMATION, null),
    SCREENING(DeepLinkFeatureIdentifier.SCREENING, WebScreeningsActivity.class) {
        @Override
        public boolean isServerSupported() { return Session.hasFeatures2019(AuthenticateResponse.Available2019Features.SCREENINGS); }
    },
    /**
     * LABDETAILS differs from the list's LABS point, and neither type overrides server support. A
     * person can therefore have the detail type enabled without the list type, or the other way
     * round.
     */
    TEST_RESULTS_DETAIL(DeepLinkFeatureIdentifier.TEST_RESULT_DETAIL, TestResultDetailActivity.class, "LABDETAILS"),
    TODO_CHANGE(DeepLinkFeatureIdentifier.TODO_CHANGES, null),
    TODO_CHANGE_DETAIL(DeepLinkFeatureIdentifier.TODO_CHANGE_DETAILS, null),
    TODO_LINK_TASK(DeepLinkFeatureIdentifier.TODO_LINK_TASK, null),
    TODO_MANAGE_REMINDERS(DeepLinkFeatureIdentifier.TODO_MANAGE_REMINDERS, null),
    TODO_PROGRESS(DeepLinkFeatureIdentifier.TODO_PROGRESS, null) {
        @Override
        public boolean isServerSupported() { return Session.hasFeatures2019(AuthenticateResponse.Available2019Features.TODO_PROGRESS); }
    },
    TWO_FACTOR_OPT_IN_TOTP(DeepLinkFeatureIdentifier.TWO_FACTOR_OPT_IN_TOTP, null),
    /**
     * Both the 2021 UPCOMING_ORDERS flag and the UPCOMINGORDERS security point must pass before
     * the component intent is used.
     */
    UPCOMING_ORDERS(DeepLinkFeatureIdentifier.UPCOMING_ORDERS, null, "UPCOMINGORDERS") {
        @Override
        public boolean isServerSupported() { return Session.hasFeatures2021(AuthenticateResponse.Available2021Features.UPCOMING_ORDERS); }

        @Override
        public Intent getComponentIntent(Context context, PatientContext patientContext) {
            IUpcomingOrdersComponentAPI api = getApi(ComponentAPIKey.UpcomingOrders, IUpcomingOrdersComponentAPI.class);
            return api == null ? null : ComponentActivity.createIntent(context, api.getUpcomingOrdersWebFragment(patientContext, context, null));
        }
    };

    /** The deep link feature of this type; its string also names the type in the custom features of the springboard. */
    @Nullable
    private final DeepLinkFeatureIdentifier featureIdentifier;
    /**
     * A value of 0 means no name resource. getName then returns null unless setName gave a name,
     * and customizeFeatureString returns null.
     */
    @StringRes
    private final int nameResId;
    /**
     * A value of 0 means no default icon, so getDefaultIcon returns null and getIcon depends on
     * putWebIcon alone.
     */
    @DrawableRes
    private final int iconResId;
    /**
     * null marks a component feature for isComponentFeature. Together with a non-null identifier,
     * it also makes the default getComponentIntent open the feature's web page.
     */
    @Nullable
    private final Class<? extends AppCompatActivity> activityClass;
    /**
     * null for every type built by the short constructor. makeBadgeNum treats null as having no
     * alerts.
     */
    @Nullable
    private final AlertType[] alertTypes;
    /**
     * Built once in the constructor and never reassigned. An empty set makes isSecurityEnabled
     * return true for every person.
     */
    private final Set<String> securityPoints;
    /** A name set by the springboard's configuration, used instead of the default name. */
    @Nullable
    private String name;

    /**
     * Used by types reached from deep links and other screens. It sets the name and icon to 0 and
     * the alert types to null.
     */
    BaseFeatureType(@Nullable DeepLinkFeatureIdentifier featureIdentifier, @Nullable Class<? extends AppCompatActivity> activityClass, String... securityPoints) {
        this(featureIdentifier, 0, 0, activityClass, null, securityPoints);
    }

    BaseFeatureType(@Nullable DeepLinkFeatureIdentifier featureIdentifier, @StringRes int nameResId, @DrawableRes int iconResId,
                    @Nullable Class<? extends AppCompatActivity> activityClass, @Nullable AlertType[] alertTypes, String... securityPoints) {
        this.featureIdentifier = featureIdentifier;
        this.nameResId = nameResId;
        this.iconResId = iconResId;
        this.activityClass = activityClass;
        this.alertTypes = alertTypes;
        // getSecurityPoints is static and reads no static field. That matters because the enum's
        // static fields are only initialized after every constant has been built.
        this.securityPoints = getSecurityPoints(securityPoints);
    }

    /**
     * A name given by setName wins. Example: after setName("Labs"), TEST_RESULTS_LIST returns
     * "Labs" in any locale, and after resetAllFeatures it returns its string resource again.
     * Short-constructor types return null while no name is set.
     */
    public String getName(Context context) {
        if (name != null) {
            return name;
        }
        return nameResId == 0 ? null : context.getString(nameResId);
    }

    public void setName(String name) {
        // The name is stored on the shared constant, so it applies app-wide until another setName
        // or resetAllFeatures. Passing null restores the resource name.
        this.name = name;
    }

    public Drawable getDefaultIcon(Context context) {
        return iconResId == 0 ? null : ContextCompat.getDrawable(context, iconResId);
    }

    public Set<String> getSecurityPointStrings() {
        // The field itself is returned, so callers must not modify it. isSecurityEnabled iterates
        // this same set.
        return securityPoints;
    }

    public AlertType[] getAlertTypes() {
        // Returns the array field itself, which is null for short-constructor types. makeBadgeNum
        // checks for that.
        return alertTypes;
    }

    /**
     * @return The string that names this feature in the springboard's custom features, or null if
     * the springboard does not show it.
     */
    public String customizeFeatureString() {
        // Both checks matter. Example: ALLERGIES has an identifier but nameResId 0, so it returns
        // null, and GENERIC_MO_JUMP returns null because it has no identifier.
        return featureIdentifier == null || nameResId == 0 ? null : featureIdentifier.getFeatureString();
    }

    public boolean isServerSupported() {
        // The default for constants that don't override it. Overrides read year-specific feature
        // flags from Session instead.
        return true;
    }

    public void addToSpringboard(String activityDescriptor, List<SpringboardFeature> features, Map<String, Integer> badgeCounts, Set<BaseFeatureType> availableFeatures) {
        // The name given is the title shown under the feature's icon.
        if (availableFeatures.contains(this)) {
            // Whether to add is decided only by membership in availableFeatures. badgeCounts is
            // handed to the FeatureItem unchanged.
            features.add(new FeatureItem(activityDescriptor, this, badgeCounts));
        }
    }

    public Class<? extends AppCompatActivity> getActivityClass() {
        return activityClass;
    }

    /**
     * A full set of all constants that getFeatureSet copies. Like WEB_ICON_MAP, it is initialized
     * after the constants.
     */
    private static final EnumSet<BaseFeatureType> ALL_FEATURES = EnumSet.allOf(BaseFeatureType.class);
    /**
     * Holds bitmaps given by putWebIcon, keyed by constant and shared by all callers until
     * resetAllFeatures clears it. A stored null bitmap and a missing one look the same to
     * getBitmap.
     */
    private static final Map<BaseFeatureType, Bitmap> WEB_ICON_MAP = new EnumMap<>(BaseFeatureType.class);

    /**
     * @return An {@link Intent} that starts component activity corresponding to this feature
     * or null if no component exists.
     */
    @Nullable
    public Intent getComponentIntent(Context context, PatientContext patientContext){
        // A feature with no screen of its own opens its page of the mobile-optimized website.
        return activityClass == null && featureIdentifier != null
                ? createWebIntent(context, patientContext, "epichttp://" + featureIdentifier.getFeatureString()) : null;
    }

    public boolean isComponentFeature(){
        return activityClass == null;
    }

    public final boolean isFeatureEnabled(){
        // Uses the session's current person. The method is final, but it calls the overridable
        // isFeatureEnabled(IWPPerson), so overrides such as WEB_SCHEDULE_APPOINTMENT's apply here
        // too.
        return isFeatureEnabled(Session.getCurrentPerson());
    }

    public boolean isFeatureEnabled(IWPPerson person) {
        // The server check comes first and short-circuits, so security points are only evaluated
        // for server-supported features.
        return isServerSupported() && isSecurityEnabled(person);
    }

    /**
     * Determines whether a feature's enable by determining whether any one of the current person's security points
     * matches ANY instance of the security point(s) specified by getSecurityPointStrings()
     *
     * Note that if no security points are specified, this method will return true, meaning that the feature will be
     * automatically enabled.
     *
     * @return True if at least one security point is enabled, OR if no security points are specified.
     */
    public final boolean isSecurityEnabled(){
        // Reads the session's current person and defers to the overload below, including any
        // constant's override of it.
        return isSecurityEnabled(Session.getCurrentPerson());
    }

    /**
     * Determines whether a feature is security enabled by determining whether any one of the patient's security points
     * matches ANY instance of the security point(s) specified by getSecurityPointStrings()
     *
     * Note that if no security points are specified, this method will return true, meaning that the feature will be
     * automatically enabled.
     *
     * @return True if at least one security point is enabled, OR if no security points are specified.
     */
    public boolean isSecurityEnabled(IWPPerson person) {
        Set<String> securityPointStrings = getSecurityPointStrings();
        // Returns at the first point, in set iteration order, that Session.isAccountForPerson
        // accepts. Example: for BILLING_DETAILS, a person holding only SBOACCOUNTINQUIRY passes.
        for (String securityPointString : securityPointStrings) {
            if(Session.isAccountForPerson(securityPointString, person)) { return true; }
        }
        // Reached only when no point matched, so this is true only for an empty set and false
        // otherwise.
        return securityPointStrings.isEmpty();
    }

    /**
     * Does nothing by default, and no constant in this enum overrides it.
     */
    public void modifyIntent(Intent intent, Context context){
    }

    /**
     * @return An {@link Intent} that starts component activity corresponding to this feature
     * or null if no component exists.
     * @param activityDescriptor - A String describing an associated activity.
     */
    @Nullable
    public Intent getComponentIntent(Context context, PatientContext patientContext, @Nullable String activityDescriptor){
        // The descriptor is ignored unless a constant overrides this method. In this enum only
        // GENERIC_MO_JUMP does.
        return getComponentIntent(context, patientContext);
    }

    /**
     * @return Returns True if this feature can be represented by a component.
     */
    public boolean isComponentFeature(@Nullable String activityDescriptor){
        // The descriptor is ignored, and no constant here overrides this method.
        return isComponentFeature();
    }

    /**
     * Null by default, which isFeatureFiltered treats as never filtered. TEST_RESULTS_LIST,
     * MESSAGES_LIST, SCHEDULE_APPOINTMENT, MEDICATIONS_LIST, MY_DOCUMENTS, QUESTIONNAIRES,
     * EDUCATION, CARE_TEAM and CONTINUING_CARE return a WB_ string.
     */
    @Nullable
    public String getActivityDescriptor(){ return null; }

    /**
     * Gets the component intent for this feature, routed by the given deep link's URL if there is one.
     *
     * @param context Context used to create the intent.
     * @param patientContext PatientContext to be put into the intent bundle.
     * @param deepLink The deeplink to route to. If this is null, the default feature route will be used instead.
     * @return An {@link Intent} that starts component activity corresponding to this feature
     * or null if no component exists.
     */
    @Nullable
    public Intent getComponentIntent(Context context, PatientContext patientContext, @Nullable DeepLink deepLink)
    {
        if (deepLink == null) {
            return getComponentIntent(context, patientContext);
        } else {
            // A deep link whose URL is null still takes this branch. For most types the
            // three-argument form ignores the URL anyway.
            return getComponentIntent(context, patientContext, deepLink.getUrl());
        }
    }

    /**
     * Determines whether a feature is available on the server and for the person passed in.
     * Default implementation defers to isFeatureEnabled(person), ignoring the deep link.
     * Subclasses need to override this if they wish to more specifically hide or show the feature.
     *
     * @param person The person used to determine security on the feature.
     * @param deeplink The DeepLink  to which the client is being directed.
     * @return True if the feature is available, false otherwise.
     */
    public boolean isFeatureEnabled(IWPPerson person, @Nullable IWPDeepLink deeplink)
    {
        // The deep link is ignored, and no constant in this enum overrides this method.
        return isFeatureEnabled(person);
    }

    /**
     * Creates an EncounterContext from the given PatientContext for use in creating the correct intent
     * @param patientContext The PatientContext to use a a template to create the EncounterContext
     * @param nowEncounterCSN The csn associated with the EncounterContext.
     * @return The EncounterContext derived from patientContext and associated with nowEncounterCSN.
     */
    @Nullable
    static EncounterContext resolveEncounterContext(PatientContext patientContext, @Nullable String nowEncounterCSN){
        // patientContext must be non-null, because getEncounterContext calls its getters directly.
        return getEncounterContext(patientContext, nowEncounterCSN);
    }

    /**
     * Returns the associated CSN from the now encounter link.
     * @param url The URL from which to find the now encounter csn.
     * @return The associated CSN if found, else null.
     */
    @Nullable
    static String resolveNowEncounterCSN(String url){
        // The CSN comes back lowercased, because getNowEncounterCSN lowercases the whole URL
        // before parsing.
        return getNowEncounterCSN(url);
    }

    /**
     * Set of the given security point strings.
     *
     * @return a set of security point strings to consider when evaluating a security point
     */
    static Set resolveSecurityPoints(String[] securityPoints) {
        // A raw Set wrapper over getSecurityPoints; its elements are Strings.
        return getSecurityPoints(securityPoints);
    }

    public static Set<BaseFeatureType> filterAvailableFeatures(Set<BaseFeatureType> features){
        // Only server support is checked, and security points are ignored. The input set is not
        // changed, and a new HashSet is returned.
        Set<BaseFeatureType> filteredFeatures = new HashSet<>(features.size());
        for(BaseFeatureType feature : features){
            if(feature.isServerSupported()){
                filteredFeatures.add(feature);
            }
        }
        return filteredFeatures;
    }

    public static Set<BaseFeatureType> filterEnabledFeatures(IWPPatient patient, Set<BaseFeatureType> features){
        Set<BaseFeatureType> filteredFeatures = new HashSet<>(features.size());
        for(BaseFeatureType feature : features){
            // This goes through isFeatureEnabled, so server support, the patient's security points
            // and overrides all apply. Example: from {SCHEDULE_APPOINTMENT,
            // WEB_SCHEDULE_APPOINTMENT}, at most one type survives.
            if(feature.isFeatureEnabled(patient)){
                filteredFeatures.add(feature);
            }
        }
        return filteredFeatures;
    }

    /**
     * Determines if the url has showUserInfoInTitleBar set
     *
     * @param url
     *            A string representing the URL that is being checked
     */
    static boolean shouldShowUserInfo(String url)
    {
        // A null URL returns false; see shouldShowUserInfoInTitleBar for the parsing rules.
        return shouldShowUserInfoInTitleBar(url);
    }

    /**
     * Get a mapping of strings used in configuration file for customizing feature names to the
     * corresponding feature.
     */

    public static Map<String, BaseFeatureType> getAllCustomFeatureMap(){
        Map<String, BaseFeatureType> allFeatures = new HashMap<>();
        // Walks the constants in declaration order and skips any whose customizeFeatureString is
        // null or empty.
        for(BaseFeatureType featureType : BaseFeatureType.values()) {
            String customIdentifier = featureType.customizeFeatureString();
            if (!TextUtils2.isEmpty(customIdentifier)) {
                // When two types share a string, the later one replaces the earlier.
                // WEB_SCHEDULE_APPOINTMENT replaces SCHEDULE_APPOINTMENT under SCHEDULING this
                // way.
                allFeatures.put(customIdentifier, featureType);
            }
        }

        return allFeatures;
    }

    /**
     * @return A list containing all of the BaseFeatureTypes in the order of default springboard.
     */
    public static List<BaseFeatureType> getAllTypesInOrder(){
        // Builds a new fixed-size list on each call: set works, but add and remove throw
        // UnsupportedOperationException. UNSUPPORTED, ACCOUNT_SETTINGS and the deep-link-only
        // types are not in it.
        return Arrays.asList(
                TEST_RESULTS_LIST,
                MESSAGES_LIST,
                APPOINTMENTS_LIST,
                COVID_STATUS,
                SCHEDULE_APPOINTMENT,
                WEB_SCHEDULE_APPOINTMENT,
                MEDICATIONS_LIST,
                TODO,
                ONMYWAY,
                MY_DOCUMENTS,
                HEALTH_REMINDERS_LIST,
                HEALTH_SUMMARY,
                BILLING_ACCOUNTS_LIST,
                PREMIUM_BILLING,
                PATIENT_ESTIMATES,
                LETTERS,
                QUESTIONNAIRES,
                TRACK_MY_HEALTH,
                SHARE_EVERYWHERE,
                INSURANCE_LEGACY,
                QUICKSCHEDULE,
                EVISIT,
                SYMPTOMCHECKER,
                EDUCATION,
                WELCOME_WIZARD);
    }

    private static EncounterContext getEncounterContext(PatientContext patientContext, String nowEncounterCSN){
        // The bedside context is built from the patient context's organization, user and patient
        // plus the given CSN, which may be null.
        return ContextProvider.getInstance().createBedsideContextForEncounterId(
                patientContext.getOrganization(), patientContext.getUser(), patientContext.getPatient(), nowEncounterCSN);
    }

    public static Set<BaseFeatureType> getFeatureSet() {
        // Returns a copy, so callers may add or remove types without changing ALL_FEATURES.
        return EnumSet.copyOf(ALL_FEATURES);
    }

    @Nullable
    private static String getNowEncounterCSN(String url){
        String searchCSN = "nowEncounterCSN";
        try {
            return Uri.parse(url.toLowerCase()).getQueryParameter(searchCSN.toLowerCase());
        } catch(UnsupportedOperationException e){
            // Uri.getQueryParameter throws UnsupportedOperationException for a non-hierarchical
            // URI such as "mailto:x". That case is mapped to null here.
            return null;
        }
    }

    /**
     * Creates the set of security points from the given security point strings
     *
     * @param securityPointsStrs
     * @return Set of security point strings
     */
    private static Set<String> getSecurityPoints(String... securityPointsStrs) {
        Set<String> securityPoints = new HashSet<>();
        // HashSet drops duplicates and order. With no arguments the set is empty, which makes
        // isSecurityEnabled return true.
        Collections.addAll(securityPoints, securityPointsStrs);
        return securityPoints;
    }

    /**
     * Checks if the given feature was filtered.
     * @param feature The feature to check.
     * @param filteredFeatures A list of feature identifiers which were filtered.
     * @return True if the feature was filtered, false otherwise
     */
    static boolean isFeatureFiltered(BaseFeatureType feature, @Nullable List<String> filteredFeatures){
        // A null list or a null descriptor means the feature is not filtered. Example:
        // MESSAGES_LIST is filtered when the list contains "WB_MESSAGES", but APPOINTMENTS_LIST
        // never is.
        if(filteredFeatures != null && feature.getActivityDescriptor() != null)
        {
            return filteredFeatures.contains(feature.getActivityDescriptor());
        }
        return false;
    }

    /**
     * Merges webManagerClass and webManagerArgs from source into destination bundle
     * @param source source bundle
     * @param destination destination bundle to be merged with source
     * @return destination merged bundle
     */
    public static Bundle mergeExistingWebManagerArgsIntoNewBundle(@NonNull Bundle source, @NonNull Bundle destination){
        // Only the manager class and manager args keys are copied. If source lacks them, the
        // getters return null and null is put under those keys, replacing any values destination
        // had. destination is changed in place and returned.
        destination.putSerializable("MyChartWebViewFragment.KEY_MANAGER_CLASS", source.getSerializable("MyChartWebViewFragment.KEY_MANAGER_CLASS"));
        destination.putBundle("MyChartWebViewFragment.KEY_MANAGER_ARGS", source.getBundle("MyChartWebViewFragment.KEY_MANAGER_ARGS"));
        return destination;
    }

    /**
     * Takes the url from a deeplink, and determines whether the flag for showing the org
     * name and the user's name is set.
     * @param url  A String which will be used to extract the query parameters from.
     *
     * @return A boolean which represents whether the query parameter is present and has a value of 1.
     */
    private static boolean shouldShowUserInfoInTitleBar(String url)
    {
        if(url == null) { return false;}

        // Unlike nowEncounterCSN, the key here is matched case-sensitively, so
        // "showuserinfointitlebar" is not found.
        Uri uri = Uri.parse(url);
        String showUserInfoInTitleBar = uri.getQueryParameter("showUserInfoInTitleBar");
        // A missing parameter or an empty value both give false.
        if(TextUtils2.isEmpty(showUserInfoInTitleBar))
        {
            return false;
        }

        // Only the exact value "1" gives true, so "true" and "01" both give false.
        return "1".equals(showUserInfoInTitleBar);
    }

    /**
     * Afterwards getIcon and getName fall back to the resource defaults. The final fields, such as
     * security points and alert types, are not touched.
     */
    public static void resetAllFeatures() {
        WEB_ICON_MAP.clear();
        for (BaseFeatureType type : EnumSet.allOf(BaseFeatureType.class)) {
            type.setName(null);
        }
    }

    public int makeBadgeNum(Map<String, Integer> badgeCounts) {
        int badgeNum = 0;
        // Each alert type's type string is looked up in badgeCounts. Null entries, NONE, and
        // absent or null counts all add 0.
        AlertType[] alerts = getAlertTypes();
        if (alerts != null) {
            for (AlertType alert : getAlertTypes()) {
                if (alert != null && !alert.equals(AlertType.NONE)) {
                    if (badgeCounts.containsKey(alert.getTypeString())) {
                        Integer alertCount = badgeCounts.get(alert.getTypeString());
                        // Example: for TEST_RESULTS_LIST with 2 under NEW_LABS's type string, 3
                        // under NEW_INPATIENT_LAB's and nothing for NEW_OUTPATIENT_LAB, the badge
                        // is 5.
                        badgeNum += alertCount == null ? 0 : alertCount;
                    }
                }
            }
        }

        // 0 for any type with null alert types, which includes every type built by the short
        // constructor.
        return badgeNum;
    }

    public Bitmap getBitmap() {
        // Null when no icon was put for this type or after resetAllFeatures.
        return WEB_ICON_MAP.get(this);
    }

    public Drawable getIcon(Context context) {
        Bitmap icon = getBitmap();
        if (icon != null) {
            // The bitmap is wrapped using the context's resources, so the drawable takes that
            // display's density.
            return new BitmapDrawable(context.getResources(), icon);
        }
        // Falls back to the resource icon, which is null when iconResId is 0.
        return getDefaultIcon(context);
    }

    public void putWebIcon(Bitmap bmp) {
        // Replaces any earlier bitmap for this type for every caller. Putting null makes getIcon
        // fall back to the default icon.
        WEB_ICON_MAP.put(this, bmp);
    }

    @Nullable
    private static <T> T getApi(ComponentAPIKey key, Class<T> apiClass) {
        // Can return null, and each component override turns that into a null intent.
        return ComponentAPIProvider.getDefaultInstance().getApi(key, apiClass);
    }

    /**
     * @return An intent that opens the page of the given deep link in the mobile-optimized website,
     * or null without a logged-in user or patient.
     */
    @Nullable
    static Intent createWebIntent(Context context, PatientContext patientContext, @Nullable String deepLinkUrl) {
        UserContext userContext = Session.getUserContext();
        // Both a session user context and a non-null patientContext are required; otherwise no
        // intent is built.
        if (userContext == null || patientContext == null) {
            return null;
        }
        List<Parameter> parameters = new ArrayList<>();
        // The epichttp parameter is added only for a non-empty URL. A null or empty URL opens the
        // "handleepichttp" page with no parameters.
        if (!TextUtils2.isEmpty(deepLinkUrl)) {
            parameters.add(new Parameter("epichttp", deepLinkUrl));
        }
        MyChartWebArgs args = new MyChartWebArgs(userContext, patientContext, "handleepichttp", parameters);
        return ComponentActivity.createIntent(context, MyChartWebViewFragment.newInstance(args, new DeepLinkWebFragmentManager(deepLinkUrl),
                null, MyChartWebViewFragment.ButtonStyle.CLOSE));
    }
}
