/*
 * Gson target for the personal notes reply. The JSON key PersonalNotes fills the single field,
 * which stays null when absent.
 */
package epic.mychart.android.library.healthsummary;

import com.google.gson.annotations.SerializedName;

/**
 * The saved personal notes of the patient, as the personal notes service returns them.
 */
public class GetPersonalNotesResponse {
    @SerializedName("PersonalNotes")
    private PersonalNotesInfo _personalNotes;

    public PersonalNotesInfo getPersonalNotes() {
        return _personalNotes;
    }
}
