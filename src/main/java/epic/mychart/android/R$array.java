/*
 * Integer IDs for array resources, with type byte 0x03 and entries 0x0000 to 0x0007. Each field is
 * a key for the Resources array lookups, not the array contents themselves.
 */
package epic.mychart.android;

public final class R$array {
  public static int Branding_Login_AllowedHosts = 0x7f030000;
  public static int assume_strong_biometrics_models = 0x7f030001;
  public static int crypto_fingerprint_fallback_prefixes = 0x7f030002;
  public static int crypto_fingerprint_fallback_vendors = 0x7f030003;
  public static int delay_showing_prompt_models = 0x7f030004;
  public static int hide_fingerprint_instantly_prefixes = 0x7f030005;
  public static int keyguard_biometric_and_credential_exclude_vendors = 0x7f030006;
  public static int wp_proxy_colors = 0x7f030007;

  private R$array() {}
}
