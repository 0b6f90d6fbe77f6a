/*
 * Builds currency and number formatters from the app's locale settings and wraps them in
 * formatting and parsing helpers. Currency follows the organization locale, but Arabic- or
 * English-language locales in Saudi Arabia, the UAE or Lebanon are formatted as English in that
 * region. Plain numbers follow the current locale.
 */
package com.brivitra.patientengagement.core.locales

import com.brivitra.patientengagement.core.utilities.LocaleUtil

import java.text.DecimalFormat
import java.text.NumberFormat
import java.text.ParseException

class FormatterUtil {
    companion object {
        fun getCurrencyFormat(): NumberFormat {
            // Throws a NullPointerException if no organization locale is available.
            val organizationLocale = LocaleUtil.getOrganizationLocale()!!
            return if (isSupportedLocale(organizationLocale)) {
                // Format as English within the organization's region
                NumberFormat.getCurrencyInstance(PELocale(Language.english, organizationLocale.region).toJavaLocale())
            }
            else if (organizationLocale.region == Region.unitedStates) {
                // Used for US organizations, so 1234.5 formats as $1,234.50 and -3 as -$3.00.
                DecimalFormat("$#,##0.00;-$#,##0.00")
            } else {
                NumberFormat.getCurrencyInstance(organizationLocale.toJavaLocale())
            }
        }
        @JvmStatic
        fun getNumberFormat(): NumberFormat {
            val numberFormat = NumberFormat.getNumberInstance(LocaleUtil.getCurrentLocale())
            // Raises the limit from the default of three, so a value such as 0.1234567 keeps all
            // its digits.
            numberFormat.maximumFractionDigits = 10
            return numberFormat
        }

        @JvmStatic
        fun formatCurrency(amount: Any?): String {
            return getCurrencyFormat().format(amount)
        }

        @JvmStatic
        fun formatNumericString(amount: String): String {
            return try {
                formatCurrency(amount.toDouble())
            } catch (e: IllegalArgumentException) {
                amount
            }
        }

        @JvmStatic
        fun isArabicLocale(): Boolean {
            val defaultLocale = LocaleUtil.getDefaultLocale()
            // Only Arabic in one of the three regions counts, so English in Saudi Arabia returns
            // false.
            return isSupportedLocale(defaultLocale, true)
        }

        fun isSupportedLocale(locale: PELocale, arabicOnly: Boolean = false): Boolean {
            val supportedRegions = listOf(Region.saudiArabia, Region.unitedArabEmirates, Region.lebanon)
            val supportedLanguages = if (arabicOnly) listOf(Language.arabic) else listOf(Language.arabic, Language.english)
            return supportedRegions.contains(locale.region) && supportedLanguages.contains(locale.getLanguage())
        }

        @JvmStatic
        @Throws(ParseException::class)
        fun parseNumber(value: String) : Double {
            val parsed = getNumberFormat().parse(value)
            // The parse error offset of -1 marks that no position is known.
            return parsed?.toDouble() ?: throw ParseException("Null value received from NumberFormat parse", -1)
        }
    }
}
