/*
 * Keeps login and device state for the app in app preferences. This covers an installation UUID,
 * encrypted usernames, passcodes and tokens, the biometric flag and token, counters for failed
 * passcode and biometric attempts, and flags for alerts and cards. Most per-org entries are
 * written under the getBeforeDash part of the org id plus a flag string. Reads try that key first,
 * then fall back to the full org id key. When the short key holds a value,
 * migrateFromFavoritedOrgs deletes full-id copies kept for sibling favorited orgs. Secrets pass
 * through encrypt and decrypt using the keystore alias ENCRYPTED_TOKEN_KEY_NAME; the biometric
 * token uses BIOMETRIC_TOKEN_KEY_NAME and is read back only through a caller-supplied Cipher.
 * Current-org methods take the org from Session's server and, in most cases, store nothing and
 * return empty, false or null when no server is set.
 */
package epic.mychart.android.library.utilities;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.accountsettings.Device;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.prelogin.WebServer;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;

/**
 * This class holds a bunch of utility functions for the device that is actively most using the
 * MyChart app.  It is really just a dump/utility class.
 */
public final class ThisDevice{


    private static final String EMPTY_STRING = "";

    /**
     * Counter that incrementNumberOfLogins stops at 3 and shouldShowAppReviewCard compares against
     * 3.
     */
    private static final String NUMBER_OF_LOGINS = "epic.mychart.utilities.ThisDevice#number_of_logins";
    private static final String APP_REVIEW_CARD_DISMISSED = "epic.mychart.utilities.ThisDevice#app_review_card_dismissed";

    /**
     * Used as orgId + alert + NO_ALERT, while NEW_FEATURE is used as NEW_FEATURE + alert + orgId,
     * so the two flags for the same alert and org sit under different keys.
     */
    private static final String NO_ALERT = "epic.mychart.utilities.ThisDevice#noalert";
    private static final String NEW_FEATURE = "epic.mychart.utilities.ThisDevice#new_feature_alerts";
    private static final String EULA_ACCEPTED = "Preference_EULAAccepted_01";
    private static final String PASSCODE_FLAG = "epic.mychart.utilities.ThisDevice#passcode";
    private static final  String USERNAME_TOKEN = "epic.mychart.android.library.utilities.ThisDevice#username";
    /**
     * Suffix for the biometric token entry, which is written only as short org id + flag.
     */
    private static final String BIOMETRIC_TOKEN_KEY_FLAG = "epic.mychart.utilities.ThisDevice#biometric_oken";
    /**
     * Suffix for the token kept for passcode login, encrypted with ENCRYPTED_TOKEN_KEY_NAME.
     */
    private static final String ENCRYPTED_TOKEN_KEY_FLAG = "epic.mychart.utilities.ThisDevice#token";

    /**
     * Per-org count of biometric failures; incrementBiometricFailures resets it on the third.
     */
    private static final String BIOMETRIC_FAILURE_COUNT = "epic.mychart.utilities.ThisDevice#biometric_failure_count";

    /**
     * Per-org boolean; hasFingerprint accepts it under either the short or the full org id key.
     */
    private static final String BIOMETRIC_SETTINGS = "epic.mychart.utilities.ThisDevice#fingerprint";
    /**
     * Passing this to setPasscodeAttempts removes the counter instead of storing zero.
     */
    public static final int NO_MORE_GUESSES = 0;

    private static final String ID = "epic.mychart.android.library.utilities.ThisDevice#id"; //A unique installation ID
    private static final String SENT_PN_TOKEN_TO_SERVER = "epic.mychart.utilities.ThisDevice#sent_pn_token_to_server"; //Has this mobile device sent the device token to the current server

    /**
     * Key layout is orgId + userId + DEFAULT_PERSON with the full org id, with no short-key
     * fallback.
     */
    public static final String DEFAULT_PERSON = "epic.mychart.utilities.ThisDevice#default_person";

    /**
     * Holds a space-joined list of getStorageKeyPrefix values for sessions that have seen the
     * onboarding; see appendSessionMarker.
     */
    public static final String SECONDARY_LOGIN_ONBOARDING_ALERT_VIEWED = "epic.mychart.utilities.ThisDevice#viewed_secondary_login_onboarding";

    /**
     * Keystore alias used only for the biometric token, created in migrateBiometricToken.
     */
    public static final String BIOMETRIC_TOKEN_KEY_NAME = "MyChart_BiometricTokenKey";
    public static final String ENCRYPTED_TOKEN_KEY_NAME = "MyChart_TokenKey";
    /**
     * Built when the class initializes, so the first use of the class runs getDeviceId and may
     * create and save the UUID; if the application context is not set yet, the name falls back to
     * the model.
     */
    private static final Device _device = new Device(getDeviceId(), getSettingsDeviceName(), getDeviceModel());

    private ThisDevice(){
        //Empty constructor to prevent direct instantiation
    }

    /**
     * @return The struct representing this device
     */
    public static Device getDevice() {
        return _device;
    }

