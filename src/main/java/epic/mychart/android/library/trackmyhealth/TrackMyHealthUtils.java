package epic.mychart.android.library.trackmyhealth;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.DayWeekMonthYear;
import epic.mychart.android.library.dialogs.AlertDialogs;
import epic.mychart.android.library.general.DefaultTheme;
import epic.mychart.android.library.healthlinks.ExternalAccountInfo;
import epic.mychart.android.library.healthlinks.HealthConnectFlowsheetHelper;
import epic.mychart.android.library.healthlinks.LinkRowTypeStore;
import epic.mychart.android.library.healthlinks.SyncPageTokenStore;
import epic.mychart.android.library.utilities.AppPreferences;
import epic.mychart.android.library.utilities.ColorUtil2;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.SessionState;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * A class with common utilities used by the TrackMyHealth pages
 */
public class TrackMyHealthUtils {

    /**
     * Normalize the given typeIds. Type id 32008 is always removed; type id 32007 is kept only
     * when 32008 was present, in which case 32105 is removed instead.
     *
     * @param typeIds to normalize.
     *
     * @return a normalized array of typeIds.
     */
    public static int[] normalizeTypeIds(int[] typeIds) {
        // Duplicates collapse here, so the returned array never repeats an id and its order
        // follows HashSet iteration, not the input order. An empty input yields an empty array.
        Set<Integer> typeIdsSet = new HashSet<>();
        for (int typeId : typeIds) {
            typeIdsSet.add(typeId);
        }

        // Without 32008, 32007 is dropped; with it, 32007 stays and 32105 goes. For example
        // {32007, 32008, 32105} becomes {32007}, and {32007, 32105} becomes {32105}.
        if (typeIdsSet.contains(32007)) {
            if (!typeIdsSet.contains(32008)) {
                typeIdsSet.remove(32007);
            } else {
                typeIdsSet.remove(32105);
            }
        }

        // 32008 is removed in every case, and only after the 32007 check has read it, so moving
        // this line above that check would make 32007 always be dropped.
        typeIdsSet.remove(32008);

        typeIds = new int[typeIdsSet.size()];
        int i = 0;
        for (int typeId : typeIdsSet) {
            typeIds[i++] = typeId;
        }
        return typeIds;
    }

    // Returns the warning text color if isWarning, otherwise the black text color
    static int getTextColorFor(Context context, boolean isWarning) {
        if (isWarning) {
            return getNegativeTextColor(context);
        } else {
            return getBlackColor(context);
        }
    }

    // Returns the default color for normal values
    static int getNormalColor(Context context) {
        return ColorUtil2.getColor(context, R.color.wp_tmh_normal);
    }

    // Returns the black text color for the given context
    static int getBlackColor(Context context) {
        return ColorUtil2.getColor(context, R.color.wp_Black);
    }

    // Returns the default warning text color for the given context
    static int getNegativeTextColor(Context context) {
        // The server theme, when one is present, takes precedence; otherwise the library's default
        // theme supplies the negative text color.
        if (SessionState.getServer() != null && SessionState.getServer().getTheme() != null) {
            return SessionState.getServer().getTheme().getBrandedColor(context, IPETheme.BrandedColor.NEGATIVE_TEXT_COLOR);
        } else {
            return DefaultTheme.getInstance().getBrandedColor(context, IPETheme.BrandedColor.NEGATIVE_TEXT_COLOR);
        }
    }

    // Returns true if the given value is outside the warning range of values for the given flowsheet row.
    static boolean isValueOutOfRange(double val, FlowsheetRow row) {
        boolean retValue = false;
        // Both bounds are exclusive, so a value equal to the warning max or min counts as in
        // range. A bound the row does not have is never checked.
        if (row.hasWarningMaxValue() && val > row.getWarningMaxValue()) {
            retValue = true;
        } else if (row.hasWarningMinValue() && val < row.getWarningMinValue()) {
            retValue = true;
        }
        return retValue;
    }

    // Finds the last reading date that matches the given rowId
    static Date getDateByKey(Flowsheet flowsheet, String rowId) {
        // This returns null when the row has no stored last reading.
        Map<String, Date> lastReadings = SessionState.getFlowsheetLastReadings(flowsheet.getEpisodeId());
        return (lastReadings.get(rowId));
    }

    /**
     * Returns -1 for text that does not parse. A caller cannot tell this from a real -1, and a
     * null value throws NullPointerException rather than falling back.
     */
    static double parseDoubleOrDefault(String value) {
        double defaultValue = -1;
        try {
            defaultValue = Double.parseDouble(value);
        } catch (NumberFormatException ignore) {}
        return defaultValue;
    }

    /**
     * Returns -1 for text that does not parse. A caller cannot tell this from a real -1.
     */
    static int parseIntOrDefault(String value) {
        int defaultValue = -1;
        try {
            defaultValue = Integer.parseInt(value);
        } catch (NumberFormatException ignore) {}
        return defaultValue;
    }

