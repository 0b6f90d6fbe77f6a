/*
 * Holds the integer IDs through which Android's resource system finds this package's drawables; a
 * caller passes a field such as bed to a resources or view call that loads the image, so code
 * carries the ID rather than a file path. Every value begins 0x7f08. In Android's ID layout the
 * top byte 0x7f marks the app package, the next byte 0x08 the resource type, and the low 16 bits
 * are the entry index. The fields are static but not final, so they are not compile-time
 * constants: each use reads the field at run time, and none can serve as a switch case label.
 */
package com.brivitra.patientengagement.checklist;

/**
 * Being final, the class cannot be subclassed, so the fields are reached only through this class
 * name.
 */
public final class R$drawable {
  /**
   * This is the lowest ID in the class, and down the class each ID is larger than the one above.
   * The entry index starts at 0x33, not zero. This field and the 78 abc_ fields after it take
   * every index from 0x33 through 0x81 without a gap: 0x81 - 0x33 + 1 = 79 fields.
   */
  public static int abc_ab_share_pack_mtrl_alpha = 0x7f080033;

  public static int abc_action_bar_item_background_material = 0x7f080034;

  public static int abc_btn_borderless_material = 0x7f080035;

  public static int abc_btn_check_material = 0x7f080036;

  public static int abc_btn_check_material_anim = 0x7f080037;

  public static int abc_btn_check_to_on_mtrl_000 = 0x7f080038;

  public static int abc_btn_check_to_on_mtrl_015 = 0x7f080039;

  public static int abc_btn_colored_material = 0x7f08003a;

  public static int abc_btn_default_mtrl_shape = 0x7f08003b;

  public static int abc_btn_radio_material = 0x7f08003c;

  public static int abc_btn_radio_material_anim = 0x7f08003d;

  public static int abc_btn_radio_to_on_mtrl_000 = 0x7f08003e;

  public static int abc_btn_radio_to_on_mtrl_015 = 0x7f08003f;

  public static int abc_btn_switch_to_on_mtrl_00001 = 0x7f080040;

  public static int abc_btn_switch_to_on_mtrl_00012 = 0x7f080041;

  public static int abc_cab_background_internal_bg = 0x7f080042;

  public static int abc_cab_background_top_material = 0x7f080043;

  public static int abc_cab_background_top_mtrl_alpha = 0x7f080044;

  public static int abc_control_background_material = 0x7f080045;

  public static int abc_dialog_material_background = 0x7f080046;

  public static int abc_edit_text_material = 0x7f080047;

  public static int abc_ic_ab_back_material = 0x7f080048;

  public static int abc_ic_arrow_drop_right_black_24dp = 0x7f080049;

  public static int abc_ic_clear_material = 0x7f08004a;

  public static int abc_ic_commit_search_api_mtrl_alpha = 0x7f08004b;

  public static int abc_ic_go_search_api_material = 0x7f08004c;

  public static int abc_ic_menu_copy_mtrl_am_alpha = 0x7f08004d;

  public static int abc_ic_menu_cut_mtrl_alpha = 0x7f08004e;

  public static int abc_ic_menu_overflow_material = 0x7f08004f;

  public static int abc_ic_menu_paste_mtrl_am_alpha = 0x7f080050;

  public static int abc_ic_menu_selectall_mtrl_alpha = 0x7f080051;

  public static int abc_ic_menu_share_mtrl_alpha = 0x7f080052;

  public static int abc_ic_search_api_material = 0x7f080053;

  public static int abc_ic_voice_search_api_material = 0x7f080054;

  public static int abc_item_background_holo_dark = 0x7f080055;

  public static int abc_item_background_holo_light = 0x7f080056;

  public static int abc_list_divider_material = 0x7f080057;

  public static int abc_list_divider_mtrl_alpha = 0x7f080058;

  public static int abc_list_focused_holo = 0x7f080059;

  public static int abc_list_longpressed_holo = 0x7f08005a;

  public static int abc_list_pressed_holo_dark = 0x7f08005b;

