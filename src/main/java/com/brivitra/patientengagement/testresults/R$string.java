/*
 * Holds a fixed table of named int identifiers, one public static field per name, in a class that
 * can never be instantiated. Nothing here computes or looks anything up. Other code reads a field
 * by its name and passes the number along, so the field name is what callers depend on and the
 * number is only what that name maps to. No field is set from another, and no field depends on any
 * call order.
 */
package com.brivitra.patientengagement.testresults;

/**
 * Serves only as a namespace for the static fields below. It is final, so it cannot be subclassed,
 * and it has no instance state.
 */
public final class R$string {
    /**
     * Private and never called here, so no instance can exist. Every member is reached through the
     * class, for example R$string.tab.
     */
    private R$string() {}

    /**
     * The fields are static but not final, so each use compiles to a run-time field read rather
     * than an inlined constant. This means a field cannot be a case label in a switch, because
     * Java requires those to be constant expressions. Branch on these values with if/else or a map
     * instead. Because nothing in Java stops an assignment to a public non-final static, a change
     * made anywhere would be seen by every later reader.
     */
    public static int abc_action_bar_home_description = 2131951648;

    public static int abc_action_bar_up_description = 2131951649;

    public static int abc_action_menu_overflow_description = 2131951650;

    public static int abc_action_mode_done = 2131951651;

    public static int abc_activity_chooser_view_see_all = 2131951652;

    public static int abc_activitychooserview_choose_application = 2131951653;

    /**
     * abc_capital_off and abc_capital_on are separate entries from off/on further down and from
     * v7_preference_off/on. They hold different numbers, so code must use the exact field it
     * means, not whichever name looks alike.
     */
    public static int abc_capital_off = 2131951654;

    public static int abc_capital_on = 2131951655;

    public static int abc_menu_alt_shortcut_label = 2131951656;

    public static int abc_menu_ctrl_shortcut_label = 2131951657;

    public static int abc_menu_delete_shortcut_label = 2131951658;

    public static int abc_menu_enter_shortcut_label = 2131951659;

    public static int abc_menu_function_shortcut_label = 2131951660;

    public static int abc_menu_meta_shortcut_label = 2131951661;

    public static int abc_menu_shift_shortcut_label = 2131951662;

    public static int abc_menu_space_shortcut_label = 2131951663;

    public static int abc_menu_sym_shortcut_label = 2131951664;

    public static int abc_prepend_shortcut_label = 2131951665;

    public static int abc_search_hint = 2131951666;

    public static int abc_searchview_description_clear = 2131951667;

    public static int abc_searchview_description_query = 2131951668;

    public static int abc_searchview_description_search = 2131951669;

    public static int abc_searchview_description_submit = 2131951670;

    public static int abc_searchview_description_voice = 2131951671;

    public static int abc_shareactionprovider_share_with = 2131951672;

    public static int abc_shareactionprovider_share_with_application = 2131951673;

    public static int abc_toolbar_collapse_description = 2131951674;

    /**
     * The values rise down the list but skip numbers. androidx_startup is 2131951675 and the next
     * field, appbar_scrolling_view_behavior, is 2131951677, so 2131951676 belongs to no field
     * here. Never derive one identifier from a neighbour by adding or subtracting one.
     */
    public static int androidx_startup = 2131951675;

    public static int appbar_scrolling_view_behavior = 2131951677;

    public static int biometric_or_screen_lock_prompt_message = 2131951678;

    public static int biometric_prompt_message = 2131951679;

    public static int bottom_sheet_behavior = 2131951680;

    public static int bottomsheet_action_collapse = 2131951681;

    public static int bottomsheet_action_expand = 2131951682;

    public static int bottomsheet_action_expand_halfway = 2131951683;

    public static int bottomsheet_drag_handle_clicked = 2131951684;

    public static int bottomsheet_drag_handle_content_description = 2131951685;

    public static int call_notification_answer_action = 2131951686;

    public static int call_notification_answer_video_action = 2131951687;

    public static int call_notification_decline_action = 2131951688;

    public static int call_notification_hang_up_action = 2131951689;

    public static int call_notification_incoming_text = 2131951690;

    public static int call_notification_ongoing_text = 2131951691;

    public static int call_notification_screening_text = 2131951692;

    public static int character_counter_content_description = 2131951693;

    public static int character_counter_overflowed_content_description = 2131951694;

    public static int character_counter_pattern = 2131951695;

