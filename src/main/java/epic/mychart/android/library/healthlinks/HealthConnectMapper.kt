package epic.mychart.android.library.healthlinks

import android.content.Context
import android.net.Uri
import androidx.health.connect.client.aggregate.AggregateMetric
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
import com.brivitra.patientengagement.core.utilities.StringUtils
import epic.mychart.android.library.R
import epic.mychart.android.library.utilities.TemperatureUtil
import epic.mychart.android.library.utilities.TextUtils2
import java.util.Date
import kotlin.reflect.KClass

/**
 * An object that maps Google Fit data types (by row type) to Health Connect data types.
 */
object HealthConnectMapper {
    /**
     * Converts the original value to a normalized value: meters for height and distance, kilograms for weight,
     * Celsius for temperature and mmol/L for blood glucose. Values of any other row type are returned unchanged.
     *
     * @param rowType The row type of the data point. This determines which conversion to use.
     * @param value Original metric value.
     * @param unit Original metric unit.
     * @return A normalized value.
     */
    @JvmStatic
    fun convertToMetric(rowType: Int, value: Double, unit: String?): Double {
        var unit = unit
        // A null or blank unit becomes "", which matches no named unit, so each converting row
        // type falls through to its default unit. For example, a height of 70 with no unit is read
        // as 70 inches, about 1.778 m.
        if (StringUtils.isBlank(unit)) {
            unit = ""
        } else {
            // The unit is run through cleanString before matching, so the literal unit strings
            // below must be written in the form that cleanString produces.
            unit = TextUtils2.cleanString(unit)
        }
        // Only height, weight, body temperature, blood glucose and distance are converted. Every
        // other row type returns the value as given, whatever unit is passed in.
        when (rowType) {
            // height; unknown units are treated as inches
            32000 -> when (unit) {
                "feet", "foot", "ft" -> return TemperatureUtil.feetToMeters(value)
                "centimeter", "centimeters", "cm" -> return TemperatureUtil.centimetersToMeters(value)
                "m", "meter", "meters" -> return value
                "inch", "inches", "in" -> return TemperatureUtil.inchesToMeters(value)
                else -> return TemperatureUtil.inchesToMeters(value)
            }

            // weight; unknown units are treated as pounds
            32001 -> when (unit) {
                "kg", "kilogram", "kilograms" -> return value
                "lbs", "lb", "pound", "pounds" -> return TemperatureUtil.poundsToKilograms(value)
                else -> return TemperatureUtil.poundsToKilograms(value)
            }

            // body temperature; unknown units are treated as Fahrenheit
            32006 -> when (unit) {
                "degc", "celsius", "\u02dac" -> return value
                "degf", "fahrenheit", "\u02daf" -> return TemperatureUtil.fahrenheitToCelsius(value)
                else -> return TemperatureUtil.fahrenheitToCelsius(value)
            }

            // blood glucose; unknown units are treated as mg/dL
            32012 -> when (unit) {
                "mmol/l", "mmol", "mmoll" -> return value
                "mg/dl", "mgdl" -> return TemperatureUtil.mgPerDlToMmolPerL(value)
                else -> return TemperatureUtil.mgPerDlToMmolPerL(value)
            }

            // distance; unknown units are treated as miles
            32019 -> when (unit) {
                "feet", "foot", "ft" -> return TemperatureUtil.feetToMeters(value)
                "m", "meter", "meters" -> return value
                "km", "kilometer", "kilometers" -> return TemperatureUtil.kilometersToMeters(value)
                "mi", "mile", "miles" -> return TemperatureUtil.milesToMeters(value)
                else -> return TemperatureUtil.milesToMeters(value)
            }

            else -> return value
        }
    }

