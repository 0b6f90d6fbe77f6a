package com.brivitra.patientengagement.authentication.login.models;

import android.util.Base64;

import com.brivitra.patientengagement.authentication.login.utilities.LoginStatus;
import com.brivitra.patientengagement.authentication.models.SessionTicket;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Response body of a login call, filled by Gson from the server's JSON keys; the unannotated
 * fields further down are never read from JSON and start at their defaults until the login flow
 * sets them.
 */
public class AuthenticateResponse {

    /**
     * Kept as the raw int; getStatus maps it through LoginStatus.fromInt so an unlisted code does
     * not fail deserialization.
     */
    @SerializedName("Status")
    private int _status;

    @SerializedName("DisplayName")
    private String _displayName;

    @SerializedName("Name")
    private String _name;

    @SerializedName("NowContextID")
    private String _nowContextID;

    @SerializedName("Ticket")
    private String _ticket;

    @SerializedName("SamlToken")
    private String _samlToken;

    @SerializedName("HomeURL")
    private String _homeUrl;

    @SerializedName("AuthUsername")
    private String _authUsername;

    /**
     * Sent in minutes; getTicketTimeout converts to milliseconds, so read it only through that
     * getter.
     */
    @SerializedName("TicketTimeout")
    private long _ticketTimeout;

    /**
     * Sent in minutes like TicketTimeout; getDeviceTimeout returns milliseconds.
     */
    @SerializedName("DeviceTimeout")
    private long _deviceTimeout;

    /**
     * Raw encryption method code; getMethod maps it and yields null for any code outside 1 and 2,
     * including the Gson default 0 when the key is absent.
     */
    @SerializedName("Method")
    private int _method;


    @SerializedName("ColorIndex")
    private int _colorIndex;

    @SerializedName("PhotoBlobResourceTicket")
    private String _photoBlobResourceTicket;

    @SerializedName("AccountID")
    private String _accountID;

    @SerializedName("ShowNonProductionWarning")
    private boolean _showNonProductionWarning;

    /**
     * Gson fills this from the JSON "Photo" value; getPhotoBase64 re-encodes it and caches the
     * result.
     */
    @SerializedName("Photo")
    private byte[] _photo;

    /**
     * Left null when the key is absent or holds an unknown name; getAccountIDType substitutes
     * UNKNOWN.
     */
    @SerializedName("AccountIDType")
    private IAuthenticationComponentAPI.IDType _accountIDType;

    @SerializedName("IsRestrictedToProxySubject")
    private boolean _isRestrictedToProxySubject;

    @SerializedName("AllowedHosts")
    private String[] _allowedHosts;

    @SerializedName("AllowedServiceAreas")
    private String[] _allowedServiceAreas;

    @SerializedName("DefaultLocale")
    private String _defaultLocale;

    @SerializedName("AllowedLocales")
    private String[] _allowedLocales;

    @SerializedName("ServerPrimaryLocale")
    private String _serverPrimaryLocale;

    @SerializedName("RequiresCopyrightLink")
    private boolean _requiresCopyrightLink;

    @SerializedName("TermsConditions")
    private String _termsConditions;

    @SerializedName("MyChartBrandingConfigurationUrl")
    private String _myChartBrandingConfigurationUrl;

    @SerializedName("BannerLogoFileName")
    private String _bannerLogoFileName;

    @SerializedName("ReadOnlyServer")
    private boolean _readOnlyServer;

    @SerializedName("LegalName")
    private String _legalName;

    /**
     * Raw terms code; getShowTerms maps unknown values to NewTerms, not DoNotShow.
     */
    @SerializedName("ShowTerms")
    private int _showTerms;

    /**
     * Each AvailableYYYYFeatures value is a bit mask; test bits with hasAvailableFeaturesHelper.
     */
    @SerializedName("Available2011Features")
    private long _available2011Features;

    @SerializedName("Available2012Features")
    private long _available2012Features;

    @SerializedName("Available2013Features")
    private long _available2013Features;

