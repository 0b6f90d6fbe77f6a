package epic.mychart.android.library.api.classes;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.deeplink.DeepLinkOption;

import epic.mychart.android.library.api.enums.WPAPIAccessResult;
import epic.mychart.android.library.api.enums.WPAPIActivityIdentifier;
import epic.mychart.android.library.api.interfaces.IWPDeepLink;
import epic.mychart.android.library.api.interfaces.IWPPerson;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.utilities.TextUtils2;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Convenience class for managing activities
 */
public class WPAPIActivity {

    /**
     * Determines whether a specific activity in the MyChart Prelogin App can be accessed
     * @param deepLinkUrl The deep link URL or URI that specifies the activity to start
     * @param person The person who the user selected to view
     *
     * @return A WPAPIAccessResult enumeration value representing the result
     */
    public static WPAPIAccessResult accessResultForActivity(String deepLinkUrl, IWPPerson person) {
        return DeepLinkManager.getAccessResult(deepLinkUrl, person).apiValue();
    }

    /**
     * Determines whether a specific activity in the MyChart Prelogin App can be accessed
     * @param identifier The WPAPIActivityIdentifier enum value that specifies the activity
     * @param person The person who the user selected to view
     *
     * @return A WPAPIAccessResult enumeration value representing the result
     */
    public static WPAPIAccessResult accessResultForActivity(WPAPIActivityIdentifier identifier,
                                                            IWPPerson person) {
        // A null or empty identifier URL is passed on as "", so DeepLinkManager never receives
        // null from this overload.
        return accessResultForActivity(TextUtils2.isEmpty(identifier.deepLinkUrl()) ? "" :
                identifier.deepLinkUrl(), person);
    }

    /**
     * Determines whether a specific activity in the MyChart Prelogin App can be accessed
     * @param deepLink The IWPDeepLink that specifies the activity
     * @param person The person who the user selected to view
     *
     * @return A WPAPIAccessResult enumeration value representing the result
     */
    public static WPAPIAccessResult accessResultForActivity(IWPDeepLink deepLink, IWPPerson person) {
        // Unlike the identifier overload, a null URL from the deep link is passed on as it is.
        return accessResultForActivity(deepLink.getUrl(), person);
    }

    /**
     * Makes the intent to start a specific activity in the MyChart Prelogin App
     * @param deepLinkUrl The deep link URL or URI that specifies the activity to start
     * @param context The context which will be used to create the intent
     *
     * @return The intent for the activity the user requested
     */
    public static Intent makeIntentForActivity(String deepLinkUrl, Context context) {
        // Every intent built by this class uses the FromFeatureAndCodeModule option and a null
        // third argument.
        return DeepLinkManager.makeIntent(deepLinkUrl, context, null,
                new HashSet<>(Arrays.asList(DeepLinkOption.FromFeatureAndCodeModule)));
    }

    /**
     * Makes the intent to start a specific activity in the MyChart Prelogin App
     * @param identifier The WPAPIActivityIdentifier enum value that specifies the activity to start
     * @param context The context which will be used to create the intent
     *
     * @return The intent for the activity the user requested
     */
    public static Intent makeIntentForActivity(WPAPIActivityIdentifier identifier, Context context) {
        String deepLinkUrl = identifier.deepLinkUrl();
        // Only null is mapped to "" here. An empty URL is already passed through unchanged.
        return makeIntentForActivity(deepLinkUrl == null ? "" : deepLinkUrl, context);
    }

    /**
     * Makes the intent to start a specific activity in the MyChart Prelogin App
     * @param deepLink The IWPDeepLink that specifies the activity to start
     * @param context The context which will be used to create the intent
     *
     * @return The intent for the activity the user requested
     */
    public static Intent makeIntentForActivity(IWPDeepLink deepLink, Context context) {
        // Same options as the string overload, but the deep link's URL is passed on as it is, even
        // when null.
        return DeepLinkManager.makeIntent(deepLink.getUrl(), context, null,
                new HashSet<>(Arrays.asList(DeepLinkOption.FromFeatureAndCodeModule)));
    }
}
