package epic.mychart.android.library.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import epic.mychart.android.library.general.CustomStrings;

import java.util.HashSet;
import java.util.Set;

/**
 * Access to the application's default and system shared preferences.
 */
public final class AppPreferences {
    /**
     * These fields are set once by init. Most getters and setters use sysPrefs directly and throw
     * a NullPointerException if called before init.
     */
    private static boolean initialized = false;
    private static SharedPreferences defaultPrefs;
    private static SharedPreferences sysPrefs;

    private AppPreferences() {

    }

    public static boolean hasPreference(String key) {
        // This checks only the "_sys" preferences, not the default ones.
        return sysPrefs.contains(key);
    }

    /**
     * Returns the boolean with the specified key from the preferences; if the key does not exist, returns false.
     *
     * @param key A key that should correspond to a preference
     */
    public static boolean getBoolean(String key) {
        return getBooleanOrDefault(key, false);
    }

    public static boolean getBooleanOrDefault(String key, boolean defaultValue) {
        return sysPrefs.getBoolean(key, defaultValue);
    }

    public static HashSet getStringSet(String key) {
        // The returned set is copied, so callers may change it without touching the stored set.
        Set result = sysPrefs.getStringSet(key, new HashSet());
        // A stored set that is not a HashSet comes back as an empty set.
        if(result instanceof HashSet) {
            return new HashSet((HashSet)result);
        }
        return new HashSet();
    }

    /**
     * Returns the integer with the specified key from the preferences; if the key does not exist, returns the provided
     * default value.
     *
     * @param key A key that should correspond to a preference
     * @param defaultValue The default value of the preference if it has not been set
     */
    public static int getInt(String key, int defaultValue) {
        return sysPrefs.getInt(key, defaultValue);
    }

    /**
     * Returns the long with the specified key from the preferences; if the key does not exist, returns the provided
     * default value.
     *
     * @param key A key that should correspond to a preference
     * @param defaultValue The default value of the preference if it has not been set
     */
    public static long getLong(String key, long defaultValue) {
        return sysPrefs.getLong(key, defaultValue);
    }

    /**
     * Returns the String with the specified key from the preferences; if the key does not exist, returns the provided
     * default value. Returns an empty string if the preferences have not been initialized.
     *
     * @param key A key that should correspond to a preference
     * @param defaultValue The default value of the preference if it has not been set
     */
    public static String getString(String key, String defaultValue) {
        // Before init, this returns an empty string rather than defaultValue.
        return (initialized) ? sysPrefs.getString(key, defaultValue) : "";
    }

    /**
     * Returns a constructed session ticket key.
     */
    public static String getSessionKey() {
        StringBuilder builder = new StringBuilder();
        builder.append(CustomStrings.getCurrentKey());
        builder.append("^");
        builder.append(SessionState.getUserAccountId());
        builder.append("^");
        builder.append(SessionState.getCurrentAccountId());
        builder.append("^");
        // For example, key K, user U and account A give "K^U^A^", with a trailing separator.
        return builder.toString();
    }

    /**
     * Returns the boolean with the specified key from the default preferences; if the key does not exist, returns false.
     *
     * @param key A key that should correspond to a preference
     */
    public static boolean getDefaultBoolean(String key) {
        return defaultPrefs.getBoolean(key,false);
    }

    /**
     * Returns the String with the specified key from the default preferences; if the key does not exist, returns an
     * empty string.
     *
     * @param key A key that should correspond to a preference
     */
    public static String getDefaultString(String key) {
        return defaultPrefs.getString(key,"");
    }

    /**
     * Sets up application preferences.
     *
     * @param baseContext The base context of the application.
     */
    public static void init(Context baseContext) {
        if (!initialized) {
            defaultPrefs = PreferenceManager.getDefaultSharedPreferences(baseContext);
            // The "_sys" file is private to the app and holds every value that the put and get
            // methods here read and write.
            sysPrefs = baseContext.getSharedPreferences("_sys", Context.MODE_PRIVATE);
            initialized = true;
        }
    }

    /**
     * Removes the preference with the specified key.
     *
     * @param key Key for the preference.
     */
    public static void remove(String key) {
        SharedPreferences.Editor editor = sysPrefs.edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * Saves a boolean in the app preferences; the boolean can be retrieved using the given key.
     *
     * @param key The key with which the value can be retrieved from an AppPreferences get call
     * @param value The boolean value to be set
     */
    public static void putBoolean(String key, boolean value) {
        // Unlike the other setters, this silently does nothing before init.
        if(sysPrefs == null)
            return;

        SharedPreferences.Editor editor = sysPrefs.edit();
        editor.putBoolean(key, value);
        // commit writes to disk synchronously, so the value is persisted when this returns; apply,
        // used elsewhere, writes in the background.
        editor.commit();
    }

    /**
     * Saves an int in the app preferences; the int can be retrieved using the given key.
     *
     * @param key The key with which the value can be retrieved from an AppPreferences get call
     * @param value The integer value to be set
     */
    public static void putInt(String key, int value) {
        SharedPreferences.Editor editor = sysPrefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Saves a long in the app preferences; the long can be retrieved using the given key.
     *
     * @param key The key with which the value can be retrieved from an AppPreferences get call
     * @param value The long value to be set
     */
    public static void putLong(String key, long value) {
        SharedPreferences.Editor editor = sysPrefs.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * Saves a String in the app preferences; the String can be retrieved using the given key.
     *
     * @param key The key with which the value can be retrieved from an AppPreferences get call
     * @param value The String value to be set
     */
    public static void putString(String key, String value) {
        SharedPreferences.Editor editor = sysPrefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void putStringSet2(String key, Set value) {
        // This commits synchronously. The stored set should not be changed after it is passed in.
        sysPrefs.edit().putStringSet(key, value).commit();
    }

    //region Names callers use
    /** Like {@link #getBooleanOrDefault}. */
    public static boolean getBoolean(String key, boolean defaultValue) {
        return getBooleanOrDefault(key, defaultValue);
    }

    public static void setBoolean(String key, boolean value) {
        putBoolean(key, value);
    }

    public static void setString(String key, String value) {
        putString(key, value);
    }

    public static void putStringSet(String key, Set value) {
        putStringSet2(key, value);
    }

    /** The prefix of keys that belong to the logged-in user (see {@link #getSessionKey()}). */
    public static String getKeyPrefix() {
        return getSessionKey();
    }

    public static String getUserKey() {
        return getSessionKey();
    }
    //endregion
}
