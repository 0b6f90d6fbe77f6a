package epic.mychart.android.library.healthlinks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Network;
import android.os.AsyncTask;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.health.connect.client.HealthConnectClient;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.android.gms.auth.GoogleAuthException;

import epic.mychart.android.library.trackmyhealth.FlowsheetReading;
import epic.mychart.android.library.trackmyhealth.FlowsheetReadingExternalSource;
import epic.mychart.android.library.trackmyhealth.FlowsheetRowValueType;
import epic.mychart.android.library.trackmyhealth.TrackMyHealthUtils;
import epic.mychart.android.library.utilities.AppPreferences;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.ThisDevice;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background task that pulls readings from Google Fit or Health Connect and hands them, grouped by
 * data type, to a SyncCallback on the main thread. The result is null on error and empty when
 * there is nothing new.
 */
class FlowsheetSyncTask extends AsyncTask<Void, Void, Map<Integer, List<FlowsheetReading>>> {

    interface SyncCallback {
        /** Called with the collected flowsheet readings, grouped by data type.
         *
         * @param pageTokenMap Next page tokens by data type */
        void onReadings(Map<Integer, List<FlowsheetReading>> flowsheetReadingsByType,
                                Map<Integer, String> pageTokenMap);

        /** Called when no readings are delivered.
         *
         * @param noData If true, the sync succeeded but there is no new data to sync to MyChart, otherwise
         *               an error occurred. */
        void onComplete(boolean noData);
    }

    /**
     * Copied in the constructor, so later changes to the caller's map do not reach this task.
     */
    private final Map<Integer, String> valueSourceNames = new HashMap<>();
    /**
     * Filled during the fetch and handed to onReadings, so it holds only tokens from this
     * run.
     */
    private final HashMap<Integer, String> nextPageTokens = new HashMap<>();
    /**
     * A weak reference, so a pending task does not keep an activity alive; get() may return null
     * once the context is gone.
     */
    private WeakReference<Context> contextRef;
    private String patientId;
    private androidx.health.connect.client.HealthConnectClient healthConnectClient;
    private String storageKey;
    private String refreshToken;
    private String clientId;
    private String clientSecret;
    private int daysBack;
    private int[] dataTypes;
    private Network network;
    private FlowsheetReadingExternalSource source;
    private SyncCallback callback;

    FlowsheetSyncTask(@NonNull Context context, @NonNull String patientId, @NonNull String storageKey,
                              String refreshToken, String clientId, String clientSecret,
                              int daysBack, @NonNull int[] dataTypes, Map<Integer, String> valueSourceNames, Network network,
                              @NonNull FlowsheetReadingExternalSource source, @NonNull SyncCallback callback) {
        this.contextRef = new WeakReference<>(context);
        this.patientId = patientId;
        this.storageKey = storageKey;
        this.refreshToken = refreshToken;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.daysBack = daysBack;
        this.dataTypes = dataTypes;
        // The map is copied rather than kept; passing null here would throw in putAll.
        this.valueSourceNames.clear();
        this.valueSourceNames.putAll(valueSourceNames);
        this.network = network;
        this.source = source;
        // The Health Connect client is created only for that source; for Google Fit it stays null.
        if (source == FlowsheetReadingExternalSource.HEALTH_CONNECT) {
            healthConnectClient = androidx.health.connect.client.HealthConnectClient.Companion.getOrCreate(context);
        }
        nextPageTokens.clear();
        this.callback = callback;
        // AppPreferences is initialised here because the reading time and page token helpers read
        // and write through it during the fetch.
        AppPreferences.init(context);
    }