    /**
     * A blank value returns early and leaves any earlier entry in place. If encryption fails,
     * encrypt returns "" and that empty string is what gets stored under key + "ATAndExpire".
     */
    public static void storeAtAndExpire(String key, String value)
    {

        if(StringUtils.isBlank(value))
            return;

        value = encryptToken(value);

        AppPreferences.putString(key + "ATAndExpire", value);

    }

    public static boolean isNoAlert(String alert) {
        // Reads the current org id twice; false when no server is set.
        return getCurrentOrgId() != null && checkNoAlert(alert, getCurrentOrgId());
    }

    public static void setNewFeatureAlert(final String alert) {
        // Nothing is stored without a current org or with a blank alert name.
        if (getCurrentOrgId() == null || StringUtils.isBlank(alert)) {
            return;
        }
        AppPreferences.putBoolean(NEW_FEATURE + alert + getCurrentOrgId(), true);
    }

    public static boolean checkNoAlert(String alert, String orgId) {
        return AppPreferences.getBooleanOrDefault(orgId + alert + NO_ALERT, false);
    }

    /**
     * The token is written only under the short org key. migrateBiometricToken runs even when the
     * token is blank, so an already stored token can still be copied into biometric storage.
     */
    private static void storeToken(String token, String orgId) {
        if (!StringUtils.isBlank(token)) {
            token = encryptToken(token);
            AppPreferences.putString(StringUtils.getBeforeDash(orgId) + ENCRYPTED_TOKEN_KEY_FLAG, token);
        }
        migrateBiometricToken(orgId);
    }

    private static String getCurrentOrgId() {
        // Null when Session has no server; most public current-org methods check this first.
        return Session.getServer() == null ? null : Session.getServer().getOrgId();
    }

    public static void setPasscode(Context context, String passcode) {
        if (getCurrentOrgId() == null) {
            return;
        }
        storePasscode(context, passcode, getCurrentOrgId());
    }

    public static String getStorageKeyPrefix() {
        // Needs a patient username in the Session. The result combines the short org id and the
        // upper-cased username, and it marks the session in the marker lists and PHONE_ID.
        String username = Session.getPatientUsername().toUpperCase();
        return StringUtils.getBeforeDash(getCurrentOrgId()) + "_" + username;
    }

    public static void storePasscode(Context context, String passcode, String orgId) {
        if(StringUtils.isBlank(passcode))
            return;

        // The encrypted form is what is stored; AlertManager is refreshed afterward so alerts see
        // the new passcode.
        passcode = encryptToken(passcode);

        AppPreferences.putString(StringUtils.getBeforeDash(orgId)+ PASSCODE_FLAG, passcode);
        AlertManager.getInstance().refreshAll(context);
    }

    public static int getPasscodeAttempts(String orgID) {
        // Reads only the short org key and defaults to 0 when unset.
        return AppPreferences.getInt(StringUtils.getBeforeDash(orgID)+"epic.mychart.utilities.ThisDevice#passcode_attempts", 0);
    }

    public static void setToken(String token) {
        if (getCurrentOrgId() == null) { return; }

        storeToken(token, getCurrentOrgId());
    }

    public static boolean hasSentPnToken() {
        // With no server this reports true, as if already sent.
        if (Session.getServer() == null) {
            return true;
        }

        return isMarkedInPrefs(SENT_PN_TOKEN_TO_SERVER);
    }

    public static void setUsername(String username) {
        if (getCurrentOrgId() == null) {
            return;
        }

        // The username is written first; storePhoneId then records the session owner only if the
        // Session is logged in.
        storeUsername(username, getCurrentOrgId());
        storePhoneId();
    }

    /**
     * Returns the raw stored (still encrypted) value. If the short key is blank it reads orgId +
     * flag and does no cleanup. If the short key has a value, sibling full-id entries from
     * favorited orgs are deleted before returning.
     */
    private static String getValueWithFallback(String orgId, String flag){
        String value = AppPreferences.getString(StringUtils.getBeforeDash(orgId)+ flag, EMPTY_STRING);

        if (StringUtils.isBlank(value)) {
            value = AppPreferences.getString(orgId + flag, EMPTY_STRING);
        } else {
            migrateFromFavoritedOrgs(StringUtils.getBeforeDash(orgId), flag);
        }

        return value;
    }

    /**
     * A blank username is ignored, so the earlier one stays.
     */
    static void storeUsername(String username, String orgId) {
        if(StringUtils.isBlank(username))
            return;

        username = encryptToken(username);

        AppPreferences.putString(StringUtils.getBeforeDash(orgId) + USERNAME_TOKEN, username);
    }

    public static boolean isNewFeatureAlert(String alert) {
        // The key order is NEW_FEATURE, then alert, then org id; it is false with no org or when
        // the flag was never set.
        return getCurrentOrgId() != null && AppPreferences.getBooleanOrDefault(NEW_FEATURE + alert + getCurrentOrgId(), false);
    }

