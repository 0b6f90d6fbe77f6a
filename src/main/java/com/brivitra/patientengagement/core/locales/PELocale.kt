/*
 * Models an app locale as a language plus an optional region and script, and converts it to and
 * from hyphenated tags and java.util.Locale. The companion holds preset locales and factories:
 * fromTag parses tag strings, fromJavaLocale wraps a platform locale, and getSupportedLocales
 * builds the list of locales that have translated strings. Each instance lazily derives two tag
 * strings: code puts the script before the region, and commandCode puts the region before the
 * script. code drives equality, hashing and toString, while hasMobileStrings compares against the
 * supported list by language and script only, so region never changes it.
 */
package com.brivitra.patientengagement.core.locales

import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import java.util.Locale

/**
 * Identity is the code tag compared case-insensitively, so separately built instances with the
 * same parts are equal.
 */
class PELocale(private val language: Language, val region: Region = Region.unspecified, private val script: Script = Script.unspecified ) {

    companion object {
        val arabicUaeLocale = PELocale(
                Language.arabic,
                Region.unitedArabEmirates
        )
        val arabicLebanonLocale = PELocale(
                Language.arabic,
                Region.lebanon
        )
        val arabicSaudiLocale = PELocale(
                Language.arabic,
                Region.saudiArabia
        )

        val englishUkLocale = PELocale(
                Language.english,
                Region.unitedKingdom
        )    
        
        @JvmStatic
        val englishUsLocale = PELocale(
                Language.english,
                Region.unitedStates
        )
        private val germanGermanyLocale = PELocale(
                Language.german,
                Region.germany
        )
        val mongolianUsLocale = PELocale(
                Language.mongolian,
                Region.unitedStates
        )
        /**
         * fromTag checks this preset's tag first and returns mongolianUsLocale for it.
         */
        val epicLocale = PELocale(
                Language.gibberish,
                Region.epic
        )
        @JvmStatic
        val russiaLocale = PELocale(
                Language.russian,
                Region.russia
        )
        /**
         * Built with the literal language code "Unspecified", so its code and toString are that
         * word.
         */
        val unspecifiedLocale = PELocale(
                Language("Unspecified"),
                Region.unspecified,
                Script.unspecified
        )

        @JvmStatic
        fun fromJavaLocale(locale: Locale): PELocale {
            val language = Language(locale.language)
            // Locale.country and Locale.script are empty strings when absent. These equal
            // Region.unspecified and Script.unspecified, because those compare by code and hold
            // empty codes.
            val region = Region(locale.country)
            val script = Script(locale.script)
            return PELocale(language, region, script)
        }

        @JvmStatic
        fun fromTag(string: String): PELocale {

            // This check runs before any splitting, so the preset's tag never reaches the parser
            // below.
            if (string == epicLocale.code) {
                return mongolianUsLocale
            }

            val parts = string.split("-")
            // Splitting "" yields one empty part, so an empty tag falls back to en-US instead of
            // producing an empty language.
            if (parts.size == 1 && parts[0].isEmpty())
                return englishUsLocale
            // The language subtag is only lowercased; its length and characters are not checked.
            val language = Language(parts[0].lowercase(Locale.ROOT))

            var script: Script = Script.unspecified
            var region: Region = Region.unspecified

            // With one optional subtag, any length other than 4 or 2 is dropped and both fields
            // stay unspecified, as with "es-419". Examples: "zh-hans" gives script Hans, and
            // "en-gb" gives region GB.
            if (parts.size == 2) {
                // there is only 1 optional field. Try to parse it as a script code first, and then as a region code
                if (parts[1].length == 4) {
                    // script tag
                    script = Script(parts[1].lowercase(Locale.ROOT).replaceFirstChar { it.uppercase(Locale.ROOT) })
                }
                else if (parts[1].length == 2) {
                    // region tag
                    region = Region(parts[1].uppercase(Locale.ROOT))
                }
            }
            else if (parts.size >= 3) {
                // there are both optional fields
                if (parts[2].length == 4) {
                    // A four-character third subtag means the order is language-region-script, so
                    // "en-us-latn" gives region US and script Latn.
                    region = Region(parts[1].uppercase(Locale.ROOT))
                    script = Script(parts[2].lowercase(Locale.ROOT).replaceFirstChar { it.uppercase(Locale.ROOT) })
                }
                else {
                    // Otherwise the order is language-script-region, so "zh-hans-cn" gives script
                    // Hans and region CN. Subtags after the third are ignored.
                    script = Script(parts[1].lowercase(Locale.ROOT).replaceFirstChar { it.uppercase(Locale.ROOT) })
                    region = Region(parts[2].uppercase(Locale.ROOT))
                }
            }

            return PELocale(language, region, script)
        }

        @JvmStatic
        fun fromTags(stringArr: List<String>): List<PELocale> {
            // Keeps the input order and size, and parses each tag independently.
            val locales = ArrayList<PELocale>(stringArr.size)
            for (tag in stringArr) {
                locales.add(fromTag(tag))
            }
            return locales
        }

        @JvmStatic
        fun getSupportedLocales(): List<PELocale> {
            // matchesLanguage ignores region, so an entry such as en-AU also covers en-NZ when
            // computing hasMobileStrings.
            val locales = arrayListOf(
                PELocale(
                    Language.arabic
                ),
                PELocale(
                    Language.danish
                ),
                PELocale(
                    Language.german
                ),
                PELocale(
                    Language.german,
                    Region.switzerland,
                ),
                PELocale(
                    Language.english,
                    Region.unitedStates
                ),
                PELocale(
                    Language.english,
                    Region.australia
                ),
                PELocale(
                    Language.english,
                    Region.unitedKingdom
                ),
                PELocale(
                    Language.english,
                    Region.ireland
                ),
                PELocale(
                    Language.english,
                    Region.singapore
                ),
                PELocale(
                    Language.spanish
                ),
                PELocale(
                    Language.finnish
                ),
                PELocale(
                    Language.french
                ),
                PELocale(
                    Language.french,
                    Region.canada
                ),
                PELocale(
                    Language.french,
                    Region.belgium
                ),
                PELocale(
                    Language.norwegian
                ),
                PELocale(
                    Language.dutch
                ),
                PELocale(
                    Language.portuguese
                ),
                PELocale(
                    Language.swedish
                ),
                PELocale(
                    Language.chinese,
                    Region.unspecified,
                    Script.simplifiedChinese
                ),

            )
            // If the lookup yields null or the component is not initialized, the two extra
            // languages are left out.
            val applicationComponentApi = ComponentAPIProvider.getInstance().getApi(ComponentAPIKey.Application,
                IApplicationComponentAPI::class.java) as IApplicationComponentAPI?
            if (applicationComponentApi?.isInitialized() == true) {
                // These are appended after the 19 fixed entries, giving 21 in all.
                locales.add(
                    PELocale(
                        Language.mongolian
                    )
                )
                locales.add(
                    PELocale(
                        Language.gibberish
                    )
                )
            }

            return locales
        }
    }

