package epic.mychart.android.library.utilities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.component.IH2GManageMyAccountComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.ui.CommunityDataSourceRefreshView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.community.GetCommunityUpdateStatusResponse;
import epic.mychart.android.library.community.WebCommunityManageMyAccountsActivity;
import epic.mychart.android.library.community.WebCommunityUpdateMyAccountsActivity;
import epic.mychart.android.library.customobjects.AvatarDrawable;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.images.ImageLoadListener;
import epic.mychart.android.library.images.ImageLoader2;
import epic.mychart.android.library.images.ImageSource;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.webapp.LoginTokenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Utilities related to H2G / Community.
 */
@SuppressWarnings("unchecked")
public final class CommunityUtil {

    /**
     * Consent status as stored in the session. Each constant carries the integer the server uses,
     * so the integers must stay stable even if the constants are reordered.
     */
    public enum CommunityConsentStatus {
        NoStatus(0), CommunityInactive(1), Prompt(2), CommunityActive(3);

        CommunityConsentStatus(int val) {
            _value = val;
        }

        /**
         * Unknown integers map to NoStatus instead of throwing, so any server value still yields a
         * usable status.
         */
        public static CommunityConsentStatus getEnum(int value) {
            for (CommunityConsentStatus v : values()) {
                if (v.getValue() == value) {
                    return v;
                }
            }

            return NoStatus;
        }

        public int getValue() {
            return _value;
        }

        private int _value;
    }

    /**
     * Link status for a single community organization. MissingDataDueToInactiveAccount uses 1000,
     * outside the 0 to 7 run, so code must compare by value, never by ordinal.
     */
    public enum CommunityLinkStatus {
        Blank(0), Success(1), SessionTokenRequested(2), SessionTokenObtained(3), SessionTokenFailed(4), TicketObtained(5), TicketFailed(6), DataRequestFailed(7), MissingDataDueToInactiveAccount(1000);

        CommunityLinkStatus(int val) {
            _value = val;
        }

        /**
         * Unknown integers fall back to Blank instead of throwing.
         */
        public static CommunityLinkStatus getEnum(int value) {
            for (CommunityLinkStatus v : values()) {
                if (v._value == value) {
                    return v;
                }
            }
            return Blank;
        }

        public int getValue() {
            return _value;
        }

        private int _value;

    }

    /**
     * Checks whether the URL may be displayed. Returns false if it is a page used to display an
     * error, which we don't want to display in the WebView.
     */
    public static boolean isErrorUrl(final String url) {
        // The default is true, so any URL that is neither err.asp nor an inside.asp error page
        // counts as displayable.
        boolean isError = true;

        Uri uri = Uri.parse(url);
        String lastSegment = uri.getLastPathSegment();

        // err.asp is never displayable, whatever its query string.
        if (!TextUtils2.isEmpty(lastSegment) && lastSegment.equalsIgnoreCase("err.asp")) {
            return false;
        }

        // For inside.asp only the first comma-separated mode value counts. For example, "error,x"
        // returns false, "x,error" returns true, and a missing mode returns true.
        if (!TextUtils2.isEmpty(lastSegment) && lastSegment.equalsIgnoreCase("inside.asp")) {
            String mode = uri.getQueryParameter("mode");
            if (mode != null) {
                // mode can be a comma-separated list...
                String[] modeValues = mode.split(",");
                // For a mode of "," the split gives an empty array, so this stays "" and the URL
                // is treated as displayable.
                String modeMyError = "";
                if (modeValues.length > 0) {
                    modeMyError = modeValues[0];
                }

                isError = !modeMyError.equalsIgnoreCase("error");
            }
        }

        return isError;
    }

    /**
     * @return True if H2G PP requests should happen asynchronously, otherwise false.
     */
    public static boolean isH2GAsyncLoadingEnabled() {
        return Session.hasFeatures2019(AuthenticateResponse.Available2019Features.H2GPP_ASYN_LOADING);
    }

