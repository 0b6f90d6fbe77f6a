/*
 * Maps 656 layout names to int ids, one public static field per name, with values that climb by
 * exactly one from 0x7f0d0000 to 0x7f0d028f while the names climb in plain character-code order.
 * Under the Android resource id scheme the top byte is the package, the next byte the resource
 * type and the low 16 bits the entry index. Every field here therefore shares package byte 0x7f
 * and type byte 0x0d and differs only in the index. There are no methods: callers read a field by
 * class name and hand the int to whatever looks the layout up. The fields are the only shared
 * state, and being static and not final, each is one process-wide slot that any code may read or
 * overwrite, with an overwrite seen by every later reader.
 */
package epic.mychart.android;

/**
 * Declared final with only a private constructor, so the type can be neither subclassed nor
 * instantiated. Every field is a static int reached as R$layout.name, and no instance state exists
 * anywhere in the type.
 */
public final class R$layout {

	// Suppress default constructor to ensure non-instantiability.
	private R$layout() {}

	/**
	 * The entry index is the value masked with 0xFFFF, so 0x7f0d0000 gives index 0. Each later
	 * field is one higher, so a field's index always equals its zero-based position in this list.
	 * The abc_ run starts here and spans 0x0000 through 0x001b, 28 entries.
	 */
	public static int abc_action_bar_title_item = 0x7f0d0000;

	/**
	 * Lacking final, these fields are not compile-time constants. javac reads them at run time
	 * rather than copying the number into callers, and none of them can serve as a switch case
	 * label. Code that branches on a layout id must use if/else comparisons or a map keyed by the
	 * value instead.
	 */
	public static int abc_action_bar_up_container = 0x7f0d0001;

	public static int abc_action_menu_item_layout = 0x7f0d0002;

	public static int abc_action_menu_layout = 0x7f0d0003;

	public static int abc_action_mode_bar = 0x7f0d0004;

	public static int abc_action_mode_close_item_material = 0x7f0d0005;

	public static int abc_activity_chooser_view = 0x7f0d0006;

	public static int abc_activity_chooser_view_list_item = 0x7f0d0007;

	public static int abc_alert_dialog_button_bar_material = 0x7f0d0008;

	public static int abc_alert_dialog_material = 0x7f0d0009;

	public static int abc_alert_dialog_title_material = 0x7f0d000a;

	public static int abc_cascading_menu_item_layout = 0x7f0d000b;

	public static int abc_dialog_title_material = 0x7f0d000c;

	public static int abc_expanded_menu_layout = 0x7f0d000d;

	public static int abc_list_menu_item_checkbox = 0x7f0d000e;

	public static int abc_list_menu_item_icon = 0x7f0d000f;

	public static int abc_list_menu_item_layout = 0x7f0d0010;

	public static int abc_list_menu_item_radio = 0x7f0d0011;

	public static int abc_popup_menu_header_item_layout = 0x7f0d0012;

	public static int abc_popup_menu_item_layout = 0x7f0d0013;

	public static int abc_screen_content_include = 0x7f0d0014;

	public static int abc_screen_simple = 0x7f0d0015;

	public static int abc_screen_simple_overlay_action_mode = 0x7f0d0016;

	public static int abc_screen_toolbar = 0x7f0d0017;

	public static int abc_search_dropdown_item_icons_2line = 0x7f0d0018;

	public static int abc_search_view = 0x7f0d0019;

	public static int abc_select_dialog_material = 0x7f0d001a;

	/**
	 * 0x1b is 27, the last of the 28 abc_ entries. The next field takes 0x1c = 28 because its name
	 * is the next one in character order; the numbering knows nothing of prefixes or feature
	 * areas.
	 */
	public static int abc_tooltip = 0x7f0d001b;

	public static int avs_pdf_fragment = 0x7f0d001c;

	public static int bedside_avs_activity_fragment = 0x7f0d001d;

	public static int browser_actions_context_menu_page = 0x7f0d001e;

	public static int browser_actions_context_menu_row = 0x7f0d001f;

	/**
	 * covid_ names fill 0x0020 through 0x002e, 15 entries. A name that is a prefix of another
	 * sorts first, which is why this bare name sits ahead of covid_barcode_bottom_sheet_fragment
	 * and covid_barcode_display_fragment.
	 */
	public static int covid_barcode = 0x7f0d0020;

	public static int covid_barcode_bottom_sheet_fragment = 0x7f0d0021;

	public static int covid_barcode_display_fragment = 0x7f0d0022;

	public static int covid_onboarding_prelogin_confirmation = 0x7f0d0023;

	public static int covid_onboarding_wallet_required_fragment = 0x7f0d0024;

	public static int covid_onboarding_wallet_selection_fragment = 0x7f0d0025;

	public static int covid_resource_link = 0x7f0d0026;

	public static int covid_status_bottom_sheet_fragment = 0x7f0d0027;

	public static int covid_status_detail_row = 0x7f0d0028;

	/**
	 * covid_status_detail_row precedes this field because the ordering compares character codes:
	 * '_' is 0x5F and 's' is 0x73, so detail_ sorts before details. The same rule recurs below
	 * wherever an underscore meets a letter at the same position.
	 */
	public static int covid_status_details = 0x7f0d0029;

	public static int covid_status_fragment = 0x7f0d002a;

	public static int covid_status_hx_status_row = 0x7f0d002b;

	public static int covid_status_screening_subtext = 0x7f0d002c;

	public static int covid_status_test_result_subtext = 0x7f0d002d;

	public static int covid_status_vaccine_dose_subtext = 0x7f0d002e;

	/**
	 * Index 0x2f is 47. This name falls between the covid_ and design_ runs purely by spelling,
	 * since 'cu' follows 'co' and precedes 'de'.
	 */
	public static int custom_dialog = 0x7f0d002f;

	/**
	 * design_ names fill 0x0030 through 0x003e, 15 entries, and are followed directly by the
	 * event_details_ run at 0x003f.
	 */
	public static int design_bottom_navigation_item = 0x7f0d0030;

	public static int design_bottom_sheet_dialog = 0x7f0d0031;

	public static int design_layout_snackbar = 0x7f0d0032;

	public static int design_layout_snackbar_include = 0x7f0d0033;

	public static int design_layout_tab_icon = 0x7f0d0034;

	public static int design_layout_tab_text = 0x7f0d0035;

	public static int design_menu_item_action_area = 0x7f0d0036;

	public static int design_navigation_item = 0x7f0d0037;

	public static int design_navigation_item_header = 0x7f0d0038;

	public static int design_navigation_item_separator = 0x7f0d0039;

	public static int design_navigation_item_subheader = 0x7f0d003a;

	public static int design_navigation_menu = 0x7f0d003b;

	public static int design_navigation_menu_item = 0x7f0d003c;

	public static int design_text_input_end_icon = 0x7f0d003d;

	public static int design_text_input_start_icon = 0x7f0d003e;

