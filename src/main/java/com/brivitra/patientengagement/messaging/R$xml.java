/*
 * Two non-final static int fields, 0x7f160000 and 0x7f160004, read by name.
 */
package com.brivitra.patientengagement.messaging;

public final class R$xml {
  public static int image_share_filepaths = 0x7f160000;

  public static int wp_provider_paths = 0x7f160004;

  private R$xml() {
  }
}
