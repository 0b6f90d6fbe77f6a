/*
 * Maps 169 names to int values that share the high half 0x7f0d, listed so that values rise as
 * names rise alphabetically. Unlike the 0x7f0c table, the low halves skip many numbers, so one
 * value cannot be derived from another by adding an offset; read each one by its field name. The
 * fields are static but not final, so they are read at run time and cannot serve as switch case
 * labels. The private constructor only blocks instantiation.
 */
package com.brivitra.patientengagement.messaging;

/**
 * Final, and with only a private constructor, so it can be neither subclassed nor instantiated.
 */
public final class R$layout {
  /**
   * Worked value: 0x7f0d0000 is 2131558400 in decimal. The top byte 0x7f leaves the sign bit
   * clear, so every value in this table is a positive int.
   */
  public static int abc_action_bar_title_item = 0x7f0d0000;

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

  public static int abc_tooltip = 0x7f0d001b;

  /**
   * First gap: abc_tooltip holds 0x7f0d001b and this field holds 0x7f0d001e, a step of 3, so the
   * low half is not a running count of fields.
   */
  public static int browser_actions_context_menu_page = 0x7f0d001e;

  public static int browser_actions_context_menu_row = 0x7f0d001f;

  /**
   * Jumps from 0x7f0d001f to 0x7f0d002f, a step of 16, while the names stay in alphabetical order.
   */
  public static int custom_dialog = 0x7f0d002f;

  /**
   * The design_ names hold 15 consecutive values, 0x7f0d0030 through 0x7f0d003e, and each _include
   * variant comes directly after its base name.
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
   * Step of 14 from design_text_input_start_icon at 0x7f0d003e.
   */
  public static int expand_button = 0x7f0d004c;

  public static int fingerprint_dialog_layout = 0x7f0d004d;

  /**
   * Step of 4 from 0x7f0d004d.
   */
  public static int ime_base_split_test_activity = 0x7f0d0051;

  public static int ime_secondary_split_test_activity = 0x7f0d0052;

  /**
   * Starts the longest unbroken run: 83 fields from 0x7f0d0053 here to 0x7f0d00a5 at
   * preference_widget_switch_compat, each one above the last. m3_ sorts before material_ because
   * the character 3 orders before a.
   */
  public static int m3_alert_dialog = 0x7f0d0053;

  public static int m3_alert_dialog_actions = 0x7f0d0054;

  public static int m3_alert_dialog_title = 0x7f0d0055;

  public static int m3_auto_complete_simple_item = 0x7f0d0056;

  public static int m3_side_sheet_dialog = 0x7f0d0057;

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

  public static int mtrl_alert_dialog = 0x7f0d0066;

  public static int mtrl_alert_dialog_actions = 0x7f0d0067;

  public static int mtrl_alert_dialog_title = 0x7f0d0068;

  public static int mtrl_alert_select_dialog_item = 0x7f0d0069;

  public static int mtrl_alert_select_dialog_multichoice = 0x7f0d006a;

  public static int mtrl_alert_select_dialog_singlechoice = 0x7f0d006b;

  public static int mtrl_auto_complete_simple_item = 0x7f0d006c;

  /**
   * The mtrl_calendar_ names take ten consecutive values, 0x7f0d006d through 0x7f0d0076.
   */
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

  /**
   * The mtrl_picker_ names take ten values in a row, 0x7f0d007a to 0x7f0d0083.
   */
  public static int mtrl_picker_actions = 0x7f0d007a;

  public static int mtrl_picker_dialog = 0x7f0d007b;

  public static int mtrl_picker_fullscreen = 0x7f0d007c;

  public static int mtrl_picker_header_dialog = 0x7f0d007d;

  public static int mtrl_picker_header_fullscreen = 0x7f0d007e;

  public static int mtrl_picker_header_selection_text = 0x7f0d007f;

  public static int mtrl_picker_header_title_text = 0x7f0d0080;

  public static int mtrl_picker_header_toggle = 0x7f0d0081;

