package epic.mychart.android.library.healthlinks

import com.brivitra.patientengagement.core.utilities.StringUtils

import epic.mychart.android.library.utilities.TextUtils2

/**
 * Units of measure used with Health Connect, each with the strings that name it.
 */

enum class HealthConnectUnit(val synonyms: Array<String>) {
    /**
     * Unknown's only synonym is an empty string; fromSynonym returns Unknown before any lookup for
     * blank input.
     */
    Unknown(arrayOf("")),
    Inch(arrayOf("in", "inch", "inches")),
    Foot(arrayOf("ft", "foot", "feet")),
    Mile(arrayOf("mi", "mile", "miles")),
    Meter(arrayOf("m", "meter", "meters")),
    Kilometer(arrayOf("km", "kilometer", "kilometers")),
    Ounce(arrayOf("oz", "ounce", "ounces")),
    Pound(arrayOf("lb", "pound", "pounds")),
    /**
     * Both the symbol form and "mcg" map to Microgram.
     */
    Microgram(arrayOf("\u03bcg", "mcg", "microgram", "micrograms")),
    Milligram(arrayOf("mg", "milligram", "milligrams")),
    Gram(arrayOf("g", "gram", "grams")),
    Kilogram(arrayOf("kg", "kilogram", "kilograms")),
    Fahrenheit(arrayOf("\u02daf", "degf", "fahrenheit")),
    Celsius(arrayOf("\u02dac", "degc", "celsius")),
    MillimolesPerLiter(arrayOf("mmol", "mmoll", "mmol/l")),
    MilligramsPerDeciliter(arrayOf("mgdl", "mg/dl")),
    Calories(arrayOf("cal", "calorie", "calories")),
    Joules(arrayOf("j", "joule", "joules")),
    Kilocalories(arrayOf("kcal", "kilocalorie", "kilocalories")),
    Kilojoules(arrayOf("kj", "kilojoule", "kilojoules")),
    FluidOunces(arrayOf("fl oz", "fluid ounce", "fluid ounces")),
    Milliliters(arrayOf("ml", "milliliter", "milliliters")),
    Liters(arrayOf("l", "liter", "liters"));

    companion object Parser {
        /**
         * Converter helper method which converts from the returned units of measure that
         * health connect uses.
         * @param synonym String, health connect unit of measure to convert into our enum [HealthConnectUnit]
         */
        fun fromSynonym(synonym: String?): HealthConnectUnit {
            // Null, empty and whitespace-only input all give Unknown.
            if(StringUtils.isBlank(synonym)){
                return Unknown
            }

            val clean = TextUtils2.cleanString(synonym)
            // The first unit whose synonyms contain the cleaned string wins, so each synonym
            // should appear in only one unit.
            return HealthConnectUnit.values().firstOrNull { it.synonyms.contains(clean) } ?: Unknown
        }
    }
}
