package epic.mychart.android.library.testresults;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.TextUtils2;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Class representing a component of a test result.
 */
public class TestComponent implements IParcelable {
    // region Fields
    public static final Parcelable.Creator<TestComponent> CREATOR = new Parcelable.Creator<TestComponent>() {

        @Override
        public TestComponent createFromParcel(Parcel source) {
            return new TestComponent(source);
        }

        @Override
        public TestComponent[] newArray(int size) {
            return new TestComponent[size];
        }
    };

    /**
     * Strings default to empty, so the length checks below never see null from a default instance.
     */
    private String value = "";

    private String htmlValue = "";

    private String unit = "";

    private String low = "";

    private String high = "";

    private String refRange = "";

    private String flag = "";

    private String componentComments = "";

    private String htmlComments = "";

    private String name = "";

    /**
     * NaN means no numeric value was supplied. Parse failures leave it as NaN.
     */
    private double numericHigh = Double.NaN;

    private double numericLow = Double.NaN;

    private double numericValue = Double.NaN;
    // endregion

    // region Constructor(s)
    /**
     * Initialize a TestComponent object from a Parcel.
     * @param source The source Parcel.
     */
    public TestComponent(Parcel source) {
        // Reads in the same order as writeToParcel, including refRange twice. The second read
        // overwrites the first with the same value.
        value = source.readString();
        htmlValue = source.readString();
        unit = source.readString();
        low = source.readString();
        high = source.readString();
        refRange = source.readString();
        flag = source.readString();
        componentComments = source.readString();
        htmlComments = source.readString();

        name = source.readString();
        refRange = source.readString();
        numericHigh = source.readDouble();
        numericLow = source.readDouble();
        numericValue = source.readDouble();
    }

    /**
     * Instantiates a TestComponent object.
     */
    public TestComponent() {

    }
    // endregion

    // region Private Setters
    private void setHtmlComments(String htmlComments) {
        this.htmlComments = htmlComments;
    }

    private void setHtmlValue(String htmlValue) {
        this.htmlValue = htmlValue;
    }
    // endregion

    // region Public Setters
    /**
     * Sets the high reference range.
     * @param high The high reference range.
     */
    public void setHigh(String high) {
        this.high = TextUtils2.trimOrEmpty(high);
    }

    /**
     * Sets the low reference range.
     * @param low The low reference range.
     */
    public void setLow(String low) {
        this.low = TextUtils2.trimOrEmpty(low);
    }

    /**
     * Sets the name of the test component.
     * @param name The name of the test component.
     */
    public void setName(String name) {
        this.name = TextUtils2.trimOrEmpty(name);
    }

    /**
     * Sets the numerical high reference range.
     * @param numericHigh The numerical high reference range.
     */
    public void setNumericHigh(double numericHigh) {
        this.numericHigh = numericHigh;
    }

    /**
     * Sets the numerical low reference range.
     * @param numericLow The numerical low reference range.
     */
    public void setNumericLow(double numericLow) {
        this.numericLow = numericLow;
    }

    /**
     * Sets the numerical value of the test component.
     * @param numericValue The numerical value of the test component.
     */
    public void setNumericValue(double numericValue) {
        this.numericValue = numericValue;
    }

    /**
     * Sets the reference range.
     * @param refRange The reference range.
     */
    public void setRefRange(String refRange) {
        this.refRange = TextUtils2.trimOrEmpty(refRange);
    }

    /**
     * Sets the unit of the test component.
     * @param unit The unit of the test component.
     */
    public void setUnit(String unit) {
        this.unit = TextUtils2.trimOrEmpty(unit);
    }

    /**
     * Sets the value of the test component.
     * @param value The value of the test component.
     */
    public void setValue(String value) {
        this.value = TextUtils2.trimOrEmpty(value);
    }

    // endregion

    public String formatReferenceRange(Context context) {
        String referenceRange = null;
        String numericLow = getLow();
        String numericHigh = getHigh();
        String Unit = getUnit();

        // Prefers separate low and high, then refRange, then a single bound. The low/high getters
        // assume non-null values, which the trimOrEmpty setters ensure.
        if (numericLow.length() > 0 && numericHigh.length() > 0) {
            referenceRange = context.getString(R.string.wp_test_results_ref_range_two_values, numericLow, numericHigh, Unit);
        } else if (!TextUtils2.isEmpty(getRefRange())) {
            referenceRange = getRefRange();
            try {
                if (referenceRange.contains(" - ")) {
                    // Splits on runs of non-numeric characters, so "3.5 - 5.0" gives
                    // ["3.5","5.0"]. A leading non-digit produces an empty first element, and
                    // fewer than two parts throws, which the catch absorbs by keeping the raw
                    // range.
                    String[] values = referenceRange.split("[^0-9.]+");
                    referenceRange = context.getString(R.string.wp_test_results_ref_range_two_values, values[0], values[1], Unit);
                }
            } catch (Exception ignored) {}
        } else if (numericLow.length() > 0) {
            referenceRange = context.getString(R.string.wp_test_results_ref_range_one_value, numericLow, Unit);
        } else if (numericHigh.length() > 0) {
            referenceRange = context.getString(R.string.wp_test_results_ref_range_one_value, numericHigh, Unit);
        }

        return referenceRange;
    }

