/*
 * Holds the result of posting an appointment: a success flag, a timeout flag, and the resulting
 * CSN. The values are parsed from same-named child elements matched without regard to case. The
 * parcel holds both flags in one two-element boolean array followed by the CSN, and the
 * constructor reads them in that order.
 */
package epic.mychart.android.library.appointments.Services;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The response data for posting an appointment.
 */

public class PostAppointmentResponse implements IParcelable {
    private boolean success, didTimeout;
    private String csn;

    public PostAppointmentResponse(Parcel in) {
        // Index 0 is success and index 1 is didTimeout, matching the array built in writeToParcel.
        // Swapping either side would swap the flags.
        boolean[] tempBools = new boolean[2];
        in.readBooleanArray(tempBools);
        success = tempBools[0];
        didTimeout = tempBools[1];
        csn = in.readString();
    }

    public static final Parcelable.Creator<PostAppointmentResponse> CREATOR = new Parcelable.Creator<PostAppointmentResponse>() {
        public PostAppointmentResponse createFromParcel(Parcel in) {
            return new PostAppointmentResponse(in);
        }

        public PostAppointmentResponse[] newArray(int size) {
            return new PostAppointmentResponse[size];
        }
    };

    public PostAppointmentResponse(){}

    //region Getters and Setters
    public String getCsn() {
        return csn;
    }

    public boolean isDidTimeout() {
        return didTimeout;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setCsn(String csn) {
        this.csn = csn;
    }

    public void setDidTimeout(boolean didTimeout) {
        this.didTimeout = didTimeout;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
    // endregion

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The array length of 2 must stay equal to the one the Parcel constructor allocates.
        dest.writeBooleanArray(new boolean[] { success, didTimeout });
        dest.writeString(csn);
    }

    @Override
    public void parseXml(XmlPullParser xpp, String endTag) throws IOException, XmlPullParserException {
        String tag;
        int event = xpp.next();
        // Unknown children are skipped. Each match consumes its text through nextText, and the
        // loop ends once XmlUtil.isInElement returns false for endTag.
        while(XmlUtil.isInElement(xpp, event, endTag)) {
            if (event == XmlPullParser.START_TAG) {
                tag = XmlUtil.getLocalName(xpp);
                if (tag.equalsIgnoreCase("CSN")) {
                    setCsn(xpp.nextText());
                } else if (tag.equalsIgnoreCase("DidTimeout")) {
                    // Boolean.valueOf gives true only for "true" in any case. Anything else,
                    // including empty text, gives false.
                    setDidTimeout(Boolean.valueOf(xpp.nextText()));
                } else if (tag.equalsIgnoreCase("Success")) {
                    setSuccess(Boolean.valueOf(xpp.nextText()));
                }
            }
            event = xpp.next();
        }
    }
}
