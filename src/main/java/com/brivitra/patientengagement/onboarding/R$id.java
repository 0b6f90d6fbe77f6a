/*
 * Holds a table of named int values as public static fields on a class that cannot be
 * instantiated, with no methods and no logic. Other code reads a value by naming the field on the
 * class; for example, R$id.container yields 2131362210. Names are listed in character-code order,
 * with uppercase before lowercase and underscore after uppercase, and the values rise in that same
 * order, from 2131361793 at BOTTOM_END to 2131364929 at x_right, so no two names share a value.
 * The only state is these static fields, set when the class is first initialized, and reading them
 * needs no prior call.
 */
package com.brivitra.patientengagement.onboarding;

/**
 * Being final, the class cannot be subclassed, and with the private constructor it serves only as
 * a namespace for the static fields. The dollar sign is a legal identifier character in Java, so
 * every reference must spell the class name exactly as R$id.
 */
public final class R$id {
    /**
     * Because the constructor is private, no other class can write new R$id(), so callers reach
     * the values only through the static fields.
     */
    private R$id() {/* cannot be instantiated */}

    /**
     * None of these fields is final, so none is a Java constant variable. A reader fetches the
     * current value at run time instead of having it inlined, and a field such as BOTTOM_END
     * cannot be used as a switch case label, so comparisons against these values need if/else
     * chains or a lookup map. Since the fields are assignable, a write to one is seen by every
     * later reader of it in the same class loader.
     */
    public static int BOTTOM_END = 2131361793;

    /**
     * This value is exactly one above BOTTOM_END (2131361793 to 2131361794). Neighbouring values
     * are often consecutive but not always, so no code should derive one field from another by
     * adding one.
     */
    public static int BOTTOM_START = 2131361794;

    /**
     * This mixed-case name sorts among the uppercase names because ordering is by character code,
     * and L (76) precedes N (78) of NO_DEBUG; the values follow, 2131361850 then 2131361879. Java
     * names are case sensitive, so a reference spelled with a lowercase l would name a different,
     * nonexistent field.
     */
    public static int Loading_Container = 2131361850;

    public static int Loading_Progress = 2131361851;

    public static int NO_DEBUG = 2131361879;

    /**
     * The three SHOW_ names hold consecutive values, 2131361965 to 2131361967, but sit 86 above
     * NO_DEBUG (2131361879), which is another reason not to compute these values by arithmetic.
     */
    public static int SHOW_ALL = 2131361965;

    public static int SHOW_PATH = 2131361966;

    public static int SHOW_PROGRESS = 2131361967;

    public static int TOP_END = 2131362025;

    public static int TOP_START = 2131362026;

    /**
     * This is the first all-lowercase name. Every uppercase name above sorts before it because
     * uppercase letters have smaller character codes, which is why accelerate (2131362041) is
     * larger than TOP_START (2131362026).
     */
    public static int accelerate = 2131362041;

    public static int accessibility_action_clickable_span = 2131362042;

    /**
     * The numbered names run 0, 1, 10 through 19, then 2, 20 through 29, 3, 30, 31, 4 and so on,
     * because the suffix is compared as text, and the values follow that text order. Code that
     * maps a number n to one of these fields must choose the field by name, for instance from an
     * array built in suffix order. Adding n to the value of _0 (2131362043) gives 2131362045 for n
     * = 2, and that is the value of _10, not _2.
     */
    public static int accessibility_custom_action_0 = 2131362043;

    public static int accessibility_custom_action_1 = 2131362044;

    public static int accessibility_custom_action_10 = 2131362045;

    public static int accessibility_custom_action_11 = 2131362046;

    public static int accessibility_custom_action_12 = 2131362047;

    public static int accessibility_custom_action_13 = 2131362048;

    public static int accessibility_custom_action_14 = 2131362049;

    public static int accessibility_custom_action_15 = 2131362050;

    public static int accessibility_custom_action_16 = 2131362051;

    public static int accessibility_custom_action_17 = 2131362052;

    public static int accessibility_custom_action_18 = 2131362053;

    public static int accessibility_custom_action_19 = 2131362054;

    /**
     * Position explains the value: _2 is 2131362055, which is _0 plus 12, because 12 names (_0, _1
     * and _10 through _19) sort before it.
     */
    public static int accessibility_custom_action_2 = 2131362055;

    public static int accessibility_custom_action_20 = 2131362056;

    public static int accessibility_custom_action_21 = 2131362057;

    public static int accessibility_custom_action_22 = 2131362058;

    public static int accessibility_custom_action_23 = 2131362059;

    public static int accessibility_custom_action_24 = 2131362060;

    public static int accessibility_custom_action_25 = 2131362061;

    public static int accessibility_custom_action_26 = 2131362062;

    public static int accessibility_custom_action_27 = 2131362063;