    public static int clear_text_end_icon_content_description = 2131951696;

    public static int close_drawer = 2131951697;

    public static int close_sheet = 2131951698;

    public static int common_google_play_services_enable_button = 2131951699;

    public static int common_google_play_services_enable_text = 2131951700;

    public static int common_google_play_services_enable_title = 2131951701;

    public static int common_google_play_services_install_button = 2131951702;

    public static int common_google_play_services_install_text = 2131951703;

    public static int common_google_play_services_install_title = 2131951704;

    public static int common_google_play_services_notification_channel_name = 2131951705;

    public static int common_google_play_services_notification_ticker = 2131951706;

    public static int common_google_play_services_unknown_issue = 2131951707;

    public static int common_google_play_services_unsupported_text = 2131951708;

    public static int common_google_play_services_update_button = 2131951709;

    public static int common_google_play_services_update_text = 2131951710;

    public static int common_google_play_services_update_title = 2131951711;

    public static int common_google_play_services_updating_text = 2131951712;

    public static int common_google_play_services_wear_update_text = 2131951713;

    public static int common_open_on_phone = 2131951714;

    public static int common_signin_button_text = 2131951715;

    public static int common_signin_button_text_long = 2131951716;

    public static int confirm_device_credential_password = 2131951717;

    public static int copy_toast_msg = 2131951718;

    /**
     * default_error_message (2131951719) and default_error_msg (2131951720) are two distinct names
     * with distinct values. Renaming or removing one leaves the other untouched, and a caller
     * using one does not get the other's entry.
     */
    public static int default_error_message = 2131951719;

    public static int default_error_msg = 2131951720;

    public static int default_popup_window_title = 2131951721;

    /**
     * Another skipped value: default_popup_window_title is 2131951721 and dropdown_menu is
     * 2131951723. A field's position in this list cannot be turned into its value by counting.
     */
    public static int dropdown_menu = 2131951723;

    public static int error_a11y_label = 2131951724;

    public static int error_icon_content_description = 2131951725;

    public static int expand_button_title = 2131951726;

    public static int exposed_dropdown_menu_content_description = 2131951727;

    public static int fab_transformation_scrim_behavior = 2131951728;

    public static int fab_transformation_sheet_behavior = 2131951729;

    public static int face_or_screen_lock_prompt_message = 2131951730;

    public static int face_prompt_message = 2131951731;

    public static int fallback_menu_item_copy_link = 2131951732;

    public static int fallback_menu_item_open_in_browser = 2131951733;

    public static int fallback_menu_item_share_link = 2131951734;

    public static int fcm_fallback_notification_channel_label = 2131951735;

    public static int fingerprint_dialog_icon_description = 2131951736;

    public static int fingerprint_dialog_touch_sensor = 2131951737;

    public static int fingerprint_error_hw_not_available = 2131951738;

    public static int fingerprint_error_hw_not_present = 2131951739;

    public static int fingerprint_error_lockout = 2131951740;

    public static int fingerprint_error_no_fingerprints = 2131951741;

    public static int fingerprint_error_user_canceled = 2131951742;

    public static int fingerprint_not_recognized = 2131951743;

    public static int fingerprint_or_screen_lock_prompt_message = 2131951744;

    public static int fingerprint_prompt_message = 2131951745;

    /**
     * The jump here is three, from 2131951745 on fingerprint_prompt_message to 2131951748. Two
     * numbers in between belong to no field in this class.
     */
    public static int generic_error_no_device_credential = 2131951748;

    public static int generic_error_no_keyguard = 2131951749;

    public static int generic_error_user_canceled = 2131951750;

    /**
     * The jump here is five, from 2131951750 to 2131951755. Any loop that walks a numeric range
     * between two shown fields would meet values that no name here maps to.
     */
    public static int gpay_logo_description = 2131951755;

    public static int hide_bottom_view_on_scroll_behavior = 2131951756;

    public static int icon_content_description = 2131951757;

    public static int in_progress = 2131951758;

    public static int indeterminate = 2131951759;

    public static int item_view_role_description = 2131951760;

    public static int m3_exceed_max_badge_text_suffix = 2131951761;

    public static int m3_ref_typeface_brand_medium = 2131951762;

    public static int m3_ref_typeface_brand_regular = 2131951763;

    public static int m3_ref_typeface_plain_medium = 2131951764;

    public static int m3_ref_typeface_plain_regular = 2131951765;

    public static int m3_sys_motion_easing_emphasized = 2131951766;

