package epic.mychart.android.library.trackmyhealth;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Class for handling a specific type of flowsheet which involves two separate rows with readings.
 */
class FlowsheetTwoRowsWithReadings extends FlowsheetRowWithReadings {
    public static final Parcelable.Creator<FlowsheetTwoRowsWithReadings> CREATOR = new Parcelable.Creator<FlowsheetTwoRowsWithReadings>() {
        @Override
        public FlowsheetTwoRowsWithReadings createFromParcel(Parcel in) {
            return new FlowsheetTwoRowsWithReadings(in);
        }

        @Override
        public FlowsheetTwoRowsWithReadings[] newArray(int size) {
            return new FlowsheetTwoRowsWithReadings[size];
        }
    };

    private final FlowsheetRow secondRow;
    private final List secondReadings;

    /**
     * Creates default instance of Flowsheet Row and Readings
     */
    public FlowsheetTwoRowsWithReadings() {
        super();
        this.secondRow = new FlowsheetRow();
        this.secondReadings = new ArrayList();
    }

    /**
     * A version of the copy constructor
     *
     * @param other the FlowsheetRowWithReadings that we should create a deep copy of
     */
    public FlowsheetTwoRowsWithReadings(FlowsheetTwoRowsWithReadings other) {
        super(other);
        this.secondRow = new FlowsheetRow(other.getSecondRow());
        this.secondReadings = new ArrayList(other.getSecondReadings());
    }

    /**
     * The first row is copied by the superclass. The label and display name passed in then
     * overwrite the copied values on that row.
     */
    public FlowsheetTwoRowsWithReadings(FlowsheetRowWithReadings first, FlowsheetRowWithReadings second, String label, String displayName) {
        super(first);
        this.secondRow = new FlowsheetRow(second.getRow());
        this.secondReadings = new ArrayList(second.getReadings());
        setLabel(label);
        setDisplayName(displayName);
    }

    /**
     * FlowsheetTwoRowsWithReadings Constructor
     *
     * @param in      Input Parcel
     */
    public FlowsheetTwoRowsWithReadings(Parcel in) {
        // Read order matches writeToParcel: superclass data, then the second row, then the second
        // readings.
        super(in);
        this.secondRow = in.readParcelable(FlowsheetRow.class.getClassLoader());
        this.secondReadings = new ArrayList();
        in.readList(secondReadings, FlowsheetReading.class.getClassLoader());
    }

    /**
     * Replaces the second list of readings in the repository.
     *
     * @param list Readings list.
     */
    private void setSecondReadings(List list) {
        this.secondReadings.clear();
        this.secondReadings.addAll(list);
    }

    /*package*/
    boolean hasSecondWarningMinValue() {
        return secondRow.hasWarningMinValue();
    }

    /**
     * Adds reading to the second list of readings in the repository.
     *
     * @param secondReading Reading to be added.
     */
    /*package*/
    void addSecondReading(FlowsheetReading secondReading) {
        getSecondReadings().add(secondReading);
    }

    void clearSecondReadings() {
        getSecondReadings().clear();
    }

    /*package*/
    int getSecondDecimals() {
        return secondRow.getDecimals();
    }

    /**
     * Gets the second row's label.
     *
     * @return Label.
     */
    /*package*/
    String getSecondLabel() {
        return this.secondRow.getRowId();
    }

    /**
     * Creates a copy of this instance. Also copies the row and reading fields.
     *
     * @return Copy of this FlowsheetRowWithReadings instance.
     */
    @Override
    /*package*/
    FlowsheetTwoRowsWithReadings copy() {
        // The copy constructor already builds new lists. The fresh lists set here still share the
        // reading objects.
        FlowsheetTwoRowsWithReadings copy = new FlowsheetTwoRowsWithReadings(this);

        copy.setReadings(new ArrayList(this.getReadings()));
        copy.setSecondReadings(new ArrayList(this.getSecondReadings()));

        return copy;
    }

    /*package*/ String getSecondInstructions() {
        return this.secondRow.getInstructions();
    }

    /**
     * Get the name of the second flowsheet row.
     *
     * @return Name of the second row.
     */
    /*package*/
    String getSecondName() {
        return this.secondRow.getName();
    }

    /**
     * Gets number of second readings in the readings collection.
     *
     * @return Number of readings.
     */
    /*package*/
    int getSecondReadingCount() {
        return getSecondReadings().size();
    }

    /**
     * Gets second readings contained within this repository.
     *
     * @return Readings.
     */
    /*package*/
    List<FlowsheetReading> getSecondReadings() {
        return secondReadings;
    }

    /**
     * Gets the second FlowsheetRow object this object contains.
     *
     * @return FlowsheetRow object containing all the data except the readings.
     */
    /*package*/
    FlowsheetRow getSecondRow() {
        return this.secondRow;
    }

    /*package*/
    String getSecondUnit() {
        return this.secondRow.getUnit();
    }

    /*package*/
    double getSecondWarningMaxValue() {
        return this.secondRow.getWarningMaxValue();
    }

    /*package*/
    double getSecondWarningMinValue() {
        return this.secondRow.getWarningMinValue();
    }

    /**
     * True if either row of this repo has readings
     *
     * @return True if either row of this repo has readings
     */
    @Override
    public boolean hasReadings() {
        // True when either list has at least one reading.
        return (super.hasReadings() || secondReadings.size() > 0);
    }

    boolean isSecondCumulative() {
        return this.secondRow.isFirstAccumulationPeriod3();
    }

    /**
     * Indicates whether the second row is a pulse row or not.
     *
     * @return True if the second row has the pulse data type.
     */
    boolean isSecondPulse() {
        return secondRow.isPulse();
    }

    /**
     * Indicates whether the second row is numeric or not.
     *
     * @return True if the second row has numeric data.
     */
    boolean isSecondNumeric() {
        return secondRow.isNumeric();
    }

    /**
     * Indicates whether the second row is a blood pressure row or not.
     *
     * @return True if the second row has the blood pressure data type.
     */
    boolean isSecondBloodPressure() {
        return secondRow.isBloodPressure();
    }

    /**
     * Indicates whether the second row has a warning maximum value or not.
     *
     * @return True if second row has a warning maximum value.
     */
    boolean hasSecondWarningMaxValue() {
        return secondRow.hasWarningMaxValue();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass data must be written first so the Parcel constructor reads fields back in
        // the same order.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.secondRow, flags);
        dest.writeList(this.secondReadings);
    }

    @Override
    public void parseXml(XmlPullParser parser, String endName) { /* Nothing to do. */ }

}