    /**
     * Gets the dataSourceId that matches to the appropriate row type.
     * @param rowType
     * @return A string of the data source id that matches to the row type. Returns empty string if there is no match.
     */
    @JvmStatic
    fun getDataSourceId(rowType: Int): String {
        // The blood pressure row types 32105, 32007 and 32008 all share one merged data source id.
        return when (rowType) {
            32000 -> "derived:com.google.height:com.google.android.gms:merge_height"
            32001 -> "derived:com.google.weight:com.google.android.gms:merge_weight"
            32010 -> "derived:com.google.oxygen_saturation:com.google.android.gms:merged"
            32012 -> "derived:com.google.blood_glucose:com.google.android.gms:merged"
            32105 -> "derived:com.google.blood_pressure:com.google.android.gms:merged"
            32018 -> "derived:com.google.step_count.delta:com.google.android.gms:estimated_steps"
            32019 -> "derived:com.google.distance.delta:com.google.android.gms:merge_distance_delta"
            32005 -> "derived:com.google.heart_rate.bpm:com.google.android.gms:merge_heart_rate_bpm"
            32006 -> "derived:com.google.body.temperature:com.google.android.gms:merged"
            // The systolic and diastolic rows read the same blood pressure source as 32105.
            // Telling the two readings apart must be done by the caller.
            32007, 32008 -> "derived:com.google.blood_pressure:com.google.android.gms:merged"
            else -> ""
        }
    }

    /**
     * Constructs the dataSourceURL from certain values that match to the appropriate row type.
     * @param rowType An int of the row type associated with the metric grouping.
     * @param startDate A date that indicates the start of when to fetch data.
     * @param endDate A date that indicates the end of when to fetch data.
     * @param pageToken When not blank, the URL queries the data point changes from this token instead of a date range.
     * @return A full datasource url, or an empty string if the row type has no data source.
     */
    @JvmStatic
    fun buildDataSourceUrl(
        rowType: Int,
        startDate: Date,
        endDate: Date,
        pageToken: String?
    ): String {
        val dataSourceId: String = getDataSourceId(rowType)
        // Row types with no data source id give an empty URL here, so the page token and the dates
        // are never looked at for them.
        if (!StringUtils.isBlank(dataSourceId)) {
            // A blank or null page token falls back to the date-range form. Any non-blank token
            // takes priority over the dates.
            if (StringUtils.isBlank(pageToken)) {
                // Appending "000000" turns epoch milliseconds into the nanoseconds the dataset
                // range expects. For example, a time of 1000 ms becomes "1000000000". The range is
                // start nanos, a dash, then end nanos.
                return "https://www.googleapis.com/fitness/v1/users/me/dataSources/$dataSourceId/datasets/" + startDate.time + "000000-" + endDate.time + "000000"
            } else {
                // The page token is percent-encoded, so characters such as "+", "/" or "=" inside
                // it cannot break the query string.
                return "https://www.googleapis.com/fitness/v1/users/me/dataSources/$dataSourceId/dataPointChanges?pageToken=" + Uri.encode(
                    pageToken
                )
            }
        }
        return ""
    }

    /**
     * Gets the GoogleFitScope that matches to the appropriate row type.
     * @param rowType
     * @return The Google Fit scope that matches to the row type. Returns null if there is no match.
     */
    @JvmStatic
    fun getScope(rowType: Int): GoogleFitScope? {
        // This mapping has to stay in line with getDataSourceId. Each row type that has a data
        // source id also gets a scope here, and the two return their "no match" results for the
        // same row types.
        when (rowType) {
            32000 -> return GoogleFitScope.BODY_READ
            32001 -> return GoogleFitScope.BODY_READ
            32010 -> return GoogleFitScope.OXYGEN_SATURATION_READ
            32012 -> return GoogleFitScope.BLOOD_GLUCOSE_READ
            32105 -> return GoogleFitScope.BLOOD_PRESSURE_READ
            32018 -> return GoogleFitScope.ACTIVITY_READ
            32005 -> return GoogleFitScope.HEART_RATE_READ
            32006 -> return GoogleFitScope.BODY_TEMPERATURE_READ
            32007, 32008 -> return GoogleFitScope.BLOOD_PRESSURE_READ
            // Distance is read under the location scope, not the activity scope used for steps.
            32019 -> return GoogleFitScope.LOCATION_READ
            else -> return null
        }
    }