    /**
     * Creates a formatted blood pressure string containing the systolic and diastolic values separated by a '/'.
     *
     * @param systolic the systolic blood pressure value.
     * @param diastolic the diastolic blood pressure value.
     *
     * @return a formatted string of the blood pressure values.
     */
    public static String formatBloodPressure(double systolic, double diastolic) {
        // Format without decimals.
        return String.format(Locale.US, "%.0f/%.0f", systolic, diastolic);
    }

    /**
     * A utility method to determine if the given string is numeric.
     *
     * @param value the string to check.
     *
     * @return true if the string is a numeric value. False, otherwise.
     */
    public static boolean isNumeric(String value) {
        // Null and empty strings are rejected before parsing, so parseDouble never sees null here.
        if (StringUtils.isNullOrEmpty(value)) {
            return false;
        }

        try {
            Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return false;
        }

        return true;
    }

    // Returns true if the type id is one of the type ids handled by normalizeTypeIds
    public static boolean isSupportedTypeId(int typeId) {
        switch (typeId) {
            case 32007:
            case 32008:
            case 32105:
                return true;
            default:
                return false;
        }
    }

    /**
     * @return true if no reading was taken at the given date. False if the flowsheet has no readings list.
     */
    static boolean isDateUnused(Flowsheet flowsheet, Date date) {
        // The given date is broken into fields in the device locale so that its compact key is
        // built the same way as the keys in getReadingTimestamps.
        Calendar calendar = Calendar.getInstance(LocaleUtil.getDeviceLocale().toJavaLocale());
        calendar.setTime(date);

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);

        Set<Long> usedDates = getReadingTimestamps(flowsheet);
        // With no cached readings the date is reported as used, so startAddReadingsActivity opens
        // the screen in editable mode.
        if (usedDates == null) {
            return false;
        }

        // Date-only flowsheets compare by day; other flowsheets compare down to the minute, and
        // seconds are ignored.
        boolean dateOnly = flowsheet.isDayEntryMode();
        if (dateOnly) {
            long compactDateString = DateUtil.getCompactDate(year, month, day);
            return !usedDates.contains(compactDateString);
        } else {
            Long timestamp = DateUtil.getCompactTimestamp(year, month, day, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
            return !usedDates.contains(timestamp);
        }
    }

