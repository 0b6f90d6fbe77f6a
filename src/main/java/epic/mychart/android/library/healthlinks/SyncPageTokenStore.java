/*
 * Keeps one next-page token per storage key and data type in AppPreferences. loadPageTokens reads
 * them back into a map that holds only non-empty entries, and savePageToken overwrites one.
 * currentSyncTimestamp supplies a time string truncated to the minute, which FlowsheetSyncTask
 * records as the next token when none is stored.
 */
package epic.mychart.android.library.healthlinks;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.utilities.AppPreferences;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Persisted next-page token per data type.
 */
public final class SyncPageTokenStore {
    private SyncPageTokenStore() {
    }

    /**
     * The current time with seconds and milliseconds cleared, as a string.
     */
    static String currentSyncTimestamp() {
        // Truncates the time to the minute, so 10:15:42.318 becomes 10:15:00.000, returned as
        // epoch milliseconds in decimal.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.SECOND, cal.getActualMinimum(Calendar.SECOND));
        cal.set(Calendar.MILLISECOND, cal.getActualMinimum(Calendar.MILLISECOND));
        return Long.toString(cal.getTimeInMillis());
    }

    private static String pageTokenKey(String storageKey, int dataType) {
        return storageKey + "PageToken" + dataType;
    }

    static Map<Integer, String> loadPageTokens(String storageKey, int[] dataTypes) {
        Map<Integer, String> pageTokenByDataType = new HashMap<>();
        for (int dataType : dataTypes) {
            // Missing or empty entries are left out, so get() on the result returns null for those
            // types.
            String pageToken = AppPreferences.getString(pageTokenKey(storageKey, dataType), "");
            if (!StringUtils.isNullOrEmpty(pageToken)) {
                pageTokenByDataType.put(dataType, pageToken);
            }
        }
        return pageTokenByDataType;
    }

    public static void savePageToken(String storageKey, int dataType, String pageToken) {
        AppPreferences.putString(pageTokenKey(storageKey, dataType), pageToken);
    }
}
