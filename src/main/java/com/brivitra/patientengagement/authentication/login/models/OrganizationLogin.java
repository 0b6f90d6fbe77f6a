package com.brivitra.patientengagement.authentication.login.models;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.login.models.menuitems.LoginFeature;
import com.brivitra.patientengagement.authentication.login.models.menuitems.LoginMethod;
import com.brivitra.patientengagement.authentication.login.utilities.OrganizationLoginHelper;
import com.brivitra.patientengagement.authentication.login.utilities.PreloginDeeplinkManager;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.images.ICacheableImageDataSource;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.LocalImageDataSource;
import com.brivitra.patientengagement.core.model.LiveModel;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Login-screen data for one organization, filled by Gson from the fields marked SerializedName
 * plus setters. Fields marked transient are never serialized, so the phonebook entry, language and
 * attempt type must be set again after every cache read.
 */
public class OrganizationLogin {
    @com.google.gson.annotations.SerializedName("HasBrandingData")
    private boolean _hasBrandingData = false;
    @com.google.gson.annotations.SerializedName("HasConfigData")
    private boolean _hasConfigData = false;
    @com.google.gson.annotations.SerializedName("OrgLoginLogoUrl")
    private String _orgLoginLogoUrl;
    @com.google.gson.annotations.SerializedName("Features")
    private final List<LoginFeature> _features = new ArrayList<>();
    @com.google.gson.annotations.SerializedName("Methods")
    private final List<LoginMethod> _loginMethods = new ArrayList<>();
    @com.google.gson.annotations.SerializedName("BannerType")
    private Banner.BannerType _bannerType;
    @com.google.gson.annotations.SerializedName("ShortText")
    private String _shortText;
    @com.google.gson.annotations.SerializedName("LongText")
    private String _longText;
    @com.google.gson.annotations.SerializedName("LongTextHtml")
    private boolean _longTextHtml;
    @com.google.gson.annotations.SerializedName("BannerFeature")
    private LoginFeature _bannerFeature;
    @com.google.gson.annotations.SerializedName("SupportFeatures")
    private final List<LoginFeature> _supportFeatures = new ArrayList<>();
    @com.google.gson.annotations.SerializedName("BackgroundImageUrl")
    private String _backgroundImageUrl;
    @com.google.gson.annotations.SerializedName("LoginTheme")
    private LoginTheme _loginTheme = new LoginTheme();
    @com.google.gson.annotations.SerializedName("UsernameText")
    private String _usernameText;
    @com.google.gson.annotations.SerializedName("PasswordText")
    private String _passwordText;

    /**
     * Starts as Other and is reset to Other whenever an instance is handed out, so a cached copy
     * never carries a previous session's attempt.
     */
    private transient LoginAttemptType _lastAttemptType;
    private transient IAuthenticationComponentAPI.IPhonebookEntry _phonebook;
    /**
     * Null means no remote load has been started; loadRemoteResources compares it with the
     * requested language to decide whether to load again.
     */
    private transient String _loadedDataForLanguage;
    private transient LiveModel _preloginCovidLiveModel;

    /**
     * Private so instances come only from getInstance, getSelfSubmittedInstance or Gson. The
     * defaults here match what the factories set explicitly.
     */
    private OrganizationLogin() {
        this._loadedDataForLanguage = null;
        this._lastAttemptType = LoginAttemptType.Other;
    }

    /**
     * Gets an OrganizationLogin instance representing an organization, taken from the cache if available
     * @param context Activity's Context
     * @param entry The phonebook entry of the organization
     * @param languageCode The language to retrieve organization data in
     * @param listener Listener for cache update complete
     * @return Returns an OrganizationLogin instance representing an organization
     */
    public static OrganizationLogin getInstance(Context context, IAuthenticationComponentAPI.IPhonebookEntry entry, String languageCode, OrganizationLoginHelper.IOrganizationUpdateListener listener) {
        // A cached instance is reused, but its transient state must be restored below before it is
        // used.
        OrganizationLogin cachedOrgLogin = OrganizationLoginHelper.getDataFromCache(context, entry.getOrgId(), languageCode);
        if(cachedOrgLogin == null) {
            cachedOrgLogin = new OrganizationLogin();
        }
        cachedOrgLogin._phonebook = entry;

        // Clearing the language forces loadRemoteResources to request fresh data even when the
        // cache already held this language.
        cachedOrgLogin._loadedDataForLanguage = null;
        cachedOrgLogin._lastAttemptType = LoginAttemptType.Other;
        // Must run after _phonebook is set, because the load passes it on and getOrgId reads it.
        cachedOrgLogin.loadRemoteResources(context, languageCode, listener);
        return cachedOrgLogin;
    }

