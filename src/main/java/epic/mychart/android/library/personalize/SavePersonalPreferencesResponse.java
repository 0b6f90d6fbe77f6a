package epic.mychart.android.library.personalize;

import com.google.gson.annotations.SerializedName;

/**
 * Holds the response of a save personal preferences request.
 */
public class SavePersonalPreferencesResponse {

    /**
     * JSON field "Success" maps here; if the field is absent it stays false.
     */
    @SerializedName("Success")
    private boolean _success;

    /** @return True if the save was successful. */
    public boolean getSuccess() {
        return _success;
    }
}