    public static int m3_sys_motion_easing_emphasized_accelerate = 2131951767;

    public static int m3_sys_motion_easing_emphasized_decelerate = 2131951768;

    public static int m3_sys_motion_easing_emphasized_path_data = 2131951769;

    public static int m3_sys_motion_easing_legacy = 2131951770;

    public static int m3_sys_motion_easing_legacy_accelerate = 2131951771;

    public static int m3_sys_motion_easing_legacy_decelerate = 2131951772;

    public static int m3_sys_motion_easing_linear = 2131951773;

    public static int m3_sys_motion_easing_standard = 2131951774;

    public static int m3_sys_motion_easing_standard_accelerate = 2131951775;

    public static int m3_sys_motion_easing_standard_decelerate = 2131951776;

    public static int material_clock_display_divider = 2131951777;

    public static int material_clock_toggle_content_description = 2131951778;

    public static int material_hour_24h_suffix = 2131951779;

    public static int material_hour_selection = 2131951780;

    public static int material_hour_suffix = 2131951781;

    public static int material_minute_selection = 2131951782;

    public static int material_minute_suffix = 2131951783;

    public static int material_motion_easing_accelerated = 2131951784;

    public static int material_motion_easing_decelerated = 2131951785;

    public static int material_motion_easing_emphasized = 2131951786;

    public static int material_motion_easing_linear = 2131951787;

    public static int material_motion_easing_standard = 2131951788;

    public static int material_slider_range_end = 2131951789;

    public static int material_slider_range_start = 2131951790;

    public static int material_slider_value = 2131951791;

    public static int material_timepicker_am = 2131951792;

    public static int material_timepicker_clock_mode_description = 2131951793;

    public static int material_timepicker_hour = 2131951794;

    public static int material_timepicker_minute = 2131951795;

    public static int material_timepicker_pm = 2131951796;

    public static int material_timepicker_select_time = 2131951797;

    public static int material_timepicker_text_input_mode_description = 2131951798;

    public static int mtrl_badge_numberless_content_description = 2131951799;

    public static int mtrl_checkbox_button_icon_path_checked = 2131951800;

    public static int mtrl_checkbox_button_icon_path_group_name = 2131951801;

    public static int mtrl_checkbox_button_icon_path_indeterminate = 2131951802;

    public static int mtrl_checkbox_button_icon_path_name = 2131951803;

    public static int mtrl_checkbox_button_path_checked = 2131951804;

    public static int mtrl_checkbox_button_path_group_name = 2131951805;

    public static int mtrl_checkbox_button_path_name = 2131951806;

    public static int mtrl_checkbox_button_path_unchecked = 2131951807;

    public static int mtrl_checkbox_state_description_checked = 2131951808;

    public static int mtrl_checkbox_state_description_indeterminate = 2131951809;

    public static int mtrl_checkbox_state_description_unchecked = 2131951810;

    public static int mtrl_chip_close_icon_content_description = 2131951811;

    public static int mtrl_exceed_max_badge_number_content_description = 2131951812;

    public static int mtrl_exceed_max_badge_number_suffix = 2131951813;

    public static int mtrl_picker_a11y_next_month = 2131951814;

    public static int mtrl_picker_a11y_prev_month = 2131951815;

    public static int mtrl_picker_announce_current_range_selection = 2131951816;

    public static int mtrl_picker_announce_current_selection = 2131951817;

    public static int mtrl_picker_announce_current_selection_none = 2131951818;

    public static int mtrl_picker_cancel = 2131951819;

    public static int mtrl_picker_confirm = 2131951820;

    public static int mtrl_picker_date_header_selected = 2131951821;

    public static int mtrl_picker_date_header_title = 2131951822;

    public static int mtrl_picker_date_header_unselected = 2131951823;

    public static int mtrl_picker_day_of_week_column_header = 2131951824;

    public static int mtrl_picker_end_date_description = 2131951825;

    public static int mtrl_picker_invalid_format = 2131951826;

    public static int mtrl_picker_invalid_format_example = 2131951827;

    public static int mtrl_picker_invalid_format_use = 2131951828;

    public static int mtrl_picker_invalid_range = 2131951829;

    public static int mtrl_picker_navigate_to_current_year_description = 2131951830;

    public static int mtrl_picker_navigate_to_year_description = 2131951831;

    public static int mtrl_picker_out_of_range = 2131951832;

    public static int mtrl_picker_range_header_only_end_selected = 2131951833;

