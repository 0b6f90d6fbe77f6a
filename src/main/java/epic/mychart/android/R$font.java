/*
 * Holds the single font resource ID, 0x7f090000, which has type byte 0x09.
 */
package epic.mychart.android;

public final class R$font {
  public static int roboto_medium = 0x7f090000;

  private R$font() {}
}
