/*
 * Holds one reading parsed from server XML (display value, numeric value, value title, date and
 * compliance class) and carries it as a Parcelable. parseXml fills the fields from child elements,
 * converting the date text with DateUtil and the compliance text with ComplianceClassEnum.getEnum.
 * The Parcel constructor must read in the order writeToParcel writes, which encodes a missing date
 * as -1 and a missing compliance class as a null string.
 */
package epic.mychart.android.library.clinical;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.DictionaryCache;
import epic.mychart.android.library.utilities.StringValidator;

import java.io.IOException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A class representing a clinical reading.
 */
public class Reading implements IParcelable
{
    /**
     * Each field stays null until its matching element is parsed or a parcel supplies it.
     */
    private String value;
    private String numericValue;
    private String valueTitle;
    private Date date;
    private ComplianceClassEnum complianceClass;
    public static final Parcelable.Creator<Reading> CREATOR
            = new Parcelable.Creator<Reading>()
    {
        @Override
        public Reading createFromParcel(Parcel in)
        {
            return new Reading(in);
        }

        @Override
        public Reading[] newArray(int size)
        {
            return new Reading[size];
        }
    };
    public Reading(Parcel in)
    {
        value = in.readString();
        numericValue = in.readString();
        valueTitle = in.readString();
        // writeToParcel stores a null date as -1, and this check turns any negative tick count
        // back into a null date; 0 ticks is kept as a Date.
        long ticks = in.readLong();
        if (ticks >= 0)
        {
            date = new Date(ticks);
        }
        String complianceName = in.readString();
        // Restores the constant from the name written by toString, and a null string stays null.
        complianceClass = complianceName == null ? null : ComplianceClassEnum.valueOf(complianceName);
    }

    public Reading()
    {
        // Default constructor
    }

    public ComplianceClassEnum getComplianceClass()
    {
        return complianceClass;
    }


    public Date getDate()
    {
        return date;
    }

    public String getValue()
    {
        return value;
    }


    public String getValueTitle()
    {
        return valueTitle;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(value);
        dest.writeString(numericValue);
        dest.writeString(valueTitle);
        dest.writeLong(date == null ? -1 : date.getTime());
        // Writes the constant's name so valueOf in the Parcel constructor can look it up again.
        dest.writeString(complianceClass == null ? null : complianceClass.toString());
    }

    /**
     * Walks events inside parentElement and acts only on start tags whose cleaned local name
     * matches. Date text is parsed with DateUtil's SERVER_DATE format, and compliance text is
     * mapped through getEnum; other children are skipped.
     */
    @Override
    public void parseXml(XmlPullParser xpp, String parentElement) throws IOException, XmlPullParserException {
        int eventType = xpp.next();
        while (DictionaryCache.isInElement(xpp, eventType, parentElement))
        {
            switch (eventType)
            {
                case XmlPullParser.START_TAG:
                    switch (StringValidator.cleanString(DictionaryCache.getLocalName(xpp)))
                    {
                        case "value":
                            value = xpp.nextText();
                            break;
                        case "valuetitle":
                            valueTitle = xpp.nextText();
                            break;
                        case "numericvalue":
                            numericValue = xpp.nextText();
                            break;
                        case "dateiso":
                            date = DateUtil.parseDate(xpp.nextText(), DateUtil.DateFormatType.SERVER_DATE);
                            break;
                        case "complianceclass":
                            complianceClass = ComplianceClassEnum.getEnum(xpp.nextText());
                            break;
                    }
                    break;
            }

            eventType = xpp.next();
        }
    }

    public enum ComplianceClassEnum
    {
        COMPLIANT, NONCOMPLIANT, UNKNOWN;

        /**
         * Null text gives UNKNOWN. Other text is passed through StringValidator.cleanString and
         * matched against "compliant" and "noncompliant", and any other cleaned text also gives
         * UNKNOWN.
         */
        public static ComplianceClassEnum getEnum(String text)
        {
            if (text == null)
            {
                return UNKNOWN;
            }

            String cleanedText = StringValidator.cleanString(text);
            switch (cleanedText)
            {
                case "compliant":
                    return COMPLIANT;
                case "noncompliant":
                    return NONCOMPLIANT;
            }

            return UNKNOWN;
        }
    }
}
