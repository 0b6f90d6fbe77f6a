/*
 * Holds the server's verdict on a password change: a status code mapped to PasswordStatus, plus
 * the minimum and maximum lengths the server reports. parseXml fills the fields from an XML
 * response. The Parcelable methods copy the same three values to and from a Parcel as three ints
 * in a fixed order.
 */
package epic.mychart.android.library.accountsettings;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.TextUtils2;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Response for a password reset request.
 */
public class PasswordResetResponse implements IParcelable {

    /**
     * Enum represents the status of the password reset service
     */
    enum PasswordStatus{
        PasswordStatusUnknown(0),
        PasswordStatusSuccess(1),
        PasswordStatusErrorIncorrectOld(2),
        PasswordStatusErrorIncorrectLength(3),
        PasswordStatusErrorAlphanumeric(4),
        PasswordStatusErrorCase(5),
        PasswordStatusErrorSpecialCharacters(6),
        PasswordStatusErrorID(7),
        PasswordStatusTooManyAttempts(8),
        PasswordStatusExpired(9),
        PasswordStatusErrorReusedTooSoon(10);

        int mValue;

        PasswordStatus(int value){
            mValue = value;
        }

        int getValue(){
            return mValue;
        }

        /**
         * Maps a raw code by linear search. A code outside 0 to 10, such as 42, yields
         * PasswordStatusUnknown instead of null.
         */
        static PasswordStatus getEnum(int value) {
            for (PasswordStatus status : values()) {
                if (status.getValue() == value) {
                    return status;
                }
            }
            return PasswordStatusUnknown;
        }
    }

    private PasswordStatus status;
    private int minPasswordLength;
    private int maxPasswordLength;

    public static final Parcelable.Creator<PasswordResetResponse> CREATOR = new Parcelable.Creator<PasswordResetResponse>() {
        public PasswordResetResponse createFromParcel(Parcel in) {
            return new PasswordResetResponse(in);
        }

        public PasswordResetResponse[] newArray(int size) {
            return new PasswordResetResponse[size];
        }
    };

    /**
     * Reads status, min and max in the same order that writeToParcel writes them. A code with no
     * matching constant becomes PasswordStatusUnknown.
     */
    public PasswordResetResponse(Parcel in) { //Create a response from a Parcel
        status = PasswordStatus.getEnum(in.readInt());
        minPasswordLength = in.readInt();
        maxPasswordLength = in.readInt();
    }

    public PasswordResetResponse(){
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getMaxPasswordLength(){
        return maxPasswordLength;
    }

    public int getMinPasswordLength(){
        return minPasswordLength;
    }

    public PasswordStatus getPasswordStatus(){
        return status;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(status.getValue());
        out.writeInt(minPasswordLength);
        out.writeInt(maxPasswordLength);
    }

    /**
     * Starts from the parser's current event rather than advancing first, and loops until
     * XmlUtil.isInElement reports the end of the element. Tag names are compared after
     * TextUtils2.cleanString, and unrecognized tags are passed over.
     */
    @Override
    public void parseXml(XmlPullParser xpp, String endTag) throws IOException, XmlPullParserException {
        String token;

        int eventType = xpp.getEventType();

        while (XmlUtil.isInElement(xpp, eventType, endTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                token = TextUtils2.cleanString(XmlUtil.getLocalName(xpp));
                if (token.equals("passwordstatus")) {
                    token = xpp.nextText();
                    token = token.trim();
                    // Empty or whitespace-only text leaves the field unchanged. Non-numeric text
                    // makes Integer.valueOf throw a NumberFormatException out of parseXml.
                    if (!token.isEmpty()) {
                        status = PasswordStatus.getEnum(Integer.valueOf(token));
                    }
                }
                else if (token.equals("minpasswordlength")) {
                    token = xpp.nextText();
                    token = token.trim();
                    if (!token.isEmpty()) {
                        minPasswordLength = Integer.valueOf(token);
                    }
                }
                else if (token.equals("maxpasswordlength")) {
                    token = xpp.nextText();
                    token = token.trim();
                    if (!token.isEmpty()) {
                        maxPasswordLength = Integer.valueOf(token);
                    }
                }
            }

            eventType = xpp.next();
        }
    }
}
