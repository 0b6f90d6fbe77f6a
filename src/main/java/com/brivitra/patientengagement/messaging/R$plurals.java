/*
 * Five non-final static int fields under 0x7f11 whose values rise with their names: a step of 112
 * after 0x7f110000, then steps of 2, 1 and 1.
 */
package com.brivitra.patientengagement.messaging;

public final class R$plurals {
  public static int mtrl_badge_content_description = 0x7f110000;

  public static int wp_permissions_prominent_disclosures_title = 0x7f110070;

  public static int wp_test_plural_testing = 0x7f110072;

  public static int wp_test_plural_testing_fallback = 0x7f110073;

  public static int wp_test_string_with_plurals = 0x7f110074;

  private R$plurals() {
  }
}