	/**
	 * event_details_ names span 0x003f through 0x004b, 13 entries. Subtracting the base gives
	 * 0x7f0d003f - 0x7f0d0000 = 0x3f = 63, which is also this field's zero-based position in the
	 * list.
	 */
	public static int event_details_appointment_instructions_view_holder = 0x7f0d003f;

	public static int event_details_appointment_procedure = 0x7f0d0040;

	public static int event_details_appointment_provider = 0x7f0d0041;

	public static int event_details_header = 0x7f0d0042;

	public static int event_details_header_view_holder = 0x7f0d0043;

	public static int event_details_med_admin_hidden_header = 0x7f0d0044;

	public static int event_details_med_admin_info = 0x7f0d0045;

	public static int event_details_med_admin_provider = 0x7f0d0046;

	public static int event_details_med_admin_status = 0x7f0d0047;

	public static int event_details_section_header = 0x7f0d0048;

	public static int event_details_task_description = 0x7f0d0049;

	public static int event_details_task_frequency = 0x7f0d004a;

	public static int event_details_task_status = 0x7f0d004b;

	/**
	 * 0x4c converts to decimal as the high digit times 16 plus the low digit: 4 × 16 + 12 = 76.
	 * That is this field's position, counting the first field as 0.
	 */
	public static int expand_button = 0x7f0d004c;

	public static int fingerprint_dialog_layout = 0x7f0d004d;

	public static int fragment_ed_self_reg = 0x7f0d004e;

	public static int fragment_workflow_step = 0x7f0d004f;

	public static int fragment_workflow_step_widget = 0x7f0d0050;

	public static int ime_base_split_test_activity = 0x7f0d0051;

	public static int ime_secondary_split_test_activity = 0x7f0d0052;

	/**
	 * m3_ sorts ahead of material_ because '3' (0x33) has a lower character code than 'a' (0x61).
	 * Digits therefore sort before letters at the same position, as they do again for h2g and sew2
	 * further down.
	 */
	public static int m3_alert_dialog = 0x7f0d0053;

	public static int m3_alert_dialog_actions = 0x7f0d0054;

	public static int m3_alert_dialog_title = 0x7f0d0055;

	public static int m3_auto_complete_simple_item = 0x7f0d0056;

	public static int m3_side_sheet_dialog = 0x7f0d0057;

	/**
	 * material_ names run 0x0058 through 0x0065, 14 entries. material_clock_period_toggle_land
	 * comes before material_clockface_textview because 'clock_' has '_' (0x5F) where 'clockf' has
	 * 'f' (0x66).
	 */
	public static int material_chip_input_combo = 0x7f0d0058;

	public static int material_clock_display = 0x7f0d0059;

	public static int material_clock_display_divider = 0x7f0d005a;

	public static int material_clock_period_toggle = 0x7f0d005b;

	public static int material_clock_period_toggle_land = 0x7f0d005c;

	public static int material_clockface_textview = 0x7f0d005d;

	public static int material_clockface_view = 0x7f0d005e;

	public static int material_radial_view_group = 0x7f0d005f;

	public static int material_textinput_timepicker = 0x7f0d0060;

	public static int material_time_chip = 0x7f0d0061;

	public static int material_time_input = 0x7f0d0062;

	public static int material_timepicker = 0x7f0d0063;

	public static int material_timepicker_dialog = 0x7f0d0064;

	public static int material_timepicker_textinput_display = 0x7f0d0065;

	/**
	 * mtrl_ names fill 0x0066 through 0x0085, 32 entries, the largest run sharing one leading
	 * prefix outside the wp_ block.
	 */
	public static int mtrl_alert_dialog = 0x7f0d0066;

	public static int mtrl_alert_dialog_actions = 0x7f0d0067;

	public static int mtrl_alert_dialog_title = 0x7f0d0068;

	public static int mtrl_alert_select_dialog_item = 0x7f0d0069;

	public static int mtrl_alert_select_dialog_multichoice = 0x7f0d006a;

	public static int mtrl_alert_select_dialog_singlechoice = 0x7f0d006b;

	public static int mtrl_auto_complete_simple_item = 0x7f0d006c;

	public static int mtrl_calendar_day = 0x7f0d006d;

	public static int mtrl_calendar_day_of_week = 0x7f0d006e;

	public static int mtrl_calendar_days_of_week = 0x7f0d006f;

	public static int mtrl_calendar_horizontal = 0x7f0d0070;

	public static int mtrl_calendar_month = 0x7f0d0071;

	public static int mtrl_calendar_month_labeled = 0x7f0d0072;

	public static int mtrl_calendar_month_navigation = 0x7f0d0073;

	public static int mtrl_calendar_months = 0x7f0d0074;

	public static int mtrl_calendar_vertical = 0x7f0d0075;

	public static int mtrl_calendar_year = 0x7f0d0076;

	public static int mtrl_layout_snackbar = 0x7f0d0077;

	public static int mtrl_layout_snackbar_include = 0x7f0d0078;

	public static int mtrl_navigation_rail_item = 0x7f0d0079;

	public static int mtrl_picker_actions = 0x7f0d007a;

	public static int mtrl_picker_dialog = 0x7f0d007b;

	public static int mtrl_picker_fullscreen = 0x7f0d007c;

	public static int mtrl_picker_header_dialog = 0x7f0d007d;

	public static int mtrl_picker_header_fullscreen = 0x7f0d007e;

	public static int mtrl_picker_header_selection_text = 0x7f0d007f;

	/**
	 * 0x80 = 128 is where the low byte first has its top bit set. No sign change follows, because
	 * the whole value 0x7f0d0080 is far below Integer.MAX_VALUE. Every id here lies between
	 * 2131558400 (0x7f0d0000) and 2131559055 (0x7f0d028f), all positive as Java ints.
	 */
	public static int mtrl_picker_header_title_text = 0x7f0d0080;

	public static int mtrl_picker_header_toggle = 0x7f0d0081;

	public static int mtrl_picker_text_input_date = 0x7f0d0082;

	public static int mtrl_picker_text_input_date_range = 0x7f0d0083;

	public static int mtrl_search_bar = 0x7f0d0084;

	public static int mtrl_search_view = 0x7f0d0085;

	/**
	 * notification_ names span 0x0086 through 0x0094, 15 entries, ordered by spelling alone. For
	 * example, notification_template_part_time sits last because 'part' follows 'media'.
	 */
	public static int notification_action = 0x7f0d0086;

	public static int notification_action_tombstone = 0x7f0d0087;

	public static int notification_media_action = 0x7f0d0088;

	public static int notification_media_cancel_action = 0x7f0d0089;

	public static int notification_template_big_media = 0x7f0d008a;

	public static int notification_template_big_media_custom = 0x7f0d008b;

	public static int notification_template_big_media_narrow = 0x7f0d008c;

	public static int notification_template_big_media_narrow_custom = 0x7f0d008d;

	public static int notification_template_custom_big = 0x7f0d008e;