    /**
     * Starts a task that collects Google Fit readings.
     *
     * @param context         The calling context.
     * @param patientId       The ID for the current patient - used in logging.
     * @param storageKey      The AppPreferences storage key.
     * @param refreshToken    The refresh token.
     * @param clientId        The client ID.
     * @param clientSecret    The client secret.
     * @param daysBack        The number of days back to go when looking for readings.
     * @param dataTypes       The list of data types that readings should be collected for.
     * @param valueSourceNames A map of data type values to the name of the external source for the value.
     * @param callback        Result callback set to handle the data point list.
     */
    @SuppressLint("StaticFieldLeak")
    public static void startGoogleFitSync(@NonNull Context context, @NonNull String patientId,
                                          @NonNull String storageKey, @NonNull String refreshToken,
                                          @NonNull String clientId, @NonNull String clientSecret, int daysBack,
                                          @NonNull int[] dataTypes, Map<Integer, String> valueSourceNames,
                                          Network network, @NonNull SyncCallback callback) {
        new FlowsheetSyncTask(context, patientId, storageKey, refreshToken, clientId, clientSecret, daysBack,
                dataTypes, valueSourceNames, network,
                FlowsheetReadingExternalSource.GOOGLE_FIT, callback).execute();
    }

    /**
     * Drops the uncommitted reading time for one type, so the next commit falls back to the stored
     * last reading time.
     */
    static void clearTemporaryLastReading(String storageKey, int dataType) {
        AppPreferences.remove(temporaryLastReadingKey(storageKey, dataType));
    }

