package epic.mychart.android.library.trackmyhealth;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.graphics.GraphView;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Links a flowsheet row with its readings.
 */
public class FlowsheetRowWithReadings implements IParcelable {
    /**
     * Restores the row first, then the readings list, through the Parcel constructor.
     */
    public static final Parcelable.Creator<FlowsheetRowWithReadings> CREATOR = new Parcelable.Creator<FlowsheetRowWithReadings>() {
        @Override
        public FlowsheetRowWithReadings createFromParcel(Parcel in) {
            return new FlowsheetRowWithReadings(in);
        }

        @Override
        public FlowsheetRowWithReadings[] newArray(int size) {
            return new FlowsheetRowWithReadings[size];
        }
    };

    private final FlowsheetRow row;
    private final List readings;

    /**
     * Creates default instance of Flowsheet Row and Readings
     */
    public FlowsheetRowWithReadings() {
        this.row = new FlowsheetRow();
        this.readings = new ArrayList();
    }

    /**
     * A version of the copy constructor
     *
     * @param other the FlowsheetRowWithReadings that we should create a deep copy of
     */
    public FlowsheetRowWithReadings(FlowsheetRowWithReadings other) {
        // The list is a new ArrayList, but the reading objects in it are shared with other.
        this.row = new FlowsheetRow(other.getRow());
        this.readings = new ArrayList(other.getReadings());
    }

    /**
     * Copy constructor
     *
     * @param other the FlowsheetRow that we should create a deep copy of
     */
    public FlowsheetRowWithReadings(FlowsheetRow other) {
        this.row = new FlowsheetRow(other);
        this.readings = new ArrayList();
    }

    /**
     * Read order must match writeToParcel: row, then readings.
     */
    public FlowsheetRowWithReadings(Parcel in) {
        this.row = in.readParcelable(FlowsheetRow.class.getClassLoader());
        this.readings = new ArrayList();
        in.readList(readings, FlowsheetReading.class.getClassLoader());
    }

    boolean isFirstGraphType2() {
        return row.isFirstGraphType2();
    }

    boolean isHeight() {
        return row.isHeight();
    }

    boolean isWeight() {
        return row.isWeight();
    }

    boolean isCustomList() {
        return row.isCustomList();
    }

    boolean isPulse() {
        return row.isPulse();
    }

    boolean isNumeric() {
        return row.isNumeric();
    }

    boolean isBloodPressure() {
        return row.isBloodPressure();
    }

    boolean hasWarningMaxValue() {
        return row.hasWarningMaxValue();
    }

    boolean hasWarningMinValue() {
        return row.hasWarningMinValue();
    }

    /**
     * Set the label of this flowsheet row
     *
     * @param label the label for this row
     */
    /*package*/
    void setLabel(String label) {
        row.setLabel(label);
    }

    /**
     * Set the name shown to the user for this row
     *
     * @param displayName the displayed name for this row
     */
    /*package*/
    void setDisplayName(String displayName) {
        row.setDisplayName(displayName);
    }

    /**
     * Set the number of decimals of precision for this row
     *
     * @param precision the number of decimal places to display
     */
    public void setPrecision(int precision) {
        row.setDecimals(precision);
    }

    /**
     * Adds reading to the list of readings in the repository.
     *
     * @param reading Reading to be added.
     */
    /*package*/
    void addReading(FlowsheetReading reading) {
        getReadings().add(reading);
    }

    /**
     * Clear readings.
     */
    /*package*/
    void clearReadings() {
        getReadings().clear();
    }

    /**
     * The list is cleared before copying. Passing this object's own readings list therefore leaves
     * it empty.
     */
    void setReadings(List newReadings) {
        this.readings.clear();
        this.readings.addAll(newReadings);
    }

    /**
     * Get the ID for this flowsheet row.
     */
    public String getRowId() {
        return row.getLabel();
    }

    /**
     * Set the unit of measure for this row
     *
     * @param unit the unit of measure for this row
     */
    /*package*/
    protected void setUnit(String unit) {
        row.setUnit(unit);
    }

    /**
     * Get the display name for the flowsheet row.
     *
     * @return userDisplayName Display name.
     */
    /*package*/
    String getDisplayName() {
        return row.getDisplayName();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Get the data type of the flowsheet row.
     *
     * @return data type
     */
    /*package*/
    public int getDataType() {
        return row.getDataType();
    }

    /*package*/ int getDecimals() {
        return row.getDecimals();
    }

    /**
     * Gets the graph type of the flowsheet row.
     *
     * @return Returns the row's GraphView.GraphType.
     */
    /*package*/
    GraphView.GraphType getGraphType() {
        return row.getGraphType();
    }

    /**
     * Get the name of the row
     *
     * @return The flowsheet name that will display in the UI.
     */
    /*package*/
    String getName() {
        return row.getName();
    }

    /**
     * Gets the row's label.
     *
     * @return Label.
     */
    /*package*/
    String getLabel() {
        return this.row.getRowId();
    }

    /**
     * Creates a copy of this instance. Also copies the row and reading fields.
     *
     * @return Copy of this FlowsheetRowWithReadings instance.
     */
    /*package*/
    FlowsheetRowWithReadings copy() {
        // The copy gets its own readings list, but the reading elements are the same objects.
        FlowsheetRowWithReadings copy = new FlowsheetRowWithReadings(this);

        List readings = new ArrayList(getReadings().size());
        readings.addAll(getReadings());

        copy.setReadings(readings);

        return copy;
    }

    /*package*/ String getInstructions() {
        return row.getInstructions();
    }

    /**
     * Gets number of readings in the readings collection.
     *
     * @return Number of readings.
     */
    /*package*/
    int getReadingCount() {
        return getReadings().size();
    }

    /**
     * Gets readings contained within this repository.
     *
     * @return Readings.
     */
    /*package*/
    List<FlowsheetReading> getReadings() {
        return readings;
    }

    /**
     * Gets the FlowsheetRow object this object contains.
     *
     * @return FlowsheetRow object containing all the data except the readings.
     */
    /*package*/
    FlowsheetRow getRow() {
        return this.row;
    }

    /**
     * Gets the unit of measure for this row
     *
     * @return Human readable description of the unit of measure for this row
     */
    /*package*/
    String getUnit() {
        return row.getUnit();
    }

    double getWarningMaxValue() {
        return this.row.getWarningMaxValue();
    }

    double getWarningMinValue() {
        return this.row.getWarningMinValue();
    }

    /**
     * True if this repo has any readings
     * @return True if this repo has any readings
     */
    public boolean hasReadings() {
        // False for an empty list.
        return (readings.size() > 0);
    }


    boolean isCumulative() {
        return this.row.isFirstAccumulationPeriod3();
    }

    /**
     * Rows with readings are not read from XML, so this is intentionally empty.
     */
    @Override
    public void parseXml(XmlPullParser parser, String endName) { /* Nothing to do. */ }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.row, flags);
        dest.writeList(this.readings);
    }


}