    public static int accessibility_custom_action_28 = 2131362064;

    public static int accessibility_custom_action_29 = 2131362065;

    public static int accessibility_custom_action_3 = 2131362066;

    public static int accessibility_custom_action_30 = 2131362067;

    public static int accessibility_custom_action_31 = 2131362068;

    public static int accessibility_custom_action_4 = 2131362069;

    public static int accessibility_custom_action_5 = 2131362070;

    public static int accessibility_custom_action_6 = 2131362071;

    public static int accessibility_custom_action_7 = 2131362072;

    public static int accessibility_custom_action_8 = 2131362073;

    /**
     * This is the last of the 32 numbered names (0 to 31). Its value 2131362074 is 31 above _0, so
     * this run is contiguous, unlike the step to action0 that follows.
     */
    public static int accessibility_custom_action_9 = 2131362074;

    /**
     * action0 is 2131362076, two above the last accessibility value, so 2131362075 belongs to no
     * name here; the values are unique but not dense. The digit 0 (code 48) sorts before uppercase
     * D (68), which puts action0 ahead of actionDown.
     */
    public static int action0 = 2131362076;

    public static int actionDown = 2131362077;

    public static int actionDownUp = 2131362078;

    public static int actionUp = 2131362079;

    /**
     * Underscore (95) sorts after every uppercase letter, so action_bar (2131362080) comes right
     * after actionUp (2131362079) rather than before actionDown.
     */
    public static int action_bar = 2131362080;

    public static int action_bar_activity_content = 2131362081;

    public static int action_bar_container = 2131362082;

    public static int action_bar_root = 2131362083;

    public static int action_bar_spinner = 2131362084;

    public static int action_bar_subtitle = 2131362085;

    public static int action_bar_title = 2131362086;

    public static int action_container = 2131362087;

    public static int action_context_bar = 2131362088;

    public static int action_divider = 2131362089;

    public static int action_image = 2131362090;

    public static int action_menu_divider = 2131362091;

    public static int action_menu_presenter = 2131362092;

    public static int action_mode_bar = 2131362093;

    public static int action_mode_bar_stub = 2131362094;

    public static int action_mode_close_button = 2131362095;

    public static int action_strip = 2131362096;

    public static int action_strip_button = 2131362097;

    public static int action_text = 2131362098;

    public static int actions = 2131362099;

    public static int activity_chooser_view_content = 2131362100;

    public static int add = 2131362102;

    public static int adjust_height = 2131362104;

    public static int adjust_width = 2131362105;

    public static int alertTitle = 2131362106;

    public static int alignBounds = 2131362107;

    public static int alignMargins = 2131362108;

    public static int aligned = 2131362109;

    /**
     * all and SHOW_ALL are separate fields with different values, 2131362110 and 2131361965, so
     * both case and prefix matter when picking one.
     */
    public static int all = 2131362110;

    public static int allStates = 2131362111;

    public static int android_pay = 2131362113;

    public static int android_pay_dark = 2131362114;

    public static int android_pay_light = 2131362115;

    public static int android_pay_light_with_border = 2131362116;

    /**
     * Underscore (95) sorts before lowercase x (120), so android_pay_light_with_border
     * (2131362116) comes before this name (2131362117).
     */
    public static int androidx_compose_ui_view_composition_context = 2131362117;

    public static int animateToEnd = 2131362118;

    public static int animateToStart = 2131362119;

    public static int antiClockwise = 2131362120;

    public static int anticipate = 2131362121;

    public static int arc = 2131362124;

    public static int asConfigured = 2131362125;

    public static int async = 2131362127;

    public static int auto = 2131362128;

    public static int autoComplete = 2131362129;

    public static int autoCompleteToEnd = 2131362130;

    public static int autoCompleteToStart = 2131362131;

    public static int barrier = 2131362134;

    public static int baseline = 2131362135;

    public static int bestChoice = 2131362138;

    public static int binding_reference = 2131362139;

    public static int blocking = 2131362140;

    public static int book_now = 2131362141;

    public static int bottom = 2131362142;

    public static int bounce = 2131362143;

    public static int browser_actions_header_text = 2131362147;

    public static int browser_actions_menu_item_icon = 2131362148;

    public static int browser_actions_menu_item_text = 2131362149;

    public static int browser_actions_menu_items = 2131362150;

    public static int browser_actions_menu_view = 2131362151;

    public static int btn_container = 2131362152;

    public static int button = 2131362153;

    /**
     * buttonPanel is 2131362162, nine above button (2131362153), even though no name in this class
     * sorts between them.
     */
    public static int buttonPanel = 2131362162;

    public static int button_text_view = 2131362164;

    /**
     * buyButton (2131362165) comes after button_text_view (2131362164) because the fourth letters
     * compare t before y. The prefix buy is not grouped with bu-t names by meaning, only by
     * characters.
     */
    public static int buyButton = 2131362165;

