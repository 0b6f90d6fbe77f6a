/*
 * Holds the single raw resource id, 0x7f12000d, as a static field.
 */
package com.brivitra.patientengagement.homepage;

public final class R$raw {
    public static int firebase_common_keep = 0x7f12000d;

    private R$raw() {
    }
}