    // Collects the dates of the non-editable readings of the given flowsheet
    private static Set getReadingTimestamps(Flowsheet flowsheet) {
        // Returns null, not an empty set, when the session has no readings list; isDateUnused
        // depends on that difference.
        List<FlowsheetReading> flowsheetReadings = SessionState.getFlowsheetReadings(flowsheet.getEpisodeId());
        if (flowsheetReadings == null) {
            return null;
        }

        boolean dateOnly = flowsheet.isDayEntryMode();

        Set<Long> recordedDates = new HashSet<>();
        for (FlowsheetReading reading : flowsheetReadings) {
            // Editable readings are skipped, so a date whose only readings are editable still
            // counts as unused.
            if (reading.isEditable()) {
                continue;
            }
            Date date = reading.getTakenTime();
            Calendar calendar = Calendar.getInstance(LocaleUtil.getDeviceLocale().toJavaLocale());
            calendar.setTime(date);

            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            if (dateOnly) {
                recordedDates.add((long) DateUtil.getCompactDate(year, month, day));
            } else {
                long currentTimestamp = DateUtil.getCompactTimestamp(year, month, day, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
                recordedDates.add(currentTimestamp);
            }
        }

        return recordedDates;
    }

    /**
     * Returns a HashMap with FlowsheetReadings indexed on their associated row IDs for the given date
     * 
     * @param flowsheet the flowsheet
     * @param date the date
     *
     * @return the HashMap.
     */
    static HashMap<String, FlowsheetReading> getReadingsByDate(Flowsheet flowsheet, Date date) {
        boolean dateOnly = flowsheet.isDayEntryMode();

        boolean foundDate = false;
        // The loop walks backwards and stops at the first non-matching reading after a match, so
        // it assumes readings for one date are stored next to each other.
        List<FlowsheetReading> flowsheetReadings = SessionState.getFlowsheetReadings(flowsheet.getEpisodeId());

        HashMap<String, FlowsheetReading> readingMap = new HashMap<>();
        if (flowsheetReadings != null && !flowsheetReadings.isEmpty()) {
            for (int i = (flowsheetReadings.size() - 1); i >= 0; i--) {
                FlowsheetReading reading = flowsheetReadings.get(i);
                if (isSameDateRange(date, reading.getTakenTime(), dateOnly)) {
                    // When a row has several readings in the range, the one with the lower index
                    // wins, because it is put into the map last.
                    readingMap.put(reading.getRowId(), reading);
                    if (!foundDate) {
                        foundDate = true;
                    }
                } else if (foundDate) {
                    break;
                }
            }
        }

        return readingMap;
    }

    // Returns whether or not first and second are within the same range given whether the flowsheet is dateOnly or not
    private static boolean isSameDateRange(Date first, Date second, boolean dateOnly) {
        if (dateOnly) {
            return DateUtil.isSameDay(first, second);
        } else {
            return DateUtil.isSameMinute(first, second);
        }
    }
    
    // Starts the AddFlowsheetReadingsActivity for the specified fragment and flowsheet
    static void startAddReadingsActivity(Fragment fragment, Flowsheet flowsheet, Date date) {
        boolean editable = !isDateUnused(flowsheet, date);
        if (fragment.getContext() != null) {
            Intent intent = AddFlowsheetReadingsActivity.createIntent(fragment.getContext(), flowsheet, date, getReadingsByDate(flowsheet, date), editable);
            // Request code 12345 is the same one FlowsheetReadingsAdapter uses when it opens the
            // same activity.
            fragment.startActivityForResult(intent, 12345);
        }
    }

    // Returns the text for the health links button
    public static String getHealthLinksButtonText(Context context, boolean isCurrentAccount) {

        if (context == null) {
            // A null context yields an empty label rather than throwing.
            return "";
        }

        ExternalAccountInfo accountInfo = ExternalAccountInfo.getCurrent();
        if (accountInfo == null) {
            return context.getString(R.string.wp_track_my_health_manage_connections);
        }

        boolean hasOtherConnections = !accountInfo.getOtherConnections().isEmpty();

        boolean webAuthSupported = (SessionState.getServer() != null &&
                SessionState.getServer().isFeatureAvailable(SupportedFeature.MO_TRACK_MY_HEALTH));

        String productString = HealthConnectFlowsheetHelper.getSourceName(context);

        // Once a connection exists, the button manages it; otherwise it offers to link. The web
        // variants apply only when the server supports MO_TRACK_MY_HEALTH.
        if (isCurrentAccount || hasOtherConnections) {
            if (webAuthSupported) {
                return context.getString(R.string.wp_track_my_health_web_manage_framework, productString);
            }
            return context.getString(R.string.wp_track_my_health_manage_connections);
        }

        int format = webAuthSupported ? R.string.wp_track_my_health_web_link_framework : R.string.wp_track_my_health_launch_health_links_button;
        return context.getString(format, productString);
    }

    // Returns the specific key to use for saving the name of the linked account user
    public static String getLinkedUserKey(FlowsheetReadingExternalSource externalSource) {
        // Every source other than HEALTH_CONNECT shares the Google Fit key.
        return externalSource == FlowsheetReadingExternalSource.HEALTH_CONNECT ? "epic.mychart.android.library.trackmyhealth#KEY_HEALTH_CONNECT_LINKED_USER" : "epic.mychart.android.library.trackmyhealth#KEY_GOOGLE_FIT_LINKED_USER";
    }

    /**
     * Saves the given changes token data associated with the given record Id to persistent storage
     * for the given external source.
     *
     * @param linkedUser the linked user's name.
     * @param recordId the associated record Id.
     * @param changesToken the associated changes token value.
     * @param externalSource the acquisition source for the flowsheet readings.
     */
    public static void saveLinkedUserData(String linkedUser, int recordId, String changesToken, FlowsheetReadingExternalSource externalSource) {
        // Health Connect tokens go to LinkRowTypeStore; every other source goes to
        // SyncPageTokenStore.
        if (externalSource == FlowsheetReadingExternalSource.HEALTH_CONNECT) {
            LinkRowTypeStore.saveChangesToken(linkedUser, recordId, changesToken);
        } else {
            SyncPageTokenStore.savePageToken(linkedUser, recordId, changesToken);
        }
    }

    /**
     * Clears the stored linked user for the given external source and shows an alert dialog asking the user to relink.
     *
     * @param context           Resource provider to get strings and show dialog
     * @param externalSource the acquisition source for the flowsheet readings.
     * @param dialogListener    Callback for user response.
     */
    public static void showRelinkDialog(Context context, FlowsheetReadingExternalSource externalSource, AlertDialogs.TwoButtonCallback dialogListener) {
        // The stored linked user is cleared before the dialog appears, whichever button the user
        // picks.
        AppPreferences.remove(getLinkedUserKey(externalSource));
        AlertDialogs.showYesNoDialog(context, null, context.getString(R.string.wp_health_links_upgrade_app_relink, HealthConnectFlowsheetHelper.getSourceName(context)), context.getString(R.string.wp_health_links_upgrade_app_relink_positive), context.getString(R.string.wp_health_links_upgrade_app_relink_negative), dialogListener);
    }

    // Returns the stored range position, defaulting to the month position for the given isRtl.
    public static int getSavedRangePosition(boolean isRtl) {
        // The preference key is shared with saveRangePosition, and the default is the month
        // position for isRtl.
        return AppPreferences.getInt("epic.mychart.android.library.trackmyhealth.FlowsheetDetailFragment#KEY_RANGE_POSITION", DayWeekMonthYear.MONTH.getPosition(isRtl));
    }

    // Saves the currently selected range position for future use
    static void saveRangePosition(int position) {
        AppPreferences.putInt("epic.mychart.android.library.trackmyhealth.FlowsheetDetailFragment#KEY_RANGE_POSITION", position);
    }
}