    public static int buy_now = 2131362166;

    public static int buy_with = 2131362167;

    public static int buy_with_google = 2131362168;

    public static int callMeasure = 2131362170;

    public static int cancel_action = 2131362171;

    public static int cancel_button = 2131362172;

    public static int carryVelocity = 2131362174;

    public static int center = 2131362175;

    public static int centerCrop = 2131362176;

    public static int centerInside = 2131362177;

    public static int center_horizontal = 2131362178;

    public static int center_vertical = 2131362179;

    public static int chain = 2131362180;

    public static int chain2 = 2131362181;

    public static int checkbox = 2131362183;

    public static int checked = 2131362184;

    public static int chronometer = 2131362186;

    public static int circle_center = 2131362187;

    public static int classic = 2131362188;

    public static int clear_text = 2131362189;

    public static int clip_horizontal = 2131362190;

    public static int clip_vertical = 2131362191;

    public static int clockwise = 2131362192;

    public static int closest = 2131362193;

    public static int compose_view_saveable_id_tag = 2131362196;

    public static int compress = 2131362197;

    public static int confirm_button = 2131362198;

    public static int constraint = 2131362207;

    public static int consume_window_insets_tag = 2131362209;

    public static int container = 2131362210;

    /**
     * containing_linear_layout (2131362211) follows container (2131362210) because the eighth
     * characters compare e before i.
     */
    public static int containing_linear_layout = 2131362211;

    public static int content = 2131362212;

    public static int contentPanel = 2131362213;

    public static int contiguous = 2131362215;

    public static int continuousVelocity = 2131362216;

    public static int coordinator = 2131362217;

    public static int cos = 2131362218;

    public static int counterclockwise = 2131362219;

    /**
     * cradle is 2131362294, 75 above counterclockwise (2131362219), with no name in between. A
     * lookup that assumes neighbouring fields differ by one would land on values no field here
     * holds.
     */
    public static int cradle = 2131362294;

    public static int currentState = 2131362295;

    public static int custom = 2131362302;

    public static int customPanel = 2131362303;

    public static int cut = 2131362304;

    public static int dark = 2131362305;

    public static int date_picker_actions = 2131362307;

    public static int decelerate = 2131362308;

    public static int decelerateAndComplete = 2131362309;

    public static int decor_content_parent = 2131362310;

    public static int default_activity_button = 2131362312;

    public static int deltaRelative = 2131362313;

    public static int design_bottom_sheet = 2131362315;

    public static int design_menu_item_action_area = 2131362316;

    public static int design_menu_item_action_area_stub = 2131362317;

    public static int design_menu_item_text = 2131362318;

    public static int design_navigation_view = 2131362319;

    public static int dialog_button = 2131362322;

    public static int disabled_switch = 2131362329;

    public static int disjoint = 2131362330;

    public static int donate_with = 2131362331;

    public static int donate_with_google = 2131362332;

    public static int dragAnticlockwise = 2131362335;

    public static int dragClockwise = 2131362336;

    public static int dragDown = 2131362337;

    public static int dragEnd = 2131362338;

    public static int dragLeft = 2131362339;

    public static int dragRight = 2131362340;

    public static int dragStart = 2131362341;

    public static int dragUp = 2131362342;

    public static int dropdown_menu = 2131362343;

    public static int easeIn = 2131362344;

    public static int easeInOut = 2131362345;

    public static int easeOut = 2131362346;

    public static int east = 2131362347;

    public static int edge = 2131362359;

    public static int edit_query = 2131362360;

    public static int edit_text_id = 2131362361;

    public static int elastic = 2131362362;

    public static int embed = 2131362363;

    public static int end = 2131362365;

    /**
     * The order end, endToStart, end_padder follows character codes: uppercase T (84) sorts before
     * underscore (95), and their values are 2131362365, 2131362372 and 2131362373.
     */
    public static int endToStart = 2131362372;

    public static int end_padder = 2131362373;

    public static int expand_activities_button = 2131362422;

    public static int expanded_menu = 2131362423;

    public static int fade = 2131362424;

    public static int fill = 2131362426;

    public static int fill_horizontal = 2131362427;

    public static int fill_vertical = 2131362428;

    /**
     * filled (2131362429) comes after fill_vertical (2131362428) because underscore (95) sorts
     * before e (101).
     */
    public static int filled = 2131362429;

    public static int fingerprint_description = 2131362430;

    public static int fingerprint_error = 2131362431;

    public static int fingerprint_icon = 2131362432;

    public static int fingerprint_subtitle = 2131362433;

    public static int fitCenter = 2131362436;

    public static int fitEnd = 2131362437;

    public static int fitStart = 2131362438;

    public static int fitXY = 2131362440;

    public static int fixed = 2131362441;