	public static int notification_template_icon_group = 0x7f0d008f;

	public static int notification_template_lines_media = 0x7f0d0090;

	public static int notification_template_media = 0x7f0d0091;

	public static int notification_template_media_custom = 0x7f0d0092;

	public static int notification_template_part_chronometer = 0x7f0d0093;

	public static int notification_template_part_time = 0x7f0d0094;

	public static int paybutton_generic = 0x7f0d0095;

	/**
	 * The bare name takes 0x0096, and the 15 preference_ names follow it through 0x00a5, 16
	 * entries in all. A name that is a prefix of others sorts ahead of them.
	 */
	public static int preference = 0x7f0d0096;

	public static int preference_category = 0x7f0d0097;

	public static int preference_category_material = 0x7f0d0098;

	public static int preference_dialog_edittext = 0x7f0d0099;

	public static int preference_dropdown = 0x7f0d009a;

	public static int preference_dropdown_material = 0x7f0d009b;

	public static int preference_information = 0x7f0d009c;

	public static int preference_information_material = 0x7f0d009d;

	public static int preference_list_fragment = 0x7f0d009e;

	public static int preference_material = 0x7f0d009f;

	public static int preference_recyclerview = 0x7f0d00a0;

	public static int preference_widget_checkbox = 0x7f0d00a1;

	public static int preference_widget_seekbar = 0x7f0d00a2;

	public static int preference_widget_seekbar_material = 0x7f0d00a3;

	public static int preference_widget_switch = 0x7f0d00a4;

	public static int preference_widget_switch_compat = 0x7f0d00a5;

	public static int prelogin_covid_fragment = 0x7f0d00a6;

	public static int select_dialog_item_material = 0x7f0d00a7;

	public static int select_dialog_multichoice_material = 0x7f0d00a8;

	public static int select_dialog_singlechoice_material = 0x7f0d00a9;

	public static int selectable_option_card = 0x7f0d00aa;

	public static int support_simple_spinner_dropdown_item = 0x7f0d00ab;

	/**
	 * timeline_ names take 0x00ac through 0x00b1, six entries, and vaccine_sync_ then takes the
	 * three ids 0x00b2 through 0x00b4.
	 */
	public static int timeline_appointment_details_fragment = 0x7f0d00ac;

	public static int timeline_event = 0x7f0d00ad;

	public static int timeline_med_admin_details_fragment = 0x7f0d00ae;

	public static int timeline_task_details_fragment = 0x7f0d00af;

	public static int timeline_user_event_details_fragment = 0x7f0d00b0;

	public static int timeline_widget_fragment = 0x7f0d00b1;

	public static int vaccine_sync_enabled_organization_row = 0x7f0d00b2;

	public static int vaccine_sync_learn_more_bottom_sheet_fragment = 0x7f0d00b3;

	public static int vaccine_sync_learn_more_fragment = 0x7f0d00b4;

	/**
	 * 0xb5 = 181 is the last id before the wp_ block. Every index from 182 to 655 belongs to a
	 * name beginning with wp_.
	 */
	public static int wallet_test_layout = 0x7f0d00b5;

	/**
	 * wp_ names fill 0x00b6 through 0x028f, 474 of the 656 entries. Because the run is contiguous,
	 * an id from this table is in the wp_ block exactly when its low 16 bits are at least 0xb6 =
	 * 182.
	 */
	public static int wp_act_biometric_row = 0x7f0d00b6;

	public static int wp_act_communication_preferences = 0x7f0d00b7;

	public static int wp_act_community_manage_my_accounts = 0x7f0d00b8;

	public static int wp_act_contact_information = 0x7f0d00b9;

	public static int wp_act_copyright = 0x7f0d00ba;

	public static int wp_act_deactivate_button = 0x7f0d00bb;

	public static int wp_act_default_person_row = 0x7f0d00bc;

	public static int wp_act_delete_button = 0x7f0d00bd;

	public static int wp_act_device = 0x7f0d00be;

	public static int wp_act_device_row = 0x7f0d00bf;

	public static int wp_act_devices = 0x7f0d00c0;

	public static int wp_act_family_access_row = 0x7f0d00c1;

	public static int wp_act_language_change_row = 0x7f0d00c2;

	public static int wp_act_notification_preferences_update = 0x7f0d00c3;

	public static int wp_act_passcode_row = 0x7f0d00c4;

	public static int wp_act_passcode_set = 0x7f0d00c5;

	public static int wp_act_password_change_activity = 0x7f0d00c6;

	public static int wp_act_password_change_row = 0x7f0d00c7;

	public static int wp_act_personalize_row = 0x7f0d00c8;

	public static int wp_act_prelogin_covid = 0x7f0d00c9;

	public static int wp_act_push_notifications = 0x7f0d00ca;

	/**
	 * Ids follow sorted spelling, not feature area. This field is 0x00cb = 203, while the
	 * wp_two_factor_ names sit at 0x0279 through 0x0281, 430 indices later, despite the shared
	 * words.
	 */
	public static int wp_act_two_factor_opt_in_rows = 0x7f0d00cb;

	public static int wp_act_verify_password = 0x7f0d00cc;

	/**
	 * wp_action_bar lands after every wp_act_ name, at 0x00cd = 205. 'act_' and 'acti' differ at
	 * the fourth character, where '_' (0x5F) is lower than 'i' (0x69).
	 */
	public static int wp_action_bar = 0x7f0d00cd;

	public static int wp_activity_external_jump = 0x7f0d00ce;

	public static int wp_activity_frame = 0x7f0d00cf;

	public static int wp_activity_pvg_pdf = 0x7f0d00d0;

	public static int wp_add_organization_list_item = 0x7f0d00d1;

	public static int wp_appointment_inactive_offer_view = 0x7f0d00d2;

	public static int wp_appointment_list_upcoming_item_view = 0x7f0d00d3;

	public static int wp_apt_appointments = 0x7f0d00d4;

	public static int wp_apt_arrival_info_fragment = 0x7f0d00d5;

	public static int wp_apt_arrival_permissions_fragment = 0x7f0d00d6;

	public static int wp_apt_arrival_preferences = 0x7f0d00d7;

	public static int wp_apt_arrival_setup_activity = 0x7f0d00d8;

	public static int wp_apt_avs_activity = 0x7f0d00d9;

	public static int wp_apt_avs_notes_fragment = 0x7f0d00da;

	public static int wp_apt_cancel_appointment = 0x7f0d00db;

	public static int wp_apt_future_appointment = 0x7f0d00dc;

	public static int wp_apt_future_appointment_department = 0x7f0d00dd;

	public static int wp_apt_future_appointment_inpatient_location = 0x7f0d00de;

	public static int wp_apt_future_appointment_instructions = 0x7f0d00df;

	public static int wp_apt_future_appointment_provider = 0x7f0d00e0;

	public static int wp_apt_future_appointment_surgical_case = 0x7f0d00e1;

	public static int wp_apt_future_appointment_surgical_case_details = 0x7f0d00e2;