    public static int mtrl_picker_range_header_only_start_selected = 2131951834;

    public static int mtrl_picker_range_header_selected = 2131951835;

    public static int mtrl_picker_range_header_title = 2131951836;

    public static int mtrl_picker_range_header_unselected = 2131951837;

    public static int mtrl_picker_save = 2131951838;

    public static int mtrl_picker_start_date_description = 2131951839;

    public static int mtrl_picker_text_input_date_hint = 2131951840;

    public static int mtrl_picker_text_input_date_range_end_hint = 2131951841;

    public static int mtrl_picker_text_input_date_range_start_hint = 2131951842;

    public static int mtrl_picker_text_input_day_abbr = 2131951843;

    public static int mtrl_picker_text_input_month_abbr = 2131951844;

    public static int mtrl_picker_text_input_year_abbr = 2131951845;

    public static int mtrl_picker_today_description = 2131951846;

    public static int mtrl_picker_toggle_to_calendar_input_mode = 2131951847;

    public static int mtrl_picker_toggle_to_day_selection = 2131951848;

    public static int mtrl_picker_toggle_to_text_input_mode = 2131951849;

    public static int mtrl_picker_toggle_to_year_selection = 2131951850;

    public static int mtrl_switch_thumb_group_name = 2131951851;

    public static int mtrl_switch_thumb_path_checked = 2131951852;

    public static int mtrl_switch_thumb_path_morphing = 2131951853;

    public static int mtrl_switch_thumb_path_name = 2131951854;

    public static int mtrl_switch_thumb_path_pressed = 2131951855;

    public static int mtrl_switch_thumb_path_unchecked = 2131951856;

    public static int mtrl_switch_track_decoration_path = 2131951857;

    public static int mtrl_switch_track_path = 2131951858;

    public static int mtrl_timepicker_cancel = 2131951859;

    public static int mtrl_timepicker_confirm = 2131951860;

    public static int navigation_menu = 2131951861;

    public static int not_selected = 2131951862;

    public static int off = 2131951863;

    public static int on = 2131951864;

    public static int password_toggle_content_description = 2131951865;

    public static int path_password_eye = 2131951866;

    public static int path_password_eye_mask_strike_through = 2131951867;

    public static int path_password_eye_mask_visible = 2131951868;

    public static int path_password_strike_through = 2131951869;

    /**
     * path_password_strike_through is 2131951869 and range_end is 2131951871, one more skipped
     * number inside an otherwise consecutive run.
     */
    public static int range_end = 2131951871;

    public static int range_start = 2131951872;

    public static int screen_lock_prompt_message = 2131951873;

    public static int search_menu_title = 2131951874;

    public static int searchbar_scrolling_view_behavior = 2131951875;

    public static int searchview_clear_text_content_description = 2131951876;

    public static int searchview_navigation_content_description = 2131951877;

    public static int selected = 2131951878;

    public static int side_sheet_accessibility_pane_title = 2131951879;

    public static int side_sheet_behavior = 2131951880;

    public static int status_bar_notification_info_overflow = 2131951881;

    public static int summary_collapsed_preference_list = 2131951882;

    public static int switch_role = 2131951883;

    public static int tab = 2131951884;

    public static int template_percent = 2131951885;

    public static int tooltip_description = 2131951886;

    public static int tooltip_label = 2131951887;

    public static int use_biometric_label = 2131951888;

    public static int use_biometric_or_screen_lock_label = 2131951889;

    public static int use_face_label = 2131951890;

    public static int use_face_or_screen_lock_label = 2131951891;

    public static int use_fingerprint_label = 2131951892;

    public static int use_fingerprint_or_screen_lock_label = 2131951893;

    public static int use_screen_lock_label = 2131951894;

    public static int v7_preference_off = 2131951895;

    public static int v7_preference_on = 2131951896;

    public static int wallet_buy_button_place_holder = 2131951897;

    /**
     * The values jump by 692 here, from 2131951897 on wallet_buy_button_place_holder to
     * 2131952589. From this point the wp_ fields are spread thinly across a wider range than the
     * fields above.
     */
    public static int wp_community_data_has_error = 2131952589;

    public static int wp_community_data_is_updating = 2131952590;

    public static int wp_community_deeplink_error_message = 2131952593;

    public static int wp_community_deeplink_error_message_no_org_name = 2131952594;

    public static int wp_community_dismiss_error = 2131952595;

    public static int wp_community_generic_connection_error = 2131952596;