    @SerializedName("Available2014Features")
    private long _available2014Features;

    @SerializedName("Available2015Features")
    private long _available2015Features;

    @SerializedName("Available2016Features")
    private long _available2016Features;

    @SerializedName("Available2017Features")
    private long _available2017Features;

    @SerializedName("Available2018Features")
    private long _available2018Features;

    @SerializedName("Available2019Features")
    private long _available2019Features;

    @SerializedName("Available2020Features")
    private long _available2020Features;

    @SerializedName("Available2021Features")
    private long _available2021Features;

    @SerializedName("Available2022Features")
    private long _available2022Features;

    @SerializedName("Available2023Features")
    private long _available2023Features;

    @SerializedName("Available2024Features")
    private long _available2024Features;

    @SerializedName("FeatureInformation")
    private AccessInformation _featureInformation;

    /**
     * May be null after parsing; getFeatureLoadStatus substitutes UNKNOWN.
     */
    @SerializedName("FeatureLoadStatus")
    private IAuthenticationComponentAPI.FeatureLoadStatus _featureLoadStatus;

    @SerializedName("EducationContentSourceFlags")
    private String[] _educationContentSourceFlags;

    @SerializedName("IsAdmitted")
    private boolean _isAdmitted;

    @SerializedName("IsPatient")
    private boolean _isPatient;

    @SerializedName("IsInED")
    private boolean _isInED;

    @SerializedName("CommunityConsentStatus")
    private int _communityConsentStatus;

    @SerializedName("IsCareCompanionEnrolled")
    private boolean _isCareCompanionEnrolled;

    @SerializedName("LaunchedForTheUserContext")
    private boolean _launchedForTheUserContext;

    @SerializedName("AllowTrustedDevices")
    private boolean _allowTrustedDevices;

    @SerializedName("EncryptedAccountID")
    private String _encryptedAccountID;

    @SerializedName("IsUsingBluetoothBeacons")
    private boolean _isUsingBluetoothBeacons;

    @SerializedName("SsoUsernameForCache")
    private String _ssoUsernameForCache;

    @SerializedName("IsFinlandEnv")
    private boolean _isFinlandEnv;

    @SerializedName("MaskedEmail")
    private String _maskedEmail;

    @SerializedName("MaskedPhone")
    private String _maskedPhone;

    @SerializedName("TwoFactorStatus")
    private int _twoFactorStatus;

    /**
     * A single comma separated string, not an array; callers split it themselves.
     */
    @SerializedName("TwoFactorAllowedDestinations")
    private String _twoFactorAllowedDestinations;

    @SerializedName("CanRedirectToPasswordReset")
    private boolean _canRedirectToPasswordReset;

    @SerializedName("MaxPasswordResetTriesReached")
    private boolean _maxPasswordResetTriesReached;

    @SerializedName("RemoteProxyFollowUpRequired")
    private boolean _remoteProxyFollowUpRequired;

    /**
     * Lazy cache for getPhotoBase64; null means not yet computed, while "" means computed with no
     * photo.
     */
    private String _base64Photo;
    /**
     * Stays null until setPatientAccesses is called, so getPatientAccesses can return null.
     */
    private List<PatientAccess> _patientAccesses = null;
    private boolean _fullPatientAccessDone = false;
    private boolean _customStringsLoadingComplete = false;
    private boolean _brandingSettingsLoadedDone = false;
    private boolean _twoFactorSuccessful = false;
    private boolean _passwordExpiredSuccessful = false;
    private boolean _termsAndConditionsSuccessful = false;
    private boolean _myChartRefAsyncLoginDone = false;
    private boolean _secondaryLoginSetupSuccessful = false;
    /**
     * Only ever set to true here; there is no way to clear it on this object.
     */
    private boolean _oidcFederatedLogoutRequested = false;

    public boolean canRedirectToPasswordReset() {
        return _canRedirectToPasswordReset;
    }

