/*
 * Holds integer ids, one public static int field per name. Nothing here computes anything, so the
 * class works as a lookup table that other code reads by field name. The 376 fields fall into two
 * blocks of 188. Their values together fill the single unbroken range 2131364554 to 2131364929,
 * with no value used twice. The block declared first holds the upper half, from 2131364742 up, and
 * the block declared second holds the lower half, ending at 2131364741, just below where the first
 * block begins. Each field is set from its own literal and none reads another, so the textual
 * order of the blocks has no effect on any value.
 */
package epic.mychart.android.library;

/**
 * View ids from wp_schedule_arrow through wp_webview_overlay, plus the wrap* and x_* ids.
 */
public final class R$id {
    /**
     * The private constructor and the final class together mean no instance or subclass can exist.
     * Every field is static and is read through the class name, for example R$id.wp_text.
     */
    private R$id() {}
    /**
     * These fields are static but not final, so they are not compile-time constants. javac does
     * not inline them into callers, and each read loads the current value at run time. They also
     * cannot serve as case labels in a switch statement, which requires constants, so code that
     * compares ids has to use if/else chains instead.
     */
    public static int wp_text_bubble_control = 2131364742;
    /**
     * Within this block the values step by exactly one per field. wp_thumbs_up is 2131364743, one
     * above wp_text_bubble_control, so any field here equals 2131364742 plus its offset from the
     * block's first field.
     */
    public static int wp_thumbs_up = 2131364743;
    public static int wp_time_view = 2131364744;
    /**
     * The numbering follows the names' character-code order, so all names sharing a prefix get
     * consecutive values. The wp_time_zone_ fields span 2131364745 to 2131364755, which is eleven
     * values in a row.
     */
    public static int wp_time_zone_checkmark_imageView = 2131364745;
    public static int wp_time_zone_city_name_textview = 2131364746;
    public static int wp_time_zone_emptyView = 2131364747;
    public static int wp_time_zone_info = 2131364748;
    public static int wp_time_zone_list = 2131364749;
    public static int wp_time_zone_list_container = 2131364750;
    public static int wp_time_zone_list_loading = 2131364751;
    public static int wp_time_zone_offset_textview = 2131364752;
    public static int wp_time_zone_row_header = 2131364753;
    public static int wp_time_zone_searchbox = 2131364754;
    public static int wp_time_zone_standard_name_textview = 2131364755;
    public static int wp_timepickerdialog_timepicker = 2131364756;
    public static int wp_title_container = 2131364757;
    public static int wp_title_label = 2131364758;
    public static int wp_title_screening = 2131364759;
    public static int wp_title_text_view = 2131364760;
    public static int wp_title_view = 2131364761;
    public static int wp_tmh_last_reading = 2131364762;
    /**
     * wp_tmh_last_reading2 gets 2131364763, between wp_tmh_last_reading (2131364762) and
     * wp_tmh_last_reading_date (2131364764). The character '2' has a lower code than '_', so it
     * sorts before the underscore-suffixed names. The wp_tmh_ group as a whole covers 2131364762
     * to 2131364770, nine values.
     */
    public static int wp_tmh_last_reading2 = 2131364763;
    public static int wp_tmh_last_reading_date = 2131364764;
    public static int wp_tmh_last_reading_root = 2131364765;
    public static int wp_tmh_last_reading_unit = 2131364766;
    public static int wp_tmh_left_empty = 2131364767;
    public static int wp_tmh_right_empty = 2131364768;
    public static int wp_tmh_save_readings = 2131364769;
    public static int wp_tmh_slash = 2131364770;
    /**
     * The wp_todo_ fields run from here, 2131364771, to
     * wp_todo_toggle_alertwhentimezonediffers_footer at 2131364836. That makes 66 consecutive
     * values, the largest same-prefix run in this block.
     */
    public static int wp_todo_added_tasks_container = 2131364771;
    public static int wp_todo_added_tasks_text = 2131364772;
    public static int wp_todo_bottom_sheet = 2131364773;
    public static int wp_todo_bottom_sheet_recycler_view = 2131364774;
    public static int wp_todo_bottom_sheet_scrim = 2131364775;
    public static int wp_todo_bottomsheet_item_header_text = 2131364776;
    public static int wp_todo_bottomsheet_item_helper_text = 2131364777;
    public static int wp_todo_bottomsheet_item_icon = 2131364778;
    public static int wp_todo_bottomsheet_link_arrow_icon = 2131364779;
    public static int wp_todo_bottomsheet_switch = 2131364780;
    public static int wp_todo_care_team_contacted_text = 2131364781;
    public static int wp_todo_change_container = 2131364782;
    public static int wp_todo_change_detail_message_sent = 2131364783;
    public static int wp_todo_change_detail_message_sent_container = 2131364784;
    public static int wp_todo_change_detail_message_sent_recipient = 2131364785;
    public static int wp_todo_change_detail_message_sent_recipient_frame = 2131364786;
    public static int wp_todo_change_detail_task_container = 2131364787;
    public static int wp_todo_change_detail_tasks = 2131364788;
    public static int wp_todo_change_detail_why_the_change_details = 2131364789;
    public static int wp_todo_change_details = 2131364790;
    public static int wp_todo_change_details_fragment_layout = 2131364791;
    public static int wp_todo_change_icon = 2131364792;
    public static int wp_todo_change_name = 2131364793;
    public static int wp_todo_change_next_steps = 2131364794;
    public static int wp_todo_change_why_change = 2131364795;
    public static int wp_todo_changes_fragment = 2131364796;
    public static int wp_todo_changes_info_header = 2131364797;
    public static int wp_todo_changes_recycler_view = 2131364798;
    public static int wp_todo_clinician_contacted_container = 2131364799;
    public static int wp_todo_container = 2131364800;
    public static int wp_todo_empty_all_set_text_view = 2131364801;
    public static int wp_todo_empty_create_task_text_view = 2131364802;
    public static int wp_todo_empty_no_tasks_text_view = 2131364803;
    public static int wp_todo_empty_view = 2131364804;
    public static int wp_todo_empty_wand_icon = 2131364805;
    public static int wp_todo_fragment = 2131364806;
    public static int wp_todo_future_recycler_view = 2131364807;
    /**
     * Java identifiers are case-sensitive, so the capital V in wp_todo_loadingView must be matched
     * exactly by any code that reads this field. A reference spelled in lower case would not
     * compile.
     */
    public static int wp_todo_loadingView = 2131364808;
    public static int wp_todo_medbucket_details_fragment = 2131364809;
    public static int wp_todo_message_button = 2131364810;
    public static int wp_todo_overdue_recycler_view = 2131364811;
    public static int wp_todo_progress = 2131364812;
    public static int wp_todo_progress_bar_checkmark = 2131364813;
    public static int wp_todo_progress_category_watermark_image = 2131364814;
    public static int wp_todo_progress_cell_due_today = 2131364815;
    public static int wp_todo_progress_cell_progress_bar = 2131364816;
    public static int wp_todo_progress_fraction_text = 2131364817;
    public static int wp_todo_progress_fragment = 2131364818;
    public static int wp_todo_progress_header_arc = 2131364819;
    public static int wp_todo_progress_header_container = 2131364820;
    public static int wp_todo_progress_progress_bar = 2131364821;
    public static int wp_todo_progress_recycler_view = 2131364822;
    public static int wp_todo_progress_title_category = 2131364823;
    public static int wp_todo_questionnaires_list_chevron_icon = 2131364824;
    public static int wp_todo_questionnaires_list_empty_text = 2131364825;
    public static int wp_todo_questionnaires_list_recycler_view = 2131364826;
    public static int wp_todo_questionnaires_list_task_title_text = 2131364827;
    public static int wp_todo_recycler_container = 2131364828;
    public static int wp_todo_recycler_view = 2131364829;
    public static int wp_todo_reload_button = 2131364830;
    public static int wp_todo_summary_card = 2131364831;
    public static int wp_todo_summary_card_item_list = 2131364832;
    public static int wp_todo_summary_card_layout = 2131364833;
    public static int wp_todo_summary_progress_arc = 2131364834;
    public static int wp_todo_summary_task_layout = 2131364835;
    public static int wp_todo_toggle_alertwhentimezonediffers_footer = 2131364836;
    public static int wp_toggle_details_button = 2131364837;
    public static int wp_toggle_details_button_container = 2131364838;
    public static int wp_token_loading_message = 2131364839;
    public static int wp_token_loading_name = 2131364840;
    public static int wp_token_loading_org = 2131364841;
    public static int wp_token_loading_view = 2131364842;
    public static int wp_toolbarfooter = 2131364843;
    public static int wp_top_entry = 2131364844;
    public static int wp_top_heading = 2131364845;
    public static int wp_top_label_group = 2131364846;
    public static int wp_top_level = 2131364847;
    /**
     * wp_tr_h2g_error_banner (2131364848) and wp_testresults_h2g_error_banner (2131364712) share a
     * suffix but are separate fields with different values. Reading one in place of the other
     * yields a different id.
     */
    public static int wp_tr_h2g_error_banner = 2131364848;
    public static int wp_tr_h2g_error_banner_container = 2131364849;
    public static int wp_tr_h2g_error_icon = 2131364850;
    public static int wp_trust_device_switch = 2131364851;
    public static int wp_trust_device_switch_container = 2131364852;
    public static int wp_trust_device_text_view = 2131364853;
    public static int wp_turn_on_bluetooth_button = 2131364854;
    public static int wp_turn_on_exact_alarm_button = 2131364855;
    public static int wp_turn_on_location_button = 2131364856;
    /**
     * The wp_two_factor_ fields cover 2131364857 through 2131364868, twelve values. The two totp
     * rows sit after wp_two_factor_opt_in_setting_switch because "totp" sorts after "setting".
     */
    public static int wp_two_factor_onboarding_button = 2131364857;
    public static int wp_two_factor_opt_in_setting_description = 2131364858;
    public static int wp_two_factor_opt_in_setting_header = 2131364859;
    public static int wp_two_factor_opt_in_setting_icon = 2131364860;
    public static int wp_two_factor_opt_in_setting_row = 2131364861;
    public static int wp_two_factor_opt_in_setting_switch = 2131364862;
    public static int wp_two_factor_opt_in_totp_setting_row = 2131364863;
    public static int wp_two_factor_opt_in_totp_setting_switch = 2131364864;
    public static int wp_two_factor_sms_consent_container = 2131364865;
    public static int wp_two_factor_sms_privacy_policy_button = 2131364866;
    public static int wp_two_factor_sms_terms_and_conditions_button = 2131364867;
    public static int wp_two_factor_sms_text_view = 2131364868;
    public static int wp_unread_accessibility_view = 2131364869;
    public static int wp_unread_view = 2131364870;
    public static int wp_upcoming_appointment_item_date_view = 2131364871;
    public static int wp_upcoming_appointment_item_evisit_icon = 2131364872;
    public static int wp_upcoming_appointment_item_group = 2131364873;
    public static int wp_update_container = 2131364874;
    public static int wp_update_email_and_phone_preview = 2131364875;
    public static int wp_update_textview = 2131364876;
    public static int wp_upper_view = 2131364877;
    public static int wp_user_initiated_arrival_group = 2131364878;
    public static int wp_username = 2131364879;
    public static int wp_username_labels = 2131364880;
    public static int wp_username_password = 2131364881;
    /**
     * The wp_video_ fields occupy 2131364882 to 2131364899, eighteen consecutive values.
     * wp_video_visit_queue_time_root ends this run just before wp_video_watch_more_container.
     */
    public static int wp_video_card_container = 2131364882;
    public static int wp_video_card_view = 2131364883;
    public static int wp_video_close_button = 2131364884;
    public static int wp_video_collapse_container = 2131364885;
    public static int wp_video_collapse_row = 2131364886;
    public static int wp_video_connecting_view = 2131364887;
    public static int wp_video_container = 2131364888;
    public static int wp_video_description = 2131364889;
    public static int wp_video_icon_image = 2131364890;
    public static int wp_video_thumbnail = 2131364891;
    public static int wp_video_title = 2131364892;
    public static int wp_video_view = 2131364893;
    public static int wp_video_view_container = 2131364894;
    public static int wp_video_visit_indicator_label = 2131364895;
    public static int wp_video_visit_queue_time_card_view = 2131364896;
    public static int wp_video_visit_queue_time_root = 2131364897;
    public static int wp_video_watch_more_container = 2131364898;
    public static int wp_video_watch_more_text = 2131364899;
    public static int wp_view_attachments_label = 2131364900;
    public static int wp_view_attachments_thumbnail = 2131364901;
    public static int wp_viewing_goals_card_view = 2131364902;
    public static int wp_visit_guide_view_main_label = 2131364903;
    public static int wp_visit_title_label = 2131364904;
    public static int wp_vv_participants_detail_view = 2131364905;
    public static int wp_wait_list_detail_view = 2131364906;
    public static int wp_wait_list_offer_prompt_label = 2131364907;
    public static int wp_warning_image = 2131364908;
    public static int wp_warningview = 2131364909;
    public static int wp_warningview_careteam = 2131364910;
    public static int wp_warningview_inpatientmeds = 2131364911;
    public static int wp_watermark = 2131364912;
    public static int wp_web_view_container = 2131364913;
    public static int wp_webserversearch_searchbox = 2131364914;
    /**
     * wp_webview is 2131364915, and the six wp_webview_ fields after it take 2131364916 through
     * 2131364921. A name that is a prefix of another sorts before it, so the bare name comes
     * first.
     */
    public static int wp_webview = 2131364915;
    public static int wp_webview_back = 2131364916;
    public static int wp_webview_close = 2131364917;
    public static int wp_webview_finishlater = 2131364918;
    public static int wp_webview_help = 2131364919;
    public static int wp_webview_home = 2131364920;
    public static int wp_webview_overlay = 2131364921;
    /**
     * wrap starts at 2131364922, exactly one above wp_webview_overlay. Every wp_ name sorts before
     * any wr name because 'p' has a lower code than 'r' at the second character.
     */
    public static int wrap = 2131364922;
    public static int wrap_button_one = 2131364923;
    public static int wrap_button_two = 2131364924;
    public static int wrap_content = 2131364925;
    public static int wrap_content_constrained = 2131364926;
    /**
     * wrapped_composition_tag (2131364927) follows wrap_content_constrained (2131364926). At the
     * fifth character, '_' has a lower code than 'p', so every wrap_ name comes before wrapped.
     */
    public static int wrapped_composition_tag = 2131364927;
    /**
     * x_left and x_right hold the two highest values in the class, 2131364928 and 2131364929.
     * x_right, at 2131364742 plus 187, closes the upper block of 188 fields.
     */
    public static int x_left = 2131364928;
    public static int x_right = 2131364929;