    public static int flip = 2131362442;

    public static int floating = 2131362443;

    public static int floating_button = 2131362444;

    public static int forever = 2131362450;

    public static int fragment_container_view = 2131362452;

    public static int fragment_container_view_tag = 2131362453;

    public static int frost = 2131362455;

    public static int fullscreen_header = 2131362456;

    public static int ghost_view = 2131362459;

    public static int ghost_view_holder = 2131362460;

    public static int gone = 2131362461;

    public static int googleMaterial2 = 2131362462;

    public static int google_wallet_classic = 2131362463;

    public static int google_wallet_grayscale = 2131362464;

    public static int google_wallet_monochrome = 2131362465;

    public static int grayscale = 2131362468;

    public static int group_divider = 2131362470;

    public static int header_title = 2131362485;

    public static int hide_ime_id = 2131362486;

    public static int hide_in_inspector_tag = 2131362487;

    public static int holo_dark = 2131362489;

    public static int holo_light = 2131362490;

    public static int home = 2131362491;

    public static int honorRequest = 2131362493;

    public static int horizontal = 2131362494;

    public static int horizontal_only = 2131362495;

    public static int hybrid = 2131362496;

    public static int icon = 2131362497;

    public static int icon_frame = 2131362498;

    public static int icon_group = 2131362499;

    public static int icon_only = 2131362500;

    public static int icon_switch = 2131362501;

    public static int icon_view = 2131362502;

    public static int ignore = 2131362504;

    public static int ignoreRequest = 2131362505;

    public static int image = 2131362506;

    public static int immediateStop = 2131362508;

    public static int included = 2131362509;

    public static int indeterminate = 2131362510;

    public static int info = 2131362511;

    public static int inspection_slot_table_set = 2131362512;

    public static int invisible = 2131362513;

    public static int inward = 2131362514;

    public static int italic = 2131362516;

    public static int item_touch_helper_previous_elevation = 2131362517;

    public static int jumpToEnd = 2131362518;

    public static int jumpToStart = 2131362519;

    public static int labeled = 2131362520;

    public static int layout = 2131362521;

    public static int left = 2131362522;

    public static int leftToRight = 2131362523;

    public static int legacy = 2131362524;

    public static int light = 2131362525;

    public static int line1 = 2131362526;

    /**
     * line3 (2131362527) is exactly one above line1 (2131362526) even though the suffixes differ
     * by two. A value reflects position in the sorted list, not the digits in the name.
     */
    public static int line3 = 2131362527;

    public static int linear = 2131362528;

    public static int link = 2131362531;

    public static int link_button = 2131362534;

    public static int listMode = 2131362535;

    public static int list_item = 2131362536;

    public static int loading_switch = 2131362537;

    public static int logo_only = 2131362538;

    /**
     * m3_side_sheet comes before marquee because the digit 3 (51) is less than a (97).
     */
    public static int m3_side_sheet = 2131362539;

    public static int marquee = 2131362541;

    public static int masked = 2131362542;

    public static int match_button_one = 2131362543;

    public static int match_button_two = 2131362544;

    public static int match_constraint = 2131362545;

    public static int match_parent = 2131362546;

    public static int material = 2131362547;

    public static int material_clock_display = 2131362548;

    public static int material_clock_display_and_toggle = 2131362549;

    public static int material_clock_face = 2131362550;

    public static int material_clock_hand = 2131362551;

    public static int material_clock_level = 2131362552;

    public static int material_clock_period_am_button = 2131362553;

    public static int material_clock_period_pm_button = 2131362554;

    public static int material_clock_period_toggle = 2131362555;

    public static int material_hour_text_input = 2131362556;

    public static int material_hour_tv = 2131362557;

    public static int material_label = 2131362558;

    public static int material_minute_text_input = 2131362559;

    public static int material_minute_tv = 2131362560;

    public static int material_textinput_timepicker = 2131362561;

    public static int material_timepicker_cancel_button = 2131362562;

    public static int material_timepicker_container = 2131362563;

    public static int material_timepicker_mode_button = 2131362564;

    public static int material_timepicker_ok_button = 2131362565;

    public static int material_timepicker_view = 2131362566;

    public static int material_value_index = 2131362567;

    /**
     * matrix (2131362568) follows every material_ name because the fourth letters compare e before
     * r.
     */
    public static int matrix = 2131362568;

    public static int media_actions = 2131362573;

    public static int message = 2131362628;

    public static int middle = 2131362629;

    public static int mini = 2131362630;

    public static int monochrome = 2131362631;

    public static int month_grid = 2131362632;

    public static int month_navigation_bar = 2131362633;

    public static int month_navigation_fragment_toggle = 2131362634;

    public static int month_navigation_next = 2131362635;

    public static int month_navigation_previous = 2131362636;

    public static int month_title = 2131362637;

