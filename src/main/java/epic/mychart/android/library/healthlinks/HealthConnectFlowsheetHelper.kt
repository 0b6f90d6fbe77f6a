/*
 * Reads health data from Health Connect and turns it into flowsheet readings grouped by flowsheet
 * row. The entry points check opt-in, feature and SDK availability, request read permissions per
 * data type, and run a blocking fetch that receives the saved changes tokens and a shared token
 * map. The suspend helpers read raw records over a day window, daily aggregates, or changes since
 * a saved token. Each stores a new changes token in the caller's map, keyed by row id, once data
 * was read. The accumulate helpers convert units, append readings to a list the caller owns, and
 * return the newest timestamp seen.
 */
package epic.mychart.android.library.healthlinks

import android.content.Context
import android.os.RemoteException
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.aggregate.AggregateMetric
import androidx.health.connect.client.aggregate.AggregationResultGroupedByPeriod
import androidx.health.connect.client.changes.UpsertionChange
import androidx.health.connect.client.permission.HealthPermission
import androidx.health.connect.client.records.ActiveCaloriesBurnedRecord
import androidx.health.connect.client.records.BasalBodyTemperatureRecord
import androidx.health.connect.client.records.BloodGlucoseRecord
import androidx.health.connect.client.records.BloodPressureRecord
import androidx.health.connect.client.records.BodyFatRecord
import androidx.health.connect.client.records.BodyTemperatureRecord
import androidx.health.connect.client.records.DistanceRecord
import androidx.health.connect.client.records.ExerciseSessionRecord
import androidx.health.connect.client.records.FloorsClimbedRecord
import androidx.health.connect.client.records.HeartRateRecord
import androidx.health.connect.client.records.HeartRateVariabilityRmssdRecord
import androidx.health.connect.client.records.HeightRecord
import androidx.health.connect.client.records.HydrationRecord
import androidx.health.connect.client.records.LeanBodyMassRecord
import androidx.health.connect.client.records.NutritionRecord
import androidx.health.connect.client.records.OxygenSaturationRecord
import androidx.health.connect.client.records.Record
import androidx.health.connect.client.records.RespiratoryRateRecord
import androidx.health.connect.client.records.RestingHeartRateRecord
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.records.Vo2MaxRecord
import androidx.health.connect.client.records.WeightRecord
import androidx.health.connect.client.records.WheelchairPushesRecord
import androidx.health.connect.client.request.AggregateGroupByPeriodRequest
import androidx.health.connect.client.request.ChangesTokenRequest
import androidx.health.connect.client.request.ReadRecordsRequest
import androidx.health.connect.client.time.TimeRangeFilter
import androidx.health.connect.client.units.BloodGlucose
import androidx.health.connect.client.units.Energy
import androidx.health.connect.client.units.Length
import androidx.health.connect.client.units.Mass
import androidx.health.connect.client.units.Temperature
import androidx.health.connect.client.units.Volume
import androidx.lifecycle.lifecycleScope
import com.brivitra.patientengagement.core.utilities.StringUtils
import epic.mychart.android.library.R
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.general.AuthenticateResponse
import epic.mychart.android.library.trackmyhealth.FlowsheetReading
import epic.mychart.android.library.trackmyhealth.FlowsheetReadingExternalSource
import epic.mychart.android.library.trackmyhealth.FlowsheetRowValueType
import epic.mychart.android.library.trackmyhealth.TrackMyHealthUtils
import epic.mychart.android.library.utilities.AppPreferences
import epic.mychart.android.library.utilities.Session
import java.io.IOException
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.Period
import java.time.ZoneId
import java.util.Calendar
import java.util.Date
import kotlin.reflect.KClass
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Flowsheet data fetching from Health Connect.
 * Handles fetching readings, aggregates, and changes from Health Connect API.
 */