    /**
     * False with no server. True when the server turns the onboarding off or secondary login is
     * disabled. Otherwise true only after markSecondaryLoginOnboardingViewed has added this
     * session's prefix.
     */
    static boolean shouldShowSecondaryLoginOnboarding() {
        WebServer currentServer = Session.getServer();

        if (currentServer == null) {
            return false;
        }

        if (currentServer.isTurnOffOnboardingSecondaryLogin() || !SecondaryLoginUtil.isSecondaryLoginEnabled()) {
            return true;
        }

        return isMarkedInPrefs(SECONDARY_LOGIN_ONBOARDING_ALERT_VIEWED);
    }

    /**
     * @return A UUID for this installation of MyChart.
     */
    public static synchronized String getDeviceId() {
        // Synchronized so that two first calls cannot each create and save a different UUID.
        String uuid = AppPreferences.getString(ID,EMPTY_STRING);
        if (StringUtils.isBlank(uuid)) {
            uuid = UUID.randomUUID().toString();
            AppPreferences.putString(ID, uuid);
        }

        return uuid;
    }

    /**
     * Increments the user's number of logins, up to 3.
     */
    public static void incrementNumberOfLogins() {
        // Example: a stored 2 becomes 3; at 3 or more nothing is written, so the count never goes
        // past 3.
        int numLogins = AppPreferences.getInt(NUMBER_OF_LOGINS, 0);
        if (numLogins >= 3) {
            return;
        }

        AppPreferences.putInt(NUMBER_OF_LOGINS, numLogins + 1);
    }

    public static boolean isFingerprintEnabled(){
        return getCurrentOrgId() != null && hasFingerprint(getCurrentOrgId());
    }

    public static boolean hasFingerprint(String orgId) {
        // Both key forms are read, so a value left under the full org id still counts as enabled.
        boolean betaSetting = AppPreferences.getBooleanOrDefault(StringUtils.getBeforeDash(orgId) + BIOMETRIC_SETTINGS, false);
        boolean prodSetting = AppPreferences.getBooleanOrDefault(orgId + BIOMETRIC_SETTINGS, false);
        return betaSetting || prodSetting;
    }

    private static boolean isMarkedInPrefs(String prefsKey) {
        // Uses a substring check against the space-joined list that appendSessionMarker builds.
        String storageKey = getStorageKeyPrefix();
        String prefsValue = AppPreferences.getString(prefsKey, "");
        return prefsValue.contains(storageKey);
    }

    public static boolean hasPasscode(){
        return getCurrentOrgId() != null && hasPasscodeFor(getCurrentOrgId());
    }

    public static boolean hasPasscodeFor(String orgId){
        // A passcode that decrypts to "" because of a decrypt failure also counts as not set.
        return !StringUtils.isBlank(getPasscodeFor(orgId));
    }

    /**
     * @return The name of the device model this app is running on.
     */
    public static String getDeviceModel(){
        //Start with manufacturer
        final String manufacturer = Build.MANUFACTURER;
        final String model = Build.MODEL;
        // startsWith is case-sensitive. For example, a model "acme Z1" with manufacturer "acme" is
        // returned unchanged, while a model "Z1" gets the capitalized manufacturer and a space put
        // in front.
        return model.startsWith(manufacturer) ? model : TextUtils2.capitalize(manufacturer) + ' ' + model;
    }

    /**
     * @return The user-set name of the device. Or the name of the device.
     */
    public static String getSettingsDeviceName() {
        // Uses the static application context; if it is null, or the global device name is blank,
        // the model name is returned instead.
        Context context = MyChartManager.applicationContext;
        String deviceName = "";

        if ( context != null) {
            deviceName = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
        }

        return StringUtils.isBlank(deviceName) ? getDeviceModel() : deviceName;
    }

    private static void clearBiometricFailureCount(String orgId) {
        // Both the short and the full org id forms are removed, matching the two places a count
        // can be read from.
        AppPreferences.remove(StringUtils.getBeforeDash(orgId)+ BIOMETRIC_FAILURE_COUNT);
        AppPreferences.remove(orgId + BIOMETRIC_FAILURE_COUNT);
    }

    public static void clearCurrentOrgBiometricLogin(Context context) {
        if (getCurrentOrgId() == null) {
            return;
        }

        SecondaryLoginUtil.clearOrgSecondaryLoginState(context, getCurrentOrgId());
    }

    /**
     * The username is kept while a passcode remains, because passcode login still reads it. The
     * token, the flag and the failure count are cleared in that order, and setFingerprintEnabled
     * refreshes alerts.
     */
    public static void clearBiometricLogin(Context context, String orgId) {
        if (!hasPasscodeFor(orgId)) {
            clearUsername(orgId);
        }

        clearBiometricToken(orgId);
        setFingerprintEnabled(context, false, orgId);
        clearBiometricFailureCount(orgId);
    }

    private static void clearBiometricToken(String orgId){
        AppPreferences.remove(StringUtils.getBeforeDash(orgId) + BIOMETRIC_TOKEN_KEY_FLAG);
        AppPreferences.remove(orgId + BIOMETRIC_TOKEN_KEY_FLAG);
    }