	public static int wp_apt_future_appointment_time = 0x7f0d00e3;

	public static int wp_apt_future_appointment_video_connecting_view = 0x7f0d00e4;

	public static int wp_apt_item_appointment_request = 0x7f0d00e5;

	public static int wp_apt_item_instructions = 0x7f0d00e6;

	public static int wp_apt_item_simple_future = 0x7f0d00e7;

	public static int wp_apt_item_simple_past = 0x7f0d00e8;

	public static int wp_apt_monitoring_debug_activity = 0x7f0d00e9;

	public static int wp_apt_monitoring_debug_list_item = 0x7f0d00ea;

	public static int wp_apt_pager = 0x7f0d00eb;

	public static int wp_apt_past_appointment_section = 0x7f0d00ec;

	public static int wp_apt_past_detail_item = 0x7f0d00ed;

	public static int wp_apt_past_detail_item_warning = 0x7f0d00ee;

	public static int wp_apt_past_medications = 0x7f0d00ef;

	/**
	 * This name follows wp_apt_past_medications for the same character-code reason: 'past_' is
	 * lower than 'pasta'. Its position is 0xf0 = 240.
	 */
	public static int wp_apt_pastappointment_vitals = 0x7f0d00f0;

	public static int wp_apt_pvg_list_cell = 0x7f0d00f1;

	public static int wp_apt_wait_room = 0x7f0d00f2;

	public static int wp_banner_card = 0x7f0d00f3;

	public static int wp_banner_view = 0x7f0d00f4;

	public static int wp_barcode_view = 0x7f0d00f5;

	public static int wp_bil_paperless_signup = 0x7f0d00f6;

	public static int wp_bil_payment_confirmation = 0x7f0d00f7;

	public static int wp_bil_recent_statement_list_item = 0x7f0d00f8;

	public static int wp_bil_recent_statements = 0x7f0d00f9;

	public static int wp_cancelled_indicator_view = 0x7f0d00fa;

	public static int wp_careteam_outpatient_providerdetail_fragment = 0x7f0d00fb;

	public static int wp_careteam_providerbio_fragment = 0x7f0d00fc;

	public static int wp_careteam_providerbio_header = 0x7f0d00fd;

	public static int wp_careteam_providerbio_question = 0x7f0d00fe;

	/**
	 * 0xff = 255 is the last index that fits in one byte, and the next field rolls over to 0x0100
	 * = 256. Code keeping only the low byte would map 0x7f0d0100 and 0x7f0d0000 to the same 0x00,
	 * so the full int has to be kept to tell them apart.
	 */
	public static int wp_careteam_providerlist_fragment = 0x7f0d00ff;

	/**
	 * Because the indices are dense from zero, id - 0x7f0d0000 can index a 656-slot array
	 * directly. Here 0x7f0d0100 - 0x7f0d0000 = 256, and the highest slot used is 655.
	 */
	public static int wp_careteam_providerlist_item = 0x7f0d0100;

	public static int wp_careteam_providerlist_recyclerview = 0x7f0d0101;

	public static int wp_careteam_sectionheader = 0x7f0d0102;

	public static int wp_careteam_spinner_dropdown_item = 0x7f0d0103;

	public static int wp_careteam_spinner_item = 0x7f0d0104;

	public static int wp_careteam_widget_encounter_fragment = 0x7f0d0105;

	public static int wp_careteam_widget_encounter_provider_item = 0x7f0d0106;

	public static int wp_collapsible_labels = 0x7f0d0107;

	public static int wp_com_component_activity = 0x7f0d0108;

	public static int wp_com_component_fragment = 0x7f0d0109;

	public static int wp_com_component_popup_activity = 0x7f0d010a;

	public static int wp_community_datasource_fragment = 0x7f0d010b;

	public static int wp_community_datasource_item = 0x7f0d010c;

	public static int wp_community_datasource_refresh = 0x7f0d010d;

	public static int wp_community_onboarding = 0x7f0d010e;

	public static int wp_community_onboarding_feature_list_item = 0x7f0d010f;

	public static int wp_component_appointment_selection_dialog = 0x7f0d0110;

	public static int wp_component_visit_view = 0x7f0d0111;

	public static int wp_composite_patient_instructions_view = 0x7f0d0112;

	public static int wp_core_action_strip_button = 0x7f0d0113;

	public static int wp_core_button_sandbox = 0x7f0d0114;

	public static int wp_core_button_set = 0x7f0d0115;

	public static int wp_core_link_button = 0x7f0d0116;

	public static int wp_core_onboarding_activity = 0x7f0d0117;

	public static int wp_core_onboarding_header = 0x7f0d0118;

	public static int wp_core_onboarding_navigation_control = 0x7f0d0119;

	public static int wp_core_onboarding_page = 0x7f0d011a;

	public static int wp_core_onboarding_text_content = 0x7f0d011b;

	public static int wp_core_shortcut_button = 0x7f0d011c;

	public static int wp_core_square_shortcut_button = 0x7f0d011d;

	public static int wp_core_standard_button = 0x7f0d011e;

	public static int wp_cpn_alert_when_time_zone_differs = 0x7f0d011f;

	public static int wp_cpn_manage_reminders_activity = 0x7f0d0120;

	public static int wp_cpn_manage_reminders_fragment = 0x7f0d0121;

	public static int wp_cpn_manage_reminders_group_cell = 0x7f0d0122;

	public static int wp_cpn_manage_reminders_header_fragment = 0x7f0d0123;

	public static int wp_cpn_notification_time_zone = 0x7f0d0124;

	public static int wp_cpn_reminders_notification_settings_fragment = 0x7f0d0125;

	public static int wp_cpn_reminders_personalize_task_item_cell = 0x7f0d0126;

	public static int wp_cpn_time_zone_selection_fragment = 0x7f0d0127;

	public static int wp_cpn_time_zone_selection_row = 0x7f0d0128;

	public static int wp_cpn_time_zone_settings_fragment = 0x7f0d0129;

	public static int wp_date_picker_dialog = 0x7f0d012a;

	public static int wp_day_week_month_year = 0x7f0d012b;

	public static int wp_day_week_month_year_button = 0x7f0d012c;

	public static int wp_debug_geofence_dialog_addfence = 0x7f0d012d;

	public static int wp_education_book_fragment = 0x7f0d012e;

	public static int wp_education_external_webview = 0x7f0d012f;

	public static int wp_education_table_of_contents_chapter_cell = 0x7f0d0130;

	public static int wp_education_table_of_contents_fragment = 0x7f0d0131;

	public static int wp_education_table_of_contents_page_cell = 0x7f0d0132;

	public static int wp_education_table_of_contents_title_cell = 0x7f0d0133;

	public static int wp_education_titles_completetitle = 0x7f0d0134;

	public static int wp_education_titles_fragment = 0x7f0d0135;

	public static int wp_education_titles_incompletetitle = 0x7f0d0136;

