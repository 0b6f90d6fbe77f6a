/*
 * Three non-final static int fields, 0x7f0f0009, 0x7f0f000a and 0x7f0f000c, with 0x7f0f000b unused
 * here.
 */
package com.brivitra.patientengagement.messaging;

public final class R$menu {
  public static int wp_mychart_close = 0x7f0f0009;

  public static int wp_mychart_finishlater = 0x7f0f000a;

  public static int wp_mychart_print = 0x7f0f000c;

  private R$menu() {
  }
}