    public static int motion_base = 2131362638;

    public static int mtrl_anchor_parent = 2131362639;

    public static int mtrl_calendar_day_selector_frame = 2131362640;

    public static int mtrl_calendar_days_of_week = 2131362641;

    public static int mtrl_calendar_frame = 2131362642;

    public static int mtrl_calendar_main_pane = 2131362643;

    public static int mtrl_calendar_months = 2131362644;

    public static int mtrl_calendar_selection_frame = 2131362645;

    public static int mtrl_calendar_text_input_frame = 2131362646;

    public static int mtrl_calendar_year_selector_frame = 2131362647;

    public static int mtrl_card_checked_layer_id = 2131362648;

    public static int mtrl_child_content_container = 2131362649;

    public static int mtrl_internal_children_alpha_tag = 2131362650;

    public static int mtrl_motion_snapshot_view = 2131362651;

    public static int mtrl_picker_fullscreen = 2131362652;

    public static int mtrl_picker_header = 2131362653;

    public static int mtrl_picker_header_selection_text = 2131362654;

    public static int mtrl_picker_header_title_and_selection = 2131362655;

    public static int mtrl_picker_header_toggle = 2131362656;

    public static int mtrl_picker_text_input_date = 2131362657;

    public static int mtrl_picker_text_input_range_end = 2131362658;

    public static int mtrl_picker_text_input_range_start = 2131362659;

    public static int mtrl_picker_title_text = 2131362660;

    public static int mtrl_view_tag_bottom_padding = 2131362661;

    public static int multiply = 2131362662;

    /**
     * nav_controller_view_tag (2131362668) precedes the navigation_ names because underscore sorts
     * before i.
     */
    public static int nav_controller_view_tag = 2131362668;

    public static int navigation_bar_item_active_indicator_view = 2131362669;

    public static int navigation_bar_item_icon_container = 2131362670;

    public static int navigation_bar_item_icon_view = 2131362671;

    public static int navigation_bar_item_labels_group = 2131362672;

    public static int navigation_bar_item_large_label_view = 2131362673;

    public static int navigation_bar_item_small_label_view = 2131362674;

    public static int navigation_header_container = 2131362675;

    public static int negative = 2131362676;

    public static int neutral = 2131362677;

    public static int neverCompleteToEnd = 2131362679;

    public static int neverCompleteToStart = 2131362680;

    public static int noState = 2131362684;

    public static int none = 2131362685;

    public static int normal = 2131362686;

    public static int north = 2131362687;

    public static int notification_background = 2131362688;

    public static int notification_main_column = 2131362689;

    public static int notification_main_column_container = 2131362690;

    public static int off = 2131362693;

    public static int on = 2131362694;

    public static int open_search_bar_text_view = 2131362697;

    public static int open_search_view_background = 2131362698;

    public static int open_search_view_clear_button = 2131362699;

    public static int open_search_view_content_container = 2131362700;

    public static int open_search_view_divider = 2131362701;

    public static int open_search_view_dummy_toolbar = 2131362702;

    public static int open_search_view_edit_text = 2131362703;

    public static int open_search_view_header_container = 2131362704;

    public static int open_search_view_root = 2131362705;

    public static int open_search_view_scrim = 2131362706;

    public static int open_search_view_search_prefix = 2131362707;

    public static int open_search_view_status_bar_spacer = 2131362708;

    public static int open_search_view_toolbar = 2131362709;

    public static int open_search_view_toolbar_container = 2131362710;

    public static int orientation_switch = 2131362711;

    public static int outline = 2131362712;

    public static int outward = 2131362713;

    public static int overshoot = 2131362714;

    public static int packed = 2131362715;

    public static int parallax = 2131362716;

    public static int parent = 2131362717;

    public static int parentPanel = 2131362719;

    public static int parentRelative = 2131362720;

    public static int parent_matrix = 2131362721;

    public static int password_toggle = 2131362724;

    public static int path = 2131362725;

    public static int pathRelative = 2131362726;

    public static int pay_button_logo = 2131362727;

    public static int pay_button_view = 2131362728;

    public static int pdf_page_number = 2131362759;

    public static int pdf_view = 2131362760;

    public static int percent = 2131362762;

    public static int pin = 2131362764;

    public static int position = 2131362766;

    public static int positive = 2131362767;

    public static int postLayout = 2131362768;

    public static int pressed = 2131362769;

    public static int primary = 2131362770;

    public static int production = 2131362774;

    public static int progress_circular = 2131362780;

    public static int progress_horizontal = 2131362781;

    public static int radio = 2131362783;

    public static int rectangles = 2131362786;

    public static int recycler_view = 2131362787;

    public static int report_drawn = 2131362790;

    public static int reverseSawtooth = 2131362791;

    public static int right = 2131362792;

    public static int rightToLeft = 2131362793;

