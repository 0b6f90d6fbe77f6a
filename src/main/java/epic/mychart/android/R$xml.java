/*
 * Holds IDs of five XML resources, numbered 0x7f160000 to 0x7f160004 in name order, each a mutable
 * static int.
 */
package epic.mychart.android;

public final class R$xml {
    private R$xml() {}

    public static int image_share_filepaths = 0x7f160000;
    public static int locales_config = 0x7f160001;
    public static int wp_network_security_config = 0x7f160002;
    public static int wp_preferences = 0x7f160003;
    public static int wp_provider_paths = 0x7f160004;
}
