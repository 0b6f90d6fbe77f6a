/*
 * Models a language as a code plus text direction, with shared instances for each LanguageCodes
 * entry. The secondary constructors derive the direction from the code, giving right-to-left only
 * for the Arabic code. Equality compares only the code, so two instances with different alignments
 * are still equal.
 */
package com.brivitra.patientengagement.core.locales

/**
 * Describes a language by its code and text alignment
 */
data class Language (val code: String, val textAlignment: TextAlignment) {
    constructor(code: String): this(code, getTextAlignmentForCode(code))
    constructor(code: LanguageCodes, textAlignment: TextAlignment): this(code.code, textAlignment)
    constructor(code: LanguageCodes): this(code.code, getTextAlignmentForCode(code.code))

    companion object {
        // Alignment is passed explicitly here, and it matches what getTextAlignmentForCode would
        // derive.
        val arabic = Language(LanguageCodes.ARABIC, TextAlignment.RIGHTTOLEFT)
        val chinese = Language(LanguageCodes.CHINESE)
        val danish = Language(LanguageCodes.DANISH)
        val dutch = Language(LanguageCodes.DUTCH)
        val english = Language(LanguageCodes.ENGLISH)
        val finnish = Language(LanguageCodes.FINNISH)
        val french = Language(LanguageCodes.FRENCH)
        val german = Language(LanguageCodes.GERMAN)
        val norwegian = Language(LanguageCodes.NORWEGIAN)
        val spanish = Language(LanguageCodes.SPANISH)
        val swedish = Language(LanguageCodes.SWEDISH)
        val portuguese = Language(LanguageCodes.PORTUGUESE)
        val russian = Language(LanguageCodes.RUSSIAN)
        val mongolian = Language(LanguageCodes.MONGOLIAN)
        val gibberish = Language(LanguageCodes.GIBBERISH)

        @JvmStatic
        fun getDefault(): Language {
            return english
        }

        fun getTextAlignmentForCode(code: String): TextAlignment {
            // Compares the code exactly against "ar"; every other code, including unknown ones, is
            // left-to-right.
            return if (code == LanguageCodes.ARABIC.code) TextAlignment.RIGHTTOLEFT else TextAlignment.LEFTTORIGHT
        }
    }

    override fun equals(other: Any?): Boolean {
        if (other !is Language)
            return false

        // Case is ignored, so Language("EN") equals english, and textAlignment takes no part.
        return code.equals(other.code, ignoreCase =  true)
    }

    override fun hashCode(): Int {
        return code.hashCode()
    }
}
