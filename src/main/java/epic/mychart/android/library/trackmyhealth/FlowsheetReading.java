package epic.mychart.android.library.trackmyhealth;

import android.content.Context;
import android.os.Parcel;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.XmlUtil;
import epic.mychart.android.library.utilities.NumberFormatUtil;
import epic.mychart.android.library.utilities.TextUtils2;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents a Flowsheet Reading
 */
public class FlowsheetReading implements IParcelable {

    private final int defaultPrecision = 2;
    private final int defaultScale = 5;
    private int conceptId;
    private int line;
    private boolean abnormal;
    private boolean editable;
    private double numericValue;
    private Date originalTakenTime;
    private Date takenTime;
    private FlowsheetReadingExternalSource externalSource = FlowsheetReadingExternalSource.UNKNOWN;
    private String rowId;
    private String stringValue;
    private String formattedValue = "";
    private Map metadata;
    private FlowsheetRowValueType valueType;
    private CustomListOption customListOption;

    public FlowsheetReading() {
        customListOption = new CustomListOption();
    }

    /**
     * Copy constructor
     * @param reading The {@link FlowsheetReading} object to copy values from
     */
    public FlowsheetReading(FlowsheetReading reading) {
        customListOption = reading.getCustomListOption();
        conceptId = reading.getConceptId();
        externalSource = reading.getExternalSource();
        takenTime = reading.getTakenTime();
        abnormal = reading.isAbnormal();
        editable = reading.isEditable();
        line = reading.getLine();
        numericValue = reading.getNumericValue();
        originalTakenTime = reading.getOriginalTakenTime();
        rowId = reading.getRowId();
        stringValue = reading.getStringValue();
        valueType = reading.getValueType();
        formattedValue = reading.getFormattedValue();
        metadata = reading.getMetadata();
    }

    /**
     * Convenience constructor.
     * @param conceptId The Id associated with the flowsheet reading
     * @param takenTime The time the measurement was taken
     * @param stringVal The String value for the reading
     * @param dateOnly If TRUE, takenTime will created with zeroes for HH/MM
     * @param externalSource The {@link FlowsheetReadingExternalSource} source for the function
     */
    public FlowsheetReading(int conceptId, long takenTime, String stringVal, boolean dateOnly, FlowsheetReadingExternalSource externalSource) {
        // Delegates with a numeric value of 0.
        this(conceptId, takenTime, 0, stringVal, dateOnly, externalSource);
    }