    public static void removeKey(String key){
        AppPreferences.remove(key);
    }

    public static void removeAtAndExpire(String key)
    {
        AppPreferences.remove(key + "ATAndExpire");
    }

    private static void clearToken(String orgId) {
        AppPreferences.remove(StringUtils.getBeforeDash(orgId)+ ENCRYPTED_TOKEN_KEY_FLAG);
        AppPreferences.remove(orgId + ENCRYPTED_TOKEN_KEY_FLAG);
    }

    public static boolean hasBiometricToken() {
        // With no current org, getBiometricToken receives null and returns null, so this is false.
        return hasBiometricTokenFor(getCurrentOrgId());
    }

    private static void clearPasscode(Context context, String orgId){
        AppPreferences.remove(StringUtils.getBeforeDash(orgId)+ PASSCODE_FLAG);
        AppPreferences.remove(orgId + PASSCODE_FLAG);
        // Refreshed after both removals so that alerts reflect the passcode being gone.
        AlertManager.getInstance().refreshAll(context);
    }

    public static boolean hasBiometricTokenFor(String orgId) {
        return !StringUtils.isBlank(getBiometricToken(orgId));
    }

    private static void clearPasscodeAttempts(String orgId){
        AppPreferences.remove(StringUtils.getBeforeDash(orgId)+"epic.mychart.utilities.ThisDevice#passcode_attempts");
        AppPreferences.remove(orgId+"epic.mychart.utilities.ThisDevice#passcode_attempts");
    }

    /**
     * orgId arrives here already cut at the dash. Each favorited org whose id equals it ignoring
     * case is skipped, as is any org that does not share its before-dash part. For the rest, the
     * full-id copy of flag is removed, and so is the paired setting: BIOMETRIC_SETTINGS for the
     * biometric token, PASSCODE_FLAG for the passcode token. If no Authentication API is
     * registered, nothing is removed.
     */
    private static void migrateFromFavoritedOrgs(String orgId, String flag){
        IAuthenticationComponentAPI api = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);

        if (api == null) {
            return;
        }

