/*
 * Builds, checks and opens the app's deep links, holding the shared state in static fields. URLs
 * are built from SCHEME, a feature string and query parameters; checkAccess decides whether the
 * current person may open a feature; and DeepLinkRouter.Helper turns a link into its feature type
 * and intent. A link opened before authentication is stored as pendingDeepLink, and a later one
 * replaces it. executePendingDeepLink and the callback overload replay it, and when login is still
 * incomplete the callback overload hands it on through defaultDeepLink. The instance methods
 * implement IDeepLinkComponentAPI by forwarding to the static ones, and many public methods are
 * aliases for one implementation.
 */
package epic.mychart.android.library.general;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkContext;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption;
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.google.firebase.messaging.RemoteMessage;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.enums.WPAPIDeepLinkExecuteResult;
import epic.mychart.android.library.api.interfaces.IWPDeepLink;
import epic.mychart.android.library.api.interfaces.IWPPerson;
import epic.mychart.android.library.api.interfaces.listeners.IWPDeepLinkActionListener;
import epic.mychart.android.library.deeplink.AlertProvider;
import epic.mychart.android.library.deeplink.DeepLinkDataLoader;
import epic.mychart.android.library.deeplink.DeepLinkHandler;
import epic.mychart.android.library.dialogs.AlertDialogs;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringValidator;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Opens deep links ("epichttp://feature?params") in the app. A link that arrives before the user
 * has logged in is kept and opened once the login completes.
 */
public class DeepLinkManager implements IDeepLinkComponentAPI {

    /**
     * This prefix is what isDeepLink looks for, and the component API's createDeepLink builds its
     * links with it.
     */
    public static final String SCHEME = "epichttp://";

    /**
     * The manager registered as the deep link component.
     */
    public static final DeepLinkManager instance = new DeepLinkManager();

    /**
     * The deep link that waited for the login, passed on to open with the home screen the login opens.
     */
    public static DeepLink defaultDeepLink;

    /**
     * Told about deep links the hosting app opens.
     */
    public static IWPDeepLinkActionListener deepLinkActionListener;

    /**
     * One slot shared by every caller, with no locking. executeDeepLink fills it when the user is
     * not authenticated. executePendingDeepLink, the callback overload and clearDeepLinks empty
     * it.
     */
    private static DeepLink pendingDeepLink;