    /**
     * Fetches the Google Fit readings of the given type between the start and end time.
     *
     * @param startTime               DateTime representation of the start time.
     * @param endTime                 DateTime representation of the end time.
     * @param readingType             The data type that readings should be collected for.
     * @param pageToken               The stored page token for the data type, if any.
     * @return A list of {@link FlowsheetReading}s
     */
    @WorkerThread
    private List<FlowsheetReading> fetchReadings(Date startTime, Date endTime, int readingType,
                                                 String pageToken) throws IOException, JSONException {
        List<FlowsheetReading> readings = new ArrayList<>();
        String jsonString = "";

        // Types with no Google Fit value type cannot be parsed below; the caller logs this as a
        // sync error for that type and goes on.
        if (HealthConnectMapper.getValueType(readingType) == null) {
            throw new IllegalStateException("Google Fit Value type is null");
        }

        // May return null or an empty string after a failed refresh; the check below turns both
        // into an IllegalStateException.
        String accessToken = fetchAccessToken();

        if (StringUtils.isNullOrEmpty(accessToken)) {
            throw new IllegalStateException("Access token null or empty");
        }

        // Without a stored page token, the current time becomes the next page token.
        if (StringUtils.isNullOrEmpty(pageToken)) {
            nextPageTokens.put(readingType, SyncPageTokenStore.currentSyncTimestamp());
        }

        // Flag for each storage key and type that marks the last request as failed; it is cleared
        // again after any successful response.
        String randomFailKey = storageKey + readingType + "RandomFail";
        try {
            jsonString = GoogleFitHttpClient.fetchReadingsJson(accessToken, startTime, endTime,
                    readingType, pageToken, network);
        } catch (com.google.android.gms.auth.GoogleAuthException e) {
            // Only the second failed request in a row is logged as a reauthentication failure.
            if (AppPreferences.getBooleanOrDefault(randomFailKey, false)) {
                AppPreferences.putBoolean(randomFailKey, false);
                HealthDataLogger.logGoogleFitReauthentication(contextRef.get(), e, patientId);
            } else {
                AppPreferences.putBoolean(randomFailKey, true);
                HealthDataLogger.logGoogleFitInitialFail(contextRef.get(), e, patientId);
            }
        }

        if (StringUtils.isNullOrEmpty(jsonString)) {
            throw new IllegalStateException("jsonString response is null");
        }

        AppPreferences.putBoolean(randomFailKey, false);

        // Aggregate types are summed per day. A page of changes only says which days changed, so
        // those whole days are fetched again below.
        boolean paginateLaterDates = HealthConnectMapper.hasAggregateMetric(readingType);
        GoogleFitValueType originalValueType = HealthConnectMapper.getValueType(readingType);
        // The extremes start at opposite ends, so the first point sets both; a latestStartDate
        // still at 0 means nothing was collected.
        Date earliestStartDate = new Date(Long.MAX_VALUE);
        Date latestStartDate = new Date(0);

        // 32007 is systolic blood pressure, 32105 is combined blood pressure
        boolean isSystolicBP= readingType == 32007;
        boolean isCombinedBP = readingType == 32105;
        // Starts from the committed time, so the value saved below never goes back.
        long latestReadingDate = getLastReadingTime(storageKey, readingType);

        JSONArray pointsArray = null;
        JSONObject allPoints = new JSONObject(jsonString);
        int numPointKey = 0;
        FlowsheetReading lastReading = null;

        if (allPoints.has("nextPageToken")) {
            String nextPageToken = allPoints.getString("nextPageToken");
            if (!StringUtils.isNullOrEmpty(nextPageToken)) {
                nextPageTokens.put(readingType, nextPageToken);
            }
        }

        // The points are either under "point" or under "insertedDataPoint".
        if (allPoints.has("point")) {
            pointsArray = allPoints.getJSONArray("point");
            numPointKey = pointsArray.length();
        } else if (allPoints.has("insertedDataPoint")) {
            pointsArray = allPoints.getJSONArray("insertedDataPoint");
            numPointKey = pointsArray.length();
        }
        if (pointsArray == null)
            throw new IllegalStateException("expected Json keys not found");

        String readingSource;
        boolean readingDateOutsidePullWindow;
        JSONObject point;
        Date filterSourceDate;
        String endNanos;
        for (int i = 0; i < numPointKey; i++) {
            point = pointsArray.getJSONObject(i);
            endNanos = point.getString("endTimeNanos");
            // Removing the last six digits turns nanoseconds into milliseconds; for example
            // 1700000000123456789 becomes 1700000000123. Strings of six digits or fewer are
            // skipped.
            if (endNanos.length() > 6) {
                endNanos = endNanos.substring(0, endNanos.length() - 6);
                // The Epoch time stamp is in nanoseconds
                filterSourceDate = new Date(Long.parseLong(endNanos));
                readingDateOutsidePullWindow = filterSourceDate.getTime() < startTime.getTime();

                // Skip readings that ended before the start of the pull window.
                if (readingDateOutsidePullWindow) {
                    continue;
                }

                latestReadingDate = Math.max(latestReadingDate, filterSourceDate.getTime());

                // For aggregated types fetched with a page token, only collect the date range to fetch again.
                if (paginateLaterDates && !StringUtils.isNullOrEmpty(pageToken)) {
                    earliestStartDate = new Date(Math.min(earliestStartDate.getTime(),
                            filterSourceDate.getTime()));
                    latestStartDate = new Date(Math.max(latestStartDate.getTime(),
                                filterSourceDate.getTime()));
                    continue;
                }

                JSONArray valueArray = point.getJSONArray("value");
                if (valueArray.length() <= 0) {
                    continue;
                }
                JSONObject valueObject = valueArray.getJSONObject(0); // The first object should be the datatype value

                double convertedValue;
                readingSource = point.getString("originDataSourceId");
                FlowsheetReading reading = new FlowsheetReading(readingType,
                        filterSourceDate.getTime(), readingSource, paginateLaterDates,
                        FlowsheetReadingExternalSource.GOOGLE_FIT);

                // Store the value according to its value type; readings on the same day are summed for aggregated types
                if (originalValueType == GoogleFitValueType.INTEGER_VALUE) {
                    convertedValue = HealthConnectMapper.convertToMetric(readingType,
                            valueObject.getInt(GoogleFitValueType.INTEGER_VALUE
                                    .getValueTypeString()),
                            valueSourceNames.get(readingType));
                    // The converted value is truncated to an int here, so fractions from the
                    // conversion are lost before summing.
                    reading.setNumericValue((int) convertedValue);
                    if (paginateLaterDates && lastReading != null && isSameReadingTime(lastReading, reading)) {
                        lastReading.setNumericValue(lastReading.getNumericValue()
                                + reading.getNumericValue());
                        reading = lastReading;
                    } else {
                        readings.add(reading);
                    }
                    lastReading = reading;
                } else if (originalValueType == GoogleFitValueType.FLOAT_POINT_VALUE) {
                    convertedValue = HealthConnectMapper.convertToMetric(readingType,
                            valueObject.getDouble(GoogleFitValueType.FLOAT_POINT_VALUE
                                    .getValueTypeString()),
                            valueSourceNames.get(readingType));
                    reading.setNumericValue(convertedValue);
                    if (paginateLaterDates && lastReading != null && isSameReadingTime(lastReading, reading)) {
                        lastReading.setNumericValue(lastReading.getNumericValue()
                                + reading.getNumericValue());
                    } else {
                        readings.add(reading);
                        lastReading = reading;
                    }

                    // A blood pressure point carries both the systolic and the diastolic value.
                    // For systolic values create a second reading object for diastolic.
                    // For combined BP create a special reading object consisting of both values.
                    if (isSystolicBP || isCombinedBP) {
                        JSONObject diastolicValueObject = valueArray.getJSONObject(1);
                        // The diastolic value is always converted as type 32008, but the source
                        // name is looked up under the fetched type.
                        double diastolicValue = HealthConnectMapper.convertToMetric(32008,
                                diastolicValueObject
                                        .getDouble(GoogleFitValueType.FLOAT_POINT_VALUE.getValueTypeString()),
                                valueSourceNames.get(readingType));
                        if (isSystolicBP) {
                            FlowsheetReading diastolicFlowsheetReading = new FlowsheetReading(32008,
                                    filterSourceDate.getTime(), readingSource, false,
                                    FlowsheetReadingExternalSource.GOOGLE_FIT);
                            diastolicFlowsheetReading.setNumericValue(diastolicValue);
                            readings.add(diastolicFlowsheetReading);
                        } else {
                            // Combined BP is sent as one string reading, so its numeric value is
                            // not what gets delivered.
                            reading.setValueType(FlowsheetRowValueType.STRING);
                            reading.setStringValue(TrackMyHealthUtils.formatBloodPressure(convertedValue, diastolicValue));
                        }
                    }
                }
            }
        }

        // Recursion with an empty token: the second call takes the no-token path, so it sums
        // normally and does not recurse again.
        if (paginateLaterDates && latestStartDate.getTime() > 0) {
            String pendingPageToken = nextPageTokens.get(readingType);
            List<FlowsheetReading> newReadings = fetchReadings(DateUtil.getStartOfDay(earliestStartDate),
                    DateUtil.getEndOfDay(latestStartDate), readingType, "");
            if (pendingPageToken != null) {
                nextPageTokens.put(readingType, pendingPageToken);
            }
            readings.addAll(newReadings);
        }
        // The latest reading time is saved only as temporary; commitTemporaryLastReading promotes
        // it once the readings are accepted.
        saveTemporaryLastReadingTime(storageKey, readingType, latestReadingDate);
        return readings;
    }