    /**
     * The values skip from 2131952596 to 2131952602. The wp_community_ names are grouped together
     * by prefix, but their numbers are not contiguous.
     */
    public static int wp_community_inactive_account_error = 2131952602;

    public static int wp_community_information_for_title = 2131952603;

    public static int wp_community_information_for_title_single = 2131952604;

    /**
     * The gap here is ten, from 2131952604 to 2131952614. After it, wp_community_organization_*
     * runs unbroken from 2131952614 to 2131952622.
     */
    public static int wp_community_organization_dxr_warning = 2131952614;

    public static int wp_community_organization_last_refresh_date = 2131952615;

    public static int wp_community_organization_out_of_date_missing = 2131952616;

    public static int wp_community_organization_out_of_date_warning = 2131952617;

    public static int wp_community_organization_out_of_date_warning_testresult = 2131952618;

    public static int wp_community_organization_up_to_date = 2131952619;

    public static int wp_community_outside_organization_label = 2131952620;

    public static int wp_community_outside_organization_name_label = 2131952621;

    public static int wp_community_tap_for_details_message = 2131952622;

    /**
     * The wp_community_update_banner_* fields form one unbroken run from 2131952628 to 2131952641:
     * fourteen names, fourteen consecutive values. This holds only for this block and is not a
     * rule of the class.
     */
    public static int wp_community_update_banner_dismiss_button = 2131952628;

    public static int wp_community_update_banner_error_body = 2131952629;

    public static int wp_community_update_banner_error_body_other_orgs = 2131952630;

    public static int wp_community_update_banner_error_body_other_orgs_plural = 2131952631;

    public static int wp_community_update_banner_error_title = 2131952632;

    public static int wp_community_update_banner_error_title_plural = 2131952633;

    public static int wp_community_update_banner_loading_title = 2131952634;

    public static int wp_community_update_banner_loading_title_no_org_names = 2131952635;

    public static int wp_community_update_banner_loading_title_plural = 2131952636;

    public static int wp_community_update_banner_standard_body = 2131952637;

    public static int wp_community_update_banner_standard_title = 2131952638;

    public static int wp_community_update_banner_standard_title_no_org_names = 2131952639;

    public static int wp_community_update_banner_standard_title_plural = 2131952640;

    public static int wp_community_update_banner_update_button = 2131952641;

    /**
     * The values jump by 64 here, from 2131952641 to 2131952705. The wp_core_ block then runs
     * without gaps up to 2131952765 on wp_core_validation_specialcharacters_title.
     */
    public static int wp_core_accessibility_onboarding_page_control = 2131952705;

    public static int wp_core_ax_section_collapsed = 2131952706;

    public static int wp_core_ax_section_expanded = 2131952707;

    public static int wp_core_bar_menu_app_preferences = 2131952708;

    public static int wp_core_bar_menu_log_out = 2131952709;

    public static int wp_core_bar_menu_switch_organizations = 2131952710;

    public static int wp_core_biometrics_label = 2131952711;

    public static int wp_core_button_content_description = 2131952712;

    /**
     * The name ends in _ios but is an ordinary entry like the rest. Nothing in this class ties a
     * field to a platform; the suffix is part of the name and must be kept as written.
     */
    public static int wp_core_camera_missing_permissions_message_ios = 2131952713;

    public static int wp_core_camera_missing_permissions_title = 2131952714;

    public static int wp_core_filechooser_attachmenterror = 2131952715;

    public static int wp_core_filechooser_attachmenttitle = 2131952716;

    public static int wp_core_filechooser_choosefile = 2131952717;

    public static int wp_core_filechooser_choosephoto = 2131952718;

    public static int wp_core_filechooser_choosevideo = 2131952719;

    public static int wp_core_filechooser_takenewphoto = 2131952720;

    public static int wp_core_filechooser_takenewvideo = 2131952721;

    public static int wp_core_generic_continue = 2131952722;

    public static int wp_core_generic_no = 2131952723;

    public static int wp_core_generic_warning = 2131952724;

    public static int wp_core_generic_yes = 2131952725;

    public static int wp_core_imagecouldnotberetrieved = 2131952726;

    public static int wp_core_link_content_description = 2131952727;

    public static int wp_core_mychartweb_close = 2131952728;

    public static int wp_core_mychartweb_download = 2131952729;

    public static int wp_core_mychartweb_download_description = 2131952730;

    public static int wp_core_mychartweb_download_no = 2131952731;