  public static int abc_list_pressed_holo_light = 0x7f08005c;

  public static int abc_list_selector_background_transition_holo_dark = 0x7f08005d;

  public static int abc_list_selector_background_transition_holo_light = 0x7f08005e;

  public static int abc_list_selector_disabled_holo_dark = 0x7f08005f;

  public static int abc_list_selector_disabled_holo_light = 0x7f080060;

  public static int abc_list_selector_holo_dark = 0x7f080061;

  public static int abc_list_selector_holo_light = 0x7f080062;

  public static int abc_menu_hardkey_panel_mtrl_mult = 0x7f080063;

  public static int abc_popup_background_mtrl_mult = 0x7f080064;

  public static int abc_ratingbar_indicator_material = 0x7f080065;

  public static int abc_ratingbar_material = 0x7f080066;

  public static int abc_ratingbar_small_material = 0x7f080067;

  public static int abc_scrubber_control_off_mtrl_alpha = 0x7f080068;

  public static int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f080069;

  public static int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f08006a;

  public static int abc_scrubber_primary_mtrl_alpha = 0x7f08006b;

  public static int abc_scrubber_track_mtrl_alpha = 0x7f08006c;

  public static int abc_seekbar_thumb_material = 0x7f08006d;

  public static int abc_seekbar_tick_mark_material = 0x7f08006e;

  public static int abc_seekbar_track_material = 0x7f08006f;

  public static int abc_spinner_mtrl_am_alpha = 0x7f080070;

  public static int abc_spinner_textfield_background_material = 0x7f080071;

  public static int abc_star_black_48dp = 0x7f080072;

  public static int abc_star_half_black_48dp = 0x7f080073;

  public static int abc_switch_thumb_material = 0x7f080074;

  public static int abc_switch_track_mtrl_alpha = 0x7f080075;

  public static int abc_tab_indicator_material = 0x7f080076;

  public static int abc_tab_indicator_mtrl_alpha = 0x7f080077;

  public static int abc_text_cursor_material = 0x7f080078;

  public static int abc_text_select_handle_left_mtrl = 0x7f080079;

  public static int abc_text_select_handle_middle_mtrl = 0x7f08007a;

  public static int abc_text_select_handle_right_mtrl = 0x7f08007b;

  public static int abc_textfield_activated_mtrl_alpha = 0x7f08007c;

  public static int abc_textfield_default_mtrl_alpha = 0x7f08007d;

  public static int abc_textfield_search_activated_mtrl_alpha = 0x7f08007e;

  public static int abc_textfield_search_default_mtrl_alpha = 0x7f08007f;

  public static int abc_textfield_search_material = 0x7f080080;

  public static int abc_vector_test = 0x7f080081;

  /**
   * Here the run breaks: abc_vector_test is 0x7f080081 and this is 0x7f080084, so indices 0x82 and
   * 0x83 carry no field in this class. Because of gaps like this, an ID must never be computed by
   * adding one to a neighbour's ID; read the named field instead.
   */
  public static int action_x = 0x7f080084;

  public static int arrowrightsmall = 0x7f08008e;

  public static int avd_hide_password = 0x7f08008f;

  public static int avd_show_password = 0x7f080090;

  /**
   * beaker is 0x7f080091, the index right after avd_show_password at 0x90, yet bed at 0x94 skips
   * two, so fields next to each other may or may not hold adjacent IDs.
   */
  public static int beaker = 0x7f080091;

  public static int bed = 0x7f080094;

  public static int bordered_banner = 0x7f080096;

  /**
   * bordered_banner is 0x7f080096 and this is 0x7f0800b9; 0xb9 - 0x96 = 35, so 34 index values lie
   * between the two with no field here.
   */
  public static int btn_checkbox_checked_mtrl = 0x7f0800b9;

  public static int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f0800ba;

  public static int btn_checkbox_unchecked_mtrl = 0x7f0800bb;

  public static int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f0800bc;

  public static int btn_radio_off_mtrl = 0x7f0800be;

