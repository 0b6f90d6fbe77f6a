/*
 * Maps each string resource name to the int ID that Android's resource lookup expects. A caller
 * passes a field such as Branding_URL to Context.getString or Resources.getString, and gets back
 * whatever text the resource table holds for the device's current configuration. The class has no
 * methods or shared logic, and each field stands alone. The fields are public static but not
 * final, so every read happens at run time instead of being folded into the calling class as a
 * constant. IDs rise by exactly one per entry in declaration order, from 0x7f130000 to 0x7f130160,
 * which covers 353 names.
 */
package epic.mychart.android;

/**
 * This class contains the Android string resource IDs for the app.
 */
public final class R$string {

        /**
         * Each field is declared static int without final, so Java does not treat it as a
         * compile-time constant. As a result, these IDs cannot be used as case labels in a switch,
         * and code that branches on a resource ID has to compare with if/else instead. Any code
         * can also assign a new value, which would redirect every later lookup through that field
         * for the whole process.
         */
        public static int Branding_AllowedLocales = 0x7f130000;
        /**
         * The Branding_ entries take the lowest values, 0x7f130000 through 0x7f13001f, which is
         * thirty-two consecutive IDs. They come before every lowercase name because the listing
         * follows character-code order, and uppercase B has a lower code than lowercase a. Only
         * the ID lives here: the locale or setting text itself stays in the resource table and is
         * read when a caller resolves this field.
         */
        public static int Branding_DefaultLocale = 0x7f130001;
        public static int Branding_External_Universal_Link_Domain = 0x7f130002;
        public static int Branding_FAQ_URL = 0x7f130003;
        public static int Branding_FCM_API_KEY = 0x7f130004;
        public static int Branding_FCM_Application_ID = 0x7f130005;
        public static int Branding_FCM_Database_URL = 0x7f130006;
        public static int Branding_FCM_Project_ID = 0x7f130007;
        public static int Branding_FCM_Project_Number = 0x7f130008;
        public static int Branding_FormatterLocaleOverride = 0x7f130009;
        public static int Branding_Google_Client_ID = 0x7f13000a;
        public static int Branding_Google_Client_Secret = 0x7f13000b;
        public static int Branding_Launch_Scheme = 0x7f13000c;
        /**
         * The Login_ group shows the ordering rule inside a prefix. Config_File_Url comes before
         * PasswordHint, then URL, then UsernameHint, because C precedes P precedes U. Within the
         * two U names, URL sorts ahead of UsernameHint since uppercase R has a lower code than
         * lowercase s. Inserting a name therefore belongs at its sorted position, not at the end.
         */
        public static int Branding_Login_Config_File_Url = 0x7f13000d;
        public static int Branding_Login_PasswordHint = 0x7f13000e;
        public static int Branding_Login_URL = 0x7f13000f;
        public static int Branding_Login_UsernameHint = 0x7f130010;
        public static int Branding_Login_Website_Branding_Url = 0x7f130011;
        public static int Branding_MenuApplicationKey = 0x7f130012;
        public static int Branding_MyChartBrandName = 0x7f130013;
        public static int Branding_OrganizationID = 0x7f130014;
        public static int Branding_OrganizationName = 0x7f130015;
        public static int Branding_Privacy_Policy_URL = 0x7f130016;
        public static int Branding_Recover_Password_URL = 0x7f130017;
        public static int Branding_Recover_Username_URL = 0x7f130018;
        public static int Branding_ServerPrimaryLocale = 0x7f130019;
        public static int Branding_Signup_URL = 0x7f13001a;
        public static int Branding_Support_Email_Address = 0x7f13001b;
        public static int Branding_Support_Phone_Number = 0x7f13001c;
        /**
         * Branding_URL sits between Branding_Support_Phone_Number and
         * Branding_Universal_Link_Domain for the same character-code reason: uppercase R in URL
         * sorts below lowercase n in Universal. The two fields have separate IDs, 0x7f13001d and
         * 0x7f13001e, so reading one never yields the other's text.
         */
        public static int Branding_URL = 0x7f13001d;
        public static int Branding_Universal_Link_Domain = 0x7f13001e;
        public static int Branding_WebsiteName = 0x7f13001f;
        /**
         * The first lowercase entry continues the sequence with no gap. Branding_WebsiteName ends
         * at 0x7f13001f, and abc_action_bar_home_description takes 0x7f130020. Because the values
         * run unbroken in sorted order, a name added in the middle would push every later value up
         * by one. Callers should therefore always go through the field and never copy a number
         * into their own code.
         */
        public static int abc_action_bar_home_description = 0x7f130020;
        public static int abc_action_bar_up_description = 0x7f130021;
        public static int abc_action_menu_overflow_description = 0x7f130022;
        public static int abc_action_mode_done = 0x7f130023;
        /**
         * This entry comes before abc_activitychooserview_choose_application because the
         * underscore after activity has a lower character code than the letter c. The two names
         * look alike but hold different IDs, 0x7f130024 and 0x7f130025, and resolve to separate
         * strings.
         */
        public static int abc_activity_chooser_view_see_all = 0x7f130024;
        public static int abc_activitychooserview_choose_application = 0x7f130025;
        public static int abc_capital_off = 0x7f130026;
        public static int abc_capital_on = 0x7f130027;
        public static int abc_menu_alt_shortcut_label = 0x7f130028;
        public static int abc_menu_ctrl_shortcut_label = 0x7f130029;
        public static int abc_menu_delete_shortcut_label = 0x7f13002a;
        public static int abc_menu_enter_shortcut_label = 0x7f13002b;
        public static int abc_menu_function_shortcut_label = 0x7f13002c;
        public static int abc_menu_meta_shortcut_label = 0x7f13002d;
        public static int abc_menu_shift_shortcut_label = 0x7f13002e;
        public static int abc_menu_space_shortcut_label = 0x7f13002f;
        public static int abc_menu_sym_shortcut_label = 0x7f130030;
        public static int abc_prepend_shortcut_label = 0x7f130031;
        public static int abc_search_hint = 0x7f130032;
        public static int abc_searchview_description_clear = 0x7f130033;
        public static int abc_searchview_description_query = 0x7f130034;
        public static int abc_searchview_description_search = 0x7f130035;
        public static int abc_searchview_description_submit = 0x7f130036;
        public static int abc_searchview_description_voice = 0x7f130037;
        public static int abc_shareactionprovider_share_with = 0x7f130038;
        public static int abc_shareactionprovider_share_with_application = 0x7f130039;
        public static int abc_toolbar_collapse_description = 0x7f13003a;
        public static int androidx_startup = 0x7f13003b;
        public static int app_name = 0x7f13003c;
        public static int appbar_scrolling_view_behavior = 0x7f13003d;
        /**
         * The biometric, face, fingerprint and screen lock prompt and label names each have an ID
         * of their own. When a caller wants the or-screen-lock wording instead of the plain
         * wording, it has to pick the other field. Nothing in this class links a pair or falls
         * back from one to the other.
         */
        public static int biometric_or_screen_lock_prompt_message = 0x7f13003e;
        public static int biometric_prompt_message = 0x7f13003f;
        public static int bottom_sheet_behavior = 0x7f130040;
        public static int bottomsheet_action_collapse = 0x7f130041;
        public static int bottomsheet_action_expand = 0x7f130042;
        public static int bottomsheet_action_expand_halfway = 0x7f130043;
        public static int bottomsheet_drag_handle_clicked = 0x7f130044;
        public static int bottomsheet_drag_handle_content_description = 0x7f130045;
        public static int call_notification_answer_action = 0x7f130046;
        public static int call_notification_answer_video_action = 0x7f130047;
        public static int call_notification_decline_action = 0x7f130048;
        public static int call_notification_hang_up_action = 0x7f130049;
        public static int call_notification_incoming_text = 0x7f13004a;
        public static int call_notification_ongoing_text = 0x7f13004b;
        public static int call_notification_screening_text = 0x7f13004c;
        public static int character_counter_content_description = 0x7f13004d;
        public static int character_counter_overflowed_content_description = 0x7f13004e;
        public static int character_counter_pattern = 0x7f13004f;
        public static int clear_text_end_icon_content_description = 0x7f130050;
        public static int close_drawer = 0x7f130051;
        public static int close_sheet = 0x7f130052;
        /**
         * The common_google_play_services_ names form an unbroken run from 0x7f130053 to
         * 0x7f130061, and each resolves independently. Text for the enable, install and update
         * flows is fetched by passing the matching field to getString. A name missing from the
         * resource table would fail at lookup time, not here.
         */
        public static int common_google_play_services_enable_button = 0x7f130053;
        public static int common_google_play_services_enable_text = 0x7f130054;
        public static int common_google_play_services_enable_title = 0x7f130055;
        public static int common_google_play_services_install_button = 0x7f130056;
        public static int common_google_play_services_install_text = 0x7f130057;
        public static int common_google_play_services_install_title = 0x7f130058;
        public static int common_google_play_services_notification_channel_name = 0x7f130059;
        public static int common_google_play_services_notification_ticker = 0x7f13005a;
        public static int common_google_play_services_unknown_issue = 0x7f13005b;
        public static int common_google_play_services_unsupported_text = 0x7f13005c;
        public static int common_google_play_services_update_button = 0x7f13005d;
        public static int common_google_play_services_update_text = 0x7f13005e;
        public static int common_google_play_services_update_title = 0x7f13005f;
        public static int common_google_play_services_updating_text = 0x7f130060;
        public static int common_google_play_services_wear_update_text = 0x7f130061;
        public static int common_open_on_phone = 0x7f130062;
        public static int common_signin_button_text = 0x7f130063;
        public static int common_signin_button_text_long = 0x7f130064;
        public static int confirm_device_credential_password = 0x7f130065;
        public static int copy_toast_msg = 0x7f130066;
        /**
         * default_error_message and default_error_msg are two distinct entries, 0x7f130067 and
         * 0x7f130068. The first sorts ahead because e has a lower character code than s. Code that
         * shows a default error picks one of them explicitly, so changing the text behind one
         * leaves the other as it was.
         */
        public static int default_error_message = 0x7f130067;
        public static int default_error_msg = 0x7f130068;
        public static int default_popup_window_title = 0x7f130069;
        public static int default_web_client_id = 0x7f13006a;
        public static int dropdown_menu = 0x7f13006b;
        public static int error_a11y_label = 0x7f13006c;
        public static int error_icon_content_description = 0x7f13006d;
        public static int expand_button_title = 0x7f13006e;
        public static int exposed_dropdown_menu_content_description = 0x7f13006f;
        public static int fab_transformation_scrim_behavior = 0x7f130070;
        public static int fab_transformation_sheet_behavior = 0x7f130071;
        public static int face_or_screen_lock_prompt_message = 0x7f130072;
        public static int face_prompt_message = 0x7f130073;
        public static int fallback_menu_item_copy_link = 0x7f130074;
        public static int fallback_menu_item_open_in_browser = 0x7f130075;
        public static int fallback_menu_item_share_link = 0x7f130076;
        public static int fcm_fallback_notification_channel_label = 0x7f130077;
        public static int fingerprint_dialog_icon_description = 0x7f130078;
        public static int fingerprint_dialog_touch_sensor = 0x7f130079;
        public static int fingerprint_error_hw_not_available = 0x7f13007a;
        public static int fingerprint_error_hw_not_present = 0x7f13007b;
        public static int fingerprint_error_lockout = 0x7f13007c;
        public static int fingerprint_error_no_fingerprints = 0x7f13007d;
        public static int fingerprint_error_user_canceled = 0x7f13007e;
        public static int fingerprint_not_recognized = 0x7f13007f;
        public static int fingerprint_or_screen_lock_prompt_message = 0x7f130080;
        public static int fingerprint_prompt_message = 0x7f130081;
        /**
         * Like every field here, these hold only the lookup ID and not the URL, key or identifier
         * text itself; the text is read from the resource table when the ID is resolved. They are
         * separate from the Branding_FCM_ entries near the top, so editing a resource under one
         * name does not change what the other name returns.
         */
        public static int firebase_database_url = 0x7f130082;
        public static int gcm_defaultSenderId = 0x7f130083;
        public static int generic_error_no_device_credential = 0x7f130084;
        public static int generic_error_no_keyguard = 0x7f130085;
        public static int generic_error_user_canceled = 0x7f130086;
        public static int google_api_key = 0x7f130087;
        public static int google_app_id = 0x7f130088;
        public static int google_crash_reporting_api_key = 0x7f130089;
        public static int google_storage_bucket = 0x7f13008a;
        public static int gpay_logo_description = 0x7f13008b;
        public static int hide_bottom_view_on_scroll_behavior = 0x7f13008c;
        public static int icon_content_description = 0x7f13008d;
        public static int in_progress = 0x7f13008e;
        public static int indeterminate = 0x7f13008f;
        public static int item_view_role_description = 0x7f130090;
        /**
         * The m3_ names sort ahead of material_ because the digit 3 has a lower character code
         * than the letter a. That places m3_exceed_max_badge_text_suffix at 0x7f130091, directly
         * after item_view_role_description at 0x7f130090.
         */
        public static int m3_exceed_max_badge_text_suffix = 0x7f130091;
        public static int m3_ref_typeface_brand_medium = 0x7f130092;
        public static int m3_ref_typeface_brand_regular = 0x7f130093;
        public static int m3_ref_typeface_plain_medium = 0x7f130094;
        public static int m3_ref_typeface_plain_regular = 0x7f130095;
        public static int m3_sys_motion_easing_emphasized = 0x7f130096;
        public static int m3_sys_motion_easing_emphasized_accelerate = 0x7f130097;
        public static int m3_sys_motion_easing_emphasized_decelerate = 0x7f130098;
        public static int m3_sys_motion_easing_emphasized_path_data = 0x7f130099;
        public static int m3_sys_motion_easing_legacy = 0x7f13009a;
        public static int m3_sys_motion_easing_legacy_accelerate = 0x7f13009b;
        public static int m3_sys_motion_easing_legacy_decelerate = 0x7f13009c;
        public static int m3_sys_motion_easing_linear = 0x7f13009d;
        public static int m3_sys_motion_easing_standard = 0x7f13009e;
        public static int m3_sys_motion_easing_standard_accelerate = 0x7f13009f;
        public static int m3_sys_motion_easing_standard_decelerate = 0x7f1300a0;
        /**
         * The material_ block runs from 0x7f1300a1 to 0x7f1300b6. material_hour_24h_suffix sorts
         * before material_hour_selection because the digit 2 comes before the letter s. Time
         * picker and slider wording is fetched by ID like the rest, with no grouping beyond the
         * shared prefix.
         */
        public static int material_clock_display_divider = 0x7f1300a1;
        public static int material_clock_toggle_content_description = 0x7f1300a2;
        public static int material_hour_24h_suffix = 0x7f1300a3;
        public static int material_hour_selection = 0x7f1300a4;
        public static int material_hour_suffix = 0x7f1300a5;
        public static int material_minute_selection = 0x7f1300a6;
        public static int material_minute_suffix = 0x7f1300a7;
        public static int material_motion_easing_accelerated = 0x7f1300a8;
        public static int material_motion_easing_decelerated = 0x7f1300a9;
        public static int material_motion_easing_emphasized = 0x7f1300aa;
        public static int material_motion_easing_linear = 0x7f1300ab;
        public static int material_motion_easing_standard = 0x7f1300ac;
        public static int material_slider_range_end = 0x7f1300ad;
        public static int material_slider_range_start = 0x7f1300ae;
        public static int material_slider_value = 0x7f1300af;
        public static int material_timepicker_am = 0x7f1300b0;
        public static int material_timepicker_clock_mode_description = 0x7f1300b1;
        public static int material_timepicker_hour = 0x7f1300b2;
        public static int material_timepicker_minute = 0x7f1300b3;
        public static int material_timepicker_pm = 0x7f1300b4;
        public static int material_timepicker_select_time = 0x7f1300b5;
        public static int material_timepicker_text_input_mode_description = 0x7f1300b6;
        /**
         * The mtrl_ names run from 0x7f1300b7 through 0x7f1300f4. Several end in path or
         * group_name, and the state_description entries come in checked, indeterminate and
         * unchecked variants; each variant has its own field. Code that switches a checkbox's
         * state description must choose among the three IDs itself.
         */
        public static int mtrl_badge_numberless_content_description = 0x7f1300b7;
        public static int mtrl_checkbox_button_icon_path_checked = 0x7f1300b8;
        public static int mtrl_checkbox_button_icon_path_group_name = 0x7f1300b9;
        public static int mtrl_checkbox_button_icon_path_indeterminate = 0x7f1300ba;
        public static int mtrl_checkbox_button_icon_path_name = 0x7f1300bb;
        public static int mtrl_checkbox_button_path_checked = 0x7f1300bc;
        public static int mtrl_checkbox_button_path_group_name = 0x7f1300bd;
        public static int mtrl_checkbox_button_path_name = 0x7f1300be;
        public static int mtrl_checkbox_button_path_unchecked = 0x7f1300bf;
        public static int mtrl_checkbox_state_description_checked = 0x7f1300c0;
        public static int mtrl_checkbox_state_description_indeterminate = 0x7f1300c1;
        public static int mtrl_checkbox_state_description_unchecked = 0x7f1300c2;
        public static int mtrl_chip_close_icon_content_description = 0x7f1300c3;
        public static int mtrl_exceed_max_badge_number_content_description = 0x7f1300c4;
        public static int mtrl_exceed_max_badge_number_suffix = 0x7f1300c5;
        public static int mtrl_picker_a11y_next_month = 0x7f1300c6;
        public static int mtrl_picker_a11y_prev_month = 0x7f1300c7;
        public static int mtrl_picker_announce_current_range_selection = 0x7f1300c8;
        public static int mtrl_picker_announce_current_selection = 0x7f1300c9;
        public static int mtrl_picker_announce_current_selection_none = 0x7f1300ca;
        public static int mtrl_picker_cancel = 0x7f1300cb;
        public static int mtrl_picker_confirm = 0x7f1300cc;
        public static int mtrl_picker_date_header_selected = 0x7f1300cd;
        public static int mtrl_picker_date_header_title = 0x7f1300ce;
        public static int mtrl_picker_date_header_unselected = 0x7f1300cf;
        public static int mtrl_picker_day_of_week_column_header = 0x7f1300d0;
        public static int mtrl_picker_end_date_description = 0x7f1300d1;
        public static int mtrl_picker_invalid_format = 0x7f1300d2;
        public static int mtrl_picker_invalid_format_example = 0x7f1300d3;
        public static int mtrl_picker_invalid_format_use = 0x7f1300d4;
        public static int mtrl_picker_invalid_range = 0x7f1300d5;
        public static int mtrl_picker_navigate_to_current_year_description = 0x7f1300d6;
        public static int mtrl_picker_navigate_to_year_description = 0x7f1300d7;
        public static int mtrl_picker_out_of_range = 0x7f1300d8;
        public static int mtrl_picker_range_header_only_end_selected = 0x7f1300d9;
        public static int mtrl_picker_range_header_only_start_selected = 0x7f1300da;
        public static int mtrl_picker_range_header_selected = 0x7f1300db;
        public static int mtrl_picker_range_header_title = 0x7f1300dc;
        public static int mtrl_picker_range_header_unselected = 0x7f1300dd;
        public static int mtrl_picker_save = 0x7f1300de;
        public static int mtrl_picker_start_date_description = 0x7f1300df;
        public static int mtrl_picker_text_input_date_hint = 0x7f1300e0;
        public static int mtrl_picker_text_input_date_range_end_hint = 0x7f1300e1;
        public static int mtrl_picker_text_input_date_range_start_hint = 0x7f1300e2;
        public static int mtrl_picker_text_input_day_abbr = 0x7f1300e3;
        public static int mtrl_picker_text_input_month_abbr = 0x7f1300e4;
        public static int mtrl_picker_text_input_year_abbr = 0x7f1300e5;
        public static int mtrl_picker_today_description = 0x7f1300e6;
        public static int mtrl_picker_toggle_to_calendar_input_mode = 0x7f1300e7;
        public static int mtrl_picker_toggle_to_day_selection = 0x7f1300e8;
        public static int mtrl_picker_toggle_to_text_input_mode = 0x7f1300e9;
        public static int mtrl_picker_toggle_to_year_selection = 0x7f1300ea;
        public static int mtrl_switch_thumb_group_name = 0x7f1300eb;
        public static int mtrl_switch_thumb_path_checked = 0x7f1300ec;
        public static int mtrl_switch_thumb_path_morphing = 0x7f1300ed;
        public static int mtrl_switch_thumb_path_name = 0x7f1300ee;
        public static int mtrl_switch_thumb_path_pressed = 0x7f1300ef;
        public static int mtrl_switch_thumb_path_unchecked = 0x7f1300f0;
        public static int mtrl_switch_track_decoration_path = 0x7f1300f1;
        public static int mtrl_switch_track_path = 0x7f1300f2;
        public static int mtrl_timepicker_cancel = 0x7f1300f3;
        public static int mtrl_timepicker_confirm = 0x7f1300f4;
        public static int navigation_menu = 0x7f1300f5;
        public static int not_selected = 0x7f1300f6;
        /**
         * off and on are plain two-letter names that differ from v7_preference_off and
         * v7_preference_on further down. They are four separate IDs, 0x7f1300f7, 0x7f1300f8,
         * 0x7f130117 and 0x7f130118, so picking the wrong field gives text from a different entry
         * even though the names read alike.
         */
        public static int off = 0x7f1300f7;
        public static int on = 0x7f1300f8;
        public static int password_toggle_content_description = 0x7f1300f9;
        public static int path_password_eye = 0x7f1300fa;
        public static int path_password_eye_mask_strike_through = 0x7f1300fb;
        public static int path_password_eye_mask_visible = 0x7f1300fc;
        public static int path_password_strike_through = 0x7f1300fd;
        public static int project_id = 0x7f1300fe;
        /**
         * This entry shows the ID carrying into the next hexadecimal digit without a gap.
         * range_end is 0x7f1300ff, and the next name, range_start, is 0x7f130100, which is one
         * higher. Code that iterates over or compares these IDs should treat them as plain
         * consecutive ints across that boundary.
         */
        public static int range_end = 0x7f1300ff;
        public static int range_start = 0x7f130100;
        public static int screen_lock_prompt_message = 0x7f130101;
        public static int search_menu_title = 0x7f130102;
        public static int searchbar_scrolling_view_behavior = 0x7f130103;
        public static int searchview_clear_text_content_description = 0x7f130104;
        public static int searchview_navigation_content_description = 0x7f130105;
        public static int selected = 0x7f130106;
        public static int side_sheet_accessibility_pane_title = 0x7f130107;
        public static int side_sheet_behavior = 0x7f130108;
        public static int status_bar_notification_info_overflow = 0x7f130109;
        public static int summary_collapsed_preference_list = 0x7f13010a;
        public static int switch_role = 0x7f13010b;
        public static int tab = 0x7f13010c;
        public static int template_percent = 0x7f13010d;
        public static int tooltip_description = 0x7f13010e;
        public static int tooltip_label = 0x7f13010f;
        public static int use_biometric_label = 0x7f130110;
        public static int use_biometric_or_screen_lock_label = 0x7f130111;
        public static int use_face_label = 0x7f130112;
        public static int use_face_or_screen_lock_label = 0x7f130113;
        public static int use_fingerprint_label = 0x7f130114;
        public static int use_fingerprint_or_screen_lock_label = 0x7f130115;
        public static int use_screen_lock_label = 0x7f130116;
        public static int v7_preference_off = 0x7f130117;
        public static int v7_preference_on = 0x7f130118;
        public static int wallet_buy_button_place_holder = 0x7f130119;
        /**
         * The wp_account_settings_ group begins at 0x7f13011a, right after
         * wallet_buy_button_place_holder at 0x7f130119. Its footer, alert title, alert message and
         * button names are each looked up separately. A screen that shows a title, message and
         * button together needs three getString calls with three fields.
         */
        public static int wp_account_settings_apple_watch_footer_text_change_org = 0x7f13011a;
        public static int wp_account_settings_apple_watch_footer_text_change_user = 0x7f13011b;
        public static int wp_account_settings_apple_watch_footer_text_default = 0x7f13011c;
        public static int wp_account_settings_apple_watch_footer_text_org_lacks_feature = 0x7f13011d;
        public static int wp_account_settings_apple_watch_overwrite_linked_org_alert_button = 0x7f13011e;
        public static int wp_account_settings_apple_watch_overwrite_linked_org_alert_message = 0x7f13011f;
        public static int wp_account_settings_apple_watch_overwrite_linked_org_alert_title = 0x7f130120;
        public static int wp_account_settings_apple_watch_overwrite_linked_user_alert_message = 0x7f130121;
        public static int wp_account_settings_apple_watch_overwrite_linked_user_alert_title = 0x7f130122;
        public static int wp_account_settings_apple_watch_row_text = 0x7f130123;
        public static int wp_account_settings_change_default_person_setting_title_account = 0x7f130124;
        public static int wp_account_settings_change_default_person_setting_title_patient = 0x7f130125;
        public static int wp_account_settings_choose_default_person_setting_title_account = 0x7f130126;
        public static int wp_account_settings_choose_default_person_setting_title_patient = 0x7f130127;
        public static int wp_account_settings_current_default_person_setting_text = 0x7f130128;
        public static int wp_account_settings_deactivate_account_button_title = 0x7f130129;
        public static int wp_account_settings_deactivate_account_footer = 0x7f13012a;
        public static int wp_account_settings_default_person_alert_title = 0x7f13012b;
        public static int wp_account_settings_default_person_remove_button = 0x7f13012c;
        public static int wp_account_settings_default_person_setting_description = 0x7f13012d;
        public static int wp_account_settings_empty_field_accessibility_text = 0x7f13012e;
        public static int wp_account_settings_faceid_label = 0x7f13012f;
        public static int wp_account_settings_legal_row_title = 0x7f130130;
        public static int wp_account_settings_prelogincovid_footer_text = 0x7f130131;
        public static int wp_account_settings_prelogincovid_row_text = 0x7f130132;
        /**
         * The secondary_login success messages come in biometric, face_id, passcode set, passcode
         * updated and touch_id variants, 0x7f130133 through 0x7f130137. Nothing here chooses
         * between them, so the caller decides which variant applies and passes that one field.
         */
        public static int wp_account_settings_secondary_login_biometric_login_successfully_enabled_message = 0x7f130133;
        public static int wp_account_settings_secondary_login_face_id_successfully_enabled_message = 0x7f130134;
        public static int wp_account_settings_secondary_login_passcode_successfully_set_message = 0x7f130135;
        public static int wp_account_settings_secondary_login_passcode_successfully_updated_message = 0x7f130136;
        public static int wp_account_settings_secondary_login_touch_id_successfully_enabled_message = 0x7f130137;
        public static int wp_account_settings_touchid_label = 0x7f130138;
        public static int wp_activity_preferences_alert_title_unsaved_changes = 0x7f130139;
        public static int wp_activity_title_for_refusal_patient = 0x7f13013a;
        public static int wp_add_biometric_failed = 0x7f13013b;
        public static int wp_add_patient_goal = 0x7f13013c;
        public static int wp_addpasscode_failed = 0x7f13013d;
        public static int wp_advisories_empty = 0x7f13013e;
        public static int wp_advisories_lastdone = 0x7f13013f;
        public static int wp_advisory_accept = 0x7f130140;
        public static int wp_advisory_date_completed = 0x7f130141;
        public static int wp_advisory_due = 0x7f130142;
        public static int wp_advisory_invalid_date_duplicate_message = 0x7f130143;
        public static int wp_advisory_invalid_date_message = 0x7f130144;
        public static int wp_advisory_invalid_date_title = 0x7f130145;
        public static int wp_advisory_mark_complete = 0x7f130146;
        public static int wp_advisory_not_due = 0x7f130147;
        public static int wp_advisory_over_due = 0x7f130148;
        public static int wp_advisory_pending = 0x7f130149;
        public static int wp_advisory_status_addressed = 0x7f13014a;
        /**
         * Most advisory status names come in pairs, one plain and one ending in withdate, such as
         * completed and completedwithdate. A status with the suffix always sorts after its plain
         * form, because the extra characters make the name longer with the same start. Each member
         * of a pair is its own ID, so choosing between them happens at the calling site.
         */
        public static int wp_advisory_status_addressedwithdate = 0x7f13014b;
        public static int wp_advisory_status_completed = 0x7f13014c;
        public static int wp_advisory_status_completedwithdate = 0x7f13014d;
        public static int wp_advisory_status_due = 0x7f13014e;
        public static int wp_advisory_status_duesoon = 0x7f13014f;
        public static int wp_advisory_status_duesoonwithdate = 0x7f130150;
        public static int wp_advisory_status_duewithdate = 0x7f130151;
        public static int wp_advisory_status_notdue = 0x7f130152;
        public static int wp_advisory_status_notduewithdate = 0x7f130153;
        public static int wp_advisory_status_overdue = 0x7f130154;
        public static int wp_advisory_status_overduewithdate = 0x7f130155;
        /**
         * pendingwithdate appears here without a plain wp_advisory_status_pending partner in this
         * class. The nearest similar name is wp_advisory_pending at 0x7f130149. Code that expects
         * a matching plain status for every withdate entry cannot count on one existing for this
         * status.
         */
        public static int wp_advisory_status_pendingwithdate = 0x7f130156;
        public static int wp_advisory_status_postponed = 0x7f130157;
        public static int wp_advisory_status_postponedwithdate = 0x7f130158;
        public static int wp_advisory_status_unknown = 0x7f130159;
        public static int wp_advisory_toast_marked_complete = 0x7f13015a;
        public static int wp_after_visit_summary = 0x7f13015b;
        public static int wp_alert_autowaitlist = 0x7f13015c;
        public static int wp_alert_autowaitlist_pt = 0x7f13015d;
        public static int wp_alert_autowaitlist_pt_visittype = 0x7f13015e;
        public static int wp_alert_autowaitlist_visittype = 0x7f13015f;
        /**
         * This last entry holds the highest value, 0x7f130160. That is 0x160, or 352, steps above
         * the first value, 0x7f130000, which agrees with the 353 fields declared when counting
         * from zero.
         */
        public static int wp_alert_cross_org_disabled_telemedicine = 0x7f130160;
}
