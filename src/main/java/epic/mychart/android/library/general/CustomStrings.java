/*
 * Resolves display text for each StringType, preferring a custom string stored under the current
 * key and falling back to a bundled Android string resource. Custom strings live in a static map
 * of maps: an outer map keyed by the id passed to setCurrentKey, holding inner maps from
 * upper-cased keys to text. getCustomStringsForKey creates an empty inner map the first time an id
 * is seen, so the lookups here get a map rather than null. resolveString reads that inner map,
 * applyPlaceholders substitutes @name@ tokens in the result, and refresh hands an organization id
 * to CustomAsyncTask.getCustomStrings. All state is static and shared by every caller.
 */
package epic.mychart.android.library.general;

import android.content.Context;

import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.StringValidator;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/** Class to manage and store custom string configurations */
public final class CustomStrings {

    /** Enum matching stringKeys for the app.
     * The default value is the value used to look up from the application string resource.
     * The key value is the xml key for the custom string.
     * The org string is the matching organization custom string, if any. */
    public enum StringType {
        /**
         * For example, TEST_RESULTS_TITLE is looked up as TESTRESULTS after upper-casing and falls
         * back to wp_testresults_title when no usable custom value is stored. Its organization
         * string also lets getStringType map back from TEST_RESULTS.
         */
        TEST_RESULTS_TITLE(R.string.wp_testresults_title, "TestResults", IPEOrganization.OrganizationCustomString.TEST_RESULTS),
        MESSAGES_TITLE(R.string.wp_messages_component_title, "Messages", IPEOrganization.OrganizationCustomString.MESSAGES),
        APPOINTMENTS_TITLE(R.string.wp_appointments_title, "Appointments"),
        SCHEDULING_TITLE(R.string.wp_scheduling_activity_title, "Scheduling"),
        MED_ADVICE_TITLE( R.string.wp_compose_title,"MedicalAdvice"),
        CUST_SVC_TITLE( R.string.wp_compose_title,"CustomerService"),
        MED_ADVICE_TYPE(R.string.wp_message_type_medadvice,"MedicalAdviceType"),
        CUST_SVC_TYPE(R.string.wp_message_type_custsvc,"CustomerServiceType"),
        HEALTH_ADVISORIES_TITLE(R.string.wp_healthadvisories_title, "HealthAdvisories"),
        HEALTH_SUMMARY_TITLE(R.string.wp_healthsummary_title, "HealthSummary"),
        MEDICATIONS_TITLE(R.string.wp_medications_title, "Medications", IPEOrganization.OrganizationCustomString.MEDICATIONS),
        MEDICAL_ADVICE_HEADER(R.string.wp_compose_medicaladviceheader,"MedicalAdviceHeader"),
        CUSTOMER_SERVICE_HEADER(R.string.wp_compose_customerserviceheader,"CustomerServiceHeader"),
        DOCTORS_COMMENT_HEADER(R.string.wp_testdetail_commenttitle, "DoctorsCommentHeader"),
        PAST_APPOINTMENT_TITLE(R.string.wp_past_visit_details, "PastVisitDetails"),
        RX_REFILL_LIST_HEADER(R.string.wp_medicationrefill_listTitle, "RxRefillListHeader"),
        RX_REFILL_DETAILS_HEADER(R.string.wp_medicationrefill_title,"RxRefillDetailsHeader"),
        RX_REFILL_ERROR_ADMITTED(R.string.wp_medications_refillMessageAdmitted,"RxRefillErrorAdmitted"),
        RX_REFILL_LIST_EMPTY_MESSAGE(R.string.wp_medicationrefill_listEmpty, "RxRefillListEmptyMessage"),
        RX_REFILL_BUTTON_TEXT_ENABLED(R.string.wp_medicationrefill_refillButtonTextEnabled, "RxRefillButtonTextEnabled"),
        RX_REFILL_BUTTON_TEXT_DISABLED(R.string.wp_medicationrefill_refillButtonTextDisabled, "RxRefillButtonTextDisabled"),
        RX_REFILL_BUTTON_TEXT_DISABLED_ADMITTED(R.string.wp_medicationrefill_refillButtonTextAdmitted, "RxRefillButtonTextDisabledAdmitted"),
        RX_REFILL_NO_AVAILABLE_PHARMACIES(R.string.wp_medications_no_pharmacies_error,"RxRefillNoAvailablePharmacies"),
        RX_REFILL_BUTTON_DESCRIPTION_SINGLE(R.string.wp_medications_refillbuttondescriptionsingle, "RxRefillButtonDescriptionSingle"),
        RX_REFILL_BUTTON_DESCRIPTION(R.string.wp_medications_refillbuttondescription, "RxRefillButtonDescription"),
        RX_REFILL_BODY_NO_REFILLS_REMAINING(R.string.wp_medicationbody_no_refills_remaining, "RxRefillBodyNoRefillsRemaining"),
        RX_REFILL_BODY_ONE_REFILL_REMAINING(R.string.wp_medicationbody_1_refill_remaining, "RxRefillBodyOneRefillRemaining"),
        RX_REFILL_BODY_MULTIPLE_REFILL_REMAINING(R.string.wp_medicationbody_n_refills_remaining, "RxRefillBodyMultipleRefillRemaining"),
        RX_REFILL_BODY_REFILL_PREFIX(R.string.wp_medicationbody_refill_prefix, "RxRefillBodyRefillPrefix", IPEOrganization.OrganizationCustomString.RX_REFILL_BODY_REFILL_PREFIX),
        RX_REFILL_REQUEST_SUCCESS(R.string.wp_medications_refill_success_message, "RxRefillRequestSuccess"),
        RX_REFILL_BILLING_MEDICATION_LABEL(R.string.wp_medicationrefill_refillMedsLabel, "RxRefillBillingMedicationLabel"),
        RX_REFILL_BILLING_RENEW_LABEL(R.string.wp_medicationrefill_renewMedsLabel, "RxRefillBillingRenewLabel"),
        RX_REFILL_BILLING_PAYMENT_TITLE(R.string.wp_billing_medrefillpaymentselectiontitle, "RxRefillBillingPaymentTitle"),
        RX_REFILL_DUE_ALERT_PATIENT_SINGLE(R.string.wp_alert_rxrefilldue_single, "RxRefillDueAlertPatientSingle"),
        RX_REFILL_DUE_ALERT_PATIENT_MULTIPLE(R.string.wp_alert_rxrefilldue_multiple, "RxRefillDueAlertPatientMultiple"),
        RX_REFILL_DUE_ALERT_PROXY_SINGLE(R.string.wp_alert_rxrefilldue_proxy_single, "RxRefillDueAlertProxySingle"),
        RX_REFILL_DUE_ALERT_PROXY_MULTIPLE(R.string.wp_alert_rxrefilldue_proxy_multiple, "RxRefillDueAlertProxyMultiple"),
        SCHEDULE_REASON_FOR_VISIT_NOTE(R.string.wp_reasonforvisit_instructions, "ScheduleReasonForVisitNote"),
        SCHEDULE_HEADER(R.string.wp_scheduling_preslotheader, "ScheduleHeader"),
        LIST_SEPARATOR_PRIMARY(R.string.wp_general_listseparatorprimary, "ListSeparatorPrimary", IPEOrganization.OrganizationCustomString.LIST_SEPARATOR_PRIMARY),
        LIST_SEPARATOR_SECONDARY(R.string.wp_general_listseparatorsecondary, "ListSeparatorSecondary"),
        PCP_INDICATOR(R.string.wp_general_pcp, "PCPIndicator"),
        BILLING_TITLE(R.string.wp_billing_title_shared, "Billing"),
        LOGIN_USERNAME_HINT(R.string.wp_login_username, ""),
        LOGIN_PASSWORD_HINT(R.string.wp_login_password, ""),
        ECHECKIN(R.string.wp_appointments_default_echeckin_name, "eCheckInName"),
        ED_SELF_REGISTRATION(R.string.wp_appointments_default_echeckin_name, "EDSelfRegistration"),//re-uses the default eCheckIn name resource
        ECHECKIN_FOR_INPATIENT(R.string.wp_appointments_echeckin_name_inpatient, "eCheckInNameForInpatient"),
        /**
         * With a zero resource there is no bundled fallback, so resolveString returns whatever
         * custom value is stored, or null when there is none.
         */
        ECHECKIN_COMPLETE(0, "eCheckInComplete"),
        ECHECKIN_COMPLETE_DETAILS(0, "eCheckInCompleteDetails"),
        INPATIENT_ECHECKIN_COMPLETE(0, "InpatientEcheckInComplete"),
        QUESTIONNAIRES(R.string.wp_questionnaires_title, "Questionnaires", IPEOrganization.OrganizationCustomString.QUESTIONNAIRES),
        PREVENTIVE_CARE(R.string.wp_preventivecare_activity_title, "PreventiveCare", IPEOrganization.OrganizationCustomString.PREVENTIVE_CARE),
        PREGNANCY_HUB_TITLE(R.string.wp_pregnancyhub_title, "PregnancyHub", IPEOrganization.OrganizationCustomString.PREGNANCY_HUB),
        APPOINTMENT_CONFIRM_DETAILS(R.string.wp_future_appointment_not_confirmed_detail_message, "AppointmentConfirmDetails"),
        INSURANCE_TITLE(R.string.wp_insurance_main_activity, "Insurance"),
        RESCHEDULE_INSTRUCTIONS(0, "RescheduleInstructions"),
        AVS_PDF_WARNING_HEADER(R.string.wp_avs_pdf_warning_header, "AvsPdfWarningHeader"),
        QUICK_SCHEDULE_TITLE(R.string.wp_scheduling_on_demand_video_visit_title, "QuickSchedule"),
        EVISIT_TITLE(R.string.wp_appointment_evisit_title, "EVisitName", IPEOrganization.OrganizationCustomString.EVISIT_NAME),
        PATIENT_ESTIMATES(R.string.wp_patient_estimates_title_shared, "Estimates"),
        TODO_TITLE(R.string.wp_todo_title, "ToDo", IPEOrganization.OrganizationCustomString.TODO),
        EXPIRED_PASSWORD_TITLE(R.string.wp_settings_password_expiry_title, "ExpiredPasswordTitle"),
        PASSWORD_RESET_TITLE(R.string.wp_settings_password_change_title, "PasswordResetTitle"),
        PASSWORD_REQUIREMENTS(R.string.wp_settings_create_password_subtitle, "PasswordRequirements"),
        SHARE_EVERYWHERE_TITLE(R.string.wp_share_everywhere_title, "ShareEverywhere", IPEOrganization.OrganizationCustomString.SHARE_EVERYWHERE),
        SYMPTOM_CHECKER_TITLE(R.string.wp_symptom_checker_activity_title, "SymptomChecker"),
        TEST_RESULTS_PRE_TEXT(0, "TestResultsPreText", IPEOrganization.OrganizationCustomString.TEST_RESULTS_PRE_TEXT),
        TEST_RESULTS_POST_TEXT(0, "TestResultsPostText", IPEOrganization.OrganizationCustomString.TEST_RESULTS_POST_TEXT),
        TRACK_MY_HEALTH_TITLE(R.string.wp_track_my_health_title, "TrackMyHealth"),
        ADD_FLOWSHEET_READINGS_TITLE(R.string.wp_flowsheet_add_readings, "AddFlowsheetReadings"),
        TRACK_MY_HEALTH_HEADER(0, "TrackMyHealthHeader"),
        ACCOUNT_SETTINGS_TITLE(R.string.wp_device_title, "Settings"),
        LETTERS_TITLE(R.string.wp_letters_title, "Letters"),
        ON_MY_WAY_TITLE(R.string.wp_onmyway_title, "OnMyWay"),
        PREMIUM_BILLING(R.string.wp_premium_billing_default_title, "PremiumBilling"),
        SHARE_EVERYWHERE_DISCLAIMER(0, "ShareEverywhereAdditionalText", IPEOrganization.OrganizationCustomString.SHARE_EVERYWHERE_ADDITIONAL_TEXT),
        MEDICATIONS_HOSPITAL_ADMISSION_BANNER_TEXT(0, "MedicationsHospitalAdmissionBannerText", IPEOrganization.OrganizationCustomString.MEDICATIONS_HOSPITAL_ADMISSION_BANNER_TEXT),
        MEDICATIONS_HOSPITAL_ADMISSION_BANNER_PROXY_TEXT(0, "MedicationsHospitalAdmissionBannerProxyText", IPEOrganization.OrganizationCustomString.MEDICATIONS_HOSPITAL_ADMISSION_BANNER_PROXY_TEXT),
        TEST_RESULT_DETAIL_FDI_ROW_BODY(R.string.wp_testdetail_fdi_row_body, "TestResultDetailFDIRowBody"),
        ABNORMAL_FLOWSHEET_READING_ALERT(R.string.wp_flowsheet_value_abnormal, "AbnormalFlowsheetReadingAlertText"),
        EDUCATION_TITLE(R.string.wp_education_title, "Education"),
        DOCUMENT_CENTER_TITLE(R.string.wp_document_center_default_title, "DocumentCenter"),
        NOT_ALLOWED_TO_JOIN_VIDEO_VISIT_MESSAGE(R.string.wp_appointment_not_allowed_to_join_video_message, "NotAllowedToJoinVideoVisitMessage"),
        CANNOT_JOIN_VIDEO_VISIT_MESSAGE(R.string.wp_appointment_cannot_join_video_visit_message, "CannotJoinVideoVisitMessage"),
        EVISIT_INSTRUCTION_MESSAGE(0, "EVisitInstructionMessage"),
        EVISIT_UNDER_REVIEW_MESSAGE(0, "EVisitUnderReviewMessage"),
        EVISIT_SUBMITTED_MESSAGE(0, "EVisitSubmittedMessage"),
        DIRECT_CANCEL_WORKFLOW_PRE_TEXT(0, "DirectCancelWorkflowPreText"),
        PERSONALIZE_PHOTO_DISCLAIMER(0, "PersonalizePhotoDisclaimer"),
        EMERGENCY_PHONE_NUMBER(0, "EmergencyPhoneNumber", IPEOrganization.OrganizationCustomString.EMERGENCY_PHONE_NUMBER),
        SHARE_MY_RECORD_TITLE(R.string.wp_sharemyrecord_default_title, "ShareMyRecord", IPEOrganization.OrganizationCustomString.SHARE_MY_RECORD),
        COVID_SCREENING_STATUS_LOW_RISK(R.string.wp_infection_control_covid_screening_status_screened_low_risk, "CovidScreeningStatusLowRisk", IPEOrganization.OrganizationCustomString.COVID_SCREENING_STATUS_LOW_RISK),
        COVID_SCREENING_STATUS_MEDIUM_RISK(R.string.wp_infection_control_covid_screening_status_screened_high_risk, "CovidScreeningStatusMediumRisk", IPEOrganization.OrganizationCustomString.COVID_SCREENING_STATUS_MEDIUM_RISK),
        COVID_SCREENING_STATUS_HIGH_RISK(R.string.wp_infection_control_covid_screening_status_screened_high_risk, "CovidScreeningStatusHighRisk", IPEOrganization.OrganizationCustomString.COVID_SCREENING_STATUS_HIGH_RISK),
        COVID_PAST_SCREENING_STATUS_LOW_RISK(R.string.wp_infection_control_covid_hx_screening_low_risk, "CovidPastScreeningStatusLowRisk", IPEOrganization.OrganizationCustomString.COVID_PAST_SCREENING_STATUS_LOW_RISK),
        COVID_PAST_SCREENING_STATUS_MEDIUM_RISK(R.string.wp_infection_control_covid_hx_screening_high_risk, "CovidPastScreeningStatusMediumRisk", IPEOrganization.OrganizationCustomString.COVID_PAST_SCREENING_STATUS_MEDIUM_RISK),
        COVID_PAST_SCREENING_STATUS_HIGH_RISK(R.string.wp_infection_control_covid_hx_screening_high_risk, "CovidPastScreeningStatusHighRisk", IPEOrganization.OrganizationCustomString.COVID_PAST_SCREENING_STATUS_HIGH_RISK),
        COVID_STATE_REGISTRY_NAME(0, "CovidStateRegistryName", IPEOrganization.OrganizationCustomString.COVID_STATE_REGISTRY_NAME),
        COVID_ACTIVITY_TITLE(R.string.wp_springboard_covid_activity_title, "CovidStatus", IPEOrganization.OrganizationCustomString.COVID_ACTIVITY_TITLE),
        SWITCH_PATIENTS(R.string.wp_home_header_switch_patients, "SwitchPatients", IPEOrganization.OrganizationCustomString.SWITCH_PATIENTS),
        CHOOSE_DEFAULT_PATIENT(R.string.wp_account_settings_choose_default_person_setting_title_patient, "ChooseDefaultPatient"),
        CHANGE_DEFAULT_PATIENT(R.string.wp_account_settings_change_default_person_setting_title_patient, "ChangeDefaultPatient"),
        GRANTED_PATIENT_ACCESS(R.string.wp_login_proxy_disclaimer_alert, "GrantedPatientAccess"),
        SELECT_PATIENT_TO_VIEW(R.string.wp_home_header_select_a_patient, "SelectPatientToView", IPEOrganization.OrganizationCustomString.SELECT_PATIENT_TO_VIEW),
        SELECT_PATIENT_TO_VIEW_ACCESSIBILITY(R.string.wp_homepage_accessibility_select_patient_or_cancel, "SelectPatientToViewAccessibility", IPEOrganization.OrganizationCustomString.SELECT_PATIENT_TO_VIEW_ACCESSIBILITY);
        ;