  public static int btn_radio_off_to_on_mtrl_animation = 0x7f0800bf;

  public static int btn_radio_on_mtrl = 0x7f0800c0;

  public static int btn_radio_on_to_off_mtrl_animation = 0x7f0800c1;

  /**
   * chevrondown at 0x7f0800ec follows btn_radio_on_to_off_mtrl_animation at 0x7f0800c1, a step of
   * 0x2b = 43.
   */
  public static int chevrondown = 0x7f0800ec;

  public static int clipboard_with_checkmarks = 0x7f0800f1;

  public static int clipboard_with_magnifying_glass = 0x7f0800f2;

  public static int clipboard_with_question_mark = 0x7f0800f4;

  /**
   * From here through common_google_signin_btn_text_light_normal_background, the 19 fields are
   * contiguous again, taking indices 0xf5 through 0x107.
   */
  public static int common_full_open_on_phone = 0x7f0800f5;

  public static int common_google_signin_btn_icon_dark = 0x7f0800f6;

  public static int common_google_signin_btn_icon_dark_focused = 0x7f0800f7;

  public static int common_google_signin_btn_icon_dark_normal = 0x7f0800f8;

  public static int common_google_signin_btn_icon_dark_normal_background = 0x7f0800f9;

  public static int common_google_signin_btn_icon_disabled = 0x7f0800fa;

  public static int common_google_signin_btn_icon_light = 0x7f0800fb;

  public static int common_google_signin_btn_icon_light_focused = 0x7f0800fc;

  public static int common_google_signin_btn_icon_light_normal = 0x7f0800fd;

  public static int common_google_signin_btn_icon_light_normal_background = 0x7f0800fe;

  /**
   * This ID, 0x7f0800ff, is followed by 0x7f080100. The entry index carries into its upper byte
   * while the 0x08 type byte stays untouched, because the index has 16 bits and can grow to 0xffff
   * before it reaches the type byte.
   */
  public static int common_google_signin_btn_text_dark = 0x7f0800ff;

  public static int common_google_signin_btn_text_dark_focused = 0x7f080100;

  public static int common_google_signin_btn_text_dark_normal = 0x7f080101;

  public static int common_google_signin_btn_text_dark_normal_background = 0x7f080102;

  public static int common_google_signin_btn_text_disabled = 0x7f080103;

  public static int common_google_signin_btn_text_light = 0x7f080104;

  public static int common_google_signin_btn_text_light_focused = 0x7f080105;

  public static int common_google_signin_btn_text_light_normal = 0x7f080106;

  public static int common_google_signin_btn_text_light_normal_background = 0x7f080107;

  public static int design_fab_background = 0x7f080113;

  public static int design_ic_visibility = 0x7f080114;

  public static int design_ic_visibility_off = 0x7f080115;

  public static int design_password_eye = 0x7f080116;

  public static int design_snackbar_background = 0x7f080117;

  /**
   * door, 0x7f080118, directly follows design_snackbar_background at 0x117, extending the five
   * design_ fields at 0x113 to 0x117 by one more consecutive index.
   */
  public static int door = 0x7f080118;

  public static int feedbackthumbsup = 0x7f08012a;

  public static int fingerprint_dialog_error = 0x7f08012b;

  public static int fingerprint_dialog_fp_icon = 0x7f08012c;

  public static int folder_with_heart = 0x7f080131;

  public static int googleg_disabled_color_18 = 0x7f08013a;

  public static int googleg_standard_color_18 = 0x7f08013b;

  public static int gpay_logo_generic_dark = 0x7f08013c;

  public static int gpay_logo_generic_light = 0x7f08013d;

  /**
   * heart_in_hands, 0x7f080196, sits 0x59 = 89 indices above gpay_logo_generic_light at
   * 0x7f08013d, so how close two names are in sort order says nothing about how close their IDs
   * are.
   */
  public static int heart_in_hands = 0x7f080196;

  public static int hospital_bed = 0x7f080198;

  public static int hospital_building = 0x7f080199;

