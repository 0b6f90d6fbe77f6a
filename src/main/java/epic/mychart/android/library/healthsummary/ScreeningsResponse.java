package epic.mychart.android.library.healthsummary;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A object that holds (represents) a list of screenings (from the server)
 */
public class ScreeningsResponse {
    /**
     * Gson-filled. This is null when the response has no Screenings field.
     */
    @SerializedName("Screenings")
    private List<Screening> _screenings;

    /**
     * The list of screenings
     * @return List of Screening objects
     */
    public List getScreenings() {
        return _screenings;
    }
}