    /**
     * @return True if H2G PP workflow update is enabled, otherwise false.
     */
    public static boolean isH2GWorkflowUpdateEnabled() {
        return Session.hasFeatures2022(AuthenticateResponse.Available2022Features.H2GPP_WORKFLOW_UPDATE);
    }

    /**
     * Broadcast that the community connections may have been updated.
     *
     * @param context The context to use when sending the broadcast.
     */
    public static void sendConnectionUpdateBroadcast(@NonNull Context context) {
        // Receivers match this exact action text, so the prefix and the name must stay in step
        // with the registered filters.
        BroadcastManager.sendBroadcastAction(context, "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#" + "ACTION_COMMUNITY_CONNECTION_UPDATE");
    }

    public static void sendCommunityDataUpdatingBroadcast(@NonNull Context context,
                                                          @Nullable GetCommunityUpdateStatusResponse getCommunityUpdateResponse, boolean updating) {

        // The status flag and the optional response travel in one Bundle, nested under a single
        // intent extra key.
        Bundle bundle = new Bundle();
        bundle.putBoolean("CommunityUtil#" + "BUNDLE_EXTRA_COMMUNITY_UPDATE_STATUS", updating);

        // A null response leaves its key absent, so receivers must handle the extra being missing.
        if (getCommunityUpdateResponse != null) {
            bundle.putSerializable("CommunityUtil#" + "BUNDLE_EXTRA_COMMUNITY_UPDATE_RESPONSE", getCommunityUpdateResponse);
        }

        Intent intent = new Intent("epic.mychart.android.library.broadcast.CommunityUtil#" + "ACTION_COMMUNITY_DATA_UPDATING");
        intent.putExtra("CommunityUtil#" + "EXTRA_COMMUNITY_DATA_UPDATE_RESULT", bundle);

        BroadcastManager.sendBroadcast(context, intent);
    }

    /**
     * Broadcast that we want the WP Refresh Banner to update.
     *
     * @param context The context to use when sending the broadcast.
     * @param info    Information on the refresh banner.
     */
    public static void sendRefreshBannerBroadcast(@NonNull Context context,
                                                  @NonNull CommunityDataSourceRefreshView.CommunityDataRefreshInfo info) {
        Intent intent = new Intent("epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#" + "ACTION_UPDATE_COMMUNITY_REFRESH_BANNER");
        intent.putExtra("IMyChartRefComponentAPI#" + "EXTRA_COMMUNITY_REFRESH_BANNER_INFO", info);
        BroadcastManager.sendBroadcast(context, intent);
    }

    /**
     * Generates a deep link that can be used to navigate to a community feature.
     *
     * @param featureIdentifier The identifier for the deep link.
     * @param wpErrorRid        The error RID for the workflow.
     * @param orgId             The ID of the organization associated with the workflow.
     */
    public static String buildCommunityDeepLink(@NonNull DeepLinkFeatureIdentifier featureIdentifier,
                                                @Nullable String wpErrorRid, @Nullable String orgId) {
        // Null ids are stored as null values. How they appear in the link is decided by
        // DeepLinkManager.
        Map<String, String> deepLinkParams = new HashMap<>();
        deepLinkParams.put("wprid", wpErrorRid);
        deepLinkParams.put("orgid", orgId);

        return DeepLinkManager.buildDeepLink("epichttp://", featureIdentifier, deepLinkParams);
    }

    /**
     * Marks the community consent status as active and refreshes the patient's alerts.
     *
     * @param context The context to use when refreshing the alert.
     */
    public static void showCommunityActiveAlert(@NonNull Context context) {
        // The status is set before the refresh, so the alert refresh runs with the active status
        // already in place.
        Session.setCommunityConsentStatus(CommunityConsentStatus.CommunityActive);
        AlertManager.getInstance()
                .refreshPatient(context, Session.getPatientAccess(0));
    }

