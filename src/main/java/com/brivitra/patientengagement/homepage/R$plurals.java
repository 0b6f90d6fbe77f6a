/*
 * Holds int ids for quantity-dependent string resources, one static field each, all starting
 * 0x7f11. mtrl_badge_content_description sits at 0x7f110000, while the wp_ entries begin at
 * 0x7f110053. Values rise in the same order as the names sort.
 */
package com.brivitra.patientengagement.homepage;

public final class R$plurals {
    public static int mtrl_badge_content_description = 0x7f110000;
    public static int wp_home_feed_h2g_error_title = 0x7f110053;
    public static int wp_home_feed_todo_appointmenttask_label = 0x7f110054;
    public static int wp_home_feed_todo_educationtask_label = 0x7f110055;
    public static int wp_home_feed_todo_flowsheettask_label = 0x7f110056;
    public static int wp_home_feed_todo_genpattask_label = 0x7f110057;
    public static int wp_home_feed_todo_medicationtask_label = 0x7f110058;
    public static int wp_home_feed_todo_questionnairetask_label = 0x7f110059;
    public static int wp_home_menu_search_results_found = 0x7f11005a;
    public static int wp_homepage_accessibility_feed_header_text = 0x7f11005b;
    public static int wp_homepage_accessibility_feed_header_text_self = 0x7f11005c;
    /**
     * The ids jump from 0x7f11005c to 0x7f110070 here, then skip 0x7f110071 before the test
     * entries.
     */
    public static int wp_permissions_prominent_disclosures_title = 0x7f110070;
    public static int wp_test_plural_testing = 0x7f110072;
    public static int wp_test_plural_testing_fallback = 0x7f110073;
    public static int wp_test_string_with_plurals = 0x7f110074;

    private R$plurals() {
    }
}
