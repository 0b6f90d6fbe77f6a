/*
 * Gathers every deep link operation behind one component API, in three groups. Building and
 * parsing turn a feature identifier with query parameters, a Uri or a URL string into an IDeepLink
 * or an Intent, and check a patient's access to a URL. Opening takes either a URL string or an
 * IDeepLink, with a context or with a fragment and request code. dispatchDeepLink is routeDeepLink
 * with no options. The pending group reads, reloads and clears links held for later.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption;
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.session.IPEPatient;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Interface to the deep link manager of the application: builds, parses, holds and opens deep links.
 */
public interface IDeepLinkComponentAPI extends IComponentAPI {

    // region Building and parsing

    /**
     * @param identifier The feature to link to
     * @param queryParameters The query parameters of the link, or null for none
     * @return A deep link to the feature
     */
    IDeepLink createDeepLink(DeepLinkFeatureIdentifier identifier, Map<String, String> queryParameters);

    /**
     * Same as {@link #createDeepLink}, but the link is marked as coming from the feature and code
     * module when the flag is set.
     */
    IDeepLink createDeepLinkWithFlag(DeepLinkFeatureIdentifier identifier, Map<String, String> queryParameters, boolean isFromFeatureAndCodeModule);

    /**
     * @return The deep link of the URI, or null when the URI is no deep link.
     */
    IDeepLink getDeepLink(Uri uri);

    IDeepLink parseDeepLink(Uri uri);

    IDeepLink constructDeepLinkFromUri(Uri uri);

    Intent buildDeepLinkIntent(String url, Context context);

    /**
     * Answers with a ComponentAccessResult for one URL and one patient, so a caller can test
     * access before opening the link.
     */
    ComponentAccessResult checkDeepLinkAccess(String url, IPEPatient patient);

    // endregion

    // region Opening

    void openDeepLink(Context context, IDeepLink deepLink);

    void handleDeepLink(Context context, String url);

    void handleDeepLinkInFragment(Context context, IDeepLink deepLink, int requestCode, Fragment fragment);

    void routeDeepLink(Context context, String url, Map<DeepLinkParam, ?> parameters, Set<DeepLinkOption> options);

    /**
     * Routes the deep link with the given parameters and no options.
     */
    default void dispatchDeepLink(Context context, String url, Map<DeepLinkParam, ?> parameters) {
        // Passes a new empty HashSet, so routeDeepLink always gets a non-null option set in which
        // no option applies.
        routeDeepLink(context, url, parameters, new HashSet<>());
    }

    // endregion

    // region Pending deep links

    /**
     * @return The deep link waiting to be opened once the user is logged in, if any.
     */
    IDeepLink getPendingDeepLink();

    /**
     * @return The organization ID the pending deep link names, if any.
     */
    String getPendingDeepLinkOrgId();

    /**
     * @return The URL of the pending deep link that the application was started with, if any.
     */
    String getDeepLinkScheme();

    void reloadDeepLinks();

    void clearDeepLinks();

    // endregion
}