    public static int wp_core_mychartweb_download_toast = 2131952732;

    public static int wp_core_mychartweb_download_yes = 2131952733;

    public static int wp_core_mychartweb_noapp = 2131952734;

    public static int wp_core_mychartweb_opennewapp = 2131952735;

    public static int wp_core_mychartweb_opennewapp_no = 2131952736;

    public static int wp_core_mychartweb_opennewapp_yes = 2131952737;

    public static int wp_core_onboarding_back = 2131952738;

    public static int wp_core_onboarding_complete = 2131952739;

    public static int wp_core_onboarding_how_to_video = 2131952740;

    public static int wp_core_onboarding_next = 2131952741;

    public static int wp_core_onboarding_skip = 2131952742;

    public static int wp_core_permissions_error_title = 2131952743;

    public static int wp_core_permissions_file_select_error_message = 2131952744;

    public static int wp_core_permissions_nevermind_button = 2131952745;

    public static int wp_core_permissions_photo_select_error_message = 2131952746;

    public static int wp_core_permissions_photo_take_error_message = 2131952747;

    public static int wp_core_permissions_set_permissions_button = 2131952748;

    public static int wp_core_permissions_video_select_error_message = 2131952749;

    public static int wp_core_permissions_video_take_error_message = 2131952750;

    public static int wp_core_tutorial_title = 2131952751;

    public static int wp_core_tutorials_back = 2131952752;

    public static int wp_core_tutorials_close = 2131952753;

    public static int wp_core_tutorials_close_content_description = 2131952754;

    public static int wp_core_tutorials_done_button_accessibility_hint = 2131952755;

    public static int wp_core_tutorials_done_button_accessibility_label = 2131952756;

    public static int wp_core_tutorials_forward = 2131952757;

    public static int wp_core_tutorials_more_help = 2131952758;

    public static int wp_core_tutorials_next_button_accessibility_hint = 2131952759;

    public static int wp_core_tutorials_next_button_accessibility_label = 2131952760;

    public static int wp_core_tutorials_previous_button_accessibility_hint = 2131952761;

    public static int wp_core_tutorials_previous_button_accessibility_label = 2131952762;

    public static int wp_core_tutorials_progress_accessibility_label = 2131952763;

    public static int wp_core_validation_specialcharacters_message = 2131952764;

    public static int wp_core_validation_specialcharacters_title = 2131952765;

    /**
     * The values jump by 100 here, from 2131952765 to 2131952865, and skip again inside the
     * wp_file_ group, from 2131952866 to 2131952872.
     */
    public static int wp_file_download_failed = 2131952865;

    public static int wp_file_download_saved = 2131952866;

    public static int wp_file_view_file_cannot_be_displayed_detailed = 2131952872;

    public static int wp_file_view_file_cannot_be_displayed_link = 2131952873;

    public static int wp_file_view_file_cannot_be_displayed_title = 2131952874;

    public static int wp_file_view_share = 2131952875;

    public static int wp_file_view_share_error = 2131952876;

    /**
     * The largest single jump in the wp_ range is here, from 2131952876 to 2131953226, a
     * difference of 350.
     */
    public static int wp_generic_cancel = 2131953226;

    public static int wp_generic_download_failed_message = 2131953237;

    public static int wp_generic_error = 2131953238;

    public static int wp_generic_file_share_warning = 2131953242;

    public static int wp_generic_file_share_warning_yes_dont_ask_again = 2131953243;

    public static int wp_generic_go_to_settings = 2131953246;

    /**
     * wp_generic_ fields are sparse: 2131953248 is followed by 2131953263 and then 2131953270.
     * Consecutive fields in this list are often far apart in value.
     */
    public static int wp_generic_h2g_info_for = 2131953248;

    public static int wp_generic_missingapplicationbrowser = 2131953263;

    public static int wp_generic_more_info = 2131953270;

    public static int wp_generic_more_info_ax_hint = 2131953271;

    public static int wp_generic_networkerror = 2131953272;

    public static int wp_generic_networkerrortitle = 2131953273;

    public static int wp_generic_ok = 2131953276;

    public static int wp_generic_save = 2131953282;

    public static int wp_generic_servererror = 2131953284;

    public static int wp_generic_show_more = 2131953287;

    public static int wp_h2g_dismiss_content_description = 2131953338;

    public static int wp_header_menu_accessibility_hint = 2131953398;

    public static int wp_header_menu_accessibility_label = 2131953399;