    /**
     * Creates a new OrganizationLogin instance for a self-submitted organization
     * @param entry The phonebook entry of the organization
     * @return Returns a new OrganizationLogin instance representing the organization
     */
    public static OrganizationLogin getSelfSubmittedInstance(IAuthenticationComponentAPI.IPhonebookEntry entry) {
        // Self-submitted organizations get no cached data and no remote load, so every list is
        // empty and every banner field is null.
        OrganizationLogin organizationLogin = new OrganizationLogin();
        organizationLogin._phonebook = entry;
        organizationLogin._loadedDataForLanguage = null;
        organizationLogin._lastAttemptType = LoginAttemptType.Other;
        return organizationLogin;
    }

    /**
     * Adds menu item representing a feature, such as Forgot Password or Sign Up
     * @param feature A login feature that can be clicked on at the Login Screen
     */
    public void addLoginFeature(LoginFeature feature){
        _features.add(feature);
    }

    /**
     * Adds menu item representing an alternative sign-in method that can be navigated to
     * @param method A login method menu item
     */
    public void addLoginMethod(LoginMethod method){
        _loginMethods.add(method);
    }

    /**
     * Adds menu item representing an alternative support method that can be navigated to
     * @param feature Support feature to add
     */
    public void addSupportFeature(LoginFeature feature){
        _supportFeatures.add(feature);
    }

    /**
     * Determines whether there are any custom login methods.
     * @return Returns true if getLoginMethods().size() > 0 and false otherwise
     */
    public boolean areCustomLoginMethodsAvailable(){
        // Reads the live list, so the result follows any later add or clear calls.
        return getLoginMethods().size() > 0;
    }

    /**
     * Determines whether Secondary Login Methods or Custom Login Methods are available
     * @param context The Context to evaluate secondary login methods with
     * @return Returns true if secondary login methods or custom login methods are available
     */
    public boolean areOtherLoginMethodsAvailable(Context context){
        return areSecondaryLoginMethodsAvailable(context) || areCustomLoginMethodsAvailable();
    }

    /**
     * Determines whether secondary login methods are available for the phonebook entry
     * @param context The Context to evaluate the installation state with
     * @return Returns true if secondary login methods are available and false otherwise
     */
    @SuppressWarnings("ConstantConditions")
    public boolean areSecondaryLoginMethodsAvailable(Context context){
        // Throws if _phonebook is null; both factories always set it.
        IAuthenticationComponentAPI.IPhonebookEntry orgLogin = getPhonebookEntry();
        if(orgLogin.isBiometricLoginAvailable(context)) return true;
        if(orgLogin.isLocked()) return true;
        return false;
    }

    /**
     * Clears out any informational banner content
     */
    public void clearInfoBanner(){
        _shortText = null;
        _longText = null;
        _bannerFeature = null;
    }

    /**
     * Removes login features that were previously added, such as Sign Up or Forgot Password
     */
    public void clearLoginFeatures(){
        _features.clear();
    }

    /**
     * Removes all login methods that were previously added
     */
    public void clearLoginMethods(){
        _loginMethods.clear();
    }

    /**
     * Clears the info banner and all login features, login methods, and support features added
     */
    public void clearOutAllInfo(){
        clearInfoBanner();
        clearLoginFeatures();
        clearLoginMethods();
        clearSupportFeatures();
    }

    /**
     * Removes all previously added support features
     */
    public void clearSupportFeatures(){
        _supportFeatures.clear();
    }

    /**
     * Disables the login method corresponding to the last attempted sign-in method for the active org
     * @param context The activity's context used to disable the login method
     * @return Returns true if a biometric or passcode login method was disabled and false otherwise
     */
    public boolean disableSecondaryLoginMethodForLastAttempt(Context context){
        // An instance without a phonebook entry has nothing to act on, so it reports that nothing
        // was disabled.
        if(_phonebook== null) return false;

        // Only Biometric and Passcode attempts are handled; every other type falls through and
        // returns false.
        switch(_lastAttemptType){
            case Biometric:
                _phonebook.clearBiometricLogin(context);
                return true;
            case Passcode:
                _phonebook.clearPasscodeLogin(context);
                return true;
        }
        return false;
    }

