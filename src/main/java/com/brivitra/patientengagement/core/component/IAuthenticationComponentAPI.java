/*
 * Declares the authentication services other components use: two-factor opt-in and enrollment
 * screens, restricted access tokens that unlock one feature without a full login, favorite
 * organizations from the phonebook, and the feature load status after login. Nested types carry
 * the data: IPhonebookEntry describes an organization and its saved login choices, the token and
 * two-factor interfaces expose results, listeners receive asynchronous outcomes, and LoginRequest
 * bundles one attempt's credentials. Restricted access tokens are keyed by
 * RestrictedAccessTokenType, whose value differs from its ordinal.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

/**
 * Interface to interact with the Authentication component: two-factor authentication, restricted
 * access tokens and the organizations of the phonebook.
 */
public interface IAuthenticationComponentAPI extends IComponentAPI {

    /**
     * Two overloads: this one starts from two-factor settings already loaded, the next from an
     * access token with a non-null user context.
     */
    Fragment getFragmentForTwoFactorOptIn(UserContext userContext, ITwoFactorInformation twoFactorInformation);

    Fragment getFragmentForTwoFactorOptIn(@NonNull UserContext userContext, String accessToken);

    Fragment getFragmentForTwoFactorOnboarding(UserContext userContext, ITwoFactorInformation twoFactorInformation);

    Intent getIntentForTwoFactorAuthentication(Context context, UserContext userContext, ITwoFactorInformation twoFactorInformation);

    Intent getIntentForTwoFactorEnrollment(Context context, UserContext userContext, ITwoFactorInformation twoFactorInformation);

    boolean supportsTwoFactorOptIn(UserContext userContext);

    /**
     * Results arrive through the listeners, not a return value; on success the listener receives
     * the ITwoFactorInformation that the intent and fragment methods above take.
     */
    void loadTwoFactorInformation(UserContext userContext, OnWebServiceCompleteListener<ITwoFactorInformation> onWebServiceCompleteListener,
                                  OnWebServiceErrorListener onWebServiceErrorListener);

    /**
     * The callback is marked nullable; when one is given it receives a Boolean result.
     */
    void getFullFeatureAccessInformation(@NonNull Context context, @Nullable Consumer<Boolean> callback);

    boolean isBiometricAvailable(@NonNull Context context);

    void clearCurrentRestrictedAccessSession();

    boolean hasCurrentRestrictedAccessSession();

    String getSamlToken();

    IPETheme getCurrentPreLoginTheme();

    /**
     * Favorites are written and read as whole lists of phonebook entries.
     */
    void setFavoritedOrgs(List<IPhonebookEntry> favorites);

    List<IPhonebookEntry> getFavoritedOrgs();

    void executeOrgSelectDeeplink(Context context, String orgId);

    /**
     * Creation reports success or an error message through the listener instead of returning a
     * value; the recreate call below has the same signature and listener.
     */
    void createRestrictedAccessToken(Context context, UserContext userContext, RestrictedAccessTokenType type, String username,
                                     ICreateRestrictedAccessTokenListener listener);

    void recreateRestrictedAccessTokenIfNeeded(Context context, UserContext userContext, RestrictedAccessTokenType type, String username,
                                               ICreateRestrictedAccessTokenListener listener);

    IRestrictedAccessToken getRestrictedAccessToken(RestrictedAccessTokenType type);

    /**
     * Unlike getRestrictedAccessToken, this check also takes an organization id, so the answer
     * depends on the organization as well as the type.
     */
    boolean hasRestrictedAccessToken(RestrictedAccessTokenType type, String orgId);

    IPEOrganization getCurrentRestrictedAccessOrganization();

    /**
     * The outcome arrives through IRestrictedAccessTokenLoginListener, which gets a PatientContext
     * on success and a message on error.
     */
    void loginWithRestrictedAccessToken(Context context, RestrictedAccessTokenType type, IPhonebookEntry phonebookEntry, IPETheme theme,
                                        IRestrictedAccessTokenLoginListener listener);

    /**
     * Removal comes in two forms: this one takes only the type, while the next also takes a
     * UserContext to remove the token from the server too.
     */
    void removeRestrictedAccessTokenFromDevice(RestrictedAccessTokenType type);

    void removeRestrictedAccessTokenFromDeviceAndServer(RestrictedAccessTokenType type, UserContext userContext);

    /**
     * The status is looked up by patient id; FeatureLoadStatus below lists its values.
     */
    FeatureLoadStatus getFeatureLoadStatusForPatient(String patientId);