    /**
     * Get the account ID of this user.
     *
     * @return the account ID of this user
     */
    public String getAccountID() {
        return _accountID;
    }

    /**
     * Gets the type of the account ID of this user.
     *
     * @return the type of the account ID of this user, or UNKNOWN if not set
     */
    public IAuthenticationComponentAPI.IDType getAccountIDType() {
        // Never returns null, unlike the raw field.
        return ValueDefaults.firstNonNull(_accountIDType, IAuthenticationComponentAPI.IDType.UNKNOWN);
    }

    /**
     * An array of hosts from which a web page may be loaded.
     *
     * @return An array of allowed hosts
     */
    public String[] getAllowedHosts() {
        return _allowedHosts;
    }

    /**
     * An array of service areas which a user may access.
     *
     * @return An array of allowed service areas
     */
    public String[] getAllowedServiceAreas() {
        return _allowedServiceAreas;
    }

    /**
     * An array of locales that may be used for this user.
     *
     * @return An array of allowed locales
     */
    public String[] getAllowedLocales() {
        return _allowedLocales;
    }

    /**
     * A string that may be shown to the user to represent who they are logged in as.
     *
     * @return username for the current user
     */
    public String getAuthUsername() {
        return _authUsername;
    }

    /**
     * Gets the available features.
     *
     * @return the available features
     */
    public long getAvailable2011Features() {
        return _available2011Features;
    }

    /**
     * Gets the available features.
     *
     * @return the available features
     */
    public long getAvailable2012Features() {
        return _available2012Features;
    }

    /**
     * Gets the available features.
     *
     * @return the available features
     */
    public long getAvailable2013Features() {
        return _available2013Features;
    }

    /**
     * Gets the available features.
     *
     * @return the available features
     */
    public long getAvailable2014Features() {
        return _available2014Features;
    }

    /**
     * Gets the available features.
     *
     * @return the available features
     */
    public long getAvailable2015Features() {
        return _available2015Features;
    }

    /**
     * Gets the available features.
     *
     * @return the available features
     */
    public long getAvailable2016Features() {
        return _available2016Features;
    }

    /**
     * Gets the available features.
     *
     * @return the available features
     */
    public long getAvailable2017Features() {
        return _available2017Features;
    }

    /**
     * Gets the available features.
     *
     * @return the available features
     */
    public long getAvailable2018Features() {
        return _available2018Features;
    }

    /**
     * Gets the available features.
     *
     * @return the available features
     */
    public long getAvailable2019Features() {
        return _available2019Features;
    }

    /**
     * Gets the available features.
     *
     * @return the available features
     */
    public long getAvailable2020Features() {
        return _available2020Features;
    }

    /**
     * Gets the available features.
     *
     * @return the available features
     */
    public long getAvailable2021Features() {
        return _available2021Features;
    }

    /**
     * Gets the available features.
     *
     * @return the available features
     */
    public long getAvailable2022Features() {
        return _available2022Features;
    }

    /**
     * Gets the available features.
     *
     * @return the available features
     */
    public long getAvailable2023Features() {
        return _available2023Features;
    }

    /**
     * Gets the available features.
     *
     * @return the available features
     */
    public long getAvailable2024Features() {
        return _available2024Features;
    }

    /**
     * The name of the logo to use for the app.
     *
     * @return The name of the logo to use for the app.
     */
    public String getBannerLogoFileName() {
        return _bannerLogoFileName;
    }

    public int getColorIndex() {
        return _colorIndex;
    }

    /**
     * Gets the community consent status.
     *
     * @return the community consent status
     */
    public int getCommunityConsentStatus() {
        return _communityConsentStatus;
    }

    /**
     * The default locale to use for the app.
     *
     * @return The default locale to use for the app.
     */
    public String getDefaultLocale() {
        return _defaultLocale;
    }

    /**
     * The amount of time, in Milliseconds,  before the device authorization expires.
     *
     * @return The amount of time before the device authorization expires.
     */
    public long getDeviceTimeout() {
        // the server sends minutes
        return (_deviceTimeout * 60000L);
    }

