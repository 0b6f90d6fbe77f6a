/*
 * Holds integer identifiers for drawable resources as static int fields in a final class that
 * cannot be instantiated, so callers read them by name without creating an object. The class has
 * no methods and does no work; other code takes a value from here wherever it needs to refer to a
 * drawable. Values rise with the alphabetical order of the names but skip numbers between some
 * neighbours, so an identifier can only be taken from its own field, never computed from another.
 * Because the fields are static but not final, they are not compile-time constants and are read at
 * the point of use.
 */
package com.brivitra.patientengagement.problemlist;

/**
 * Declared final and holding only static fields, so no subclass can add or hide identifiers, and
 * every reference names this class directly, for example R$drawable.beaker.
 */
public final class R$drawable {
    /**
     * The private constructor blocks instantiation from outside; there is no instance state, so an
     * object would carry nothing the static fields do not already give.
     */
    private R$drawable() {
    }

    /**
     * Each value is an opaque identifier, not image data or a size, so compare identifiers with ==
     * and keep them as int. All lie between 2131230771 and 2131231875, positive and inside int
     * range; adding more than 16,251,772 to the largest would pass Integer.MAX_VALUE (2147483647)
     * and wrap negative.
     */
    public static int abc_ab_share_pack_mtrl_alpha = 2131230771;

    public static int abc_action_bar_item_background_material = 2131230772;

    public static int abc_btn_borderless_material = 2131230773;

    public static int abc_btn_check_material = 2131230774;

    public static int abc_btn_check_material_anim = 2131230775;

    /**
     * The 000 and 015 suffixes are part of the name, not offsets: this field is 2131230776 and the
     * 015 field is 2131230777, one apart rather than fifteen, so a frame's identifier cannot be
     * derived from its suffix digits.
     */
    public static int abc_btn_check_to_on_mtrl_000 = 2131230776;

    public static int abc_btn_check_to_on_mtrl_015 = 2131230777;

    public static int abc_btn_colored_material = 2131230778;

    public static int abc_btn_default_mtrl_shape = 2131230779;

    public static int abc_btn_radio_material = 2131230780;

    public static int abc_btn_radio_material_anim = 2131230781;

    public static int abc_btn_radio_to_on_mtrl_000 = 2131230782;

    public static int abc_btn_radio_to_on_mtrl_015 = 2131230783;

    /**
     * Likewise the 00001 and 00012 names map to 2131230784 and 2131230785; only the names tell
     * these frames apart.
     */
    public static int abc_btn_switch_to_on_mtrl_00001 = 2131230784;

    public static int abc_btn_switch_to_on_mtrl_00012 = 2131230785;

    public static int abc_cab_background_internal_bg = 2131230786;

    public static int abc_cab_background_top_material = 2131230787;

    public static int abc_cab_background_top_mtrl_alpha = 2131230788;

    public static int abc_control_background_material = 2131230789;

    public static int abc_dialog_material_background = 2131230790;

    public static int abc_edit_text_material = 2131230791;

    public static int abc_ic_ab_back_material = 2131230792;

    public static int abc_ic_arrow_drop_right_black_24dp = 2131230793;

    public static int abc_ic_clear_material = 2131230794;

    public static int abc_ic_commit_search_api_mtrl_alpha = 2131230795;

    public static int abc_ic_go_search_api_material = 2131230796;

    public static int abc_ic_menu_copy_mtrl_am_alpha = 2131230797;

    public static int abc_ic_menu_cut_mtrl_alpha = 2131230798;

    public static int abc_ic_menu_overflow_material = 2131230799;

    public static int abc_ic_menu_paste_mtrl_am_alpha = 2131230800;

    public static int abc_ic_menu_selectall_mtrl_alpha = 2131230801;

    public static int abc_ic_menu_share_mtrl_alpha = 2131230802;

    public static int abc_ic_search_api_material = 2131230803;

    public static int abc_ic_voice_search_api_material = 2131230804;

    public static int abc_item_background_holo_dark = 2131230805;

    public static int abc_item_background_holo_light = 2131230806;