  public static int hospital_with_arrows = 0x7f08019a;

  public static int ic_arrow_back_black_24 = 0x7f08019b;

  public static int ic_arrow_down_24dp = 0x7f08019c;

  public static int ic_call_answer = 0x7f08019d;

  public static int ic_call_answer_low = 0x7f08019e;

  public static int ic_call_answer_video = 0x7f08019f;

  public static int ic_call_answer_video_low = 0x7f0801a0;

  public static int ic_call_decline = 0x7f0801a1;

  public static int ic_call_decline_low = 0x7f0801a2;

  public static int ic_clear_black_24 = 0x7f0801a4;

  public static int ic_clock_black_24dp = 0x7f0801a5;

  public static int ic_keyboard_black_24dp = 0x7f0801a7;

  public static int ic_m3_chip_check = 0x7f0801aa;

  public static int ic_m3_chip_checked_circle = 0x7f0801ab;

  public static int ic_m3_chip_close = 0x7f0801ac;

  public static int ic_mtrl_checked_circle = 0x7f0801ad;

  public static int ic_mtrl_chip_checked_black = 0x7f0801ae;

  public static int ic_mtrl_chip_checked_circle = 0x7f0801af;

  public static int ic_mtrl_chip_close_circle = 0x7f0801b0;

  public static int ic_search_black_24 = 0x7f0801b4;

  /**
   * info_button at 0x7f0801bd lies nine indices past ic_search_black_24 at 0x1b4.
   */
  public static int info_button = 0x7f0801bd;

  public static int information_circle_with_outline = 0x7f0801be;

  public static int location_pin = 0x7f0801bf;

  /**
   * From m3_appbar_background through medical_bag, the 24 fields take the contiguous indices 0x1c2
   * to 0x1d9.
   */
  public static int m3_appbar_background = 0x7f0801c2;

  public static int m3_avd_hide_password = 0x7f0801c3;

  public static int m3_avd_show_password = 0x7f0801c4;

  public static int m3_bottom_sheet_drag_handle = 0x7f0801c5;

  public static int m3_password_eye = 0x7f0801c6;

  public static int m3_popupmenu_background_overlay = 0x7f0801c7;

  public static int m3_radiobutton_ripple = 0x7f0801c8;

  public static int m3_selection_control_ripple = 0x7f0801c9;

  public static int m3_tabs_background = 0x7f0801ca;

  public static int m3_tabs_line_indicator = 0x7f0801cb;

  public static int m3_tabs_rounded_line_indicator = 0x7f0801cc;

  public static int m3_tabs_transparent_background = 0x7f0801cd;

  public static int magnifying_glass = 0x7f0801ce;

  public static int material_cursor_drawable = 0x7f0801cf;

  public static int material_ic_calendar_black_24dp = 0x7f0801d0;

  public static int material_ic_clear_black_24dp = 0x7f0801d1;

  public static int material_ic_edit_black_24dp = 0x7f0801d2;

  public static int material_ic_keyboard_arrow_left_black_24dp = 0x7f0801d3;

  public static int material_ic_keyboard_arrow_next_black_24dp = 0x7f0801d4;

  public static int material_ic_keyboard_arrow_previous_black_24dp = 0x7f0801d5;

  public static int material_ic_keyboard_arrow_right_black_24dp = 0x7f0801d6;

  public static int material_ic_menu_arrow_down_black_24dp = 0x7f0801d7;

  public static int material_ic_menu_arrow_up_black_24dp = 0x7f0801d8;

  public static int medical_bag = 0x7f0801d9;

  public static int medications = 0x7f0801db;

  /**
   * This is the widest jump in the class. medications is 0x7f0801db and microphone_icon is
   * 0x7f08024c; 0x24c - 0x1db = 0x71 = 113, so 112 indices fall between them.
   */
  public static int microphone_icon = 0x7f08024c;