    /**
     * How far the features of a patient have been loaded after login.
     */
    enum FeatureLoadStatus {
        UNKNOWN,
        LOADING,
        PARTIALLY_LOADED,
        FULLY_LOADED,
        FAILED;

        /**
         * @return The status with the given ordinal, or UNKNOWN for any other value.
         */
        public static FeatureLoadStatus fromValue(int value) {
            // Lookup is by ordinal, so the order of the constants is part of the contract:
            // fromValue(3) gives FULLY_LOADED, while -1 or 5 give UNKNOWN. Inserting or reordering
            // constants changes what stored numbers mean.
            FeatureLoadStatus[] values = values();
            return (value >= 0 && value < values.length) ? values[value] : UNKNOWN;
        }
    }

    /**
     * The kind of identifier an account id is.
     */
    enum IDType {
        UNKNOWN,
        REL_ID;

        /**
         * @return The type with the given ordinal, or UNKNOWN for any other value.
         */
        public static IDType fromValue(int value) {
            // Same ordinal lookup: 1 gives REL_ID, while 0 and out-of-range values give UNKNOWN.
            IDType[] values = values();
            return (value >= 0 && value < values.length) ? values[value] : UNKNOWN;
        }
    }

    /**
     * The features a restricted access token can be created for.
     */
    enum RestrictedAccessTokenType {
        /**
         * The ordinal is 0 but the value is 1, so code that exchanges this type must use getValue,
         * not the ordinal; the ordinal lookup used by the enums above would not fit here.
         */
        PreloginCovidStatus(1);

        private final int value;

        RestrictedAccessTokenType(int value) {
            this.value = value;
        }

        /**
         * @return The token type the server knows this feature by.
         */
        public int getValue() {
            return value;
        }
    }

    /**
     * An organization of the phonebook that a user can log in to.
     */
    interface IPhonebookEntry {

        String getOrgId();

        String getIdentifier();

        String getDxoId();

        String getOrganizationName();

        String getWebsiteName();

        String getMyChartBrandName();

        String getDisplayName();

        /**
         * @return The base URL of the organization's server.
         */
        String getUrl();

        String getLoginUrl();

        String getLoginConfigUrl();

        String getImageUrl();

        Bitmap getLogo();

        String getWebsiteBrandingUrl();

        String getPasswordHintText();

        String getUsernameHintText();

        String getAllowedLanguages();

        String getDefaultLanguage();

        String getFormatterLocaleString();

        String getSupportEmail();

        String getSupportPhone();

        String getFaqUrl();

        /**
         * @return The hosts that the pages of the organization shown before login may load from.
         */
        Collection getAllowedHosts();

        boolean hasSupportContactInfo();

        boolean isPreloginBuild();

        /**
         * Whether biometric login is available and whether it is enabled are separate queries, and
         * both need a Context.
         */
        boolean isBiometricLoginAvailable(Context context);

        boolean isUsernamePasswordLoginEnabled();

        boolean isSamlLoginSecondaryMethod();

        /**
         * @return Whether the device has a passcode for the organization.
         */
        boolean isLocked();

        /**
         * @return Whether the username is remembered for the organization.
         */
        boolean isSecure();

        void setSaveUsernameEnabled(boolean enabled);

        void saveUsername(String username);

        /**
         * Forgets the saved username.
         */
        void reset();

        String getSavedUsername();

        boolean isBiometricLoginEnabled(Context context);

        void clearPasscodeLogin(Context context);

        void clearBiometricLogin(Context context);

        void clearSecondaryLoginMethods(Context context);

        int getBarTextColor(Context context);

        int getBarTintColor(Context context);

        int getResolvedLoginBackgroundColor(Context context);

        int getStatusBarTintColor(Context context);

        int getNeutralButtonColor(Context context);

        int getBarButtonColor(Context context);

        int getNeutralButtonTextColor(Context context);

        /**
         * The defaults here only forward to abstract methods above, so implementers need supply
         * only the abstract ones.
         */
        default String getSupportFaqUrl() {
            return getFaqUrl();
        }

        default String getSupportPhoneNumber() {
            return getSupportPhone();
        }

        /**
         * The URL of the organization's login configuration.
         */
        default String getColorHex() {
            return getLoginConfigUrl();
        }

        /**
         * The URL of the organization's logo.
         */
        default String getPhoneNumber() {
            return getImageUrl();
        }