    /**
     * Convenience constructor.
     * @param conceptId The Id associated with the flowsheet reading
     * @param takenTime The time the measurement was taken
     * @param numericVal The Numeric value for the reading
     * @param stringVal The String value for the reading
     * @param dateOnly If TRUE, takenTime will created with zeroes for HH/MM
     * @param externalSource The {@link FlowsheetReadingExternalSource} source for the function
     */
    public FlowsheetReading(int conceptId, long takenTime, double numericVal, String stringVal, boolean dateOnly, FlowsheetReadingExternalSource externalSource) {
        this.externalSource = externalSource;
        this.conceptId = conceptId;
        numericValue = numericVal;
        // Seconds are always zeroed; with dateOnly, hours and minutes are zeroed too, so the
        // reading lands at the start of its day in the device time zone.
        Calendar takenCal = Calendar.getInstance();
        takenCal.setTimeInMillis(takenTime);
        if (dateOnly) {
            takenCal.set(Calendar.HOUR_OF_DAY, takenCal.getActualMinimum(Calendar.HOUR_OF_DAY));
            takenCal.set(Calendar.MINUTE, takenCal.getActualMinimum(Calendar.MINUTE));
        }
        takenCal.set(Calendar.SECOND, takenCal.getActualMinimum(Calendar.SECOND));
        this.takenTime = takenCal.getTime();
        // These constructors always mark the reading NUMERIC, even when only a string value is
        // given.
        valueType = FlowsheetRowValueType.NUMERIC;
        // A formatted value is kept only for timed readings with a non-empty string; otherwise it
        // stays "".
        if (!StringUtils.isNullOrEmpty(stringVal) && !dateOnly) {
            formattedValue = TextUtils2.toFormattedValue(stringVal);
        }
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them; reordering or adding a field
     * on one side only shifts every later read.
     */
    public FlowsheetReading(Parcel in) {
        customListOption = in.readParcelable(CustomListOption.class.getClassLoader());
        conceptId = in.readInt();
        externalSource = FlowsheetReadingExternalSource.getExternalSource(in.readInt());

        // The parcel carries taken time as ticks via DateUtil, so this must stay paired with
        // DateUtil.toTicks in writeToParcel.
        long takenTimeTicks = in.readLong();
        takenTime = DateUtil.fromTicks(takenTimeTicks);

        // The array length must match the two flags written in writeToParcel, abnormal then
        // editable.
        boolean[] boolArray = new boolean[2];
        in.readBooleanArray(boolArray);
        abnormal = boolArray[0];
        editable = boolArray[1];
        line = in.readInt();
        numericValue = in.readDouble();

        // writeToParcel writes originalTakenTime.getTime(), so keep both sides in step if either
        // changes.
        originalTakenTime = new Date(in.readLong());
        rowId = in.readString();
        stringValue = in.readString();
        valueType = FlowsheetRowValueType.toRowValueType(in.readInt());
        formattedValue = in.readString();
        // The map is created here because readMap fills an existing map rather than returning one.
        metadata = new HashMap();
        in.readMap(metadata, HashMap.class.getClassLoader());

    }

    /**
     * Get the {@link FlowsheetRowValueType} enumeration type for this value.
     * @return The value type.
     */
    public FlowsheetRowValueType getValueType() {
        return valueType;
    }

    /**
     * @return The Concept Id for this reading.
     */
    public int getConceptId() {
        return conceptId;
    }

    /**
     * @return The formatted value for this reading.
     */
    public String getFormattedValue() {
        return formattedValue;
    }

    /**
     * @return The time this reading was taken
     */
    public Date getTakenTime() {
        return takenTime;
    }

    /**
     * @return The string value for this reading.
     */
    public String getStringValue() {
        return stringValue;
    }

    /**
     * @return The row id for this reading.
     */
    String getRowId() {
        return rowId;
    }

    /**
     * Returns the value of this reading formatted for use in a string.
     * @param context The application {@link Context}.
     * @return the string value
     */
    public String getDisplayValue(Context context, int precision) {
        return formatValue(true, precision);
    }

    public String toValueString(boolean formatted) {
        // Unformatted numeric values use the fixed scale of 5 instead of a precision, e.g. for a
        // value sent back rather than displayed.
        if (getValueType() == FlowsheetRowValueType.NUMERIC && !formatted) {
            return NumberFormatUtil.formatWithScale(getNumericValue(), defaultScale);
        } else {
            return formatValue(formatted, defaultPrecision);
        }
    }

    /**
     * Returns a string representation of this value.
     * @param formatted If TRUE, the string returned will be formatted for display.
     * @return String representation of this value.
     */
    public String formatValue(boolean formatted, int precision) {
        String newNum;
        switch (getValueType()) {
            case NUMERIC:
                // The process default locale is swapped for the app locale while formatting and
                // then restored, so number formatting follows the app language; an exception in
                // between would leave the app locale as the default.
                Locale oldDefaultLocale = Locale.getDefault();
                Locale.setDefault(LocaleUtil.getCurrentLocale().toJavaLocale());
                if (formatted) {
                    newNum = NumberFormatUtil.formatForDisplay(getNumericValue(), precision);
                } else {
                    newNum = NumberFormatUtil.formatPlain(getNumericValue(), precision);
                }
                Locale.setDefault(oldDefaultLocale);
                return newNum;
            case STRING:
                return getStringValue();
            // Any type other than NUMERIC or STRING, such as a custom list, is shown through the
            // custom list option's labels.
            default:
                if (formatted) {
                    return getDataLabel();
                } else {
                    return getImmutableLabel();
                }
        }
    }

    /**
     * Get the value as a Double
     * @return The numeric value.
     */
    public double getNumericValue() {
        return numericValue;
    }

    /**
     * Get the data label of the enum for this reading.
     * @return The data label of the enum for this reading.
     */
    String getDataLabel() {
        return getCustomListOption().getValue();
    }

    /**
     * Get the immutable label of the enum for this reading.
     * @return The immutable label of the enum for this reading.
     */
    public String getImmutableLabel() {
        return getCustomListOption().getDisplayName();
    }

    /**
     * Whether or not this reading value represents an 'abnormal' value.
     * @return If TRUE, this reading value represents an 'abnormal' value
     */
    boolean isAbnormal() {
        return abnormal;
    }

    /**
     *
     * @return The line.
     */
    int getLine() {
        return line;
    }

    /**
     *
     * @return TRUE if the patient can edit this record, FALSE otherwise.
     */
    boolean isEditable() {
        return editable;
    }

    /**
     * Get the original taken time.
     * @return The original taken time for a reading.
     */
    Date getOriginalTakenTime() {
        return originalTakenTime;
    }

    boolean isWeight() {
        return getConceptId() == 32065;
    }

    boolean isHeight() {
        return getConceptId() == 32064;
    }

    /**
     *
     * @return TRUE if this reading is a custom list option
     */
    boolean isCustomList() {
        return getValueType() == FlowsheetRowValueType.CUSTOM_LIST;
    }

    /**
     *
     * @return TRUE if this reading is numeric
     */
    boolean isNumeric() {
        return getValueType() == FlowsheetRowValueType.NUMERIC;
    }

    boolean isBloodPressure() {
        return getConceptId() == 32007;
    }

    /**
     *
     * @return a metadata dictionary.
     */
    public Map getMetadata() {
        return metadata;
    }

    boolean isPulse() {
        return getConceptId() == 32008;
    }

    /**
     * Returns the first non-empty location any metadata entry yields, or null when there is no
     * metadata or none matches; keys and values are cast to String, so non-string entries throw.
     */
    public String getMetadataLocation(Context context) {
        String metadataLocation = null;
        if (getMetadata() == null) {
            return metadataLocation;
        }
        for (Object key : getMetadata().keySet()) {
            String result = DecodedImage.getLocation(context, (String)key, (String)getMetadata().get(key));
            if (result != null && result.length() > 0) {
                metadataLocation = result;
                break;
            }
        }
        return metadataLocation;
    }

    // region IParcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order defines the parcel layout and must match FlowsheetReading(Parcel).
        dest.writeParcelable(customListOption, flags);
        dest.writeInt(conceptId);
        dest.writeInt(externalSource.getValue());
        dest.writeLong(DateUtil.toTicks(takenTime));
        dest.writeBooleanArray(new boolean[] {abnormal, editable});
        dest.writeInt(line);
        dest.writeDouble(numericValue);
        // originalTakenTime is dereferenced here, so it must be set (by parse or the copy
        // constructor) before a reading is parcelled.
        dest.writeLong(originalTakenTime.getTime());
        dest.writeString(rowId);
        dest.writeString(stringValue);
        dest.writeInt(valueType.getValue());
        dest.writeString(formattedValue);
        dest.writeMap(metadata);
    }