  /**
   * mtrl_bottomsheet_drag_handle opens a contiguous run of 37 fields, from 0x24d through
   * mtrl_tabs_default_indicator at 0x271.
   */
  public static int mtrl_bottomsheet_drag_handle = 0x7f08024d;

  public static int mtrl_checkbox_button = 0x7f08024e;

  public static int mtrl_checkbox_button_checked_unchecked = 0x7f08024f;

  public static int mtrl_checkbox_button_icon = 0x7f080250;

  public static int mtrl_checkbox_button_icon_checked_indeterminate = 0x7f080251;

  public static int mtrl_checkbox_button_icon_checked_unchecked = 0x7f080252;

  public static int mtrl_checkbox_button_icon_indeterminate_checked = 0x7f080253;

  public static int mtrl_checkbox_button_icon_indeterminate_unchecked = 0x7f080254;

  public static int mtrl_checkbox_button_icon_unchecked_checked = 0x7f080255;

  public static int mtrl_checkbox_button_icon_unchecked_indeterminate = 0x7f080256;

  public static int mtrl_checkbox_button_unchecked_checked = 0x7f080257;

  public static int mtrl_dialog_background = 0x7f080258;

  public static int mtrl_dropdown_arrow = 0x7f080259;

  public static int mtrl_ic_arrow_drop_down = 0x7f08025a;

  public static int mtrl_ic_arrow_drop_up = 0x7f08025b;

  public static int mtrl_ic_cancel = 0x7f08025c;

  public static int mtrl_ic_check_mark = 0x7f08025d;

  public static int mtrl_ic_checkbox_checked = 0x7f08025e;

  public static int mtrl_ic_checkbox_unchecked = 0x7f08025f;

  public static int mtrl_ic_error = 0x7f080260;

  public static int mtrl_ic_indeterminate = 0x7f080261;

  public static int mtrl_navigation_bar_item_background = 0x7f080262;

  public static int mtrl_popupmenu_background = 0x7f080263;

  public static int mtrl_popupmenu_background_overlay = 0x7f080264;

  /**
   * mtrl_switch_thumb and the nine mtrl_switch_thumb_ fields after it take ten consecutive
   * indices, 0x265 through 0x26e.
   */
  public static int mtrl_switch_thumb = 0x7f080265;

  public static int mtrl_switch_thumb_checked = 0x7f080266;

  public static int mtrl_switch_thumb_checked_pressed = 0x7f080267;

  public static int mtrl_switch_thumb_checked_unchecked = 0x7f080268;

  public static int mtrl_switch_thumb_pressed = 0x7f080269;

  public static int mtrl_switch_thumb_pressed_checked = 0x7f08026a;

  public static int mtrl_switch_thumb_pressed_unchecked = 0x7f08026b;

  public static int mtrl_switch_thumb_unchecked = 0x7f08026c;

  public static int mtrl_switch_thumb_unchecked_checked = 0x7f08026d;

  public static int mtrl_switch_thumb_unchecked_pressed = 0x7f08026e;

  public static int mtrl_switch_track = 0x7f08026f;

  public static int mtrl_switch_track_decoration = 0x7f080270;

  public static int mtrl_tabs_default_indicator = 0x7f080271;

  public static int mychart_epiclogoblack = 0x7f080272;

  public static int mychart_epiclogoblack_inline = 0x7f080273;

  public static int mychart_epiclogowhite = 0x7f080274;

  /**
   * This ID is 0x7f080276, two past the one above at 0x274, which leaves index 0x275 without a
   * field here.
   */
  public static int nav_epiclogoblack = 0x7f080276;

  public static int nav_epiclogowhite = 0x7f080277;

  public static int navigation_empty_icon = 0x7f080278;

  /**
   * The 13 fields from notification_action_background through notify_panel_notification_icon_bg
   * hold the unbroken indices 0x27b to 0x287.
   */
  public static int notification_action_background = 0x7f08027b;

  public static int notification_bg = 0x7f08027c;

  public static int notification_bg_low = 0x7f08027d;

  public static int notification_bg_low_normal = 0x7f08027e;