    fun getLanguage(): Language { return language }
    fun getScript(): Script { return script }

    // language[-script][-region]
    val code: String by lazy {
        // Example: language zh, script Hans and region CN give "zh-Hans-CN" here and "zh-CN-Hans"
        // from commandCode.
        buildScriptTag()
    }

    // language[-region][-script]
    val commandCode: String by lazy {
        buildRegionTag()
    }

    val isArabicLang: Boolean by lazy {
        language == Language.arabic
    }

    val hasMobileStrings: Boolean by lazy {
        matchesTranslatedStringLocale()
    }

    private val translatedStringLocales: List<PELocale> by lazy {
        // Computed once per instance, on first use of hasMobileStrings. The application
        // component's state at that moment decides whether the extra languages count, and later
        // changes are not seen.
        getSupportedLocales()
    }

    fun getTextAlignment(): TextAlignment {
        return language.textAlignment
    }

    private fun matchesTranslatedStringLocale(): Boolean {
        // A linear scan that returns on the first entry with the same language and a matching
        // script.
        for (translatedStringLocale in translatedStringLocales)
            if (matchesLanguage(translatedStringLocale))
                return true
        return false
    }

    private fun buildRegionTag(): String {
        var tag = language.code
        if (region != Region.unspecified) tag += "-" + region.code
        return if (script == Script.unspecified) tag else "$tag-${script.code}"
    }

    private fun buildScriptTag(): String {
        var tag = language.code
        if (script != Script.unspecified) tag += "-${script.code}"
        return if (region == Region.unspecified) tag else "$tag-${region.code}"
    }

    fun matchesLanguage(locale: PELocale): Boolean {
        // Scripts match when both are empty or their codes are equal ignoring case. A Hans locale
        // therefore never matches a scriptless Chinese entry, and a scriptless one never matches
        // the Hans entry.
        val scriptsMatch = (script == Script.unspecified && locale.script == Script.unspecified) || script == locale.script
        return scriptsMatch && language == locale.language
    }

    fun toJavaLocale(): Locale {
        // Locale.Builder throws IllformedLocaleException for a subtag it rejects, so tags that
        // fromTag accepted without checks can still fail here.
        val builder = Locale.Builder()

        builder.setLanguage(language.code)
        // Empty subtags are skipped, so the builder receives only the parts that were set.
        if (script != Script.unspecified)
            builder.setScript(script.code)
        if (region != Region.unspecified)
            builder.setRegion(region.code)

        return builder.build()
    }

    override fun equals(other: Any?): Boolean {
        if (other !is PELocale)
            return false

        // Case-insensitive, so instances with codes "en-US" and "en-us" are equal.
        return code.equals(other.code, true)
    }

    override fun hashCode(): Int { return code.hashCode() }
    /**
     * Returns code, the script-before-region form.
     */
    override fun toString(): String { return code }
}