    public static int abc_list_divider_material = 2131230807;

    public static int abc_list_divider_mtrl_alpha = 2131230808;

    public static int abc_list_focused_holo = 2131230809;

    public static int abc_list_longpressed_holo = 2131230810;

    public static int abc_list_pressed_holo_dark = 2131230811;

    public static int abc_list_pressed_holo_light = 2131230812;

    public static int abc_list_selector_background_transition_holo_dark = 2131230813;

    public static int abc_list_selector_background_transition_holo_light = 2131230814;

    public static int abc_list_selector_disabled_holo_dark = 2131230815;

    public static int abc_list_selector_disabled_holo_light = 2131230816;

    public static int abc_list_selector_holo_dark = 2131230817;

    public static int abc_list_selector_holo_light = 2131230818;

    public static int abc_menu_hardkey_panel_mtrl_mult = 2131230819;

    public static int abc_popup_background_mtrl_mult = 2131230820;

    public static int abc_ratingbar_indicator_material = 2131230821;

    public static int abc_ratingbar_material = 2131230822;

    public static int abc_ratingbar_small_material = 2131230823;

    public static int abc_scrubber_control_off_mtrl_alpha = 2131230824;

    public static int abc_scrubber_control_to_pressed_mtrl_000 = 2131230825;

    public static int abc_scrubber_control_to_pressed_mtrl_005 = 2131230826;

    public static int abc_scrubber_primary_mtrl_alpha = 2131230827;

    public static int abc_scrubber_track_mtrl_alpha = 2131230828;

    public static int abc_seekbar_thumb_material = 2131230829;

    public static int abc_seekbar_tick_mark_material = 2131230830;

    public static int abc_seekbar_track_material = 2131230831;

    public static int abc_spinner_mtrl_am_alpha = 2131230832;

    public static int abc_spinner_textfield_background_material = 2131230833;

    public static int abc_star_black_48dp = 2131230834;

    public static int abc_star_half_black_48dp = 2131230835;

    public static int abc_switch_thumb_material = 2131230836;

    public static int abc_switch_track_mtrl_alpha = 2131230837;

    public static int abc_tab_indicator_material = 2131230838;

    public static int abc_tab_indicator_mtrl_alpha = 2131230839;

    public static int abc_text_cursor_material = 2131230840;

    public static int abc_text_select_handle_left_mtrl = 2131230841;

    public static int abc_text_select_handle_middle_mtrl = 2131230842;

    public static int abc_text_select_handle_right_mtrl = 2131230843;

    public static int abc_textfield_activated_mtrl_alpha = 2131230844;

    public static int abc_textfield_default_mtrl_alpha = 2131230845;

    public static int abc_textfield_search_activated_mtrl_alpha = 2131230846;

    public static int abc_textfield_search_default_mtrl_alpha = 2131230847;

    public static int abc_textfield_search_material = 2131230848;

    /**
     * abc_vector_test is 2131230849 and the next field, action_x, is 2131230852, leaving
     * 2131230850 and 2131230851 with no field here; code that steps through identifiers by adding
     * one will reach values this class does not name.
     */
    public static int abc_vector_test = 2131230849;

    public static int action_x = 2131230852;

    public static int arrowrightsmall = 2131230862;

    /**
     * These two password animations are separate from m3_avd_hide_password and
     * m3_avd_show_password further down (2131230863 against 2131231171 for hide), so moving
     * between the plain and m3 sets means choosing a different field, not reusing this one.
     */
    public static int avd_hide_password = 2131230863;

    public static int avd_show_password = 2131230864;

    public static int beaker = 2131230865;

    public static int bed = 2131230868;

    public static int bordered_banner = 2131230870;

    public static int btn_checkbox_checked_mtrl = 2131230905;

    public static int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230906;

    public static int btn_checkbox_unchecked_mtrl = 2131230907;

    public static int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230908;

    public static int btn_radio_off_mtrl = 2131230910;

    public static int btn_radio_off_to_on_mtrl_animation = 2131230911;