    public static int right_icon = 2131362794;

    public static int right_side = 2131362795;

    public static int root = 2131362796;

    public static int rounded = 2131362797;

    public static int row_index_key = 2131362798;

    public static int sandbox = 2131362799;

    public static int satellite = 2131362800;

    public static int save_non_transition_alpha = 2131362801;

    public static int save_overlay_view = 2131362802;

    public static int sawtooth = 2131362803;

    public static int scale = 2131362804;

    public static int screen = 2131362805;

    public static int scrollIndicatorDown = 2131362807;

    public static int scrollIndicatorUp = 2131362808;

    public static int scrollView = 2131362809;

    /**
     * scrollable (2131362810) comes after scrollView (2131362809) because uppercase V (86) sorts
     * before lowercase a (97), so a case-insensitive search of this list would not find the names
     * in file order.
     */
    public static int scrollable = 2131362810;

    public static int search_badge = 2131362811;

    public static int search_bar = 2131362812;

    public static int search_button = 2131362813;

    public static int search_close_btn = 2131362814;

    public static int search_edit_frame = 2131362815;

    public static int search_go_btn = 2131362816;

    public static int search_mag_icon = 2131362817;

    public static int search_plate = 2131362818;

    public static int search_src_text = 2131362819;

    public static int search_voice_btn = 2131362820;

    public static int secondary = 2131362825;

    public static int seekbar = 2131362828;

    public static int seekbar_value = 2131362829;

    public static int select_dialog_listview = 2131362830;

    public static int selected = 2131362837;

    /**
     * selectionDetails (2131362838) follows selected (2131362837) because the seventh characters
     * compare e before i. select_dialog_listview sorts earlier still, since underscore comes
     * before e.
     */
    public static int selectionDetails = 2131362838;

    public static int selection_type = 2131362839;

    public static int sharedValueSet = 2131362841;

    public static int sharedValueUnset = 2131362842;

    public static int shortcut = 2131362843;

    public static int shortcut_button = 2131362844;

    public static int sin = 2131362848;

    public static int skipped = 2131362850;

    public static int slide = 2131362851;

    public static int snackbar_action = 2131362852;

    public static int snackbar_text = 2131362853;

    public static int south = 2131362856;

    public static int spacer = 2131362858;

    public static int special_effects_controller_view_tag = 2131362859;

    public static int spinner = 2131362860;

    public static int spline = 2131362861;

    public static int split_action_bar = 2131362862;

    public static int spread = 2131362863;

    public static int spread_inside = 2131362864;

    public static int spring = 2131362865;

    public static int square = 2131362866;

    public static int square_shortcut = 2131362867;

    public static int src_atop = 2131362868;

    public static int src_in = 2131362869;

    public static int src_over = 2131362870;

    public static int standard = 2131362871;

    public static int standard_button = 2131362872;

    public static int start = 2131362873;

    public static int startHorizontal = 2131362879;

    public static int startToEnd = 2131362880;

    public static int startVertical = 2131362881;

    public static int staticLayout = 2131362882;

    public static int staticPostLayout = 2131362883;

    public static int status_bar_latest_event_content = 2131362889;

    public static int stop = 2131362891;

    public static int stretch = 2131362892;

    public static int strict_sandbox = 2131362893;

    public static int submenuarrow = 2131362894;

    public static int submit_area = 2131362895;

    public static int switchWidget = 2131362897;

    public static int tabMode = 2131362898;

    public static int tag_accessibility_actions = 2131362899;

    public static int tag_accessibility_clickable_spans = 2131362900;

    public static int tag_accessibility_heading = 2131362901;

    public static int tag_accessibility_pane_title = 2131362902;

    public static int tag_on_apply_window_listener = 2131362903;

    public static int tag_on_receive_content_listener = 2131362904;

    public static int tag_on_receive_content_mime_types = 2131362905;

    public static int tag_screen_reader_focusable = 2131362906;

    public static int tag_state_description = 2131362907;

    public static int tag_transition_group = 2131362908;

    public static int tag_unhandled_key_event_manager = 2131362909;

    public static int tag_unhandled_key_listeners = 2131362910;

    public static int tag_window_insets_animation_callback = 2131362911;

    public static int terrain = 2131362914;

    public static int tertiary = 2131362915;

    public static int test = 2131362916;

    public static int text = 2131362917;

    /**
     * text2 (2131362918) immediately follows text (2131362917). The next name,
     * textSpacerNoButtons, is 2131362920, which leaves a value unused.
     */
    public static int text2 = 2131362918;

    public static int textSpacerNoButtons = 2131362920;

    public static int textSpacerNoTitle = 2131362921;

    /**
     * The text_input_ names sort before the textinput_ names because underscore (95) precedes i
     * (105). Their values run 2131362925 to 2131362927 and then 2131362928 to 2131362933.
     */
    public static int text_input_end_icon = 2131362925;