  public static int mtrl_picker_text_input_date = 0x7f0d0082;

  public static int mtrl_picker_text_input_date_range = 0x7f0d0083;

  public static int mtrl_search_bar = 0x7f0d0084;

  public static int mtrl_search_view = 0x7f0d0085;

  /**
   * The notification_ names take 15 consecutive values, 0x7f0d0086 through 0x7f0d0094.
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
   * Holds 0x7f0d0096, one below preference_category, because a name that is a prefix of another
   * sorts first.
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

  /**
   * The run breaks here: 0x7f0d00a5 is followed by 0x7f0d00a7.
   */
  public static int select_dialog_item_material = 0x7f0d00a7;

  public static int select_dialog_multichoice_material = 0x7f0d00a8;

  public static int select_dialog_singlechoice_material = 0x7f0d00a9;

  /**
   * Step of 2 from 0x7f0d00a9. The next field, wallet_test_layout, jumps on to 0x7f0d00b5.
   */
  public static int support_simple_spinner_dropdown_item = 0x7f0d00ab;

  public static int wallet_test_layout = 0x7f0d00b5;

  /**
   * Step of 88 from 0x7f0d00b5. From here on the gaps are the widest in the table, up to 99.
   */
  public static int wp_community_datasource_refresh = 0x7f0d010d;

  /**
   * The wp_core_ names form a contiguous run of 12 values, 0x7f0d0113 through 0x7f0d011e.
   */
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

  /**
   * Step of 26 from wp_core_standard_button at 0x7f0d011e.
   */
  public static int wp_embedded_video_fragment = 0x7f0d0138;

  public static int wp_fullscreen_loading_layout = 0x7f0d013e;

  public static int wp_gen_bottom_navigation_item = 0x7f0d0142;

  public static int wp_h2g_banner = 0x7f0d0149;

  public static int wp_h2g_datasource_fragment = 0x7f0d014a;

  public static int wp_h2g_datasource_item = 0x7f0d014b;

  /**
   * Step of 80, from 0x7f0d014b to 0x7f0d019b, followed by a step of 72 to
   * wp_mychart_webview_fragment.
   */
  public static int wp_loading_dialog = 0x7f0d019b;

  public static int wp_mychart_webview_fragment = 0x7f0d01e3;

  public static int wp_pdf_fragment = 0x7f0d01eb;

  /**
   * Among the wp_pdf names, only 0x7f0d01eb and this 0x7f0d01ec sit side by side;
   * wp_pdf_viewer_fragment is 3 higher.
   */
  public static int wp_pdf_fragment_container_view = 0x7f0d01ec;

  public static int wp_pdf_viewer_fragment = 0x7f0d01ef;

  /**
   * Step of 10 from 0x7f0d01ef, then a step of 24 to wp_simple_webview_host_fragment.
   */
  public static int wp_progress_bar_layout = 0x7f0d01f9;

  public static int wp_simple_webview_host_fragment = 0x7f0d0211;

  /**
   * Widest step in the table, 99, from 0x7f0d0211 to 0x7f0d0274.
   */
  public static int wp_tool_tip_locales = 0x7f0d0274;

  public static int wp_tool_tip_web_session = 0x7f0d0275;

  /**
   * wp_tool_tip_web_session at 0x7f0d0275 and this field at 0x7f0d0277 are 2 apart. The next two
   * steps are 1 and 12.
   */
  public static int wp_tutorial_fragment = 0x7f0d0277;

  public static int wp_tutorial_progress_dot = 0x7f0d0278;

  /**
   * Highest value here, 0x7f0d0284, or 2131559044 in decimal. The 169 fields are spread across the
   * 645 low halves from 0x0000 to 0x0284, so most numbers in that span are not used by this table.
   */
  public static int wp_video_card_view = 0x7f0d0284;

  /**
   * Private and empty, so no instance is created and each field is reached through the class name.
   */
  private R$layout() {
  }
}
