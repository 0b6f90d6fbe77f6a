package epic.mychart.android.library.healthsummary;

import com.google.gson.annotations.SerializedName;

/**
 * Object that tells if a CRUD operation against the server was successful
 */
public class SavePersonalNotesResponse {
    @SerializedName("Success")
    private boolean _success;
}
