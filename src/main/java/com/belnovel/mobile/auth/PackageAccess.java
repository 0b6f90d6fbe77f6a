/*
 * Gate for licensed features: hasAccess tests the fixed GRANTED set, and throwAccessException
 * throws for a named feature.
 */
package com.belnovel.mobile.auth;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Licence gate for the SDK's paid features. A feature is usable only when the licence the SDK is
 * shipped with grants it; this build carries no licence, so no feature is granted and every gated
 * call fails with a {@link PackageAccessException}.
 */
public final class PackageAccess {

    public enum Feature {
        BLE
    }

    /**
     * Features granted by the licence. Empty: there is no licence in this build.
     */
    private static final Set<Feature> GRANTED = Collections.unmodifiableSet(EnumSet.noneOf(Feature.class));

    private PackageAccess() {
    }

    public static boolean hasAccess(Feature feature) {
        // With the empty set this returns false for BLE and for any feature added to the enum
        // later.
        return GRANTED.contains(feature);
    }

    public static void throwAccessException(Feature feature) {
        // Declared void but always throws, so nothing placed after a call to it runs.
        throw new PackageAccessException(feature);
    }
}
