package epic.mychart.android.library.api.interfaces

import epic.mychart.android.library.api.enums.WPAPIActivityIdentifier
import java.io.Serializable

/**
 * This interface describes a deep link, including the empirical URL, person, activity identifier and options.
 */
interface IWPDeepLink : Serializable {

    /**
     * @return The [IWPPerson] parsed from the deep link, or null if it names none.
     */
    fun getPerson(): IWPPerson?
    /**
     * @return The set of [WPAPIDeepLinkOption]s that this deep link has.
     */
    fun getOptions(): MutableSet<WPAPIDeepLinkOption>
    /**
     * @return The originating [WPAPIActivityIdentifier]
     */
    fun getApiActivity(): WPAPIActivityIdentifier
    /**
     * @return The originating deep link url
     */
    fun getUrl(): String
}
