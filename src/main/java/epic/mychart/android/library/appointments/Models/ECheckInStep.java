package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A Java file holding the data container for an eCheckIn step
 *
 */

public class ECheckInStep implements IParcelable
{
    private String stepId;
    private String stepName;
    private boolean isFiltered;
    private String status;
    private int action;

    public static final Creator<ECheckInStep> CREATOR = new Creator<ECheckInStep>() {
        @Override
        public ECheckInStep createFromParcel(Parcel source) {
            return new ECheckInStep(source);
        }

        @Override
        public ECheckInStep[] newArray(int size) {
            return new ECheckInStep[size];
        }
    };

    /**
     * Default constructor for serialization
     */
    public ECheckInStep()
    {

    }

    /**
     * Public constructor for an eCheckInStep instance given a Parcel
     * @param in The parcel to unwrap and parse
     */
    public ECheckInStep (Parcel in)
    {
        stepId = in.readString();
        stepName = in.readString();
        // A one-element boolean array is used for isFiltered; the Parcel constructor must read it
        // between stepName and status, as it is written.
        boolean[] booleans = new boolean[1];
        in.readBooleanArray(booleans);
        isFiltered = booleans[0];
        status = in.readString();
        action = in.readInt();
    }

    /**
     * Specifies that this object does not entail a file descriptor
     * @return 0
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes this object to a parcel
     * @param dest The parcel to create and write to.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(stepId);
        dest.writeString(stepName);
        // The write order is stepId, stepName, isFiltered, status, action; the Parcel constructor
        // relies on that order.
        dest.writeBooleanArray(new boolean[]{ isFiltered });
        dest.writeString(status);
        dest.writeInt(action);
    }

    /**
     * Gets the XML entails of this object and parses them.
     * @param xpp The XML to be parsed
     * @param endTag The ending tag of this object
     */
    @Override
    public void parseXml(XmlPullParser xpp, String endTag) throws IOException, XmlPullParserException
    {
        int eventType = xpp.next();
        while(XmlUtil.isInElement(xpp, eventType, endTag))
        {
            if(eventType == XmlPullParser.START_TAG)
            {
                String name = XmlUtil.getLocalName(xpp);
                // Tag matching here is case-sensitive, unlike the other models, so "stepid" would
                // be ignored.
                if(name.equals("StepId"))
                {
                    stepId = xpp.nextText();
                }
                else if(name.equals("StepName"))
                {
                   stepName = xpp.nextText();
                }
                else if(name.equals("IsFiltered"))
                {
                    isFiltered = Boolean.valueOf(xpp.nextText());
                }
                else if(name.equals("Status"))
                {
                    status = xpp.nextText();
                }
                else if(name.equals("Action"))
                {
                    // Non-numeric or empty Action text throws NumberFormatException, which ends
                    // parsing of this step.
                    action = Integer.parseInt(xpp.nextText());
                }
            }
            eventType = xpp.next();
        }
    }

    /**
     * Gets the StepID
     * @return The StepID.
     */
    public String getStatus() {
        return status;
    }

    public String getStepId() {
        return stepId;
    }

}
