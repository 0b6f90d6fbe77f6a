package com.brivitra.patientengagement.core;

import java.nio.charset.StandardCharsets;

/**
 * Build constants of the core module.
 */
public final class BuildConfig {
  /**
   * Key material for data stored before the user is authenticated.
   */
  public static final byte[] encodedValueOne = "com.brivitra.patientengagement.core.prelogin".getBytes(StandardCharsets.UTF_8);
  /**
   * Key material for data stored once the user is authenticated.
   */
  public static final byte[] encodedValueTwo = "com.brivitra.patientengagement.core.postlogin".getBytes(StandardCharsets.UTF_8);
}
