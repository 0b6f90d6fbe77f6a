package epic.mychart.android.library.locales

import android.content.Context
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.locales.Language
import com.brivitra.patientengagement.core.locales.PELocale
import com.brivitra.patientengagement.core.locales.Region
import com.brivitra.patientengagement.core.locales.Script
import com.brivitra.patientengagement.core.locales.ServerLocaleSourceReader
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.prelogin.WebServer

class PhonebookLocaleSourceReader(private val phonebookEntry: IAuthenticationComponentAPI.IPhonebookEntry) : ServerLocaleSourceReader {
    private fun parseLanguages(languageData: String): List<Language> {
        val languages = mutableListOf<Language>()
        // Empty segments are dropped, so "en,,fr" gives two languages.
        languageData.split(",").forEach {
            if (it.isNotEmpty()) {
                languages.add(Language(it))
            }
        }
        // An empty or all-empty list falls back to English alone.
        return if (languages.isEmpty()) listOf(Language.english) else languages
    }

    /**
     * Every language gets the same region. Chinese also gets the simplified script.
     */
    private fun buildLocales(languages: List<Language>, region: Region): List<PELocale> {
        val entries = languages.map {
            // Hack to provide default script of SIMPLIFIED CHINESE for CHINESE entries in phonebook.
            if (it == Language.chinese)
                return@map PELocale(it, region, Script.simplifiedChinese)
            else
                return@map PELocale(it, region)
        }
        return entries
    }

    private fun parseRegion(regionData: String): Region {
        // For example, "en-US" gives region "US". Data without a dash, such as "en", gives an
        // unspecified region.
        val components = regionData.split("-")
        // Data may not have the expected format present. Report an Unspecified region if not.
        if (components.size < 2)
            return Region.unspecified
        return Region(components[1])
    }

    override fun readLocales(context: Context): List<PELocale> {
        // Branded apps read allowed locales from the web server; otherwise they come from the phonebook.
        if (MyChartManager.isBrandedApp()) {
            // If no web server instance exists, this falls through to the phonebook values.
            WebServer.getInstance()?.let {
                val localeTags = WebServer.getInstance().getBrandedAllowedLocales(context)
                return PELocale.fromTags(localeTags)
            }
        }

        // Allowed languages are a comma-separated list; the phonebook entry gives them as its
        // allowed languages (WebServer reads its ALLOWEDLANGUAGES option there).
        val entry = phonebookEntry.allowedLanguages
        val languages = parseLanguages(entry)
        val regionEntry = phonebookEntry.formatterLocaleString

        // The region is read from the second part of the formatter locale.
        val region = parseRegion(regionEntry)
        return buildLocales(languages, region)
    }

    override fun readLocale(context: Context): PELocale {
        // Branded apps read the default locale from the web server when it is available.
        if (MyChartManager.isBrandedApp()) {
            WebServer.getInstance()?.let {
                val tag = WebServer.getInstance().getBrandedDefaultLocale(context)
                return PELocale.fromTag(tag)
            }
        }

        //Pull locale from phone book and convert it into a PELocale
        val languageCode = phonebookEntry.defaultLanguage
        val regionCode = phonebookEntry.formatterLocaleString
        val region = parseRegion(regionCode)

        // An empty default language gives the English US locale, and the parsed region is not
        // used.
        return if (languageCode.isEmpty()) {
            PELocale.englishUsLocale
        } else {
            PELocale(Language(languageCode), region)
        }
    }
}