    public static int wp_header_menu_error_toast = 2131953400;

    public static int wp_how_to_close = 2131953545;

    public static int wp_how_to_learning_topics_label = 2131953546;

    public static int wp_how_to_vaccination_credential_access_video_description = 2131953547;

    public static int wp_how_to_vaccination_credential_access_video_title = 2131953548;

    public static int wp_how_to_video_header = 2131953549;

    public static int wp_how_to_video_share_everywhere_description = 2131953550;

    public static int wp_how_to_video_share_everywhere_title = 2131953551;

    public static int wp_how_to_video_thumbnail_accessibility = 2131953552;

    public static int wp_how_to_video_video_visit_description = 2131953553;

    public static int wp_how_to_video_video_visit_title = 2131953554;

    public static int wp_how_to_watch_more = 2131953555;

    /**
     * The six wp_inline_education_view_* fields hold the consecutive values 2131953792 through
     * 2131953797, one per field in alphabetical order.
     */
    public static int wp_inline_education_view_allergy = 2131953792;

    public static int wp_inline_education_view_diagnosis = 2131953793;

    public static int wp_inline_education_view_immunization = 2131953794;

    public static int wp_inline_education_view_medication = 2131953795;

    public static int wp_inline_education_view_procedure = 2131953796;

    public static int wp_inline_education_view_test_result = 2131953797;

    public static int wp_language_picker_button_text = 2131953820;

    public static int wp_language_picker_custom_locale_disclaimer_dialog_confirm_button = 2131953821;

    public static int wp_language_picker_custom_locale_disclaimer_dialog_text = 2131953822;

    public static int wp_language_picker_custom_locale_disclaimer_dialog_title = 2131953823;

    public static int wp_language_picker_description = 2131953824;

    public static int wp_language_picker_jump_to_settings_alert_description = 2131953825;

    public static int wp_language_picker_stored_locale_no_longer_allowed_notification = 2131953826;

    public static int wp_language_picker_system_default_row_primary_text = 2131953827;

    public static int wp_language_picker_system_default_row_secondary_text = 2131953828;

    public static int wp_language_picker_title = 2131953829;

    public static int wp_language_picker_unsaved_changes_dialog_negative_button = 2131953830;

    public static int wp_language_picker_unsaved_changes_dialog_text = 2131953831;

    public static int wp_language_picker_unsaved_changes_dialog_text_default = 2131953832;

    public static int wp_language_picker_unsaved_changes_dialog_title = 2131953833;

    public static int wp_loadingdialog_general = 2131953861;

    /**
     * The values jump from wp_loadingdialog_general at 2131953861 to 2131954185.
     */
    public static int wp_menu_print_option = 2131954185;

    public static int wp_mychart_custom_feature_external_launch_no = 2131954258;

    public static int wp_mychart_custom_feature_external_launch_title = 2131954259;

    public static int wp_mychart_custom_feature_external_launch_yes = 2131954260;

    public static int wp_mychart_feature_to_browser_message = 2131954261;

    public static int wp_mychart_feature_to_browser_no = 2131954262;

    public static int wp_mychart_feature_to_browser_title = 2131954263;

    public static int wp_mychart_feature_to_browser_yes = 2131954264;

    public static int wp_mychart_feature_to_browser_yes_always = 2131954265;

    public static int wp_org_selection_scan_qr_code = 2131954498;

    public static int wp_pdf_download_error = 2131954593;

    public static int wp_pdf_download_message = 2131954594;

    public static int wp_pdf_download_success = 2131954595;

    public static int wp_pdf_download_title = 2131954596;

    public static int wp_pdf_no_permission = 2131954597;

    public static int wp_pdf_viewer_load_error = 2131954598;

    public static int wp_pdf_viewer_page_number = 2131954599;

    public static int wp_pdf_viewer_password_error = 2131954600;

    public static int wp_pdf_viewer_version_error = 2131954601;

    public static int wp_pdf_yes_download = 2131954602;

    /**
     * The wp_permissions_prominent_disclosures_* fields run consecutively from 2131954636 (agree)
     * to 2131954645 (storage): ten names, ten values.
     */
    public static int wp_permissions_prominent_disclosures_agree = 2131954636;

    public static int wp_permissions_prominent_disclosures_bluetooth = 2131954637;

    public static int wp_permissions_prominent_disclosures_call_phone = 2131954638;

    public static int wp_permissions_prominent_disclosures_camera = 2131954639;

