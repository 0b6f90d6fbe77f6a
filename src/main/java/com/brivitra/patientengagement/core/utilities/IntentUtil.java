/*
 * Builds Android intents from strings, URIs and key-value query text, compares intents, and checks
 * for one specific device model. Every builder returns null instead of throwing when its input
 * cannot yield an intent, so callers must null-check the result.
 */
package com.brivitra.patientengagement.core.utilities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

public final class IntentUtil {
    private IntentUtil() {
    }

    /**
     * Two nulls count as equal and a single null gives false; otherwise filterEquals decides,
     * which ignores extras.
     */
    public static boolean areIntentsEqual(Intent a, Intent b) {
        boolean result = false;
        if (a == null && b == null) {
            result = true;
        } else if (a != null && b != null) {
            result = a.filterEquals(b);
        }
        return result;
    }

    public static Intent createViewIntentFromString(String intentAsString) {
        Intent intent = null;

        // Null, empty or whitespace-only input returns null without parsing.
        if (!StringUtils.isBlank(intentAsString)) {
            Uri uri = Uri.parse(intentAsString);
            intent = createViewIntent(uri);
        }

        return intent;
    }

    public static Intent createIntentFromQuery(Context context, String query) {
        if (StringUtils.isNullOrEmpty(query)) {
            return null;
        }

        // Example: "package=a.b&class=a.b.Main" yields an explicit ACTION_MAIN intent for
        // a.b.Main. Keys match ignoring case, tokens without exactly one "=" are skipped, and a
        // repeated key keeps its last value.
        String[] tokens = query.split("&");
        String packageName = "";
        String className = "";

        for (String token : tokens) {
            String[] keyValue = token.split("=");
            if (keyValue.length != 2) {
                continue;
            }

            if (StringUtils.toLowerNullSafe(keyValue[0]).equals("package")) {
                packageName = keyValue[1];
            } else if (StringUtils.toLowerNullSafe(keyValue[0]).equals("class")) {
                className = keyValue[1];
            }
        }

        if (StringUtils.isNullOrEmpty(packageName)) {
            return null;
        }

        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (!StringUtils.isNullOrEmpty(className)) {
            intent.setClassName(packageName, className);
            return intent;
        }

        // With a package but no class, Android 11 and later return null; earlier versions fall
        // back to the package's launch intent, which can also be null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return null;
        }

        return context.getPackageManager().getLaunchIntentForPackage(packageName);
    }

    /**
     * Creates an Intent with viewing parameters and sets flags to start a new task and grant read and write access to the URI.
     *
     * @param uri The URI of the file to be displayed
     * @return An Intent that uses the action ACTION_VIEW
     */
    public static Intent createViewIntentWithFlags(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        // setFlags replaces any flags already on the intent rather than adding to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        return intent;
    }

    private static Intent createViewIntent(Uri uri) {
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    public static Boolean isOnePlusKb2000() {
        return Build.MANUFACTURER.equalsIgnoreCase("oneplus") &&
                Build.MODEL.equalsIgnoreCase("kb2000");
    }
}