	public static int wp_education_titles_sectionheader = 0x7f0d0137;

	public static int wp_embedded_video_fragment = 0x7f0d0138;

	public static int wp_empty_text_view = 0x7f0d0139;

	public static int wp_eula = 0x7f0d013a;

	public static int wp_expandable_list_group = 0x7f0d013b;

	public static int wp_external_data_compound_label = 0x7f0d013c;

	public static int wp_external_provider_row = 0x7f0d013d;

	public static int wp_fullscreen_loading_layout = 0x7f0d013e;

	public static int wp_future_appointment_detail_item_view = 0x7f0d013f;

	public static int wp_future_appointment_video_indicator_view = 0x7f0d0140;

	public static int wp_future_details_header_view = 0x7f0d0141;

	public static int wp_gen_bottom_navigation_item = 0x7f0d0142;

	public static int wp_general_card_date_dmy = 0x7f0d0143;

	public static int wp_general_card_date_mdy = 0x7f0d0144;

	public static int wp_general_card_date_ymd = 0x7f0d0145;

	public static int wp_general_fragment_container = 0x7f0d0146;

	public static int wp_get_ready_section_view = 0x7f0d0147;

	public static int wp_growable_footer = 0x7f0d0148;

	/**
	 * wp_h2g_ names come before wp_had_ names because '2' (0x32) is lower than 'a' (0x61). This
	 * first one sits at 0x0149 = 329.
	 */
	public static int wp_h2g_banner = 0x7f0d0149;

	public static int wp_h2g_datasource_fragment = 0x7f0d014a;

	public static int wp_h2g_datasource_item = 0x7f0d014b;

	public static int wp_had_header = 0x7f0d014c;

	public static int wp_had_health_advisories = 0x7f0d014d;

	public static int wp_had_item = 0x7f0d014e;

	public static int wp_had_mark_as_complete = 0x7f0d014f;

	public static int wp_health_connect_privacy_policy = 0x7f0d0150;

	public static int wp_health_links = 0x7f0d0151;

	public static int wp_health_links_data_type_cell = 0x7f0d0152;

	public static int wp_health_links_device_cell = 0x7f0d0153;

	public static int wp_hmp_explore_more_item = 0x7f0d0154;

	public static int wp_hmp_feature_selection_item = 0x7f0d0155;

	/**
	 * The wp_hmp_feed names, starting with this bare one, occupy 0x0156 through 0x0178, 35
	 * consecutive entries, and together form one contiguous block of ids.
	 */
	public static int wp_hmp_feed = 0x7f0d0156;

	public static int wp_hmp_feed_account_summary = 0x7f0d0157;

	public static int wp_hmp_feed_announcement = 0x7f0d0158;

	public static int wp_hmp_feed_avs = 0x7f0d0159;

	public static int wp_hmp_feed_base = 0x7f0d015a;

	public static int wp_hmp_feed_buttons = 0x7f0d015b;

	public static int wp_hmp_feed_conversation = 0x7f0d015c;

	public static int wp_hmp_feed_date_stack = 0x7f0d015d;

	public static int wp_hmp_feed_display_text = 0x7f0d015e;

	public static int wp_hmp_feed_error = 0x7f0d015f;

	public static int wp_hmp_feed_explore_more_group = 0x7f0d0160;

	public static int wp_hmp_feed_fast_pass = 0x7f0d0161;

	public static int wp_hmp_feed_item = 0x7f0d0162;

	public static int wp_hmp_feed_loading = 0x7f0d0163;

	public static int wp_hmp_feed_media = 0x7f0d0164;

	public static int wp_hmp_feed_message = 0x7f0d0165;

	public static int wp_hmp_feed_mychart_central = 0x7f0d0166;

	public static int wp_hmp_feed_mychart_now = 0x7f0d0167;

	public static int wp_hmp_feed_notification_preferences = 0x7f0d0168;

	public static int wp_hmp_feed_pager_group = 0x7f0d0169;

	public static int wp_hmp_feed_person = 0x7f0d016a;

	public static int wp_hmp_feed_pregnancy_hub_progress = 0x7f0d016b;

	public static int wp_hmp_feed_premium_billing = 0x7f0d016c;

	public static int wp_hmp_feed_result_group = 0x7f0d016d;

	public static int wp_hmp_feed_spacer_item = 0x7f0d016e;

	public static int wp_hmp_feed_summary_progress = 0x7f0d016f;

	public static int wp_hmp_feed_test_result = 0x7f0d0170;

	public static int wp_hmp_feed_text_bubble = 0x7f0d0171;

	public static int wp_hmp_feed_todo_changes = 0x7f0d0172;

	public static int wp_hmp_feed_todo_summary = 0x7f0d0173;

	public static int wp_hmp_feed_todo_summary_task_list = 0x7f0d0174;

	public static int wp_hmp_feed_upcoming_appointment = 0x7f0d0175;

	public static int wp_hmp_feed_video_visit = 0x7f0d0176;

	public static int wp_hmp_feed_visit_display = 0x7f0d0177;

	/**
	 * Last of the 35 wp_hmp_feed names, at 0x0178 = 376. wp_hmp_header_view follows at 0x0179
	 * because 'feed' is lower than 'head'.
	 */
	public static int wp_hmp_feed_zero_state = 0x7f0d0178;

	public static int wp_hmp_header_view = 0x7f0d0179;

	public static int wp_hmp_linked_account_item = 0x7f0d017a;

	public static int wp_hmp_linked_accounts_group = 0x7f0d017b;

	public static int wp_hmp_loading = 0x7f0d017c;

	public static int wp_hmp_main = 0x7f0d017d;

	public static int wp_hmp_menu_header = 0x7f0d017e;

	public static int wp_hmp_menu_row = 0x7f0d017f;

	public static int wp_hmp_menu_view = 0x7f0d0180;

	public static int wp_hmp_onboarding_intermediate = 0x7f0d0181;

	public static int wp_hmp_proxy_selection_item = 0x7f0d0182;

	public static int wp_hmp_proxy_selection_window = 0x7f0d0183;

	public static int wp_hmp_proxy_splash_screen = 0x7f0d0184;

	public static int wp_hmp_proxy_splash_screen_selection_item_view = 0x7f0d0185;

	public static int wp_hmp_proxy_splash_screen_selection_view = 0x7f0d0186;

	public static int wp_horizontal_icon_text_button = 0x7f0d0187;

	public static int wp_hsu_cell = 0x7f0d0188;

	public static int wp_hsu_header = 0x7f0d0189;

	public static int wp_hsu_health_summary = 0x7f0d018a;

	public static int wp_hsu_item = 0x7f0d018b;

	public static int wp_hsu_no_immunizations_notice = 0x7f0d018c;

	public static int wp_hsu_screening = 0x7f0d018d;

	public static int wp_hsu_tab_bar = 0x7f0d018e;

	public static int wp_ins_coverage_details = 0x7f0d018f;