    /**
     * This block starts at 2131364554, the lowest value in the class, and its 188 fields end at
     * wp_text, 2131364741 (2131364554 plus 187). It sits after the upper block only in the source
     * text. Its values all lie below the upper block's.
     */
    public static int wp_schedule_arrow = 2131364554;
    public static int wp_schedule_fragment_container = 2131364555;
    public static int wp_scheduled_appointment_info_view = 2131364556;
    public static int wp_screening_action_button = 2131364557;
    public static int wp_scroll_view = 2131364558;
    public static int wp_scrollview_bottom_spacer = 2131364559;
    public static int wp_search_icon = 2131364560;
    public static int wp_sec_login_divider = 2131364561;
    public static int wp_secondary_login_group = 2131364562;
    public static int wp_secondary_login_list = 2131364563;
    public static int wp_secondary_time_label = 2131364564;
    public static int wp_secondarylogin_btn_group = 2131364565;
    public static int wp_secondaryloginalert_message = 2131364566;
    /**
     * wp_section_header and its four underscore-suffixed variants take 2131364567 to 2131364571.
     * wp_sectionheader_textview follows at 2131364572 because '_' sorts before 'h' at the
     * character after "wp_section".
     */
    public static int wp_section_header = 2131364567;
    public static int wp_section_header_icon = 2131364568;
    public static int wp_section_header_title = 2131364569;
    public static int wp_section_header_view = 2131364570;
    public static int wp_section_header_view_holder = 2131364571;
    public static int wp_sectionheader_textview = 2131364572;
    public static int wp_select_patient_label = 2131364573;
    public static int wp_select_patient_sublabel = 2131364574;
    public static int wp_send_code_email_button = 2131364575;
    public static int wp_send_code_sms_button = 2131364576;
    public static int wp_separator_for_attachement = 2131364577;
    public static int wp_separator_for_recipient = 2131364578;
    public static int wp_separator_for_topic = 2131364579;
    public static int wp_separator_for_viewers = 2131364580;
    public static int wp_service_area_icon = 2131364581;
    public static int wp_service_area_name = 2131364582;
    public static int wp_setting_loading = 2131364583;
    /**
     * The wp_share_everywhere_ fields cover 2131364584 through 2131364601, eighteen values. The
     * three dismiss_token_button names are consecutive (2131364589 to 2131364591) because the bare
     * name is a prefix of the other two.
     */
    public static int wp_share_everywhere_alert_edittext = 2131364584;
    public static int wp_share_everywhere_container = 2131364585;
    public static int wp_share_everywhere_description = 2131364586;
    public static int wp_share_everywhere_description_text = 2131364587;
    public static int wp_share_everywhere_description_title = 2131364588;
    public static int wp_share_everywhere_dismiss_token_button = 2131364589;
    public static int wp_share_everywhere_dismiss_token_button_icon = 2131364590;
    public static int wp_share_everywhere_dismiss_token_button_title = 2131364591;
    public static int wp_share_everywhere_feature_columns = 2131364592;
    public static int wp_share_everywhere_logo = 2131364593;
    public static int wp_share_everywhere_request_token_button = 2131364594;
    public static int wp_share_everywhere_scroll_view = 2131364595;
    public static int wp_share_everywhere_scroll_view_content = 2131364596;
    public static int wp_share_everywhere_share_token = 2131364597;
    public static int wp_share_everywhere_share_token_expiration = 2131364598;
    public static int wp_share_everywhere_token_fragment_container = 2131364599;
    public static int wp_share_everywhere_token_instructions = 2131364600;
    public static int wp_share_everywhere_token_title = 2131364601;
    public static int wp_shortcut_background = 2131364602;
    public static int wp_shortcut_circle = 2131364603;
    public static int wp_shortcut_icon = 2131364604;
    public static int wp_shortcut_settings_button = 2131364605;
    public static int wp_shortcut_text = 2131364606;
    public static int wp_show_password = 2131364607;
    public static int wp_simplewebviewhost_webview = 2131364608;
    public static int wp_skip_button = 2131364609;
    public static int wp_skip_enrollment_button = 2131364610;
    public static int wp_slotdate_horizontal_dateinmonth = 2131364611;
    public static int wp_slotdate_horizontal_indicator = 2131364612;
    /**
     * wp_slotdatehorizonta_dayofweek is 2131364613, between wp_slotdate_horizontal_indicator
     * (2131364612) and wp_slotdatehorizontal_container (2131364614). Names with "wp_slotdate_"
     * sort first since '_' precedes 'h', and "horizonta_" precedes "horizontal" since '_' precedes
     * 'l'.
     */
    public static int wp_slotdatehorizonta_dayofweek = 2131364613;
    public static int wp_slotdatehorizontal_container = 2131364614;
    public static int wp_slotdatehorizontal_dateLayout = 2131364615;
    public static int wp_slotdatehorizontal_progressView = 2131364616;
    public static int wp_splash_screen = 2131364617;
    public static int wp_splash_screen_selection = 2131364618;
    public static int wp_spr_non_prd_warning = 2131364619;
    public static int wp_springboard_alert = 2131364620;
    public static int wp_springboard_header = 2131364621;
    public static int wp_standard_cell_details = 2131364622;
    public static int wp_standard_cell_title = 2131364623;
    public static int wp_start_time_label = 2131364624;
    public static int wp_start_video = 2131364625;
    public static int wp_start_video_button = 2131364626;
    public static int wp_starts_at = 2131364627;
    public static int wp_starts_at_container = 2131364628;
    public static int wp_status_view = 2131364629;
    public static int wp_step_one_badge = 2131364630;
    public static int wp_step_one_text_view = 2131364631;
    public static int wp_step_three_badge = 2131364632;
    public static int wp_step_three_text_view = 2131364633;
    public static int wp_step_two_badge = 2131364634;
    public static int wp_step_two_text_view = 2131364635;
    public static int wp_subject_view = 2131364636;
    public static int wp_subtitle_label = 2131364637;
    public static int wp_subtitle_text_view = 2131364638;
    public static int wp_subtitle_view = 2131364639;
    public static int wp_subway_circle_stop_view = 2131364640;
    public static int wp_subway_line_view = 2131364641;
    public static int wp_support_options_container = 2131364642;
    public static int wp_support_options_subtext = 2131364643;
    public static int wp_support_options_text = 2131364644;
    public static int wp_support_options_title = 2131364645;
    public static int wp_switch_organizations_onboarding_root = 2131364646;
    public static int wp_switcher_layout = 2131364647;
    public static int wp_switchorganization_button = 2131364648;
    public static int wp_switchorganization_button_for_onboarding = 2131364649;
    public static int wp_tab_bar = 2131364650;
    /**
     * The wp_task_ fields span 2131364651 to 2131364664, fourteen values. Each container/text pair
     * gets two adjacent numbers, for example wp_task_appt_container 2131364652 and
     * wp_task_appt_text 2131364653.
     */
    public static int wp_task_appointment_background = 2131364651;
    public static int wp_task_appt_container = 2131364652;
    public static int wp_task_appt_text = 2131364653;
    public static int wp_task_edu_container = 2131364654;
    public static int wp_task_edu_text = 2131364655;
    public static int wp_task_flowsheet_container = 2131364656;
    public static int wp_task_flowsheet_text = 2131364657;
    public static int wp_task_genpat_container = 2131364658;
    public static int wp_task_genpat_text = 2131364659;
    public static int wp_task_icon_view = 2131364660;
    public static int wp_task_med_container = 2131364661;
    public static int wp_task_med_text = 2131364662;
    public static int wp_task_quest_container = 2131364663;
    public static int wp_task_quest_text = 2131364664;
    /**
     * The wp_testdetail_ fields run from 2131364665 to 2131364705, forty-one consecutive values.
     * After them come the wp_testresult_scan_ fields at 2131364706, because "testdetail" sorts
     * before "testresult".
     */
    public static int wp_testdetail_abnormal_icon = 2131364665;
    public static int wp_testdetail_action_button = 2131364666;
    public static int wp_testdetail_base_card_view = 2131364667;
    public static int wp_testdetail_body = 2131364668;
    public static int wp_testdetail_collection_info = 2131364669;
    public static int wp_testdetail_commentscontainer = 2131364670;
    public static int wp_testdetail_component_graph = 2131364671;
    public static int wp_testdetail_component_name_units = 2131364672;
    public static int wp_testdetail_component_stdrange = 2131364673;
    public static int wp_testdetail_component_stdrange_label = 2131364674;
    public static int wp_testdetail_component_value = 2131364675;
    public static int wp_testdetail_component_value_label = 2131364676;
    public static int wp_testdetail_container = 2131364677;
    public static int wp_testdetail_content_linearlayout = 2131364678;
    public static int wp_testdetail_dxr_received_from = 2131364679;
    public static int wp_testdetail_dxr_warning = 2131364680;
    public static int wp_testdetail_footer = 2131364681;
    public static int wp_testdetail_graphview_acc_disclaimer = 2131364682;
    public static int wp_testdetail_graphview_acc_icon = 2131364683;
    public static int wp_testdetail_graphview_acc_label = 2131364684;
    public static int wp_testdetail_header = 2131364685;
    public static int wp_testdetail_info = 2131364686;
    public static int wp_testdetail_inlineeducation = 2131364687;
    public static int wp_testdetail_name = 2131364688;
    public static int wp_testdetail_name_container = 2131364689;
    public static int wp_testdetail_ordered_by = 2131364690;
    public static int wp_testdetail_pretext = 2131364691;
    public static int wp_testdetail_pretext_container = 2131364692;
    public static int wp_testdetail_pretext_showmorebutton = 2131364693;
    public static int wp_testdetail_provider_image = 2131364694;
    public static int wp_testdetail_received_from = 2131364695;
    public static int wp_testdetail_resulted_on = 2131364696;
    public static int wp_testdetail_root = 2131364697;
    public static int wp_testdetail_row_linearlayout = 2131364698;
    public static int wp_testdetail_scrollview = 2131364699;
    public static int wp_testdetail_section_name = 2131364700;
    public static int wp_testdetail_section_units = 2131364701;
    public static int wp_testdetail_status = 2131364702;
    public static int wp_testdetail_stdrange_container = 2131364703;
    public static int wp_testdetail_stickyheader = 2131364704;
    public static int wp_testdetail_value_container = 2131364705;
    public static int wp_testresult_scan_image = 2131364706;
    public static int wp_testresult_scan_image_arrow = 2131364707;
    public static int wp_testresult_scan_image_root = 2131364708;
    public static int wp_testresult_scan_image_separator = 2131364709;
    public static int wp_testresult_scan_on = 2131364710;
    public static int wp_testresults_empty_view = 2131364711;
    /**
     * This is one of the two h2g error banner id sets. The other begins with
     * wp_tr_h2g_error_banner at 2131364848 in the upper block. The three fields here are
     * 2131364712 to 2131364714, so the two sets never share a value.
     */
    public static int wp_testresults_h2g_error_banner = 2131364712;
    public static int wp_testresults_h2g_error_banner_container = 2131364713;
    public static int wp_testresults_h2g_error_icon = 2131364714;
    public static int wp_testresults_loading = 2131364715;
    public static int wp_testresults_parent = 2131364716;
    public static int wp_testresults_parent_fragment_content_layout = 2131364717;
    public static int wp_testresults_parent_fragment_switcher_layout = 2131364718;
    public static int wp_testresults_posttext = 2131364719;
    public static int wp_testresults_posttext_view = 2131364720;
    public static int wp_testresults_pretext = 2131364721;
    public static int wp_testresults_pretext_container = 2131364722;
    public static int wp_testresults_pretext_showmorebutton = 2131364723;
    public static int wp_testresults_pretext_view = 2131364724;
    public static int wp_testresults_results_list = 2131364725;
    public static int wp_testresults_root = 2131364726;
    /**
     * The wp_testresultslistitem_ fields cover 2131364727 to 2131364739, thirteen values. They
     * come after every wp_testresults_ name because '_' sorts before 'l' at the character after
     * "wp_testresults".
     */
    public static int wp_testresultslistitem_abnormal = 2131364727;
    public static int wp_testresultslistitem_abnormal_indicator = 2131364728;
    public static int wp_testresultslistitem_content = 2131364729;
    public static int wp_testresultslistitem_date = 2131364730;
    public static int wp_testresultslistitem_indicator_group = 2131364731;
    public static int wp_testresultslistitem_label_group = 2131364732;
    public static int wp_testresultslistitem_photo = 2131364733;
    public static int wp_testresultslistitem_previewbody = 2131364734;
    public static int wp_testresultslistitem_read = 2131364735;
    public static int wp_testresultslistitem_separator = 2131364736;
    public static int wp_testresultslistitem_subtitle = 2131364737;
    public static int wp_testresultslistitem_title = 2131364738;
    public static int wp_testresultslistitem_unread_indicator = 2131364739;
    /**
     * wp_testreults_recyclerview is 2131364740 and sorts after every wp_testresults name. At the
     * character after "wp_testre", 'u' has a higher code than 's'. It is therefore the
     * second-highest value in the lower block.
     */
    public static int wp_testreults_recyclerview = 2131364740;
    /**
     * wp_text, at 2131364741, is the top of the lower block and exactly one below
     * wp_text_bubble_control (2131364742), where the two blocks join. Every value from 2131364554
     * to 2131364929 is already taken, so any added field needs a value outside that range to avoid
     * a duplicate.
     */
    public static int wp_text = 2131364741;
}
