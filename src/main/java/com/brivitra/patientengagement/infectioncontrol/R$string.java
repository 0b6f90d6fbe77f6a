/*
 * Binds fixed names to int identifiers and does nothing else: each public static field pairs one
 * name with one hexadecimal value, and no code here reads, combines or changes them. Callers read
 * a field by its qualified name, and the first such read triggers initialization of the class,
 * which assigns every field before the read returns, so callers never see the default zero. The
 * fields are not final, so they are ordinary static variables rather than compile-time constants.
 * Values rise strictly from each field to the next down the listing, so no two names share a
 * number, but the steps between neighbours vary.
 */
package com.brivitra.patientengagement.infectioncontrol;

/**
 * Final, with the private constructor at the end, so the class cannot be subclassed or
 * instantiated from outside and serves only as a namespace for static reads such as
 * R$string.wp_generic_ok. Because no field is final, none is a constant variable in the Java
 * sense: a reference elsewhere compiles to a read of the field's current value rather than a copy
 * of the number, and none can appear as a case label in a switch statement, which requires
 * constant expressions, so code that branches on these ids needs if/else chains or a map.
 */
public final class R$string {
    /**
     * 0x7f130020 is 2131951648 in decimal and the smallest value in the listing; the largest, at
     * the last field, is 0x7f130fc9, or 2131955657. Both are below Integer.MAX_VALUE (0x7fffffff,
     * 2147483647), so every value here is a positive int, and a log that prints these ids in
     * decimal shows figures in that range. Subtracting one id from another cannot overflow, since
     * the widest spread is 0xfa9, which is 4009.
     */
    public static int abc_action_bar_home_description = 0x7f130020;
    public static int abc_action_bar_up_description = 0x7f130021;
    public static int abc_action_menu_overflow_description = 0x7f130022;
    public static int abc_action_mode_done = 0x7f130023;
    public static int abc_activity_chooser_view_see_all = 0x7f130024;
    public static int abc_activitychooserview_choose_application = 0x7f130025;
    /**
     * abc_capital_off and abc_capital_on hold adjacent values, 0x7f130026 and 0x7f130027, but
     * adjacency is only a property of where they sit in the listing; nothing here links the two
     * names, so code should not reach one from the other by adding or subtracting one.
     */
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
     * The value steps from 0x7f13003b here to 0x7f13003d at the next field, skipping 0x7f13003c,
     * so a field's value cannot be found by counting its position from the first field. Worked
     * through: this field is 27 places after abc_action_bar_home_description and does hold 0x20 +
     * 27 = 0x3b, but the next field, 28 places down, would be predicted as 0x3c while it really
     * holds 0x3d. Any lookup must go through the field name.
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
     * The seven fields beginning call_notification_ hold the unbroken run 0x7f130046 through
     * 0x7f13004c (0x4c − 0x46 = 6 steps, plus the first). A shared prefix gives no grouping object
     * here: there is no array, enum or list over these names, so code that needs several of them
     * must reference each one itself.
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
     * The fifteen common_google_play_services_ fields run without a break from 0x7f130053 to
     * 0x7f130061 (0x61 − 0x53 = 14 steps, plus the first), the same as the call_notification_ run
     * above. A change that needs to treat such a run as a set has to name each field, since a
     * range check from its first to its last value would depend on the present numbering.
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
    /**
     * confirm_device_credential_password, copy_toast_msg and the following default_ fields
     * continue the run from 0x7f130065; the run ends at default_popup_window_title, whose
     * successor steps past one value.
     */
    public static int confirm_device_credential_password = 0x7f130065;
    public static int copy_toast_msg = 0x7f130066;
    /**
     * default_error_message (0x7f130067) and default_error_msg (0x7f130068) are two separate
     * fields with different values despite their close names, so swapping one for the other
     * changes the identifier a caller receives; choose by the exact name.
     */
    public static int default_error_message = 0x7f130067;
    public static int default_error_msg = 0x7f130068;
    public static int default_popup_window_title = 0x7f130069;
    /**
     * The step from 0x7f130069 at default_popup_window_title to 0x7f13006b here skips one value,
     * the second single skip so far after the one at androidx_startup.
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
    /**
     * The five fingerprint_error_ fields hold 0x7f13007a through 0x7f13007e in a row, with
     * fingerprint_not_recognized continuing at 0x7f13007f; as elsewhere, the class offers no
     * mapping from an error code to one of these, so such a mapping lives with the caller.
     */
    public static int fingerprint_error_hw_not_available = 0x7f13007a;
    public static int fingerprint_error_hw_not_present = 0x7f13007b;
    public static int fingerprint_error_lockout = 0x7f13007c;
    public static int fingerprint_error_no_fingerprints = 0x7f13007d;
    public static int fingerprint_error_user_canceled = 0x7f13007e;
    public static int fingerprint_not_recognized = 0x7f13007f;
    public static int fingerprint_or_screen_lock_prompt_message = 0x7f130080;
    public static int fingerprint_prompt_message = 0x7f130081;
    /**
     * After fingerprint_prompt_message at 0x7f130081 the next value is 0x7f130084, a step of
     * three, and the step from generic_error_user_canceled to gpay_logo_description below is five
     * (0x86 to 0x8b). Steps of different sizes occur throughout, so the spacing between neighbours
     * carries no meaning that code can depend on.
     */
    public static int generic_error_no_device_credential = 0x7f130084;
    public static int generic_error_no_keyguard = 0x7f130085;
    public static int generic_error_user_canceled = 0x7f130086;
    public static int gpay_logo_description = 0x7f13008b;
    public static int hide_bottom_view_on_scroll_behavior = 0x7f13008c;
    public static int icon_content_description = 0x7f13008d;
    public static int in_progress = 0x7f13008e;
    public static int indeterminate = 0x7f13008f;
    public static int item_view_role_description = 0x7f130090;
    /**
     * The sixteen m3_ fields hold 0x7f130091 through 0x7f1300a0 without a break (0xa0 − 0x91 = 15
     * steps, plus the first). Names such as m3_ref_typeface_brand_medium are legal Java
     * identifiers because a digit may follow the first character.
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
     * The material_ fields carry on the same run from 0x7f1300a1 to 0x7f1300b6, so the change of
     * prefix from m3_ to material_ brings no step larger than one in the values.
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
     * The mtrl_ fields begin here at 0x7f1300b7 and continue unbroken through
     * mtrl_timepicker_confirm at 0x7f1300f4, sixty-two values in a row (0xf4 − 0xb7 = 61 steps,
     * plus the first).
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
    /**
     * The thirty-seven mtrl_picker_ fields fill 0x7f1300c6 through 0x7f1300ea in order (0xea −
     * 0xc6 = 36 steps, plus the first); the fields beginning mtrl_picker_range_header_ and
     * mtrl_picker_text_input_ inside this run are separate entries, with no shared parent value
     * that a caller could offset from.
     */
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
    /**
     * The mtrl_switch_ fields hold 0x7f1300eb through 0x7f1300f2 and are immediately followed by
     * the two mtrl_timepicker_ fields, so this stretch of the listing has no skipped value.
     */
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
     * off and on are the shortest names in the listing; neither is a Java keyword, so both are
     * valid field names. Their values, 0x7f1300f7 and 0x7f1300f8, are unrelated to abc_capital_off
     * and abc_capital_on (0x7f130026 and 0x7f130027), so code that needs one pair must not use the
     * other pair's fields.
     */
    public static int off = 0x7f1300f7;
    public static int on = 0x7f1300f8;
    public static int password_toggle_content_description = 0x7f1300f9;
    public static int path_password_eye = 0x7f1300fa;
    public static int path_password_eye_mask_strike_through = 0x7f1300fb;
    public static int path_password_eye_mask_visible = 0x7f1300fc;
    public static int path_password_strike_through = 0x7f1300fd;
    /**
     * The value steps from 0x7f1300fd at path_password_strike_through to 0x7f1300ff here, skipping
     * 0x7f1300fe, and then runs unbroken to wallet_buy_button_place_holder at 0x7f130119.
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
     * Values jump here from 0x7f130119 to 0x7f1303cd, a step of 0x2b4, or 692. A numeric literal
     * copied from this listing into other code matches only while the field keeps the same value;
     * since the fields are not final, any later assignment to the field is not reflected in such a
     * literal, so comparisons should read the field.
     */
    public static int wp_community_data_has_error = 0x7f1303cd;
    public static int wp_community_data_is_updating = 0x7f1303ce;
    /**
     * The step from 0x7f1303ce to 0x7f1303d1 skips two values, and further down this group the
     * steps grow to six (0x7f1303d4 to 0x7f1303da) and ten (0x7f1303dc to 0x7f1303e6), so even
     * within one name prefix the values are not a continuous range.
     */
    public static int wp_community_deeplink_error_message = 0x7f1303d1;
    public static int wp_community_deeplink_error_message_no_org_name = 0x7f1303d2;
    public static int wp_community_dismiss_error = 0x7f1303d3;
    public static int wp_community_generic_connection_error = 0x7f1303d4;
    public static int wp_community_inactive_account_error = 0x7f1303da;
    public static int wp_community_information_for_title = 0x7f1303db;
    public static int wp_community_information_for_title_single = 0x7f1303dc;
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
     * The wp_community_update_banner_ fields start at 0x7f1303f4 after a step of six from
     * wp_community_tap_for_details_message and then run unbroken to 0x7f130401.
     */
    public static int wp_community_update_banner_dismiss_button = 0x7f1303f4;
    public static int wp_community_update_banner_error_body = 0x7f1303f5;
    /**
     * Singular and plural forms such as the body_other_orgs pair here and the title pairs below
     * are separate fields with separate values; nothing in this class takes a count, so choosing
     * between the two forms is up to the caller.
     */
    public static int wp_community_update_banner_error_body_other_orgs = 0x7f1303f6;
    public static int wp_community_update_banner_error_body_other_orgs_plural = 0x7f1303f7;
    public static int wp_community_update_banner_error_title = 0x7f1303f8;
    public static int wp_community_update_banner_error_title_plural = 0x7f1303f9;
    public static int wp_community_update_banner_loading_title = 0x7f1303fa;
    public static int wp_community_update_banner_loading_title_no_org_names = 0x7f1303fb;
    public static int wp_community_update_banner_loading_title_plural = 0x7f1303fc;
    public static int wp_community_update_banner_standard_body = 0x7f1303fd;
    public static int wp_community_update_banner_standard_title = 0x7f1303fe;
    public static int wp_community_update_banner_standard_title_no_org_names = 0x7f1303ff;
    public static int wp_community_update_banner_standard_title_plural = 0x7f130400;
    public static int wp_community_update_banner_update_button = 0x7f130401;
    /**
     * The wp_core_ fields begin after a step of 0x40 (64) from 0x7f130401 and then fill 0x7f130441
     * through 0x7f13047d with no break, sixty-one values in a row.
     */
    public static int wp_core_accessibility_onboarding_page_control = 0x7f130441;
    public static int wp_core_ax_section_collapsed = 0x7f130442;
    public static int wp_core_ax_section_expanded = 0x7f130443;
    public static int wp_core_bar_menu_app_preferences = 0x7f130444;
    public static int wp_core_bar_menu_log_out = 0x7f130445;
    public static int wp_core_bar_menu_switch_organizations = 0x7f130446;
    public static int wp_core_biometrics_label = 0x7f130447;
    public static int wp_core_button_content_description = 0x7f130448;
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
     * Values step from 0x7f13047d to 0x7f1304e1, a gap of 0x64, or 100, then run through
     * 0x7f1304e2 before another step to 0x7f1304e8.
     */
    public static int wp_file_download_failed = 0x7f1304e1;
    public static int wp_file_download_saved = 0x7f1304e2;
    public static int wp_file_view_file_cannot_be_displayed_detailed = 0x7f1304e8;
    public static int wp_file_view_file_cannot_be_displayed_link = 0x7f1304e9;
    public static int wp_file_view_file_cannot_be_displayed_title = 0x7f1304ea;
    public static int wp_file_view_share = 0x7f1304eb;
    public static int wp_file_view_share_error = 0x7f1304ec;
    /**
     * The sixteen wp_generic_ fields are spread unevenly over 0x7f13064a to 0x7f130687, a span of
     * 0x3d (61), so most values inside that span belong to no field in this class, and a range
     * check over this prefix would accept numbers that match none of these names.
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
     * From 0x7f130687 the listing steps to 0x7f1306ba, then 0x7f1306f6 through 0x7f1306f8, then to
     * 0x7f130789, so the four wp_h2g_ and wp_header_menu_ fields sit alone between larger steps.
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
     * The wp_infection_control_ fields, 232 in all, form the longest stretch in the listing: this
     * field starts an unbroken run of 155 values from 0x7f130797 to 0x7f130831 (0x831 − 0x797 =
     * 154 steps, plus the first), and a second run follows after one skipped value.
     */
    public static int wp_infection_control_alert_banner_icon_accessibility_text = 0x7f130797;
    public static int wp_infection_control_apple_health_export_button = 0x7f130798;
    public static int wp_infection_control_apple_wallet_and_health_export_button = 0x7f130799;
    public static int wp_infection_control_covid_hx_results_header = 0x7f13079a;
    public static int wp_infection_control_covid_hx_results_notice = 0x7f13079b;
    public static int wp_infection_control_covid_hx_results_view_all = 0x7f13079c;
    public static int wp_infection_control_covid_hx_screening_high_risk = 0x7f13079d;
    public static int wp_infection_control_covid_hx_screening_low_risk = 0x7f13079e;
    public static int wp_infection_control_covid_hx_screening_no_score = 0x7f13079f;
    public static int wp_infection_control_covid_hx_screening_non_scored_exposure_reported = 0x7f1307a0;
    public static int wp_infection_control_covid_hx_screening_non_scored_no_risk_questions = 0x7f1307a1;
    public static int wp_infection_control_covid_hx_screening_non_scored_nothing_reported = 0x7f1307a2;
    public static int wp_infection_control_covid_hx_screening_non_scored_symptoms_and_exposure_reported = 0x7f1307a3;
    public static int wp_infection_control_covid_hx_screening_non_scored_symptoms_reported = 0x7f1307a4;
    public static int wp_infection_control_covid_hx_screening_positive_test = 0x7f1307a5;
    public static int wp_infection_control_covid_hx_screenings_full_notice = 0x7f1307a6;
    public static int wp_infection_control_covid_hx_screenings_header = 0x7f1307a7;
    public static int wp_infection_control_covid_hx_screenings_notice_only_recent = 0x7f1307a8;
    public static int wp_infection_control_covid_hx_test_detected = 0x7f1307a9;
    public static int wp_infection_control_covid_hx_test_not_detected = 0x7f1307aa;
    public static int wp_infection_control_covid_link_external_ax_notice = 0x7f1307ab;
    public static int wp_infection_control_covid_link_failed = 0x7f1307ac;
    public static int wp_infection_control_covid_links_header = 0x7f1307ad;
    public static int wp_infection_control_covid_screening_non_scored_exposure_reported = 0x7f1307ae;
    public static int wp_infection_control_covid_screening_non_scored_exposure_reported_subtext = 0x7f1307af;
    public static int wp_infection_control_covid_screening_non_scored_no_risk_questions = 0x7f1307b0;
    public static int wp_infection_control_covid_screening_non_scored_no_risk_questions_subtext = 0x7f1307b1;
    public static int wp_infection_control_covid_screening_non_scored_nothing_reported = 0x7f1307b2;
    public static int wp_infection_control_covid_screening_non_scored_nothing_reported_subtext = 0x7f1307b3;
    public static int wp_infection_control_covid_screening_non_scored_symptoms_and_exposure_reported = 0x7f1307b4;
    public static int wp_infection_control_covid_screening_non_scored_symptoms_and_exposure_reported_subtext = 0x7f1307b5;
    public static int wp_infection_control_covid_screening_non_scored_symptoms_reported = 0x7f1307b6;
    public static int wp_infection_control_covid_screening_non_scored_symptoms_reported_subtext = 0x7f1307b7;
    public static int wp_infection_control_covid_screening_status_not_screened = 0x7f1307b8;
    public static int wp_infection_control_covid_screening_status_not_screened_subtext_with_org = 0x7f1307b9;
    public static int wp_infection_control_covid_screening_status_screened_action_label = 0x7f1307ba;
    public static int wp_infection_control_covid_screening_status_screened_high_risk = 0x7f1307bb;
    public static int wp_infection_control_covid_screening_status_screened_low_risk = 0x7f1307bc;
    public static int wp_infection_control_covid_screening_status_screened_no_score = 0x7f1307bd;
    public static int wp_infection_control_covid_screening_status_screened_no_score_subtext = 0x7f1307be;
    public static int wp_infection_control_covid_screening_status_screened_positive_test = 0x7f1307bf;
    public static int wp_infection_control_covid_screening_status_screened_positive_test_subtext = 0x7f1307c0;
    public static int wp_infection_control_covid_screening_status_screened_zero_hours_ago = 0x7f1307c1;
    public static int wp_infection_control_covid_screening_subtext_header_label = 0x7f1307c2;
    public static int wp_infection_control_covid_subtext_view_details = 0x7f1307c3;
    public static int wp_infection_control_covid_test_status_detected = 0x7f1307c4;
    public static int wp_infection_control_covid_test_status_detected_subtext = 0x7f1307c5;
    public static int wp_infection_control_covid_test_status_not_detected = 0x7f1307c6;
    public static int wp_infection_control_covid_test_status_not_detected_subtext = 0x7f1307c7;
    public static int wp_infection_control_covid_test_status_pending = 0x7f1307c8;
    public static int wp_infection_control_covid_test_status_pending_subtext = 0x7f1307c9;
    /**
     * Fields whose names end in _subtext sit directly after the field of the same stem, for
     * example 0x7f1307c8 and 0x7f1307c9 for the pending pair above, but that adjacency is not
     * guaranteed for every stem: the tested_but_old_widget_text field here has no _subtext
     * partner, so a caller must not compute a subtext id as stem plus one.
     */
    public static int wp_infection_control_covid_test_status_tested_but_old_widget_text = 0x7f1307ca;
    public static int wp_infection_control_covid_test_status_unknown = 0x7f1307cb;
    public static int wp_infection_control_covid_test_status_unknown_subtext_with_org = 0x7f1307cc;
    public static int wp_infection_control_covid_test_subtext_collected_label = 0x7f1307cd;
    public static int wp_infection_control_covid_test_subtext_date_time_with_timezone = 0x7f1307ce;
    public static int wp_infection_control_covid_test_subtext_header_label = 0x7f1307cf;
    public static int wp_infection_control_covid_test_subtext_name_label = 0x7f1307d0;
    public static int wp_infection_control_covid_test_subtext_performed_label = 0x7f1307d1;
    public static int wp_infection_control_covid_test_subtext_resulted_label = 0x7f1307d2;
    public static int wp_infection_control_covid_test_subtext_status_label = 0x7f1307d3;
    /**
     * The vaccine status dose subtext fields fill 0x7f1307d5 through 0x7f1307db in a row; the
     * variant without_dose_number is its own field, one above dose_date, and is chosen by name
     * rather than by any flag held here.
     */
    public static int wp_infection_control_covid_vaccine_status_completed_no_doses = 0x7f1307d4;
    public static int wp_infection_control_covid_vaccine_status_dose_subtext_dose_date = 0x7f1307d5;
    public static int wp_infection_control_covid_vaccine_status_dose_subtext_dose_date_without_dose_number = 0x7f1307d6;
    public static int wp_infection_control_covid_vaccine_status_dose_subtext_givenby_label = 0x7f1307d7;
    public static int wp_infection_control_covid_vaccine_status_dose_subtext_location_label = 0x7f1307d8;
    public static int wp_infection_control_covid_vaccine_status_dose_subtext_lot_label = 0x7f1307d9;
    public static int wp_infection_control_covid_vaccine_status_dose_subtext_manufacturer_label = 0x7f1307da;
    public static int wp_infection_control_covid_vaccine_status_dose_subtext_name_label = 0x7f1307db;
    public static int wp_infection_control_covid_vaccine_status_in_progress = 0x7f1307dc;
    public static int wp_infection_control_covid_vaccine_status_incomplete_banner_text = 0x7f1307dd;
    public static int wp_infection_control_covid_vaccine_status_last_dose_subtitle = 0x7f1307de;
    public static int wp_infection_control_covid_vaccine_status_next_booster_subtitle = 0x7f1307df;
    public static int wp_infection_control_covid_vaccine_status_next_dose_subtitle = 0x7f1307e0;
    public static int wp_infection_control_covid_vaccine_status_not_started = 0x7f1307e1;
    public static int wp_infection_control_covid_vaccine_status_not_started_subtext_with_org = 0x7f1307e2;
    public static int wp_infection_control_covid_vaccine_status_unknown = 0x7f1307e3;
    public static int wp_infection_control_covid_vaccine_status_unknown_subtext = 0x7f1307e4;
    public static int wp_infection_control_covid_view_history_link = 0x7f1307e5;
    public static int wp_infection_control_dateofbirth_accessibility_label = 0x7f1307e6;
    public static int wp_infection_control_dateofbirth_label = 0x7f1307e7;
    public static int wp_infection_control_default_query_and_sync_message = 0x7f1307e8;
    public static int wp_infection_control_default_query_message = 0x7f1307e9;
    public static int wp_infection_control_default_query_title = 0x7f1307ea;
    public static int wp_infection_control_default_sync_message = 0x7f1307eb;
    public static int wp_infection_control_disable_quick_access_alert_message = 0x7f1307ec;
    public static int wp_infection_control_disable_quick_access_alert_title = 0x7f1307ed;
    public static int wp_infection_control_dismiss_button = 0x7f1307ee;
    public static int wp_infection_control_download_failed = 0x7f1307ef;
    public static int wp_infection_control_download_record_button_text = 0x7f1307f0;
    public static int wp_infection_control_download_record_in_progress = 0x7f1307f1;
    public static int wp_infection_control_download_taking_long = 0x7f1307f2;
    public static int wp_infection_control_enable_status_preview_toggle_label = 0x7f1307f3;
    public static int wp_infection_control_enter_vaccine_details_button_text = 0x7f1307f4;
    public static int wp_infection_control_external_onboarding_link_accessibility_note = 0x7f1307f5;
    public static int wp_infection_control_failed_query_message = 0x7f1307f6;
    public static int wp_infection_control_failed_query_title = 0x7f1307f7;
    public static int wp_infection_control_failed_query_try_again_or_enter_details = 0x7f1307f8;
    public static int wp_infection_control_failed_sync_title = 0x7f1307f9;
    public static int wp_infection_control_failed_sync_try_again_or_enter_details = 0x7f1307fa;
    public static int wp_infection_control_information_banner_icon_accessibility_text = 0x7f1307fb;
    public static int wp_infection_control_information_from = 0x7f1307fc;
    public static int wp_infection_control_learn_more_button = 0x7f1307fd;
    public static int wp_infection_control_learn_more_warning_unreconciled_vaccines = 0x7f1307fe;
    public static int wp_infection_control_learn_more_warning_unsupported_orgs = 0x7f1307ff;
    public static int wp_infection_control_loading_query_message = 0x7f130800;
    public static int wp_infection_control_loading_query_title = 0x7f130801;
    public static int wp_infection_control_no_data_query_title = 0x7f130802;
    public static int wp_infection_control_no_data_sync_contact_provider = 0x7f130803;
    public static int wp_infection_control_no_data_sync_enter_details = 0x7f130804;
    public static int wp_infection_control_no_data_sync_title = 0x7f130805;
    public static int wp_infection_control_os_wallet_add_to_apple_wallet_accessibility_label = 0x7f130806;
    public static int wp_infection_control_os_wallet_add_to_apple_wallet_and_health_accessibility_label = 0x7f130807;
    public static int wp_infection_control_os_wallet_works_with_apple_health_accessibility_label = 0x7f130808;
    /**
     * The prelogin_ and prelogincovid_ fields run together from 0x7f130809 to 0x7f130825; their
     * names differ only by an underscore after prelogin, so a search by prefix that includes the
     * underscore finds only the first set.
     */
    public static int wp_infection_control_prelogin_covid_enabled = 0x7f130809;
    public static int wp_infection_control_prelogin_covid_expand_button = 0x7f13080a;
    public static int wp_infection_control_prelogin_covid_general_loading_error = 0x7f13080b;
    public static int wp_infection_control_prelogin_covid_hide_button = 0x7f13080c;
    public static int wp_infection_control_prelogin_covid_loading_text = 0x7f13080d;
    public static int wp_infection_control_prelogin_covid_lost_access = 0x7f13080e;
    public static int wp_infection_control_prelogin_covid_primary_text = 0x7f13080f;
    public static int wp_infection_control_prelogin_nudge_primary_text = 0x7f130810;
    public static int wp_infection_control_prelogin_onboarding_confirmation_decline_button = 0x7f130811;
    public static int wp_infection_control_prelogin_onboarding_confirmation_enable_button = 0x7f130812;
    public static int wp_infection_control_prelogin_onboarding_confirmation_lost_device_mobile_unlink = 0x7f130813;
    public static int wp_infection_control_prelogin_onboarding_confirmation_lost_device_text = 0x7f130814;
    public static int wp_infection_control_prelogin_onboarding_confirmation_overview_demo_item = 0x7f130815;
    public static int wp_infection_control_prelogin_onboarding_confirmation_overview_intro_text = 0x7f130816;
    public static int wp_infection_control_prelogin_onboarding_confirmation_overview_tests_item = 0x7f130817;
    public static int wp_infection_control_prelogin_onboarding_confirmation_overview_title = 0x7f130818;
    public static int wp_infection_control_prelogin_onboarding_confirmation_overview_vaccs_item = 0x7f130819;
    public static int wp_infection_control_prelogin_onboarding_description = 0x7f13081a;
    public static int wp_infection_control_prelogin_onboarding_description_no_test_results = 0x7f13081b;
    public static int wp_infection_control_prelogin_onboarding_dismissed_toast = 0x7f13081c;
    public static int wp_infection_control_prelogin_onboarding_title = 0x7f13081d;
    public static int wp_infection_control_prelogincovid_inuse_message_and_passcode = 0x7f13081e;
    public static int wp_infection_control_prelogincovid_inuse_message_and_secondarylogin = 0x7f13081f;
    public static int wp_infection_control_prelogincovid_overwrite_alert_message = 0x7f130820;
    public static int wp_infection_control_prelogincovid_overwrite_alert_replace_button = 0x7f130821;
    public static int wp_infection_control_prelogincovid_overwrite_alert_title = 0x7f130822;
    public static int wp_infection_control_prelogincovid_toggle_error = 0x7f130823;
    public static int wp_infection_control_prelogincovid_toggle_off_alert_message = 0x7f130824;
    public static int wp_infection_control_prelogincovid_toggle_off_alert_title = 0x7f130825;
    public static int wp_infection_control_qr_display_button = 0x7f130826;
    public static int wp_infection_control_qr_display_mychart_epic_logo_accessibility_label = 0x7f130827;
    public static int wp_infection_control_qr_display_prelogin_hide = 0x7f130828;
    public static int wp_infection_control_qr_display_test_result_barcode_accessibility_label = 0x7f130829;
    public static int wp_infection_control_qr_display_test_result_set_number = 0x7f13082a;
    public static int wp_infection_control_qr_display_vaccination_barcode_accessibility_label = 0x7f13082b;
    public static int wp_infection_control_qr_display_vaccination_set_number = 0x7f13082c;
    public static int wp_infection_control_qr_error_body = 0x7f13082d;
    public static int wp_infection_control_qr_error_title = 0x7f13082e;
    public static int wp_infection_control_query_primary_button_text = 0x7f13082f;
    public static int wp_infection_control_query_secondary_button_text = 0x7f130830;
    public static int wp_infection_control_quick_access_options_header = 0x7f130831;
    /**
     * The value steps from 0x7f130831 at quick_access_options_header to 0x7f130833 here, skipping
     * 0x7f130832, and a second unbroken run of 77 values continues to 0x7f13087f at the end of the
     * wp_infection_control_ group (0x87f − 0x833 = 76 steps, plus the first).
     */
    public static int wp_infection_control_recon_confirm_add_popup_button = 0x7f130833;
    public static int wp_infection_control_recon_confirm_add_popup_message = 0x7f130834;
    public static int wp_infection_control_recon_confirm_add_popup_title = 0x7f130835;
    public static int wp_infection_control_recon_confirm_back_popup_button = 0x7f130836;
    public static int wp_infection_control_recon_confirm_remove_popup_button = 0x7f130837;
    public static int wp_infection_control_recon_confirm_remove_popup_button_no_questionnaire = 0x7f130838;
    public static int wp_infection_control_recon_confirm_remove_popup_message = 0x7f130839;
    public static int wp_infection_control_recon_confirm_remove_popup_message_no_questionnaire = 0x7f13083a;
    public static int wp_infection_control_recon_confirm_remove_popup_title = 0x7f13083b;
    public static int wp_infection_control_recon_confirm_remove_popup_title_no_questionnaire = 0x7f13083c;
    public static int wp_infection_control_recon_confirm_vaccination = 0x7f13083d;
    public static int wp_infection_control_recon_deny_vaccination = 0x7f13083e;
    public static int wp_infection_control_recon_deny_vaccination_no_questionnaire = 0x7f13083f;
    public static int wp_infection_control_recon_enter_details = 0x7f130840;
    public static int wp_infection_control_recon_enter_details_add_dose = 0x7f130841;
    public static int wp_infection_control_recon_requires_review_warning = 0x7f130842;
    public static int wp_infection_control_recon_send_careteam_message_title = 0x7f130843;
    public static int wp_infection_control_recon_vaccination_deleted_title = 0x7f130844;
    public static int wp_infection_control_recon_vaccination_error_message = 0x7f130845;
    public static int wp_infection_control_recon_vaccination_error_title = 0x7f130846;
    public static int wp_infection_control_recon_vaccination_verified_message = 0x7f130847;
    public static int wp_infection_control_recon_vaccination_verified_title = 0x7f130848;
    public static int wp_infection_control_smart_health_card_definition_text = 0x7f130849;
    public static int wp_infection_control_smart_health_card_definition_title = 0x7f13084a;
    public static int wp_infection_control_status_share_button = 0x7f13084b;
    public static int wp_infection_control_status_share_cancel = 0x7f13084c;
    public static int wp_infection_control_status_share_title = 0x7f13084d;
    public static int wp_infection_control_success_banner_icon_accessibility_text = 0x7f13084e;
    public static int wp_infection_control_success_query_message = 0x7f13084f;
    public static int wp_infection_control_success_query_title = 0x7f130850;
    public static int wp_infection_control_test_result_qr_unavailable_banner_text = 0x7f130851;
    public static int wp_infection_control_update_sources_query_registry = 0x7f130852;
    public static int wp_infection_control_update_sources_text = 0x7f130853;
    public static int wp_infection_control_update_sources_warning_unreconciled_vaccines = 0x7f130854;
    public static int wp_infection_control_vaccination_all_unreconciled_banner_title = 0x7f130855;
    public static int wp_infection_control_vaccination_all_unsupported_banner_title = 0x7f130856;
    public static int wp_infection_control_vaccination_banner_description_barcodes_not_available = 0x7f130857;
    public static int wp_infection_control_vaccination_banner_description_barcodes_not_included = 0x7f130858;
    public static int wp_infection_control_vaccination_banner_description_export = 0x7f130859;
    public static int wp_infection_control_vaccination_banner_description_main = 0x7f13085a;
    public static int wp_infection_control_vaccination_partial_unreconciled_banner_title = 0x7f13085b;
    public static int wp_infection_control_vaccination_partial_unsupported_banner_title = 0x7f13085c;
    public static int wp_infection_control_vaccination_qr_unavailable_banner_text = 0x7f13085d;
    public static int wp_infection_control_vaccination_unreconciled_banner_title = 0x7f13085e;
    public static int wp_infection_control_vaccination_unsupported_banner_title = 0x7f13085f;
    public static int wp_infection_control_vaccine_request_submitted_message = 0x7f130860;
    public static int wp_infection_control_vaccine_request_submitted_title = 0x7f130861;
    public static int wp_infection_control_vaccine_sync_learn_more_title = 0x7f130862;
    public static int wp_infection_control_vaccine_sync_try_again_or_contact_provider = 0x7f130863;
    public static int wp_infection_control_vaccine_sync_try_again_or_enter_details = 0x7f130864;
    public static int wp_infection_control_vaccine_sync_updated_information_text = 0x7f130865;
    /**
     * The wallet_export_ fields run without a break from 0x7f130866 through 0x7f13087c; the
     * selected_card and unselected_card accessibility entries inside this run are separate values,
     * 0x7f130875 and 0x7f130879, four apart.
     */
    public static int wp_infection_control_wallet_export_another_button = 0x7f130866;
    public static int wp_infection_control_wallet_export_button = 0x7f130867;
    public static int wp_infection_control_wallet_export_chooser_title = 0x7f130868;
    public static int wp_infection_control_wallet_export_definition_text = 0x7f130869;
    public static int wp_infection_control_wallet_export_definition_title = 0x7f13086a;
    public static int wp_infection_control_wallet_export_description = 0x7f13086b;
    public static int wp_infection_control_wallet_export_failed = 0x7f13086c;
    public static int wp_infection_control_wallet_export_required_description = 0x7f13086d;
    public static int wp_infection_control_wallet_export_required_title = 0x7f13086e;
    public static int wp_infection_control_wallet_export_selection_close_button = 0x7f13086f;
    public static int wp_infection_control_wallet_export_selection_description_choice = 0x7f130870;
    public static int wp_infection_control_wallet_export_selection_description_no_choice = 0x7f130871;
    public static int wp_infection_control_wallet_export_selection_export_button = 0x7f130872;
    public static int wp_infection_control_wallet_export_selection_no_options_selected = 0x7f130873;
    public static int wp_infection_control_wallet_export_selection_personal_data_disclaimer = 0x7f130874;
    public static int wp_infection_control_wallet_export_selection_selected_card_accessibility = 0x7f130875;
    public static int wp_infection_control_wallet_export_selection_test_result_card_subtext = 0x7f130876;
    public static int wp_infection_control_wallet_export_selection_test_result_card_title = 0x7f130877;
    public static int wp_infection_control_wallet_export_selection_title = 0x7f130878;
    public static int wp_infection_control_wallet_export_selection_unselected_card_accessibility = 0x7f130879;
    public static int wp_infection_control_wallet_export_selection_vaccination_card_subtext = 0x7f13087a;
    public static int wp_infection_control_wallet_export_selection_vaccination_card_title = 0x7f13087b;
    public static int wp_infection_control_wallet_export_title = 0x7f13087c;
    public static int wp_infection_control_wallet_test_result_export_unavailable_banner_text = 0x7f13087d;
    public static int wp_infection_control_wallet_vaccination_export_unavailable_banner_text = 0x7f13087e;
    public static int wp_infection_control_warning_banner_icon_accessibility_text = 0x7f13087f;
    /**
     * The wp_inline_education_view_ fields take 0x7f130880 through 0x7f130885, following straight
     * on from 0x7f13087f with a step of one, which shows that a change of prefix does not always
     * bring a step in the values.
     */
    public static int wp_inline_education_view_allergy = 0x7f130880;
    public static int wp_inline_education_view_diagnosis = 0x7f130881;
    public static int wp_inline_education_view_immunization = 0x7f130882;
    public static int wp_inline_education_view_medication = 0x7f130883;
    public static int wp_inline_education_view_procedure = 0x7f130884;
    public static int wp_inline_education_view_test_result = 0x7f130885;
    /**
     * After 0x7f130885 the listing steps by 0x17 (23) to 0x7f13089c, and the wp_language_picker_
     * fields then fill fourteen values in a row to 0x7f1308a9.
     */
    public static int wp_language_picker_button_text = 0x7f13089c;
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
    /**
     * From here the steps widen: 0x7f1308a9 to 0x7f1308c5 is 28, the next field at 0x7f130a09 is
     * 324 further on, and the one after at 0x7f130a52 adds another 73.
     */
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
    /**
     * The step from 0x7f130a59 to 0x7f130b42 is 0xe9 (233), and the next, to 0x7f130ba1 at
     * wp_pdf_download_error, is 0x5f (95), after which the ten wp_pdf_ fields run unbroken to
     * 0x7f130baa.
     */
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
     * The ten wp_permissions_prominent_disclosures_ fields fill 0x7f130bcc through 0x7f130bd5
     * after a step of 0x22 (34); each is a separate id, so code offering these by permission type
     * has to list its own mapping to them.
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
     * The ten wp_reportable_issue_ fields fill 0x7f130c76 through 0x7f130c7f in a row, after a
     * step of 0x24 (36) from the last wp_print_onboarding_ field.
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
     * The next four fields are each separated by larger steps: 0x7f130c7f to 0x7f130d2e is 175,
     * then 55 to 0x7f130d65, 47 to 0x7f130d94 and 203 to 0x7f130e5f, so these names share no run
     * of values.
     */
    public static int wp_test_string_with_params = 0x7f130d2e;
    public static int wp_today = 0x7f130d65;
    public static int wp_todo_education_question_subject = 0x7f130d94;
    public static int wp_tomorrow = 0x7f130e5f;
    /**
     * wp_tool_tops_ is the prefix as it stands; its five fields continue directly from wp_tomorrow
     * at 0x7f130e5f, taking 0x7f130e60 through 0x7f130e64.
     */
    public static int wp_tool_tops_clear_cookies = 0x7f130e60;
    public static int wp_tool_tops_clear_logout_request = 0x7f130e61;
    public static int wp_tool_tops_clear_manager = 0x7f130e62;
    public static int wp_tool_tops_fast_keep_alive = 0x7f130e63;
    public static int wp_tool_tops_no_cache_urls = 0x7f130e64;
    /**
     * The step from 0x7f130e64 to 0x7f130fab is 0x147 (327), and the last three fields follow
     * after a further step of 28, at 0x7f130fc7 through 0x7f130fc9.
     */
    public static int wp_web_view_generic_crash_message = 0x7f130fab;
    public static int wp_webview_not_supported = 0x7f130fc7;
    public static int wp_webview_print_error = 0x7f130fc8;
    /**
     * This field holds the largest value in the listing, 0x7f130fc9 (2131955657), since the values
     * rise strictly from the first field to here.
     */
    public static int wp_webview_print_job_name = 0x7f130fc9;

    /**
     * Declaring this constructor private removes the implicit public one, so new R$string() fails
     * to compile anywhere outside this class, and no code in this class calls it; the class is
     * therefore never instantiated through ordinary code and is reached only through its static
     * fields.
     */
    private R$string() {
    }
}