    /**
     * The name to show for the authenticated user.
     *
     * @return name of the authenticated user.
     */
    public String getDisplayName() {
        return _displayName;
    }

    /**
     * Flags indicating which Education content this organization has access to.
     *
     * @return feature flags
     */
    public String[] getEducationContentSourceFlags() {
        return _educationContentSourceFlags;
    }

    /**
     * The encrypted account ID of the account.
     *
     * @return the encrypted account ID of the account
     */
    public String getEncryptedAccountID() {
        return _encryptedAccountID;
    }

    /**
     * Information describing what features the caller can access.
     *
     * @return Feature access information
     */
    public AccessInformation getFeatureInformation() {
        return _featureInformation;
    }

    /**
     * Status of whether all features approved/available to the user could be loaded.
     *
     * @return Status of feature loading, or UNKNOWN if not set
     */
    public IAuthenticationComponentAPI.FeatureLoadStatus getFeatureLoadStatus() {
        return ValueDefaults.firstNonNull(_featureLoadStatus,
                IAuthenticationComponentAPI.FeatureLoadStatus.UNKNOWN);
    }

    /**
     * The base URL to use when calling the app service functions.
     *
     * @return The base URL to use when calling the app service functions.
     */
    public String getHomeUrl() {
        return _homeUrl;
    }

    /**
     * @return true if the user is restricted to items pertaining to the proxy subject.
     */
    public boolean getIsRestrictedToProxySubject() {
        return _isRestrictedToProxySubject;
    }

    /**
     * Indicates whether the caller logged in for the user context of a sub-user.
     *
     * @return True if the caller logged in for the user context of a sub-user.
     */
    public boolean getLaunchedForTheUserContext() {
        return _launchedForTheUserContext;
    }

    public String getLegalName() {
        return _legalName;
    }

    /**
     * The masked email address.
     *
     * @return The masked email address.
     */
    public String getMaskedEmail() {
        return _maskedEmail;
    }

    /**
     * The masked phone number.
     *
     * @return The masked phone number.
     */
    public String getMaskedPhone() {
        return _maskedPhone;
    }

    /**
     * Method by which the Ticket was encrypted.
     *
     * @return How the Ticket was encrypted.
     */
    public TicketEncryptionMethod getMethod() {
        return TicketEncryptionMethod.getEnum(_method);
    }

    /**
     * The url of the MyChart branding configuration.
     *
     * @return The url of the MyChart branding configuration.
     */
    public String getMyChartBrandingConfigurationUrl() {
        return _myChartBrandingConfigurationUrl;
    }

    public String getName() {
        return _name;
    }

    public String getNowContextID() {
        return _nowContextID;
    }


    public List<PatientAccess> getPatientAccesses() {
        return _patientAccesses;
    }

    /**
     * The user's profile photo.
     *
     * @return a byte array of the user's photo, if it exists, otherwise null.
     */
    public byte[] getPhoto() {
        return _photo;
    }

    /**
     * The user's profile photo, as a Base64 encoded string.
     *
     * @return a Base64 string of the user's photo, if it exists, otherwise an empty string.
     */
    public String getPhotoBase64() {
        // Computed once; later changes to the photo bytes are not reflected because the cached
        // string is returned first.
        if (_base64Photo != null) {
            return _base64Photo;
        }

        if (getPhoto() != null) {
            // Base64.DEFAULT inserts line breaks about every 76 output characters, so a large
            // photo yields a multi-line string.
            _base64Photo = Base64.encodeToString(getPhoto(), Base64.DEFAULT);
        } else {
            // Caching "" keeps a missing photo from being re-checked on every call and gives
            // callers a non-null value.
            _base64Photo = "";
        }
        return _base64Photo;
    }

    /**
     * The ticket for a blob to be used to retrieve the user's photo outside of the login processes.
     *
     * @return the ticket for the user's photo blob resource, if it exists
     */
    public String getPhotoBlobResourceTicket() {
        return _photoBlobResourceTicket;
    }