  public static int notification_bg_low_pressed = 0x7f08027f;

  public static int notification_bg_normal = 0x7f080280;

  public static int notification_bg_normal_pressed = 0x7f080281;

  public static int notification_icon_background = 0x7f080282;

  public static int notification_oversize_large_icon_bg = 0x7f080283;

  public static int notification_template_icon_bg = 0x7f080284;

  public static int notification_template_icon_low_bg = 0x7f080285;

  public static int notification_tile_bg = 0x7f080286;

  public static int notify_panel_notification_icon_bg = 0x7f080287;

  /**
   * The four pay_button_ fields take 0x295 through 0x298, a step of 0x295 - 0x287 = 14 past
   * notify_panel_notification_icon_bg.
   */
  public static int pay_button_generic_background_dark = 0x7f080295;

  public static int pay_button_generic_background_light = 0x7f080296;

  public static int pay_button_generic_background_mask_dark = 0x7f080297;

  public static int pay_button_generic_background_mask_light = 0x7f080298;

  public static int pin_with_medical_cross = 0x7f08029c;

  public static int plus_icon = 0x7f08029e;

  public static int preference_list_divider_material = 0x7f08029f;

  /**
   * This is a step of 0x2d7 - 0x29f = 56 from preference_list_divider_material; the next field,
   * qr_code, then takes the following index, 0x2d8.
   */
  public static int print_onboarding_image_android = 0x7f0802d7;

  public static int qr_code = 0x7f0802d8;

  /**
   * The six read_indicator_ fields hold 0x2da through 0x2df, but they map onto the
   * unread_indicator_ fields by no fixed offset. The beaker pair, 0x2da and 0x2ee, differs by
   * 0x14, while the envelope pair, 0x2dc and 0x2f1, differs by 0x15, because unread_indicator_dot
   * sits between.
   */
  public static int read_indicator_beaker = 0x7f0802da;

  public static int read_indicator_document = 0x7f0802db;

  public static int read_indicator_envelope = 0x7f0802dc;

  public static int read_indicator_medkit = 0x7f0802dd;

  public static int read_indicator_note = 0x7f0802de;

  public static int read_indicator_xray = 0x7f0802df;

  public static int stethoscope = 0x7f0802e3;

  public static int test_level_drawable = 0x7f0802e8;

  public static int thumbnail_covidcredentials = 0x7f0802e9;

  public static int thumbnail_shareeverywhere = 0x7f0802ea;

  public static int thumbnail_videovisit = 0x7f0802eb;

  public static int tooltip_frame_dark = 0x7f0802ec;

  public static int tooltip_frame_light = 0x7f0802ed;

  /**
   * The seven unread_indicator_ fields take consecutive indices 0x2ee to 0x2f4, directly after
   * tooltip_frame_light at 0x2ed.
   */
  public static int unread_indicator_beaker = 0x7f0802ee;

  public static int unread_indicator_document = 0x7f0802ef;

  public static int unread_indicator_dot = 0x7f0802f0;

  public static int unread_indicator_envelope = 0x7f0802f1;

  public static int unread_indicator_medkit = 0x7f0802f2;

  public static int unread_indicator_note = 0x7f0802f3;

  public static int unread_indicator_xray = 0x7f0802f4;

  public static int video_icon = 0x7f0802f5;

  public static int warning_banner_icon = 0x7f0802f6;

  /**
   * wp_abnormal, 0x7f0802f9, opens the 56 wp_ fields that run to
   * wp_tutorial_page_indicator_selected at 0x7f080474. They span 0x474 - 0x2f9 + 1 = 380 indices,
   * so most indices in that range have no field here.
   */
  public static int wp_abnormal = 0x7f0802f9;

  public static int wp_allergies_icon = 0x7f080302;

  public static int wp_banner_background_default = 0x7f080310;

  public static int wp_brokenlink_badge = 0x7f080312;

  public static int wp_button_flat_disabled = 0x7f080315;

  public static int wp_calendar = 0x7f080318;

  public static int wp_checkmark = 0x7f08032b;