    /**
     * Loads the logo in the context of the organization associated to the result.
     *
     * @param context       The context to use for loading the logo information.
     * @param server        The organization with which to associate this result.
     * @param organizationImageView The image view to load.
     */
    public static void loadOrganizationLogo(@NonNull Context context,
                                            @NonNull final OrganizationInfo server,
                                            @NonNull final ImageView organizationImageView) {

        // The color is resolved once, outside the callback, and passed for both color arguments of
        // the round avatar.
        int color = ColorUtil2.getColor(context, R.color.wp_LightGrey);
        // The listener holds the image view until a callback fires. On failure it shows the
        // default external-data logo.
        ImageLoader2.loadImage(context, server, new ImageLoadListener() {
            @Override
            public void onLoaded(@NonNull BitmapDrawable loadedDrawable, @NonNull ImageSource source) {
                //Round avatar color
                AvatarDrawable drawable = new AvatarDrawable(context, color, color);
                drawable.setBitmap(loadedDrawable.getBitmap());

                organizationImageView.setImageDrawable(drawable);
            }

            @Override
            public void onFailed(@NonNull ImageSource source) {
                //Set avatar default image
                organizationImageView.setImageResource(R.drawable.wp_external_data_default_logo);
            }
        });
    }

    public static void showUpdateCompleteNotification(@NonNull Context context,
                                                      @Nullable String successUpdateLogos,
                                                      @Nullable String errorUpdateLogos) {

        // The nickname comes from the authenticate response, so without a session nothing is
        // shown.
        if (Session.getAuthenticateResponse() == null) {
            return;
        }

        boolean hasSuccessUpdateLogos = !StringUtils.isBlank(successUpdateLogos);
        boolean hasErrorUpdateLogos = !StringUtils.isBlank(errorUpdateLogos);
        // With both lists blank there is nothing to report, and no toast appears.
        if(!hasSuccessUpdateLogos && !hasErrorUpdateLogos) {
            return;
        }

        String brandName = Session.getBrandName();
        String userName =  Session.getAuthenticateResponse().getNickname();
        String message;
        // The three branches cover success only, error only, and both. The trailing "" fills the
        // last format argument of each string.
        if (hasSuccessUpdateLogos && !hasErrorUpdateLogos){
            message = context.getString(R.string.wp_community_update_complete_notification_title, brandName, successUpdateLogos, userName, "");
        } else if (!hasSuccessUpdateLogos) {
            // The error-only case shows its toast through ToastUtil and returns early. The other
            // two cases fall through to Toast.makeText.
            message = context.getString(R.string.wp_community_update_complete_with_error_notification_title, brandName, errorUpdateLogos, userName, "");
            ToastUtil.makeToastFromText(context, message, Toast.LENGTH_LONG).show();
            return;
        } else {
            message = context.getString(R.string.wp_community_update_complete_with_success_and_error_notification_title, brandName, successUpdateLogos, errorUpdateLogos, userName, "");
        }

        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * The name joins org id and user account id, so each user and organization pair gets its own
     * prefs file. It returns null when no server is set, and callers treat that as "no prefs".
     */
    public static String getUpdatingPrefsName() {
        if (Session.getServer() == null) {
            return null;
        }

        return "epic.mychart.android.library.utilities" + ".COMMUNITY_DATA_ISUPDATING_PREFS_PREFIX" + Session.getServer().getOrgId() + Session.getUserAccountId();
    }

    /**
     * This creates an intent to open the manage external accounts activity. It is either the old
     * externally hosted browser, or the new native Community Update activity. If ManageExternalAccounts
     * is not enabled it will instead return a null intent.
     * @param context the current Android context
     * @param communityContext see IH2GManageMyAccountComponentAPI
     * @return intent to open the correct Community Update activity, or null if Accounts is not enabled
     */
    public static Intent createManageAccountsIntent(@NonNull final Context context, @NonNull final IH2GManageMyAccountComponentAPI.CommunityUpdateContext communityContext)
    {
        // Returns null when the feature is off, so callers must check for null before starting an
        // activity.
        if (!isManageExternalAccountsEnabled()) {
            return null;
        }
        Intent myAccountsIntent = null;
        // The H2GPPR2D2 feature picks the native update activity; otherwise the older manage
        // activity is used.
        if (Session.hasFeatures2019(AuthenticateResponse.Available2019Features.H2GPPR2D2)) {
            myAccountsIntent = WebCommunityUpdateMyAccountsActivity.createUpdateIntent(context, communityContext);
        }
        else
        {
            myAccountsIntent = WebCommunityManageMyAccountsActivity.createLinkOrgIntent(context,communityContext);
        }
        return myAccountsIntent;
    }

    /**
     * Gets a list of all the active community updating requests.
     * @param context -- the application context
     * @return an empty list if nothing is updating or the prefs name is unavailable
     */
    public static List<String> getUpdatingPrefKeys(@NonNull Context context) {
        // Always returns a new list, which is empty when there is no prefs name or nothing is
        // stored.
        List<String> result = new ArrayList<>();

        final String prefsName = getUpdatingPrefsName();
        if (prefsName == null){
            // couldn't get prefs name
            return result;
        }

        // which requests are updating
        SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
        Map<String, ?> map = prefs.getAll();

        for (String key : map.keySet()){
            result.add(key);
        }
        return result;
    }

    /**
     * Checks if Manage External Accounts is enabled
     */
    public static boolean isManageExternalAccountsEnabled() {
        // All three checks must pass. They run in order and stop at the first false.
        return Session.hasFeatures2018(AuthenticateResponse.Available2018Features.COMMUNITY_MANAGE_EXTERNAL_ACCOUNTS)
                && Session.matchesPatient("MANAGEEXTERNALACCOUNTS", Session.getUserAsPatient())
                && LoginTokenHelper.isNppMobileOptimizedJumpAvailable(Session.isSelfAccount());
    }

    public static void sendRefreshH2GDataBroadcast(@NonNull Context context) {
        BroadcastManager.sendBroadcastAction(context, "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#"
                + "ACTION_REFRESH_H2G_DATA");
    }

    /**
     * Broadcast that the R2D2 page should be refreshed
     *
     * @param context The context to use when sending the broadcast.
     */
    public static void sendRefreshR2D2Broadcast(@NonNull Context context) {
        BroadcastManager.sendBroadcastAction(context,"epic.mychart.android.library.broadcast.CommunityUtil#"+"ACTION_REFRESH_R2D2_PAGE");
    }

    /**
     * updating is a boxed Boolean that gets unboxed below, so it must not be null. A null
     * communityIds falls back to the stored value.
     */
    public static void updateUpdatingPref(@NonNull Context context, Boolean updating,
                                          @NonNull String prefKey, @Nullable String communityIds) {
        final String prefsName = getUpdatingPrefsName();
        if (prefsName == null) {
            // couldn't get updating string
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
        if (communityIds == null){
            communityIds = prefs.getString(prefKey, null);
        }

        // With no ids passed and none stored, nothing is written. Removing a key that was never
        // stored is a no-op.
        if (communityIds == null) {
            // communityIds are not present, nothing to update
            return;
        }

        // apply() writes asynchronously, so a read straight after may still see the old prefs on
        // disk, but the in-memory prefs are already updated.
        if (updating){
            prefs.edit().putString(prefKey, communityIds).apply();
        } else {
            prefs.edit().remove(prefKey).apply();
        }
    }

    /**
     * Returns false when either the context or its organization is null.
     */
    public static boolean shouldUseOrgLogo(@Nullable OrganizationContext organizationContext) {
        if (organizationContext != null) {
            IPEOrganization organization = organizationContext.getOrganization();
            if (organization != null) {
                return organization.isFeatureAvailable(SupportedFeature.SHOULD_USE_ORG_LOGO_CE);
            }
        }
        return false;
    }
}