    /**
     * Gets the GoogleFitValueType that matches to the appropriate row type.
     * @param rowType
     * @return The Google Fit value type that matches to the row type. Returns null if there is no match.
     */
    @JvmStatic
    fun getValueType(rowType: Int): GoogleFitValueType? {
        // Steps is the only row type here that is read as an integer. All other supported row
        // types are read as floating point.
        when (rowType) {
            32000 -> return GoogleFitValueType.FLOAT_POINT_VALUE
            32001 -> return GoogleFitValueType.FLOAT_POINT_VALUE
            32010 -> return GoogleFitValueType.FLOAT_POINT_VALUE
            32012 -> return GoogleFitValueType.FLOAT_POINT_VALUE
            32105 -> return GoogleFitValueType.FLOAT_POINT_VALUE
            32018 -> return GoogleFitValueType.INTEGER_VALUE
            32019 -> return GoogleFitValueType.FLOAT_POINT_VALUE
            32005 -> return GoogleFitValueType.FLOAT_POINT_VALUE
            32006 -> return GoogleFitValueType.FLOAT_POINT_VALUE
            32007 -> return GoogleFitValueType.FLOAT_POINT_VALUE
            32008 -> return GoogleFitValueType.FLOAT_POINT_VALUE
            else -> return null
        }
    }

    /**
     * Gets the Health Connect Record associated with the given row type.
     * @param rowType int
     * @return the Health Connect Record.
     */
    @JvmStatic
    fun getRecordClass(rowType: Int): KClass<out Record>? {
        // Several row types can share one record class. For example, 32007, 32008 and 32105 all
        // map to BloodPressureRecord, so the class alone does not tell you the row type.
        return when (rowType) {
            32000 -> HeightRecord::class
            32001 -> WeightRecord::class
            32002 -> LeanBodyMassRecord::class
            32004 -> BodyFatRecord::class
            32005 -> HeartRateRecord::class
            32006 -> BodyTemperatureRecord::class
            32007,
            32008,
            32105 -> BloodPressureRecord::class
            32009 -> RespiratoryRateRecord::class
            32010 -> OxygenSaturationRecord::class
            32012 -> BloodGlucoseRecord::class
            32018 -> StepsRecord::class
            32019 -> DistanceRecord::class
            32022 -> ActiveCaloriesBurnedRecord::class
            32023 -> FloorsClimbedRecord::class
            // dietary row types
            in 32026..32063 -> NutritionRecord::class
            32067 -> RestingHeartRateRecord::class
            32069 -> Vo2MaxRecord::class
            32070 -> WheelchairPushesRecord::class
            32075 -> BasalBodyTemperatureRecord::class
            32079 -> HydrationRecord::class
            32088 -> ExerciseSessionRecord::class
            32104 -> HeartRateVariabilityRmssdRecord::class
            else -> null
        }
    }

    /**
     * Returns the icon associated with a metric.
     * @param rowType int
     * @return the icon associated with the metric.
     */
    @JvmStatic
    fun getMetricIconRes(rowType: Int): Int {
        // Returns 0 when there is no icon, so callers must check for 0 before using the value as a
        // drawable resource.
        when (rowType) {
            32000 -> return R.drawable.metric_height
            32001,
            32002,
            32004 -> return R.drawable.metric_weight
            32005 -> return R.drawable.metric_pulse
            32006,
            32075 -> return R.drawable.metric_temperature
            32007,
            32008 -> return R.drawable.metric_bloodpressure
            32009 -> return R.drawable.metric_lungs
            32010 -> return R.drawable.metric_blooddrop
            // dietary row types
            in 32026..32063 -> return R.drawable.metric_dietary
            32012 -> return R.drawable.metric_glucose
            32067 -> return R.drawable.metric_pulse
            32079 -> return R.drawable.metric_water
            32088 -> return R.drawable.metric_exercise
            32018 -> return R.drawable.metric_steps
            32019 -> return R.drawable.metric_running
            32022 -> return R.drawable.metric_flame
            32023 -> return R.drawable.metric_stairs
            32069 -> return R.drawable.metric_lungs
            32105 -> return R.drawable.metric_bloodpressure
            32070 -> return R.drawable.metric_wheelchair
            32104 -> return R.drawable.metric_pulse
            else -> return 0
        }
    }