    /**
     * Determines whether the underlying organization contains the same identifier as the evaluated object
     * @param o The object to evaluate for equality with the login. Must be an OrganizationLogin instance.
     * @return Returns true if the underlying organization contains the same identifier as the evaluated object and false otherwise
     */
    @Override
    public boolean equals(Object o){
        // Equality goes only by organization ID, and getOrgId throws if either side has no
        // phonebook entry. hashCode is not overridden to match, so these objects should not be
        // used as keys in hash-based collections.
        return o instanceof OrganizationLogin
                && ((OrganizationLogin) o).getOrgId().equals(this.getOrgId());
    }

    /**
     * Gets a potential image that may be displayed in front of the username/password controls
     * @return Returns the location of a background image, or null if none is set
     */
    public ICacheableImageDataSource getBackgroundImage(){
        // A blank URL means there is no background, so callers must handle a null return.
        if(StringUtils.isBlank(_backgroundImageUrl)) return null;
        return new ICacheableImageDataSource() {
                @Override
                public String getImageURL() {
                    return _backgroundImageUrl;
                }
        };
    }

    /**
     * Gets the info banner text, shortened if longer than 100 characters, or null if none is available
     * @param context Required, the Context used to resolve string resources
     * @return Returns the info banner text or null if none is available
     */
    public String getInfoBannerText(Context context){
        // Example: 150 characters of short text become the first 100 passed into the ellipsize
        // format string; 100 characters or fewer are returned as they are.
        if(_shortText != null && _shortText.length() > 100){
            // truncate long banner text to 100 characters
            return context.getResources().getString(R.string.wp_ellipsize_long_banner, _shortText.substring(0, 100));
        }
        return _shortText;
    }

    /**
     * Gets the last type of login attempt type
     * @return Returns the last type of login attempt type
     */
    public LoginAttemptType getLastAttemptType(){
        return _lastAttemptType;
    }

    /**
     * Gets additional links to display on the Login Screen, such as forgot password and sign up
     * @return Returns additional links to display on the Login Screen, such as forgot password and sign up
     */
    public List<LoginFeature> getLoginFeatures(){
        // Returns the live list, not a copy, so changes made by the caller change this object.
        return _features;
    }

    /**
     * Returns the first available login method on this org whose URI contains the string, ignoring case, or returns null
     * @param linkToMatch The login method to match with a login method in the list of login methods
     * @return Returns the available login method on this org that matches the string, or returns null
     */
    public LoginMethod getLoginMethodMatch(String linkToMatch) {
        for (LoginMethod loginMethod : getLoginMethods()) {
            String uri = loginMethod.getUri();
            // The match is a case-insensitive substring test, so a short linkToMatch can match a
            // longer URI. Methods with a null URI are skipped; a null linkToMatch throws.
            if (uri != null && uri.toLowerCase().contains(linkToMatch.toLowerCase())) {
                return loginMethod;
            }
        }
        return null;
    }

    /**
     * Gets alternative sign-in methods to display on the Login Screen if applicable
     * @return Returns alternative sign-in methods to display on the Login Screen if applicable
     */
    public List<LoginMethod> getLoginMethods(){
        return _loginMethods;
    }

    /**
     * Gets the sign-in theme
     * @return Returns the sign-in theme
     */
    public LoginTheme getLoginTheme(){
        return _loginTheme;
    }