	public static int wp_ins_coverage_id_card = 0x7f0d0190;

	public static int wp_ins_coverage_row = 0x7f0d0191;

	public static int wp_ins_insurance = 0x7f0d0192;

	public static int wp_legacy_patient_preference_colorpicker = 0x7f0d0193;

	public static int wp_legacy_patient_preference_item = 0x7f0d0194;

	public static int wp_legacy_personalize_activity = 0x7f0d0195;

	public static int wp_legacy_personalize_fragment = 0x7f0d0196;

	public static int wp_linked_offer_view = 0x7f0d0197;

	public static int wp_list_header = 0x7f0d0198;

	public static int wp_list_item = 0x7f0d0199;

	public static int wp_list_item_group = 0x7f0d019a;

	public static int wp_loading_dialog = 0x7f0d019b;

	/**
	 * The bare wp_login at 0x019c = 412 sorts ahead of its 16 wp_login_ siblings. wp_logout
	 * (0x01ad) follows them all because 'logi' is lower than 'logo'.
	 */
	public static int wp_login = 0x7f0d019c;

	public static int wp_login_action_bar = 0x7f0d019d;

	public static int wp_login_activity = 0x7f0d019e;

	public static int wp_login_add_org = 0x7f0d019f;

	public static int wp_login_enter_passcode = 0x7f0d01a0;

	public static int wp_login_extra_features = 0x7f0d01a1;

	public static int wp_login_fragment = 0x7f0d01a2;

	public static int wp_login_help = 0x7f0d01a3;

	public static int wp_login_item = 0x7f0d01a4;

	public static int wp_login_long_text = 0x7f0d01a5;

	public static int wp_login_org = 0x7f0d01a6;

	public static int wp_login_prelogin_webview_activity = 0x7f0d01a7;

	public static int wp_login_prelogin_webview_fragment = 0x7f0d01a8;

	public static int wp_login_secondary_button = 0x7f0d01a9;

	public static int wp_login_support_option_button = 0x7f0d01aa;

	public static int wp_login_support_option_fragment = 0x7f0d01ab;

	public static int wp_login_username_password_view = 0x7f0d01ac;

	public static int wp_logout = 0x7f0d01ad;

	public static int wp_med_activity = 0x7f0d01ae;

	public static int wp_med_body_warnings = 0x7f0d01af;

	public static int wp_med_card = 0x7f0d01b0;

	public static int wp_med_delivery_method_item = 0x7f0d01b1;

	public static int wp_med_encounterspecific_additional_medications_button_footer = 0x7f0d01b2;

	public static int wp_med_encounterspecific_linked_cell = 0x7f0d01b3;

	public static int wp_med_encounterspecific_list_fragment = 0x7f0d01b4;

	public static int wp_med_encounterspecific_parent_fragment = 0x7f0d01b5;

	public static int wp_med_encounterspecific_placeholder_cell = 0x7f0d01b6;

	public static int wp_med_encounterspecific_sectionheader = 0x7f0d01b7;

	public static int wp_med_encounterspecific_standard_cell = 0x7f0d01b8;

	public static int wp_med_encounterspecific_standard_constraintlayout = 0x7f0d01b9;

	public static int wp_med_medication_body = 0x7f0d01ba;

	public static int wp_med_medications = 0x7f0d01bb;

	public static int wp_med_medications_tab = 0x7f0d01bc;

	public static int wp_med_medications_viewpager = 0x7f0d01bd;

	public static int wp_med_name_row = 0x7f0d01be;

	public static int wp_med_name_with_price = 0x7f0d01bf;

	public static int wp_med_pharmacy_free_text_row = 0x7f0d01c0;

	public static int wp_med_pharmacy_list = 0x7f0d01c1;

	public static int wp_med_pharmacy_row = 0x7f0d01c2;

	public static int wp_med_refill = 0x7f0d01c3;

	public static int wp_med_refill_comment_popup = 0x7f0d01c4;

	public static int wp_med_refill_list = 0x7f0d01c5;

	public static int wp_med_refill_meds_label = 0x7f0d01c6;

	public static int wp_med_refill_meds_row = 0x7f0d01c7;

	public static int wp_med_refill_row = 0x7f0d01c8;

	public static int wp_med_renew_meds_label = 0x7f0d01c9;

	public static int wp_med_renew_meds_row = 0x7f0d01ca;

	public static int wp_msg_body = 0x7f0d01cb;

	public static int wp_msg_cell = 0x7f0d01cc;

	public static int wp_msg_compose = 0x7f0d01cd;

	public static int wp_msg_dummy_message = 0x7f0d01ce;

	public static int wp_msg_list_fragment = 0x7f0d01cf;

	/**
	 * Subtracting the base recovers the position: 0x7f0d01d0 - 0x7f0d0000 = 0x1d0 = 464, so this
	 * is the 465th field when counting from one.
	 */
	public static int wp_msg_main_activity = 0x7f0d01d0;

	public static int wp_msg_tabbar_fragment = 0x7f0d01d1;

	public static int wp_msg_task_row = 0x7f0d01d2;

	public static int wp_msg_view_attachments_list_item = 0x7f0d01d3;

	public static int wp_mychart_now_activity_button = 0x7f0d01d4;

	public static int wp_mychart_now_activity_fragment = 0x7f0d01d5;

	public static int wp_mychart_now_classic_activity_button = 0x7f0d01d6;

	public static int wp_mychart_now_classic_activity_fragment = 0x7f0d01d7;

	public static int wp_mychart_now_classic_fragment = 0x7f0d01d8;

	public static int wp_mychart_now_classic_header_fragment = 0x7f0d01d9;

	public static int wp_mychart_now_close_menu_item = 0x7f0d01da;

	public static int wp_mychart_now_fragment = 0x7f0d01db;

	public static int wp_mychart_now_fullscreen_fragment = 0x7f0d01dc;

	public static int wp_mychart_now_header_fragment = 0x7f0d01dd;

	public static int wp_mychart_now_switcher_fragment = 0x7f0d01de;

	public static int wp_mychart_now_switcher_item = 0x7f0d01df;

	public static int wp_mychart_now_welcome_activity = 0x7f0d01e0;

	public static int wp_mychart_now_welcome_fragment = 0x7f0d01e1;

	public static int wp_mychart_now_widget_fragment = 0x7f0d01e2;

	public static int wp_mychart_webview_fragment = 0x7f0d01e3;

	public static int wp_no_org_results_found = 0x7f0d01e4;

	public static int wp_passcode_keypad = 0x7f0d01e5;

	public static int wp_patient_goals = 0x7f0d01e6;

	public static int wp_pct_cell = 0x7f0d01e7;

	public static int wp_pct_fragment = 0x7f0d01e8;

	public static int wp_pct_repetition = 0x7f0d01e9;

	public static int wp_pct_task_details = 0x7f0d01ea;

	public static int wp_pdf_fragment = 0x7f0d01eb;

	public static int wp_pdf_fragment_container_view = 0x7f0d01ec;

