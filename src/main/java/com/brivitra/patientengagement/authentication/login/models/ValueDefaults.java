/*
 * Returns the value if non-null, else the default; a null default throws NullPointerException.
 */
package com.brivitra.patientengagement.authentication.login.models;

import java.util.Objects;

public abstract class ValueDefaults {

    public static <T> T firstNonNull(T obj, T defaultObj) {
        if (obj != null) return obj;
        return Objects.requireNonNull(defaultObj, "defaultObj");
    }
}
