/*
 * Declares package-private callbacks for preferences being loaded, cleared, or changed.
 */
package epic.mychart.android.library.personalize;

interface PreferencesListener {
    void onPreferencesLoaded(PersonalPreferences changedPrefs);
    void onPreferencesCleared();
    void onPreferencesChanged(PersonalPreferences changedPrefs);
}
