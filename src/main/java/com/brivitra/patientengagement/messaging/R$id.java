/*
 * Holds a fixed table of named integer identifiers as public static int fields of a class that
 * cannot be instantiated or subclassed. There are no methods; callers read a field by name, and no
 * field depends on another or on the order of any calls. Every value shares the high half 0x7f0a,
 * and the values rise strictly down the listing, which follows the ASCII order of the names. As a
 * result, no two fields hold the same number.
 */
package com.brivitra.patientengagement.messaging;

/**
 * Marked final and given only a private constructor, so the class serves purely as a namespace for
 * static fields. The fields are not final, so they are ordinary static variables rather than
 * compile-time constants. Each read fetches the current value at run time instead of having the
 * number inlined into the caller. They also cannot appear as case labels in a switch statement,
 * which the language requires to be constant expressions; callers must compare with if/else chains
 * instead.
 */
public final class R$id {
    /**
     * Uppercase names come first because ASCII puts 'A'-'Z' (0x41-0x5A) before 'a'-'z'
     * (0x61-0x7A). That is why BOTTOM_END opens the table with the smallest value, 0x7f0a0001. The
     * shared high half 0x7f0a0000 equals 2131361792 in decimal, so this field holds 2131361793.
     * Since 0x7f is below 0x80, the sign bit is clear and every value in the table is a positive
     * int.
     */
    public static int BOTTOM_END = 0x7f0a0001;
    public static int BOTTOM_START = 0x7f0a0002;
    /**
     * Values are not contiguous: BOTTOM_START is 0x7f0a0002 but the next field holds 0x7f0a003a.
     * Never compute one identifier by adding an offset to another; always read the named field.
     * This field equals 2131361850 in decimal. Lookups are case-sensitive, so Loading_Container
     * and Loading_Progress are separate from the lowercase loading_switch further down, and each
     * holds its own value.
     */
    public static int Loading_Container = 0x7f0a003a;
    public static int Loading_Progress = 0x7f0a003b;
    /**
     * NO_DEBUG falls between Loading_Progress and SHOW_ALL because 'L' < 'N' < 'S' in ASCII. The
     * order is by raw character codes, not by any grouping of meaning.
     */
    public static int NO_DEBUG = 0x7f0a0057;
    public static int SHOW_ALL = 0x7f0a00ad;
    public static int SHOW_PATH = 0x7f0a00ae;
    public static int SHOW_PROGRESS = 0x7f0a00af;
    public static int TOP_END = 0x7f0a00e9;
    public static int TOP_START = 0x7f0a00ea;
    /**
     * First lowercase name. Every field from here to the end holds a value above TOP_START's
     * 0x7f0a00ea, so comparing two values orders them the same way as comparing their names with
     * String.compareTo.
     */
    public static int accelerate = 0x7f0a00f9;
    public static int accessibility_action_clickable_span = 0x7f0a00fa;
    /**
     * The thirty-two numbered custom-action fields are ordered by the text of their suffix, not
     * its number: _0, _1, _10 through _19, then _2, _20 and so on. As a result, the suffix does
     * not predict the value. For example, _1 is 0x7f0a00fc and _10 is 0x7f0a00fd, right after it.
     * Code that loops over these actions must map index to field explicitly rather than compute
     * 0x7f0a00fb + index.
     */
    public static int accessibility_custom_action_0 = 0x7f0a00fb;
    public static int accessibility_custom_action_1 = 0x7f0a00fc;
    public static int accessibility_custom_action_10 = 0x7f0a00fd;
    public static int accessibility_custom_action_11 = 0x7f0a00fe;
    public static int accessibility_custom_action_12 = 0x7f0a00ff;
    public static int accessibility_custom_action_13 = 0x7f0a0100;
    public static int accessibility_custom_action_14 = 0x7f0a0101;
    public static int accessibility_custom_action_15 = 0x7f0a0102;
    public static int accessibility_custom_action_16 = 0x7f0a0103;
    public static int accessibility_custom_action_17 = 0x7f0a0104;
    public static int accessibility_custom_action_18 = 0x7f0a0105;
    public static int accessibility_custom_action_19 = 0x7f0a0106;
    /**
     * Worked case of the text ordering: _2 sorts after _19 because the character '2' follows '1'.
     * It therefore holds 0x7f0a0107 (2131362055 decimal), not 0x7f0a00fd, which is what 0x7f0a00fb
     * plus 2 would give.
     */
    public static int accessibility_custom_action_2 = 0x7f0a0107;
    public static int accessibility_custom_action_20 = 0x7f0a0108;
    public static int accessibility_custom_action_21 = 0x7f0a0109;
    public static int accessibility_custom_action_22 = 0x7f0a010a;
    public static int accessibility_custom_action_23 = 0x7f0a010b;
    public static int accessibility_custom_action_24 = 0x7f0a010c;
    public static int accessibility_custom_action_25 = 0x7f0a010d;
    public static int accessibility_custom_action_26 = 0x7f0a010e;
    public static int accessibility_custom_action_27 = 0x7f0a010f;
    public static int accessibility_custom_action_28 = 0x7f0a0110;
    public static int accessibility_custom_action_29 = 0x7f0a0111;
    /**
     * _3 lands after _29 (0x7f0a0111) for the same reason, giving 0x7f0a0112. Likewise _4 through
     * _9 fill the slots up to 0x7f0a011a.
     */
    public static int accessibility_custom_action_3 = 0x7f0a0112;
    public static int accessibility_custom_action_30 = 0x7f0a0113;
    public static int accessibility_custom_action_31 = 0x7f0a0114;
    public static int accessibility_custom_action_4 = 0x7f0a0115;
    public static int accessibility_custom_action_5 = 0x7f0a0116;
    public static int accessibility_custom_action_6 = 0x7f0a0117;
    public static int accessibility_custom_action_7 = 0x7f0a0118;
    public static int accessibility_custom_action_8 = 0x7f0a0119;
    public static int accessibility_custom_action_9 = 0x7f0a011a;
    /**
     * action0 precedes actionDown because the digit '0' (0x30) sorts below 'D' (0x44). action_bar
     * comes after actionUp because '_' (0x5F) sorts above 'U' (0x55). So camelCase and underscore
     * names with a shared stem are not kept together.
     */
    public static int action0 = 0x7f0a011c;
    public static int actionDown = 0x7f0a011d;
    public static int actionDownUp = 0x7f0a011e;
    public static int actionUp = 0x7f0a011f;
    public static int action_bar = 0x7f0a0120;
    public static int action_bar_activity_content = 0x7f0a0121;
    public static int action_bar_container = 0x7f0a0122;
    public static int action_bar_root = 0x7f0a0123;
    public static int action_bar_spinner = 0x7f0a0124;
    public static int action_bar_subtitle = 0x7f0a0125;
    public static int action_bar_title = 0x7f0a0126;
    public static int action_container = 0x7f0a0127;
    public static int action_context_bar = 0x7f0a0128;
    public static int action_divider = 0x7f0a0129;
    public static int action_image = 0x7f0a012a;
    public static int action_menu_divider = 0x7f0a012b;
    public static int action_menu_presenter = 0x7f0a012c;
    public static int action_mode_bar = 0x7f0a012d;
    public static int action_mode_bar_stub = 0x7f0a012e;
    public static int action_mode_close_button = 0x7f0a012f;
    public static int action_strip = 0x7f0a0130;
    public static int action_strip_button = 0x7f0a0131;
    public static int action_text = 0x7f0a0132;
    public static int actions = 0x7f0a0133;
    public static int activity_chooser_view_content = 0x7f0a0134;
    /**
     * The step from activity_chooser_view_content (0x7f0a0134) to add (0x7f0a0136) skips a number.
     * Adjacent names are not guaranteed consecutive values.
     */
    public static int add = 0x7f0a0136;
    public static int adjust_height = 0x7f0a0138;
    public static int adjust_width = 0x7f0a0139;
    public static int alertTitle = 0x7f0a013a;
    public static int alignBounds = 0x7f0a013b;
    public static int alignMargins = 0x7f0a013c;
    public static int aligned = 0x7f0a013d;
    public static int all = 0x7f0a013e;
    public static int allStates = 0x7f0a013f;
    public static int android_pay = 0x7f0a0141;
    public static int android_pay_dark = 0x7f0a0142;
    public static int android_pay_light = 0x7f0a0143;
    public static int android_pay_light_with_border = 0x7f0a0144;
    public static int androidx_compose_ui_view_composition_context = 0x7f0a0145;
    public static int animateToEnd = 0x7f0a0146;
    public static int animateToStart = 0x7f0a0147;
    public static int antiClockwise = 0x7f0a0148;
    public static int anticipate = 0x7f0a0149;
    public static int arc = 0x7f0a014c;
    public static int asConfigured = 0x7f0a014d;
    public static int async = 0x7f0a014f;
    public static int auto = 0x7f0a0150;
    public static int autoComplete = 0x7f0a0151;
    public static int autoCompleteToEnd = 0x7f0a0152;
    public static int autoCompleteToStart = 0x7f0a0153;
    public static int barrier = 0x7f0a0156;
    public static int baseline = 0x7f0a0157;
    public static int bestChoice = 0x7f0a015a;
    public static int binding_reference = 0x7f0a015b;
    public static int blocking = 0x7f0a015c;
    public static int book_now = 0x7f0a015d;
    public static int bottom = 0x7f0a015e;
    public static int bounce = 0x7f0a015f;
    public static int browser_actions_header_text = 0x7f0a0163;
    public static int browser_actions_menu_item_icon = 0x7f0a0164;
    public static int browser_actions_menu_item_text = 0x7f0a0165;
    public static int browser_actions_menu_items = 0x7f0a0166;
    public static int browser_actions_menu_view = 0x7f0a0167;
    public static int btn_container = 0x7f0a0168;
    public static int button = 0x7f0a0169;
    public static int buttonPanel = 0x7f0a0172;
    public static int button_text_view = 0x7f0a0174;
    public static int buyButton = 0x7f0a0175;
    public static int buy_now = 0x7f0a0176;
    public static int buy_with = 0x7f0a0177;
    public static int buy_with_google = 0x7f0a0178;
    public static int callMeasure = 0x7f0a017a;
    public static int cancel_action = 0x7f0a017b;
    public static int cancel_button = 0x7f0a017c;
    public static int carryVelocity = 0x7f0a017e;
    /**
     * center, centerCrop, centerInside, center_horizontal and center_vertical appear in that order
     * because 'C' (0x43) and 'I' (0x49) sort below '_' (0x5F). Their values still rise one step at
     * a time, from 0x7f0a017f to 0x7f0a0183.
     */
    public static int center = 0x7f0a017f;
    public static int centerCrop = 0x7f0a0180;
    public static int centerInside = 0x7f0a0181;
    public static int center_horizontal = 0x7f0a0182;
    public static int center_vertical = 0x7f0a0183;
    /**
     * chain2 directly follows chain, at 0x7f0a0185 against 0x7f0a0184. A name that is a prefix of
     * another always sorts first, so the shorter name gets the smaller value.
     */
    public static int chain = 0x7f0a0184;
    public static int chain2 = 0x7f0a0185;
    public static int checkbox = 0x7f0a0187;
    public static int checked = 0x7f0a0188;
    public static int chronometer = 0x7f0a018a;
    public static int circle_center = 0x7f0a018b;
    public static int classic = 0x7f0a018c;
    public static int clear_text = 0x7f0a018d;
    public static int clip_horizontal = 0x7f0a018e;
    public static int clip_vertical = 0x7f0a018f;
    public static int clockwise = 0x7f0a0190;
    public static int closest = 0x7f0a0191;
    public static int compose_view_saveable_id_tag = 0x7f0a0194;
    public static int compress = 0x7f0a0195;
    public static int confirm_button = 0x7f0a0196;
    public static int constraint = 0x7f0a019f;
    public static int consume_window_insets_tag = 0x7f0a01a1;
    public static int container = 0x7f0a01a2;
    public static int containing_linear_layout = 0x7f0a01a3;
    public static int content = 0x7f0a01a4;
    public static int contentPanel = 0x7f0a01a5;
    public static int contiguous = 0x7f0a01a7;
    public static int continuousVelocity = 0x7f0a01a8;
    public static int coordinator = 0x7f0a01a9;
    public static int cos = 0x7f0a01aa;
    public static int counterclockwise = 0x7f0a01ab;
    /**
     * Values jump here from counterclockwise (0x7f0a01ab) to cradle (0x7f0a01f6), a difference of
     * 75. This is another case where neighbouring names are not neighbouring numbers.
     */
    public static int cradle = 0x7f0a01f6;
    public static int currentState = 0x7f0a01f7;
    public static int custom = 0x7f0a01fe;
    public static int customPanel = 0x7f0a01ff;
    public static int cut = 0x7f0a0200;
    public static int dark = 0x7f0a0201;
    public static int date_picker_actions = 0x7f0a0203;
    public static int decelerate = 0x7f0a0204;
    public static int decelerateAndComplete = 0x7f0a0205;
    public static int decor_content_parent = 0x7f0a0206;
    public static int default_activity_button = 0x7f0a0208;
    public static int deltaRelative = 0x7f0a0209;
    public static int design_bottom_sheet = 0x7f0a020b;
    public static int design_menu_item_action_area = 0x7f0a020c;
    public static int design_menu_item_action_area_stub = 0x7f0a020d;
    public static int design_menu_item_text = 0x7f0a020e;
    public static int design_navigation_view = 0x7f0a020f;
    public static int dialog_button = 0x7f0a0212;
    public static int disabled_switch = 0x7f0a0219;
    public static int disjoint = 0x7f0a021a;
    public static int donate_with = 0x7f0a021b;
    public static int donate_with_google = 0x7f0a021c;
    public static int dragAnticlockwise = 0x7f0a021f;
    public static int dragClockwise = 0x7f0a0220;
    public static int dragDown = 0x7f0a0221;
    public static int dragEnd = 0x7f0a0222;
    public static int dragLeft = 0x7f0a0223;
    public static int dragRight = 0x7f0a0224;
    public static int dragStart = 0x7f0a0225;
    public static int dragUp = 0x7f0a0226;
    public static int dropdown_menu = 0x7f0a0227;
    public static int easeIn = 0x7f0a0228;
    public static int easeInOut = 0x7f0a0229;
    public static int easeOut = 0x7f0a022a;
    public static int east = 0x7f0a022b;
    public static int edge = 0x7f0a0237;
    public static int edit_query = 0x7f0a0238;
    public static int edit_text_id = 0x7f0a0239;
    public static int elastic = 0x7f0a023a;
    public static int embed = 0x7f0a023b;
    /**
     * end, endToStart and end_padder follow the same rule as the center group: the uppercase 'T'
     * sorts before '_'. Code sorting these names with a case-insensitive or locale-aware
     * comparator would get a different order from the value order.
     */
    public static int end = 0x7f0a023d;
    public static int endToStart = 0x7f0a0244;
    public static int end_padder = 0x7f0a0245;
    public static int expand_activities_button = 0x7f0a0276;
    public static int expanded_menu = 0x7f0a0277;
    public static int fade = 0x7f0a0278;
    public static int fill = 0x7f0a027a;
    public static int fill_horizontal = 0x7f0a027b;
    public static int fill_vertical = 0x7f0a027c;
    public static int filled = 0x7f0a027d;
    public static int fingerprint_description = 0x7f0a027e;
    public static int fingerprint_error = 0x7f0a027f;
    public static int fingerprint_icon = 0x7f0a0280;
    public static int fingerprint_subtitle = 0x7f0a0281;
    public static int fitCenter = 0x7f0a0284;
    public static int fitEnd = 0x7f0a0285;
    public static int fitStart = 0x7f0a0286;
    /**
     * fitXY comes after fitStart because 'X' (0x58) > 'S' (0x53), even though both are uppercase.
     */
    public static int fitXY = 0x7f0a0288;
    public static int fixed = 0x7f0a0289;
    public static int flip = 0x7f0a028a;
    public static int floating = 0x7f0a028b;
    public static int floating_button = 0x7f0a028c;
    public static int forever = 0x7f0a0292;
    public static int fragment_container_view = 0x7f0a0294;
    public static int fragment_container_view_tag = 0x7f0a0295;
    public static int frost = 0x7f0a0297;
    public static int fullscreen_header = 0x7f0a0298;
    public static int ghost_view = 0x7f0a029b;
    public static int ghost_view_holder = 0x7f0a029c;
    public static int gone = 0x7f0a029d;
    public static int googleMaterial2 = 0x7f0a029e;
    public static int google_wallet_classic = 0x7f0a029f;
    public static int google_wallet_grayscale = 0x7f0a02a0;
    public static int google_wallet_monochrome = 0x7f0a02a1;
    public static int grayscale = 0x7f0a02a4;
    public static int group_divider = 0x7f0a02a6;
    public static int header_title = 0x7f0a02b5;
    public static int hide_ime_id = 0x7f0a02b6;
    public static int hide_in_inspector_tag = 0x7f0a02b7;
    public static int holo_dark = 0x7f0a02b9;
    public static int holo_light = 0x7f0a02ba;
    public static int home = 0x7f0a02bb;
    public static int honorRequest = 0x7f0a02bd;
    public static int horizontal = 0x7f0a02be;
    public static int horizontal_only = 0x7f0a02bf;
    public static int hybrid = 0x7f0a02c0;
    public static int icon = 0x7f0a02c1;
    public static int icon_frame = 0x7f0a02c2;
    public static int icon_group = 0x7f0a02c3;
    public static int icon_only = 0x7f0a02c4;
    public static int icon_switch = 0x7f0a02c5;
    public static int icon_view = 0x7f0a02c6;
    public static int ignore = 0x7f0a02c8;
    public static int ignoreRequest = 0x7f0a02c9;
    public static int image = 0x7f0a02ca;
    public static int immediateStop = 0x7f0a02cc;
    public static int included = 0x7f0a02cd;
    public static int indeterminate = 0x7f0a02ce;
    public static int info = 0x7f0a02cf;
    public static int inspection_slot_table_set = 0x7f0a02d0;
    public static int invisible = 0x7f0a02d1;
    public static int inward = 0x7f0a02d2;
    public static int italic = 0x7f0a02d4;
    public static int item_touch_helper_previous_elevation = 0x7f0a02d5;
    public static int jumpToEnd = 0x7f0a02d6;
    public static int jumpToStart = 0x7f0a02d7;
    public static int labeled = 0x7f0a02d8;
    public static int layout = 0x7f0a02d9;
    public static int left = 0x7f0a02da;
    public static int leftToRight = 0x7f0a02db;
    public static int legacy = 0x7f0a02dc;
    public static int light = 0x7f0a02dd;
    /**
     * line1 and line3 hold consecutive values, 0x7f0a02de and 0x7f0a02df. No line2 field exists,
     * so the numbers in names cannot be used to infer values or to probe for fields.
     */
    public static int line1 = 0x7f0a02de;
    public static int line3 = 0x7f0a02df;
    public static int linear = 0x7f0a02e0;
    public static int link = 0x7f0a02e3;
    public static int link_button = 0x7f0a02e6;
    public static int listMode = 0x7f0a02e7;
    public static int list_item = 0x7f0a02e8;
    public static int loading_switch = 0x7f0a02e9;
    public static int logo_only = 0x7f0a02ea;
    public static int m3_side_sheet = 0x7f0a02eb;
    public static int marquee = 0x7f0a02ed;
    public static int masked = 0x7f0a02ee;
    public static int match_button_one = 0x7f0a02ef;
    public static int match_button_two = 0x7f0a02f0;
    public static int match_constraint = 0x7f0a02f1;
    public static int match_parent = 0x7f0a02f2;
    public static int material = 0x7f0a02f3;
    public static int material_clock_display = 0x7f0a02f4;
    public static int material_clock_display_and_toggle = 0x7f0a02f5;
    public static int material_clock_face = 0x7f0a02f6;
    public static int material_clock_hand = 0x7f0a02f7;
    public static int material_clock_level = 0x7f0a02f8;
    public static int material_clock_period_am_button = 0x7f0a02f9;
    public static int material_clock_period_pm_button = 0x7f0a02fa;
    public static int material_clock_period_toggle = 0x7f0a02fb;
    public static int material_hour_text_input = 0x7f0a02fc;
    public static int material_hour_tv = 0x7f0a02fd;
    public static int material_label = 0x7f0a02fe;
    public static int material_minute_text_input = 0x7f0a02ff;
    public static int material_minute_tv = 0x7f0a0300;
    public static int material_textinput_timepicker = 0x7f0a0301;
    public static int material_timepicker_cancel_button = 0x7f0a0302;
    public static int material_timepicker_container = 0x7f0a0303;
    public static int material_timepicker_mode_button = 0x7f0a0304;
    public static int material_timepicker_ok_button = 0x7f0a0305;
    public static int material_timepicker_view = 0x7f0a0306;
    public static int material_value_index = 0x7f0a0307;
    public static int matrix = 0x7f0a0308;
    public static int media_actions = 0x7f0a030d;
    /**
     * From media_actions (0x7f0a030d) to message (0x7f0a0344) the value jumps by 55. Callers
     * should not assume any fixed spacing.
     */
    public static int message = 0x7f0a0344;
    public static int middle = 0x7f0a0345;
    public static int mini = 0x7f0a0346;
    public static int monochrome = 0x7f0a0347;
    public static int month_grid = 0x7f0a0348;
    public static int month_navigation_bar = 0x7f0a0349;
    public static int month_navigation_fragment_toggle = 0x7f0a034a;
    public static int month_navigation_next = 0x7f0a034b;
    public static int month_navigation_previous = 0x7f0a034c;
    public static int month_title = 0x7f0a034d;
    public static int motion_base = 0x7f0a034e;
    /**
     * The fields starting with mtrl_ sit between motion_base and multiply only because of
     * alphabetical order. They share no value range set apart from their neighbours.
     */
    public static int mtrl_anchor_parent = 0x7f0a034f;
    public static int mtrl_calendar_day_selector_frame = 0x7f0a0350;
    public static int mtrl_calendar_days_of_week = 0x7f0a0351;
    public static int mtrl_calendar_frame = 0x7f0a0352;
    public static int mtrl_calendar_main_pane = 0x7f0a0353;
    public static int mtrl_calendar_months = 0x7f0a0354;
    public static int mtrl_calendar_selection_frame = 0x7f0a0355;
    public static int mtrl_calendar_text_input_frame = 0x7f0a0356;
    public static int mtrl_calendar_year_selector_frame = 0x7f0a0357;
    public static int mtrl_card_checked_layer_id = 0x7f0a0358;
    public static int mtrl_child_content_container = 0x7f0a0359;
    public static int mtrl_internal_children_alpha_tag = 0x7f0a035a;
    public static int mtrl_motion_snapshot_view = 0x7f0a035b;
    public static int mtrl_picker_fullscreen = 0x7f0a035c;
    public static int mtrl_picker_header = 0x7f0a035d;
    public static int mtrl_picker_header_selection_text = 0x7f0a035e;
    public static int mtrl_picker_header_title_and_selection = 0x7f0a035f;
    public static int mtrl_picker_header_toggle = 0x7f0a0360;
    public static int mtrl_picker_text_input_date = 0x7f0a0361;
    public static int mtrl_picker_text_input_range_end = 0x7f0a0362;
    public static int mtrl_picker_text_input_range_start = 0x7f0a0363;
    public static int mtrl_picker_title_text = 0x7f0a0364;
    public static int mtrl_view_tag_bottom_padding = 0x7f0a0365;
    public static int multiply = 0x7f0a0366;
    public static int nav_controller_view_tag = 0x7f0a036c;
    public static int navigation_bar_item_active_indicator_view = 0x7f0a036d;
    public static int navigation_bar_item_icon_container = 0x7f0a036e;
    public static int navigation_bar_item_icon_view = 0x7f0a036f;
    public static int navigation_bar_item_labels_group = 0x7f0a0370;
    public static int navigation_bar_item_large_label_view = 0x7f0a0371;
    public static int navigation_bar_item_small_label_view = 0x7f0a0372;
    public static int navigation_header_container = 0x7f0a0373;
    public static int negative = 0x7f0a0374;
    public static int neutral = 0x7f0a0375;
    public static int neverCompleteToEnd = 0x7f0a0377;
    public static int neverCompleteToStart = 0x7f0a0378;
    public static int noState = 0x7f0a037c;
    public static int none = 0x7f0a037d;
    public static int normal = 0x7f0a037e;
    public static int north = 0x7f0a037f;
    public static int notification_background = 0x7f0a0380;
    public static int notification_main_column = 0x7f0a0381;
    public static int notification_main_column_container = 0x7f0a0382;
    public static int off = 0x7f0a0385;
    public static int on = 0x7f0a0386;
    public static int open_search_bar_text_view = 0x7f0a0389;
    public static int open_search_view_background = 0x7f0a038a;
    public static int open_search_view_clear_button = 0x7f0a038b;
    public static int open_search_view_content_container = 0x7f0a038c;
    public static int open_search_view_divider = 0x7f0a038d;
    public static int open_search_view_dummy_toolbar = 0x7f0a038e;
    public static int open_search_view_edit_text = 0x7f0a038f;
    public static int open_search_view_header_container = 0x7f0a0390;
    public static int open_search_view_root = 0x7f0a0391;
    public static int open_search_view_scrim = 0x7f0a0392;
    public static int open_search_view_search_prefix = 0x7f0a0393;
    public static int open_search_view_status_bar_spacer = 0x7f0a0394;
    public static int open_search_view_toolbar = 0x7f0a0395;
    public static int open_search_view_toolbar_container = 0x7f0a0396;
    public static int orientation_switch = 0x7f0a0397;
    public static int outline = 0x7f0a0398;
    public static int outward = 0x7f0a0399;
    public static int overshoot = 0x7f0a039a;
    public static int packed = 0x7f0a039b;
    public static int parallax = 0x7f0a039c;
    public static int parent = 0x7f0a039d;
    public static int parentPanel = 0x7f0a039f;
    public static int parentRelative = 0x7f0a03a0;
    public static int parent_matrix = 0x7f0a03a1;
    public static int password_toggle = 0x7f0a03a4;
    public static int path = 0x7f0a03a5;
    public static int pathRelative = 0x7f0a03a6;
    public static int pay_button_logo = 0x7f0a03a7;
    public static int pay_button_view = 0x7f0a03a8;
    /**
     * pdf_page_number (0x7f0a03c7) and pdf_view (0x7f0a03c8) are consecutive values. The field
     * before them, pay_button_view, is at 0x7f0a03a8, 31 lower.
     */
    public static int pdf_page_number = 0x7f0a03c7;
    public static int pdf_view = 0x7f0a03c8;
    public static int percent = 0x7f0a03ca;
    public static int pin = 0x7f0a03cc;
    public static int position = 0x7f0a03ce;
    public static int positive = 0x7f0a03cf;
    public static int postLayout = 0x7f0a03d0;
    public static int pressed = 0x7f0a03d1;
    public static int primary = 0x7f0a03d2;
    public static int production = 0x7f0a03d6;
    public static int progress_circular = 0x7f0a03dc;
    public static int progress_horizontal = 0x7f0a03dd;
    public static int radio = 0x7f0a03df;
    public static int rectangles = 0x7f0a03e2;
    public static int recycler_view = 0x7f0a03e3;
    public static int report_drawn = 0x7f0a03e6;
    public static int reverseSawtooth = 0x7f0a03e7;
    public static int right = 0x7f0a03e8;
    public static int rightToLeft = 0x7f0a03e9;
    public static int right_icon = 0x7f0a03ea;
    public static int right_side = 0x7f0a03eb;
    public static int root = 0x7f0a03ec;
    public static int rounded = 0x7f0a03ed;
    public static int row_index_key = 0x7f0a03ee;
    public static int sandbox = 0x7f0a03ef;
    public static int satellite = 0x7f0a03f0;
    public static int save_non_transition_alpha = 0x7f0a03f1;
    public static int save_overlay_view = 0x7f0a03f2;
    public static int sawtooth = 0x7f0a03f3;
    public static int scale = 0x7f0a03f4;
    public static int screen = 0x7f0a03f5;
    public static int scrollIndicatorDown = 0x7f0a03f7;
    public static int scrollIndicatorUp = 0x7f0a03f8;
    public static int scrollView = 0x7f0a03f9;
    public static int scrollable = 0x7f0a03fa;
    public static int search_badge = 0x7f0a03fb;
    public static int search_bar = 0x7f0a03fc;
    public static int search_button = 0x7f0a03fd;
    public static int search_close_btn = 0x7f0a03fe;
    public static int search_edit_frame = 0x7f0a03ff;
    public static int search_go_btn = 0x7f0a0400;
    public static int search_mag_icon = 0x7f0a0401;
    public static int search_plate = 0x7f0a0402;
    public static int search_src_text = 0x7f0a0403;
    public static int search_voice_btn = 0x7f0a0404;
    public static int secondary = 0x7f0a0409;
    public static int seekbar = 0x7f0a040c;
    public static int seekbar_value = 0x7f0a040d;
    public static int select_dialog_listview = 0x7f0a040e;
    public static int selected = 0x7f0a0415;
    public static int selectionDetails = 0x7f0a0416;
    public static int selection_type = 0x7f0a0417;
    public static int sharedValueSet = 0x7f0a0419;
    public static int sharedValueUnset = 0x7f0a041a;
    public static int shortcut = 0x7f0a041b;
    public static int shortcut_button = 0x7f0a041c;
    public static int sin = 0x7f0a0420;
    public static int skipped = 0x7f0a0422;
    public static int slide = 0x7f0a0423;
    public static int snackbar_action = 0x7f0a0424;
    public static int snackbar_text = 0x7f0a0425;
    public static int south = 0x7f0a0428;
    public static int spacer = 0x7f0a042a;
    public static int special_effects_controller_view_tag = 0x7f0a042b;
    public static int spinner = 0x7f0a042c;
    public static int spline = 0x7f0a042d;
    public static int split_action_bar = 0x7f0a042e;
    public static int spread = 0x7f0a042f;
    public static int spread_inside = 0x7f0a0430;
    public static int spring = 0x7f0a0431;
    public static int square = 0x7f0a0432;
    public static int square_shortcut = 0x7f0a0433;
    public static int src_atop = 0x7f0a0434;
    public static int src_in = 0x7f0a0435;
    public static int src_over = 0x7f0a0436;
    public static int standard = 0x7f0a0437;
    public static int standard_button = 0x7f0a0438;
    public static int start = 0x7f0a0439;
    public static int startHorizontal = 0x7f0a043f;
    public static int startToEnd = 0x7f0a0440;
    public static int startVertical = 0x7f0a0441;
    public static int staticLayout = 0x7f0a0442;
    public static int staticPostLayout = 0x7f0a0443;
    public static int status_bar_latest_event_content = 0x7f0a0449;
    public static int stop = 0x7f0a044b;
    public static int stretch = 0x7f0a044c;
    public static int strict_sandbox = 0x7f0a044d;
    public static int submenuarrow = 0x7f0a044e;
    public static int submit_area = 0x7f0a044f;
    public static int switchWidget = 0x7f0a0451;
    public static int tabMode = 0x7f0a0452;
    /**
     * The tag_ fields run without gaps from 0x7f0a0453 to 0x7f0a045f: thirteen values for thirteen
     * names. This holds only within this run, not across the table.
     */
    public static int tag_accessibility_actions = 0x7f0a0453;
    public static int tag_accessibility_clickable_spans = 0x7f0a0454;
    public static int tag_accessibility_heading = 0x7f0a0455;
    public static int tag_accessibility_pane_title = 0x7f0a0456;
    public static int tag_on_apply_window_listener = 0x7f0a0457;
    public static int tag_on_receive_content_listener = 0x7f0a0458;
    public static int tag_on_receive_content_mime_types = 0x7f0a0459;
    public static int tag_screen_reader_focusable = 0x7f0a045a;
    public static int tag_state_description = 0x7f0a045b;
    public static int tag_transition_group = 0x7f0a045c;
    public static int tag_unhandled_key_event_manager = 0x7f0a045d;
    public static int tag_unhandled_key_listeners = 0x7f0a045e;
    public static int tag_window_insets_animation_callback = 0x7f0a045f;
    public static int terrain = 0x7f0a0462;
    public static int tertiary = 0x7f0a0463;
    public static int test = 0x7f0a0464;
    /**
     * text2 follows text at 0x7f0a0466, but textSpacerNoButtons skips to 0x7f0a0468. Again, a
     * numeric suffix says nothing about spacing.
     */
    public static int text = 0x7f0a0465;
    public static int text2 = 0x7f0a0466;
    public static int textSpacerNoButtons = 0x7f0a0468;
    public static int textSpacerNoTitle = 0x7f0a0469;
    public static int text_input_end_icon = 0x7f0a046d;
    public static int text_input_error_icon = 0x7f0a046e;
    public static int text_input_start_icon = 0x7f0a046f;
    public static int textinput_counter = 0x7f0a0470;
    public static int textinput_error = 0x7f0a0471;
    public static int textinput_helper_text = 0x7f0a0472;
    public static int textinput_placeholder = 0x7f0a0473;
    public static int textinput_prefix_text = 0x7f0a0474;
    public static int textinput_suffix_text = 0x7f0a0475;
    public static int time = 0x7f0a0479;
    public static int title = 0x7f0a0485;
    public static int titleDividerNoCustom = 0x7f0a0486;
    public static int title_template = 0x7f0a048a;
    public static int top = 0x7f0a0490;
    public static int topPanel = 0x7f0a0491;
    public static int touch_outside = 0x7f0a0493;
    public static int transition_current_scene = 0x7f0a0496;
    public static int transition_layout_save = 0x7f0a0497;
    public static int transition_position = 0x7f0a0498;
    public static int transition_scene_layoutid_cache = 0x7f0a0499;
    public static int transition_transform = 0x7f0a049a;
    public static int triangle = 0x7f0a049b;
    /**
     * The tutorial fields show the case rule once more. tutorialBackButton through tutorialText,
     * with an uppercase letter after the stem, sort before tutorial_grayout_area because uppercase
     * letters sort below '_'. This run covers 0x7f0a049c to 0x7f0a04aa.
     */
    public static int tutorialBackButton = 0x7f0a049c;
    public static int tutorialCard = 0x7f0a049d;
    public static int tutorialCloseButton = 0x7f0a049e;
    public static int tutorialDisplayIcon = 0x7f0a049f;
    public static int tutorialFinishButton = 0x7f0a04a0;
    public static int tutorialMoreHelpButton = 0x7f0a04a1;
    public static int tutorialNextButton = 0x7f0a04a2;
    public static int tutorialText = 0x7f0a04a3;
    public static int tutorial_grayout_area = 0x7f0a04a4;
    public static int tutorial_grayout_fullscreen = 0x7f0a04a5;
    public static int tutorial_grayout_rectangle_bottom_guideline = 0x7f0a04a6;
    public static int tutorial_grayout_rectangle_left_guideline = 0x7f0a04a7;
    public static int tutorial_grayout_rectangle_right_guideline = 0x7f0a04a8;
    public static int tutorial_grayout_rectangle_top_guideline = 0x7f0a04a9;
    public static int tutorial_progress = 0x7f0a04aa;
    public static int unchecked = 0x7f0a04ab;
    public static int uniform = 0x7f0a04ad;
    public static int unlabeled = 0x7f0a04af;
    public static int up = 0x7f0a04b1;
    public static int vertical = 0x7f0a04b7;
    public static int vertical_only = 0x7f0a04b8;
    public static int view_offset_helper = 0x7f0a04bb;
    public static int view_transition = 0x7f0a04bc;
    public static int view_tree_lifecycle_owner = 0x7f0a04bd;
    public static int view_tree_on_back_pressed_dispatcher_owner = 0x7f0a04be;
    public static int view_tree_saved_state_registry_owner = 0x7f0a04bf;
    public static int view_tree_view_model_store_owner = 0x7f0a04c0;
    public static int visible = 0x7f0a04c2;
    public static int visible_removing_fragment_view_tag = 0x7f0a04c3;
    public static int west = 0x7f0a04cb;
    public static int wide = 0x7f0a04cc;
    public static int with_icon = 0x7f0a04d2;
    public static int withinBounds = 0x7f0a04d3;
    /**
     * Inside the wp_ prefix, wp_ViewTagAnimationRes comes first because 'V' (0x56) sorts below
     * every lowercase letter. That includes the 'a' of wp_action_button, which holds the larger
     * value 0x7f0a0521. The wp_ fields are spread much more thinly than earlier ones, with steps
     * of dozens or hundreds between neighbours.
     */
    public static int wp_ViewTagAnimationRes = 0x7f0a0511;
    public static int wp_action_button = 0x7f0a0521;
    public static int wp_back_button = 0x7f0a0578;
    public static int wp_banner_text = 0x7f0a0582;
    public static int wp_banner_text_large_font = 0x7f0a0583;
    public static int wp_banner_text_large_font_container = 0x7f0a0584;
    public static int wp_banner_text_tap_for_detail = 0x7f0a0585;
    public static int wp_circle_view = 0x7f0a0624;
    public static int wp_community_datasource_error_indicator = 0x7f0a062c;
    public static int wp_community_datasource_listroot = 0x7f0a062d;
    public static int wp_community_datasource_logo = 0x7f0a062e;
    public static int wp_community_datasource_name = 0x7f0a062f;
    public static int wp_community_datasource_scroll = 0x7f0a0630;
    public static int wp_community_datasource_title = 0x7f0a0631;
    public static int wp_core_button_set = 0x7f0a064e;
    public static int wp_core_onboarding_main_view = 0x7f0a064f;
    public static int wp_count = 0x7f0a0650;
    /**
     * The six wp_debug_ fields are consecutive, 0x7f0a06fc through 0x7f0a0701, while the field
     * before them, wp_count, sits at 0x7f0a0650.
     */
    public static int wp_debug_cookies = 0x7f0a06fc;
    public static int wp_debug_fastkeepalive = 0x7f0a06fd;
    public static int wp_debug_logout_request = 0x7f0a06fe;
    public static int wp_debug_manager = 0x7f0a06ff;
    public static int wp_debug_nocacheurls = 0x7f0a0700;
    public static int wp_debug_string = 0x7f0a0701;
    public static int wp_description_text_view = 0x7f0a0714;
    public static int wp_dismiss_button = 0x7f0a0720;
    public static int wp_dot_container = 0x7f0a0722;
    public static int wp_embedded_video_container = 0x7f0a073c;
    public static int wp_embedded_video_player = 0x7f0a073d;
    public static int wp_fullscreen_loading_view = 0x7f0a0814;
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
    public static int wp_icon = 0x7f0a08a8;
    public static int wp_image_view = 0x7f0a08b4;
    public static int wp_label = 0x7f0a08cd;
    public static int wp_loading_message = 0x7f0a08e2;
    public static int wp_logo_view = 0x7f0a08fe;
    /**
     * wp_mychart_loading (0x7f0a097e) is 16 below wp_mychart_orgIcon (0x7f0a098e). After that, the
     * orgInfoView, orgName, pdfholder and webview fields and the three wp_mychartweb_ fields run
     * consecutively up to 0x7f0a0995.
     */
    public static int wp_mychart_loading = 0x7f0a097e;
    public static int wp_mychart_orgIcon = 0x7f0a098e;
    public static int wp_mychart_orgInfoView = 0x7f0a098f;
    public static int wp_mychart_orgName = 0x7f0a0990;
    public static int wp_mychart_pdfholder = 0x7f0a0991;
    public static int wp_mychart_webview = 0x7f0a0992;
    public static int wp_mychartweb_close = 0x7f0a0993;
    public static int wp_mychartweb_finishlater = 0x7f0a0994;
    public static int wp_mychartweb_print = 0x7f0a0995;
    public static int wp_next_button = 0x7f0a099e;
    public static int wp_onboarding_bottom_buttons = 0x7f0a0a03;
    public static int wp_onboarding_header = 0x7f0a0a06;
    public static int wp_onboarding_item_root = 0x7f0a0a07;
    public static int wp_onboarding_navigation_control = 0x7f0a0a08;
    public static int wp_onboarding_pager = 0x7f0a0a09;
    public static int wp_onboarding_text_content = 0x7f0a0a0b;
    public static int wp_pdf_display_loading = 0x7f0a0a4c;
    public static int wp_pdf_viewer = 0x7f0a0a4d;
    public static int wp_play_button = 0x7f0a0a65;
    public static int wp_progress_bar_background_view = 0x7f0a0a85;
    public static int wp_progress_bar_filler_view = 0x7f0a0a86;
    public static int wp_progress_bar_progress_view = 0x7f0a0a87;
    public static int wp_shortcut_background = 0x7f0a0afa;
    public static int wp_shortcut_circle = 0x7f0a0afb;
    public static int wp_shortcut_icon = 0x7f0a0afc;
    public static int wp_shortcut_text = 0x7f0a0afe;
    public static int wp_simplewebviewhost_webview = 0x7f0a0b00;
    public static int wp_skip_button = 0x7f0a0b01;
    public static int wp_title_text_view = 0x7f0a0b98;
    public static int wp_upper_view = 0x7f0a0c0d;
    public static int wp_video_card_view = 0x7f0a0c13;
    public static int wp_video_close_button = 0x7f0a0c14;
    public static int wp_video_collapse_container = 0x7f0a0c15;
    public static int wp_video_collapse_row = 0x7f0a0c16;
    public static int wp_video_container = 0x7f0a0c18;
    public static int wp_video_description = 0x7f0a0c19;
    public static int wp_video_icon_image = 0x7f0a0c1a;
    public static int wp_video_thumbnail = 0x7f0a0c1b;
    public static int wp_video_title = 0x7f0a0c1c;
    public static int wp_video_watch_more_container = 0x7f0a0c22;
    public static int wp_video_watch_more_text = 0x7f0a0c23;
    public static int wp_warning_image = 0x7f0a0c2c;
    /**
     * wrap, wrap_button_one, wrap_button_two, wrap_content and wrap_content_constrained are
     * consecutive, 0x7f0a0c3a to 0x7f0a0c3e. Here too the bare prefix sorts ahead of its longer
     * forms.
     */
    public static int wrap = 0x7f0a0c3a;
    public static int wrap_button_one = 0x7f0a0c3b;
    public static int wrap_button_two = 0x7f0a0c3c;
    public static int wrap_content = 0x7f0a0c3d;
    public static int wrap_content_constrained = 0x7f0a0c3e;
    public static int wrapped_composition_tag = 0x7f0a0c3f;
    public static int x_left = 0x7f0a0c40;
    /**
     * Largest value in the table: 0x7f0a0c41, or 2131364929 in decimal. The spread from BOTTOM_END
     * is 0x0c40 = 3136, so differences between any two fields fit in an int without overflow. The
     * same holds for sums of two fields' low halves.
     */
    public static int x_right = 0x7f0a0c41;

    /**
     * Private and empty, so no instance can be created from outside the class. The fields are used
     * only through the class name.
     */
    private R$id() {
    }
}
