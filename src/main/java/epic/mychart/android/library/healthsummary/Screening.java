/*
 * Holds the display fields of one screening as filled by Gson from the JSON names in the
 * SerializedName annotations. The status and type enums are read from numeric strings.
 */
package epic.mychart.android.library.healthsummary;

import com.google.gson.annotations.SerializedName;

/**
 * A screening object, which has values for what screenings are available
 */
public class Screening extends HealthSummaryItem {
    @SerializedName("DisplayName")
    private String _displayName;
    @SerializedName("Instructions")
    private String _instructions;
    @SerializedName("Status")
    private ScreeningStatus _status;
    @SerializedName("TemplateID")
    private String _templateID;
    @SerializedName("Type")
    private ScreeningType _type;

    /**
     * Returns the current value of the display name
     * @return String display name
     */
    public String getDisplayName() {
        return _displayName;
    }

    /**
     * Returns the instructions
     * @return String instructions
     */
    public String getInstructions() {
        return _instructions;
    }

    public ScreeningStatus getStatus() {
        // A null status, such as when the JSON has no Status, reads as Unknown, so callers never
        // get null.
        return _status == null ? ScreeningStatus.Unknown : _status;
    }

    public String getTemplateId() {
        return _templateID;
    }

    public ScreeningType getType() {
        // Uses the same null fallback to Unknown as getStatus.
        return _type == null ? ScreeningType.Unknown : _type;
    }

    public boolean isActionRequired() {
        // Action is required only for NotStarted and DocumentationRequired, values 1 and 2.
        // Submitted, follow-up, completed and unknown statuses need none.
        return getStatus() == ScreeningStatus.NotStarted || getStatus() == ScreeningStatus.DocumentationRequired;
    }

    /**
     * Enum for screening statuses
     */
    public enum ScreeningStatus {
        /**
         * Each SerializedName string is the JSON value Gson maps to that constant, and it matches
         * the constant's int value.
         */
        @SerializedName("0")
        Unknown(0),
        @SerializedName("1")
        NotStarted(1),
        @SerializedName("2")
        DocumentationRequired(2),
        @SerializedName("3")
        DocumentationSubmitted(3),
        @SerializedName("4")
        FollowUpNeeded(4),
        @SerializedName("5")
        Completed(5);

        private final int _value;

        ScreeningStatus(int value) {
            this._value = value;
        }

        public int getValue() {
            return _value;
        }

        /**
         * Looks up the constant by int value in a linear search. A value with no constant, such as
         * 9, gives Unknown rather than null.
         */
        public static ScreeningStatus getEnum(int value) {
            for (ScreeningStatus screeningStatus : values()) {
                if (screeningStatus.getValue() == value) {
                    return screeningStatus;
                }
            }
            return ScreeningStatus.Unknown;
        }
    }

    /**
     * Enum for screening types
     */
    public enum ScreeningType {
        @SerializedName("0")
        Unknown(0),
        @SerializedName("1")
        TB(1),
        @SerializedName("2")
        Immunizations(2);

        private final int _value;

        ScreeningType(int value) {
            this._value = value;
        }

        public int getValue() {
            return _value;
        }

        /**
         * Same lookup as ScreeningStatus.getEnum, so values other than 0 to 2 give Unknown.
         */
        public static ScreeningType getEnum(int value) {
            for (ScreeningType screeningType : values()) {
                if (screeningType.getValue() == value) {
                    return screeningType;
                }
            }
            return ScreeningType.Unknown;
        }
    }
}