        /**
         * This is null for constants built with the two-argument constructor; getStringType
         * compares against it when searching.
         */
        private final IPEOrganization.OrganizationCustomString _customString;
        /**
         * A value of zero tells resolveString to skip the resource lookup entirely.
         */
        private final int _defaultRes;
        /**
         * This key is upper-cased before it indexes the current custom string map.
         */
        private final String _xmlKey;

        StringType(int defaultRes, String xmlKey) {
            this._xmlKey = xmlKey;
            this._defaultRes = defaultRes;
            this._customString = null;
        }

        StringType(int defaultRes, String xmlKey, IPEOrganization.OrganizationCustomString string) {
            this._xmlKey = xmlKey;
            this._defaultRes = defaultRes;
            this._customString = string;
        }

        /**
         * Return the StringType enum that corresponds with a given OrganizationCustomString enum, or null if none can be found
         */
        public static StringType getStringType(IPEOrganization.OrganizationCustomString customString) {
            for (StringType type : values()) {
                if (type._customString == customString) {
                    return type;
                }
            }

            return null;
        }

        /**
         * Zero means the constant has no fallback resource.
         */
        int defaultRes() {
            return _defaultRes;
        }
        String key() {
            return _xmlKey;
        }
    }

    //Map to hold our parsed customStrings
    private static final Map customStringsByKey = new HashMap();
    //Key of the custom strings currently in use
    private static String currentKey;

