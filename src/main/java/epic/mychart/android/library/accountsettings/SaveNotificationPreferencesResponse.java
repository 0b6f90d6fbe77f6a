/*
 * Holds the outcome of saving notification preferences as five flags: phone validity, save
 * success, email and phone mismatch, and whether contact verification is disabled. parseXml reads
 * them from XML. The Parcelable methods pack them into one boolean array, and both sides must use
 * the same index order.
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

public class SaveNotificationPreferencesResponse implements IParcelable{
    private boolean phoneValid;
    private boolean success;
    private boolean mismatchedEmail;
    private boolean mismatchedPhone;
    private boolean contactVerificationDisabled;

    public boolean isMismatchedEmail() {
        return mismatchedEmail;
    }

    public boolean isMismatchedPhone() {
        return mismatchedPhone;
    }

    public boolean isContactVerificationDisabled() {
        return contactVerificationDisabled;
    }

    public static final Parcelable.Creator<SaveNotificationPreferencesResponse> CREATOR = new Parcelable.Creator<SaveNotificationPreferencesResponse>() {
        public SaveNotificationPreferencesResponse createFromParcel(Parcel in) {
            return new SaveNotificationPreferencesResponse(in);
        }

        public SaveNotificationPreferencesResponse[] newArray(int size) {
            return new SaveNotificationPreferencesResponse[size];
        }
    };

    /**
     * Indexes 0 to 4 must match the order of the array built in writeToParcel: phoneValid,
     * success, mismatchedEmail, mismatchedPhone, contactVerificationDisabled.
     */
    public SaveNotificationPreferencesResponse(Parcel in) { //Create a response from a Parcel
        boolean[] values = new boolean[5];
        in.readBooleanArray(values);
        phoneValid = values[0];
        success = values[1];
        mismatchedEmail = values[2];
        mismatchedPhone = values[3];
        contactVerificationDisabled = values[4];
    }

    public SaveNotificationPreferencesResponse(){
    }

    @Override
    public int describeContents() {
        return 0;
    }

    //Check response is success fully saved or not
    public boolean isSuccess() {
        return success;
    }

    public boolean isPhoneValid(){
        return phoneValid;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeBooleanArray(new boolean[] {isPhoneValid(), isSuccess(), isMismatchedEmail(), isMismatchedPhone(), isContactVerificationDisabled()});
    }

    /**
     * Unlike PasswordResetResponse, this advances past the parser's current event before the loop
     * begins.
     */
    @Override
    public void parseXml(XmlPullParser xpp, String endTag) throws IOException, XmlPullParserException {
        String token;

        int eventType = xpp.next();

        while(XmlUtil.isInElement(xpp, eventType, endTag)){
            if (eventType == XmlPullParser.START_TAG) {
                token = XmlUtil.getLocalName(xpp);
                token = TextUtils2.cleanString(token);
                // The first two tag names must match exactly after cleaning, while the last three
                // are compared ignoring case.
                if(token.equals("isphonevalid")) {
                    token = xpp.nextText();
                    token = token.trim();
                    // Boolean.valueOf yields true only for "true" in any letter case. Empty or any
                    // other text gives false.
                    phoneValid = Boolean.valueOf(token);
                }
                else if(token.equals("success")) {
                    token = xpp.nextText();
                    token = token.trim();
                    success = Boolean.valueOf(token);
                } else if (token.equalsIgnoreCase("hasMismatchedEmail")) {
                    token = xpp.nextText().trim();
                    mismatchedEmail = Boolean.valueOf(token);
                } else if (token.equalsIgnoreCase("hasMismatchedPhone")) {
                    token = xpp.nextText().trim();
                    mismatchedPhone = Boolean.valueOf(token);
                } else if (token.equalsIgnoreCase("contactVerificationDisabled")) {
                    token = xpp.nextText().trim();
                    contactVerificationDisabled = Boolean.valueOf(token);
                }
            }

            eventType = xpp.next();
        }
    }
}
