package epic.mychart.android.library.healthsummary;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Object that holds the values for personal notes
 */
public class PersonalNotesInfo {

    /**
     * Gson fills these fields. The updated date is only ever read from the server and has no
     * setter.
     */
    @SerializedName("UpdatedDateFormatted")
    private String _updatedDateFormatted;
    @SerializedName("PersonalNoteList")
    private List<String> _personalNoteList;
    @SerializedName("Type")
    private PersonalNoteType _type;

    /**
     * Constructor
     * @param type PersonalNoteType this object will be set to
     * @param personalNoteList List of personal notes based on the type
     */
    public PersonalNotesInfo(PersonalNoteType type, List<String> personalNoteList) {
        _personalNoteList = personalNoteList;
        _type = type;
    }

    /**
     * Returns the date that data was updated
     * @return formatted date string
     */
    public String getUpdatedDateFormatted(){
        return _updatedDateFormatted;
    }

    /**
     * Returns the personal notes
     * @return personal notes
     */
    public List<String> getPersonalNoteList(){
        return _personalNoteList;
    }

    /**
     * Set the personal notes list
     * @param personalNotes personal notes
     */
    public void setPersonalNoteList(List<String> personalNotes) {
        _personalNoteList = personalNotes;
    }
}
