/*
 * Holds integer IDs for quantity-dependent string resources, one public static int per resource,
 * and has no behaviour of its own. Code elsewhere reads a field and hands its value to the Android
 * resource system, usually Resources.getQuantityString with a count, which picks the wording that
 * fits that count in the current locale. Every value shares the upper half 0x7f11. The lower half
 * starts at zero and rises by one per field in name order, so no two fields here share an ID.
 * Nothing here calls anything else, so no call order is required and the fields themselves are the
 * only shared state.
 */
package epic.mychart.android;

/**
 * Final, with only a private constructor, so it can be neither subclassed nor instantiated, and
 * callers reach the fields through the class name, for example R$plurals.wp_alert_labs.
 */
public final class R$plurals {
    /**
     * Private and empty, so no code outside this class can create an instance with new, and the
     * fields are used only statically.
     */
    private R$plurals() {}

    /**
     * The fields are public static but not final, so they are not compile-time constants: a switch
     * statement cannot use them as case labels, and each read takes the field's current value at
     * run time. This first entry has the lowest ID, 0x7f110000, and the last entry in the class
     * has 0x7f110079, which gives 122 fields in all.
     */
    public static int mtrl_badge_content_description = 0x7f110000;
    /**
     * The entries from here to wp_alerts_researchstudy share one name prefix. As a worked example,
     * wp_alert_labs is the eleventh field, so its zero-based index is 10, or 0x000a, which gives
     * 0x7f11000a.
     */
    public static int wp_alert_billingautopayerror = 0x7f110001;
    public static int wp_alert_billingbalancedue = 0x7f110002;
    public static int wp_alert_billingbalancedue_overdue = 0x7f110003;
    public static int wp_alert_healthadvisory = 0x7f110004;
    /**
     * Names that differ only by a suffix such as _2010 or _pt are separate fields with separate
     * IDs, so the choice among those variants happens wherever a field is read, not here.
     */
    public static int wp_alert_healthadvisory_2010 = 0x7f110005;
    public static int wp_alert_healthadvisory_pt = 0x7f110006;
    public static int wp_alert_healthadvisory_pt_2010 = 0x7f110007;
    public static int wp_alert_inpatientlabs = 0x7f110008;
    public static int wp_alert_inpatientlabs_pt = 0x7f110009;
    public static int wp_alert_labs = 0x7f11000a;
    public static int wp_alert_labs_2010 = 0x7f11000b;
    public static int wp_alert_labs_pt = 0x7f11000c;
    public static int wp_alert_labs_pt_2010 = 0x7f11000d;
    public static int wp_alert_newbillingletter = 0x7f11000e;
    public static int wp_alert_newfaletter = 0x7f11000f;
    public static int wp_alert_newfaletter_pt = 0x7f110010;
    public static int wp_alert_newinsuranceinvoice = 0x7f110011;
    public static int wp_alert_newletter = 0x7f110012;
    public static int wp_alert_newletter_pt = 0x7f110013;
    public static int wp_alert_questionnaire = 0x7f110014;
    public static int wp_alert_questionnaire_pt = 0x7f110015;
    public static int wp_alert_rxrefilldelivered = 0x7f110016;
    public static int wp_alert_rxrefilldelivered_pt = 0x7f110017;
    public static int wp_alert_rxrefillpickup = 0x7f110018;
    public static int wp_alert_rxrefillpickup_pt = 0x7f110019;
    public static int wp_alert_todo_change_proxy = 0x7f11001a;
    public static int wp_alert_todo_change_pt = 0x7f11001b;
    public static int wp_alert_todo_proxy = 0x7f11001c;
    public static int wp_alert_todo_pt = 0x7f11001d;
    public static int wp_alert_upcomingappointment = 0x7f11001e;
    public static int wp_alert_upcomingappointment_2010 = 0x7f11001f;
    /**
     * The _no_provider and _today names follow the same rule: each is its own resource, and a
     * reader must name the exact field it wants.
     */
    public static int wp_alert_upcomingappointment_no_provider = 0x7f110020;
    public static int wp_alert_upcomingappointment_pt = 0x7f110021;
    public static int wp_alert_upcomingappointment_pt_2010 = 0x7f110022;
    public static int wp_alert_upcomingappointment_pt_no_provider = 0x7f110023;
    public static int wp_alert_upcomingappointment_pt_today = 0x7f110024;
    public static int wp_alert_upcomingappointment_pt_today_no_provider = 0x7f110025;
    public static int wp_alert_upcomingappointment_today = 0x7f110026;
    public static int wp_alert_upcomingappointment_today_no_provider = 0x7f110027;
    public static int wp_alert_webonly_pt = 0x7f110028;
    public static int wp_alert_webonly_pt_jump = 0x7f110029;
    public static int wp_alerts_estimates = 0x7f11002a;
    public static int wp_alerts_estimates_pt = 0x7f11002b;
    public static int wp_alerts_newmessage = 0x7f11002c;
    public static int wp_alerts_newmessage_2010 = 0x7f11002d;
    public static int wp_alerts_newmessage_pt = 0x7f11002e;
    public static int wp_alerts_newmessage_pt_2010 = 0x7f11002f;
    public static int wp_alerts_newstatement = 0x7f110030;
    public static int wp_alerts_researchstudy = 0x7f110031;
    public static int wp_appointment_acc_cancel_appointment_button = 0x7f110032;
    public static int wp_appointment_available_appointments_header = 0x7f110033;
    public static int wp_appointment_available_appointments_with_name_header = 0x7f110034;
    public static int wp_appointment_cancel_appointment_button_title = 0x7f110035;
    public static int wp_appointment_direct_cancellation_succeeded_alert_message = 0x7f110036;
    public static int wp_appointment_direct_scheduled_success_alert_message = 0x7f110037;
    public static int wp_appointment_direct_scheduled_success_message = 0x7f110038;
    public static int wp_appointment_direct_scheduled_success_title = 0x7f110039;
    /**
     * For entries such as this duration, the count passed to the quantity lookup selects the
     * grammatical form. Any number shown in the text comes from format arguments passed
     * separately, and these may carry the same value.
     */
    public static int wp_appointment_duration_hours = 0x7f11003a;
    public static int wp_appointment_duration_minutes_hours = 0x7f11003b;
    public static int wp_appointment_number_upcoming_procedures = 0x7f11003c;
    public static int wp_appointment_request_scheduled_success_message = 0x7f11003d;
    public static int wp_appointment_request_scheduled_success_title = 0x7f11003e;
    public static int wp_appointment_surgical_details_title_time_full = 0x7f11003f;
    /**
     * These 12Hour and 24Hour, AM and PM names are four distinct IDs, 0x7f110040 through
     * 0x7f110043, one per name combination, so the caller must pick one of them before the lookup.
     */
    public static int wp_appointment_surgical_details_title_time_fuzzy_12Hour_AM = 0x7f110040;
    public static int wp_appointment_surgical_details_title_time_fuzzy_12Hour_PM = 0x7f110041;
    public static int wp_appointment_surgical_details_title_time_fuzzy_24Hour_AM = 0x7f110042;
    public static int wp_appointment_surgical_details_title_time_fuzzy_24Hour_PM = 0x7f110043;
    public static int wp_appointment_surgical_details_title_time_none = 0x7f110044;
    public static int wp_appointments_list_appointment_requests_schedule_text = 0x7f110045;
    public static int wp_future_appointment_change_appointment_button_title_cancel = 0x7f110046;
    public static int wp_happening_soon_timespan_nearby_hours_12hr = 0x7f110047;
    public static int wp_happening_soon_timespan_nearby_hours_24hr = 0x7f110048;
    public static int wp_happening_soon_timespan_nearby_minutes_12hr = 0x7f110049;
    public static int wp_happening_soon_timespan_nearby_minutes_24hr = 0x7f11004a;
    public static int wp_happening_soon_timespan_timeofday_afternoon_hours = 0x7f11004b;
    public static int wp_happening_soon_timespan_timeofday_afternoon_minutes = 0x7f11004c;
    public static int wp_happening_soon_timespan_timeofday_evening_hours = 0x7f11004d;
    public static int wp_happening_soon_timespan_timeofday_evening_minutes = 0x7f11004e;
    public static int wp_happening_soon_timespan_timeofday_morning_hours = 0x7f11004f;
    public static int wp_happening_soon_timespan_timeofday_morning_minutes = 0x7f110050;
    public static int wp_happening_soon_timespan_timeofday_night_hours = 0x7f110051;
    public static int wp_happening_soon_timespan_timeofday_night_minutes = 0x7f110052;
    public static int wp_home_feed_h2g_error_title = 0x7f110053;
    public static int wp_home_feed_todo_appointmenttask_label = 0x7f110054;
    public static int wp_home_feed_todo_educationtask_label = 0x7f110055;
    public static int wp_home_feed_todo_flowsheettask_label = 0x7f110056;
    public static int wp_home_feed_todo_genpattask_label = 0x7f110057;
    public static int wp_home_feed_todo_medicationtask_label = 0x7f110058;
    public static int wp_home_feed_todo_questionnairetask_label = 0x7f110059;
    public static int wp_home_menu_search_results_found = 0x7f11005a;
    public static int wp_homepage_accessibility_feed_header_text = 0x7f11005b;
    public static int wp_homepage_accessibility_feed_header_text_self = 0x7f11005c;
    /**
     * Because each number follows the field's position in name order, code that keeps a copied
     * literal instead of reading the field would be tied to this exact ordering. Adding or
     * removing a name shifts the numbers of every field after it.
     */
    public static int wp_infection_control_covid_screening_status_screened_hours_ago = 0x7f11005d;
    public static int wp_infection_control_covid_status_h2g_error = 0x7f11005e;
    public static int wp_infection_control_covid_status_h2g_error_title = 0x7f11005f;
    public static int wp_infection_control_covid_test_status_daysago = 0x7f110060;
    public static int wp_infection_control_covid_test_status_hoursago = 0x7f110061;
    public static int wp_infection_control_covid_test_status_tested_but_old = 0x7f110062;
    public static int wp_infection_control_covid_vaccine_status_completed_doses = 0x7f110063;
    public static int wp_infection_control_covid_vaccine_status_completed_doses_prelogin = 0x7f110064;
    public static int wp_infection_control_covid_vaccine_status_in_progress_no_req_doses = 0x7f110065;
    public static int wp_infection_control_qr_display_intro_text_with_personal_data_disclaimer = 0x7f110066;
    public static int wp_infection_control_qr_display_vaccination_skew_status = 0x7f110067;
    /**
     * Like every field here, this holds only an ID. The count that selects the singular or plural
     * wording must come from the caller at lookup time.
     */
    public static int wp_login_wrong_passcode_attempts = 0x7f110068;
    public static int wp_now_ed_many_problem_label = 0x7f110069;
    public static int wp_now_problem_label_multiple_problems = 0x7f11006a;
    public static int wp_past_appointment_qnr_button_text = 0x7f11006b;
    public static int wp_pastappointment_diagnosis = 0x7f11006c;
    public static int wp_pastappointment_medications = 0x7f11006d;
    public static int wp_pastappointment_reasons = 0x7f11006e;
    public static int wp_pastappointment_vitals = 0x7f11006f;
    public static int wp_permissions_prominent_disclosures_title = 0x7f110070;
    public static int wp_springboard_new_notifications_accessibility_text = 0x7f110071;
    /**
     * These entries are ordinary fields like the rest, each with the next ID in sequence and
     * nothing else attached.
     */
    public static int wp_test_plural_testing = 0x7f110072;
    public static int wp_test_plural_testing_fallback = 0x7f110073;
    public static int wp_test_string_with_plurals = 0x7f110074;
    public static int wp_todo_patientcreatedtask_create_recurrence_days = 0x7f110075;
    public static int wp_todo_patientcreatedtask_create_recurrence_selection_days = 0x7f110076;
    public static int wp_todo_patientcreatedtask_create_recurrence_selection_weeks = 0x7f110077;
    public static int wp_todo_patientcreatedtask_create_recurrence_weeks = 0x7f110078;
    /**
     * This last field has index 0x79, which is 121, so the indices run from 0 to 121 with no gaps.
     */
    public static int wp_todo_personalize_schedule_bucket_description = 0x7f110079;
}
