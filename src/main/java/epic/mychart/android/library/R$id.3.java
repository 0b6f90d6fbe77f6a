/*
 * Declares R$id, a final class whose public static int fields give each resource-ID name one fixed
 * number, read directly by name, with no methods and no state shared between the fields. The
 * fields run in ASCII order of their names, and each value is one above the value of the field
 * before it. Because the values strictly increase, no two names in this listing share a number.
 */
package epic.mychart.android.library;

/**
 * Class containing unique integer identifiers for each ID resource
 */
public final class R$id {

    // Create an identifier for each custom ID.
    public static int wp_fragment_patient_campaigns_title = 0x7f0a07e3;
    /**
     * The value 0x7f0a07e4 is 0x7f0a07e3 plus one, the number of the field just above. Stepping by
     * one continues to wp_menu_spacer at 0x7f0a0954, so 370 fields cover a span of 0x171, which is
     * 369.
     */
    public static int wp_fragment_personalize_container = 0x7f0a07e4;
    /**
     * The ten wp_fragment_personalize_item_ fields hold 0x7f0a07e5 through 0x7f0a07ee. They sit
     * between personalize_container and personalize_root because 'c' < 'i' < 'r' at the letter
     * where those names first differ.
     */
    public static int wp_fragment_personalize_item_btnadd = 0x7f0a07e5;
    public static int wp_fragment_personalize_item_btnedit = 0x7f0a07e6;
    public static int wp_fragment_personalize_item_color = 0x7f0a07e7;
    /**
     * Like every field here, this one is static but not final, so it is not a Java constant
     * expression. A switch cannot use it as a case label, so comparing a view ID against it needs
     * an if-else chain.
     */
    public static int wp_fragment_personalize_item_colorlabel = 0x7f0a07e8;
    public static int wp_fragment_personalize_item_colors = 0x7f0a07e9;
    public static int wp_fragment_personalize_item_nickname = 0x7f0a07ea;
    public static int wp_fragment_personalize_item_nicknamewrapper = 0x7f0a07eb;
    public static int wp_fragment_personalize_item_patientname = 0x7f0a07ec;
    public static int wp_fragment_personalize_item_ptphoto = 0x7f0a07ed;
    public static int wp_fragment_personalize_item_selfproxymessage = 0x7f0a07ee;
    public static int wp_fragment_personalize_root = 0x7f0a07ef;
    /**
     * Here 'provider' sorts ahead of 'pt_' because 'r' (0x72) comes before 't' (0x74). That places
     * this badge field, at 0x7f0a07f0, between the personalize block and the pt block.
     */
    public static int wp_fragment_provider_external_data_badge = 0x7f0a07f0;
    /**
     * A name that is a prefix of others comes first, so wp_fragment_pt_activities (0x7f0a07f1)
     * precedes its three _item_ fields at 0x7f0a07f2 to 0x7f0a07f4.
     */
    public static int wp_fragment_pt_activities = 0x7f0a07f1;
    public static int wp_fragment_pt_activities_item_empty = 0x7f0a07f2;
    public static int wp_fragment_pt_activities_item_grid = 0x7f0a07f3;
    public static int wp_fragment_pt_activities_item_title = 0x7f0a07f4;
    public static int wp_fragment_pt_campaigns = 0x7f0a07f5;
    public static int wp_fragment_pt_campaigns_list = 0x7f0a07f6;
    public static int wp_fragment_pt_campaigns_root = 0x7f0a07f7;
    public static int wp_fragment_pt_careteam = 0x7f0a07f8;
    public static int wp_fragment_pt_goals = 0x7f0a07f9;
    public static int wp_fragment_pt_goals_date = 0x7f0a07fa;
    public static int wp_fragment_pt_goals_indicator = 0x7f0a07fb;
    public static int wp_fragment_pt_goals_item_root = 0x7f0a07fc;
    public static int wp_fragment_pt_goals_pager = 0x7f0a07fd;
    public static int wp_fragment_pt_goals_reading = 0x7f0a07fe;
    public static int wp_fragment_pt_goals_text = 0x7f0a07ff;
    /**
     * The step from 0x7f0a07ff to 0x7f0a0800 is still plus one, with the low byte wrapping to zero
     * and carrying into the next byte; in decimal it goes from 2131363839 to 2131363840.
     */
    public static int wp_fragment_pt_goals_title = 0x7f0a0800;
    public static int wp_fragment_pt_linearlayout = 0x7f0a0801;
    /**
     * The four providers_detail_ fields run 0x7f0a0802 to 0x7f0a0805, then external_org_list takes
     * 0x7f0a0806 and item_root takes 0x7f0a0807, since 'd' < 'e' < 'i' after the shared
     * 'providers_' prefix.
     */
    public static int wp_fragment_pt_providers_detail_message = 0x7f0a0802;
    public static int wp_fragment_pt_providers_detail_photo_group = 0x7f0a0803;
    public static int wp_fragment_pt_providers_detail_root = 0x7f0a0804;
    public static int wp_fragment_pt_providers_detail_schedule = 0x7f0a0805;
    public static int wp_fragment_pt_providers_external_org_list = 0x7f0a0806;
    public static int wp_fragment_pt_providers_item_root = 0x7f0a0807;
    public static int wp_fragment_pt_providers_name = 0x7f0a0808;
    public static int wp_fragment_pt_providers_photo = 0x7f0a0809;
    public static int wp_fragment_pt_providers_root = 0x7f0a080a;
    public static int wp_fragment_pt_providers_scroll = 0x7f0a080b;
    public static int wp_fragment_pt_providers_specialty = 0x7f0a080c;
    public static int wp_fragment_pt_providers_title = 0x7f0a080d;
    public static int wp_fragment_pt_providers_type = 0x7f0a080e;
    public static int wp_fragment_pt_scrollview = 0x7f0a080f;
    /**
     * wp_fragment_view (0x7f0a0810) precedes wp_fragment_wp_fragment_main_bar_item_container
     * (0x7f0a0811) because 'v' sorts before 'w' at the first letter where they differ.
     */
    public static int wp_fragment_view = 0x7f0a0810;
    public static int wp_fragment_wp_fragment_main_bar_item_container = 0x7f0a0811;
    /**
     * wp_frame follows all the wp_fragment fields because 'g' in 'frag' sorts before 'm' in
     * 'fram'. This gives it 0x7f0a0812, right after the last fragment value, 0x7f0a0811.
     */
    public static int wp_frame = 0x7f0a0812;
    public static int wp_from_view = 0x7f0a0813;
    public static int wp_fullscreen_loading_view = 0x7f0a0814;
    public static int wp_future_appointment_card_view = 0x7f0a0815;
    public static int wp_future_appointment_date_view = 0x7f0a0816;
    public static int wp_future_appointment_external_actions_unavailable_label = 0x7f0a0817;
    public static int wp_future_appointment_item_view_root = 0x7f0a0818;
    public static int wp_future_appointment_primary_surgeon_photo = 0x7f0a0819;
    public static int wp_future_appointment_procedure_detail = 0x7f0a081a;
    public static int wp_future_appointment_procedure_name = 0x7f0a081b;
    public static int wp_future_appointment_scroll_view = 0x7f0a081c;
    public static int wp_future_appointment_sections_linear_layout = 0x7f0a081d;
    /**
     * Because '_' (0x5F) sorts before 'a' (0x61), every wp_future_ field precedes the
     * wp_futureappointment fields that start at 0x7f0a0822. That includes this container and the
     * wp_future_details_ labels.
     */
    public static int wp_future_container = 0x7f0a081e;
    public static int wp_future_details_header_date_label = 0x7f0a081f;
    public static int wp_future_details_header_visit_type_label = 0x7f0a0820;
    public static int wp_future_details_organization_compound_label = 0x7f0a0821;
    /**
     * The same '_' before 'a' rule puts wp_futureappointment_arrivallocation ahead of the
     * department fields (0x7f0a0823 to 0x7f0a0829). Those in turn precede the five provider fields
     * (0x7f0a082a to 0x7f0a082e), as 'd' < 'p'.
     */
    public static int wp_futureappointment_arrivallocation = 0x7f0a0822;
    public static int wp_futureappointmentdepartment_address = 0x7f0a0823;
    public static int wp_futureappointmentdepartment_call = 0x7f0a0824;
    public static int wp_futureappointmentdepartment_callicon = 0x7f0a0825;
    public static int wp_futureappointmentdepartment_drivingdirections = 0x7f0a0826;
    public static int wp_futureappointmentdepartment_drivingdirectionsicon = 0x7f0a0827;
    public static int wp_futureappointmentdepartment_icons = 0x7f0a0828;
    public static int wp_futureappointmentdepartment_phone = 0x7f0a0829;
    public static int wp_futureappointmentprovider_arrivallocation = 0x7f0a082a;
    public static int wp_futureappointmentprovider_department = 0x7f0a082b;
    public static int wp_futureappointmentprovider_name = 0x7f0a082c;
    public static int wp_futureappointmentprovider_photo = 0x7f0a082d;
    public static int wp_futureappointmentprovider_type = 0x7f0a082e;
    public static int wp_general_dialog = 0x7f0a082f;
    public static int wp_general_fragment_container = 0x7f0a0830;
    public static int wp_get_code_totp_button = 0x7f0a0831;
    public static int wp_get_help_button = 0x7f0a0832;
    public static int wp_gif_view = 0x7f0a0833;
    /**
     * wp_goals_last_update, at 0x7f0a0834, sits before the four wp_google_ fields (0x7f0a0835 to
     * 0x7f0a0838) because 'a' in 'goals' sorts before 'o' in 'google'.
     */
    public static int wp_goals_last_update = 0x7f0a0834;
    public static int wp_google_fit_connection_container = 0x7f0a0835;
    public static int wp_google_fit_connection_text = 0x7f0a0836;
    public static int wp_google_mychart_connecting = 0x7f0a0837;
    public static int wp_google_sign_in_logo = 0x7f0a0838;
    public static int wp_graph_legend = 0x7f0a0839;
    public static int wp_graph_legend_after_meal_view = 0x7f0a083a;
    public static int wp_graph_legend_before_meal_view = 0x7f0a083b;
    public static int wp_graph_legend_metadata_container = 0x7f0a083c;
    /**
     * The two metadata_label_ fields (0x7f0a083d, 0x7f0a083e) come before metadata_left_container
     * (0x7f0a083f) because 'a' sorts before 'e' after 'metadata_l'. As a result, adjacent values
     * here do not pair a left label with its left container.
     */
    public static int wp_graph_legend_metadata_label_left = 0x7f0a083d;
    public static int wp_graph_legend_metadata_label_right = 0x7f0a083e;
    public static int wp_graph_legend_metadata_left_container = 0x7f0a083f;
    public static int wp_graph_legend_metadata_right_container = 0x7f0a0840;
    public static int wp_graph_legend_switch_left = 0x7f0a0841;
    public static int wp_graph_legend_switch_right = 0x7f0a0842;
    public static int wp_graph_trend_switch = 0x7f0a0843;
    public static int wp_graph_trend_switch_view = 0x7f0a0844;
    /**
     * wp_graph_x_axis (0x7f0a0845) is followed by dynamic_labels, three generic_label_ fields,
     * generic_labels and ticks. generic_label_right (0x7f0a0849) precedes generic_labels
     * (0x7f0a084a) because '_' sorts before 's'.
     */
    public static int wp_graph_x_axis = 0x7f0a0845;
    public static int wp_graph_x_axis_dynamic_labels = 0x7f0a0846;
    public static int wp_graph_x_axis_generic_label_left = 0x7f0a0847;
    public static int wp_graph_x_axis_generic_label_middle = 0x7f0a0848;
    public static int wp_graph_x_axis_generic_label_right = 0x7f0a0849;
    public static int wp_graph_x_axis_generic_labels = 0x7f0a084a;
    public static int wp_graph_x_axis_ticks = 0x7f0a084b;
    public static int wp_group = 0x7f0a084c;
    public static int wp_guarantor_number = 0x7f0a084d;
    /**
     * The wp_h2g_ fields precede every wp_header and wp_health name because the digit '2' (0x32)
     * sorts before any lowercase letter. The ten of them take 0x7f0a084e through 0x7f0a0857.
     */
    public static int wp_h2g_loading_action_button = 0x7f0a084e;
    public static int wp_h2g_loading_banner = 0x7f0a084f;
    public static int wp_h2g_loading_banner_title = 0x7f0a0850;
    public static int wp_h2g_loading_icon = 0x7f0a0851;
    public static int wp_h2g_main_banner = 0x7f0a0852;
    public static int wp_h2g_refresh_action_button = 0x7f0a0853;
    public static int wp_h2g_refresh_banner = 0x7f0a0854;
    public static int wp_h2g_refresh_banner_text = 0x7f0a0855;
    public static int wp_h2g_refresh_banner_title = 0x7f0a0856;
    public static int wp_h2g_refresh_icon = 0x7f0a0857;
    /**
     * The ten wp_header fields span 0x7f0a0858 to 0x7f0a0861. Even the last, wp_header_view,
     * precedes every wp_health name because 'd' in 'head' sorts before 'l' in 'heal'.
     */
    public static int wp_header = 0x7f0a0858;
    public static int wp_header_background = 0x7f0a0859;
    public static int wp_header_label = 0x7f0a085a;
    public static int wp_header_layout = 0x7f0a085b;
    public static int wp_header_proxy_welcome_message = 0x7f0a085c;
    public static int wp_header_proxy_welcome_message_holder = 0x7f0a085d;
    public static int wp_header_segmented_control_id = 0x7f0a085e;
    public static int wp_header_text = 0x7f0a085f;
    public static int wp_header_top_bar = 0x7f0a0860;
    public static int wp_header_view = 0x7f0a0861;
    /**
     * The 29 wp_health_ names take 0x7f0a0862 to 0x7f0a087e. wp_healthadvisories_loading then
     * follows at 0x7f0a087f, because '_' (0x5F) sorts before 'a' (0x61).
     */
    public static int wp_health_advisories_root = 0x7f0a0862;
    public static int wp_health_connect_button_set = 0x7f0a0863;
    public static int wp_health_connect_privacy_policy_p1_subtitle = 0x7f0a0864;
    public static int wp_health_connect_privacy_policy_p1_text = 0x7f0a0865;
    public static int wp_health_connect_privacy_policy_p2_subtitle = 0x7f0a0866;
    public static int wp_health_connect_privacy_policy_p2_text = 0x7f0a0867;
    public static int wp_health_data_sync_source = 0x7f0a0868;
    public static int wp_health_links_available_rows_header = 0x7f0a0869;
    public static int wp_health_links_available_rows_root = 0x7f0a086a;
    public static int wp_health_links_data_type_image = 0x7f0a086b;
    public static int wp_health_links_data_type_subtitle = 0x7f0a086c;
    public static int wp_health_links_data_type_switch = 0x7f0a086d;
    public static int wp_health_links_data_type_title = 0x7f0a086e;
    public static int wp_health_links_device = 0x7f0a086f;
    public static int wp_health_links_device_image = 0x7f0a0870;
    public static int wp_health_links_device_subtitle = 0x7f0a0871;
    public static int wp_health_links_device_title = 0x7f0a0872;
    public static int wp_health_links_help_text_view = 0x7f0a0873;
    public static int wp_health_links_last_sync = 0x7f0a0874;
    public static int wp_health_links_link_container = 0x7f0a0875;
    public static int wp_health_links_linked_devices_header = 0x7f0a0876;
    public static int wp_health_links_linked_devices_root = 0x7f0a0877;
    public static int wp_health_links_loading_view = 0x7f0a0878;
    public static int wp_health_links_root = 0x7f0a0879;
    public static int wp_health_links_sync_now = 0x7f0a087a;
    public static int wp_health_links_unlink_device_button = 0x7f0a087b;
    public static int wp_health_summary_cell = 0x7f0a087c;
    public static int wp_health_summary_container = 0x7f0a087d;
    public static int wp_health_summary_icon = 0x7f0a087e;
    public static int wp_healthadvisories_loading = 0x7f0a087f;
    public static int wp_healthsumamry_tabbar_icon = 0x7f0a0880;
    public static int wp_healthsumamry_tabbar_textview = 0x7f0a0881;
    public static int wp_healthsummary_loading = 0x7f0a0882;
    public static int wp_healthsummary_pager = 0x7f0a0883;
    public static int wp_healthsummary_tab_layout = 0x7f0a0884;
    /**
     * wp_help_container, at 0x7f0a0885, comes after every health name because 'a' in 'heal' sorts
     * before 'l' in 'help'.
     */
    public static int wp_help_container = 0x7f0a0885;
    public static int wp_help_icon = 0x7f0a0886;
    public static int wp_help_name = 0x7f0a0887;
    public static int wp_hint = 0x7f0a0888;
    public static int wp_hmp_explore_more_container = 0x7f0a0889;
    public static int wp_hmp_explore_more_item_body = 0x7f0a088a;
    public static int wp_hmp_explore_more_item_image = 0x7f0a088b;
    /**
     * This field, at 0x7f0a088c, follows the three explore_more fields because 'l' in 'expl' sorts
     * before 'r' in 'expr'.
     */
    public static int wp_hmp_expre_more_item_title = 0x7f0a088c;
    public static int wp_hmp_feed_result_group_chip = 0x7f0a088d;
    public static int wp_hmp_feed_result_group_chip_text = 0x7f0a088e;
    public static int wp_hmp_feed_result_group_text = 0x7f0a088f;
    public static int wp_hmp_h2g_banner = 0x7f0a0890;
    public static int wp_hmp_item_root = 0x7f0a0891;
    /**
     * The nine wp_hmp_linked_account_ fields take 0x7f0a0892 to 0x7f0a089a. The two
     * payer_only_org_ names close the block because 'p' is the highest first letter among the
     * suffixes.
     */
    public static int wp_hmp_linked_account_ce = 0x7f0a0892;
    public static int wp_hmp_linked_account_container = 0x7f0a0893;
    public static int wp_hmp_linked_account_error = 0x7f0a0894;
    public static int wp_hmp_linked_account_failed_link = 0x7f0a0895;
    public static int wp_hmp_linked_account_has_alerts = 0x7f0a0896;
    public static int wp_hmp_linked_account_item_org_logo = 0x7f0a0897;
    public static int wp_hmp_linked_account_item_title = 0x7f0a0898;
    public static int wp_hmp_linked_account_payer_only_org_icon = 0x7f0a0899;
    public static int wp_hmp_linked_account_payer_only_org_text = 0x7f0a089a;
    public static int wp_hmp_loading_text = 0x7f0a089b;
    public static int wp_hmp_onboarding_fragment = 0x7f0a089c;
    public static int wp_hmp_onboarding_intermediate_view = 0x7f0a089d;
    public static int wp_hmp_todo_summary_list_display = 0x7f0a089e;
    public static int wp_hmp_visit_display = 0x7f0a089f;
    public static int wp_hmp_zero_state_text = 0x7f0a08a0;
    public static int wp_home_recycler_view = 0x7f0a08a1;
    public static int wp_hourly_trend_graph = 0x7f0a08a2;
    public static int wp_hsu_h2g_error_banner = 0x7f0a08a3;
    public static int wp_hsu_h2g_error_banner_container = 0x7f0a08a4;
    public static int wp_hsu_h2g_error_icon = 0x7f0a08a5;
    public static int wp_hsu_header = 0x7f0a08a6;
    public static int wp_html_instruction_web_view = 0x7f0a08a7;
    /**
     * wp_icon (0x7f0a08a8) precedes the six longer names built on it, by the prefix rule.
     * wp_icon_text_button (0x7f0a08ab) likewise precedes its image_view, text_view and
     * unread_indicator_view fields.
     */
    public static int wp_icon = 0x7f0a08a8;
    public static int wp_icon_barrier = 0x7f0a08a9;
    public static int wp_icon_button_container = 0x7f0a08aa;
    public static int wp_icon_text_button = 0x7f0a08ab;
    public static int wp_icon_text_button_image_view = 0x7f0a08ac;
    public static int wp_icon_text_button_text_view = 0x7f0a08ad;
    public static int wp_icon_text_button_unread_indicator_view = 0x7f0a08ae;
    /**
     * wp_idCard and wp_idCard_no_card (0x7f0a08af, 0x7f0a08b0) keep their capital C. Java
     * identifiers are case-sensitive, so a reference written with a lowercase c would not compile.
     */
    public static int wp_idCard = 0x7f0a08af;
    public static int wp_idCard_no_card = 0x7f0a08b0;
    public static int wp_image = 0x7f0a08b1;
    public static int wp_image_container_view = 0x7f0a08b2;
    public static int wp_image_frame_view = 0x7f0a08b3;
    public static int wp_image_view = 0x7f0a08b4;
    public static int wp_inactive_offer_prompt_label = 0x7f0a08b5;
    public static int wp_info_banner = 0x7f0a08b6;
    public static int wp_info_banner_icon = 0x7f0a08b7;
    public static int wp_info_banner_text = 0x7f0a08b8;
    public static int wp_infoview_filter = 0x7f0a08b9;
    public static int wp_inline_ed = 0x7f0a08ba;
    public static int wp_inpatient_location_view = 0x7f0a08bb;
    public static int wp_instructions_linear_layout = 0x7f0a08bc;
    public static int wp_instructions_screening = 0x7f0a08bd;
    public static int wp_instructions_text_view = 0x7f0a08be;
    public static int wp_instructions_view = 0x7f0a08bf;
    public static int wp_insulin_graph = 0x7f0a08c0;
    /**
     * wp_insuranceRoot (0x7f0a08c1) sits before wp_insurance_container (0x7f0a08c2) because
     * uppercase 'R' (0x52) sorts below '_' (0x5F).
     */
    public static int wp_insuranceRoot = 0x7f0a08c1;
    public static int wp_insurance_container = 0x7f0a08c2;
    public static int wp_invoice = 0x7f0a08c3;
    public static int wp_item_image = 0x7f0a08c4;
    /**
     * The eight wp_key_tag_ fields take 0x7f0a08c5 to 0x7f0a08cc. If one is passed as the key to
     * Android's View.setTag(int, Object), it meets that method's requirement that the key's top
     * byte be at least 2, since each top byte here is 0x7f, or 127.
     */
    public static int wp_key_tag_alert = 0x7f0a08c5;
    public static int wp_key_tag_button = 0x7f0a08c6;
    public static int wp_key_tag_colorindex = 0x7f0a08c7;
    public static int wp_key_tag_device = 0x7f0a08c8;
    public static int wp_key_tag_deviceid = 0x7f0a08c9;
    public static int wp_key_tag_patient = 0x7f0a08ca;
    public static int wp_key_tag_patientindex = 0x7f0a08cb;
    public static int wp_key_tag_viewholder = 0x7f0a08cc;
    public static int wp_label = 0x7f0a08cd;
    public static int wp_language_change_row = 0x7f0a08ce;
    public static int wp_lastdone_view = 0x7f0a08cf;
    public static int wp_launch_health_connect_button = 0x7f0a08d0;
    public static int wp_left_arrow = 0x7f0a08d1;
    public static int wp_line_graph = 0x7f0a08d2;
    public static int wp_link = 0x7f0a08d3;
    /**
     * wp_link_group (0x7f0a08d4) and wp_link_health_connect_button (0x7f0a08d5) precede every
     * wp_linked_ name because '_' (0x5F) sorts before 'e' (0x65).
     */
    public static int wp_link_group = 0x7f0a08d4;
    public static int wp_link_health_connect_button = 0x7f0a08d5;
    public static int wp_linked_appointments_header_label = 0x7f0a08d6;
    public static int wp_linked_appointments_root = 0x7f0a08d7;
    public static int wp_linked_appointments_row_container = 0x7f0a08d8;
    public static int wp_linked_cell_container = 0x7f0a08d9;
    public static int wp_linked_cell_divider = 0x7f0a08da;
    public static int wp_linked_cell_label = 0x7f0a08db;
    public static int wp_list_content = 0x7f0a08dc;
    public static int wp_list_header = 0x7f0a08dd;
    public static int wp_list_scroll = 0x7f0a08de;
    public static int wp_loading_container = 0x7f0a08df;
    public static int wp_loading_dialog = 0x7f0a08e0;
    public static int wp_loading_indicator = 0x7f0a08e1;
    public static int wp_loading_message = 0x7f0a08e2;
    public static int wp_loading_phonebook_view = 0x7f0a08e3;
    /**
     * wp_loading_view (0x7f0a08e4) and wp_loadingview (0x7f0a08e5) are separate fields whose names
     * differ only by the underscore. Because '_' sorts before 'v', the underscored one comes
     * first.
     */
    public static int wp_loading_view = 0x7f0a08e4;
    public static int wp_loadingview = 0x7f0a08e5;
    public static int wp_location_address_label = 0x7f0a08e6;
    public static int wp_location_always_permission_instruction_view = 0x7f0a08e7;
    public static int wp_location_always_permission_warning_container = 0x7f0a08e8;
    public static int wp_location_always_permission_warning_icon = 0x7f0a08e9;
    public static int wp_location_always_permission_warning_message = 0x7f0a08ea;
    public static int wp_location_card = 0x7f0a08eb;
    /**
     * The four confirmation fields (0x7f0a08ec to 0x7f0a08ef) and the four warning fields
     * (0x7f0a08f6 to 0x7f0a08f9) use the same suffix order: location_text_view, precise_text_view,
     * view_location, view_precise.
     */
    public static int wp_location_confirmation_location_text_view = 0x7f0a08ec;
    public static int wp_location_confirmation_precise_text_view = 0x7f0a08ed;
    public static int wp_location_confirmation_view_location = 0x7f0a08ee;
    public static int wp_location_confirmation_view_precise = 0x7f0a08ef;
    public static int wp_location_image_view = 0x7f0a08f0;
    public static int wp_location_label = 0x7f0a08f1;
    public static int wp_location_learn_more_button = 0x7f0a08f2;
    public static int wp_location_name_label = 0x7f0a08f3;
    public static int wp_location_phone_label = 0x7f0a08f4;
    public static int wp_location_text_view = 0x7f0a08f5;
    public static int wp_location_warning_location_text_view = 0x7f0a08f6;
    public static int wp_location_warning_precise_text_view = 0x7f0a08f7;
    public static int wp_location_warning_view_location = 0x7f0a08f8;
    public static int wp_location_warning_view_precise = 0x7f0a08f9;
    /**
     * wp_login_button and wp_login_option_preferences precede both wp_loginitem_ fields because
     * '_' sorts before 'i'. wp_logo_view then follows at 0x7f0a08fe, as 'i' in 'logi' sorts before
     * 'o' in 'logo'.
     */
    public static int wp_login_button = 0x7f0a08fa;
    public static int wp_login_option_preferences = 0x7f0a08fb;
    public static int wp_loginitem_logincontrols = 0x7f0a08fc;
    public static int wp_loginitem_rememberuser = 0x7f0a08fd;
    public static int wp_logo_view = 0x7f0a08fe;
    public static int wp_logout_background = 0x7f0a08ff;
    /**
     * wp_main lands on 0x7f0a0900, another carry, from the 0x7f0a08ff held by
     * wp_logout_background; 0x7f0a0900 is 2131364096 in decimal.
     */
    public static int wp_main = 0x7f0a0900;
    public static int wp_main_bar = 0x7f0a0901;
    public static int wp_main_bar_scroll = 0x7f0a0902;
    public static int wp_main_button_container = 0x7f0a0903;
    public static int wp_main_colorbar = 0x7f0a0904;
    public static int wp_main_container = 0x7f0a0905;
    public static int wp_main_current_patient_name = 0x7f0a0906;
    public static int wp_main_root = 0x7f0a0907;
    public static int wp_manage_connections = 0x7f0a0908;
    public static int wp_manage_organizations = 0x7f0a0909;
    public static int wp_map_button = 0x7f0a090a;
    public static int wp_map_clinic = 0x7f0a090b;
    public static int wp_margin_bottom = 0x7f0a090c;
    public static int wp_mark_complete_root = 0x7f0a090d;
    /**
     * After 'med', '_' sorts before 'i', and after 'medi', 'a' sorts before 'c'. So
     * wp_med_activity_constraint_layout (0x7f0a090e) and wp_media_image (0x7f0a090f) come ahead of
     * every medication name.
     */
    public static int wp_med_activity_constraint_layout = 0x7f0a090e;
    public static int wp_media_image = 0x7f0a090f;
    /**
     * Three spellings sort apart because 'B' (0x42) < '_' (0x5F) < 'b' (0x62). wp_medicationBody_
     * (0x7f0a0910) comes first, then wp_medication_ (0x7f0a0911 to 0x7f0a0916), then
     * wp_medicationbody_ from 0x7f0a0917. These are distinct fields with distinct values.
     */
    public static int wp_medicationBody_pharmacydirection = 0x7f0a0910;
    public static int wp_medication_cell_inlineeducation = 0x7f0a0911;
    public static int wp_medication_cell_name_container = 0x7f0a0912;
    public static int wp_medication_confidential_med_container = 0x7f0a0913;
    public static int wp_medication_confidential_med_info_icon = 0x7f0a0914;
    public static int wp_medication_confidential_med_info_text = 0x7f0a0915;
    public static int wp_medication_received_from = 0x7f0a0916;
    /**
     * The thirty wp_medicationbody_ fields run from 0x7f0a0917 to 0x7f0a0934, which are 0x1d, or
     * 29, apart.
     */
    public static int wp_medicationbody_commonname = 0x7f0a0917;
    public static int wp_medicationbody_container = 0x7f0a0918;
    public static int wp_medicationbody_header = 0x7f0a0919;
    public static int wp_medicationbody_instructions = 0x7f0a091a;
    public static int wp_medicationbody_instructionscard = 0x7f0a091b;
    public static int wp_medicationbody_parentview = 0x7f0a091c;
    public static int wp_medicationbody_pharmacycallbutton = 0x7f0a091d;
    public static int wp_medicationbody_pharmacycalltext = 0x7f0a091e;
    public static int wp_medicationbody_pharmacydirectionbutton = 0x7f0a091f;
    public static int wp_medicationbody_pharmacydirectiontext = 0x7f0a0920;
    public static int wp_medicationbody_pharmacylayout = 0x7f0a0921;
    public static int wp_medicationbody_pharmacyname = 0x7f0a0922;
    public static int wp_medicationbody_pharmacyphone = 0x7f0a0923;
    public static int wp_medicationbody_prescribeddate = 0x7f0a0924;
    public static int wp_medicationbody_prescribercard = 0x7f0a0925;
    public static int wp_medicationbody_prescriberimage = 0x7f0a0926;
    public static int wp_medicationbody_prescriptionnumber = 0x7f0a0927;
    public static int wp_medicationbody_priorauthhelp = 0x7f0a0928;
    public static int wp_medicationbody_priorauthtext = 0x7f0a0929;
    public static int wp_medicationbody_productname = 0x7f0a092a;
    public static int wp_medicationbody_refillbutton_text = 0x7f0a092b;
    public static int wp_medicationbody_refills = 0x7f0a092c;
    public static int wp_medicationbody_refills_subtext = 0x7f0a092d;
    public static int wp_medicationbody_refillsframe = 0x7f0a092e;
    public static int wp_medicationbody_refilltextcontainer = 0x7f0a092f;
    public static int wp_medicationbody_warningcard = 0x7f0a0930;
    public static int wp_medicationbody_warningcontainer = 0x7f0a0931;
    public static int wp_medicationbody_warningimage = 0x7f0a0932;
    public static int wp_medicationbody_warningsholder = 0x7f0a0933;
    public static int wp_medicationbody_warningtext = 0x7f0a0934;
    /**
     * Eight wp_medicationitem_ fields take 0x7f0a0935 to 0x7f0a093c. The five wp_medications_
     * fields follow, because 'i' sorts before 's' after 'medication'.
     */
    public static int wp_medicationitem_button = 0x7f0a0935;
    public static int wp_medicationitem_buttonicon = 0x7f0a0936;
    public static int wp_medicationitem_buttontext = 0x7f0a0937;
    public static int wp_medicationitem_infoicon = 0x7f0a0938;
    public static int wp_medicationitem_instructiontext = 0x7f0a0939;
    public static int wp_medicationitem_meddosagetext = 0x7f0a093a;
    public static int wp_medicationitem_mednametext = 0x7f0a093b;
    public static int wp_medicationitem_medrefilltext = 0x7f0a093c;
    public static int wp_medications_tab_layout = 0x7f0a093d;
    public static int wp_medications_tabbar_h2g_error = 0x7f0a093e;
    public static int wp_medications_tabbar_icon = 0x7f0a093f;
    public static int wp_medications_tabbar_text = 0x7f0a0940;
    public static int wp_medications_viewpager = 0x7f0a0941;
    /**
     * wp_meds_bucket_ follows every medication name because 'i' sorts before 's' at the fourth
     * letter. Its four fields hold 0x7f0a0942 to 0x7f0a0945.
     */
    public static int wp_meds_bucket_date = 0x7f0a0942;
    public static int wp_meds_bucket_markallastaken_button = 0x7f0a0943;
    public static int wp_meds_bucket_name = 0x7f0a0944;
    public static int wp_meds_bucket_recyclerview = 0x7f0a0945;
    /**
     * wp_memberNumber, at 0x7f0a0946, follows all the med names because 'd' sorts before 'm' at
     * the third letter of 'med' and 'mem'.
     */
    public static int wp_memberNumber = 0x7f0a0946;
    /**
     * The fourteen wp_menu_ fields close the listing, from 0x7f0a0947 to 0x7f0a0954;
     * wp_menu_spacer minus wp_menu_button is 0xd, or 13.
     */
    public static int wp_menu_button = 0x7f0a0947;
    public static int wp_menu_cancel_button = 0x7f0a0948;
    public static int wp_menu_clear_search = 0x7f0a0949;
    public static int wp_menu_content = 0x7f0a094a;
    public static int wp_menu_header_text = 0x7f0a094b;
    public static int wp_menu_personalize_save = 0x7f0a094c;
    public static int wp_menu_recycler_view = 0x7f0a094d;
    public static int wp_menu_row_image = 0x7f0a094e;
    public static int wp_menu_row_spacer = 0x7f0a094f;
    public static int wp_menu_row_subtext = 0x7f0a0950;
    public static int wp_menu_row_text = 0x7f0a0951;
    public static int wp_menu_save = 0x7f0a0952;
    public static int wp_menu_search_bar = 0x7f0a0953;
    /**
     * 0x7f0a0954 is 2131364180 in decimal, the largest value here and well under Integer.MAX_VALUE
     * of 2147483647. With a top byte of 0x7f, below 0x80, every value in the class is a positive
     * int.
     */
    public static int wp_menu_spacer = 0x7f0a0954;
}
