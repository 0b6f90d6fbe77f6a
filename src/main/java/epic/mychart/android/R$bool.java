/*
 * Integer IDs, with type byte 0x05, for boolean resources, most of them under the Branding_
 * prefix. A field holds only the ID. The true or false value comes from Resources.getBoolean at
 * run time, resolved against the current configuration.
 */
package epic.mychart.android;

public final class R$bool {
  public static int Branding_Disable_Secondary_Login = 0x7f050000;
  public static int Branding_Disable_Username_Password_Login = 0x7f050001;
  public static int Branding_Enable_App_Preferences = 0x7f050002;
  public static int Branding_Enable_Idle_Timer = 0x7f050003;
  public static int Branding_Enable_Logout_Button = 0x7f050004;
  public static int Branding_Has_Prelogin_Build = 0x7f050005;
  public static int Branding_Load_Homepage_Menus = 0x7f050006;
  public static int Branding_New_Login_Page_Skip_EULA = 0x7f050007;
  public static int Branding_SAML_Login_Is_Secondary_Method = 0x7f050008;
  public static int Branding_ShowEpicLogo = 0x7f050009;
  public static int Branding_Show_Language_Picker = 0x7f05000a;
  public static int Branding_Supports_Push_Notifications = 0x7f05000b;
  public static int Branding_Suppress_Homepage_Onboarding = 0x7f05000c;
  public static int Branding_Turn_Off_Mobile_App_Review_Card = 0x7f05000d;
  public static int Branding_Turn_Off_Onboarding_Secondary_Login = 0x7f05000e;
  public static int Branding_Turn_Off_Todo_Theme = 0x7f05000f;
  public static int Branding_Use_Dynamic_Patient_Access_List = 0x7f050010;
  public static int Branding_Use_New_Homepage = 0x7f050011;
  public static int Branding_Use_New_Login_Page = 0x7f050012;
  public static int abc_action_bar_embed_tabs = 0x7f050013;
  public static int abc_config_actionMenuItemAllCaps = 0x7f050014;
  public static int config_materialPreferenceIconSpaceReserved = 0x7f050015;
  public static int mtrl_btn_textappearance_all_caps = 0x7f050016;
  /**
   * wp_is_right_to_left and wp_is_tablet are read the same way as the Branding_ flags. Their
   * entries, 0x0017 and 0x0018, end the group of 25 IDs counted from 0x0000.
   */
  public static int wp_is_right_to_left = 0x7f050017;
  public static int wp_is_tablet = 0x7f050018;

  /**
   * The private constructor stops instantiation.
   */
  private R$bool() {}
}