  public static int wp_circle_with_question_mark = 0x7f08032e;

  public static int wp_core_circle_background = 0x7f080334;

  public static int wp_core_rounded_rectangle_background = 0x7f080335;

  public static int wp_data_loading_error = 0x7f080336;

  public static int wp_dot_indicator_empty = 0x7f080338;

  public static int wp_dot_indicator_full = 0x7f08033a;

  public static int wp_empty_divider = 0x7f080342;

  public static int wp_envelope_filled = 0x7f080343;

  public static int wp_external_data = 0x7f080344;

  public static int wp_external_data_badge = 0x7f080345;

  public static int wp_external_data_default_logo = 0x7f080346;

  public static int wp_external_data_error = 0x7f080347;

  public static int wp_external_h2g_organization = 0x7f080348;

  public static int wp_eye = 0x7f080349;

  public static int wp_eye_crossed_out = 0x7f08034a;

  public static int wp_globe_hospitalbuilding = 0x7f080364;

  public static int wp_h2g_error = 0x7f080365;

  public static int wp_health_issues_icon = 0x7f080368;

  public static int wp_ic_chevron_end = 0x7f080372;

  public static int wp_ic_search = 0x7f080374;

  public static int wp_icon_action_save = 0x7f080382;

  public static int wp_icon_call = 0x7f08038f;

  public static int wp_icon_cancel = 0x7f080391;

  public static int wp_icon_check_in_online = 0x7f080395;

  public static int wp_icon_circle_check = 0x7f080397;

  public static int wp_icon_circle_check_outline = 0x7f080398;

  public static int wp_icon_confirm = 0x7f08039c;

  public static int wp_icon_info = 0x7f0803af;

  public static int wp_icon_more_info = 0x7f0803b8;

  public static int wp_icon_questionnaire = 0x7f0803c7;

  public static int wp_icon_share = 0x7f0803cb;

  public static int wp_immunizations_icon = 0x7f0803dc;

  public static int wp_information_circle_outline = 0x7f0803e1;

  public static int wp_magnifying_glass = 0x7f0803eb;

  public static int wp_medications_icon = 0x7f0803ee;

  public static int wp_notification_background = 0x7f080401;

  /**
   * wp_onboarding_circle, 0x7f080433, is 0x32 = 50 indices past wp_notification_background at
   * 0x401.
   */
  public static int wp_onboarding_circle = 0x7f080433;

  public static int wp_pdf_page_number_background = 0x7f08043b;

  public static int wp_progress_bar = 0x7f080441;

  /**
   * wp_pulsing_heard_fg (0x446) and wp_pulsing_heart_bg (0x447) hold adjacent indices. Code must
   * use each exact field name as spelled, since a reference to a name not declared here fails to
   * compile.
   */
  public static int wp_pulsing_heard_fg = 0x7f080446;

  public static int wp_pulsing_heart_bg = 0x7f080447;

  public static int wp_refresh_icon = 0x7f08044a;

  public static int wp_share_everywhere_logo = 0x7f080457;

  public static int wp_simple_globe = 0x7f08045a;

  /**
   * wp_tutorial_back through wp_tutorial_page_indicator_selected hold five consecutive indices,
   * 0x470 to 0x474.
   */
  public static int wp_tutorial_back = 0x7f080470;

  public static int wp_tutorial_forward = 0x7f080471;

  public static int wp_tutorial_page_indicator = 0x7f080472;

  public static int wp_tutorial_page_indicator_default = 0x7f080473;

  public static int wp_tutorial_page_indicator_selected = 0x7f080474;

  /**
   * yield_yellow holds the highest ID, 0x7f080483, which is 0x483 - 0x474 = 15 above the field
   * before it. The class therefore places 327 fields across 0x483 - 0x33 + 1 = 1105 index values.
   */
  public static int yield_yellow = 0x7f080483;

  /**
   * Private and empty, so no instance can be created and the compiler adds no public default
   * constructor.
   */
  private R$drawable() {}
}