    /**
     * Starts a task that collects Health Connect readings.
     *
     * @param context         The calling context.
     * @param patientId       The ID for the current patient - used in logging.
     * @param storageKey      The AppPreferences storage key.
     * @param daysBack        The number of days back to go when looking for readings.
     * @param dataTypes       The list of data types that readings should be collected for.
     * @param valueSourceNames A map of data type values to the name of the external source for the value.
     * @param callback        Result callback set to handle the data point list.
     */
    @SuppressLint("StaticFieldLeak")
    public static void startHealthConnectSync(@NonNull Context context, @NonNull String patientId,
                                       @NonNull String storageKey, int daysBack,
                                       @NonNull int[] dataTypes, Map<Integer, String> valueSourceNames,
                                       Network network, @NonNull SyncCallback callback) {
        // Health Connect needs no OAuth values, so the token fields stay null; doInBackground
        // leaves before the refresh token check.
        new FlowsheetSyncTask(context, patientId, storageKey, null, null, null,
                daysBack, dataTypes, valueSourceNames, network,
                FlowsheetReadingExternalSource.HEALTH_CONNECT, callback).execute();
    }

    /**
     * Load the last reading time imported for the given data type.
     */
    static long getLastReadingTime(String storageKey, int dataType) {
        return AppPreferences.getLong(lastReadingKey(storageKey, dataType), 0L);
    }

