/*
 * Holds whether confirming an appointment succeeded. The flag is read from a Success child element
 * and parcelled as a one-element boolean array.
 */
package epic.mychart.android.library.appointments.Services;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Response data for confirming an appointment
 */
public class ConfirmAppointmentResponse implements IParcelable {
    private boolean success;

    public ConfirmAppointmentResponse(){}

    public static final Parcelable.Creator<ConfirmAppointmentResponse> CREATOR = new Parcelable.Creator<ConfirmAppointmentResponse>() {
        public ConfirmAppointmentResponse createFromParcel(Parcel in) {
            return new ConfirmAppointmentResponse(in);
        }

        public ConfirmAppointmentResponse[] newArray(int size) {
            return new ConfirmAppointmentResponse[size];
        }
    };

    public ConfirmAppointmentResponse(Parcel in) {
        // Reads the single boolean in the one-element array layout that writeToParcel uses.
        boolean[] tempBools = new boolean[1];
        in.readBooleanArray(tempBools);
        success = tempBools[0];
    }

    // region Getters/Setters
    public boolean isSuccess() {
        return success;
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
        // Starts from the parser's current event instead of calling next() first, so the event the
        // parser already sits on is examined as well as the ones after it.
        int event = xpp.getEventType();
        while(XmlUtil.isInElement(xpp, event, endTag)) {
            if (event == XmlPullParser.START_TAG) {
                // Lowercasing with Locale.US makes "Success", "SUCCESS" and "success" all match.
                tag = XmlUtil.getLocalName(xpp).toLowerCase(Locale.US);
                switch (tag) {
                    case "success":
                        // Boolean.valueOf yields true only for "true" in any case. As the only
                        // case, it has nothing to fall through to.
                        this.success = Boolean.valueOf(xpp.nextText());
                }
            }
            event = xpp.next();
        }
    }
}