    //region Building
    /**
     * @return The deep link URL of the feature with the query parameters.
     */
    public static String buildDeepLink(String scheme, DeepLinkFeatureIdentifier identifier, Map<String, String> params) {
        // The feature string is joined to the scheme and then parsed. appendQueryParameter encodes
        // each key and value, so with a feature string "feature" and the map {q: "a b"} the result
        // is SCHEME + "feature?q=a%20b".
        Uri.Builder builder = Uri.parse(scheme + identifier.getFeatureString()).buildUpon();
        // Null params give a URL with no query.
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                builder.appendQueryParameter(param.getKey(), param.getValue());
            }
        }
        return builder.build().toString();
    }

    public static String buildDeepLinkUrl(String scheme, DeepLinkFeatureIdentifier identifier, Map<String, String> params) {
        return buildDeepLink(scheme, identifier, params);
    }

    public static DeepLink createDeepLink(String scheme, DeepLinkFeatureIdentifier identifier, Map<String, String> params) {
        return new DeepLink(buildDeepLink(scheme, identifier, params));
    }

    /**
     * @return Whether the text is a deep link URL of this app.
     */
    public static boolean isDeepLink(String url) {
        return url != null && url.trim().toLowerCase().startsWith(SCHEME);
    }
    //endregion

    //region Access
    /**
     * @return Whether the person may open the feature the deep link points to.
     */
    public static AccessResult checkAccess(DeepLink deepLink, IWPPerson person) {
        // The checks run in a fixed order, and the first one that fails decides the result. For
        // example, an unsupported link for a logged-out user gives NOT_AUTHENTICATED, not
        // MISSING_SERVER_UPDATE.
        if (person == null || Session.getAuthenticateResponse() == null) {
            return AccessResult.NOT_AUTHENTICATED;
        }
        BaseFeatureType featureType = DeepLinkRouter.Helper.getFeatureType(deepLink);
        if (featureType == BaseFeatureType.UNSUPPORTED || !featureType.isServerSupported()) {
            return AccessResult.MISSING_SERVER_UPDATE;
        }
        if (!featureType.isSecurityEnabled(person)) {
            return AccessResult.MISSING_SECURITY;
        }
        if (!featureType.isFeatureEnabled(person, deepLink)) {
            return AccessResult.FEATURE_SETTING_DISABLED;
        }
        return AccessResult.ACCESS_ALLOWED;
    }

    public static AccessResult checkAccess(String url, IWPPerson person) {
        return checkAccess(new DeepLink(url), person);
    }

    public static AccessResult getAccessResult(String url, IWPPerson person) {
        return checkAccess(url, person);
    }
    //endregion

    //region Intents
    /**
     * @return An intent that opens the feature with the deep link's query parameters, or null if
     * the feature has no screen.
     */
    public static Intent getIntent(Context context, BaseFeatureType featureType, DeepLink deepLink) {
        // A component feature builds its own intent from the patient context. Any other feature
        // needs an activity class, and that activity gets the link's query parameters as a
        // parcelable list under the "queryparameters" key.
        if (featureType.isComponentFeature()) {
            return featureType.getComponentIntent(context, Session.getPatientContext(), deepLink);
        }
        Class<?> activityClass = featureType.getActivityClass();
        if (activityClass == null) {
            return null;
        }
        Intent intent = new Intent(context, activityClass);
        intent.putParcelableArrayListExtra("queryparameters", DeepLinkRouter.Helper.getParameters(deepLink));
        return intent;
    }

    public static Intent getIntentForFeature(Context context, BaseFeatureType featureType, DeepLink deepLink) {
        return getIntent(context, featureType, deepLink);
    }

    /**
     * @return An intent that opens the deep link for the current person, or null if it can't.
     */
    public static Intent getIntentForUrl(String url, Context context) {
        return DeepLinkRouter.Helper.createIntent(new DeepLink(url), context);
    }

    public static Intent createIntent(String url, Context context) {
        return getIntentForUrl(url, context);
    }

    public static Intent getIntentForDeepLink(String url, Context context) {
        return getIntentForUrl(url, context);
    }

    public static Intent createIntentForDeepLink(String url, Context context) {
        return getIntentForUrl(url, context);
    }

    public static Intent createDeepLinkIntent(String url, Context context) {
        return getIntentForUrl(url, context);
    }

    /**
     * Unlike the URL-only aliases above, this one attaches the given parameters and options to the
     * link before routing it.
     */
    public static Intent makeIntent(String url, Context context, Map<DeepLinkParam, Object> params, Set<DeepLinkOption> options) {
        return DeepLinkRouter.Helper.createIntent(DeepLink.Companion.create(url, params, options), context);
    }
    //endregion

    //region Opening
    /**
     * Opens the deep link: the feature's screen for a logged-in user, or after the login otherwise.
     *
     * @return The result, such as ExecuteSuccess, ExecutePendingLogin or the reason it failed.
     */
    public static WPAPIDeepLinkExecuteResult executeDeepLink(Context context, DeepLink deepLink) {
        // Steps in order: a null or invalid link fails; an unauthenticated session stores the
        // link; another organization fails; the feature type may fail; and a missing context or
        // intent fails. Only then is the activity started.
        if (deepLink == null || !deepLink.isValid()) {
            return WPAPIDeepLinkExecuteResult.ExecuteFailedBadUrl;
        }
        if (!Session.isAuthenticated()) {
            // Replaces any link already waiting, so only the most recent one is opened after
            // login.
            pendingDeepLink = deepLink;
            return WPAPIDeepLinkExecuteResult.ExecutePendingLogin;
        }
        String orgId = deepLink.getOrgId();
        // The check needs both an orgId on the link and a current web server. The two are compared
        // ignoring case, so "ABC" and "abc" match. A link without an orgId skips this check.
        if (orgId != null && Session.getWebServer() != null && !orgId.equalsIgnoreCase(Session.getWebServer().getOrgId())) {
            Object alertProvider = deepLink.getParameters().get(DeepLinkParam.AlertProvider);
            // The user is shown an alert only if the link has the ShowAlertForMismatchedOrg
            // option, carries an AlertProvider parameter and a context is given. Otherwise only
            // the result reports the mismatch.
            if (deepLink.getOptions2().contains(DeepLinkOption.ShowAlertForMismatchedOrg) && alertProvider instanceof AlertProvider && context != null) {
                ((AlertProvider) alertProvider).showMismatchedOrganizationAlert(context);
            }
            return WPAPIDeepLinkExecuteResult.ExecuteFailedMismatchedOrganization;
        }
        BaseFeatureType featureType = DeepLinkRouter.Helper.getFeatureType(deepLink);
        // A non-null result from getResult stops here with that result; null lets opening go on.
        WPAPIDeepLinkExecuteResult failure = WPAPIDeepLinkExecuteResult.getResult(featureType);
        if (failure != null) {
            return failure;
        }
        if (context == null) {
            return WPAPIDeepLinkExecuteResult.ExecuteFailedUnableToExecute;
        }
        Intent intent = DeepLinkRouter.Helper.createIntent(deepLink, context);
        if (intent == null) {
            return WPAPIDeepLinkExecuteResult.ExecuteFailedUnableToExecute;
        }
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity, such as an application or service context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // Success means the activity was asked to start; it says nothing about what that screen
        // does next.
        return WPAPIDeepLinkExecuteResult.ExecuteSuccess;
    }

    public static WPAPIDeepLinkExecuteResult executeDeepLink(Context context, String url) {
        return executeDeepLink(context, new DeepLink(url));
    }

    public static WPAPIDeepLinkExecuteResult executeDeepLink(final Context context, DeepLink deepLink, final Map<DeepLinkParam, Object> params, final Set<DeepLinkOption> options) {
        // With no link, a DeepLinkDataLoader in params fetches the URL and calls executeDeepLink
        // again with it and the same params and options. The result of that later call, and any
        // load failure, are not reported. This returns ExecutePendingRetrievingData even when the
        // loader already had the URL and the link opened before load returned.
        if (deepLink == null) {
            // A notification's deep link comes from the server through its data loader.
            Object loader = params == null ? null : params.get(DeepLinkParam.DataLoader);
            if (loader instanceof DeepLinkDataLoader) {
                ((DeepLinkDataLoader) loader).load(url -> executeDeepLink(context, DeepLink.Companion.create(url, params, options)), () -> {
                });
                return WPAPIDeepLinkExecuteResult.ExecutePendingRetrievingData;
            }
            // With neither a link nor a loader, the link waiting for login, if any, is opened
            // instead.
            return executePendingDeepLink(context);
        }
        // Only the URL of the given link is kept; the link is rebuilt with the params and options
        // passed here.
        return executeDeepLink(context, DeepLink.Companion.create(deepLink.getUrl(), params, options));
    }

    public static WPAPIDeepLinkExecuteResult executeDeepLinkUrl(Context context, String url, Map<DeepLinkParam, Object> params) {
        return executeDeepLink(context, DeepLink.Companion.create(url, params, null));
    }

    public static WPAPIDeepLinkExecuteResult executeWithOptions(Context context, String url, Set<DeepLinkOption> options) {
        return executeDeepLink(context, DeepLink.Companion.create(url, null, options));
    }

    public static WPAPIDeepLinkExecuteResult execute(Context context, DeepLink deepLink) {
        return executeDeepLink(context, deepLink);
    }

    public static WPAPIDeepLinkExecuteResult executeLink(Context context, IWPDeepLink deepLink) {
        return executeDeepLink(context, DeepLink.fromWPDeepLink(deepLink));
    }

    /**
     * Opens the deep link that waited for the login, if there is one; otherwise the callback, when
     * given, is not called here.
     */
    public static WPAPIDeepLinkExecuteResult executeDeepLink(Context context, DeepLinkHandler.DeepLinkCallback callback) {
        // Worked case: pending link L while the user is still not authenticated.
        // executePendingDeepLink clears the slot, executeDeepLink stores L again and returns
        // ExecutePendingLogin, and L then moves to defaultDeepLink with the slot emptied. With no
        // pending link, the result is ExecuteFailedUnknown and defaultDeepLink becomes null.
        WPAPIDeepLinkExecuteResult result = executePendingDeepLink(context);
        // While the login is still completing, the link goes on with the home screen instead.
        defaultDeepLink = result == WPAPIDeepLinkExecuteResult.ExecutePendingLogin ? pendingDeepLink : null;
        if (defaultDeepLink != null) {
            pendingDeepLink = null;
        }
        return result;
    }

    private static WPAPIDeepLinkExecuteResult executePendingDeepLink(Context context) {
        DeepLink deepLink = pendingDeepLink;
        if (deepLink == null) {
            return WPAPIDeepLinkExecuteResult.ExecuteFailedUnknown;
        }
        // The slot is cleared before the link runs so the same link is not replayed twice;
        // executeDeepLink puts it back if login is still needed.
        pendingDeepLink = null;
        return executeDeepLink(context, deepLink);
    }

    /**
     * Opens the deep link, telling the user when the feature can't be opened.
     */
    public static void openDeepLink(Context context, DeepLink deepLink) {
        WPAPIDeepLinkExecuteResult result = executeDeepLink(context, deepLink);
        // An alert appears only when the result gives a non-empty error message.
        String message = result.getErrorMessage(context);
        if (!StringValidator.isEmpty(message)) {
            AlertDialogs.showMessageText(context, message);
        }
    }

    public static void openDeepLink(Context context, String url) {
        openDeepLink(context, new DeepLink(url));
    }

    public static void openDeepLink(Context context, String url, Map<DeepLinkParam, ?> params, Set<DeepLinkOption> options) {
        // The parameters are copied into a new EnumMap, so the link gets a map of Object values it
        // owns, whatever map type the caller passed.
        Map<DeepLinkParam, Object> copy = new EnumMap<>(DeepLinkParam.class);
        if (params != null) {
            copy.putAll(params);
        }
        openDeepLink(context, DeepLink.Companion.create(url, copy, options));
    }

    public static void launchDeepLink(Context context, DeepLink deepLink) {
        openDeepLink(context, deepLink);
    }

    /**
     * Tells the user that the feature can't be opened for the other organization.
     */
    public static void showH2GUnsupportedAlert(Context context, DeepLink deepLink, AlertDialogs.SingleButtonCallback callback) {
        // The message is always the same resource; the caller's callback receives the dialog's
        // button and dismiss events.
        AlertDialogs.showMessageWithCallback(context, R.string.wp_deeplink_h2g_unsupported, callback);
    }

    public static void handleH2GUnsupportedDeepLink(Context context, DeepLink deepLink, AlertDialogs.SingleButtonCallback callback) {
        showH2GUnsupportedAlert(context, deepLink, callback);
    }
    //endregion

    //region Pending deep links
    public static boolean hasPendingLink() {
        return pendingDeepLink != null;
    }

    public static boolean hasDeepLink() {
        return hasPendingLink();
    }

    /**
     * @return Where the pending deep link came from, or null if none is pending.
     */
    public DeepLinkContext getCurrentContext() {
        // An instance method that reads the shared static slot, so every instance gives the same
        // answer.
        return pendingDeepLink == null ? null : pendingDeepLink.getContext();
    }

    /**
     * @return The URL and query parameters of the pending deep link, empty if none is pending.
     */
    public static Map<String, String> getDeepLinkInfo() {
        Map<String, String> info = new HashMap<>();
        if (pendingDeepLink != null) {
            info.put("url", pendingDeepLink.getUrl());
            Uri uri = Uri.parse(pendingDeepLink.getUrl());
            for (String name : uri.getQueryParameterNames()) {
                info.put(name, uri.getQueryParameter(name));
            }
        }
        return info;
    }
    //endregion

    //region Push notifications
    /**
     * @return The values of the notification's JSON payload.
     */
    public static Map<String, String> parsePushNotificationDetails(String payload) {
        Map<String, String> details = new HashMap<>();
        // Empty text, or text that is not a JSON object, gives an empty map instead of an
        // exception.
        if (StringValidator.isEmpty(payload)) {
            return details;
        }
        try {
            JSONObject json = new JSONObject(payload);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString turns non-string values into text, so {"customerID": 12} gives "12".
                details.put(key, json.optString(key));
            }
        } catch (JSONException ignored) {
        }
        return details;
    }

    /**
     * @return The deep link a push message carries (its payload's "url"), or null.
     */
    public static DeepLink getDeepLink(RemoteMessage message) {
        // A message without a "payload" entry, or whose payload has no "url", gives null.
        Map<String, String> payload = parsePushNotificationDetails(message.getData().get("payload"));
        String url = payload.get("url");
        if (StringValidator.isEmpty(url)) {
            return null;
        }
        // A pushed link is marked as coming from a push notification, takes its OrgId from
        // "customerID" when present, and always asks to switch the person context.
        Map<DeepLinkParam, Object> params = new EnumMap<>(DeepLinkParam.class);
        params.put(DeepLinkParam.Context, DeepLinkContext.PushNotification);
        if (payload.containsKey("customerID")) {
            params.put(DeepLinkParam.OrgId, payload.get("customerID"));
        }
        Set<DeepLinkOption> options = new HashSet<>();
        options.add(DeepLinkOption.SwitchPersonContext);
        return DeepLink.Companion.create(url, params, options);
    }

    public static WPAPIDeepLinkExecuteResult executeRemoteMessage(Context context, RemoteMessage message) {
        DeepLink deepLink = getDeepLink(message);
        // A push message that carries no usable URL is reported as a badly formatted notification;
        // it is never stored as pending.
        return deepLink == null ? WPAPIDeepLinkExecuteResult.ExecuteFailedInvalidPushNotificationFormat : executeDeepLink(context, deepLink);
    }
    //endregion

    //region IDeepLinkComponentAPI
    @Override
    public IDeepLink createDeepLink(DeepLinkFeatureIdentifier identifier, Map<String, String> queryParameters) {
        return createDeepLink(SCHEME, identifier, queryParameters);
    }

    @Override
    public IDeepLink createDeepLinkWithFlag(DeepLinkFeatureIdentifier identifier, Map<String, String> queryParameters, boolean isFromFeatureAndCodeModule) {
        DeepLink deepLink = createDeepLink(SCHEME, identifier, queryParameters);
        if (isFromFeatureAndCodeModule) {
            // The link's option set is changed in place after it has been built.
            deepLink.getOptions2().add(DeepLinkOption.FromFeatureAndCodeModule);
        }
        return deepLink;
    }

    @Override
    public IDeepLink getDeepLink(Uri uri) {
        return new DeepLink(uri.toString());
    }

    @Override
    public IDeepLink parseDeepLink(Uri uri) {
        return getDeepLink(uri);
    }

    @Override
    public IDeepLink constructDeepLinkFromUri(Uri uri) {
        return getDeepLink(uri);
    }

    @Override
    public Intent buildDeepLinkIntent(String url, Context context) {
        return getIntentForUrl(url, context);
    }

    @Override
    public ComponentAccessResult checkDeepLinkAccess(String url, IPEPatient patient) {
        // When the patient is not an IWPPerson, the session's current person is checked instead;
        // the result is then converted to the component's access type.
        return checkAccess(url, patient instanceof IWPPerson ? (IWPPerson) patient : Session.getCurrentPerson()).componentValue();
    }

    @Override
    public void openDeepLink(Context context, IDeepLink deepLink) {
        openDeepLink(context, DeepLink.fromDeepLink(deepLink));
    }

    @Override
    public void handleDeepLink(Context context, String url) {
        openDeepLink(context, url);
    }

    @Override
    public void handleDeepLinkInFragment(Context context, IDeepLink deepLink, int requestCode, Fragment fragment) {
        // With an intent, the fragment gets onActivityResult with requestCode. Without one,
        // openDeepLink runs the normal path, which stores the link or tells the user why it could
        // not be opened.
        Intent intent = DeepLinkRouter.Helper.createIntent(DeepLink.fromDeepLink(deepLink), context);
        if (intent != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            openDeepLink(context, deepLink);
        }
    }

    @Override
    public void routeDeepLink(Context context, String url, Map<DeepLinkParam, ?> parameters, Set<DeepLinkOption> options) {
        openDeepLink(context, url, parameters, options);
    }

    @Override
    public IDeepLink getPendingDeepLink() {
        return pendingDeepLink;
    }

    @Override
    public String getPendingDeepLinkOrgId() {
        // The login page selects the organization a waiting link names (its orgid).
        return pendingDeepLink == null ? null : pendingDeepLink.getOrgId();
    }

    @Override
    public String getDeepLinkScheme() {
        return getPendingDeepLinkOrgId();
    }

    @Override
    public void reloadDeepLinks() {
        // The pending deep link is only kept in memory, so there is nothing to read again.
    }

    @Override
    public void clearDeepLinks() {
        // Only the pending link is cleared; defaultDeepLink keeps its value.
        pendingDeepLink = null;
    }
    //endregion
}