    public String getSamlToken() {
        return _samlToken;
    }

    /**
     * The primary locale to use for the server.
     *
     * @return The primary locale to use for the server.
     */
    public String getServerPrimaryLocale() {
        return _serverPrimaryLocale;
    }

    public TermsStatus getShowTerms() {
        return TermsStatus.getEnum(_showTerms);
    }

    /**
     * A string that may be used as the SSO username parameter when retrieving stored logins
     * from the credential cache.
     *
     * @return SSO username for the current user
     */
    public String getSsoUsernameForCache() {
        return _ssoUsernameForCache;
    }

    /**
     * The status of the login.
     *
     * @return The status of the login.
     */
    public LoginStatus getStatus() {
        return LoginStatus.fromInt(_status);
    }

    /**
     * The encrypted ticket.
     *
     * @return the encrypted ticket
     */
    public SessionTicket getTicket() {
        // Builds a new SessionTicket on each call; the method may be null when the server's code
        // is not recognised.
        return new SessionTicket(_ticket, getMethod());
    }

    /**
     * The amount of time, in Milliseconds, before the current session expires.
     *
     * @return The session expiration time.
     */
    public long getTicketTimeout() {
        // the server sends minutes
        return (_ticketTimeout * 60000L);
    }

    /**
     * The comma separated values containing the destinations that the user is allowed
     * to send the code to.
     *
     * @return The comma separated values with the allowed destinations.
     */
    public String getTwoFactorAllowedDestinations() {
        return _twoFactorAllowedDestinations;
    }

    /**
     * The status of two factor authentication.
     *
     * @return The status of two factor authentication.
     */
    public TwoFactorAuthenticationStatus getTwoFactorStatus() {
        return TwoFactorAuthenticationStatus.getEnum(_twoFactorStatus);
    }

    /**
     * True only when every bit of toCheck is set in available. Example: available 0b1011 with
     * toCheck 0b0011 gives true, and with 0b0110 gives false. A toCheck of 0 is always true.
     */
    public boolean hasAvailableFeaturesHelper(long available, long toCheck) {
        return (available & toCheck) == toCheck;
    }

    /**
     * Whether the patient has been admitted to the hospital.
     *
     * @return True if the patient has been admitted to the hospital.
     */
    public boolean isAdmitted() {
        return _isAdmitted;
    }

    /**
     * Whether trusted devices are allowed.
     *
     * @return whether trusted devices are allowed
     */
    public boolean isAllowTrustedDevices() {
        return _allowTrustedDevices;
    }

    /**
     * True if the branding settings for this login were successfully loaded before this login completed, false otherwise.
     *
     * @return True if the branding settings for this login were successfully loaded before this login completed, false otherwise.
     */
    public boolean isBrandingSettingsLoadedDone() {
        return _brandingSettingsLoadedDone;
    }

    /**
     * True if the caller has a Care Companion enrollment record, false otherwise.
     *
     * @return True if the caller has a Care Companion enrollment record, false otherwise.
     */
    public boolean isCareCompanionEnrolled() {
        return _isCareCompanionEnrolled;
    }

    /**
     * True if the custom strings for this login component have been loaded before this login completed, false otherwise.
     *
     * @return True if the custom strings for this login component have been loaded before this login completed, false otherwise.
     */
    public boolean isCustomStringsLoadingComplete() {
        return _customStringsLoadingComplete;
    }

    /**
     * Gets whether or not the server that is about to be logged into is a Finland environment.
     *
     * @return Whether or not the server that is about to be logged into is a Finland environment.
     */
    public boolean isFinlandEnv() {
        return _isFinlandEnv;
    }

    /**
     * @return True if patient access has been retrieved for this response.
     */
    public boolean isFullPatientAccessDone() {
        return _fullPatientAccessDone;
    }

    /**
     * Whether the patient is in the emergency department.
     *
     * @return True if the patient is in the emergency department.
     */
    public boolean isInED() {
        return _isInED;
    }

