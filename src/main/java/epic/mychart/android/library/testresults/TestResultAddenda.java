/*
 * Holds one addendum of a test result (its time, name and text), filled either from an XML element
 * by parseXml or from a Parcel written by writeToParcel. The Parcel constructor must read the
 * fields in the order writeToParcel writes them: the time as a long, then the text, then the name.
 */
package epic.mychart.android.library.testresults;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.TextUtils2;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TestResultAddenda implements IParcelable
{
    //region Members
    private Date dateTime;
    private String name;
    private String text;

    /**
     * The shared CREATOR is taken from the creator field of a throwaway instance, so objects are
     * rebuilt through the Parcel constructor either way.
     */
    public static final Parcelable.Creator CREATOR = new TestResultAddenda().creator;

    public Parcelable.Creator creator = new Parcelable.Creator() {
        public TestResultAddenda createFromParcel(Parcel in) {
            return new TestResultAddenda(in);
        }

        public TestResultAddenda[] newArray(int size) {
            return new TestResultAddenda[size];
        }
    };
    //endregion

    //region Constructors
    public TestResultAddenda()
    {

    }

    public TestResultAddenda(Parcel in)
    {
        long longDate = in.readLong();
        // -1 is the marker writeToParcel writes for a null time, so it comes back as a null
        // dateTime rather than a Date one millisecond before the epoch.
        if (longDate != -1)
        {
            dateTime = new Date(longDate);
        }
        // Text is read before name because writeToParcel writes them in that order; changing only
        // one side would swap the two strings.
        text = in.readString();
        name = in.readString();
    }
    //endregion

    //region Helper Methods
    private void setDateTime(Date dateTime)
    {
        this.dateTime = dateTime;
    }

    private void setName(String name)
    {
        this.name = name;
    }

    private void setText(String text)
    {
        this.text = text;
    }
    //endregion

    //region Getters
    //! Returns the date and time of the addendum.
    public Date getDateTime()
    {
        return dateTime;
    }

    //! Returns the name of the addendum.
    public String getName()
    {
        return name;
    }

    //! Returns the trimmed text of the addendum.
    public String getText()
    {
        // Trimming happens on every read, not at parse time, so hasAddenda and its relatives see
        // whitespace-only text as blank.
        return TextUtils2.trimOrEmpty(text);
    }
    //endregion

    //region Methods

    @Override
    public int describeContents() {
        return 0;
    }

    //! Write your object's member variables into the Parcel
    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        // A null time becomes -1 so the constructor can restore it as null; a real time of exactly
        // -1 ms would also come back as null.
        parcel.writeLong(dateTime == null ? -1 : dateTime.getTime());
        parcel.writeString(text);
        parcel.writeString(name);
    }

    //! Parse out your object's member variables from the XmlPullParser and set them accordingly
    @Override
    public void parseXml(XmlPullParser xpp, String namespace) throws IOException, XmlPullParserException
    {
        // Moves past the current start tag and loops until isInElement reports the parser has left
        // the element; child tags match case-insensitively, unknown ones are skipped, and nextText
        // consumes each matched element's text.
        int eventType = xpp.next();
        while (XmlUtil.isInElement(xpp, eventType, namespace))
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                String tagName = XmlUtil.getLocalName(xpp);
                if (tagName.equalsIgnoreCase("Text"))
                {
                    // Carriage returns are stripped from text and name, while the DateTime string
                    // goes to DateUtil.parseDate as it is.
                    setText(TextUtils2.removeCarriageReturns(xpp.nextText()));
                }
                else if (tagName.equalsIgnoreCase("DateTime"))
                {
                    setDateTime(DateUtil.parseDate(xpp.nextText()));
                }
                else if (tagName.equalsIgnoreCase("Name"))
                {
                    setName(TextUtils2.removeCarriageReturns(xpp.nextText()));
                }
            }
            eventType = xpp.next();
        }
    }

    //endregion
}
