/*
 * ISO 15924 script codes in title case, the casing fromTag gives parsed scripts.
 */
package com.brivitra.patientengagement.core.locales

enum class ScriptCodes(val code: String) {

    LATIN("Latn"),
    SIMPLIFIEDCHINESE("Hans"),
    ARABIC("Arab")
}