    /**
     * Whether the maximum password reset tries were reached.
     *
     * @return Whether the maximum password reset tries were reached.
     */
    public boolean isMaxPasswordResetTriesReached() {
        return _maxPasswordResetTriesReached;
    }

    /**
     * True if the MyChart Ref Async Login is done.
     *
     * @return True if the MyChart Ref Async Login is done.
     */
    public boolean isMyChartRefAsyncLoginDone() {
        return _myChartRefAsyncLoginDone;
    }

    /**
     * True if a logout from OIDC as a federated login provider was requested.
     *
     * @return True if a logout from OIDC as a federated login provider was requested.
     */
    public boolean isOIDCFederatedLogoutRequested() {
        return _oidcFederatedLogoutRequested;
    }


    /**
     * True if the login was completed with the user selecting to change their password when their password expired.
     */
    public boolean isPasswordExpiredSuccessful() {
        return _passwordExpiredSuccessful;
    }

    /**
     * Gets whether or not the login was a patient.
     *
     * @return whether the user is a patient of the organization
     */
    public boolean isPatient() {
        return _isPatient;
    }

    /**
     * Whether the server is read-only.
     */
    public boolean isReadOnlyServer() {
        return _readOnlyServer;
    }

    /**
     * @return True if a remote proxy follow-up is required.
     */
    public boolean isRemoteProxyFollowUpRequired() {
        return _remoteProxyFollowUpRequired;
    }

    /**
     * True if the login was completed with the user successfully logged in to a secondary method once a secondary login was enforced by the server/app.
     *
     * @return True if the login was completed with the user successfully logged in to a secondary method once a secondary login was enforced by the server/app.
     */
    public boolean isSecondaryLoginSetupSuccessful() {
        return _secondaryLoginSetupSuccessful;
    }

    /**
     * If true, the app should display a warning that the service is not a production environment.
     */
    public boolean isShowNonProductionWarning() {
        return _showNonProductionWarning;
    }

    /**
     * True if the login was completed with a successful acceptance of terms and conditions.
     *
     * @return True if the login was completed with a successful acceptance of terms and conditions.
     */
    public boolean isTermsAndConditionsSuccessful() {
        return _termsAndConditionsSuccessful;
    }

    /**
     * True if the login was completed with a user successfully logged in to a two-factor authentication method.
     *
     * @return True if the login was completed with a user successfully logged in to a two-factor authentication method.
     */
    public boolean isTwoFactorSuccessful() {
        return _twoFactorSuccessful;
    }

    /**
     * Gets whether or not Bluetooth Beacons are being used for this login.
     *
     * @return whether or not Bluetooth Beacons are being used for this login
     */
    public boolean isUsingBluetoothBeacons() {
        return _isUsingBluetoothBeacons;
    }

    /**
     * Whether or not a copyright link is required to be visible on the screen.
     */
    public boolean requiresCopyrightLink() {
        return _requiresCopyrightLink;
    }

    /**
     * Set the auth username for the user.
     *
     * @param username the String for the user's username
     */
    public void setAuthUsername(String username) {
        _authUsername = username;
    }

    /**
     * Sets whether or not the branding settings for this login were successfully done loading.
     */
    public void setBrandingSettingsLoadedDone(boolean value) {
        _brandingSettingsLoadedDone = value;
    }

    /**
     * Sets whether or not the custom strings for this login component have been loaded successfully and are available to be used in the app.
     */
    public void setCustomStringsLoadingComplete(boolean value) {
        _customStringsLoadingComplete = value;
    }

    /**
     * Sets whether or not a fullPatientAccess callout is done for this response.
     */
    public void setFullPatientAccessDone(boolean value) {
        _fullPatientAccessDone = value;
    }

    /**
     * Sets whether or not the MyChart Ref Async Login is done.
     */
    public void setMyChartRefAsyncLoginDone(boolean value) {
        _myChartRefAsyncLoginDone = value;
    }

