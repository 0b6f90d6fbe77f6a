package epic.mychart.android.library.personalize;

import android.content.Context;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.SerializedName;

import epic.mychart.android.library.utilities.TextUtils2;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * An individual preference that has been updated on the web
 */
public class UpdatedPreferences {
    @SerializedName("AccountID")
    private String _accountID;

    @SerializedName("DisplayName")
    private String _displayName;

    @SerializedName("ColorIndex")
    private Integer _colorIndex;

    public UpdatedPreferences() {
    }

    /**
     * The preferences to send for a person: the nickname and color the person has now.
     */
    public UpdatedPreferences(PersonalPreferences preferences) {
        _accountID = preferences.getPerson().getIdentifier();
        _displayName = preferences.getNickname();
        _colorIndex = preferences.getUpdatedColorIndex();
    }

    /**
     * Applies the fetched preferences to the locally stored preferences of the matching persons.
     * Fetched preferences whose account ID matches none of the given persons are skipped.
     * @return true, if any nickname or color update was applied. False, otherwise.
     */
    public static boolean applyPreferenceUpdates(Context context, List<UpdatedPreferences> fetchedPreferences, List<? extends IPEPerson> persons) {
        boolean prefsUpdated = false;
        if (persons != null && !persons.isEmpty() && fetchedPreferences != null && !fetchedPreferences.isEmpty()) {
            // Keyed by person identifier; if two persons share an identifier, the later one in the
            // list wins.
            HashMap<String, IPEPerson> personMap = new HashMap<>();
            for (IPEPerson person : persons) {
                personMap.put(person.getIdentifier(), person);
            }
            for (UpdatedPreferences fetchedPref : fetchedPreferences) {
                // Updates without an account ID, or for an account not among the given persons,
                // are skipped rather than treated as errors.
                if (TextUtils2.isEmpty(fetchedPref.getAccountID()) || !personMap.containsKey(fetchedPref.getAccountID())) {
                    continue;
                }
                IPEPerson person = personMap.get(fetchedPref.getAccountID());
                if (person == null) {
                    continue;
                }
                PersonalPreferences persistedPrefs = new PersonalPreferences(context, person);
                // HTML is stripped before comparing, so a name that is empty once stripped is
                // never applied.
                String nickName = StringUtils.stripHtml(fetchedPref.getDisplayName());
                if (!TextUtils2.isEmpty(nickName) && !nickName.equals(person.getNickname())) {
                    persistedPrefs.setNickname(nickName);
                    prefsUpdated = true;
                }
                // Objects.equals keeps a null local color from throwing; a null fetched color
                // leaves the local color unchanged.
                if (fetchedPref.getColorIndex() != null && !Objects.equals(fetchedPref.getColorIndex(), person.getColor(context))) {
                    persistedPrefs.setColorIndex(fetchedPref.getColorIndex());
                    prefsUpdated = true;
                }
                // Saved for every matched person, even when neither value changed.
                persistedPrefs.save();
            }
        }
        return prefsUpdated;
    }

    public String getAccountID() {
        return _accountID;
    }

    public String getDisplayName() {
        return _displayName;
    }

    public Integer getColorIndex() {
        return _colorIndex;
    }
}