    /**
     * Gets the deeplink that corresponds with a "More Info" link, or an empty string if there isn't one
     * @return Returns the deeplink that corresponds with a "More Info" link, or an empty string if there isn't one
     */
    public String getMoreInfoEpicHttp(){
        // A banner feature URI takes priority over the long text. The long text is sent
        // URL-encoded as a single query parameter of a prelogin deeplink, and the HTML flag
        // chooses which feature name is used.
        if(_bannerFeature != null && !StringUtils.isBlank(_bannerFeature.getUri())) {
            return _bannerFeature.getUri();
        } else if(!StringUtils.isBlank(_longText)) {
            try {
                // UTF-8 is always supported, so the catch below is reached only by some other
                // failure, which also yields an empty string.
                String encodedText = URLEncoder.encode(_longText, "UTF-8");
                String feature = _longTextHtml ? PreloginDeeplinkManager.LongStringHtmlFeature : PreloginDeeplinkManager.LongStringFeature;
                return PreloginDeeplinkManager.EpicHttpPrefix + feature + "?"
                        + PreloginDeeplinkManager.LongStringFeatureParameter + "=" + encodedText;
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
        return "";
    }

    /**
     * Gets the OID that this instance is meant to represent
     * @return Returns the OID that this instance is meant to represent
     */
    public String getOrgId() {
        // Throws if the instance has no phonebook entry.
        return _phonebook.getOrgId();
    }

    /**
     * Gets the logo to represent this organization on the Login Screen
     * @param context The context required to resolve resources
     * @return Returns the logo to represent this organization on the Login Screen
     */
    public IImageDataSource getOrgLogo(Context context){
        // The bundled banner is used only when the app skips splash, this organization matches the
        // app's org ID, and no logo URL was supplied.
        IApplicationComponentAPI appComponentApi = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        // Use the bundled banner drawable for the app's own organization when no logo URL was provided
        if (appComponentApi != null &&
                appComponentApi.shouldSkipSplash() &&
                getOrgId().equals(appComponentApi.getOrgId(context)) &&
                StringUtils.isBlank(_orgLoginLogoUrl)) {
            return new LocalImageDataSource(context, R.drawable.branding_login_banner);
        }

        // Use the cached phonebook logo if no logo URL was provided, otherwise load the logo URL.
        if (_phonebook != null && StringUtils.isBlank(_orgLoginLogoUrl) && _phonebook.getLogo() != null) {
            return new LocalImageDataSource(new BitmapDrawable(_phonebook.getLogo()));
        } else {
            return new ICacheableImageDataSource() {
                @Override
                public String getImageURL() {
                    return _orgLoginLogoUrl;
                }
            };
        }
    }

    /**
     * Gets the name representing this organization
     * @return Returns the name representing this organization
     */
    public String getOrgName() {
        return _phonebook.getOrganizationName();
    }

    /**
     * Gets the password text to display on the Login Screen of the active org
     * @param context The Activity's context used to resolve default password texts
     * @return Returns the password text to display on the Login Screen of the active org
     */
    public String getPasswordText(Context context){
        // A blank configured label falls back to the default localized string; the same rule
        // applies to getUsernameText.
        return StringUtils.isBlank(_passwordText) ? context.getResources().getString(R.string.wp_login_password) : _passwordText;
    }

    /**
     * Gets the phonebook entry that corresponds with this organization
     * @return Returns the phonebook entry that corresponds with this organization
     */
    public IAuthenticationComponentAPI.IPhonebookEntry getPhonebookEntry() {
        return _phonebook;
    }

    /**
     * Gets the LiveModel for prelogin COVID config.
     * @return LiveModel for prelogin COVID config, or null if none was set.
     */
    public LiveModel getPreloginCovidLiveModel() {
        return _preloginCovidLiveModel;
    }

    /**
     * Gets support features to display on the Login Screen
     * @return Returns support features to display on the Login Screen
     */
    public List<LoginFeature> getSupportFeatures(){
        return _supportFeatures;
    }

    /**
     * Gets the username text to display on the Login Screen of the active organization
     * @param context The Activity's context used to resolve default username text
     * @return Returns the username text to display on the Login Screen of the active organization
     */
    public String getUsernameText(Context context){
        return StringUtils.isBlank(_usernameText) ? context.getResources().getString(R.string.wp_login_username) : _usernameText;
    }

    /**
     * Gets the hasBrandingData property that represents whether the brand data has been loaded
     * @return Returns the hasBrandingData property that represents whether the brand data has been loaded
     */
    public boolean hasBrandingData(){
        return _hasBrandingData;
    }

    /**
     * Gets the hasConfigData property that represents whether the config data has been loaded
     * @return Returns the hasConfigData property that represents whether the config data has been loaded
     */
    public boolean hasConfigData(){
        return _hasConfigData;
    }

    /**
     * Gets a value indicating whether an info banner is available for this organization
     * @return Returns a value indicating whether an info banner is available for this organization
     */
    public boolean hasInfoBanner(){
        // Only the short text decides whether a banner exists; long text or a banner feature alone
        // do not show one.
        return !StringUtils.isBlank(_shortText);
    }

    /**
     * Gets whether additional information, such as a long text or feature, has been specified
     * @return Returns whether additional information, such as a long text or feature, has been specified
     */
    public boolean hasMoreInfo() {
        return !StringUtils.isBlank(_longText) || (_bannerFeature != null);
    }

    /**
     * Gets whether support options are available
     * @return Returns false if there are no support features and no support contact info and true otherwise
     */
    public boolean hasSupportOptions(){
        // Organizations with support contact info always report support options, even when the list is empty.
        return getSupportFeatures().size() > 0 || getPhonebookEntry().hasSupportContactInfo();
    }

    /**
     * Determines whether the banner should have a special treatment for warnings
     * @return Returns true if the banner is marked as a warning
     */
    public boolean isBannerWarning(){
        return _bannerType == Banner.BannerType.WARNING;
    }

    /**
     * Loads remote resources, including branding and logo data
     * @param activity The context used to load the data, or null to skip loading
     * @param language The language to use to load in organization login data
     * @param listener Listener for cache update complete
     */
    public void loadRemoteResources(Context activity, String language, OrganizationLoginHelper.IOrganizationUpdateListener listener){
        // A null context skips loading, and so does an organization that OrganizationLoginHelper
        // reports with favorite order -1.
        if(activity == null) return;
        int favoriteOrder = OrganizationLoginHelper.getFavoriteOrder(activity, this);
        if(favoriteOrder == -1) return;
        // Only load organization data remotely if the data hasn't yet been loaded or if the language changed
        if (_loadedDataForLanguage == null || !_loadedDataForLanguage.equals(language)){
            // The language is recorded before the load starts, so a second call for the same
            // language does not start a duplicate request while the first is still running.
            _loadedDataForLanguage = language;
            OrganizationLoginHelper.loadLoginData(activity, this, _phonebook, language, listener);
        }
    }

    /**
     * Sets the location of a potential image
     * @param value The location of a potential image that may be displayed beside the login controls
     */
    public void setBackgroundImageUrl(String value){
        this._backgroundImageUrl = value;
    }

    /**
     * Sets the type of banner to display which changes the styling and color
     * @param bannerType The type of banner to display, such as warning
     */
    public void setBannerType(Banner.BannerType bannerType){
        this._bannerType = bannerType;
    }

    /**
     * Saves the hasBrandingData property
     * @param value Whether brand data has been loaded
     */
    public void setHasBrandingData(boolean value){
        this._hasBrandingData = value;
    }

    /**
     * Saves the hasConfigData property
     * @param value Whether config data has been loaded
     */
    public void setHasConfigData(boolean value){
        this._hasConfigData = value;
    }

    /**
     * Sets a feature to navigate to if a user selects the read more link
     * @param feature Feature to navigate to if a user selects the read more link
     */
    public void setInfoBannerFeature(LoginFeature feature){
        _bannerFeature = feature;
    }

    /**
     * Sets longer banner text with more info
     * @param text The longer banner text
     * @param isHtml True if the text in the longer banner is html text and false otherwise
     */
    public void setInfoBannerLongText(String text, boolean isHtml){
        _longText = text;
        _longTextHtml = isHtml;
    }

    /**
     * Sets a shortened subtitle to display in the banner
     * @param text The shortened subtitle to display in the banner
     */
    public void setInfoBannerShortText(String text){
        _shortText = text;
    }

    /**
     * Sets the last type of login attempt type
     * @param lastAttemptType Must be a value from LoginAttemptType
     */
    public void setLastAttemptType(LoginAttemptType lastAttemptType){
        _lastAttemptType = lastAttemptType;
    }

    /**
     * Set login theme for this organization
     * @param theme The theme to apply to the Organization Login
     */
    public void setLoginTheme(LoginTheme theme){
        _loginTheme = theme;
    }

    /**
     * Set url for organization logo to be displayed on the Login Screen
     * @param url The URL for the organization logo to be displayed on the Login Screen
     */
    public void setOrgLoginLogo(String url){
        _orgLoginLogoUrl = url;
    }

    /**
     * Sets the password text to display on the Login Screen of the active organization
     * @param passwordText password text to display on the Login Screen of the active organization
     */
    public void setPasswordText(String passwordText){
        _passwordText = passwordText;
    }

    /**
     * Sets the LiveModel for prelogin COVID config.
     * @param liveModel LiveModel for prelogin COVID config.
     */
    public void setPreloginCovidLiveModel(LiveModel liveModel) {
        _preloginCovidLiveModel = liveModel;
    }

    /**
     * Sets the username text to display on the Login Screen of the active organization
     * @param usernameText username text to display on the Login Screen of the active organization
     */
    public void setUsernameText(String usernameText){
        _usernameText = usernameText;
    }

    /**
     * Different types of login attempts
     */
    public enum LoginAttemptType{
        /**
         * Login through typed username and password
         */
        UsernamePassword,
        /**
         * Login through biometrics
         */
        Biometric,
        /**
         * Login through a passcode
         */
        Passcode,
        /**
         * Login through access token
         */
        Token,
        /**
         * Login through OAuth Token
         */
        OAuthToken,
        /**
         * Any other type of login attempt
         */
        Other
    }
}
