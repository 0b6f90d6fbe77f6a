/*
 * Collects menu resource IDs, type byte 0x0f, one per menu definition, for passing to
 * MenuInflater.inflate along with a Menu to fill. Entries 0x0000 to 0x001b give 28 IDs in list
 * order, and the class does nothing beyond holding them.
 */
package epic.mychart.android;

public final class R$menu {
  public static int wp_careteam_providerlist_filter_menu = 0x7f0f0000;
  public static int wp_compose = 0x7f0f0001;
  public static int wp_education_book_menu = 0x7f0f0002;
  public static int wp_education_web_menu = 0x7f0f0003;
  public static int wp_health_links_sync = 0x7f0f0004;
  public static int wp_login_menu_options = 0x7f0f0005;
  public static int wp_main = 0x7f0f0006;
  public static int wp_medications = 0x7f0f0007;
  public static int wp_message_body = 0x7f0f0008;
  public static int wp_mychart_close = 0x7f0f0009;
  public static int wp_mychart_finishlater = 0x7f0f000a;
  public static int wp_mychart_now_close_menu = 0x7f0f000b;
  public static int wp_mychart_print = 0x7f0f000c;
  public static int wp_personalize = 0x7f0f000d;
  public static int wp_post_login = 0x7f0f000e;
  public static int wp_preferences = 0x7f0f000f;
  public static int wp_preferred_providers = 0x7f0f0010;
  public static int wp_save_menu_option = 0x7f0f0011;
  public static int wp_save_option = 0x7f0f0012;
  public static int wp_switch_organizations = 0x7f0f0013;
  public static int wp_tmh_add_flowsheet_readings = 0x7f0f0014;
  public static int wp_todo_filter = 0x7f0f0015;
  public static int wp_web_server_list = 0x7f0f0016;
  /**
   * The five wp_web_view_ menus have distinct IDs, 0x7f0f0017 to 0x7f0f001b. Inflating more than
   * one of them into the same Menu adds each one's items to it.
   */
  public static int wp_web_view_back = 0x7f0f0017;
  public static int wp_web_view_close = 0x7f0f0018;
  public static int wp_web_view_finish_later = 0x7f0f0019;
  public static int wp_web_view_help = 0x7f0f001a;
  public static int wp_web_view_home = 0x7f0f001b;

  private R$menu() {}
}
