/*
 * Checks how PELocale parses language tags into language, script and region, and when two locales
 * count as the same language.
 */
package com.brivitra.patientengagement.core.locales

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class PELocaleTest {

    @Test
    fun readsLanguageScriptAndRegionFromATag() {
        // Case is normalized: the language is lowercased, the region uppercased and the script
        // title-cased, e.g. ZH-hans gives zh-Hans.
        assertEquals("en-US", PELocale.fromTag("en-us").code)
        assertEquals("zh-Hans", PELocale.fromTag("ZH-hans").code)
        // With both parts, a four-letter third part is read as language-region-script.
        assertEquals("zh-Hans-CN", PELocale.fromTag("zh-CN-Hans").code)
        // commandCode puts the region before the script, the reverse of the order code uses.
        assertEquals("zh-CN-Hans", PELocale.fromTag("zh-Hans-CN").commandCode)
        // An empty tag falls back to englishUsLocale.
        assertEquals(PELocale.englishUsLocale, PELocale.fromTag(""))
        assertEquals(PELocale.mongolianUsLocale, PELocale.fromTag(PELocale.epicLocale.code))
        // Tags differing only in case give equal locales.
        assertEquals(PELocale.fromTag("fr-CA"), PELocale.fromTag("FR-ca"))
    }

    @Test
    fun languagesMatchAcrossRegionsButNotAcrossScripts() {
        assertTrue(PELocale.fromTag("fr-CA").matchesLanguage(PELocale.fromTag("fr-FR")))
        // A bare zh has no script, so it does not match zh-Hans, while fr-CA and fr-FR do match.
        assertFalse(PELocale.fromTag("zh").matchesLanguage(PELocale.fromTag("zh-Hans")))
    }
}
