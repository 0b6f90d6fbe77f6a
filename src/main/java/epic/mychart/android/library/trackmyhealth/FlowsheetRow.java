/*
 * Holds the settings of one flowsheet row: value type, numeric and warning bounds, unit, decimals,
 * graph types, accumulation periods and custom list options. A row is filled from an XML stream
 * through parseXml, rebuilt from a Parcel, or copied from another row. The three list fields are
 * final, so their contents are changed in place rather than replaced. Bounds start at -1, which
 * the has* checks treat as unset. The Parcel constructor and writeToParcel must handle fields in
 * the same order.
 */
package epic.mychart.android.library.trackmyhealth;

import android.os.Parcel;
import android.text.Html;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.graphics.GraphView;
import epic.mychart.android.library.utilities.XmlUtil;
import epic.mychart.android.library.utilities.TextUtils2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FlowsheetRow implements IParcelable {
    private final List graphTypes;
    private int dataType;
    private int decimals;
    private String rowId;
    private String instructions;
    /**
     * -1 marks the bound as unset; hasMaxValue, hasMinValue and the warning variants test for a
     * value of at least zero, so 0.0 counts as a real bound.
     */
    private double maxValue = -1.0d;
    private double minValue = -1.0d;
    private String name;
    private String unit;
    private FlowsheetRowValueType valueType;
    private double warningMaxValue = -1.0d;
    private double warningMinValue = -1.0d;
    private final List accumulationPeriods;
    private String label = "";
    private String displayName = "";
    private final List customListOptions;

    /**
     * The lists are created here because parsing and setCustomListOptions add to them and never
     * assign new ones.
     */
    public FlowsheetRow() {
        this.accumulationPeriods = new ArrayList();
        this.customListOptions = new ArrayList();
        this.graphTypes = new ArrayList();
    }

    /**
     * The copy shares the same three list objects with the source row, so parsing into either row
     * or calling setCustomListOptions on either changes both. Label and display name go through
     * their fallbacks: a source with an empty label and row id "R1" gives a copy whose own label
     * is "R1".
     */
    public FlowsheetRow(FlowsheetRow row) {
        this.accumulationPeriods = row.getAccumulationPeriods();
        this.customListOptions = row.getCustomListOptions();
        this.dataType = row.getDataType();
        this.decimals = row.getDecimals();
        this.graphTypes = row.getGraphTypes();
        this.rowId = row.getRowId();
        this.instructions = row.getInstructions();
        this.maxValue = row.getMaxValue();
        this.minValue = row.getMinValue();
        this.name = row.getName();
        this.unit = row.getUnit();
        this.valueType = row.getValueType();
        this.warningMaxValue = row.getWarningMaxValue();
        this.warningMinValue = row.getWarningMinValue();
        this.label = row.getLabel();
        this.displayName = row.getDisplayName();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; the lists must exist before
     * readStringList and readList can fill them.
     */
    public FlowsheetRow(Parcel in) {
        this.accumulationPeriods = new ArrayList();
        this.customListOptions = new ArrayList();
        this.graphTypes = new ArrayList();
        in.readStringList(this.accumulationPeriods);
        in.readList(this.customListOptions, CustomListOption.class.getClassLoader());
        this.dataType = in.readInt();
        this.decimals = in.readInt();
        in.readStringList(this.graphTypes);
        this.rowId = in.readString();
        this.instructions = in.readString();
        this.maxValue = in.readDouble();
        this.minValue = in.readDouble();
        this.name = in.readString();
        this.unit = in.readString();
        this.valueType = FlowsheetRowValueType.toRowValueType(in.readInt());
        this.warningMaxValue = in.readDouble();
        this.warningMinValue = in.readDouble();
        this.label = in.readString();
        this.displayName = in.readString();
    }

    /**
     * Guards against a null or empty list before reading the first entry, which is compared as a
     * string; ["3","1"] gives true and ["1","3"] gives false.
     */
    boolean isFirstAccumulationPeriod3() {
        List list = this.accumulationPeriods;
        if (list == null || list.isEmpty()) {
            return false;
        }
        return ((String) this.accumulationPeriods.get(0)).equals("3");
    }

    /**
     * Same rule as isFirstAccumulationPeriod3, applied to the first graph type and the string "2".
     */
    boolean isFirstGraphType2() {
        if (getGraphTypes() == null || getGraphTypes().size() == 0) {
            return false;
        }
        return ((String) getGraphTypes().get(0)).equals("2");
    }

    public int getDataType() {
        return this.dataType;
    }

    public int getDecimals() {
        return this.decimals;
    }

    public String getName() {
        return this.name;
    }

    String getRowId() {
        return this.rowId;
    }

    String getUnit() {
        return this.unit;
    }

    FlowsheetRowValueType getValueType() {
        return this.valueType;
    }

    List getAccumulationPeriods() {
        return this.accumulationPeriods;
    }

    List<CustomListOption> getCustomListOptions() {
        return this.customListOptions;
    }

    String getInstructions() {
        return this.instructions;
    }

    double getMaxValue() {
        return this.maxValue;
    }

    double getMinValue() {
        return this.minValue;
    }

    double getWarningMaxValue() {
        return this.warningMaxValue;
    }

    double getWarningMinValue() {
        return this.warningMinValue;
    }

    List getGraphTypes() {
        return this.graphTypes;
    }

    // Falls back to the row id when no label is set
    String getLabel() {
        // An empty string counts the same as null, so a label of "" returns the row id.
        return StringUtils.isNullOrEmpty(this.label) ? getRowId() : this.label;
    }

    // Falls back to the name when no display name is set
    String getDisplayName() {
        return StringUtils.isNullOrEmpty(this.displayName) ? getName() : this.displayName;
    }

    /**
     * Checks run in order: any non-numeric row is a POINT graph; a numeric row with data type
     * 32012 is always LINE whatever graphTypes holds; otherwise the first graph type string is
     * mapped through GraphView.GraphType.getEnum, and an empty list falls back to LINE.
     */
    GraphView.GraphType getGraphType() {
        if (!isNumeric()) {
            return GraphView.GraphType.POINT;
        }
        if (getDataType() == 32012) {
            return GraphView.GraphType.LINE;
        }
        if (this.graphTypes.size() > 0) {
            return GraphView.GraphType.getEnum((String) this.graphTypes.get(0));
        }
        return GraphView.GraphType.LINE;
    }

    boolean isNumeric() {
        return getValueType() == FlowsheetRowValueType.NUMERIC;
    }

    boolean isString() {
        return getValueType() == FlowsheetRowValueType.STRING;
    }

    boolean isBloodPressure() {
        return getDataType() == 32007;
    }

    /**
     * A bound of -1 (the initial value) gives false and 0.0 gives true.
     */
    boolean hasMaxValue() {
        return getMaxValue() >= 0.0d;
    }

    boolean hasMinValue() {
        return getMinValue() >= 0.0d;
    }

    boolean hasWarningMaxValue() {
        return getWarningMaxValue() >= 0.0d;
    }

    boolean hasWarningMinValue() {
        return getWarningMinValue() >= 0.0d;
    }

    boolean isPulse() {
        return getDataType() == 32008;
    }

    boolean isWeight() {
        return getDataType() == 32065;
    }

    boolean isHeight() {
        return getDataType() == 32064;
    }

    boolean isCustomList() {
        return getValueType() == FlowsheetRowValueType.CUSTOM_LIST;
    }

    void setRowId(String rowId) {
        this.rowId = rowId;
    }

    void setValueType(FlowsheetRowValueType valueType) {
        this.valueType = valueType;
    }

    protected void setUnit(String unit) {
        this.unit = unit;
    }

    private void setWarningMinValue(double warningMinValue) {
        this.warningMinValue = warningMinValue;
    }

    private void setWarningMaxValue(double warningMaxValue) {
        this.warningMaxValue = warningMaxValue;
    }

    private void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public void setDecimals(int decimals) {
        this.decimals = decimals;
    }

    /**
     * Html.fromHtml turns markup into plain text, so "<b>Rest</b> first" is stored as "Rest
     * first"; null or empty input stores "" rather than null.
     */
    private void setInstructions(String instructions) {
        if (!StringUtils.isNullOrEmpty(instructions)) {
            this.instructions = Html.fromHtml(instructions).toString();
        } else {
            this.instructions = "";
        }
    }

    private void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }

    private void setMinValue(double minValue) {
        this.minValue = minValue;
    }

    private void setName(String name) {
        this.name = name;
    }

    /**
     * Clears and refills the existing list instead of assigning a new one, because the field is
     * final and a copied row may share the same list.
     */
    void setCustomListOptions(List options) {
        this.customListOptions.clear();
        this.customListOptions.addAll(options);
    }

    void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    void setLabel(String label) {
        this.label = label;
    }

    /**
     * Tag names are lower-cased before the switch, so matching ignores case, and tags not listed
     * are skipped. The loop keeps calling next until XmlUtil.continueParsing reports the end tag
     * named by endTagForParsing. The list cases hand their end tag names in original case to the
     * helpers.
     */
    @Override
    public void parseXml(XmlPullParser xpp, String endTagForParsing) throws IOException, XmlPullParserException {
        int eventType;
        do {
            eventType = xpp.next();
            if (eventType == XmlPullParser.START_TAG) {
                switch (TextUtils2.toLowerCase(XmlUtil.getTagName(xpp))) {
                    case "accumulationperiods":
                        // The final list field is passed to the helper to fill rather than being
                        // replaced.
                        XmlUtil.parseStringList(xpp, eventType, this.accumulationPeriods, "AccumulationPeriods");
                        break;
                    case "customlist":
                        // Parses each CustomListOption element inside CustomList and then swaps
                        // the results into the existing list through setCustomListOptions.
                        setCustomListOptions(XmlUtil.parseList(xpp, "CustomListOption", "CustomList", CustomListOption.class).getItems());
                        break;
                    case "datatype":
                        setDataType(TrackMyHealthUtils.parseIntOrDefault(xpp.nextText()));
                        break;
                    case "decimals":
                        setDecimals(TrackMyHealthUtils.parseIntOrDefault(xpp.nextText()));
                        break;
                    case "graphtypes":
                        XmlUtil.parseStringList(xpp, eventType, this.graphTypes, "GraphTypes");
                        break;
                    case "id":
                        setRowId(xpp.nextText());
                        break;
                    case "instructions":
                        setInstructions(xpp.nextText());
                        break;
                    case "maxvalue":
                        setMaxValue(TrackMyHealthUtils.parseDoubleOrDefault(xpp.nextText()));
                        break;
                    case "minvalue":
                        setMinValue(TrackMyHealthUtils.parseDoubleOrDefault(xpp.nextText()));
                        break;
                    case "name":
                        setName(xpp.nextText());
                        break;
                    case "unit":
                        setUnit(xpp.nextText());
                        break;
                    case "valuetype":
                        setValueType(FlowsheetRowValueType.toRowValueType(TrackMyHealthUtils.parseIntOrDefault(xpp.nextText())));
                        break;
                    case "warningmaxvalue":
                        setWarningMaxValue(TrackMyHealthUtils.parseDoubleOrDefault(xpp.nextText()));
                        break;
                    case "warningminvalue":
                        setWarningMinValue(TrackMyHealthUtils.parseDoubleOrDefault(xpp.nextText()));
                        break;
                }
            }
        } while (XmlUtil.continueParsing(xpp, eventType, endTagForParsing));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here must match the Parcel constructor field by field; adding a field means adding
     * it at the same position on both sides. valueType must be set before writing, since its
     * getValue is called.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(this.accumulationPeriods);
        dest.writeList(this.customListOptions);
        dest.writeInt(this.dataType);
        dest.writeInt(this.decimals);
        dest.writeStringList(this.graphTypes);
        dest.writeString(this.rowId);
        dest.writeString(this.instructions);
        dest.writeDouble(this.maxValue);
        dest.writeDouble(this.minValue);
        dest.writeString(this.name);
        dest.writeString(this.unit);
        dest.writeInt(this.valueType.getValue());
        dest.writeDouble(this.warningMaxValue);
        dest.writeDouble(this.warningMinValue);
        // The raw label and displayName fields are written, not their fallbacks, so an empty label
        // stays empty after a round trip through a Parcel.
        dest.writeString(this.label);
        dest.writeString(this.displayName);
    }

    public static final Creator<FlowsheetRow> CREATOR = new Creator<FlowsheetRow>() {
        @Override
        public FlowsheetRow createFromParcel(Parcel in) {
            return new FlowsheetRow(in);
        }

        @Override
        public FlowsheetRow[] newArray(int size) {
            return new FlowsheetRow[size];
        }
    };
}
