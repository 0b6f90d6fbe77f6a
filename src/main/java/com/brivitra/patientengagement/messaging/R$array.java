package com.brivitra.patientengagement.messaging;

/**
 * Class containing static references to arrays defined in an xml file. Array ids are generated at build time.
 * This file should not be manually modified.
 */
public final class R$array {
    /**
     * Array identifiers begin at 2130903041, which is 0x7F030001, so the first listed entry uses
     * index one of the 0x03 type block rather than index zero. Values are assigned by the resource
     * build and must not be edited by hand.
     */
    private R$array() {
    }
    /**A resource identifier where resource id.value = R.array.value "assume_strong_biometrics_models". */
    public static int assume_strong_biometrics_models = 2130903041;
    /**A resource identifier where resource id.value = R.array.value "crypto_fingerprint_fallback_prefixes". */
    public static int crypto_fingerprint_fallback_prefixes = 2130903042;
    /**A resource identifier where resource id.value = R.array.value "crypto_fingerprint_fallback_vendors". */
    public static int crypto_fingerprint_fallback_vendors = 2130903043;
    /**A resource identifier where resource id.value = R.array.value "delay_showing_prompt_models". */
    public static int delay_showing_prompt_models = 2130903044;
    /**A resource identifier where resource id.value = R.array.value "hide_fingerprint_instantly_prefixes". */
    public static int hide_fingerprint_instantly_prefixes = 2130903045;
    /**A resource identifier where resource id.value = R.array.value "keyguard_biometric_and_credential_exclude_vendors". */
    public static int keyguard_biometric_and_credential_exclude_vendors = 2130903046;
}