    /**
     * Key to reference the last time a reading was imported into MyChart for the given data type.
     */
    private static String lastReadingKey(String storageKey, int dataType) {
        return "Last Reading" + storageKey + dataType;
    }

    /**
     * Load the last time readings were imported.
     */
    static long getLastSyncTime(String storageKey) {
        return AppPreferences.getLong(lastSyncKey(storageKey), 0L);
    }

    /**
     * Key to reference the last time readings were imported into MyChart.
     */
    private static String lastSyncKey(String storageKey) {
        return "Last Sync" + storageKey;
    }

    static long getTemporaryLastReadingTime(String storageKey, int dataType) {
        return AppPreferences.getLong(temporaryLastReadingKey(storageKey, dataType), 0L);
    }

    /**
     * Key to reference the latest reading time fetched for the given data type that is not yet committed.
     */
    private static String temporaryLastReadingKey(String storageKey, int dataType) {
        return "Temporary Last Reading" + storageKey + dataType;
    }

    private boolean isSameReadingTime(@NonNull FlowsheetReading readingA,
                                      @NonNull FlowsheetReading readingB) {
        return DateUtil.isSameDay(readingA.getTakenTime(), readingB.getTakenTime());
    }

    /**
     * Builds the combined blood pressure reading as a string, dated with the systolic reading's
     * date and tagged with this task's source.
     */
    private FlowsheetReading combineReadings(@NonNull FlowsheetReading systolicReading, @NonNull FlowsheetReading diastolicReading) {
        FlowsheetReading bloodPressure = new FlowsheetReading();
        bloodPressure.setExternalSource(source);
        bloodPressure.setConceptId(32105);
        bloodPressure.setTakenTime(systolicReading.getTakenTime());
        bloodPressure.setValueType(FlowsheetRowValueType.STRING);
        bloodPressure.setStringValue(TrackMyHealthUtils.formatBloodPressure(systolicReading.getNumericValue(),
                diastolicReading.getNumericValue()));
        return bloodPressure;
    }

    @WorkerThread
    private String fetchAccessToken() throws IOException {
        // Check if a non-expired access token was already saved.
        final String savedAccessToken = ThisDevice.getAtAndExpire(storageKey);
        String accessToken = "";
        boolean useSavedToken = !StringUtils.isNullOrEmpty(savedAccessToken);
        if (useSavedToken) {
            // Saved tokens have the form "token&&&expiryMillis"; anything other than exactly two
            // parts is ignored and a new token is requested.
            String[] tokenAndExpires = savedAccessToken.split("&&&");

            // Is it a valid access token + valid timestamp?
            useSavedToken = tokenAndExpires.length == 2;
            if (useSavedToken) {
                try {
                    // An expiry value that does not parse is logged, and the token is refreshed.
                    useSavedToken = Calendar.getInstance().getTimeInMillis()
                            <= Long.parseLong(tokenAndExpires[1]);
                    if (useSavedToken) {
                        accessToken = tokenAndExpires[0];
                    }
                } catch (NumberFormatException e) {
                    Log.e("MyChartError", e.toString());
                }
            }
        }

        // If we don't have a valid access token -- then request a new one.
        if (StringUtils.isNullOrEmpty(accessToken)) {
            final TimestampedValue refreshResponse;
            try {
                refreshResponse = GoogleFitHttpClient.refreshAccessToken(clientId, clientSecret,
                        refreshToken, network);
            } catch (com.google.android.gms.auth.GoogleAuthException | JSONException e) {
                HealthDataLogger.logGoogleFitReauthentication(contextRef.get(), e, patientId);
                // A null return makes fetchReadings throw IllegalStateException, which becomes a
                // per-type sync error and not a connection failure.
                return null;
            }
            accessToken = refreshResponse.getValue();

            // A blank token or a non-positive lifetime is logged but still returned; an empty
            // value then fails in fetchReadings.
            if (StringUtils.isNullOrEmpty(accessToken) || refreshResponse.getTimestamp() <= 0) {
                HealthDataLogger.logGoogleFitReauthentication(contextRef.get(),
                        new IllegalStateException("Received blank access token"), patientId);
            } else {
                try {
                    // A failed save does not stop the sync; the token is still used for this run
                    // and is fetched again next time.
                    ExternalAccountService.saveAccessToken(storageKey, accessToken,
                            refreshResponse.getTimestamp());
                } catch (Exception e) {
                    HealthDataLogger.logAccessTokenWriteFailure(contextRef.get());
                }
            }
        }

        return accessToken;
    }