        default Collection getPatientIds() {
            return getAllowedHosts();
        }

        /**
         * Because these forward, isPasscodeEnabled matches isLocked and shouldRememberUsername
         * matches isSecure unless an implementer overrides the defaults.
         */
        default boolean isPasscodeEnabled() {
            return isLocked();
        }

        default boolean shouldRememberUsername() {
            return isSecure();
        }

        default void setRememberUsername(boolean remember) {
            setSaveUsernameEnabled(remember);
        }

        default void setSelected(boolean selected) {
            setSaveUsernameEnabled(selected);
        }

        default void setLabel(String username) {
            saveUsername(username);
        }

        default void clearSavedUsername() {
            reset();
        }
    }

    /**
     * A token that gives access to one feature without a full login.
     */
    interface IRestrictedAccessToken {

        String getOrgId();

        String getUsername();

        /**
         * @return Whether the token, username and organization id all have values.
         */
        boolean hasValues();
    }

    /**
     * The two-factor authentication settings of a user.
     */
    interface ITwoFactorInformation {

        boolean allowOptIn();

        boolean allowOptInTOTP();

        boolean isEmailDeliveryConfigured();

        boolean isSMSDeliveryConfigured();

        boolean isOptedIn();

        boolean isOptedInTOTP();
    }

    /**
     * Receives the result of creating a restricted access token.
     */
    interface ICreateRestrictedAccessTokenListener {

        void onSuccess();

        void onCreateError(String errorMessage);
    }

    /**
     * Receives the result of a login with a restricted access token.
     */
    interface IRestrictedAccessTokenLoginListener {

        void onLoginSuccess(PatientContext patientContext);

        void onLoginError(String message);

        /**
         * These defaults forward to onLoginSuccess and onLoginError, so implementers supply only
         * those two and calls by either name reach them.
         */
        default void onLoginSucceeded(PatientContext patientContext) {
            onLoginSuccess(patientContext);
        }

        default void onLoginFailed(String message) {
            onLoginError(message);
        }
    }

    /**
     * The credentials of one login attempt at an organization.
     */
    class LoginRequest {

        /**
         * What the credential of the request is.
         */
        public enum AuthType {
            /**
             * Tells how the credential string is to be read: a password, a token, an OAuth token
             * or a device token.
             */
            PASSWORD,
            TOKEN,
            OAUTH_TOKEN,
            DEVICE_TOKEN
        }

        /**
         * All fields are final and set once in the constructor, so the request's references cannot
         * be changed after creation.
         */
        private final IPhonebookEntry entry;
        private final String username;
        private final String credential;
        private final AuthType authType;
        private final boolean keepSignedIn;
        private final boolean autoLogin;
        /**
         * Null when the request was built without a secondary login method.
         */
        private final IMyChartRefComponentAPI.SecondaryLoginMethod secondaryMethod;

        public LoginRequest(IPhonebookEntry entry, String username, String credential, AuthType authType, boolean keepSignedIn) {
            // The shorter constructors chain to the full one, with autoLogin false and no
            // secondary method.
            this(entry, username, credential, authType, keepSignedIn, false, null);
        }

        public LoginRequest(IPhonebookEntry entry, String username, String credential, AuthType authType, boolean keepSignedIn,
                            boolean autoLogin) {
            this(entry, username, credential, authType, keepSignedIn, autoLogin, null);
        }

        public LoginRequest(IPhonebookEntry entry, String username, String credential, AuthType authType, boolean keepSignedIn,
                            boolean autoLogin, IMyChartRefComponentAPI.SecondaryLoginMethod secondaryMethod) {
            this.entry = entry;
            this.username = username;
            this.credential = credential;
            this.authType = authType;
            this.keepSignedIn = keepSignedIn;
            this.autoLogin = autoLogin;
            this.secondaryMethod = secondaryMethod;
        }

        public IPhonebookEntry getEntry() {
            return entry;
        }

        public String getUsername() {
            return username;
        }

        public String getCredential() {
            return credential;
        }

        public AuthType getAuthType() {
            return authType;
        }

        public boolean getKeepSignedIn() {
            return keepSignedIn;
        }

        public boolean getAutoLogin() {
            return autoLogin;
        }

        public Optional<IMyChartRefComponentAPI.SecondaryLoginMethod> getSecondaryMethod() {
            // A null secondary method, as the shorter constructors store, comes back as
            // Optional.empty() rather than null.
            return Optional.ofNullable(secondaryMethod);
        }
    }
}
