/*
 * Two non-final static int fields, 0x7f12000d and 0x7f120013, six apart.
 */
package com.brivitra.patientengagement.messaging;

public final class R$raw {
  public static int firebase_common_keep = 0x7f12000d;

  public static int messages_tutorial = 0x7f120013;

  private R$raw() {
  }
}