    /***
     *
     * @return Get any test comments
     */
    public String getComponentComments() { return TextUtils2.trimOrEmpty(componentComments); }

    /***
     *
     * @return The string representing what will be shown in the range section of test results
     */
    public String getRangeText() {
        // refRange takes priority. Otherwise the bounds are joined, for example low "1" and high
        // "5" give "1-5".
        String refRange = getRefRange();
        if (refRange.length() == 0) {
            String low = getLow();
            String high = getHigh();
            if (low.length() > 0 && high.length() > 0) {
                refRange = low + "-" + high;
            }
            else if (low.length() > 0) {
                refRange = low;
            }
            else if (high.length() > 0) {
                refRange = high;
            }
        }

        return refRange;
    }

    /***
     *
     * @return The flag value of the test component
     */
    public String getFlag() {
        return flag;
    }

    // region IParcelable implementation
    @Override
    public int describeContents() {
        return 0;
    }

    /***
     *
     * @return TestComponentFlagType show if the test component is a part of a normal, abnormal, or critical test.
     */
    public TestComponentFlagType getFlagType() {
        String theFlag = getFlag();

        // Only an exact "A" or "AA" flag counts. Lowercase or other codes such as "H" are treated
        // as Normal. Matching "A" and "AA" exactly works because setFlag trims the value.
        switch (theFlag) {
            case "A":
                return TestComponentFlagType.Abnormal;
            case "AA":
                return TestComponentFlagType.Panic;
            default:
                return TestComponentFlagType.Normal;
        }
    }

    /***
     *
     * @return The name of the test component
     */
    public String getName() {
        return name;
    }

    /***
     *
     * @return The test component's reference range
     */
    public String getRefRange() {
        return refRange;
    }

    /***
     *
     * @return The test component's units
     */
    public String getUnit() {
        return unit;
    }

    /***
     *
     * @return The value of the test component
     */
    public String getValue() {
        return value;
    }

    public String getHtmlComments() {
        return htmlComments;
    }

    public String getHtmlValue() {
        return htmlValue;
    }

    public String getHigh() {
        return high;
    }

    public String getLow() {
        return low;
    }

    public double getNumericHigh() {
        return numericHigh;
    }

    public double getNumericLow() {
        return numericLow;
    }

    public double getNumericValue() {
        return numericValue;
    }

    public boolean isFlagged() {
        return getFlagType() != TestComponentFlagType.Normal;
    }

    public void setComponentComments(String componentComments) {
        this.componentComments = componentComments;
    }

    public void setFlag(String flag) {
        this.flag = TextUtils2.trimOrEmpty(flag);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(value);
        dest.writeString(htmlValue);
        dest.writeString(unit);
        dest.writeString(low);
        dest.writeString(high);
        dest.writeString(refRange);
        dest.writeString(flag);
        dest.writeString(componentComments);
        dest.writeString(htmlComments);

        dest.writeString(name);
        // refRange is written twice to keep the layout the Parcel constructor expects. Removing
        // either write shifts every field read after it.
        dest.writeString(refRange);
        dest.writeDouble(numericHigh);
        dest.writeDouble(numericLow);
        dest.writeDouble(numericValue);

    }

    @Override
    public void parseXml(XmlPullParser xpp, String endTag) throws IOException, XmlPullParserException {
        int eventType = xpp.next();
        while (XmlUtil.isInElement(xpp, eventType, endTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                String name = XmlUtil.getLocalName(xpp);
                if (name.equalsIgnoreCase("ComponentComments")) {
                    setComponentComments(TextUtils2.removeCarriageReturns(xpp.nextText()));
                } else if (name.equalsIgnoreCase("Flag")) {
                    setFlag(xpp.nextText());
                } else if (name.equalsIgnoreCase("High")) {
                    setHigh(xpp.nextText());
                } else if (name.equalsIgnoreCase("Low")) {
                    setLow(xpp.nextText());
                } else if (name.equalsIgnoreCase("Name")) {
                    setName(xpp.nextText());
                } else if (name.equalsIgnoreCase("RefRange")) {
                    setRefRange(TextUtils2.removeCarriageReturns(xpp.nextText()));
                }  else if (name.equalsIgnoreCase("Unit")) {
                    setUnit(xpp.nextText());
                } else if (name.equalsIgnoreCase("Value")) {
                    setValue(xpp.nextText());
                } else if (name.equalsIgnoreCase("NumericHigh")) {
                    // An unparseable number is ignored and the previous value, NaN by default, is
                    // kept.
                    try {
                        setNumericHigh(Double.valueOf(xpp.nextText()));
                    } catch (NumberFormatException ignored) {}
                } else if (name.equalsIgnoreCase("NumericLow")) {
                    try {
                        setNumericLow(Double.valueOf(xpp.nextText()));
                    } catch (NumberFormatException ignored) {}
                } else if (name.equalsIgnoreCase("NumericValue")) {
                    try {
                        setNumericValue(Double.valueOf(xpp.nextText()));
                    } catch (NumberFormatException ignored) {}
                } else if (name.equalsIgnoreCase("HtmlValue")) {
                    setHtmlValue(xpp.nextText());
                } else if (name.equalsIgnoreCase("HtmlComments")) {
                    setHtmlComments(xpp.nextText());
                }

            }
            eventType = xpp.next();
        }
    }
    // endregion
}
