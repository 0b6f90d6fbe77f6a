/*
 * Holds an error description and a VideoErrorID, filled either from XML through parseXml or from a
 * Parcel through CREATOR. Both constructors start from an empty description and Undefined.
 * writeToParcel stores the description and then the id's integer value, and the Parcel constructor
 * reads them back in that order, mapping the integer through getEnum.
 */
package epic.mychart.android.library.telemedicine;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VideoError implements IParcelable {
    /**
     * Error identifiers.
     */
    public enum VideoErrorID {
        /**
         * Each constant carries the integer that writeToParcel stores; -1 has no case in
         * getEnum(int), so it falls to the default there, which also yields Undefined.
         */
        Undefined(-1),
        UnknownError(0),
        TelemedError(1),
        DeviceNotFound(2),
        SetConnectionStatusError(3),
        RoomError(4),
        MemberError(5),
        StreamStatusError(6),
        PatientAlreadyConnected(7),
        AppointmentNotAvailableToJoin(8),
        VideoHangupError(9);

        /**
         * Any value outside 0 to 9, such as 42 or -1, gives Undefined rather than failing.
         */
        public static VideoErrorID getEnum(int value) {
            VideoErrorID videoErrorIDEnum;
            switch (value) {
                case 0:
                    videoErrorIDEnum = UnknownError;
                    break;
                case 1:
                    videoErrorIDEnum = TelemedError;
                    break;
                case 2:
                    videoErrorIDEnum = DeviceNotFound;
                    break;
                case 3:
                    videoErrorIDEnum = SetConnectionStatusError;
                    break;
                case 4:
                    videoErrorIDEnum = RoomError;
                    break;
                case 5:
                    videoErrorIDEnum = MemberError;
                    break;
                case 6:
                    videoErrorIDEnum = StreamStatusError;
                    break;
                case 7:
                    videoErrorIDEnum = PatientAlreadyConnected;
                    break;
                case 8:
                    videoErrorIDEnum = AppointmentNotAvailableToJoin;
                    break;
                case 9:
                    videoErrorIDEnum = VideoHangupError;
                    break;
                default:
                    videoErrorIDEnum = Undefined;
                    break;
            }

            return videoErrorIDEnum;
        }

        private int value;

        VideoErrorID(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        /**
         * Parses the text as a decimal integer and delegates to getEnum(int), so "7" gives
         * PatientAlreadyConnected; for non-numeric text such as "abc", or null, Integer.valueOf
         * throws NumberFormatException, which is caught and gives Undefined.
         */
        public static VideoErrorID getEnum(String value) {
            try {
                return getEnum(Integer.valueOf(value));
            } catch (NumberFormatException e) {
                return Undefined;
            }
        }
    }

    private String errorDescription;
    private VideoErrorID errorId;

    public VideoError(Parcel parcel) {
        this.errorDescription = "";
        this.errorId = VideoErrorID.Undefined;
        // The order of these reads must match writeToParcel: the description string first, then
        // the id's integer.
        this.errorDescription = parcel.readString();
        this.errorId = VideoErrorID.getEnum(parcel.readInt());
    }

    public VideoError() {
        this.errorDescription = "";
        this.errorId = VideoErrorID.Undefined;
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    public void setErrorIdValue(int errorIdValue) {
        this.setErrorId(VideoErrorID.getEnum(errorIdValue));
    }

    public void setErrorId(VideoErrorID errorId) {
        this.errorId = errorId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.errorDescription);
        // Stores the integer value rather than the constant, so getEnum must map each value back
        // to the same constant.
        dest.writeInt(this.errorId.getValue());
    }

    @Override
    public void parseXml(XmlPullParser xpp, String endTag) throws IOException, XmlPullParserException {
        int eventType = xpp.next();
        // Walks events until XmlUtil.isInElement reports the end of endTag; tag names match
        // case-insensitively and unknown tags are skipped.
        while (XmlUtil.isInElement(xpp, eventType, endTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                String name = XmlUtil.getLocalName(xpp);
                if (name.equalsIgnoreCase("errordescription")) {
                    this.setErrorDescription(xpp.nextText());
                } else if (name.equalsIgnoreCase("errorid")) {
                    // Non-numeric errorid text makes Integer.valueOf throw NumberFormatException
                    // to the caller of parseXml; a numeric value outside 0 to 9 becomes Undefined.
                    this.setErrorIdValue(Integer.valueOf(xpp.nextText()));
                }
            }
            eventType = xpp.next();
        }
    }

    /**
     * Used by Android to rebuild instances from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<VideoError> CREATOR = new Parcelable.Creator<VideoError>() {
        @Override
        public VideoError createFromParcel(Parcel source) {
            return new VideoError(source);
        }

        @Override
        public VideoError[] newArray(int size) {
            return new VideoError[size];
        }
    };
}
