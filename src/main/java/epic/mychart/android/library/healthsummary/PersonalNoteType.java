package epic.mychart.android.library.healthsummary;

import com.google.gson.annotations.SerializedName;

/**
 * Type of personal note
 */
public enum PersonalNoteType {
    /**
     * Each serialized name must stay equal to the int passed to its constant, because Gson uses
     * the name and fromValue uses the int.
     */
    @SerializedName("1")
    Allergy(1),
    @SerializedName("2")
    Medication(2),
    @SerializedName("3")
    HealthIssue(3),
    @SerializedName("4")
    Immunization(4),
    @SerializedName("5")
    Reminder(5),
    @SerializedName("6")
    MedicalHistory(6),
    @SerializedName("7")
    SocialHistory(7),
    @SerializedName("8")
    SurgicalHistory(8),
    @SerializedName("9")
    FamilyHistory(9),
    @SerializedName("10")
    FamilyStatus(10),
    @SerializedName("11")
    PatientGoals(11);

    private int _value;

    PersonalNoteType(int value) {
        _value = value;
    }

    /**
     * Gets the PersonalNote enum value from the int value
     * @param value from PersonalNoteType enumerator
     * @return PersonalNoteType enumerator, or null if none matches
     */
    public static PersonalNoteType fromValue(int value) {
        for (PersonalNoteType personalNoteType : PersonalNoteType.values()) {
            if (personalNoteType.getValue() == value) {
                return personalNoteType;
            }
        }
        return null;
    }

    /**
     * Gets the integer value of the PersonalNote type
     * @return int value
     */
    public int getValue() {
        return _value;
    }
}