    /**
     * Returns the localized display name for the row type, or an empty string if the row type has
     * no name. This covers more row types than are mapped to records, including dietary and event
     * rows.
     */
    @JvmStatic
    fun getRowName(rowType: Int, context: Context): String {
        var rowTypeResId = 0
        // The initial 0 is always replaced by this when expression, and 0 still means "no name".
        rowTypeResId = when (rowType) {
            32000 -> R.string.wp_trackmyhealth_link_row_name_height
            32001 -> R.string.wp_trackmyhealth_link_row_name_weight
            32002 -> R.string.wp_trackmyhealth_link_row_name_lean_body_mass
            32003 -> R.string.wp_trackmyhealth_link_row_name_body_mass_index
            32004 -> R.string.wp_trackmyhealth_link_row_name_body_fat_percentage
            32005 -> R.string.wp_trackmyhealth_link_row_name_pulse
            32006 -> R.string.wp_trackmyhealth_link_row_name_body_temperature
            32007 -> R.string.wp_trackmyhealth_link_row_name_blood_pressure_systolic
            32008 -> R.string.wp_trackmyhealth_link_row_name_blood_pressure_diastolic
            32009 -> R.string.wp_trackmyhealth_link_row_name_respiratory_rate
            32010 -> R.string.wp_trackmyhealth_link_row_name_oxygen_saturation
            32011 -> R.string.wp_trackmyhealth_link_row_name_peripheral_perfusion_index
            32012 -> R.string.wp_trackmyhealth_link_row_name_blood_glucose
            32013 -> R.string.wp_trackmyhealth_link_row_name_electrodermal_activity
            32014 -> R.string.wp_trackmyhealth_link_row_name_blood_alcohol_content
            32015 -> R.string.wp_trackmyhealth_link_row_name_forced_vital_capacity
            32016 -> R.string.wp_trackmyhealth_link_row_name_forced_expiratory_volume
            32017 -> R.string.wp_trackmyhealth_link_row_name_peak_expiratory_flow_rate
            32018 -> R.string.wp_trackmyhealth_link_row_name_steps
            32019 -> R.string.wp_trackmyhealth_link_row_name_distance_total
            32020 -> R.string.wp_trackmyhealth_link_row_name_distance_cycling
            32021 -> R.string.wp_trackmyhealth_link_row_name_resting_calories
            32022 -> R.string.wp_trackmyhealth_link_row_name_active_calories
            32023 -> R.string.wp_trackmyhealth_link_row_name_flights_climbed
            32024 -> R.string.wp_trackmyhealth_link_row_name_number_of_times_fallen
            32025 -> R.string.wp_trackmyhealth_link_row_name_inhaler_uses

            32026 -> R.string.wp_trackmyhealth_link_row_name_dietary_total_fat
            32027 -> R.string.wp_trackmyhealth_link_row_name_dietary_polyunsaturated_fat
            32028 -> R.string.wp_trackmyhealth_link_row_name_dietary_monounsaturated_fat
            32029 -> R.string.wp_trackmyhealth_link_row_name_dietary_saturated_fat
            32030 -> R.string.wp_trackmyhealth_link_row_name_dietary_cholesterol
            32031 -> R.string.wp_trackmyhealth_link_row_name_dietary_sodium
            32032 -> R.string.wp_trackmyhealth_link_row_name_dietary_carbohydrates
            32033 -> R.string.wp_trackmyhealth_link_row_name_dietary_fiber
            32034 -> R.string.wp_trackmyhealth_link_row_name_dietary_sugar
            32035 -> R.string.wp_trackmyhealth_link_row_name_dietary_calories
            32036 -> R.string.wp_trackmyhealth_link_row_name_dietary_protein
            32037 -> R.string.wp_trackmyhealth_link_row_name_dietary_vitamin_a
            32038 -> R.string.wp_trackmyhealth_link_row_name_dietary_thiamin
            32039 -> R.string.wp_trackmyhealth_link_row_name_dietary_riboflavin
            32040 -> R.string.wp_trackmyhealth_link_row_name_dietary_niacin
            32041 -> R.string.wp_trackmyhealth_link_row_name_dietary_pantothenic_acid
            32042 -> R.string.wp_trackmyhealth_link_row_name_dietary_vitamin_b6
            32043 -> R.string.wp_trackmyhealth_link_row_name_dietary_biotin
            32044 -> R.string.wp_trackmyhealth_link_row_name_dietary_folic_acid
            32045 -> R.string.wp_trackmyhealth_link_row_name_dietary_vitamin_b12
            32046 -> R.string.wp_trackmyhealth_link_row_name_dietary_vitamin_c
            32047 -> R.string.wp_trackmyhealth_link_row_name_dietary_vitamin_d
            32048 -> R.string.wp_trackmyhealth_link_row_name_dietary_vitamin_e
            32049 -> R.string.wp_trackmyhealth_link_row_name_dietary_vitamin_k
            32050 -> R.string.wp_trackmyhealth_link_row_name_dietary_calcium
            32051 -> R.string.wp_trackmyhealth_link_row_name_dietary_iron
            32052 -> R.string.wp_trackmyhealth_link_row_name_dietary_phosphorus
            32053 -> R.string.wp_trackmyhealth_link_row_name_dietary_iodine
            32054 -> R.string.wp_trackmyhealth_link_row_name_dietary_magnesium
            32055 -> R.string.wp_trackmyhealth_link_row_name_dietary_zinc
            32056 -> R.string.wp_trackmyhealth_link_row_name_dietary_selenium
            32057 -> R.string.wp_trackmyhealth_link_row_name_dietary_copper
            32058 -> R.string.wp_trackmyhealth_link_row_name_dietary_manganese
            32059 -> R.string.wp_trackmyhealth_link_row_name_dietary_chromium
            32060 -> R.string.wp_trackmyhealth_link_row_name_dietary_molybdenum
            32061 -> R.string.wp_trackmyhealth_link_row_name_dietary_chloride
            32062 -> R.string.wp_trackmyhealth_link_row_name_dietary_potassium
            32063 -> R.string.wp_trackmyhealth_link_row_name_dietary_caffeine

            32064 -> R.string.wp_trackmyhealth_basal_insulin_delivery
            32065 -> R.string.wp_trackmyhealth_bolus_insulin_delivery

            32066 -> R.string.wp_trackmyhealth_link_row_name_waist_circumference
            32067 -> R.string.wp_trackmyhealth_link_row_name_resting_heart_rate
            // Row types 32068 and 32104 both resolve to the same heart rate variability label.
            32068 -> R.string.wp_trackmyhealth_link_row_name_heart_rate_variability
            32069 -> R.string.wp_trackmyhealth_link_row_name_vo2_max
            32070 -> R.string.wp_trackmyhealth_link_row_name_pushes
            32071 -> R.string.wp_trackmyhealth_link_row_name_wheelchair_distance
            32072 -> R.string.wp_trackmyhealth_link_row_name_swimming_strokes
            32073 -> R.string.wp_trackmyhealth_link_row_name_swimming_distance
            32074 -> R.string.wp_trackmyhealth_link_row_name_downhill_snow_sports_distance
            32075 -> R.string.wp_trackmyhealth_link_row_name_basal_body_temperature
            32076 -> R.string.wp_trackmyhealth_link_row_name_uv_index
            32077 -> R.string.wp_trackmyhealth_link_row_name_headphone_audio_levels
            32078 -> R.string.wp_trackmyhealth_link_row_name_environmental_sound_levels
            32079 -> R.string.wp_trackmyhealth_link_row_name_water
            32080 -> R.string.wp_trackmyhealth_link_row_name_mindful_minutes
            32087 -> R.string.wp_trackmyhealth_link_row_name_toothbrushing
            32088 -> R.string.wp_trackmyhealth_link_row_name_exercise_minutes
            32089 -> R.string.wp_trackmyhealth_link_row_name_stand_minutes
            32091 -> R.string.wp_trackmyhealth_link_row_name_walking_heart_rate_average
            32092 -> R.string.wp_trackmyhealth_link_row_name_irregular_heart_rhythm_event
            32093 -> R.string.wp_trackmyhealth_link_row_name_low_heart_rate_event
            32094 -> R.string.wp_trackmyhealth_link_row_name_high_heart_rate_event
            32095 -> R.string.wp_trackmyhealth_link_row_name_walking_asymmetry
            32096 -> R.string.wp_trackmyhealth_link_row_name_double_support_time
            32097 -> R.string.wp_trackmyhealth_link_row_name_walking_step_length
            32098 -> R.string.wp_trackmyhealth_link_row_name_walking_speed
            32099 -> R.string.wp_trackmyhealth_link_row_name_walking_steadiness
            32101 -> R.string.wp_trackmyhealth_link_row_name_stair_ascent_speed
            32102 -> R.string.wp_trackmyhealth_link_row_name_stair_descent_speed
            32103 -> R.string.wp_trackmyhealth_link_row_name_six_minute_walk
            32104 -> R.string.wp_trackmyhealth_link_row_name_heart_rate_variability
            32105 -> R.string.wp_trackmyhealth_link_row_name_blood_pressure
            else -> 0
        }
        // A resource id of 0 is never passed to getString. Unknown row types return "" instead.
        if (rowTypeResId != 0) {
            return context.getString(rowTypeResId)
        }
        return ""
    }

