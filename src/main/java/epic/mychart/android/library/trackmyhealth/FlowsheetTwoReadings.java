package epic.mychart.android.library.trackmyhealth;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.NumberUtil;

import java.util.Date;
import java.util.Locale;

/**
 * Class representing a flowsheet reading that carries a second reading alongside it.
 */
class FlowsheetTwoReadings extends FlowsheetReading {
    /**
     * The second reading is held as its own copy, made in the two-argument constructor.
     */
    private final FlowsheetReading secondReading;

    /**
     * Creates a default FlowsheetTwoReadings object
     */
    public FlowsheetTwoReadings() {
        this.secondReading = new FlowsheetReading();
    }

    public FlowsheetTwoReadings(FlowsheetReading first, FlowsheetReading second) {
        super(first);
        secondReading = new FlowsheetReading(second);
    }

    /**
     * The superclass fields come first, then the second reading, matching writeToParcel.
     */
    public FlowsheetTwoReadings(Parcel in) {
        super(in);
        secondReading = in.readParcelable(FlowsheetReading.class.getClassLoader());
    }

    @Override
    public String getDisplayValue(Context context, int decimals) {
        // Both parts are formatted in short form with zero decimals, whatever decimals value is
        // passed in.
        return context.getString(R.string.wp_trackmyhealth_accessibility_blood_pressure_reading, formatValue(true, 0), formatSecondValue(true, 0));
    }

    /*
     * Returns a bitmask indicating the set of special object types marshalled by the Parcelable.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    CustomListOption getCustomListOption2() {
        return secondReading.getCustomListOption();
    }

    String getCustomListName() {
        return getCustomListOption2().getValue();
    }

    String getCustomListId() {
        return getCustomListOption2().getDisplayName();
    }

    Date getSecondTakenTime() {
        return secondReading.getTakenTime();
    }

    double getNumericValue2() {
        return secondReading.getNumericValue();
    }

    String formatSecondValue(boolean isShort, int decimals) {
        switch (getValueType2()) {
            case NUMERIC:
                // The process-wide default locale is switched only for the duration of NumberUtil
                // formatting, then put back before returning.
                Locale previousDefault = Locale.getDefault();
                Locale.setDefault(LocaleUtil.getFormatterJavaLocale());
                String formattedNumber;
                if (isShort) {
                    formattedNumber = NumberUtil.formatShort(getNumericValue2(), decimals);
                } else {
                    formattedNumber = NumberUtil.formatLong(getNumericValue2(), decimals);
                }
                Locale.setDefault(previousDefault);
                return formattedNumber;
            case STRING:
                return getStringValue2();
            default:
                // Any type other than NUMERIC or STRING is treated as a custom list. The short
                // form uses getCustomListId, the long form getCustomListName.
                return isShort ? getCustomListId() : getCustomListName();
        }
    }

    FlowsheetRowValueType getValueType2() {
        return secondReading.getValueType();
    }

    String getStringValue2() {
        return secondReading.getStringValue();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(secondReading, flags);
    }

    /**
     * Defined a type of object that the {@link Creator} can create.
     */
    public static final Creator<FlowsheetTwoReadings> CREATOR = new Creator<FlowsheetTwoReadings>() {
        /**
         * Create a new instance of the Parcelable class, instantiating it
         * from the given Parcel whose data had previously been written by
         * {@link Parcelable#writeToParcel Parcelable.writeToParcel()}.
         *
         * @param in The Parcel to read the object's data from.
         * @return Returns a new instance of the Parcelable class.
         */
        @Override
        public FlowsheetTwoReadings createFromParcel(Parcel in) {
            return new FlowsheetTwoReadings(in);
        }

        /**
         * Create a new array of the Parcelable class.
         *
         * @param size Size of the array.
         * @return Returns an array of the Parcelable class, with every entry
         * initialized to null.
         */
        @Override
        public FlowsheetTwoReadings[] newArray(int size) {
            return new FlowsheetTwoReadings[size];
        }
    };

    boolean isSecondAbnormal() {
        return secondReading.isAbnormal();
    }

    boolean isSecondEditable() {
        return secondReading.isEditable();
    }
}