    public static int wp_permissions_prominent_disclosures_location = 2131954640;

    public static int wp_permissions_prominent_disclosures_microphone = 2131954641;

    public static int wp_permissions_prominent_disclosures_notifications = 2131954642;

    public static int wp_permissions_prominent_disclosures_share_info = 2131954643;

    public static int wp_permissions_prominent_disclosures_skip = 2131954644;

    public static int wp_permissions_prominent_disclosures_storage = 2131954645;

    public static int wp_preferences_tool_tips_description = 2131954715;

    public static int wp_preferences_tool_tips_title = 2131954716;

    public static int wp_print_onboarding_confirm_text = 2131954768;

    public static int wp_print_onboarding_description = 2131954769;

    public static int wp_print_onboarding_title = 2131954770;

    /**
     * The wp_reportable_issue_* fields take the consecutive values 2131954806 through 2131954815.
     * Fields whose names end in do_not_delete are ordinary fields like the others; the class
     * itself places no rule on removing any of them.
     */
    public static int wp_reportable_issue_data_label_app_id = 2131954806;

    public static int wp_reportable_issue_data_label_app_version = 2131954807;

    public static int wp_reportable_issue_data_label_device_model = 2131954808;

    public static int wp_reportable_issue_data_label_http_code = 2131954809;

    public static int wp_reportable_issue_data_label_org_id = 2131954810;

    public static int wp_reportable_issue_data_label_org_name = 2131954811;

    public static int wp_reportable_issue_data_label_os_version = 2131954812;

    public static int wp_reportable_issue_data_label_time = 2131954813;

    public static int wp_reportable_issue_data_label_url = 2131954814;

    public static int wp_reportable_issue_header_do_not_delete = 2131954815;

    /**
     * The seven wp_test_results_ fields from accessibility_abnormal to activity_title take
     * consecutive values 2131954967 to 2131954973. The next one, wp_test_results_h2g_error, is
     * 2131954981, eight higher.
     */
    public static int wp_test_results_accessibility_abnormal = 2131954967;

    public static int wp_test_results_accessibility_cell_external = 2131954968;

    public static int wp_test_results_accessibility_name_date = 2131954969;

    public static int wp_test_results_accessibility_ordering_provider = 2131954970;

    public static int wp_test_results_accessibility_preview_text = 2131954971;

    public static int wp_test_results_accessibility_unread = 2131954972;

    public static int wp_test_results_activity_title = 2131954973;

    public static int wp_test_results_h2g_error = 2131954981;

    public static int wp_test_results_h2g_error_popup_title = 2131954982;

    public static int wp_test_results_no_data = 2131954983;

    public static int wp_test_results_no_ordering_provider = 2131954984;

    /**
     * wp_test_string_with_params sorts after the wp_test_results_ names because the letter s
     * follows r. That is why it comes after them, at 2131954990.
     */
    public static int wp_test_string_with_params = 2131954990;

    public static int wp_today = 2131955045;

    public static int wp_todo_education_question_subject = 2131955092;

    /**
     * The values jump from 2131955092 on wp_todo_education_question_subject to 2131955295. The
     * five wp_tool_tops_ fields then follow it without a gap, up to 2131955300.
     */
    public static int wp_tomorrow = 2131955295;

    public static int wp_tool_tops_clear_cookies = 2131955296;

    public static int wp_tool_tops_clear_logout_request = 2131955297;

    public static int wp_tool_tops_clear_manager = 2131955298;

    public static int wp_tool_tops_fast_keep_alive = 2131955299;

    public static int wp_tool_tops_no_cache_urls = 2131955300;

    /**
     * wp_web_view_generic_crash_message sorts before wp_webview_* because the underscore character
     * comes before the letter v. It sits at 2131955627, and the wp_webview_ fields run from
     * 2131955655.
     */
    public static int wp_web_view_generic_crash_message = 2131955627;

    public static int wp_webview_not_supported = 2131955655;

    public static int wp_webview_print_error = 2131955656;

    /**
     * This is the last field and the largest value. Down the whole list each value is strictly
     * greater than the one before, so no two fields here share a number, and a search from a value
     * back to a field name finds at most one match in this class. The smallest value, 2131951648,
     * and the largest, 2131955657, differ by 4009. Subtracting any two of these values therefore
     * cannot overflow an int, and every value stays positive, 15527990 below Integer.MAX_VALUE.
     */
    public static int wp_webview_print_job_name = 2131955657;
}