    /**
     * One-way flag: there is no parameter and it can only be turned on.
     */
    public void setOIDCFederatedLogoutRequested() {
        _oidcFederatedLogoutRequested = true;
    }

    public void setPasswordExpiredSuccessful(boolean passwordExpiredSuccessful) {
        _passwordExpiredSuccessful = passwordExpiredSuccessful;
    }

    public void setPatientAccesses(List<PatientAccess> patientAccesses) {
        this._patientAccesses = patientAccesses;
    }

    public void setSecondaryLoginSetupSuccessful(boolean secondaryLoginSetupSuccessful) {
        this._secondaryLoginSetupSuccessful = secondaryLoginSetupSuccessful;
    }

    public void setTermsAndConditionsSuccessful(boolean termsAndConditionsSuccessful) {
        this._termsAndConditionsSuccessful = termsAndConditionsSuccessful;
    }

    public void setTwoFactorSuccessful(boolean twoFactorSuccessful) {
        this._twoFactorSuccessful = twoFactorSuccessful;
    }

    /**
     * The status of two-factor authentication.
     */
    public enum TwoFactorAuthenticationStatus {
        // The two factor status is unknown.
        Unknown(0),
        // The user has been sent a verification code.
        CodeSent(1),
        // The user does not require two-factor authentication.
        NotRequired(2),
        // The user does not have any destinations configured.
        NoDestinations(3),
        // The selected destination is invalid.
        InvalidDestination(4),
        // Two-factor authentication is disabled.
        Disabled(5),
        // The user must choose a destination.
        MustChooseDestination(6),
        // Couldn't obtain the user lock to check two-factor status.
        CouldNotObtainLock(7),
        // User hasn't been enrolled in two-factor yet
        EnrollmentRequired(8),
        // The user must acquire time-based tokens via a code generator
        ObtainTOTP(9);

        private final int _value;
        TwoFactorAuthenticationStatus(int value) {
            this._value = value;
        }

        /**
         * Linear scan over the constants; any value not listed falls back to Unknown rather than
         * throwing.
         */
        public static TwoFactorAuthenticationStatus getEnum(int value) {
            for (TwoFactorAuthenticationStatus status : values()) {
                if (status.getValue() == value) {
                    return status;
                }
            }

            return Unknown;
        }

        public int getValue() {
            return this._value;
        }
    }

    /**
     * The status of terms and conditions.
     */
    public enum TermsStatus {
        // There are no new terms and conditions for the user in this session.
        DoNotShow(0),
        // The user has never accepted terms and conditions.
        NewTerms(1),
        // The terms and conditions have changed.
        UpdatedTerms(2),
        // There are no terms and conditions for the user to agree to, but a disclaimer will be sent to the user in its place.
        ProxyDisclaimerOnly(3);

        private final int _value;
        TermsStatus(int value) {
            this._value = value;
        }

        /**
         * An unrecognised code maps to NewTerms, so an unexpected value leads to terms being shown
         * rather than skipped.
         */
        public static TermsStatus getEnum(int value) {
            for (TermsStatus status : values()) {
                if (status.getValue() == value) {
                    return status;
                }
            }

            return NewTerms;
        }

        public int getValue() {
            return this._value;
        }
    }

    /**
     * The encryption method of the ticket.
     */
    public enum TicketEncryptionMethod {
        // The Ticket is not encrypted.
        NO_ENCRYPTION(1),
        // The Ticket is encrypted with 128-bit AES.
        AES128_ENCRYPTION(2);

        private final int _value;
        TicketEncryptionMethod(int value) {
            this._value = value;
        }

        /**
         * Unlike the other enums, this returns null for an unknown code, including 0, so callers
         * must handle null.
         */
        public static TicketEncryptionMethod getEnum(int value) {
            for (TicketEncryptionMethod method : values()) {
                if (method.getValue() == value) {
                    return method;
                }
            }

            return null;
        }

        public int getValue() {
            return this._value;
        }
    }
}
