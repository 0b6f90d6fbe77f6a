/*
 * Maps drawable resource names to Android resource identifiers, one public static int field per
 * drawable, in a class whose private constructor leaves only static access. Field names sort
 * alphabetically and their values ascend in the same order, but unlike the animation classes the
 * numbering has gaps between some neighbours. All fields are non-final, so each use reads the
 * current value at runtime, none can label a switch case, and assigning one changes it for every
 * later reader.
 */
package com.brivitra.patientengagement.pdfviewer;

public final class R$drawable {
    /**
     * Private, so the class acts only as a container of static fields.
     */
    private R$drawable() {
    }

    /**
     * The abc_ block is numbered without gaps, from 2131230771 here to 2131230849 on
     * abc_vector_test, giving 79 consecutive values for its 79 fields.
     */
    public static int abc_ab_share_pack_mtrl_alpha = 2131230771;
    public static int abc_action_bar_item_background_material = 2131230772;
    public static int abc_btn_borderless_material = 2131230773;
    public static int abc_btn_check_material = 2131230774;
    public static int abc_btn_check_material_anim = 2131230775;
    public static int abc_btn_check_to_on_mtrl_000 = 2131230776;
    public static int abc_btn_check_to_on_mtrl_015 = 2131230777;
    public static int abc_btn_colored_material = 2131230778;
    public static int abc_btn_default_mtrl_shape = 2131230779;
    public static int abc_btn_radio_material = 2131230780;
    public static int abc_btn_radio_material_anim = 2131230781;
    public static int abc_btn_radio_to_on_mtrl_000 = 2131230782;
    public static int abc_btn_radio_to_on_mtrl_015 = 2131230783;
    /**
     * abc_btn_switch_to_on_mtrl_00001 and abc_btn_switch_to_on_mtrl_00012 hold the adjacent values
     * 2131230784 and 2131230785; the numeric suffixes in the names play no part in the
     * identifiers.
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
    /**
     * Names ending in holo_dark and holo_light are separate fields with separate values, for
     * example 2131230805 and 2131230806 for abc_item_background.
     */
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
    /**
     * The three text selection handle fields are consecutive, 2131230841 to 2131230843, in left,
     * middle, right order because that is also their alphabetical order.
     */
    public static int abc_text_select_handle_left_mtrl = 2131230841;
    public static int abc_text_select_handle_middle_mtrl = 2131230842;
    public static int abc_text_select_handle_right_mtrl = 2131230843;
    public static int abc_textfield_activated_mtrl_alpha = 2131230844;
    public static int abc_textfield_default_mtrl_alpha = 2131230845;
    public static int abc_textfield_search_activated_mtrl_alpha = 2131230846;
    public static int abc_textfield_search_default_mtrl_alpha = 2131230847;
    public static int abc_textfield_search_material = 2131230848;
    public static int abc_vector_test = 2131230849;
    /**
     * Numbering jumps here: abc_vector_test holds 2131230849 and avd_hide_password 2131230863, a
     * difference of 14, so adjacent fields cannot be assumed to differ by one.
     */
    public static int avd_hide_password = 2131230863;
    public static int avd_show_password = 2131230864;
    /**
     * Another jump: btn_checkbox_checked_mtrl is 2131230905, 41 above avd_show_password at
     * 2131230864.
     */
    public static int btn_checkbox_checked_mtrl = 2131230905;
    public static int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230906;
    public static int btn_checkbox_unchecked_mtrl = 2131230907;
    public static int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230908;
    /**
     * btn_radio_off_mtrl at 2131230910 skips one value after
     * btn_checkbox_unchecked_to_checked_mtrl_animation at 2131230908.
     */
    public static int btn_radio_off_mtrl = 2131230910;
    public static int btn_radio_off_to_on_mtrl_animation = 2131230911;
    public static int btn_radio_on_mtrl = 2131230912;
    public static int btn_radio_on_to_off_mtrl_animation = 2131230913;
    /**
     * design_fab_background at 2131230995 is 82 above btn_radio_on_to_off_mtrl_animation at
     * 2131230913; the five design_ fields then run consecutively to 2131230999.
     */
    public static int design_fab_background = 2131230995;
    public static int design_ic_visibility = 2131230996;
    public static int design_ic_visibility_off = 2131230997;
    public static int design_password_eye = 2131230998;
    public static int design_snackbar_background = 2131230999;
    /**
     * The ic_ entries are spread out: 2131231131, then 2131231140 through 2131231141, 2131231143,
     * 2131231146 through 2131231152, and 2131231156, so no ic_ identifier can be derived from
     * another by a fixed offset.
     */
    public static int ic_arrow_back_black_24 = 2131231131;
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
     * The m3_ entries are consecutive from 2131231170 to 2131231181, twelve fields, and are
     * followed, after one skipped value, by the material_ block at 2131231183.
     */
    public static int m3_appbar_background = 2131231170;
    /**
     * m3_avd_hide_password and m3_avd_show_password are distinct from avd_hide_password and
     * avd_show_password above, with values 2131231171 and 2131231172 against 2131230863 and
     * 2131230864.
     */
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
    /**
     * The material_ entries run without gaps from 2131231183 to 2131231192.
     */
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
    /**
     * mtrl_bottomsheet_drag_handle at 2131231309 is 117 above the last material_ value,
     * 2131231192; from here the mtrl_ block is consecutive through 2131231345.
     */
    public static int mtrl_bottomsheet_drag_handle = 2131231309;
    /**
     * The ten mtrl_checkbox_button fields take 2131231310 through 2131231319;
     * mtrl_dialog_background continues at 2131231320 because sorting is by the full name, not by
     * any prefix group.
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
     * The ten mtrl_switch_thumb fields take 2131231333 through 2131231342 in name order, so for
     * example mtrl_switch_thumb_checked is 2131231334, one above the plain mtrl_switch_thumb.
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
    /**
     * navigation_empty_icon at 2131231352 follows a gap of seven after mtrl_tabs_default_indicator
     * at 2131231345.
     */
    public static int navigation_empty_icon = 2131231352;
    /**
     * The notification_ values run from 2131231355 to 2131231362, skip 2131231363, then continue
     * from 2131231364 to 2131231366; notify_panel_notification_icon_bg follows at 2131231367
     * because notify sorts after notification.
     */
    public static int notification_action_background = 2131231355;
    public static int notification_bg = 2131231356;
    public static int notification_bg_low = 2131231357;
    public static int notification_bg_low_normal = 2131231358;
    public static int notification_bg_low_pressed = 2131231359;
    public static int notification_bg_normal = 2131231360;
    public static int notification_bg_normal_pressed = 2131231361;
    public static int notification_icon_background = 2131231362;
    public static int notification_template_icon_bg = 2131231364;
    public static int notification_template_icon_low_bg = 2131231365;
    public static int notification_tile_bg = 2131231366;
    public static int notify_panel_notification_icon_bg = 2131231367;
    /**
     * test_level_drawable at 2131231464 is 97 above notify_panel_notification_icon_bg; the two
     * tooltip_frame fields then sit at 2131231468 and 2131231469.
     */
    public static int test_level_drawable = 2131231464;
    public static int tooltip_frame_dark = 2131231468;
    public static int tooltip_frame_light = 2131231469;
    /**
     * wp_pdf_page_number_background is the only field here whose name mentions pdf, and its value
     * 2131231803 is 334 above tooltip_frame_light, the widest jump in the class.
     */
    public static int wp_pdf_page_number_background = 2131231803;
}