    public static int text_input_error_icon = 2131362926;

    public static int text_input_start_icon = 2131362927;

    public static int textinput_counter = 2131362928;

    public static int textinput_error = 2131362929;

    public static int textinput_helper_text = 2131362930;

    public static int textinput_placeholder = 2131362931;

    public static int textinput_prefix_text = 2131362932;

    public static int textinput_suffix_text = 2131362933;

    public static int time = 2131362937;

    public static int title = 2131362949;

    public static int titleDividerNoCustom = 2131362950;

    public static int title_template = 2131362954;

    public static int top = 2131362960;

    public static int topPanel = 2131362961;

    public static int touch_outside = 2131362963;

    public static int transition_current_scene = 2131362966;

    public static int transition_layout_save = 2131362967;

    public static int transition_position = 2131362968;

    public static int transition_scene_layoutid_cache = 2131362969;

    public static int transition_transform = 2131362970;

    public static int triangle = 2131362971;

    /**
     * The fifteen tutorial names, from tutorialBackButton through tutorial_progress, hold the
     * contiguous values 2131362972 to 2131362986. The camel-case names come first because
     * uppercase letters sort before underscore.
     */
    public static int tutorialBackButton = 2131362972;

    public static int tutorialCard = 2131362973;

    public static int tutorialCloseButton = 2131362974;

    public static int tutorialDisplayIcon = 2131362975;

    public static int tutorialFinishButton = 2131362976;

    public static int tutorialMoreHelpButton = 2131362977;

    public static int tutorialNextButton = 2131362978;

    public static int tutorialText = 2131362979;

    public static int tutorial_grayout_area = 2131362980;

    public static int tutorial_grayout_fullscreen = 2131362981;

    public static int tutorial_grayout_rectangle_bottom_guideline = 2131362982;

    public static int tutorial_grayout_rectangle_left_guideline = 2131362983;

    public static int tutorial_grayout_rectangle_right_guideline = 2131362984;

    public static int tutorial_grayout_rectangle_top_guideline = 2131362985;

    public static int tutorial_progress = 2131362986;

    public static int unchecked = 2131362987;

    public static int uniform = 2131362989;

    public static int unlabeled = 2131362991;

    public static int up = 2131362993;

    public static int vertical = 2131362999;

    public static int vertical_only = 2131363000;

    public static int view_offset_helper = 2131363003;

    public static int view_transition = 2131363004;

    public static int view_tree_lifecycle_owner = 2131363005;

    public static int view_tree_on_back_pressed_dispatcher_owner = 2131363006;

    public static int view_tree_saved_state_registry_owner = 2131363007;

    public static int view_tree_view_model_store_owner = 2131363008;

    public static int visible = 2131363010;

    public static int visible_removing_fragment_view_tag = 2131363011;

    public static int west = 2131363019;

    public static int wide = 2131363020;

    public static int with_icon = 2131363026;

    public static int withinBounds = 2131363027;

    /**
     * This name sorts before wp_action_button because uppercase V (86) precedes lowercase a (97).
     * Its value 2131363089 is 62 above withinBounds (2131363027).
     */
    public static int wp_ViewTagAnimationRes = 2131363089;

    /**
     * wp_action_button is 2131363105, 16 above wp_ViewTagAnimationRes. From here to the end the
     * wp_ values are spaced widely, often by dozens or hundreds.
     */
    public static int wp_action_button = 2131363105;

    public static int wp_back_button = 2131363192;

    public static int wp_banner_text = 2131363202;

    public static int wp_banner_text_large_font = 2131363203;

    public static int wp_banner_text_large_font_container = 2131363204;

    public static int wp_banner_text_tap_for_detail = 2131363205;

    public static int wp_circle_view = 2131363364;

    public static int wp_community_datasource_error_indicator = 2131363372;

    public static int wp_community_datasource_listroot = 2131363373;

    public static int wp_community_datasource_logo = 2131363374;

    public static int wp_community_datasource_name = 2131363375;

    public static int wp_community_datasource_scroll = 2131363376;

    public static int wp_community_datasource_title = 2131363377;

    public static int wp_core_button_set = 2131363406;

    public static int wp_core_onboarding_main_view = 2131363407;

    public static int wp_count = 2131363408;

    public static int wp_debug_cookies = 2131363580;

    public static int wp_debug_fastkeepalive = 2131363581;

    public static int wp_debug_logout_request = 2131363582;

    public static int wp_debug_manager = 2131363583;

    public static int wp_debug_nocacheurls = 2131363584;

    public static int wp_debug_string = 2131363585;

    public static int wp_description_text_view = 2131363604;

    public static int wp_dismiss_button = 2131363616;

    public static int wp_dot_container = 2131363618;

    public static int wp_embedded_video_container = 2131363644;

