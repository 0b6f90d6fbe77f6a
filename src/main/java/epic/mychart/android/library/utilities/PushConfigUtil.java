/*
 * Finds the gcm_defaultSenderId string resource by name at run time, and getIdentifier yields 0
 * when that resource doesn't exist. hasSenderId requires the resource to be present and non-empty.
 * getSenderId returns null only when it is missing, so it may return an empty string.
 */
package epic.mychart.android.library.utilities;

import android.content.Context;

/**
 * Reads the push notification sender id the app is configured with (the gcm_defaultSenderId
 * string resource).
 */
public final class PushConfigUtil {
    private PushConfigUtil() {
    }

    private static int getSenderIdResource(Context context) {
        return context.getResources().getIdentifier("gcm_defaultSenderId", "string", context.getPackageName());
    }

    public static boolean hasSenderId(Context context) {
        int resId = getSenderIdResource(context);
        return resId != 0 && !StringValidator.isEmpty(context.getString(resId));
    }

    public static String getSenderId(Context context) {
        int resId = getSenderIdResource(context);
        return resId == 0 ? null : context.getString(resId);
    }
}
