/*
 * Holds one public static int per string resource name, so other code can name a piece of UI or
 * error text by a Java identifier rather than by a raw number. Callers read a field such as
 * wp_generic_ok and pass the int wherever an Android string resource id is expected. The 455
 * fields are independent values with no methods that combine them, and there is no call order to
 * respect. In this listing the names run alphabetically and the values rise with them, with gaps
 * wherever an id is not listed here. A private constructor means every field is read statically
 * and no instance ever exists.
 */
package com.brivitra.patientengagement.friendsandfamilyupdates;

/**
 * Every field is declared public static int without final. That makes none of them a compile-time
 * constant, so javac does not inline the values into callers, and they cannot appear as switch
 * case labels or as annotation element values. Code that needs to branch on one of these ids has
 * to use if/else comparisons instead of a switch.
 */
public final class R$string {
    /**
     * The first 27 fields, up to abc_toolbar_collapse_description, take consecutive values from
     * 0x7f130020 to 0x7f13003a. As a worked number, 0x7f130020 is 127 times 16777216 plus 19 times
     * 65536 plus 32, which is 2131951648. That decimal form is what a log shows if one of these
     * ints is printed directly.
     */
    public static int abc_action_bar_home_description = 0x7f130020;
    public static int abc_action_bar_up_description = 0x7f130021;
    public static int abc_action_menu_overflow_description = 0x7f130022;
    public static int abc_action_mode_done = 0x7f130023;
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
    /**
     * androidx_startup takes 0x7f13003b, but the next field, appbar_scrolling_view_behavior, takes
     * 0x7f13003d. No field in this class holds 0x7f13003c, so a lookup with that value cannot be
     * traced back to a name here.
     */
    public static int androidx_startup = 0x7f13003b;
    public static int appbar_scrolling_view_behavior = 0x7f13003d;
    public static int biometric_or_screen_lock_prompt_message = 0x7f13003e;
    public static int biometric_prompt_message = 0x7f13003f;
    public static int bottom_sheet_behavior = 0x7f130040;
    public static int bottomsheet_action_collapse = 0x7f130041;
    public static int bottomsheet_action_expand = 0x7f130042;
    public static int bottomsheet_action_expand_halfway = 0x7f130043;
    public static int bottomsheet_drag_handle_clicked = 0x7f130044;
    public static int bottomsheet_drag_handle_content_description = 0x7f130045;
    /**
     * The seven call_notification_ fields run from 0x7f130046 to 0x7f13004c with no gaps.
     * Reordering or renaming them here would not change which text each id refers to, because each
     * value is written out literally rather than derived from its position.
     */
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
     * The common_ fields take the consecutive run 0x7f130053 to 0x7f130064. These eighteen ids sit
     * between close_sheet at 0x7f130052 and confirm_device_credential_password at 0x7f130065,
     * matching the alphabetical order of their names.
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
     * default_error_message at 0x7f130067 and default_error_msg at 0x7f130068 are separate ids
     * despite their similar names. Code that switches from one to the other changes which text is
     * resolved, so the two are not interchangeable.
     */
    public static int default_error_message = 0x7f130067;
    public static int default_error_msg = 0x7f130068;
    public static int default_popup_window_title = 0x7f130069;
    /**
     * dropdown_menu jumps to 0x7f13006b, one past default_popup_window_title at 0x7f130069. No
     * field here holds 0x7f13006a.
     */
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
     * generic_error_no_device_credential takes 0x7f130084, skipping 0x7f130082 and 0x7f130083
     * after fingerprint_prompt_message at 0x7f130081. Those two values have no name in this class.
     */
    public static int generic_error_no_device_credential = 0x7f130084;
    public static int generic_error_no_keyguard = 0x7f130085;
    public static int generic_error_user_canceled = 0x7f130086;
    /**
     * The field here takes 0x7f13008b, after generic_error_user_canceled at 0x7f130086. The four
     * values 0x7f130087 through 0x7f13008a are not held by any field in this listing.
     */
    public static int gpay_logo_description = 0x7f13008b;
    public static int hide_bottom_view_on_scroll_behavior = 0x7f13008c;
    public static int icon_content_description = 0x7f13008d;
    public static int in_progress = 0x7f13008e;
    public static int indeterminate = 0x7f13008f;
    public static int item_view_role_description = 0x7f130090;
    /**
     * The m3_ fields hold plain string resource ids even where the name suggests a typeface, an
     * easing curve or path data. The int only identifies the resource; what the string contains
     * and how it is parsed is up to the code that resolves it.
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
    public static int mtrl_badge_numberless_content_description = 0x7f1300b7;
    /**
     * The mtrl_checkbox_ path and state fields run consecutively from 0x7f1300b8 to 0x7f1300c2, so
     * eleven checkbox-related ids sit in an unbroken block.
     */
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
     * off at 0x7f1300f7 and on at 0x7f1300f8 are distinct from abc_capital_off and abc_capital_on
     * at 0x7f130026 and 0x7f130027, and from v7_preference_off and v7_preference_on at 0x7f130117
     * and 0x7f130118. Code that picks one of these six fields must use the exact field it means,
     * since each resolves independently.
     */
    public static int off = 0x7f1300f7;
    public static int on = 0x7f1300f8;
    public static int password_toggle_content_description = 0x7f1300f9;
    public static int path_password_eye = 0x7f1300fa;
    public static int path_password_eye_mask_strike_through = 0x7f1300fb;
    public static int path_password_eye_mask_visible = 0x7f1300fc;
    public static int path_password_strike_through = 0x7f1300fd;
    /**
     * range_end takes 0x7f1300ff, skipping 0x7f1300fe after path_password_strike_through at
     * 0x7f1300fd.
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
    /**
     * wallet_buy_button_place_holder at 0x7f130119 closes the low run of ids. From
     * abc_action_bar_home_description at 0x7f130020 to here, the only skipped values are the ten
     * already noted above.
     */
    public static int wallet_buy_button_place_holder = 0x7f130119;
    /**
     * The wp_community_ block starts at 0x7f1303cd, far above the previous field's 0x7f130119.
     * 0x3cd minus 0x119 is 973 minus 281, or 692, so 691 values in between belong to no field
     * here.
     */
    public static int wp_community_data_has_error = 0x7f1303cd;
    public static int wp_community_data_is_updating = 0x7f1303ce;
    /**
     * wp_community_deeplink_error_message takes 0x7f1303d1, so the two values 0x7f1303cf and
     * 0x7f1303d0 after wp_community_data_is_updating are unnamed here. The _no_org_name variant
     * that follows is a separate id, and choosing between the two is left to the caller.
     */
    public static int wp_community_deeplink_error_message = 0x7f1303d1;
    public static int wp_community_deeplink_error_message_no_org_name = 0x7f1303d2;
    public static int wp_community_dismiss_error = 0x7f1303d3;
    public static int wp_community_generic_connection_error = 0x7f1303d4;
    /**
     * wp_community_inactive_account_error at 0x7f1303da follows
     * wp_community_generic_connection_error at 0x7f1303d4, leaving the five values 0x7f1303d5
     * through 0x7f1303d9 without a field.
     */
    public static int wp_community_inactive_account_error = 0x7f1303da;
    public static int wp_community_information_for_title = 0x7f1303db;
    public static int wp_community_information_for_title_single = 0x7f1303dc;
    /**
     * wp_community_organization_dxr_warning jumps from 0x7f1303dc to 0x7f1303e6; 0xe6 minus 0xdc
     * is 10, so nine values are skipped.
     */
    public static int wp_community_organization_dxr_warning = 0x7f1303e6;
    public static int wp_community_organization_last_refresh_date = 0x7f1303e7;
    public static int wp_community_organization_out_of_date_missing = 0x7f1303e8;
    public static int wp_community_organization_out_of_date_warning = 0x7f1303e9;
    public static int wp_community_organization_out_of_date_warning_testresult = 0x7f1303ea;
    public static int wp_community_organization_up_to_date = 0x7f1303eb;
    public static int wp_community_outside_organization_label = 0x7f1303ec;
    public static int wp_community_outside_organization_name_label = 0x7f1303ed;
    public static int wp_community_tap_for_details_message = 0x7f1303ee;
    /**
     * wp_community_update_banner_dismiss_button at 0x7f1303f4 follows
     * wp_community_tap_for_details_message at 0x7f1303ee, skipping five values.
     */
    public static int wp_community_update_banner_dismiss_button = 0x7f1303f4;
    public static int wp_community_update_banner_error_body = 0x7f1303f5;
    /**
     * The update-banner strings come in separate singular and _plural ids, for example
     * wp_community_update_banner_error_title at 0x7f1303f8 and
     * wp_community_update_banner_error_title_plural at 0x7f1303f9. The choice between singular and
     * plural is made by whoever reads these fields, by selecting one id or the other.
     */
    public static int wp_community_update_banner_error_body_other_orgs = 0x7f1303f6;
    public static int wp_community_update_banner_error_body_other_orgs_plural = 0x7f1303f7;
    public static int wp_community_update_banner_error_title = 0x7f1303f8;
    public static int wp_community_update_banner_error_title_plural = 0x7f1303f9;
    public static int wp_community_update_banner_loading_title = 0x7f1303fa;
    /**
     * The _no_org_names variants are their own ids, so a caller with no organization names to show
     * must pick the variant explicitly. Passing the plain id instead resolves a different string.
     */
    public static int wp_community_update_banner_loading_title_no_org_names = 0x7f1303fb;
    public static int wp_community_update_banner_loading_title_plural = 0x7f1303fc;
    public static int wp_community_update_banner_standard_body = 0x7f1303fd;
    public static int wp_community_update_banner_standard_title = 0x7f1303fe;
    public static int wp_community_update_banner_standard_title_no_org_names = 0x7f1303ff;
    public static int wp_community_update_banner_standard_title_plural = 0x7f130400;
    public static int wp_community_update_banner_update_button = 0x7f130401;
    /**
     * wp_core_ starts at 0x7f130441, 64 above wp_community_update_banner_update_button at
     * 0x7f130401, so 63 values in that stretch have no field here.
     */
    public static int wp_core_accessibility_onboarding_page_control = 0x7f130441;
    public static int wp_core_ax_section_collapsed = 0x7f130442;
    public static int wp_core_ax_section_expanded = 0x7f130443;
    public static int wp_core_bar_menu_app_preferences = 0x7f130444;
    public static int wp_core_bar_menu_log_out = 0x7f130445;
    public static int wp_core_bar_menu_switch_organizations = 0x7f130446;
    public static int wp_core_biometrics_label = 0x7f130447;
    public static int wp_core_button_content_description = 0x7f130448;
    /**
     * wp_core_camera_missing_permissions_message_ios is an ordinary int id like its neighbours;
     * its name does not change how the value is used.
     */
    public static int wp_core_camera_missing_permissions_message_ios = 0x7f130449;
    public static int wp_core_camera_missing_permissions_title = 0x7f13044a;
    public static int wp_core_filechooser_attachmenterror = 0x7f13044b;
    public static int wp_core_filechooser_attachmenttitle = 0x7f13044c;
    public static int wp_core_filechooser_choosefile = 0x7f13044d;
    public static int wp_core_filechooser_choosephoto = 0x7f13044e;
    public static int wp_core_filechooser_choosevideo = 0x7f13044f;
    public static int wp_core_filechooser_takenewphoto = 0x7f130450;
    public static int wp_core_filechooser_takenewvideo = 0x7f130451;
    public static int wp_core_generic_continue = 0x7f130452;
    public static int wp_core_generic_no = 0x7f130453;
    public static int wp_core_generic_warning = 0x7f130454;
    public static int wp_core_generic_yes = 0x7f130455;
    public static int wp_core_imagecouldnotberetrieved = 0x7f130456;
    public static int wp_core_link_content_description = 0x7f130457;
    public static int wp_core_mychartweb_close = 0x7f130458;
    public static int wp_core_mychartweb_download = 0x7f130459;
    public static int wp_core_mychartweb_download_description = 0x7f13045a;
    public static int wp_core_mychartweb_download_no = 0x7f13045b;
    public static int wp_core_mychartweb_download_toast = 0x7f13045c;
    public static int wp_core_mychartweb_download_yes = 0x7f13045d;
    public static int wp_core_mychartweb_noapp = 0x7f13045e;
    public static int wp_core_mychartweb_opennewapp = 0x7f13045f;
    public static int wp_core_mychartweb_opennewapp_no = 0x7f130460;
    public static int wp_core_mychartweb_opennewapp_yes = 0x7f130461;
    public static int wp_core_onboarding_back = 0x7f130462;
    public static int wp_core_onboarding_complete = 0x7f130463;
    public static int wp_core_onboarding_how_to_video = 0x7f130464;
    public static int wp_core_onboarding_next = 0x7f130465;
    public static int wp_core_onboarding_skip = 0x7f130466;
    public static int wp_core_permissions_error_title = 0x7f130467;
    public static int wp_core_permissions_file_select_error_message = 0x7f130468;
    public static int wp_core_permissions_nevermind_button = 0x7f130469;
    public static int wp_core_permissions_photo_select_error_message = 0x7f13046a;
    public static int wp_core_permissions_photo_take_error_message = 0x7f13046b;
    public static int wp_core_permissions_set_permissions_button = 0x7f13046c;
    public static int wp_core_permissions_video_select_error_message = 0x7f13046d;
    public static int wp_core_permissions_video_take_error_message = 0x7f13046e;
    public static int wp_core_tutorial_title = 0x7f13046f;
    public static int wp_core_tutorials_back = 0x7f130470;
    public static int wp_core_tutorials_close = 0x7f130471;
    public static int wp_core_tutorials_close_content_description = 0x7f130472;
    public static int wp_core_tutorials_done_button_accessibility_hint = 0x7f130473;
    public static int wp_core_tutorials_done_button_accessibility_label = 0x7f130474;
    public static int wp_core_tutorials_forward = 0x7f130475;
    public static int wp_core_tutorials_more_help = 0x7f130476;
    public static int wp_core_tutorials_next_button_accessibility_hint = 0x7f130477;
    public static int wp_core_tutorials_next_button_accessibility_label = 0x7f130478;
    public static int wp_core_tutorials_previous_button_accessibility_hint = 0x7f130479;
    public static int wp_core_tutorials_previous_button_accessibility_label = 0x7f13047a;
    public static int wp_core_tutorials_progress_accessibility_label = 0x7f13047b;
    public static int wp_core_validation_specialcharacters_message = 0x7f13047c;
    public static int wp_core_validation_specialcharacters_title = 0x7f13047d;
    /**
     * wp_file_download_failed takes 0x7f1304e1 after wp_core_validation_specialcharacters_title at
     * 0x7f13047d. The difference is 0x64, or 100, so 99 ids are skipped.
     */
    public static int wp_file_download_failed = 0x7f1304e1;
    public static int wp_file_download_saved = 0x7f1304e2;
    /**
     * wp_file_view_file_cannot_be_displayed_detailed jumps to 0x7f1304e8 from
     * wp_file_download_saved at 0x7f1304e2, leaving five values unnamed.
     */
    public static int wp_file_view_file_cannot_be_displayed_detailed = 0x7f1304e8;
    public static int wp_file_view_file_cannot_be_displayed_link = 0x7f1304e9;
    public static int wp_file_view_file_cannot_be_displayed_title = 0x7f1304ea;
    public static int wp_file_view_share = 0x7f1304eb;
    public static int wp_file_view_share_error = 0x7f1304ec;
    /**
     * The four wp_friendsandfamilyupdates_tutorial_ fields run consecutively from 0x7f130547 to
     * 0x7f13054a. The _proxy and _2 suffixes mark separate ids; nothing here links one to the
     * next, so any sequencing is done by the caller.
     */
    public static int wp_friendsandfamilyupdates_tutorial_overview = 0x7f130547;
    public static int wp_friendsandfamilyupdates_tutorial_overview_2 = 0x7f130548;
    public static int wp_friendsandfamilyupdates_tutorial_overview_proxy = 0x7f130549;
    public static int wp_friendsandfamilyupdates_tutorial_overview_proxy_2 = 0x7f13054a;
    /**
     * wp_generic_cancel at 0x7f13064a is exactly 0x100, or 256, above 0x7f13054a, so 255 ids lie
     * between the two blocks with no field here.
     */
    public static int wp_generic_cancel = 0x7f13064a;
    public static int wp_generic_download_failed_message = 0x7f130655;
    public static int wp_generic_error = 0x7f130656;
    public static int wp_generic_file_share_warning = 0x7f13065a;
    public static int wp_generic_file_share_warning_yes_dont_ask_again = 0x7f13065b;
    public static int wp_generic_go_to_settings = 0x7f13065e;
    public static int wp_generic_h2g_info_for = 0x7f130660;
    public static int wp_generic_missingapplicationbrowser = 0x7f13066f;
    public static int wp_generic_more_info = 0x7f130676;
    public static int wp_generic_more_info_ax_hint = 0x7f130677;
    public static int wp_generic_networkerror = 0x7f130678;
    public static int wp_generic_networkerrortitle = 0x7f130679;
    public static int wp_generic_ok = 0x7f13067c;
    public static int wp_generic_save = 0x7f130682;
    public static int wp_generic_servererror = 0x7f130684;
    public static int wp_generic_show_more = 0x7f130687;
    /**
     * wp_h2g_dismiss_content_description at 0x7f1306ba follows wp_generic_show_more at 0x7f130687;
     * 0x33 is 51, so fifty values are skipped.
     */
    public static int wp_h2g_dismiss_content_description = 0x7f1306ba;
    public static int wp_header_menu_accessibility_hint = 0x7f1306f6;
    public static int wp_header_menu_accessibility_label = 0x7f1306f7;
    public static int wp_header_menu_error_toast = 0x7f1306f8;
    public static int wp_how_to_close = 0x7f130789;
    public static int wp_how_to_learning_topics_label = 0x7f13078a;
    public static int wp_how_to_vaccination_credential_access_video_description = 0x7f13078b;
    public static int wp_how_to_vaccination_credential_access_video_title = 0x7f13078c;
    public static int wp_how_to_video_header = 0x7f13078d;
    public static int wp_how_to_video_share_everywhere_description = 0x7f13078e;
    public static int wp_how_to_video_share_everywhere_title = 0x7f13078f;
    public static int wp_how_to_video_thumbnail_accessibility = 0x7f130790;
    public static int wp_how_to_video_video_visit_description = 0x7f130791;
    public static int wp_how_to_video_video_visit_title = 0x7f130792;
    public static int wp_how_to_watch_more = 0x7f130793;
    /**
     * The six wp_inline_education_view_ fields cover allergy, diagnosis, immunization, medication,
     * procedure and test result, with consecutive ids 0x7f130880 to 0x7f130885.
     */
    public static int wp_inline_education_view_allergy = 0x7f130880;
    public static int wp_inline_education_view_diagnosis = 0x7f130881;
    public static int wp_inline_education_view_immunization = 0x7f130882;
    public static int wp_inline_education_view_medication = 0x7f130883;
    public static int wp_inline_education_view_procedure = 0x7f130884;
    public static int wp_inline_education_view_test_result = 0x7f130885;
    public static int wp_language_picker_button_text = 0x7f13089c;
    /**
     * Several language-picker strings have both a plain and a _default form, such as the
     * unsaved-changes dialog text at 0x7f1308a7 and 0x7f1308a8. As with the other pairs in this
     * class, the caller decides which one applies.
     */
    public static int wp_language_picker_custom_locale_disclaimer_dialog_confirm_button = 0x7f13089d;
    public static int wp_language_picker_custom_locale_disclaimer_dialog_text = 0x7f13089e;
    public static int wp_language_picker_custom_locale_disclaimer_dialog_title = 0x7f13089f;
    public static int wp_language_picker_description = 0x7f1308a0;
    public static int wp_language_picker_jump_to_settings_alert_description = 0x7f1308a1;
    public static int wp_language_picker_stored_locale_no_longer_allowed_notification = 0x7f1308a2;
    public static int wp_language_picker_system_default_row_primary_text = 0x7f1308a3;
    public static int wp_language_picker_system_default_row_secondary_text = 0x7f1308a4;
    public static int wp_language_picker_title = 0x7f1308a5;
    public static int wp_language_picker_unsaved_changes_dialog_negative_button = 0x7f1308a6;
    public static int wp_language_picker_unsaved_changes_dialog_text = 0x7f1308a7;
    public static int wp_language_picker_unsaved_changes_dialog_text_default = 0x7f1308a8;
    public static int wp_language_picker_unsaved_changes_dialog_title = 0x7f1308a9;
    public static int wp_loadingdialog_general = 0x7f1308c5;
    public static int wp_menu_print_option = 0x7f130a09;
    public static int wp_mychart_custom_feature_external_launch_no = 0x7f130a52;
    public static int wp_mychart_custom_feature_external_launch_title = 0x7f130a53;
    public static int wp_mychart_custom_feature_external_launch_yes = 0x7f130a54;
    public static int wp_mychart_feature_to_browser_message = 0x7f130a55;
    public static int wp_mychart_feature_to_browser_no = 0x7f130a56;
    public static int wp_mychart_feature_to_browser_title = 0x7f130a57;
    public static int wp_mychart_feature_to_browser_yes = 0x7f130a58;
    public static int wp_mychart_feature_to_browser_yes_always = 0x7f130a59;
    public static int wp_org_selection_scan_qr_code = 0x7f130b42;
    public static int wp_pdf_download_error = 0x7f130ba1;
    public static int wp_pdf_download_message = 0x7f130ba2;
    public static int wp_pdf_download_success = 0x7f130ba3;
    public static int wp_pdf_download_title = 0x7f130ba4;
    public static int wp_pdf_no_permission = 0x7f130ba5;
    public static int wp_pdf_viewer_load_error = 0x7f130ba6;
    public static int wp_pdf_viewer_page_number = 0x7f130ba7;
    public static int wp_pdf_viewer_password_error = 0x7f130ba8;
    public static int wp_pdf_viewer_version_error = 0x7f130ba9;
    public static int wp_pdf_yes_download = 0x7f130baa;
    /**
     * The wp_permissions_prominent_disclosures_ fields form a ten-id run from 0x7f130bcc to
     * 0x7f130bd5, one per name with no gaps.
     */
    public static int wp_permissions_prominent_disclosures_agree = 0x7f130bcc;
    public static int wp_permissions_prominent_disclosures_bluetooth = 0x7f130bcd;
    public static int wp_permissions_prominent_disclosures_call_phone = 0x7f130bce;
    public static int wp_permissions_prominent_disclosures_camera = 0x7f130bcf;
    public static int wp_permissions_prominent_disclosures_location = 0x7f130bd0;
    public static int wp_permissions_prominent_disclosures_microphone = 0x7f130bd1;
    public static int wp_permissions_prominent_disclosures_notifications = 0x7f130bd2;
    public static int wp_permissions_prominent_disclosures_share_info = 0x7f130bd3;
    public static int wp_permissions_prominent_disclosures_skip = 0x7f130bd4;
    public static int wp_permissions_prominent_disclosures_storage = 0x7f130bd5;
    public static int wp_preferences_tool_tips_description = 0x7f130c1b;
    public static int wp_preferences_tool_tips_title = 0x7f130c1c;
    public static int wp_print_onboarding_confirm_text = 0x7f130c50;
    public static int wp_print_onboarding_description = 0x7f130c51;
    public static int wp_print_onboarding_title = 0x7f130c52;
    /**
     * The wp_reportable_issue_ labels occupy 0x7f130c76 to 0x7f130c7f. Each label is its own id,
     * so adding a new data label means adding a new field rather than computing an offset from
     * these.
     */
    public static int wp_reportable_issue_data_label_app_id = 0x7f130c76;
    public static int wp_reportable_issue_data_label_app_version = 0x7f130c77;
    public static int wp_reportable_issue_data_label_device_model = 0x7f130c78;
    public static int wp_reportable_issue_data_label_http_code = 0x7f130c79;
    public static int wp_reportable_issue_data_label_org_id = 0x7f130c7a;
    public static int wp_reportable_issue_data_label_org_name = 0x7f130c7b;
    public static int wp_reportable_issue_data_label_os_version = 0x7f130c7c;
    public static int wp_reportable_issue_data_label_time = 0x7f130c7d;
    public static int wp_reportable_issue_data_label_url = 0x7f130c7e;
    public static int wp_reportable_issue_header_do_not_delete = 0x7f130c7f;
    /**
     * wp_test_string_with_params is an ordinary id like the others; its name alone does not show
     * how many format arguments the text expects.
     */
    public static int wp_test_string_with_params = 0x7f130d2e;
    public static int wp_today = 0x7f130d65;
    public static int wp_todo_education_question_subject = 0x7f130d94;
    /**
     * wp_tomorrow at 0x7f130e5f comes after wp_todo_education_question_subject at 0x7f130d94.
     * 0xe5f minus 0xd94 is 0xcb, or 203, so 202 values are unnamed between them.
     */
    public static int wp_tomorrow = 0x7f130e5f;
    /**
     * The wp_tool_tops_ fields are read under those exact names; a reference spelled any other way
     * does not compile against this class.
     */
    public static int wp_tool_tops_clear_cookies = 0x7f130e60;
    public static int wp_tool_tops_clear_logout_request = 0x7f130e61;
    public static int wp_tool_tops_clear_manager = 0x7f130e62;
    public static int wp_tool_tops_fast_keep_alive = 0x7f130e63;
    public static int wp_tool_tops_no_cache_urls = 0x7f130e64;
    /**
     * wp_web_view_generic_crash_message at 0x7f130fab sits 0x147, or 327, above
     * wp_tool_tops_no_cache_urls at 0x7f130e64. It sorts ahead of wp_webview_ because an
     * underscore comes before a lowercase letter in character order.
     */
    public static int wp_web_view_generic_crash_message = 0x7f130fab;
    public static int wp_webview_not_supported = 0x7f130fc7;
    public static int wp_webview_print_error = 0x7f130fc8;
    /**
     * wp_webview_print_job_name holds the highest value here, 0x7f130fc9, which is 2131955657 in
     * decimal. From 0x7f130020 to this value there are 4010 possible ids but only 455 fields, so
     * most values in that span have no name in this class.
     */
    public static int wp_webview_print_job_name = 0x7f130fc9;

    /**
     * A private, empty constructor blocks instantiation from outside the class, so fields are read
     * only through the class name.
     */
    private R$string() {
    }
}