    public static final Creator<FlowsheetReading> CREATOR = new Creator<FlowsheetReading>() {
        @Override
        public FlowsheetReading createFromParcel(Parcel in) {
            return new FlowsheetReading(in);
        }

        @Override
        public FlowsheetReading[] newArray(int size) {
            return new FlowsheetReading[size];
        }
    };

    // endregion

    @Override
    public void parseXml(XmlPullParser xpp, String endTagForParsing) throws IOException, XmlPullParserException {
        int eventType;

        do {
            eventType = xpp.next();

            if (eventType == XmlPullParser.START_TAG) {
                switch (TextUtils2.toLowerCase(XmlUtil.getTagName(xpp))) {
                    case "numericvalue":
                        setNumericValue(TrackMyHealthUtils.parseDoubleOrDefault(xpp.nextText()));
                        break;

                    case "strictmetadata":
                        setMetadata(XmlUtil.parseMap(xpp, "strictmetadata"));
                        break;

                    case "stringvalue":
                        setStringValue(XmlUtil.processText(xpp.nextText(), true));
                        break;

                    case "valuetype":
                        setValueType(FlowsheetRowValueType.toRowValueType(TrackMyHealthUtils.parseIntOrDefault(xpp.nextText())));
                        break;

                    case "customlistvalue":
                        CustomListOption option = new CustomListOption();
                        option.parseXml(xpp, "CustomListValue");
                        setCustomListOption(option);
                        break;

                    case "instanttaken":
                        String time = xpp.nextText();
                        // Empty times leave the previous taken time unchanged rather than clearing
                        // it.
                        if (!StringUtils.isNullOrEmpty(time)) {
                            setTakenTime(DateUtil.parseDate(time));
                        }
                        break;

                    case "line":
                        setLine(TrackMyHealthUtils.parseIntOrDefault(xpp.nextText()));
                        break;

                    case "rowid":
                        setRowId(xpp.nextText());
                        break;

                    case "externalsource":
                        String externalSource = xpp.nextText();
                        if (!StringUtils.isNullOrEmpty(externalSource)) {
                            // A non-numeric source is ignored and the earlier source, UNKNOWN by
                            // default, is kept.
                            try {
                                setExternalSource(FlowsheetReadingExternalSource.getExternalSource(Integer.parseInt(externalSource)));
                            } catch (NumberFormatException ex) {}
                        }
                        break;

                    case "isabnormal":
                        // Boolean.valueOf gives true only for "true" in any case; anything else,
                        // including empty, is false.
                        setAbnormal(Boolean.valueOf(xpp.nextText()));
                        break;

                    case "iseditable":
                        setEditable(Boolean.valueOf(xpp.nextText()));
                        break;

                    case "originalinstanttaken":
                        String originalTime = xpp.nextText();
                        if(!StringUtils.isNullOrEmpty(originalTime)) {
                            setOriginalTakenTime(DateUtil.parseDate(originalTime));
                        }
                        break;

                    case "datatype":
                        // The data type holds the concept id of the reading
                        setConceptId(TrackMyHealthUtils.parseIntOrDefault(xpp.nextText()));
                        break;
                }
            }
        } while (XmlUtil.continueParsing(xpp, eventType, endTagForParsing));
    }