class HealthConnectFlowsheetHelper {
    companion object {
        @JvmStatic
        fun isHealthConnectEnabled(context: Context?): Boolean {
            // A null context can neither read the SDK status nor resolve strings, so it is treated
            // as disabled.
            if (context == null) {
                return false
            }

            // All three checks must pass: the stored user opt-in, the session feature flag and an
            // installed provider.
            val optedIn: Boolean = AppPreferences.getDefaultBoolean(MyChartManager.sPrefKeyHealthConnect)

            val hasFeature = Session.hasFeatures2024(AuthenticateResponse.Available2024Features.HEALTH_CONNECT)

            val availabilityStatus: Int = HealthConnectClient.getSdkStatus(context)
            // Any SDK status other than SDK_UNAVAILABLE counts as available here, not only
            // SDK_AVAILABLE.
            val providerAvailable = (availabilityStatus != HealthConnectClient.SDK_UNAVAILABLE)

            return optedIn && hasFeature && providerAvailable
        }

        @JvmStatic
        fun getSourceName(context: Context): String {
            // The label depends on the same three-way check, so it switches to the other
            // source-name string whenever opt-in, the feature flag or the provider is missing.
            return if (isHealthConnectEnabled(context)) {
                context.getString(R.string.wp_health_connect_name)
            } else {
                context.getString(R.string.wp_google_fit_name)
            }
        }

        /**
         * Orders the row types using [ContextIntComparator].
         *
         * @param context The context
         * @param rowTypes Array of row type IDs to order
         * @return Sorted array of row types
         */
        @JvmStatic
        fun sortRowTypes(context: Context, rowTypes: IntArray): IntArray {
            // sortedWith returns a new list, so the caller's array is left unchanged and a fresh,
            // reordered IntArray is returned.
            return rowTypes.sortedWith(ContextIntComparator(context)).toIntArray()
        }

        /**
         * Fetches flowsheet data from Health Connect for multiple row types.
         * @return The readings by flowsheet row.
         */
        @JvmStatic
        fun fetchFlowsheetData(
            context: Context?,
            orgId: String,
            linkId: String,
            sortType: Int,
            dataTypes: IntArray,
            unitMap: Map<Int, String>,
            client: HealthConnectClient,
            tokenMap: HashMap<Int, String>,
        ): MutableMap<Int, MutableList<FlowsheetReading>> {

            // The map is empty at this point and is filled only inside the coroutine block; a
            // LinkedHashMap keeps rows in the order the block inserts them.
            val readingsByRow = LinkedHashMap<Int, MutableList<FlowsheetReading>>()
            // Starts empty and is handed to the block, which can collect its pending change reads
            // here.
            val changesList = ArrayList<Deferred<Unit>>()
            // Changes tokens saved earlier for this link are loaded before the fetch, so the block
            // can choose between a changes read and a full window read for each data type.
            val savedTokens = LinkRowTypeStore.getChangesTokens(linkId, dataTypes)

            // runBlocking holds the calling thread until the whole block completes, while the work
            // itself runs on the Default dispatcher, so this must be called from a thread that may
            // block.
            runBlocking(
                Dispatchers.Default,
                FetchAllCoroutine(
                    dataTypes, savedTokens, linkId, changesList, client, tokenMap,
                    sortType, context, orgId, unitMap, readingsByRow
                )
            )
            // The block writes into readingsByRow and tokenMap; both are complete only after
            // runBlocking has returned.
            return readingsByRow
        }

        /**
         * Requests read permissions for the given data types.
         */
        @JvmStatic
        fun requestPermissions(
            dataTypes: Set<Int>,
            client: HealthConnectClient,
            fragment: Fragment,
            launcher: ActivityResultLauncher<Set<String>>,
            callback: ActivityResultCallback<Set<String>>
        ) {
            // A HashSet removes duplicates when several data types map to the same record class,
            // so each permission string is requested once.
            val permissions = HashSet<String>()
            for (dataType in dataTypes) {
                val recordClass = HealthConnectMapper.getRecordClass(dataType)
                // Data types with no mapped record class are skipped silently, so an input made up
                // only of unmapped types produces an empty permission set.
                if (recordClass != null) {
                    permissions.add(HealthPermission.getReadPermission(recordClass))
                }
            }
            // The request runs in the fragment's lifecycleScope, so it is cancelled if the
            // fragment's lifecycle is destroyed before it finishes.
            fragment.lifecycleScope.launch(
                block = PermissionRequestCoroutine(client, fragment, permissions, callback, launcher)
            )
        }

        /**
         * Reads every record of one type from trendDays before now up to the present, following
         * page tokens recursively, and records a changes token for later incremental reads.
         */
        internal suspend fun fetchRecordsForDays(
            trendDays: Int,
            recordClass: KClass<out Record>,
            rowId: Int,
            healthConnectClient: HealthConnectClient,
            tokenMap: HashMap<Int, String>,
            tokenToUse: String? = null,
        ): MutableList<Record> {
            var records = mutableListOf<Record>()
            // The window starts trendDays calendar days before the current moment at the same time
            // of day; for example, trendDays 7 at 14:30 starts at 14:30 seven days back, and
            // trendDays 0 starts now.
            val startTime = Calendar.getInstance()
            startTime.time = Date()
            startTime.add(Calendar.DAY_OF_MONTH, -trendDays)

            val requestBuilder = ReadRecordsRequest(
                recordType = recordClass,
                timeRangeFilter = TimeRangeFilter.after(startTime.time.toInstant()),
                pageToken = tokenToUse,
            )


            // Each call reads one page; tokenToUse is null on the first call and holds the
            // previous page's token on later calls.
            val response = healthConnectClient.readRecords(requestBuilder)
            records.addAll(response.records)
            // A non-blank page token means more pages remain, so the method calls itself with that
            // token, once per extra page.
            if(!StringUtils.isBlank(response.pageToken))
            {
                records.addAll(fetchRecordsForDays(
                    trendDays,
                    recordClass,
                    rowId,
                    healthConnectClient,
                    tokenMap,
                    response.pageToken)
                )
            }
            else if(records.isNotEmpty()) {
                // Only the call that reads the final page reaches this branch, and only if that
                // page returned records, so the token is stored once per full read.
                val changesRequest = ChangesTokenRequest(recordTypes = setOf(recordClass))
                val initialToken = healthConnectClient.getChangesToken(changesRequest)
                // The token is taken after the read, and later calls to fetchChangesPaged start
                // from it.
                tokenMap[rowId] = initialToken
            }

            return records
        }

        /**
         * Asks for one aggregate metric in one-day buckets from local midnight daysToSync days ago
         * onward, using a single request.
         */
        internal suspend fun fetchDailyAggregatesPaged(
            metric: AggregateMetric<*>,
            recordClass: KClass<out Record>,
            rowId: Int,
            daysToSync: Int,
            healthConnectClient: HealthConnectClient,
            tokenMap: HashMap<Int, String>
        ): List<AggregationResultGroupedByPeriod> {

            // For example, daysToSync 3 starts at midnight three days back, so the result can hold
            // up to four daily buckets counting the current partial day.
            val startDate = LocalDate.now()
                .minusDays(daysToSync.toLong())
                .atStartOfDay()

            // TimeRangeFilter.after takes a LocalDateTime here, so the window follows local clock
            // time rather than a fixed instant.
            val aggregateRequest = AggregateGroupByPeriodRequest(
                metrics = setOf(metric),
                timeRangeFilter = TimeRangeFilter.after(startDate),
                timeRangeSlicer = Period.ofDays(1)
            )

            val results = healthConnectClient.aggregateGroupByPeriod(aggregateRequest)

            // An empty result returns early without taking a changes token, which leaves any
            // earlier token for this row in place.
            if (results.isEmpty()) {
                return results
            }

            val changesRequest = ChangesTokenRequest(recordTypes = setOf(recordClass))
            val changesToken = healthConnectClient.getChangesToken(changesRequest)
            tokenMap[rowId] = changesToken

            return results
        }

        /**
         * Always returns null after logging, so a caller can use the call as the value of a catch
         * expression that yields a nullable list.
         */
        internal fun <T> logErrorReturningNullImpl(context: Context?, throwable: Exception, logMessage: String, rowId: Int): List<T>? {
            logError(context, throwable, logMessage, rowId)
            return null
        }

        private fun logError(context: Context?, throwable: Exception, logMessage: String, flowsheetRowId: Int) {
            // Nothing is logged without a context.
            if (context == null) return
            // Security, illegal-state and remote exceptions are logged as sync errors for the row;
            // an IOException is logged as a connection failure with no row id; any other exception
            // type is not logged.
            when (throwable) {
                is SecurityException -> {
                    HealthDataLogger.logSyncError(context, flowsheetRowId, throwable, logMessage)
                }
                is IllegalStateException -> {
                    HealthDataLogger.logSyncError(context, flowsheetRowId, throwable, logMessage)
                }
                is RemoteException -> {
                    HealthDataLogger.logSyncError(context, flowsheetRowId, throwable, logMessage)
                }
                is IOException -> {
                    HealthDataLogger.logConnectionFailed(context, throwable, logMessage)
                }
            }
        }

        /**
         * Aggregates the metric again for each distinct local day on which one of the given
         * records starts, issuing one request per day in ascending date order.
         */
        internal suspend fun fetchAggregatesByDayImpl(
            records: List<Record>,
            metric: AggregateMetric<*>,
            healthConnectClient: HealthConnectClient
        ): List<AggregationResultGroupedByPeriod> {

            val results = mutableListOf<AggregationResultGroupedByPeriod>()
            // An empty input returns an empty list without contacting Health Connect.
            if (records.isEmpty()) return results

            // Only steps, distance, exercise-session and wheelchair-push records supply a start
            // time; other record types are dropped, and if none remain no request is made.
            val dates = records
                .mapNotNull { record ->
                    when (record) {
                        is StepsRecord -> record.startTime
                        is DistanceRecord -> record.startTime
                        is ExerciseSessionRecord -> record.startTime
                        is WheelchairPushesRecord -> record.startTime
                        else -> null
                    }?.atZone(ZoneId.systemDefault())?.toLocalDate()
                }
                .toSortedSet()
                .toList()

            for (date in dates) {
                val dayStart = date.atStartOfDay()
                // LocalTime.MAX is the last nanosecond of the day, so the range covers the whole
                // local day.
                val dayEnd = date.atTime(LocalTime.MAX)

                val aggregateRequest = AggregateGroupByPeriodRequest(
                    metrics = setOf(metric),
                    timeRangeFilter = TimeRangeFilter.between(dayStart, dayEnd),
                    timeRangeSlicer = Period.ofDays(1)
                )

                // Requests run one after another, and their buckets are appended in date order.
                val dayAggregates = healthConnectClient.aggregateGroupByPeriod(aggregateRequest)
                results.addAll(dayAggregates)
            }

            return results
        }

        private fun convertTemperature(reading: Temperature, unit: String): Double {
            // A unit string that does not map to Fahrenheit or Celsius falls back to Fahrenheit.
            return when(HealthConnectUnit.fromSynonym(unit)) {
                HealthConnectUnit.Fahrenheit-> reading.inFahrenheit
                HealthConnectUnit.Celsius-> reading.inCelsius
                else -> reading.inFahrenheit
            }
        }

        private fun convertMass(reading: Mass, unit: String): Double {
            // A unit that does not map to one of the six mass units falls back to pounds.
            return when(HealthConnectUnit.fromSynonym(unit)) {
                HealthConnectUnit.Gram->reading.inGrams
                HealthConnectUnit.Kilogram->reading.inKilograms
                HealthConnectUnit.Microgram->reading.inMicrograms
                HealthConnectUnit.Milligram-> reading.inMilligrams
                HealthConnectUnit.Ounce-> reading.inOunces
                HealthConnectUnit.Pound-> reading.inPounds
                else -> reading.inPounds
            }
        }

        private fun convertLength(reading: Length, unit: String, defaultUnit: HealthConnectUnit): Double {
            // An Unknown unit uses the caller's default, such as Mile for daily distance or Inch
            // for height; a recognised unit that is not a length, such as a mass unit, falls to
            // feet.
            val mappedUnit = HealthConnectUnit.fromSynonym(unit)
            val activeUnit = if (mappedUnit == HealthConnectUnit.Unknown) defaultUnit else mappedUnit
            return when(activeUnit) {
                HealthConnectUnit.Inch-> reading.inInches
                HealthConnectUnit.Foot-> reading.inFeet
                HealthConnectUnit.Meter-> reading.inMeters
                HealthConnectUnit.Kilometer-> reading.inKilometers
                HealthConnectUnit.Mile-> reading.inMiles
                else -> reading.inFeet
            }
        }

        private fun convertEnergy(reading: Energy, unit: String): Double {
            // A unit that does not map to one of the four energy units falls back to kilocalories.
            return when(HealthConnectUnit.fromSynonym(unit)){
                HealthConnectUnit.Calories -> reading.inCalories
                HealthConnectUnit.Kilocalories -> reading.inKilocalories
                HealthConnectUnit.Joules -> reading.inJoules
                HealthConnectUnit.Kilojoules -> reading.inKilojoules
                else -> reading.inKilocalories
            }
        }

        private fun convertBloodGlucose(reading: BloodGlucose, unit: String): Double {
            // A unit that does not map to either glucose unit falls back to milligrams per
            // deciliter.
            return when(HealthConnectUnit.fromSynonym(unit)) {
                HealthConnectUnit.MillimolesPerLiter -> reading.inMillimolesPerLiter
                HealthConnectUnit.MilligramsPerDeciliter -> reading.inMilligramsPerDeciliter
                else -> reading.inMilligramsPerDeciliter
            }
        }

        private fun convertVolume(reading: Volume, unit: String): Double {
            // Fluid ounces are read in US fluid ounces; a unit that does not map to one of the
            // three volume units falls back to milliliters.
            return when(HealthConnectUnit.fromSynonym(unit)){
                HealthConnectUnit.FluidOunces -> reading.inFluidOuncesUs
                HealthConnectUnit.Milliliters -> reading.inMilliliters
                HealthConnectUnit.Liters -> reading.inLiters
                else -> reading.inMilliliters
            }
        }

        /**
         * Turns daily aggregate buckets into readings for one row, appends them to values, and
         * returns the later of currentMax and the latest bucket start that produced a reading.
         */
        internal fun accumulateAggregateValues(
            aggregates: List<AggregationResultGroupedByPeriod>,
            metric: AggregateMetric<*>,
            recordClass: KClass<out Record>,
            rowId: Int,
            unit: String,
            values: MutableList<FlowsheetReading>,
            currentMax: Long
        ): Long {
            var maxDate = currentMax
            aggregates.forEach { aggregatedRecord ->
                val addedAmount = when (recordClass) {
                    StepsRecord::class -> {
                        val aggregation = aggregatedRecord.result[metric] as? Long
                        aggregation?.toDouble()
                    }
                    DistanceRecord::class -> {
                        val aggregation = aggregatedRecord.result[metric] as? Length
                        val distance = aggregation?.let {
                            // Mile is the fallback unit for daily distance totals
                            convertLength(it, unit, HealthConnectUnit.Mile)
                        }
                        distance
                    }
                    ExerciseSessionRecord::class -> {
                        val aggregation = aggregatedRecord.result[metric] as? Duration
                        // toMinutes truncates, so 95 seconds of exercise becomes 1.0 and anything
                        // under a minute becomes 0.0.
                        aggregation?.toMinutes()?.toDouble()
                    }
                    WheelchairPushesRecord::class -> {
                        val aggregation = aggregatedRecord.result[metric] as? Long
                        aggregation?.toDouble()
                    }
                    else -> null
                }
                addedAmount?.let {
                    // The bucket start is a LocalDateTime, so it is read in the system time zone
                    // to give epoch milliseconds for the reading's time.
                    FlowsheetReading(
                        rowId,
                        aggregatedRecord.startTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(),
                        it,
                        "",
                        true,
                        FlowsheetReadingExternalSource.HEALTH_CONNECT
                    ).let {
                        val dateTime = aggregatedRecord.startTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
                        values.add(it)
                        // maxDate only grows, so the caller can pass the previous result back in
                        // as currentMax and keep a running maximum across rows.
                        maxDate = maxOf(maxDate, dateTime)
                    }
                }
            }
            return maxDate
        }

        /**
         * Reads all changes after initialToken for one record type, keeps only inserted or updated
         * records, and stores the last token in tokenMap for the row.
         */
        internal suspend fun fetchChangesPaged(
            recordType: KClass<out Record>,
            rowId: Int,
            healthConnectClient: HealthConnectClient,
            initialToken: String,
            tokenMap: HashMap<Int, String>
        ): MutableList<Record> {
            val allRecords = mutableListOf<Record>()
            var pageToken = initialToken

            var changes = healthConnectClient.getChanges(pageToken)

            // An expired token is replaced by a new one for this record type; a new token reports
            // only changes made after it was issued, so this read returns only changes from that
            // point on.
            if (changes.changesTokenExpired) {
                val resetTokenRequest = ChangesTokenRequest(recordTypes = setOf(recordType))
                val resetToken = healthConnectClient.getChangesToken(resetTokenRequest)
                pageToken = resetToken
                changes = healthConnectClient.getChanges(pageToken)
            }

            // Deletion changes carry no record and are dropped here, so deleted data never reaches
            // the readings.
            allRecords.addAll(
                changes.changes
                    .filterIsInstance<UpsertionChange>()
                    .map { record -> record.record }
            )

            // While hasMore is true the method calls itself with the next token, once per page,
            // and each page checks for expiry again; only the final page writes the token, so a
            // failed call part way through leaves the saved token as it was.
            if (!changes.hasMore) {
                tokenMap[rowId] = changes.nextChangesToken
            } else {
                allRecords.addAll(fetchChangesPaged(recordType, rowId, healthConnectClient, changes.nextChangesToken, tokenMap))
            }
            return allRecords
        }


        /**
         * Converts raw records into readings, appends them to values and returns the later of
         * currentMax and the newest reading time; record types not listed below add nothing.
         */
        internal fun accumulateRecordValues(
            records: List<Record>,
            rowId: Int,
            unit: String,
            values: MutableList<FlowsheetReading>,
            currentMax: Long
        ): Long {
            var maxDate = currentMax
            records.forEach { record ->
                val value = record.metadata.dataOrigin.packageName
                // Most branches return an (instant, amount) pair that is handled after the when;
                // heart rate and blood pressure add their own readings and return nulls so nothing
                // is added twice.
                val pair: Pair<Instant?, Double?> = when (record) {
                    is HeightRecord -> record.time to convertLength(record.height, unit, HealthConnectUnit.Inch)
                    is WeightRecord -> record.time to convertMass(record.weight, unit)
                    is LeanBodyMassRecord -> record.time to convertMass(record.mass, unit)
                    is BodyFatRecord -> record.time to record.percentage.value
                    is HeartRateRecord -> {
                        // Each heart-rate sample becomes its own reading with that sample's time,
                        // so a record with five samples adds five readings.
                        record.samples.forEach { sample ->
                            val dateTime = sample.time.toEpochMilli()
                            FlowsheetReading(
                                rowId,
                                dateTime,
                                value,
                                false,
                                FlowsheetReadingExternalSource.HEALTH_CONNECT
                            ).let {  it.setNumericValue(sample.beatsPerMinute.toDouble()); values.add(it);  maxDate = Math.max(maxDate, dateTime)}
                        }
                        null to null
                    }
                    is BodyTemperatureRecord -> record.time to convertTemperature(record.temperature, unit)
                    is BasalBodyTemperatureRecord ->record.time to convertTemperature(record.temperature, unit)
                    is BloodPressureRecord -> {
                        val dateTime = record.time.toEpochMilli()
                        // Row 32105 gets one string reading made by formatBloodPressure; any other
                        // row id adds two numeric readings on rows 32007 and 32008, whatever rowId
                        // was passed.
                        if(rowId == 32105) {
                            FlowsheetReading(
                                rowId,
                                dateTime,
                                value,
                                false,
                                FlowsheetReadingExternalSource.HEALTH_CONNECT
                            ).let {
                                it.setValueType(FlowsheetRowValueType.STRING)
                                it.setStringValue(TrackMyHealthUtils.formatBloodPressure(record.systolic.inMillimetersOfMercury, record.diastolic.inMillimetersOfMercury))
                                values.add(it)
                            }
                        }
                        else {

                            FlowsheetReading(
                                32007,
                                dateTime,
                                value,
                                false,
                                FlowsheetReadingExternalSource.HEALTH_CONNECT
                            ).let {
                                it.setNumericValue(record.systolic.inMillimetersOfMercury)
                                values.add(it)
                            }
                            FlowsheetReading(
                                32008,
                                dateTime,
                                value,
                                false,
                                FlowsheetReadingExternalSource.HEALTH_CONNECT
                            ).let {
                                it.setNumericValue(record.diastolic.inMillimetersOfMercury)
                                values.add(it)
                            }
                        }
                        // Both blood-pressure branches move the maximum forward by the record's
                        // time.
                        maxDate = Math.max(maxDate, dateTime)
                        null to null
                    }
                    is RespiratoryRateRecord -> record.time to record.rate
                    is OxygenSaturationRecord -> record.time to record.percentage.value
                    is BloodGlucoseRecord -> record.time to convertBloodGlucose(record.level, unit)
                    is ActiveCaloriesBurnedRecord -> record.startTime to convertEnergy(record.energy, unit)
                    is FloorsClimbedRecord -> record.startTime to record.floors
                    is NutritionRecord -> record.startTime to getNutritionValue(record, rowId)
                    is RestingHeartRateRecord -> record.time to record.beatsPerMinute.toDouble()
                    is Vo2MaxRecord -> record.time to record.vo2MillilitersPerMinuteKilogram
                    is HydrationRecord -> record.startTime to convertVolume(record.volume, unit)
                    is HeartRateVariabilityRmssdRecord -> record.time to record.heartRateVariabilityMillis
                    else -> null to null
                }
                val (time, amount) = pair
                // A null amount, such as a nutrition row whose nutrient is absent, skips the
                // record without adding a reading.
                if (time != null && amount != null) {
                    val milliTime = time.toEpochMilli()
                    FlowsheetReading(
                        rowId,
                        milliTime,
                        amount,
                        value,
                        false,
                        FlowsheetReadingExternalSource.HEALTH_CONNECT
                    ).let {values.add(it); maxDate = Math.max(maxDate, milliTime)}
                }

            }
            return maxDate
        }

        /**
         * Picks the nutrient field for the row id and reads it in that row's fixed unit; an absent
         * nutrient or an unmatched row id returns null, which makes accumulateRecordValues skip
         * the record.
         */
        private fun getNutritionValue(record: NutritionRecord, rowId: Int): Double? {
            return when (rowId) {
                32049 -> record.vitaminK?.inMicrograms
                32056 -> record.selenium?.inMicrograms
                32051 -> record.iron?.inMilligrams
                32054 -> record.magnesium?.inMilligrams
                32063 -> record.caffeine?.inMilligrams
                32042 -> record.vitaminB6?.inMilligrams

                32040 -> record.niacin?.inMilligrams
                32041 -> record.pantothenicAcid?.inMilligrams
                32052 -> record.phosphorus?.inMilligrams
                32036 -> record.protein?.inGrams
                32030 -> record.cholesterol?.inMilligrams
                32061 -> record.chloride?.inMilligrams
                32050 -> record.calcium?.inMilligrams
                32034 -> record.sugar?.inGrams
                32032 -> record.totalCarbohydrate?.inGrams
                32046 -> record.vitaminC?.inMilligrams
                32038 -> record.thiamin?.inMilligrams
                32055 -> record.zinc?.inMilligrams
                32037 -> record.vitaminA?.inMicrograms
                32053 -> record.iodine?.inMicrograms
                32057 -> record.copper?.inMilligrams

                32033 -> record.dietaryFiber?.inGrams

                32043 -> record.biotin?.inMicrograms
                32031 -> record.sodium?.inMilligrams
                32047 -> record.vitaminD?.inMicrograms
                32062 -> record.potassium?.inMilligrams
                32045 -> record.vitaminB12?.inMicrograms
                32059 -> record.chromium?.inMicrograms
                32044 -> record.folicAcid?.inMicrograms
                32039 -> record.riboflavin?.inMilligrams
                32058 -> record.manganese?.inMilligrams
                32035 -> record.energy?.inKilocalories
                32060 -> record.molybdenum?.inMicrograms
                32029 -> record.saturatedFat?.inGrams
                32028 -> record.monounsaturatedFat?.inGrams
                32026 -> record.totalFat?.inGrams
                32048 -> record.vitaminE?.inMicrograms
                32027 -> record.polyunsaturatedFat?.inGrams
                else -> null
            }
        }
    }
}
