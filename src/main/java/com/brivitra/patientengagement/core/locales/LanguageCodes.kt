/*
 * Lists the languages the app knows, each with the short code that Language instances store and
 * compare.
 */
package com.brivitra.patientengagement.core.locales

enum class LanguageCodes(val code: String) {
    ARABIC("ar"),
    DANISH("da"),
    GERMAN("de"),
    ENGLISH("en"),
    SPANISH("es"),
    FINNISH("fi"),
    FRENCH("fr"),
    NORWEGIAN("nb"),
    DUTCH("nl"),
    PORTUGUESE("pt"),
    SWEDISH("sv"),
    CHINESE("zh"),
    RUSSIAN("ru"),
    MONGOLIAN("mn"),
    GIBBERISH("zz")
}
