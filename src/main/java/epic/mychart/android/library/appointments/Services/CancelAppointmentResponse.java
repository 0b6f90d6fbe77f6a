/*
 * Holds whether an appointment cancellation succeeded. The value is read directly from the
 * element's own text and passed through a Parcel as a one-element boolean array.
 */
package epic.mychart.android.library.appointments.Services;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The response data for cancelling an appointment.
 */
public class CancelAppointmentResponse implements IParcelable {
    private boolean success;

    public CancelAppointmentResponse(){}

    public static final Parcelable.Creator<CancelAppointmentResponse> CREATOR = new Parcelable.Creator<CancelAppointmentResponse>() {
        public CancelAppointmentResponse createFromParcel(Parcel in) {
            return new CancelAppointmentResponse(in);
        }

        public CancelAppointmentResponse[] newArray(int size) {
            return new CancelAppointmentResponse[size];
        }
    };

    /**
     * Mirrors writeToParcel by reading one boolean from a one-element array.
     */
    public CancelAppointmentResponse(Parcel in) {
        boolean[] tempBools = new boolean[1];
        in.readBooleanArray(tempBools);
        success = tempBools[0];
    }

    private void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBooleanArray(new boolean[] { success });
    }


    /**
     * Looks only at the single event after the current one. success is set only when that event is
     * TEXT, meaning the element holds the value directly as in <X>true</X>. Child elements or
     * whitespace-then-tag leave it false. The parser is not advanced past that event.
     */
    @Override
    public void parseXml(XmlPullParser xpp, String endTag) throws IOException, XmlPullParserException {
        int event = xpp.next();
        if(event == XmlPullParser.TEXT) {
            // Boolean.parseBoolean returns true only for "true" in any case.
            this.setSuccess(Boolean.parseBoolean(xpp.getText()));
        }
    }
}