    public static int btn_radio_on_mtrl = 2131230912;

    public static int btn_radio_on_to_off_mtrl_animation = 2131230913;

    public static int chevrondown = 2131230956;

    public static int clipboard_with_checkmarks = 2131230961;

    public static int clipboard_with_magnifying_glass = 2131230962;

    public static int clipboard_with_question_mark = 2131230964;

    public static int common_full_open_on_phone = 2131230965;

    /**
     * Dark and light variants are not a fixed distance apart. icon_dark is 2131230966 and
     * icon_light is 2131230971, five apart because the focused, normal, normal_background and
     * disabled names sort between them, while tooltip_frame_dark and tooltip_frame_light are
     * adjacent at 2131231468 and 2131231469. Pick a variant by its field, never by offset.
     */
    public static int common_google_signin_btn_icon_dark = 2131230966;

    public static int common_google_signin_btn_icon_dark_focused = 2131230967;

    public static int common_google_signin_btn_icon_dark_normal = 2131230968;

    public static int common_google_signin_btn_icon_dark_normal_background = 2131230969;

    public static int common_google_signin_btn_icon_disabled = 2131230970;

    public static int common_google_signin_btn_icon_light = 2131230971;

    public static int common_google_signin_btn_icon_light_focused = 2131230972;

    public static int common_google_signin_btn_icon_light_normal = 2131230973;

    public static int common_google_signin_btn_icon_light_normal_background = 2131230974;

    public static int common_google_signin_btn_text_dark = 2131230975;

    public static int common_google_signin_btn_text_dark_focused = 2131230976;

    public static int common_google_signin_btn_text_dark_normal = 2131230977;

    public static int common_google_signin_btn_text_dark_normal_background = 2131230978;

    public static int common_google_signin_btn_text_disabled = 2131230979;

    public static int common_google_signin_btn_text_light = 2131230980;

    public static int common_google_signin_btn_text_light_focused = 2131230981;

    public static int common_google_signin_btn_text_light_normal = 2131230982;

    public static int common_google_signin_btn_text_light_normal_background = 2131230983;

    public static int design_fab_background = 2131230995;

    public static int design_ic_visibility = 2131230996;

    public static int design_ic_visibility_off = 2131230997;

    public static int design_password_eye = 2131230998;

    public static int design_snackbar_background = 2131230999;

    public static int door = 2131231000;

    public static int feedbackthumbsup = 2131231018;

    public static int fingerprint_dialog_error = 2131231019;

    public static int fingerprint_dialog_fp_icon = 2131231020;

    public static int folder_with_heart = 2131231025;

    public static int googleg_disabled_color_18 = 2131231034;

    public static int googleg_standard_color_18 = 2131231035;

    public static int gpay_logo_generic_dark = 2131231036;

    public static int gpay_logo_generic_light = 2131231037;

    public static int heart_in_hands = 2131231126;

    public static int hospital_bed = 2131231128;

    public static int hospital_building = 2131231129;

    public static int hospital_with_arrows = 2131231130;

    public static int ic_arrow_back_black_24 = 2131231131;

    public static int ic_arrow_down_24dp = 2131231132;

    public static int ic_call_answer = 2131231133;

    public static int ic_call_answer_low = 2131231134;

    public static int ic_call_answer_video = 2131231135;

    public static int ic_call_answer_video_low = 2131231136;

    public static int ic_call_decline = 2131231137;

    public static int ic_call_decline_low = 2131231138;

    public static int ic_clear_black_24 = 2131231140;

    public static int ic_clock_black_24dp = 2131231141;

    public static int ic_keyboard_black_24dp = 2131231143;

    public static int ic_m3_chip_check = 2131231146;

    public static int ic_m3_chip_checked_circle = 2131231147;

    public static int ic_m3_chip_close = 2131231148;

    public static int ic_mtrl_checked_circle = 2131231149;

    public static int ic_mtrl_chip_checked_black = 2131231150;

    public static int ic_mtrl_chip_checked_circle = 2131231151;

    public static int ic_mtrl_chip_close_circle = 2131231152;

