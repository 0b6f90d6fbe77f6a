/*
 * Supplies the integer identifiers that library code hands to Android view lookups such as
 * findViewById, each naming one view in a layout. Every field is public, static and not final, so
 * all readers share one value that any code could reassign, and none is a compile-time constant,
 * which rules them out as switch case labels. The values rise by exactly one per field, from
 * 0x7f0a0689 to 0x7f0a07e2, giving 346 distinct identifiers. Their order matches the ordinal
 * character-code order of the field names. Callers only read fields; there is no logic and no call
 * order to keep.
 */
package epic.mychart.android.library;

/**
 * Integer view identifiers of the library's resources, here the wp_covid_status through
 * wp_fragment_patient_bar resources.
 */
public final class R$id
{
    /**
     * Lowest value in the run. A field's value is 0x7f0a0689 plus its zero-based position, so the
     * eleventh field, wp_covid_status_hx_results, is 0x7f0a0689 + 10 = 0x7f0a0693. All values stay
     * below 0x80000000, so they are positive ints and never equal View.NO_ID, which is -1.
     */
    public static int wp_covid_status_enable_prelogin_banner_icon=0x7f0a0689;
    public static int wp_covid_status_enable_prelogin_banner_text=0x7f0a068a;
    public static int wp_covid_status_enable_prelogin_dismiss_button=0x7f0a068b;
    public static int wp_covid_status_enable_prelogin_learnmore_button=0x7f0a068c;
    /**
     * An identifier is only a number. findViewById with it on a view tree that holds no view
     * carrying this id returns null instead of throwing, so each field must be paired with the
     * layout that contains the matching view.
     */
    public static int wp_covid_status_enable_status_preview_container=0x7f0a068d;
    public static int wp_covid_status_enable_status_preview_toggle=0x7f0a068e;
    public static int wp_covid_status_errortext=0x7f0a068f;
    public static int wp_covid_status_h2g_banner=0x7f0a0690;
    public static int wp_covid_status_hx_result_divider=0x7f0a0691;
    public static int wp_covid_status_hx_result_text=0x7f0a0692;
    public static int wp_covid_status_hx_results=0x7f0a0693;
    public static int wp_covid_status_hx_results_disclaimer=0x7f0a0694;
    public static int wp_covid_status_hx_results_header=0x7f0a0695;
    public static int wp_covid_status_hx_results_list=0x7f0a0696;
    public static int wp_covid_status_hx_screenings=0x7f0a0697;
    public static int wp_covid_status_hx_screenings_disclaimer=0x7f0a0698;
    public static int wp_covid_status_hx_screenings_header=0x7f0a0699;
    public static int wp_covid_status_hx_screenings_list=0x7f0a069a;
    public static int wp_covid_status_hx_status_icon=0x7f0a069b;
    public static int wp_covid_status_hx_status_primary_text=0x7f0a069c;
    public static int wp_covid_status_hx_status_subtext=0x7f0a069d;
    /**
     * loading_frame comes before loadingview because '_' (0x5F) sorts below 'v' (0x76), so they
     * take 0x7f0a069e and 0x7f0a069f. Both exist, and using the wrong one reaches a different view
     * or null.
     */
    public static int wp_covid_status_loading_frame=0x7f0a069e;
    public static int wp_covid_status_loadingview=0x7f0a069f;
    public static int wp_covid_status_main_button_holder=0x7f0a06a0;
    public static int wp_covid_status_qr_codes_button=0x7f0a06a1;
    public static int wp_covid_status_quick_access_options=0x7f0a06a2;
    public static int wp_covid_status_resources=0x7f0a06a3;
    public static int wp_covid_status_resources_list=0x7f0a06a4;
    public static int wp_covid_status_resources_list_header=0x7f0a06a5;
    public static int wp_covid_status_resources_top_divider=0x7f0a06a6;
    public static int wp_covid_status_results_header=0x7f0a06a7;
    public static int wp_covid_status_screening_link=0x7f0a06a8;
    public static int wp_covid_status_screening_link_divider=0x7f0a06a9;
    public static int wp_covid_status_screening_link_image=0x7f0a06aa;
    public static int wp_covid_status_screening_link_text=0x7f0a06ab;
    public static int wp_covid_status_screening_subtext=0x7f0a06ac;
    public static int wp_covid_status_screening_subtext_container=0x7f0a06ad;
    public static int wp_covid_status_screening_subtext_holder=0x7f0a06ae;
    /**
     * wp_covid_status_screenings_header (0x7f0a06af) and wp_covid_status_hx_screenings_header
     * (0x7f0a0699) share most of their name but are separate ids 22 apart, so each must be looked
     * up by its own field.
     */
    public static int wp_covid_status_screenings_header=0x7f0a06af;
    public static int wp_covid_status_screenings_holder=0x7f0a06b0;
    public static int wp_covid_status_share_button=0x7f0a06b1;
    public static int wp_covid_status_test_details_container=0x7f0a06b2;
    public static int wp_covid_status_test_results_holder=0x7f0a06b3;
    public static int wp_covid_status_test_subtext=0x7f0a06b4;
    /**
     * A name that is a prefix of another sorts first, so each _label field lands one above its
     * partner: wp_covid_status_test_subtext_collected is 0x7f0a06b5 and its _label is 0x7f0a06b6.
     */
    public static int wp_covid_status_test_subtext_collected=0x7f0a06b5;
    public static int wp_covid_status_test_subtext_collected_label=0x7f0a06b6;
    public static int wp_covid_status_test_subtext_container=0x7f0a06b7;
    public static int wp_covid_status_test_subtext_holder=0x7f0a06b8;
    public static int wp_covid_status_test_subtext_name=0x7f0a06b9;
    public static int wp_covid_status_test_subtext_name_label=0x7f0a06ba;
    public static int wp_covid_status_test_subtext_performed=0x7f0a06bb;
    public static int wp_covid_status_test_subtext_performed_label=0x7f0a06bc;
    public static int wp_covid_status_test_subtext_resulted=0x7f0a06bd;
    public static int wp_covid_status_test_subtext_resulted_label=0x7f0a06be;
    public static int wp_covid_status_test_subtext_status=0x7f0a06bf;
    public static int wp_covid_status_test_subtext_status_label=0x7f0a06c0;
    /**
     * wp_covid_status_vaccinations_holder precedes every vaccine_dose field because, at the first
     * differing character, 'a' (0x61) sorts below 'e' (0x65).
     */
    public static int wp_covid_status_vaccinations_holder=0x7f0a06c1;
    public static int wp_covid_status_vaccine_dose_not_shareable_warning=0x7f0a06c2;
    public static int wp_covid_status_vaccine_dose_subtext_banner=0x7f0a06c3;
    public static int wp_covid_status_vaccine_dose_subtext_banner_holder=0x7f0a06c4;
    public static int wp_covid_status_vaccine_dose_subtext_banner_icon=0x7f0a06c5;
    public static int wp_covid_status_vaccine_dose_subtext_banner_loading=0x7f0a06c6;
    public static int wp_covid_status_vaccine_dose_subtext_banner_text=0x7f0a06c7;
    public static int wp_covid_status_vaccine_dose_subtext_banner_title=0x7f0a06c8;
    /**
     * bannercard follows banner_title, 0x7f0a06c8 then 0x7f0a06c9, because '_' sorts below 'c'.
     * Despite the near-identical names, these two identify different views.
     */
    public static int wp_covid_status_vaccine_dose_subtext_bannercard=0x7f0a06c9;
    public static int wp_covid_status_vaccine_dose_subtext_button_holder=0x7f0a06ca;
    public static int wp_covid_status_vaccine_dose_subtext_confirm_vaccination=0x7f0a06cb;
    public static int wp_covid_status_vaccine_dose_subtext_delete_vaccination=0x7f0a06cc;
    public static int wp_covid_status_vaccine_dose_subtext_dose_date=0x7f0a06cd;
    public static int wp_covid_status_vaccine_dose_subtext_dose_details_container=0x7f0a06ce;
    public static int wp_covid_status_vaccine_dose_subtext_givenby=0x7f0a06cf;
    public static int wp_covid_status_vaccine_dose_subtext_givenby_label=0x7f0a06d0;
    public static int wp_covid_status_vaccine_dose_subtext_location=0x7f0a06d1;
    public static int wp_covid_status_vaccine_dose_subtext_location_label=0x7f0a06d2;
    public static int wp_covid_status_vaccine_dose_subtext_lot=0x7f0a06d3;
    public static int wp_covid_status_vaccine_dose_subtext_lot_label=0x7f0a06d4;
    public static int wp_covid_status_vaccine_dose_subtext_manufacturer=0x7f0a06d5;
    public static int wp_covid_status_vaccine_dose_subtext_manufacturer_label=0x7f0a06d6;
    public static int wp_covid_status_vaccine_dose_subtext_name=0x7f0a06d7;
    public static int wp_covid_status_vaccine_dose_subtext_name_label=0x7f0a06d8;
    /**
     * At zero-based position 80, 0x7f0a0689 + 0x50 = 0x7f0a06d9, which matches the stored value,
     * so the wp_covid_status values up to here have no gaps.
     */
    public static int wp_covid_status_vaccine_dose_subtext_status_banner=0x7f0a06d9;
    public static int wp_covid_status_vaccine_dose_subtext_status_banner_button=0x7f0a06da;
    public static int wp_covid_status_vaccine_dose_subtext_status_banner_icon=0x7f0a06db;
    public static int wp_covid_status_vaccine_dose_subtext_status_banner_text=0x7f0a06dc;
    public static int wp_covid_status_vaccine_dose_subtext_status_banner_title=0x7f0a06dd;
    public static int wp_covid_status_view_full_test_details_link=0x7f0a06de;
    public static int wp_covid_status_view_full_test_details_link_icon=0x7f0a06df;
    public static int wp_covid_status_view_full_test_details_link_text=0x7f0a06e0;
    public static int wp_covid_status_view_options_card=0x7f0a06e1;
    public static int wp_covid_status_view_screening_link=0x7f0a06e2;
    public static int wp_covid_status_view_screening_link_icon=0x7f0a06e3;
    public static int wp_covid_status_view_screening_link_text=0x7f0a06e4;
    /**
     * wp_covid_test_results_card follows all 92 wp_covid_status fields because, after the shared
     * wp_covid_ prefix, 't' sorts after 's'.
     */
    public static int wp_covid_test_results_card=0x7f0a06e5;
    public static int wp_covid_vaccinations_card=0x7f0a06e6;
    /**
     * wp_cpn_ names sort after every wp_covid name because, at the character after wp_c, 'p'
     * (0x70) is above 'o' (0x6F).
     */
    public static int wp_cpn_manage_reminders_fragment=0x7f0a06e7;
    public static int wp_cpn_time_zone_settings_fragment=0x7f0a06e8;
    public static int wp_current_container=0x7f0a06e9;
    public static int wp_current_header=0x7f0a06ea;
    public static int wp_custom_disclaimer_text=0x7f0a06eb;
    /**
     * wp_data_label through wp_data_switch_root (0x7f0a06ec to 0x7f0a06ef) sit before every
     * wp_date field because 'a' sorts below 'e'.
     */
    public static int wp_data_label=0x7f0a06ec;
    public static int wp_data_switch=0x7f0a06ed;
    public static int wp_data_switch_container=0x7f0a06ee;
    public static int wp_data_switch_root=0x7f0a06ef;
    public static int wp_date_provider_image_barrier=0x7f0a06f0;
    public static int wp_date_sent=0x7f0a06f1;
    public static int wp_date_stack=0x7f0a06f2;
    public static int wp_date_view=0x7f0a06f3;
    public static int wp_date_view_day=0x7f0a06f4;
    public static int wp_date_view_month=0x7f0a06f5;
    public static int wp_date_view_year=0x7f0a06f6;
    /**
     * wp_datepickerdialog_datepicker sorts after the wp_date_ fields because '_' (0x5F) is below
     * 'p' (0x70). It sorts before wp_day_ because 't' is below 'y'.
     */
    public static int wp_datepickerdialog_datepicker=0x7f0a06f7;
    public static int wp_day_week_month_year_layout=0x7f0a06f8;
    public static int wp_day_week_month_year_tablayout=0x7f0a06f9;
    public static int wp_day_week_month_year_text=0x7f0a06fa;
    public static int wp_deactivate_act_button=0x7f0a06fb;
    /**
     * The six wp_debug_ ids run from 0x7f0a06fc to 0x7f0a0701. The step from 0x7f0a06ff to
     * 0x7f0a0700 is only a carry in the count, so the sequence stays contiguous across it.
     */
    public static int wp_debug_cookies=0x7f0a06fc;
    public static int wp_debug_fastkeepalive=0x7f0a06fd;
    public static int wp_debug_logout_request=0x7f0a06fe;
    public static int wp_debug_manager=0x7f0a06ff;
    public static int wp_debug_nocacheurls=0x7f0a0700;
    public static int wp_debug_string=0x7f0a0701;
    public static int wp_decline_button=0x7f0a0702;
    public static int wp_decline_offer_text_view_button=0x7f0a0703;
    public static int wp_default_person_icon=0x7f0a0704;
    public static int wp_default_person_rowlabel=0x7f0a0705;
    public static int wp_default_person_setting_container=0x7f0a0706;
    public static int wp_default_person_setting_description=0x7f0a0707;
    public static int wp_default_person_subtitle=0x7f0a0708;
    public static int wp_delinquency=0x7f0a0709;
    public static int wp_deliverymethod_address=0x7f0a070a;
    public static int wp_deliverymethod_container=0x7f0a070b;
    public static int wp_deliverymethod_name=0x7f0a070c;
    public static int wp_department_address_label=0x7f0a070d;
    public static int wp_department_container=0x7f0a070e;
    public static int wp_department_label=0x7f0a070f;
    public static int wp_department_name=0x7f0a0710;
    public static int wp_department_name_label=0x7f0a0711;
    public static int wp_department_phone_label=0x7f0a0712;
    public static int wp_department_subtext=0x7f0a0713;
    public static int wp_description_text_view=0x7f0a0714;
    public static int wp_detail_label=0x7f0a0715;
    public static int wp_detail_view_container=0x7f0a0716;
    /**
     * wp_details_container follows wp_detail_view_container because '_' sorts below 's'. The
     * singular and plural names are separate ids, 0x7f0a0716 and 0x7f0a0717.
     */
    public static int wp_details_container=0x7f0a0717;
    public static int wp_details_text=0x7f0a0718;
    public static int wp_device_container=0x7f0a0719;
    public static int wp_device_removealllogins=0x7f0a071a;
    public static int wp_device_removeallloginstext=0x7f0a071b;
    public static int wp_device_root=0x7f0a071c;
    /**
     * wp_devicerow_root (0x7f0a071d) lies between wp_device_root and wp_devices_frame, since '_' <
     * 'r' < 's' at the character after wp_device. wp_device_root, wp_devicerow_root and
     * wp_devices_root are three different ids despite their similar names.
     */
    public static int wp_devicerow_root=0x7f0a071d;
    public static int wp_devices_frame=0x7f0a071e;
    public static int wp_devices_root=0x7f0a071f;
    public static int wp_dismiss_button=0x7f0a0720;
    public static int wp_divider=0x7f0a0721;
    public static int wp_dot_container=0x7f0a0722;
    public static int wp_drawable_tintedlayer=0x7f0a0723;
    public static int wp_due_date=0x7f0a0724;
    public static int wp_duration_label=0x7f0a0725;
    public static int wp_early_arrival_reason_button_image_view=0x7f0a0726;
    public static int wp_echeckin_button_top_separator=0x7f0a0727;
    public static int wp_education_book_controlsholder=0x7f0a0728;
    public static int wp_education_book_loading=0x7f0a0729;
    public static int wp_education_book_menu_contents=0x7f0a072a;
    public static int wp_education_book_pageflipbackbutton=0x7f0a072b;
    public static int wp_education_book_pageflipforwardbutton=0x7f0a072c;
    public static int wp_education_book_pageindex=0x7f0a072d;
    public static int wp_education_book_seekbar=0x7f0a072e;
    public static int wp_education_book_webviewfragment=0x7f0a072f;
    public static int wp_education_external_webview_pdfholder=0x7f0a0730;
    public static int wp_education_external_webview_webview=0x7f0a0731;
    public static int wp_education_titles_emptylist_textview=0x7f0a0732;
    public static int wp_education_titles_loading=0x7f0a0733;
    public static int wp_education_titles_recyclerview=0x7f0a0734;
    public static int wp_education_web_menu_back=0x7f0a0735;
    public static int wp_education_web_menu_forward=0x7f0a0736;
    public static int wp_education_web_menu_launch_external=0x7f0a0737;
    /**
     * wp_email_edit_text and wp_email_edittext differ only by an underscore yet are different ids,
     * 0x7f0a0738 and 0x7f0a0739. A lookup with one never finds a view given the other.
     */
    public static int wp_email_edit_text=0x7f0a0738;
    public static int wp_email_edittext=0x7f0a0739;
    public static int wp_email_header=0x7f0a073a;
    public static int wp_email_text_view=0x7f0a073b;
    public static int wp_embedded_video_container=0x7f0a073c;
    public static int wp_embedded_video_player=0x7f0a073d;
    public static int wp_emptylist_textview=0x7f0a073e;
    public static int wp_enable_button=0x7f0a073f;
    public static int wp_error_view=0x7f0a0740;
    public static int wp_event_details_html_instructions_container=0x7f0a0741;
    public static int wp_event_details_plain_text_instructions=0x7f0a0742;
    public static int wp_exact_alarm_card=0x7f0a0743;
    public static int wp_exact_alarm_confirmation_text_view=0x7f0a0744;
    public static int wp_exact_alarm_confirmation_view=0x7f0a0745;
    public static int wp_exact_alarm_image_view=0x7f0a0746;
    public static int wp_exact_alarm_learn_more_button=0x7f0a0747;
    public static int wp_exact_alarm_text_view=0x7f0a0748;
    public static int wp_expand_chevron=0x7f0a0749;
    public static int wp_expand_healthcare_goal=0x7f0a074a;
    /**
     * wp_expanded_healthcare_goals (0x7f0a074b) follows wp_expand_healthcare_goal because the
     * shorter stem has '_' where the longer has 'e', and '_' sorts lower.
     */
    public static int wp_expanded_healthcare_goals=0x7f0a074b;
    public static int wp_expiration_message_container=0x7f0a074c;
    public static int wp_expiration_message_text_view=0x7f0a074d;
    public static int wp_explanation_text_view=0x7f0a074e;
    public static int wp_external_container=0x7f0a074f;
    public static int wp_external_data_icon=0x7f0a0750;
    public static int wp_external_data_icon_on_photo=0x7f0a0751;
    public static int wp_external_data_text=0x7f0a0752;
    public static int wp_external_dxr_container=0x7f0a0753;
    public static int wp_external_dxr_data_icon=0x7f0a0754;
    public static int wp_external_org_logo=0x7f0a0755;
    public static int wp_external_org_name=0x7f0a0756;
    public static int wp_family_access_container=0x7f0a0757;
    public static int wp_family_access_subtitle_row=0x7f0a0758;
    public static int wp_fast_pass_divider=0x7f0a0759;
    public static int wp_feature_container=0x7f0a075a;
    public static int wp_feature_error_imageview=0x7f0a075b;
    public static int wp_feature_icon=0x7f0a075c;
    public static int wp_feature_name=0x7f0a075d;
    /**
     * wp_feed is a prefix of every wp_feed_ name, so it sorts first and takes 0x7f0a075e. The run
     * ends at wp_feed_top_right, 0x7f0a078b, which is 0x2D = 45 steps later, so the run holds 46
     * fields in all.
     */
    public static int wp_feed=0x7f0a075e;
    public static int wp_feed_announcement_body=0x7f0a075f;
    public static int wp_feed_autopay_display_string=0x7f0a0760;
    public static int wp_feed_autopay_icon=0x7f0a0761;
    public static int wp_feed_buttons_control=0x7f0a0762;
    public static int wp_feed_display_string=0x7f0a0763;
    public static int wp_feed_display_text_control=0x7f0a0764;
    public static int wp_feed_error_textview=0x7f0a0765;
    public static int wp_feed_icon=0x7f0a0766;
    public static int wp_feed_icon_container=0x7f0a0767;
    public static int wp_feed_item_content=0x7f0a0768;
    public static int wp_feed_item_side_bar=0x7f0a0769;
    public static int wp_feed_item_total=0x7f0a076a;
    public static int wp_feed_mychart_central_header_text=0x7f0a076b;
    public static int wp_feed_mychart_central_left_guideline=0x7f0a076c;
    public static int wp_feed_mychart_central_logo_image=0x7f0a076d;
    public static int wp_feed_mychart_central_point_one_image=0x7f0a076e;
    public static int wp_feed_mychart_central_point_one_text=0x7f0a076f;
    public static int wp_feed_mychart_central_point_two_image=0x7f0a0770;
    public static int wp_feed_mychart_central_point_two_text=0x7f0a0771;
    public static int wp_feed_mychart_central_points=0x7f0a0772;
    public static int wp_feed_mychart_central_summary_text=0x7f0a0773;
    public static int wp_feed_mychart_now_cardview=0x7f0a0774;
    public static int wp_feed_mychart_now_container=0x7f0a0775;
    public static int wp_feed_mychart_now_details=0x7f0a0776;
    public static int wp_feed_mychart_now_end_date_container=0x7f0a0777;
    public static int wp_feed_mychart_now_end_date_icon=0x7f0a0778;
    public static int wp_feed_mychart_now_end_date_text=0x7f0a0779;
    public static int wp_feed_mychart_now_header_area=0x7f0a077a;
    public static int wp_feed_mychart_now_header_background=0x7f0a077b;
    public static int wp_feed_mychart_now_header_background_end=0x7f0a077c;
    public static int wp_feed_mychart_now_header_background_start=0x7f0a077d;
    public static int wp_feed_mychart_now_location_icon=0x7f0a077e;
    public static int wp_feed_mychart_now_location_text=0x7f0a077f;
    public static int wp_feed_mychart_now_primary_problem_text=0x7f0a0780;
    public static int wp_feed_mychart_now_start_date_icon=0x7f0a0781;
    public static int wp_feed_mychart_now_start_date_text=0x7f0a0782;
    public static int wp_feed_mychart_now_whats_new_container=0x7f0a0783;
    public static int wp_feed_mychart_now_whats_new_icon=0x7f0a0784;
    public static int wp_feed_mychart_now_whats_new_text=0x7f0a0785;
    /**
     * The primary (0x7f0a0786), secondary (0x7f0a0787) and tertiary (0x7f0a078a) button ids are
     * not evenly spaced, because the two wp_feed_sub_ names sort between secondary and tertiary.
     * Code must therefore name each button field rather than derive one id from another.
     */
    public static int wp_feed_primary_button=0x7f0a0786;
    public static int wp_feed_secondary_button=0x7f0a0787;
    public static int wp_feed_sub_display_string=0x7f0a0788;
    public static int wp_feed_sub_icon=0x7f0a0789;
    public static int wp_feed_tertiary_button=0x7f0a078a;
    public static int wp_feed_top_right=0x7f0a078b;
    public static int wp_fingerprint_image=0x7f0a078c;
    public static int wp_finish_button=0x7f0a078d;
    public static int wp_flowsheet_add_reading_root=0x7f0a078e;
    public static int wp_flowsheet_add_reading_rows_container=0x7f0a078f;
    public static int wp_flowsheet_add_readings_banner=0x7f0a0790;
    public static int wp_flowsheet_add_readings_date=0x7f0a0791;
    public static int wp_flowsheet_add_readings_date_root=0x7f0a0792;
    public static int wp_flowsheet_add_readings_instructions=0x7f0a0793;
    public static int wp_flowsheet_add_readings_scroll_view=0x7f0a0794;
    public static int wp_flowsheet_delete_readings=0x7f0a0795;
    public static int wp_flowsheet_detail_abnormal=0x7f0a0796;
    public static int wp_flowsheet_detail_abnormal_text=0x7f0a0797;
    public static int wp_flowsheet_detail_last_reading=0x7f0a0798;
    /**
     * wp_flowsheet_detail_last_reading2 sits between last_reading and last_reading_abnormal,
     * because the shorter name sorts first and '2' (0x32) sorts below '_' (0x5F). The values are
     * 0x7f0a0798, 0x7f0a0799 and 0x7f0a079a.
     */
    public static int wp_flowsheet_detail_last_reading2=0x7f0a0799;
    public static int wp_flowsheet_detail_last_reading_abnormal=0x7f0a079a;
    public static int wp_flowsheet_detail_last_slash=0x7f0a079b;
    public static int wp_flowsheet_detail_name=0x7f0a079c;
    public static int wp_flowsheet_detail_reading=0x7f0a079d;
    public static int wp_flowsheet_detail_root=0x7f0a079e;
    public static int wp_flowsheet_detail_scroll_view=0x7f0a079f;
    public static int wp_flowsheet_detail_unit=0x7f0a07a0;
    public static int wp_flowsheet_detail_view=0x7f0a07a1;
    public static int wp_flowsheet_empty=0x7f0a07a2;
    public static int wp_flowsheet_end_date=0x7f0a07a3;
    public static int wp_flowsheet_end_date_label=0x7f0a07a4;
    public static int wp_flowsheet_end_date_root=0x7f0a07a5;
    public static int wp_flowsheet_end_date_separator=0x7f0a07a6;
    public static int wp_flowsheet_graph=0x7f0a07a7;
    public static int wp_flowsheet_help_text_icon=0x7f0a07a8;
    /**
     * Field names are case-sensitive. This one uses an upper-case L, and since 'L' (0x4C) sorts
     * below 'e' (0x65), it precedes wp_flowsheet_list_empty. A reference spelled
     * wp_flowsheet_list_loading does not compile.
     */
    public static int wp_flowsheet_list_Loading=0x7f0a07a9;
    public static int wp_flowsheet_list_empty=0x7f0a07aa;
    public static int wp_flowsheet_list_root=0x7f0a07ab;
    public static int wp_flowsheet_root=0x7f0a07ac;
    public static int wp_flowsheet_row_date=0x7f0a07ad;
    public static int wp_flowsheet_row_detail_abnormal_text=0x7f0a07ae;
    public static int wp_flowsheet_row_detail_abnormal_values_view=0x7f0a07af;
    public static int wp_flowsheet_row_detail_metadata=0x7f0a07b0;
    public static int wp_flowsheet_row_detail_reading=0x7f0a07b1;
    public static int wp_flowsheet_row_detail_reading2=0x7f0a07b2;
    public static int wp_flowsheet_row_detail_reading_abnormal_icon=0x7f0a07b3;
    public static int wp_flowsheet_row_detail_reading_container=0x7f0a07b4;
    public static int wp_flowsheet_row_detail_root=0x7f0a07b5;
    public static int wp_flowsheet_row_detail_slash=0x7f0a07b6;
    public static int wp_flowsheet_row_graph=0x7f0a07b7;
    public static int wp_flowsheet_row_more_info=0x7f0a07b8;
    public static int wp_flowsheet_row_name=0x7f0a07b9;
    public static int wp_flowsheet_row_reading=0x7f0a07ba;
    /**
     * Because '2' sorts below '_', the four reading names interleave: reading 0x7f0a07ba, reading2
     * 0x7f0a07bb, reading2_noneditable 0x7f0a07bc, reading_noneditable 0x7f0a07bd. So
     * wp_flowsheet_row_reading and its _noneditable counterpart are three apart, not adjacent.
     */
    public static int wp_flowsheet_row_reading2=0x7f0a07bb;
    public static int wp_flowsheet_row_reading2_noneditable=0x7f0a07bc;
    public static int wp_flowsheet_row_reading_noneditable=0x7f0a07bd;
    public static int wp_flowsheet_row_reading_slash=0x7f0a07be;
    public static int wp_flowsheet_row_reading_unit=0x7f0a07bf;
    public static int wp_flowsheet_row_time=0x7f0a07c0;
    /**
     * wp_flowsheet_rows_view follows wp_flowsheet_row_time because '_' sorts below 's'. The
     * wp_flowsheet_row_ ids run from 0x7f0a07ad to 0x7f0a07c0, which is twenty values.
     */
    public static int wp_flowsheet_rows_view=0x7f0a07c1;
    public static int wp_flowsheet_start_date=0x7f0a07c2;
    public static int wp_flowsheet_start_date_label=0x7f0a07c3;
    public static int wp_flowsheet_start_date_root=0x7f0a07c4;
    public static int wp_flowsheet_start_date_separator=0x7f0a07c5;
    public static int wp_flowsheet_subtitle=0x7f0a07c6;
    public static int wp_flowsheet_title=0x7f0a07c7;
    public static int wp_flowsheet_update_readings=0x7f0a07c8;
    public static int wp_footer_text=0x7f0a07c9;
    public static int wp_fragment_add_geofence_default_coordinate=0x7f0a07ca;
    public static int wp_fragment_add_geofence_latitude=0x7f0a07cb;
    public static int wp_fragment_add_geofence_longitude=0x7f0a07cc;
    public static int wp_fragment_add_geofence_time=0x7f0a07cd;
    /**
     * wp_fragment_frame separates the wp_fragment_add_geofence_ block (0x7f0a07ca to 0x7f0a07cd)
     * from the wp_fragment_main_ block, because 'f' sorts between 'a' and 'm'.
     */
    public static int wp_fragment_frame=0x7f0a07ce;
    public static int wp_fragment_main_alert_framelayout=0x7f0a07cf;
    public static int wp_fragment_main_alert_item_colorbar=0x7f0a07d0;
    public static int wp_fragment_main_alert_item_icon=0x7f0a07d1;
    public static int wp_fragment_main_alert_item_relativelayout=0x7f0a07d2;
    public static int wp_fragment_main_alert_item_secondaryicon=0x7f0a07d3;
    public static int wp_fragment_main_alert_item_title=0x7f0a07d4;
    public static int wp_fragment_main_alert_root=0x7f0a07d5;
    /**
     * The wp_fragment_main_bar_item_ ids run from 0x7f0a07d6 to 0x7f0a07de, nine values.
     * wp_fragment_main_bar_item_pt falls between now_icon and root because 'p' sorts between 'n'
     * and 'r'.
     */
    public static int wp_fragment_main_bar_item_foreground=0x7f0a07d6;
    public static int wp_fragment_main_bar_item_group=0x7f0a07d7;
    public static int wp_fragment_main_bar_item_indicator=0x7f0a07d8;
    public static int wp_fragment_main_bar_item_notification=0x7f0a07d9;
    public static int wp_fragment_main_bar_item_now_end_spacer=0x7f0a07da;
    public static int wp_fragment_main_bar_item_now_icon=0x7f0a07db;
    public static int wp_fragment_main_bar_item_pt=0x7f0a07dc;
    public static int wp_fragment_main_bar_item_root=0x7f0a07dd;
    public static int wp_fragment_main_bar_item_text=0x7f0a07de;
    public static int wp_fragment_main_settings_framelayout=0x7f0a07df;
    public static int wp_fragment_main_shortcut_framelayout=0x7f0a07e0;
    public static int wp_fragment_mychart_now=0x7f0a07e1;
    /**
     * Highest value: 0x7f0a07e2 = 0x7f0a0689 + 0x159 (345), the last of the 346 ids. It sorts last
     * because, after wp_fragment_, 'p' follows 'm'.
     */
    public static int wp_fragment_patient_bar=0x7f0a07e2;
}