	public static int wp_pdf_viewer = 0x7f0d01ed;

	public static int wp_pdf_viewer_activity = 0x7f0d01ee;

	public static int wp_pdf_viewer_fragment = 0x7f0d01ef;

	public static int wp_personal_preferences_item = 0x7f0d01f0;

	public static int wp_personalize_fragment = 0x7f0d01f1;

	public static int wp_photo_viewer = 0x7f0d01f2;

	public static int wp_preferred_providers = 0x7f0d01f3;

	public static int wp_problemlist_edproblem_fragment = 0x7f0d01f4;

	public static int wp_problemlist_encounterspecificproblem_cell = 0x7f0d01f5;

	public static int wp_problemlist_encounterspecificproblem_fragment = 0x7f0d01f6;

	public static int wp_problemlist_encounterspecificproblem_sectionheader = 0x7f0d01f7;

	public static int wp_problemlist_parent_fragment = 0x7f0d01f8;

	public static int wp_progress_bar_layout = 0x7f0d01f9;

	public static int wp_provider_department_view = 0x7f0d01fa;

	public static int wp_saml_login_activity = 0x7f0d01fb;

	public static int wp_saml_logout = 0x7f0d01fc;

	public static int wp_sch_location_and_provider = 0x7f0d01fd;

	public static int wp_sch_reason_for_visit = 0x7f0d01fe;

	public static int wp_sch_schedule_start = 0x7f0d01ff;

	public static int wp_sch_scheduling_header = 0x7f0d0200;

	/**
	 * The bare wp_sch_slot sorts first, then slot_date_horizontal and slot_review, then
	 * wp_sch_slots_view at 0x0204, because 'slot_' is lower than 'slots'.
	 */
	public static int wp_sch_slot = 0x7f0d0201;

	public static int wp_sch_slot_date_horizontal = 0x7f0d0202;

	public static int wp_sch_slot_review = 0x7f0d0203;

	public static int wp_sch_slots_view = 0x7f0d0204;

	public static int wp_secondary_login_alert = 0x7f0d0205;

	public static int wp_section_header = 0x7f0d0206;

	public static int wp_section_header_view_holder = 0x7f0d0207;

	/**
	 * wp_sew2_ names precede wp_sew_ names because '2' (0x32) is lower than '_' (0x5F). This
	 * reverses what scanning by whole words would suggest; this field is 0x0208 = 520.
	 */
	public static int wp_sew2_fragment = 0x7f0d0208;

	public static int wp_sew2_request_token_alert_fragment = 0x7f0d0209;

	public static int wp_sew2_token_fragment = 0x7f0d020a;

	public static int wp_sew_activity = 0x7f0d020b;

	public static int wp_sew_fragment = 0x7f0d020c;

	public static int wp_sew_request_token_alert_fragment = 0x7f0d020d;

	public static int wp_sew_token_fragment = 0x7f0d020e;

	public static int wp_shared_subway_stop = 0x7f0d020f;

	public static int wp_simple_list = 0x7f0d0210;

	public static int wp_simple_webview_host_fragment = 0x7f0d0211;

	public static int wp_single_choice_list_item = 0x7f0d0212;

	public static int wp_single_choice_list_provider_item = 0x7f0d0213;

	public static int wp_splash = 0x7f0d0214;

	public static int wp_spr_campaigns_info_activity = 0x7f0d0215;

	public static int wp_spr_campaigns_info_fragment = 0x7f0d0216;

	public static int wp_spr_color_bar = 0x7f0d0217;

	public static int wp_spr_main = 0x7f0d0218;

	public static int wp_spr_main_alert_empty_fragment = 0x7f0d0219;

	public static int wp_spr_main_alert_fragment = 0x7f0d021a;

	public static int wp_spr_main_alert_item_fragment = 0x7f0d021b;

	public static int wp_spr_main_bar_fragment = 0x7f0d021c;

	public static int wp_spr_main_bar_item_fragment = 0x7f0d021d;

	/**
	 * This is a distinct id at 0x021e, one above its shorter namesake at 0x021d. Nothing in either
	 * number ties the two entries together; they are adjacent only because one name extends the
	 * other.
	 */
	public static int wp_spr_main_bar_item_fragment_rtl_v17 = 0x7f0d021e;

	public static int wp_spr_main_menu_button = 0x7f0d021f;

	public static int wp_spr_main_menu_button_v17 = 0x7f0d0220;

	public static int wp_spr_patient_activities_item_fragment = 0x7f0d0221;

	public static int wp_spr_patient_campaigns_fragment = 0x7f0d0222;

	public static int wp_spr_patient_campaigns_item_fragment = 0x7f0d0223;

	public static int wp_spr_patient_fragment = 0x7f0d0224;

	public static int wp_spr_patient_goals_fragment = 0x7f0d0225;

	public static int wp_spr_patient_goals_item_fragment = 0x7f0d0226;

	public static int wp_spr_patient_goals_vertical_item_fragment = 0x7f0d0227;

	public static int wp_spr_patient_providers_detail_fragment = 0x7f0d0228;

	public static int wp_spr_patient_providers_fragment = 0x7f0d0229;

	public static int wp_spr_patient_providers_item_fragment = 0x7f0d022a;

	public static int wp_standalone_offer_view = 0x7f0d022b;

	public static int wp_start_video_button = 0x7f0d022c;

	public static int wp_switch_organizations_onboarding = 0x7f0d022d;

	public static int wp_terms_conditions = 0x7f0d022e;

	/**
	 * wp_tes_ names, 0x022f through 0x023d, 15 entries, come before the wp_testresults_ names
	 * because 'tes_' is lower than 'test'.
	 */
	public static int wp_tes_scan_image_row = 0x7f0d022f;

	public static int wp_tes_test_detail = 0x7f0d0230;

	public static int wp_tes_test_detail_item_action = 0x7f0d0231;

	public static int wp_tes_test_detail_item_component_graph = 0x7f0d0232;

	public static int wp_tes_test_detail_item_component_stack = 0x7f0d0233;

	public static int wp_tes_test_detail_item_header = 0x7f0d0234;

	public static int wp_tes_test_detail_item_html_component_row = 0x7f0d0235;

	public static int wp_tes_test_detail_item_row = 0x7f0d0236;

	public static int wp_tes_test_detail_item_spoken_text = 0x7f0d0237;

	public static int wp_tes_test_detail_item_status = 0x7f0d0238;

	public static int wp_tes_test_detail_section_header = 0x7f0d0239;

	public static int wp_tes_test_detail_section_sticky_header = 0x7f0d023a;

	public static int wp_tes_test_results = 0x7f0d023b;

	public static int wp_tes_test_results_list_item = 0x7f0d023c;

	public static int wp_tes_test_results_post_text_footer = 0x7f0d023d;

	public static int wp_testresults_incremental_loading_indicator_view = 0x7f0d023e;

	public static int wp_testresults_list_fragment = 0x7f0d023f;