    public static int ic_search_black_24 = 2131231156;

    /**
     * Several info icons with similar names hold separate values: info_button 2131231165,
     * information_circle_with_outline 2131231166, wp_icon_info 2131231663 and
     * wp_information_circle_outline 2131231713. Swapping one field for another changes which
     * drawable is referenced, even where the names look alike.
     */
    public static int info_button = 2131231165;

    public static int information_circle_with_outline = 2131231166;

    public static int location_pin = 2131231167;

    public static int m3_appbar_background = 2131231170;

    public static int m3_avd_hide_password = 2131231171;

    public static int m3_avd_show_password = 2131231172;

    public static int m3_bottom_sheet_drag_handle = 2131231173;

    public static int m3_password_eye = 2131231174;

    public static int m3_popupmenu_background_overlay = 2131231175;

    public static int m3_radiobutton_ripple = 2131231176;

    public static int m3_selection_control_ripple = 2131231177;

    public static int m3_tabs_background = 2131231178;

    public static int m3_tabs_line_indicator = 2131231179;

    public static int m3_tabs_rounded_line_indicator = 2131231180;

    public static int m3_tabs_transparent_background = 2131231181;

    public static int magnifying_glass = 2131231182;

    public static int material_cursor_drawable = 2131231183;

    public static int material_ic_calendar_black_24dp = 2131231184;

    public static int material_ic_clear_black_24dp = 2131231185;

    public static int material_ic_edit_black_24dp = 2131231186;

    public static int material_ic_keyboard_arrow_left_black_24dp = 2131231187;

    public static int material_ic_keyboard_arrow_next_black_24dp = 2131231188;

    public static int material_ic_keyboard_arrow_previous_black_24dp = 2131231189;

    public static int material_ic_keyboard_arrow_right_black_24dp = 2131231190;

    public static int material_ic_menu_arrow_down_black_24dp = 2131231191;

    public static int material_ic_menu_arrow_up_black_24dp = 2131231192;

    public static int medical_bag = 2131231193;

    /**
     * medications is 2131231195 and microphone_icon is 2131231308, a gap of 113. Gaps like this
     * make the span from 2131230771 to 2131231875 (1105 numbers) much wider than the set of
     * fields, so an array indexed by identifier minus the first value would have unused slots.
     */
    public static int medications = 2131231195;

    public static int microphone_icon = 2131231308;

    public static int mtrl_bottomsheet_drag_handle = 2131231309;

    /**
     * The icon transition names cover every ordered pair of checked, unchecked and indeterminate,
     * in six fields from 2131231313 to 2131231318. The order of states in the name matters:
     * checked_unchecked is 2131231314 and unchecked_checked is 2131231317.
     */
    public static int mtrl_checkbox_button = 2131231310;

    public static int mtrl_checkbox_button_checked_unchecked = 2131231311;

    public static int mtrl_checkbox_button_icon = 2131231312;

    public static int mtrl_checkbox_button_icon_checked_indeterminate = 2131231313;

    public static int mtrl_checkbox_button_icon_checked_unchecked = 2131231314;

    public static int mtrl_checkbox_button_icon_indeterminate_checked = 2131231315;

    public static int mtrl_checkbox_button_icon_indeterminate_unchecked = 2131231316;

    public static int mtrl_checkbox_button_icon_unchecked_checked = 2131231317;

    public static int mtrl_checkbox_button_icon_unchecked_indeterminate = 2131231318;

    public static int mtrl_checkbox_button_unchecked_checked = 2131231319;

    public static int mtrl_dialog_background = 2131231320;

    public static int mtrl_dropdown_arrow = 2131231321;

    public static int mtrl_ic_arrow_drop_down = 2131231322;

    public static int mtrl_ic_arrow_drop_up = 2131231323;

    public static int mtrl_ic_cancel = 2131231324;

    public static int mtrl_ic_check_mark = 2131231325;

    public static int mtrl_ic_checkbox_checked = 2131231326;

    public static int mtrl_ic_checkbox_unchecked = 2131231327;

