/*
 * Launcher icon mipmap IDs, with type byte 0x10 and entries 0x0000 and 0x0001.
 */
package epic.mychart.android;

public final class R$mipmap {
  public static int branding_launcher_icon = 0x7f100000;
  public static int branding_launcher_icon_foreground = 0x7f100001;

  private R$mipmap() {}
}