    /**
     * Updates the last time a reading was imported into MyChart for the given data type.
     */
    static void saveLastReadingTime(String storageKey, int dataType, long time) {
        AppPreferences.putLong(lastReadingKey(storageKey, dataType), time);
    }

    /**
     * Updates the last time a reading was imported into MyChart.
     */
    static void setLastSyncTime(String storageKey, long time) {
        AppPreferences.putLong(lastSyncKey(storageKey), time);
    }

    static void saveTemporaryLastReadingTime(String storageKey, int dataType, long time) {
        AppPreferences.putLong(temporaryLastReadingKey(storageKey, dataType), time);
    }

    /**
     * Takes the larger of the committed and temporary times, so the stored last reading time never
     * moves backwards.
     */
    static void commitTemporaryLastReading(String storageKey, int dataType) {
        saveLastReadingTime(storageKey, dataType, Math.max(getLastReadingTime(storageKey, dataType),
                getTemporaryLastReadingTime(storageKey, dataType)));
    }

    /**
     * @return Returns flowsheet readings from a given patient's health platform.
     */
    @Override
    @Nullable
    @SuppressLint("StaticFieldLeak")
    protected Map<Integer, List<FlowsheetReading>> doInBackground(Void... unused) {

        // A missing storage key means we don't know who to associate these readings with, do nothing
        // or an empty dataType list means there are no readings we can collect
        if (StringUtils.isNullOrEmpty(storageKey) ||
                dataTypes == null ||
                dataTypes.length == 0) {
            return null;
        }

        // Combined blood pressure (32105) is built from systolic (32007) and diastolic (32008) readings
        Set<Integer> dataTypesSet = Arrays.stream(dataTypes).boxed().collect(Collectors.toSet());
        boolean containsBloodPressureset = dataTypesSet.contains(32105) &&
                dataTypesSet.contains(32007) &&
                dataTypesSet.contains(32008);

        // Filter out any duplicate or redundant fetches
        int[] dataTypesToFetch = TrackMyHealthUtils.normalizeTypeIds(dataTypes);

        // Health connect fetch
        if (source == FlowsheetReadingExternalSource.HEALTH_CONNECT) {
            if (healthConnectClient == null) {
                return null;
            }

            Map<Integer, List<FlowsheetReading>> flowsheetData = HealthConnectFlowsheetHelper
                    .fetchFlowsheetData(contextRef.get(), patientId, storageKey, daysBack,
                            dataTypesToFetch, valueSourceNames, healthConnectClient, nextPageTokens);
            // An empty map is still returned, so the callback reports "no data" and not an error.
            if (flowsheetData.isEmpty()) {
                HealthDataLogger.logSyncSuccessNoData(contextRef.get(), patientId);
            } else if (containsBloodPressureset) {
                List<FlowsheetReading> systolicList = flowsheetData.get(32007);
                List<FlowsheetReading> diastolicList = flowsheetData.get(32008);
                List<FlowsheetReading> bpList = new ArrayList<>();
                if(systolicList != null && diastolicList != null) {
                    // Pairs systolic and diastolic readings by index, so both lists must be the
                    // same length and in the same order; a shorter diastolic list throws here.
                    for (int i = 0; i < systolicList.size(); i++) {
                        bpList.add(combineReadings(systolicList.get(i), diastolicList.get(i)));
                    }
                }
                if (!bpList.isEmpty()) {
                    flowsheetData.put(32105, bpList);
                }
            }
            return flowsheetData;
        }

        // If there is no refresh token, do nothing
        if (StringUtils.isNullOrEmpty(refreshToken)) {
            return null;
        }

        // Google fit fetch
        boolean noData = true;
        Map<Integer, List<FlowsheetReading>> flowsheetData = new HashMap<>();
        Date startDateCal;
        Date endDateCal;
        List<FlowsheetReading> tempList;

        Date endTime = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(endTime);
        cal.add(Calendar.DAY_OF_MONTH, -daysBack);
        Date startTime = cal.getTime();
        Map<Integer, String> pageTokenMap = SyncPageTokenStore.loadPageTokens(storageKey, dataTypesToFetch);
        Set<String> processedDataTypes = new HashSet<>();
        for (int dataType : dataTypesToFetch) {
            String fhirName = HealthConnectMapper.getDataSourceId(dataType);
            // Types that share a data type name are fetched only once; later types with that name
            // are skipped.
            if (!processedDataTypes.contains(fhirName)) {
                processedDataTypes.add(fhirName);
                startDateCal = startTime;
                endDateCal = endTime;
                try {
                    tempList = fetchReadings(startDateCal, endDateCal, dataType, pageTokenMap.get(dataType));

                    if (tempList.isEmpty()) {
                        continue;
                    }
                    // Systolic readings are followed by their diastolic readings
                    if (dataType == 32007 && containsBloodPressureset) {
                        List<FlowsheetReading> bpList = new ArrayList<>();
                        // The list alternates systolic, diastolic per point; stepping by two stops
                        // before a trailing unpaired entry.
                        for (int i = 0; i < tempList.size() - 1; i += 2) {
                            bpList.add(combineReadings(tempList.get(i), tempList.get(i + 1)));
                        }
                        if (!bpList.isEmpty()) {
                            flowsheetData.put(32105, bpList);
                        }
                    }
                    // Systolic data is stored under 32007 even when a combined list was also built
                    // from it.
                    flowsheetData.put(dataType, tempList);
                } catch (IOException e) {
                    HealthDataLogger.logConnectionFailed(contextRef.get(), e, patientId);
                    return null;
                } catch (IllegalStateException | JSONException e) {
                    HealthDataLogger.logSyncError(contextRef.get(), dataType, e, patientId);
                }
                noData = false;
            }
        }
        if (noData) {
            HealthDataLogger.logSyncSuccessNoData(contextRef.get(), patientId);
        }
        return flowsheetData;
    }

    /**
     * Passes the fetched data to the callback.
     * <p>
     * If flowsheetData is null then an error occurred,
     * else if the flowsheetData is empty then there is no new data,
     * otherwise the readings are passed on together with the next page tokens.
     *
     * @param flowsheetData Returned flowsheet data.
     */
    protected void deliverResult(Map<Integer, List<FlowsheetReading>> flowsheetData) {
        // null means an error, an empty map means the sync succeeded with nothing new; the
        // callback relies on this distinction.
        if (flowsheetData == null) {
            callback.onComplete(false);
        } else if (flowsheetData.isEmpty()) {
            callback.onComplete(true);
        } else {
            callback.onReadings(flowsheetData, nextPageTokens);
        }
    }

    @Override
    protected void onPostExecute(Map<Integer, List<FlowsheetReading>> flowsheetData) {
        deliverResult(flowsheetData);
    }
}
