package epic.mychart.android.library.api.interfaces

import epic.mychart.android.library.api.enums.WPAPIActivityIdentifier
import java.io.Serializable

/**
 * This interface describes a deep link, including the empirical URL, person, activity identifier and options.
 */
interface IWPDeepLink : Serializable {

    /**
     * @return The [IWPPerson] parsed from the deep link.
     */
    val person: IWPPerson
    /**
     * @return The set of [WPAPIDeepLinkOption]s that this deep link has.
     */
    val options: Set<WPAPIDeepLinkOption>
    /**
     * @return The originating [WPAPIActivityIdentifier]
     */
    val apiActivity: WPAPIActivityIdentifier
    /**
     * @return The originating deep link url
     */
    val url: String
}
