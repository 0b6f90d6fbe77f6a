package com.brivitra.patientengagement.authentication.utilities;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.authentication.models.RestrictedAccessToken;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.utilities.StringUtils;

/**
 * Persists restricted-access credentials through the MyChartRef component API, keyed per token
 * type. When that API is unavailable, reads return null or false and writes do nothing.
 */
public class RestrictedAccessTokenStore {

    /**
     * Gets a restricted access token
     * @param tokenType  token type
     * @return restricted access token if found or null
     */
    @Nullable
    public static RestrictedAccessToken getToken(@NonNull IAuthenticationComponentAPI.RestrictedAccessTokenType tokenType) {
        IMyChartRefComponentAPI api = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (api == null) {
            return null;
        }
        // The token is read with the flag set to true, while username and org ID use false. This
        // matches the flags saveToken writes with.
        String tokenValue = api.getEncryptedValue(getTokenKey(tokenType), true);
        String usernameValue = api.getEncryptedValue(getUsernameKey(tokenType), false);
        String organizationIdValue = api.getEncryptedValue(getOrgIdKey(tokenType), false);
        // All three values must be non-blank. One blank piece makes the whole token absent.
        if (StringUtils.isBlank(tokenValue) || StringUtils.isBlank(usernameValue) || StringUtils.isBlank(organizationIdValue)) {
            return null;
        }
        return new RestrictedAccessToken(tokenType, tokenValue, usernameValue, organizationIdValue);
    }

    /**
     * Gets the key to store auth token
     */
    private static String getTokenKey(@NonNull IAuthenticationComponentAPI.RestrictedAccessTokenType tokenType) {
        // Keys end with the token type value between '#' markers, so each type gets its own slot.
        // Changing these strings orphans previously saved values.
        return "com.brivitra.patientengagement.authentication.utilities.RestrictedAccessTokenUtilities.#restricted_access_tokens#" + tokenType.getValue() + "#";
    }

    /**
     * Gets the key to store orgId
     */
    private static String getOrgIdKey(@NonNull IAuthenticationComponentAPI.RestrictedAccessTokenType tokenType) {
        return "com.brivitra.patientengagement.authentication.utilities.RestrictedAccessTokenUtilities.#restricted_access_token_orgid#" + tokenType.getValue() + "#";
    }

    /**
     * Gets the key to store username
     */
    private static String getUsernameKey(@NonNull IAuthenticationComponentAPI.RestrictedAccessTokenType tokenType) {
        return "com.brivitra.patientengagement.authentication.utilities.RestrictedAccessTokenUtilities.#restricted_access_token_username#" + tokenType.getValue() + "#";
    }

    /**
     * Checks if we already have a stored access token for a given type
     * @param tokenType token type
     * @param orgId org id, optional param to narrow down types further.  Pass null for no orgId check.
     * @return true if a token exists for the current org.  false otherwise.
     */
    public static boolean hasValidToken(@NonNull IAuthenticationComponentAPI.RestrictedAccessTokenType tokenType,
                                        @Nullable String orgId) {
        IMyChartRefComponentAPI api = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (api == null) {
            return false;
        }
        RestrictedAccessToken token = getToken(tokenType);
        if (token == null || !token.hasValues()) {
            return false;
        }
        // A blank orgId, not just null, skips the organization check.
        if (StringUtils.isBlank(orgId)) {
            return true;
        }
        return StringUtils.equalsNullSafe(token.getOrgId(), orgId);
    }

    /**
     * Removes a stored restricted access token.
     *
     * @param tokenType token type
     */
    public static void clearToken(@NonNull IAuthenticationComponentAPI.RestrictedAccessTokenType tokenType) {
        // The in-memory session is cleared first, so it is emptied even when the API lookup below
        // fails.
        RestrictedAccessSession.getInstance().clear();
        IMyChartRefComponentAPI api = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (api == null) {
            return;
        }
        api.setPreferredOrgId(getTokenKey(tokenType));
        api.setPreferredOrgId(getUsernameKey(tokenType));
        api.setPreferredOrgId(getOrgIdKey(tokenType));
    }

    /**
     * Saves a restricted access token
     * @param context Android context
     * @param tokenType token type
     * @param accessToken token value
     * @param username username
     * @param orgId organization id
     */
    public static void saveToken(@NonNull Context context,
                                 @NonNull IAuthenticationComponentAPI.RestrictedAccessTokenType tokenType,
                                 @NonNull String accessToken,
                                 @NonNull String username,
                                 @NonNull String orgId) {
        IMyChartRefComponentAPI api = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (api == null) {
            return;
        }
        // The setup flow is launched before the credentials are saved.
        api.launchSetupFlow(context);
        // The token uses the true flag; getToken reads it back with the same flag.
        api.saveLoginCredentials(accessToken, getTokenKey(tokenType), true);
        api.saveLoginCredentials(username, getUsernameKey(tokenType), false);
        api.saveLoginCredentials(orgId, getOrgIdKey(tokenType), false);

    }

}