        List<IAuthenticationComponentAPI.IPhonebookEntry> phonebookEntries = api.getFavoritedOrgs();
        for (IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry : phonebookEntries) {
            String currentOrg = phonebookEntry.getOrgId();
            if (currentOrg.equalsIgnoreCase(orgId) || !StringUtils.equalsBeforeDash(currentOrg, orgId)) {
                continue;
            }

            AppPreferences.remove(currentOrg + flag);
            if (flag.equalsIgnoreCase(BIOMETRIC_TOKEN_KEY_FLAG)) {
                AppPreferences.remove(currentOrg + BIOMETRIC_SETTINGS);
            } else if (flag.equalsIgnoreCase(ENCRYPTED_TOKEN_KEY_FLAG)) {
                AppPreferences.remove(currentOrg + PASSCODE_FLAG);
            }
        }
    }

    public static void clearCurrentOrgPasscodeLogin(Context context) {
        if (getCurrentOrgId() == null) {
            return;
        }

        SecondaryLoginUtil.clearOrgLoginPreferences(context, getCurrentOrgId());
    }

    private static String decryptToken(String encryptedKey) {
        return decrypt(ENCRYPTED_TOKEN_KEY_NAME, encryptedKey);
    }

    /**
     * The username is kept while biometric login is still on for this org; the token, passcode and
     * attempt count are then removed from both key forms.
     */
    public static void clearPasscodeLogin(Context context, String orgId) {
        if (!hasFingerprint(orgId)) {
            clearUsername(orgId);
        }

        clearToken(orgId);
        clearPasscode(context, orgId);
        clearPasscodeAttempts(orgId);
    }

    private static void clearUsername(String orgId) {
        AppPreferences.remove(StringUtils.getBeforeDash(orgId) + USERNAME_TOKEN);

        AppPreferences.remove(orgId + USERNAME_TOKEN);
    }

    /**
     * The stored text is turned back to bytes and decrypted with the named keystore key. Any
     * exception is printed and "" is returned, which callers treat the same as a missing value.
     */
    private static String decrypt(String keyName, String encryptedKey){

        try
        {
            byte[] theKey = TextViewUtil.toBytes(encryptedKey);
            byte[] output = KeyStoreCrypto.decrypt(keyName, theKey);
            return new String(output, StandardCharsets.UTF_8);
        }
        catch (Exception wtf)
        {
            wtf.printStackTrace();
        }

        return "";
    }

    /**
     * Same as decrypt except that KeyStoreCrypto also receives the Cipher, which biometric callers
     * supply; failures also yield "".
     */
    private static String decryptWithCipher(String keyName, String encryptedKey, Cipher cipher) {
        try
        {
            byte[] theKey = TextViewUtil.toBytes(encryptedKey);
            byte[] output = KeyStoreCrypto.decryptWithCipher(keyName, theKey, cipher);
            return new String(output, StandardCharsets.UTF_8);
        }
        catch (Exception wtf)
        {
            wtf.printStackTrace();
        }

        return "";
    }


    public static void setAppReviewCardDismissed(boolean isDismissed) {
        AppPreferences.putBoolean(APP_REVIEW_CARD_DISMISSED, isDismissed);
    }

    public static void resetBiometricFailures(String orgId) {
        clearBiometricFailureCount(orgId);
    }

    public static void enableFingerprint(Context context){
        if (getCurrentOrgId() == null) {
            return;
        }
        setFingerprintEnabled(context, true, getCurrentOrgId());
    }

    private static String encryptToken(String key){
        return encrypt(ENCRYPTED_TOKEN_KEY_NAME, key);
    }

    /**
     * Enabling writes only the short key. Disabling removes both forms so that a leftover full-id
     * true cannot keep hasFingerprint true. Alerts are refreshed in both cases.
     */
    public static void setFingerprintEnabled(Context context, Boolean isEnabled, String orgId){
        if(isEnabled)
            AppPreferences.putBoolean(StringUtils.getBeforeDash(orgId) + BIOMETRIC_SETTINGS, true);
        else {
            AppPreferences.remove(StringUtils.getBeforeDash(orgId) + BIOMETRIC_SETTINGS);
            AppPreferences.remove(orgId + BIOMETRIC_SETTINGS);
        }

        AlertManager.getInstance().refreshAll(context);
    }

    /**
     * UTF-8 bytes are encrypted under keyName and encoded back to text. Any failure gives "",
     * which callers such as storeToken then store as the value.
     */
    private static String encrypt(String keyName, String key){
        try
        {
            byte[] theKey = key.getBytes(StandardCharsets.UTF_8);
            theKey = KeyStoreCrypto.encrypt(keyName, theKey);
            key = TextViewUtil.encodeBytes(theKey, theKey.length);
        }
        catch (Exception wtf)
        {
            key = "";
            wtf.printStackTrace();
        }

        return key;
    }

    private static void setBiometricFailureCount(String orgId, int failureCount) {
        // A count of 0 deletes the entries rather than storing 0.
        if (failureCount == 0) {
            clearBiometricFailureCount(orgId);
            return;
        }

        AppPreferences.putInt(StringUtils.getBeforeDash(orgId)+ BIOMETRIC_FAILURE_COUNT, failureCount);
    }

    private static int getBiometricFailureCount(String orgID) {
        return AppPreferences.getInt(StringUtils.getBeforeDash(orgID)+ BIOMETRIC_FAILURE_COUNT, 0);
    }

    public static void setDefaultPerson(String userId, String personId) {
        if (getCurrentOrgId() == null) {
            return;
        }

        storeDefaultPerson(userId, personId, getCurrentOrgId());
    }

    public static String decryptBiometricToken(String orgId, Cipher cipher) {
        // getBiometricToken may run a migration first; whatever it returns, including null for a
        // blank org, goes to decryptWithCipher, which turns a failure into "".
        return decryptWithCipher(BIOMETRIC_TOKEN_KEY_NAME, getBiometricToken(orgId), cipher);
    }

    public static void storeDefaultPerson(String userId, String personId, String orgId) {
        // A blank personId removes the entry, so getDefaultPersonFor returns null afterward.
        if (StringUtils.isBlank(personId)) {
            AppPreferences.remove(orgId + userId + DEFAULT_PERSON);
        } else {
            AppPreferences.putString(orgId + userId + DEFAULT_PERSON, personId);
        }
    }

    public static String getAtAndExpire(String key)
    {
        // Shares the "ATAndExpire" suffix with storeAtAndExpire and removeAtAndExpire; a blank
        // entry returns "" without attempting to decrypt.
        String atAndExpire = AppPreferences.getString(key + "ATAndExpire", EMPTY_STRING);

        if(!StringUtils.isBlank(atAndExpire))
        {
            return decryptToken(atAndExpire);
        }

        return EMPTY_STRING;
    }

    /**
     * A blank value is ignored and the earlier value stays; needToEncrypt must match the
     * needToDecrypt flag later passed to getValue for the same key.
     */
    public static void setValue(String value, String key, boolean needToEncrypt) {
        if (StringUtils.isBlank(value)) {
            return;
        }

        AppPreferences.putString(key, needToEncrypt ? encryptToken(value) : value);
    }

    public static String getCurrentToken(){
        return getCurrentOrgId() == null ? EMPTY_STRING : getToken(getCurrentOrgId());
    }

    /**
     * Returns the decrypted token, or "" when nothing is stored or decryption fails.
     */
    public static String getToken(String orgId) {
        String token = getValueWithFallback(orgId, ENCRYPTED_TOKEN_KEY_FLAG);

        if(StringUtils.isBlank(token))
            token = EMPTY_STRING;
        else
            token = decryptToken(token);

        return token;
    }

    public static void setBiometricEnabled(Boolean isEnabled) {
        // A device-wide flag under a key from TextViewUtil, separate from the per-org
        // BIOMETRIC_SETTINGS flag.
        AppPreferences.putBoolean(TextViewUtil.getBiometricEnabledKey(), isEnabled);
    }

    public static void setEulaAccepted(){
        AppPreferences.putBoolean(EULA_ACCEPTED, true);
    }

    public static String getPasscode() {
        return getCurrentOrgId() == null ? EMPTY_STRING : getPasscodeFor(getCurrentOrgId());
    }

    public static void setNoAlert(String alert) {
        if (getCurrentOrgId() == null) {
            return;
        }
        setNoAlertFor(alert, getCurrentOrgId());
    }

    public static String getPasscodeFor(String orgId){
        // The value is read through getValueWithFallback, so reading a passcode from the short key
        // also removes sibling full-id passcode entries.
        String code = getValueWithFallback(orgId, PASSCODE_FLAG);

        if(StringUtils.isBlank(code))
            code = EMPTY_STRING;
        else
            code = decryptToken(code);

        return code;
    }

    public static void setNoAlertFor(String alert, String orgId) {
        // Unlike setNoAlert, this writes even for a blank alert or a null org id.
        AppPreferences.putBoolean(orgId + alert + NO_ALERT, true);
    }


    public static String getCurrentUsername() {
        return getCurrentOrgId() == null ? EMPTY_STRING : getUsername(getCurrentOrgId());
    }

    /**
     * Adds a space and the prefix only when the prefix is not already a substring. For example,
     * with prefix P an empty value becomes " P", a second call changes nothing, and a later prefix
     * Q gives " P Q".
     */
    private static void appendSessionMarker(String prefsKey) {
        String storageKey = getStorageKeyPrefix();

        String prefsValue = AppPreferences.getString(prefsKey, "");
        if (!prefsValue.contains(storageKey)) {
            AppPreferences.putString(prefsKey, prefsValue + " " + storageKey);
        }
    }

    public static String getUsername(String orgId) {
        String username = getValueWithFallback(orgId, USERNAME_TOKEN);

        if(StringUtils.isBlank(username))
            username = EMPTY_STRING;
        else
            username = decryptToken(username);

        return username;
    }

    /**
     * Any nonzero count, including negatives, is stored under the short org key only.
     */
    public static void setPasscodeAttempts(int attempts, String orgId) {
        if (attempts == NO_MORE_GUESSES) {
            clearPasscodeAttempts(orgId);
            return;
        }

        AppPreferences.putInt(StringUtils.getBeforeDash(orgId)+ "epic.mychart.utilities.ThisDevice#passcode_attempts", attempts);
    }

    public static String getDefaultPerson(String userId) {
        // Returns null, not "", when there is no current org, matching getDefaultPersonFor.
        return getCurrentOrgId() == null ? null : getDefaultPersonFor(userId, getCurrentOrgId());
    }

    static void markSecondaryLoginOnboardingViewed() {
        WebServer currentServer = Session.getServer();
        if (currentServer == null) {
            return;
        }

        // Nothing is recorded when the onboarding is turned off or secondary login is disabled,
        // since shouldShowSecondaryLoginOnboarding already returns true in those cases.
        if (currentServer.isTurnOffOnboardingSecondaryLogin() || !SecondaryLoginUtil.isSecondaryLoginEnabled()) {
            return;
        }

        appendSessionMarker(SECONDARY_LOGIN_ONBOARDING_ALERT_VIEWED);
    }

    private static String getDefaultPersonFor(String userId, String orgId) {
        // Both a missing and a blank entry come back as null.
        String person = AppPreferences.getString(orgId + userId + DEFAULT_PERSON, null);

        if (StringUtils.isBlank(person)) {
            return null;
        }

        return person;
    }

    public static void markPnTokenSent() {
        // With no server nothing is recorded, which agrees with hasSentPnToken reporting true in
        // that case.
        if (Session.getServer() == null) {
            return;
        }

        appendSessionMarker(SENT_PN_TOKEN_TO_SERVER);
    }

    /** The access token kept behind the biometric, decrypted with the cipher the prompt unlocked. */
    public static String decryptAccessToken(String orgId, Cipher cipher) {
        return decryptBiometricToken(orgId, cipher);
    }

    /**
     * Same result as decryptAccessToken; both read the token from biometric storage with the given
     * Cipher.
     */
    public static String decryptBiometric(String orgId, Cipher cipher) {
        return decryptBiometricToken(orgId, cipher);
    }

    public static boolean shouldShowAppReviewCard() {
        // Checked in order: a dismissed card, then a missing server or the server turning the card
        // off, then fewer than 3 recorded logins.
        if (AppPreferences.getBooleanOrDefault(APP_REVIEW_CARD_DISMISSED, false)) {
            return false;
        }

        if (Session.getServer() == null || Session.getServer().isTurnOffReviewCard()) {
            return false;
        }

        int numberOfLogins = AppPreferences.getInt(NUMBER_OF_LOGINS, 0);
        return numberOfLogins >= 3;
    }

    public static String getTokenFor(String orgId){
        return getToken(orgId);
    }

    /**
     * Example: a stored 2 becomes 3, which clears the count and returns true. A stored 0 becomes
     * 1, which is saved, and the call returns false. So every third failure in a row reports true
     * and starts over.
     */
    public static boolean incrementBiometricFailures(String orgId) {
        int failureCount = getBiometricFailureCount(orgId) + 1;
        if (failureCount >= 3) {
            clearBiometricFailureCount(orgId);
            return true;
        }

        setBiometricFailureCount(orgId, failureCount);
        return false;
    }

    /**
     * Returns "" for a blank entry without decrypting; decrypt failures also give "".
     */
    public static String getValue(String key, boolean needToDecrypt) {
        String value = AppPreferences.getString(key, EMPTY_STRING);
        if (StringUtils.isBlank(value)) {
            return EMPTY_STRING;
        }

        return needToDecrypt ? decryptToken(value) : value;
    }

    /**
     * Returns -1 on a match and clears the attempt count. On a miss the count goes up: for
     * example, 3 stored becomes 4, which is saved, and 1 is returned. On the fifth miss the org's
     * login preferences are cleared through SecondaryLoginUtil and 0 is returned.
     */
    public static int verifyPasscode(Context context, String userInput, String orgId) {
        if (userInput.equals(getPasscodeFor(orgId))) {
            clearPasscodeAttempts(orgId);
            return -1;
        }

        int attempts = getPasscodeAttempts(orgId);
        attempts++;

        if (attempts == 5){
            SecondaryLoginUtil.clearOrgLoginPreferences(context, orgId);
            return 0;
        }

        setPasscodeAttempts(attempts, orgId);
        return 5 - attempts;
    }

    public static String getUsernameAlias(String orgId){
        return getUsername(orgId);
    }

    /**
     * getToken returns the decrypted passcode token. Nothing happens without one or without
     * biometric enabled for the org. The biometric key pair is created, the token is stored under
     * it, and the passcode copy is deleted when no passcode is set. Any Throwable is logged and
     * the stored values are left as they are.
     */
    public static void migrateBiometricToken(String orgId){
        String encryptedToken = getToken(orgId);

        if(StringUtils.isBlank(encryptedToken) || !hasFingerprint(orgId)) {
            return;
        }

        try {
            KeyStoreCrypto.createKeyPair(BIOMETRIC_TOKEN_KEY_NAME, true);
            storeBiometricToken(encryptedToken, orgId);
            if (!hasPasscodeFor(orgId)) {
                clearToken(orgId);
            }
        } catch (Throwable t){
            Log.e("MyChart", "MyChart encountered an unhandled exception while updating biometric tokens");
        }
    }

    public static boolean isBiometricEnabled() {
        // Reads the device-wide flag written by setBiometricEnabled; false when unset.
        return AppPreferences.getBooleanOrDefault(TextViewUtil.getBiometricEnabledKey(), false);
    }

    /**
     * Only writes when the current org has a passcode; setToken then stores the token and runs
     * migrateBiometricToken again.
     */
    private static void setTokenIfPasscodeSet(final String encryptedToken){
        if(!hasPasscode())
            return;
        setToken(encryptedToken);
    }

    /**
     * A blank org id returns null. An empty value triggers a migration from the passcode token
     * only when the current org, not necessarily orgId, has biometric enabled. The value is then
     * reread from the short key alone.
     */
    private static String getBiometricToken(String orgId){
        if(StringUtils.isBlank(orgId))
            return null;

        String encryptedToken = getValueWithFallback(orgId, BIOMETRIC_TOKEN_KEY_FLAG);

        if(StringUtils.isBlank(encryptedToken) && isFingerprintEnabled()) {
            migrateBiometricToken(orgId);
            encryptedToken = AppPreferences.getString(StringUtils.getBeforeDash(orgId) + BIOMETRIC_TOKEN_KEY_FLAG, EMPTY_STRING);
        }

        return encryptedToken;
    }

    /**
     * Receives the decrypted token. If it differs from the current org's passcode token and a
     * passcode is set, the passcode copy is updated first. The token is then encrypted with the
     * biometric key and saved under the short org key.
     */
    private static void storeBiometricToken(String encryptedToken, String orgId) {
        if(StringUtils.isBlank(encryptedToken))
            return;

        if(!encryptedToken.equals(getCurrentToken()))
            setTokenIfPasscodeSet(encryptedToken);

        encryptedToken = encrypt(BIOMETRIC_TOKEN_KEY_NAME, encryptedToken);

        AppPreferences.putString(StringUtils.getBeforeDash(orgId) + BIOMETRIC_TOKEN_KEY_FLAG, encryptedToken);
    }

    //region Names callers use
    private static final String PHONE_ID = "epic.mychart.utilities.ThisDevice#phone_id";
    /**
     * Per-org key for the salt created lazily by getPasscodeSalt.
     */
    private static final String PASSCODE_SALT = "epic.mychart.utilities.ThisDevice#passcode_salt";
    private static final String BIOMETRIC_ERROR_DISMISSED = "epic.mychart.utilities.ThisDevice#biometric_error_dismissed";

    /** Whether the device can authenticate with a (weak or strong) biometric at all. */
    public static boolean isBiometricSupported() {
        // Returns false without a context. Both an enrolled biometric and hardware with nothing
        // enrolled count as supported; every other status from BiometricManager is false.
        Context context = MyChartManager.applicationContext;
        if (context == null) {
            return false;
        }
        int status = androidx.biometric.BiometricManager.from(context)
                .canAuthenticate(androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK);
        return status == androidx.biometric.BiometricManager.BIOMETRIC_SUCCESS
                || status == androidx.biometric.BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED;
    }

    private static final String DOWNLOAD_WARNING_DISMISSED = "epic.mychart.utilities.ThisDevice#download_warning_dismissed";

    /** Whether the user chose "don't ask again" on the warning shown before saving a file. */
    public static boolean isDownloadWarningDismissed() {
        // False until setDownloadWarningDismissed stores true.
        return AppPreferences.getBooleanOrDefault(DOWNLOAD_WARNING_DISMISSED, false);
    }

    public static void setDownloadWarningDismissed(boolean dismissed) {
        AppPreferences.putBoolean(DOWNLOAD_WARNING_DISMISSED, dismissed);
    }

    /**
     * The person whose secondary login (passcode or biometric) is kept for the current org, as
     * the org prefix and patient username of {@link #getStorageKeyPrefix()}; empty if none.
     */
    public static String getStoredPhoneId() {
        String orgId = getCurrentOrgId();
        // Reads only the short org key that storePhoneId writes.
        return orgId == null ? EMPTY_STRING : AppPreferences.getString(StringUtils.getBeforeDash(orgId) + PHONE_ID, EMPTY_STRING);
    }

    private static void storePhoneId() {
        String orgId = getCurrentOrgId();
        // Written only while logged in, because getStorageKeyPrefix needs the patient username
        // from the Session.
        if (orgId != null && Session.isLoggedIn()) {
            AppPreferences.putString(StringUtils.getBeforeDash(orgId) + PHONE_ID, getStorageKeyPrefix());
        }
    }

    public static boolean isBiometricErrorDismissed() {
        // Defaults to true when never set, unlike the other flags here, which default to false.
        return AppPreferences.getBooleanOrDefault(BIOMETRIC_ERROR_DISMISSED, true);
    }

    public static void setBiometricErrorDismissed(boolean dismissed) {
        AppPreferences.putBoolean(BIOMETRIC_ERROR_DISMISSED, dismissed);
    }

    /** The salt kept with the passcode of the current org; made the first time a passcode is set. */
    public static String getPasscodeSalt() {
        // "" with no current org or no passcode. Otherwise the salt is made once and reused;
        // clearPasscode removes only passcode entries, so an existing salt stays.
        String orgId = getCurrentOrgId();
        if (orgId == null || !hasPasscodeFor(orgId)) {
            return EMPTY_STRING;
        }
        String key = StringUtils.getBeforeDash(orgId) + PASSCODE_SALT;
        String salt = AppPreferences.getString(key, EMPTY_STRING);
        if (StringUtils.isBlank(salt)) {
            salt = UUID.randomUUID().toString();
            AppPreferences.putString(key, salt);
        }
        return salt;
    }

    /** Keeps the username for secondary login, and marks the logged-in person as its owner. */
    public static void setSecondaryLoginUsername(String username) {
        // setUsername already calls storePhoneId, and the second call writes the same prefix
        // again.
        setUsername(username);
        storePhoneId();
    }

    public static String getSecondaryLoginUsername() {
        return getCurrentUsername();
    }

    public static void enableBiometricLogin(Context context) {
        enableFingerprint(context);
        storePhoneId();
    }

    public static void setAuthenticationToken(String token) {
        // Goes through setToken, so nothing is stored without a current org, and the biometric
        // copy is refreshed by migrateBiometricToken.
        setToken(token);
    }

    public static boolean isBiometricLoginEnabled() {
        // Reads the per-org flag for the current org, not the device-wide flag behind
        // isBiometricEnabled().
        return isFingerprintEnabled();
    }

    public static boolean isPasscodeSet() {
        return hasPasscode();
    }

    public static boolean isPasscodeEnabled(String orgId) {
        return hasPasscodeFor(orgId);
    }

    public static boolean isBiometricEnabled(String orgId) {
        // Checks both the short and the full org id keys through hasFingerprint.
        return hasFingerprint(orgId);
    }

    public static String getPasscode(String orgId) {
        return getPasscodeFor(orgId);
    }

    public static String getAccessToken(String orgId) {
        // Returns the decrypted token kept for passcode login, not the one in biometric storage.
        return getToken(orgId);
    }
    //endregion
}
