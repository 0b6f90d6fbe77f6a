/*
 * Carries the success flag from an auto-wait-list request. parseXml reads it from a Success child
 * element, and the flag travels through a Parcel as a one-element boolean array.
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
 * Response data for an Auto Wait List request
 */
public class AutoWaitListResponse implements IParcelable {
    private boolean success;

    public AutoWaitListResponse(){}

    public static final Parcelable.Creator<AutoWaitListResponse> CREATOR = new Parcelable.Creator<AutoWaitListResponse>() {
        public AutoWaitListResponse createFromParcel(Parcel in) {
            return new AutoWaitListResponse(in);
        }

        public AutoWaitListResponse[] newArray(int size) {
            return new AutoWaitListResponse[size];
        }
    };

    /**
     * The boolean is stored as a one-element array, matching writeToParcel, so both sides must
     * keep the same array length.
     */
    public AutoWaitListResponse(Parcel in) {
        boolean[] tempBools = new boolean[1];
        in.readBooleanArray(tempBools);
        success = tempBools[0];
    }

    // region Getters/Setters
    public boolean isSuccess() {
        return success;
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
        dest.writeBooleanArray(new boolean[] { success });
    }

    @Override
    public void parseXml(XmlPullParser xpp, String endTag) throws IOException, XmlPullParserException {
        String tag;
        int event = xpp.next();
        // Skips any child other than Success. Matching ignores case, and the loop ends when
        // XmlUtil.isInElement returns false for endTag.
        while(XmlUtil.isInElement(xpp, event, endTag)) {
            if (event == XmlPullParser.START_TAG) {
                tag = XmlUtil.getLocalName(xpp);
                if (tag.equalsIgnoreCase("Success")) {
                    // Boolean.valueOf gives true only for the text "true" in any case. Anything
                    // else sets false.
                    setSuccess(Boolean.valueOf(xpp.nextText()));
                }
            }
            event = xpp.next();
        }
    }
}