    private CustomStrings() {
        //Prevent constructing an instance
    }

    /**
     * Method to populate a string with passed info
     * This allows strings with placeholders to be used
     * @param string string using "@" placeholders
     * @param placeholders Map of placeholders
     * @return string object with @ placeholders replaced
     */
    public static String applyPlaceholders(String string, Map placeholders) {
        // A null input yields an empty string rather than null, so resolveStringWithPlaceholders
        // never returns null. The check runs before placeholders is touched, so a null map is
        // tolerated only in this case.
        if (string == null) {
            return "";
        }

        // Keys are read as String and values are cast to CharSequence. For example, "Hi @NAME@"
        // with NAME mapped to "Ann" becomes "Hi Ann", and String.replace substitutes every
        // occurrence. HashMap iteration has no fixed order, so if one replacement value itself
        // contains another @key@ token, whether that token gets substituted depends on which key
        // is visited first.
        for (String o : (Set<String>) placeholders.keySet()) {
            String splaceHolder = "@" + o + "@";
            if (string.contains(splaceHolder)) {
                string = string.replace(splaceHolder, (CharSequence) placeholders.get(o));
            }
        }

        return string;
    }

    /**
     * Method used to get a string from either the activity resources or from a custom string
     * @param context the context used to get the resource
     * @param stringType the StringType object that we're trying to get
     * @return String object from either the custom strings set or the resources if none is set
     */
    public static String resolveString(Context context, StringType stringType) {

        // A null type returns null immediately, before the context or any map is touched.
        if (stringType == null) {
            return null;
        }

        String str = null;
        // Stored keys must be in upper case for this lookup to match; whatever fills the maps is
        // responsible for that.
        String key = StringValidator.toUpperInvariant(stringType.key());

        //Get custom string if it exists
        if (!StringValidator.isEmpty(key) && getCustomStrings().containsKey(key)) {
            str = (String) getCustomStrings().get(key);
        }

        // A blank custom value, as judged by StringUtils.isBlank, is treated like a missing one.
        // An organization therefore cannot blank out text that has a bundled resource; the
        // resource wins. With no TESTRESULTS entry, TEST_RESULTS_TITLE returns
        // context.getString(R.string.wp_testresults_title).
        if (StringUtils.isBlank(str)) {
            //If there can be a default resource for this string, then fetch it.
            if (stringType.defaultRes() != 0) {
                // The context is only dereferenced here, so a null context works only when a
                // non-blank custom value was found or the resource is zero.
                str = context.getString(stringType.defaultRes());
            }
        }

        return str;

    }

