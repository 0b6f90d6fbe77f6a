/*
 * Holds a static helper that closes any Closeable, returning at once for null and swallowing the
 * IOException so cleanup code never sees it.
 */
package com.brivitra.patientengagement.core.utilities;

import androidx.annotation.Nullable;

import java.io.Closeable;
import java.io.IOException;

public final class GenericUtil {

    private GenericUtil() {
    }

    /**
     * Closes the resource, if any, and ignores a failure to close it.
     */
    public static void closeQuietly(@Nullable Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