    // region package setters/getters

    private void setMetadata(Map metadata) {
        this.metadata = metadata;
    }

    public void setConceptId(int conceptId) {
        this.conceptId = conceptId;
    }

    void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setExternalSource(FlowsheetReadingExternalSource externalSource) {
        this.externalSource = externalSource;
    }

    public FlowsheetReadingExternalSource getExternalSource() {
        return externalSource;
    }

    public void setTakenTime(Date takenTime) {
        this.takenTime = takenTime;
    }

    public void setNumericValue(double numericValue) {
        this.numericValue = numericValue;
    }

    void setOriginalTakenTime(Date originalTakenTime) {
        this.originalTakenTime = originalTakenTime;
    }

    public void setStringValue(String stringValue) {
        this.stringValue = stringValue;
    }

    CustomListOption getCustomListOption() {
        return customListOption;
    }

    void setCustomListOption(CustomListOption customListOption) {
        this.customListOption = customListOption;
    }

    private void setAbnormal(boolean abnormal) {
        this.abnormal = abnormal;
    }

    public void setValueType(FlowsheetRowValueType rowValueType) {
        this.valueType = rowValueType;
    }

    void setRowId(String rowId) {
        this.rowId = rowId;
    }

    private void setLine(int line) {
        this.line = line;
    }

    // endregion
}