    public static int wp_embedded_video_player = 2131363645;

    public static int wp_fullscreen_loading_view = 2131363860;

    /**
     * The ten wp_h2g_ names hold the contiguous values 2131363918 to 2131363927, in character
     * order of their suffixes.
     */
    public static int wp_h2g_loading_action_button = 2131363918;

    public static int wp_h2g_loading_banner = 2131363919;

    public static int wp_h2g_loading_banner_title = 2131363920;

    public static int wp_h2g_loading_icon = 2131363921;

    public static int wp_h2g_main_banner = 2131363922;

    public static int wp_h2g_refresh_action_button = 2131363923;

    public static int wp_h2g_refresh_banner = 2131363924;

    public static int wp_h2g_refresh_banner_text = 2131363925;

    public static int wp_h2g_refresh_banner_title = 2131363926;

    public static int wp_h2g_refresh_icon = 2131363927;

    public static int wp_icon = 2131364008;

    public static int wp_image_view = 2131364020;

    public static int wp_label = 2131364045;

    public static int wp_loading_message = 2131364066;

    public static int wp_logo_view = 2131364094;

    /**
     * wp_mychart_loading is 2131364222 and the next name, wp_mychart_orgIcon, is 2131364238, a gap
     * of 16 with no name between.
     */
    public static int wp_mychart_loading = 2131364222;

    public static int wp_mychart_orgIcon = 2131364238;

    public static int wp_mychart_orgInfoView = 2131364239;

    public static int wp_mychart_orgName = 2131364240;

    public static int wp_mychart_pdfholder = 2131364241;

    public static int wp_mychart_webview = 2131364242;

    /**
     * The wp_mychartweb_ names come after wp_mychart_webview because underscore (95) sorts before
     * w (119); their values continue at 2131364243 to 2131364245.
     */
    public static int wp_mychartweb_close = 2131364243;

    public static int wp_mychartweb_finishlater = 2131364244;

    public static int wp_mychartweb_print = 2131364245;

    public static int wp_next_button = 2131364254;

    public static int wp_onboarding_bottom_buttons = 2131364355;

    public static int wp_onboarding_header = 2131364358;

    public static int wp_onboarding_item_root = 2131364359;

    public static int wp_onboarding_navigation_control = 2131364360;

    public static int wp_onboarding_pager = 2131364361;

    public static int wp_onboarding_text_content = 2131364363;

    public static int wp_pdf_display_loading = 2131364428;

    public static int wp_pdf_viewer = 2131364429;

    public static int wp_play_button = 2131364453;

    public static int wp_progress_bar_background_view = 2131364485;

    public static int wp_progress_bar_filler_view = 2131364486;

    public static int wp_progress_bar_progress_view = 2131364487;

    public static int wp_shortcut_background = 2131364602;

    public static int wp_shortcut_circle = 2131364603;

    public static int wp_shortcut_icon = 2131364604;

    public static int wp_shortcut_text = 2131364606;

    public static int wp_simplewebviewhost_webview = 2131364608;

    public static int wp_skip_button = 2131364609;

    /**
     * wp_title_text_view is 2131364760, 151 above wp_skip_button (2131364609), which is one of the
     * larger gaps between neighbouring names.
     */
    public static int wp_title_text_view = 2131364760;

    public static int wp_upper_view = 2131364877;

    public static int wp_video_card_view = 2131364883;

    public static int wp_video_close_button = 2131364884;

    public static int wp_video_collapse_container = 2131364885;

    public static int wp_video_collapse_row = 2131364886;

    public static int wp_video_container = 2131364888;

    public static int wp_video_description = 2131364889;

    public static int wp_video_icon_image = 2131364890;

    public static int wp_video_thumbnail = 2131364891;

    public static int wp_video_title = 2131364892;

    public static int wp_video_watch_more_container = 2131364898;

    public static int wp_video_watch_more_text = 2131364899;

    public static int wp_warning_image = 2131364908;

    /**
     * wrap (2131364922) is followed by wrap_button_one, wrap_button_two, wrap_content,
     * wrap_content_constrained and wrapped_composition_tag at consecutive values. The wrap_ names
     * come before wrapped_ because underscore precedes p.
     */
    public static int wrap = 2131364922;

    public static int wrap_button_one = 2131364923;

    public static int wrap_button_two = 2131364924;

    public static int wrap_content = 2131364925;

    public static int wrap_content_constrained = 2131364926;

    public static int wrapped_composition_tag = 2131364927;

    public static int x_left = 2131364928;

    /**
     * This is the largest value in the class. Its headroom to Integer.MAX_VALUE (2147483647) is
     * 16118718, so adding a larger offset to it would wrap to a negative int. All values here are
     * at least 2131361793, so any 0 or negative result never equals one of these fields.
     */
    public static int x_right = 2131364929;
}