	public static int wp_testresults_list_item = 0x7f0d0240;

	public static int wp_testresults_posttext_view = 0x7f0d0241;

	public static int wp_testresults_pretext_view = 0x7f0d0242;

	public static int wp_thin_separator = 0x7f0d0243;

	public static int wp_time_and_wait_list_action_container = 0x7f0d0244;

	public static int wp_time_picker_dialog = 0x7f0d0245;

	public static int wp_tmh_add_reading_cell = 0x7f0d0246;

	public static int wp_tmh_add_readings_fragment = 0x7f0d0247;

	public static int wp_tmh_custom_list_dialog = 0x7f0d0248;

	public static int wp_tmh_flowsheet_cell = 0x7f0d0249;

	public static int wp_tmh_flowsheet_detail_cell = 0x7f0d024a;

	public static int wp_tmh_flowsheet_detail_fragment = 0x7f0d024b;

	public static int wp_tmh_flowsheet_graph = 0x7f0d024c;

	public static int wp_tmh_flowsheet_list_fragment = 0x7f0d024d;

	public static int wp_tmh_flowsheet_row_detail_cell = 0x7f0d024e;

	public static int wp_tmh_flowsheet_row_detail_fragment = 0x7f0d024f;

	/**
	 * wp_todo_ names fill 0x0250 through 0x0273, 36 consecutive entries.
	 */
	public static int wp_todo_bottom_navigation_item = 0x7f0d0250;

	public static int wp_todo_bottom_sheet = 0x7f0d0251;

	public static int wp_todo_bottom_sheet_link_item_view = 0x7f0d0252;

	public static int wp_todo_bottom_sheet_switch_item_view = 0x7f0d0253;

	public static int wp_todo_cell_completed = 0x7f0d0254;

	public static int wp_todo_cell_future = 0x7f0d0255;

	public static int wp_todo_cell_link = 0x7f0d0256;

	public static int wp_todo_cell_medsbucket = 0x7f0d0257;

	public static int wp_todo_cell_no_action = 0x7f0d0258;

	public static int wp_todo_cell_one_action = 0x7f0d0259;

	public static int wp_todo_cell_progress = 0x7f0d025a;

	public static int wp_todo_cell_progress_completed = 0x7f0d025b;

	public static int wp_todo_cell_two_actions = 0x7f0d025c;

	public static int wp_todo_change_action_item = 0x7f0d025d;

	public static int wp_todo_change_details_activity = 0x7f0d025e;

	public static int wp_todo_change_details_fragment = 0x7f0d025f;

	public static int wp_todo_change_item = 0x7f0d0260;

	public static int wp_todo_change_providers_detail = 0x7f0d0261;

	/**
	 * This field, at 0x0262 = 610, follows every wp_todo_change_ name because 'change_' is lower
	 * than 'changes'.
	 */
	public static int wp_todo_changes_detail_fragment = 0x7f0d0262;

	public static int wp_todo_changes_details_message_action = 0x7f0d0263;

	public static int wp_todo_changes_fragment = 0x7f0d0264;

	public static int wp_todo_changes_info_header = 0x7f0d0265;

	public static int wp_todo_day_complete = 0x7f0d0266;

	public static int wp_todo_day_footer = 0x7f0d0267;

	public static int wp_todo_day_header = 0x7f0d0268;

	public static int wp_todo_fragment = 0x7f0d0269;

	public static int wp_todo_main = 0x7f0d026a;

	public static int wp_todo_manage_reminder_schedule_fragment = 0x7f0d026b;

	public static int wp_todo_medsbuckettask_fragment = 0x7f0d026c;

	public static int wp_todo_medsbuckettaskhostfragment = 0x7f0d026d;

	public static int wp_todo_progress_cell_view = 0x7f0d026e;

	public static int wp_todo_progress_fragment = 0x7f0d026f;

	public static int wp_todo_progress_header_view = 0x7f0d0270;

	public static int wp_todo_questionnaires_list_fragment = 0x7f0d0271;

	public static int wp_todo_questionnaires_list_link_item = 0x7f0d0272;

	public static int wp_todo_task_fragment = 0x7f0d0273;

	public static int wp_tool_tip_locales = 0x7f0d0274;

	public static int wp_tool_tip_web_session = 0x7f0d0275;

	/**
	 * wp_toolbar, at 0x0276 = 630, follows both wp_tool_tip_ names, since 'tool_' is lower than
	 * 'toolb'.
	 */
	public static int wp_toolbar = 0x7f0d0276;

	public static int wp_tutorial_fragment = 0x7f0d0277;

	public static int wp_tutorial_progress_dot = 0x7f0d0278;

	/**
	 * wp_two_factor_ names run 0x0279 through 0x0281, nine entries, with activity variants sorting
	 * before fragment variants of the same stem.
	 */
	public static int wp_two_factor_authentication_activity = 0x7f0d0279;

	public static int wp_two_factor_authentication_fragment = 0x7f0d027a;

	public static int wp_two_factor_delivery_selection_fragment = 0x7f0d027b;

	public static int wp_two_factor_enrollment_activity = 0x7f0d027c;

	public static int wp_two_factor_enrollment_fragment = 0x7f0d027d;

	public static int wp_two_factor_missing_contact_info_fragment = 0x7f0d027e;

	public static int wp_two_factor_onboarding_fragment = 0x7f0d027f;

	public static int wp_two_factor_opt_in_confirmation_fragment = 0x7f0d0280;

	public static int wp_two_factor_verify_information_fragment = 0x7f0d0281;

	public static int wp_upcoming_appt_arrival_view = 0x7f0d0282;

	public static int wp_vertical_icon_text_button = 0x7f0d0283;

	public static int wp_video_card_view = 0x7f0d0284;

	public static int wp_video_player = 0x7f0d0285;

	public static int wp_video_visit_queue_time = 0x7f0d0286;

	public static int wp_wait_list_appointment_info_view = 0x7f0d0287;

	public static int wp_web_server_countries = 0x7f0d0288;

	public static int wp_web_server_list_item = 0x7f0d0289;

	public static int wp_web_server_search = 0x7f0d028a;

	/**
	 * At 0x028b = 651, this name follows the three wp_web_server_ names, again because '_' is
	 * lower than 's'.
	 */
	public static int wp_web_servers = 0x7f0d028b;

	public static int wp_web_view = 0x7f0d028c;

	public static int wp_web_view_with_loader = 0x7f0d028d;

	public static int wp_web_view_with_toolbar = 0x7f0d028e;

	/**
	 * This is the highest id, 0x28f = 655, so the 656 entries fill indices 0 through 655 with no
	 * gap and no repeat, and each value maps back to exactly one name. A value belongs to this
	 * table exactly when (id >>> 16) == 0x7f0d and (id & 0xFFFF) <= 0x28f; 0x7f0d0290, for
	 * example, fails the second test.
	 */
	public static int wp_while_you_wait_section_view = 0x7f0d028f;
}