    public static int mtrl_ic_error = 2131231328;

    public static int mtrl_ic_indeterminate = 2131231329;

    public static int mtrl_navigation_bar_item_background = 2131231330;

    public static int mtrl_popupmenu_background = 2131231331;

    public static int mtrl_popupmenu_background_overlay = 2131231332;

    /**
     * Word order selects different values here as well: thumb_checked_pressed is 2131231335 and
     * thumb_pressed_checked is 2131231338.
     */
    public static int mtrl_switch_thumb = 2131231333;

    public static int mtrl_switch_thumb_checked = 2131231334;

    public static int mtrl_switch_thumb_checked_pressed = 2131231335;

    public static int mtrl_switch_thumb_checked_unchecked = 2131231336;

    public static int mtrl_switch_thumb_pressed = 2131231337;

    public static int mtrl_switch_thumb_pressed_checked = 2131231338;

    public static int mtrl_switch_thumb_pressed_unchecked = 2131231339;

    public static int mtrl_switch_thumb_unchecked = 2131231340;

    public static int mtrl_switch_thumb_unchecked_checked = 2131231341;

    public static int mtrl_switch_thumb_unchecked_pressed = 2131231342;

    public static int mtrl_switch_track = 2131231343;

    public static int mtrl_switch_track_decoration = 2131231344;

    public static int mtrl_tabs_default_indicator = 2131231345;

    public static int mychart_epiclogoblack = 2131231346;

    public static int mychart_epiclogoblack_inline = 2131231347;

    public static int mychart_epiclogowhite = 2131231348;

    public static int nav_epiclogoblack = 2131231350;

    public static int nav_epiclogowhite = 2131231351;

    public static int navigation_empty_icon = 2131231352;

    public static int notification_action_background = 2131231355;

    /**
     * notification_bg (2131231356) and notification_bg_normal (2131231360) are separate values, so
     * the plain name is not an alias for the normal variant.
     */
    public static int notification_bg = 2131231356;

    public static int notification_bg_low = 2131231357;

    public static int notification_bg_low_normal = 2131231358;

    public static int notification_bg_low_pressed = 2131231359;

    public static int notification_bg_normal = 2131231360;

    public static int notification_bg_normal_pressed = 2131231361;

    public static int notification_icon_background = 2131231362;

    public static int notification_oversize_large_icon_bg = 2131231363;

    public static int notification_template_icon_bg = 2131231364;

    public static int notification_template_icon_low_bg = 2131231365;

    public static int notification_tile_bg = 2131231366;

    public static int notify_panel_notification_icon_bg = 2131231367;

    public static int pay_button_generic_background_dark = 2131231381;

    public static int pay_button_generic_background_light = 2131231382;

    public static int pay_button_generic_background_mask_dark = 2131231383;

    public static int pay_button_generic_background_mask_light = 2131231384;

    public static int pin_with_medical_cross = 2131231388;

    public static int plus_icon = 2131231390;

    public static int preference_list_divider_material = 2131231391;

    public static int print_onboarding_image_android = 2131231447;

    public static int qr_code = 2131231448;

    /**
     * Read and unread variants are not a constant offset apart. read_indicator_beaker is
     * 2131231450 and unread_indicator_beaker is 2131231470, a difference of 20.
     * read_indicator_xray is 2131231455 and unread_indicator_xray is 2131231476, a difference of
     * 21, because unread_indicator_dot sorts between them. Switching a row between read and unread
     * therefore has to map by name.
     */
    public static int read_indicator_beaker = 2131231450;

    public static int read_indicator_document = 2131231451;

    public static int read_indicator_envelope = 2131231452;

    public static int read_indicator_medkit = 2131231453;

    public static int read_indicator_note = 2131231454;

    public static int read_indicator_xray = 2131231455;

    public static int stethoscope = 2131231459;

    public static int test_level_drawable = 2131231464;

    public static int thumbnail_covidcredentials = 2131231465;

    public static int thumbnail_shareeverywhere = 2131231466;

    public static int thumbnail_videovisit = 2131231467;