    /**
     * Resolves a string resource with placeholders. The custom string is chosen if it exists.
     */
    public static String resolveStringWithPlaceholders(Context context, StringType stringType, Map placeholders) {
        // A null from resolveString, such as a zero-resource type with no custom value, becomes an
        // empty string in applyPlaceholders.
        String str = resolveString(context, stringType);
        return applyPlaceholders(str, placeholders);
    }

    /** Return the key currently in use */
    public static String getCurrentKey() {
        return currentKey;
    }

    /**
     * Which set this returns changes whenever setCurrentKey is called. Callers that hold the
     * returned map keep the old set.
     */
    public static Map getCustomStrings() {
        return getCustomStringsForKey(currentKey);
    }

    public static Map getCustomStringsForKey(String key) {
        // An empty key falls back to the current key, which may itself be null. HashMap accepts a
        // null key, so a set is still created and returned.
        if (StringValidator.isEmpty(key)) {
            key = currentKey;
        }

        // The stored inner map itself is returned, not a copy. Entries put into it are seen by
        // later resolveString calls for the same key.
        if (!customStringsByKey.containsKey(key)) {
            customStringsByKey.put(key, new HashMap<>());
        }
        return (Map) customStringsByKey.get(key);
    }

    public static void setCurrentKey(String id) {
        // Switching the key does not clear or copy earlier sets. Each id keeps its own map, and
        // the maps stay in the static field.
        currentKey = id;
    }

    /*
     * The names callers use for the methods above.
     */

    public static String getString(Context context, StringType stringType) {
        return resolveString(context, stringType);
    }

    public static String getCustomString(Context context, StringType stringType) {
        return resolveString(context, stringType);
    }

    public static String getCustomString(Context context, StringType stringType, Map placeholders) {
        return resolveStringWithPlaceholders(context, stringType, placeholders);
    }

    /**
     * This method and getOrganizationId both return whatever was last passed to setCurrentKey, or
     * null before any call.
     */
    public static String getOrgId() {
        return getCurrentKey();
    }

    public static String getOrganizationId() {
        return getCurrentKey();
    }

    /**
     * Loads the organization's custom strings from its server into the set for its id.
     */
    public static void refresh(String organizationId) {
        CustomAsyncTask task = new CustomAsyncTask(null);
        // The load runs without a visible progress indicator.
        task.setShowProgress(false);
        // Nothing in this method changes currentKey. resolveString reads only the set for the
        // current key, so it picks up the loaded strings only when setCurrentKey names the same
        // organization id.
        task.getCustomStrings(organizationId);
    }
}
