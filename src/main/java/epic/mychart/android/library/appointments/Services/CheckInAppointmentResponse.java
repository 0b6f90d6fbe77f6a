/*
 * Holds a check-in result: an ArrivalStatus code, follow-up instructions, and a prompt flag. These
 * are read from XML child elements or a Parcel. The status travels as its integer value, and
 * getEnum maps both parsed and unparcelled codes back. Any code it does not recognise becomes
 * FRONT_DESK.
 */
package epic.mychart.android.library.appointments.Services;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.StringValidator;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The response data for checking in to an appointment
 */
public class CheckInAppointmentResponse implements IParcelable {
    private ArrivalStatus arrivalStatus;
    private String patientNextStepInstructions;
    private boolean promptForCheckIn;

    /**
     * Defaults apply when the XML omits a field: FRONT_DESK and no prompt. The instructions stay
     * null.
     */
    public CheckInAppointmentResponse(){
        arrivalStatus = ArrivalStatus.FRONT_DESK;
        promptForCheckIn = false;
    }

    public static final Parcelable.Creator<CheckInAppointmentResponse> CREATOR = new Parcelable.Creator<CheckInAppointmentResponse>() {
        public CheckInAppointmentResponse createFromParcel(Parcel in) {
            return new CheckInAppointmentResponse(in);
        }

        public CheckInAppointmentResponse[] newArray(int size) {
            return new CheckInAppointmentResponse[size];
        }
    };

    /**
     * Order must match writeToParcel: status int, instructions, then the flag as a one-element
     * boolean array.
     */
    public CheckInAppointmentResponse(Parcel in) {
        arrivalStatus = ArrivalStatus.getEnum(in.readInt());
        patientNextStepInstructions = in.readString();
        boolean[] tempBools = new boolean[1];
        in.readBooleanArray(tempBools);
        promptForCheckIn = tempBools[0];
    }

    //region Getters and setters
    public String getPatientNextStepInstructions() {
        return patientNextStepInstructions;
    }

    public ArrivalStatus getArrivalStatus() {
        return arrivalStatus;
    }

    public boolean isPromptForCheckIn() {
        return promptForCheckIn;
    }
    // endregion

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the numeric code, not the ordinal, so getEnum can map it back. For example,
        // SIT_DOWN is written as 1.
        dest.writeInt(arrivalStatus.getValue());
        dest.writeString(patientNextStepInstructions);
        dest.writeBooleanArray(new boolean[] { promptForCheckIn });
    }

    //region Parsing
    @Override
    public void parseXml(XmlPullParser xpp, String endTag) throws IOException, XmlPullParserException {
        String tag;
        int event = xpp.next();
        while(XmlUtil.isInElement(xpp, event, endTag)) {
            if (event == XmlPullParser.START_TAG) {
                // The local name goes through StringValidator.cleanString and is then compared
                // with the lowercase case labels below. Unmatched tags are skipped.
                tag = StringValidator.cleanString(XmlUtil.getLocalName(xpp));
                switch (tag) {
                    // Matches the element name exactly as spelled here. Renaming the label changes
                    // which element sets promptForCheckIn.
                    case "promptforecheckin":
                        promptForCheckIn = Boolean.parseBoolean(xpp.nextText());
                        break;
                    case "patientnextstep":
                        // Non-numeric text throws from Integer.parseInt and is caught, giving
                        // FRONT_DESK. A number with no matching constant also gives FRONT_DESK
                        // through getEnum. For example, "1" gives SIT_DOWN, "-1" gives ERROR, "7"
                        // gives FRONT_DESK.
                        try {
                            arrivalStatus = ArrivalStatus.getEnum(Integer.parseInt(xpp.nextText()));
                        } catch (Exception ignore) {
                            arrivalStatus = ArrivalStatus.FRONT_DESK;
                        }
                        break;
                    case "patientnextstepinstructions":
                        patientNextStepInstructions = xpp.nextText();
                        break;
                }
            }
            event = xpp.next();
        }
    }
    // endregion

    public enum ArrivalStatus {
        ERROR(-1),
        FRONT_DESK(0),
        SIT_DOWN(1),
        OTHER(2);

        private final int _value;

        ArrivalStatus(int value) {
            _value = value;
        }

        /**
         * Linear search over all constants by code, falling back to FRONT_DESK rather than null.
         */
        public static ArrivalStatus getEnum(int value) {
            for(ArrivalStatus patientNextStep : values()) {
                if(patientNextStep.getValue() == value) {
                    return patientNextStep;
                }
            }
            return FRONT_DESK;
        }

        public int getValue() {
            return _value;
        }
    }
}
