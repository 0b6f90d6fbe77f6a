package epic.mychart.android.library.healthadvisories;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This class is responsible for storing information on whether or not a health advisory can be
 * marked as complete, and with which date
 */
//region Class Structure
public class HealthAdvisoryUpdateInfo implements IParcelable
{
    //region Members
    //region Fields
    private boolean canMarkAsComplete,
                    isUpdatePending;
    /**
     * A null date is written to the parcel as -1 and read back as null.
     */
    private Date earliestCompletionDate,
                 enteredDate;
    //endregion

    //region Select Getters
    public boolean getCanMarkAsComplete()
    {
        return canMarkAsComplete;
    }

    public Date getEnteredDate()
    {
        return enteredDate;
    }

    public boolean isUpdatePending()
    {
        return isUpdatePending;
    }
    //endregion
    //endregion

    //region Implement IParcelable
    public static final Parcelable.Creator<HealthAdvisoryUpdateInfo> CREATOR = new Parcelable.Creator<HealthAdvisoryUpdateInfo>()
    {
        @Override
        public HealthAdvisoryUpdateInfo createFromParcel(Parcel source)
        {
            return new HealthAdvisoryUpdateInfo(source);
        }

        @Override
        public HealthAdvisoryUpdateInfo[] newArray(int size)
        {
            return new HealthAdvisoryUpdateInfo[size];
        }
    };

    /**
    * Constructor for marshalling this object back from a Parcel
    * @param in The parcel to read data out of
    */
    HealthAdvisoryUpdateInfo(Parcel in)
    {
        //Order matters because we have to read in the same way we wrote
        boolean[] boolArray = new boolean[2];

        //Read from the Parcel
        in.readBooleanArray(boolArray);
        // The flags are unpacked in the order they were written: index 0 is canMarkAsComplete and
        // index 1 is isUpdatePending. The dates come after the array, in the same order as in
        // writeToParcel.
        canMarkAsComplete = boolArray[0];
        earliestCompletionDate = readDate(in);
        enteredDate = readDate(in);
        isUpdatePending = boolArray[1];
    }

    /**
     * Read the millis (if any) from the parcel and create a date with it.
     * @param in The parcel to read data out of
     * @return The date
     */
    private Date readDate(Parcel in)
    {
        Date temp = null;
        long millis = in.readLong();
        // -1 marks a null date, so a real date at -1 ms would also read back as null.
        if (millis != -1)
        {
            temp = new Date(millis);
        }

        return temp;
    }

    /**
     * Constructor
     */
    HealthAdvisoryUpdateInfo()
    {

    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // This write order must match the constructor that reads from the Parcel: the boolean
        // array first, then earliestCompletionDate, then enteredDate.
        dest.writeBooleanArray(new boolean[]{ canMarkAsComplete, isUpdatePending });
        dest.writeLong(earliestCompletionDate == null ? -1 : earliestCompletionDate.getTime());
        dest.writeLong(enteredDate == null ? -1 : enteredDate.getTime());
    }
    //endregion

    //region IPopulatable
    @Override
    public void parseXml(XmlPullParser pullParser, String prefix) throws IOException, XmlPullParserException
    {
        int event = pullParser.next();
        // The loop reads child elements until the element named by prefix ends. Unknown tags are
        // skipped, and fields with no tag keep their defaults of false or null.
        while (XmlUtil.isInElement(pullParser, event, prefix))
        {
            if (event == XmlPullParser.START_TAG)
            {
                //Get the name of the tag we're in
                String name = XmlUtil.getLocalName(pullParser);

                switch(name)
                {
                    case "IsUpdatePending":
                        // Boolean.valueOf gives true only for "true", ignoring case; any other
                        // text gives false.
                        isUpdatePending = Boolean.valueOf(pullParser.nextText());
                        break;
                    case "CanMarkAsComplete":
                        canMarkAsComplete =  Boolean.valueOf(pullParser.nextText());
                        break;
                    case "EarliestCompletionDateISO":
                        earliestCompletionDate = DateUtil.parseDate(
                                pullParser.nextText(),
                                DateUtil.DateFormatType.SERVER_DATE
                        );
                        break;
                    case "EnteredDateISO":
                        enteredDate = DateUtil.parseDate(
                                pullParser.nextText(),
                                DateUtil.DateFormatType.SERVER_DATE
                        );
                        break;
                }
            }

            event = pullParser.next();
        }
    }
    //endregion
}
//endregion
