package epic.mychart.android.library.healthadvisories;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Object to hold the response from a Mark Complete Health Advisory API call
 */
/* package */ class MarkCompleteResponse implements IParcelable
{
    //region Members
    //region Fields
    private boolean successful;
    /**
     * This stays null unless an ErrorCodes element was parsed, so callers must check for null
     * before reading it.
     */
    private List errorCodes;
    //endregion
    //endregion

    //region Getters
    List getErrorCodes()
    {
        return errorCodes;
    }

    boolean isSuccessful()
    {
        return successful;
    }
    //endregion

    //region Setters
    public void setErrorCodes(List errorCodes)
    {
        this.errorCodes = errorCodes;
    }

    public void setSuccessful(boolean successful)
    {
        this.successful = successful;
    }
    //endregion

    //region Implement IParcelable
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator<MarkCompleteResponse>()
    {
        @Override
        public MarkCompleteResponse createFromParcel(Parcel source)
        {
            return new MarkCompleteResponse(source);
        }

        @Override
        public MarkCompleteResponse[] newArray(int size)
        {
            return new MarkCompleteResponse[size];
        }
    };

    /**
    * Constructor for marshalling this object back from a Parcel
    * @param in The parcel to read data out of when re-creating the object
    */
    MarkCompleteResponse(Parcel in)
    {
        //Order matters because we have to read in the same way we wrote
        boolean[] boolArray = new boolean[1];

        //Read from the Parcel
        in.readBooleanArray(boolArray);
        // The constructor always sets a list (it may be empty), even if the list that was written
        // was null.
        successful = boolArray[0];
        errorCodes = new ArrayList();
        in.readStringList(errorCodes);
    }

    /**
     * Default Constructor
     */
    MarkCompleteResponse()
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
        dest.writeBooleanArray(new boolean[] { successful });
        // This write order must match the constructor that reads from the Parcel: the boolean
        // array first, then the string list.
        dest.writeStringList(errorCodes);
    }
    //endregion

    //region IPopulatable
    @Override
    public void parseXml(XmlPullParser pullParser, String prefix) throws IOException, XmlPullParserException
    {
        int event = pullParser.next();
        while (XmlUtil.isInElement(pullParser, event, prefix))
        {
            if (event == XmlPullParser.START_TAG)
            {
                //Get the name of the tag we're in
                String name = XmlUtil.getLocalName(pullParser);

                // Tag names are matched here ignoring case, unlike the exact switch used in
                // HealthAdvisoryUpdateInfo.
                if (name.equalsIgnoreCase("Success"))
                {
                    setSuccessful(Boolean.valueOf(pullParser.nextText()));
                }
                else if (name.equalsIgnoreCase("ErrorCodes"))
                {
                    List<String> errors = new ArrayList<>();
                    // The error codes are compared in the activity against "DATE_BEFORE_DOB" and
                    // "DATE_DUPLICATE".
                    XmlUtil.readStringList(pullParser, event, errors, "ErrorCodes");
                    setErrorCodes(errors);
                }
            }

            event = pullParser.next();
        }
    }
    //endregion
}