    /**
     * Checks whether a Google Fit data source ID exists for the given row type.
     * @param rowType int
     * @return Boolean whether or not the data source is available or not.
     */
    @JvmStatic
    fun hasDataSource(rowType: Int): Boolean {
        // This is true exactly when getDataSourceId returns a non-blank id. It is the same
        // condition buildDataSourceUrl uses to decide between building a URL and returning "".
        return !StringUtils.isBlank(getDataSourceId(rowType))
    }

    /**
     * Checks whether a Health Connect flavored record is available for the inputted rowType.
     * @param rowType int
     * @return Boolean whether or not the record is supported.
     */
    @JvmStatic
    fun isRecordSupported(rowType: Int): Boolean {
        // This is true for every row type in the dietary range and for the listed single row
        // types. Row types that have a name but no record class return false.
        return getRecordClass(rowType) != null
    }

    /**
     * Checks whether a type of metric will need to be handled by a HC aggregate.
     * @param rowType int
     */
    @JvmStatic
    fun hasAggregateMetric(rowType: Int): Boolean {
        // This is only true for steps, distance, wheelchair pushes and exercise session. Those
        // totals come from an aggregate rather than from individual records.
        return getAggregateMetric(rowType) != null
    }

    /**
     * Returns the aggregate metric that should be used in queries with the flavored record.
     * @param rowType
     */
    fun getAggregateMetric(rowType: Int): AggregateMetric<*>? {
        // Each metric listed here comes from the same record class that getRecordClass returns for
        // that row type. Keep the two mappings in step when adding a row type.
        when (rowType) {
            32018 -> return StepsRecord.COUNT_TOTAL
            32019 -> return DistanceRecord.DISTANCE_TOTAL
            32070 -> return WheelchairPushesRecord.COUNT_TOTAL
            // Exercise is totalled as a duration, not counted as sessions.
            32088 -> return ExerciseSessionRecord.EXERCISE_DURATION_TOTAL
            else -> return null
        }
    }
}