    public static int tooltip_frame_dark = 2131231468;

    public static int tooltip_frame_light = 2131231469;

    public static int unread_indicator_beaker = 2131231470;

    public static int unread_indicator_document = 2131231471;

    /**
     * No read_indicator_dot exists in this class, so a mapping from unread to read names finds no
     * partner for this field.
     */
    public static int unread_indicator_dot = 2131231472;

    public static int unread_indicator_envelope = 2131231473;

    public static int unread_indicator_medkit = 2131231474;

    public static int unread_indicator_note = 2131231475;

    public static int unread_indicator_xray = 2131231476;

    public static int video_icon = 2131231477;

    public static int warning_banner_icon = 2131231478;

    public static int wp_abnormal = 2131231481;

    public static int wp_allergies_icon = 2131231490;

    public static int wp_banner_background_default = 2131231504;

    public static int wp_brokenlink_badge = 2131231506;

    public static int wp_button_flat_disabled = 2131231509;

    public static int wp_calendar = 2131231512;

    public static int wp_checkmark = 2131231531;

    public static int wp_circle_with_question_mark = 2131231534;

    public static int wp_core_circle_background = 2131231540;

    public static int wp_core_rounded_rectangle_background = 2131231541;

    public static int wp_data_loading_error = 2131231542;

    public static int wp_dot_indicator_empty = 2131231544;

    public static int wp_dot_indicator_full = 2131231546;

    public static int wp_empty_divider = 2131231554;

    public static int wp_envelope_filled = 2131231555;

    public static int wp_external_data = 2131231556;

    public static int wp_external_data_badge = 2131231557;

    public static int wp_external_data_default_logo = 2131231558;

    public static int wp_external_data_error = 2131231559;

    public static int wp_external_h2g_organization = 2131231560;

    public static int wp_eye = 2131231561;

    public static int wp_eye_crossed_out = 2131231562;

    public static int wp_globe_hospitalbuilding = 2131231588;

    public static int wp_h2g_error = 2131231589;

    public static int wp_health_issues_icon = 2131231592;

    public static int wp_ic_chevron_end = 2131231602;

    public static int wp_ic_search = 2131231604;

    public static int wp_icon_action_save = 2131231618;

    public static int wp_icon_call = 2131231631;

    public static int wp_icon_cancel = 2131231633;

    public static int wp_icon_check_in_online = 2131231637;

    public static int wp_icon_circle_check = 2131231639;

    public static int wp_icon_circle_check_outline = 2131231640;

    public static int wp_icon_confirm = 2131231644;

    public static int wp_icon_info = 2131231663;

    public static int wp_icon_more_info = 2131231672;

    public static int wp_icon_questionnaire = 2131231687;

    public static int wp_icon_share = 2131231691;

    public static int wp_immunizations_icon = 2131231708;

    public static int wp_information_circle_outline = 2131231713;

    public static int wp_magnifying_glass = 2131231723;

    public static int wp_medications_icon = 2131231726;

    public static int wp_notification_background = 2131231745;

    public static int wp_onboarding_circle = 2131231795;

    public static int wp_pdf_page_number_background = 2131231803;

    public static int wp_progress_bar = 2131231809;

    public static int wp_pulsing_heard_fg = 2131231814;

    public static int wp_pulsing_heart_bg = 2131231815;

    public static int wp_refresh_icon = 2131231818;

    public static int wp_share_everywhere_logo = 2131231831;

    public static int wp_simple_globe = 2131231834;

    public static int wp_tutorial_back = 2131231856;

    public static int wp_tutorial_forward = 2131231857;

    public static int wp_tutorial_page_indicator = 2131231858;

    public static int wp_tutorial_page_indicator_default = 2131231859;

    public static int wp_tutorial_page_indicator_selected = 2131231860;

    /**
     * yield_yellow, at 2131231875, is the largest value here and still below the smallest value in
     * R$integer (2131427328). An identifier from one class therefore never equals one from the
     * other.
     */
    public static int yield_yellow = 2131231875;
}
