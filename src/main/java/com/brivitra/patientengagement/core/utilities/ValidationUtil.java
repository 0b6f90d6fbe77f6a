/*
 * Validates email addresses with the Android platform's Patterns.EMAIL_ADDRESS pattern; matches()
 * requires the whole string to fit, and null gives false.
 */
package com.brivitra.patientengagement.core.utilities;

import android.util.Patterns;

import androidx.annotation.Nullable;

public final class ValidationUtil {

    private ValidationUtil() {
    }

    /**
     * True for a whole string that is one address (local part, "@", domain with a dot), such as
     * "pat.doe+1@example.org". Surrounding spaces make it invalid.
     */
    public static boolean isValidEmailAddress(@Nullable String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
