/*
 * Gives six entries in the array group each a distinct int through mutable public static fields
 * that callers read by name.
 */
package com.brivitra.patientengagement.medications;

public final class R$array {
    public static int assume_strong_biometrics_models = 2130903041;
    public static int crypto_fingerprint_fallback_prefixes = 2130903042;
    public static int crypto_fingerprint_fallback_vendors = 2130903043;
    public static int delay_showing_prompt_models = 2130903044;
    public static int hide_fingerprint_instantly_prefixes = 2130903045;
    public static int keyguard_biometric_and_credential_exclude_vendors = 2130903046;
    
    /**
     * The private constructor blocks instances of this static-only holder.
     */
    private R$array() {
        super();
    }
}
