/*
 * Holds a patient's paperless billing sign-up state: a status, the contact email and phone,
 * whether each contact may be used, and whether a tickler sign-up is required. parseXml fills it
 * from a server response, and writeToParcel with the Parcel constructor carries it between
 * screens. The Parcel form writes the status by enum name, then the email and phone, then the
 * three flags in one boolean array.
 */
package epic.mychart.android.library.billing;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This class models the Paperless Billing Sign Up settings.
 */
public class PaperlessBillingSignupSettings implements IParcelable {
    private PaperlessStatus paperlessStatus;
    private boolean ticklerSignupRequired;
    private String patientEmail;
    private boolean isEmailAllowed;
    private String patientPhone;
    private boolean isPhoneAllowed;

    /**
     * Returns this patient's Paperless Billing Status
     */
    public PaperlessStatus getPaperlessStatus() {
        return paperlessStatus;
    }

    /**
     * Returns this patient's email address
     */
    public String getPatientEmail() {
        return patientEmail;
    }

    /**
     * Returns this patient's phone number
     */
    public String getPatientPhone() {
        return patientPhone;
    }

    /**
     * Returns <code>true</code> if and only if a patient's email address can be obtained from external context
     */
    public boolean isEmailAllowed() {
        return isEmailAllowed;
    }

    /**
     * For flattening to <code>Parcel</code>.<br>
     * Does nothing: required for <code>Parcel</code>.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns <code>true</code> if and only if a patient's phone number can be obtained from external context
     */
    public boolean isPhoneAllowed() {
        return isPhoneAllowed;
    }

    /**
     * Returns <code>true</code> if and only if the Tickler Signup is required for this user
     */
    public boolean isTicklerSignupRequired() {
        return ticklerSignupRequired;
    }

    public void setEmailAllowed(boolean emailAllowed) {
        isEmailAllowed = emailAllowed;
    }

    public void setPaperlessStatus(PaperlessStatus paperlessStatus) {
        this.paperlessStatus = paperlessStatus;
    }

    public void setPatientEmail(String patientEmail) {
        this.patientEmail = patientEmail;
    }

    public void setPatientPhone(String patientPhone) {
        this.patientPhone = patientPhone;
    }

    public void setPhoneAllowed(boolean phoneAllowed) {
        isPhoneAllowed = phoneAllowed;
    }

    public void setTicklerSignupRequired(boolean ticklerSignupRequired) {
        this.ticklerSignupRequired = ticklerSignupRequired;
    }

    /**
     * Field order must match writeToParcel: status name, email, phone, then the flag array.
     */
    public PaperlessBillingSignupSettings(Parcel p) {
        try {
            // A null status is written as an empty string, and valueOf of an empty string throws
            // IllegalArgumentException, so it comes back as null; an unknown name is handled the
            // same way.
            paperlessStatus = PaperlessStatus.valueOf(p.readString());
        } catch (IllegalArgumentException e) {
            paperlessStatus = null;
        }
        setPatientEmail(p.readString());
        setPatientPhone(p.readString());

        // Three elements in the order ticklerSignupRequired, isEmailAllowed, isPhoneAllowed, the
        // order writeToParcel builds the array in.
        boolean[] parcelFlags = new boolean[3];
        p.readBooleanArray(parcelFlags);
        setTicklerSignupRequired(parcelFlags[0]);
        setEmailAllowed(parcelFlags[1]);
        setPhoneAllowed(parcelFlags[2]);
    }

    public PaperlessBillingSignupSettings() {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The empty string marks a missing status, since name() cannot be called on null; the
        // constructor turns it back into null.
        dest.writeString((paperlessStatus == null) ? "" : paperlessStatus.name());
        dest.writeString(patientEmail);
        dest.writeString(patientPhone);
        dest.writeBooleanArray(new boolean[]{ticklerSignupRequired, isEmailAllowed, isPhoneAllowed});
    }

    public static final Parcelable.Creator<PaperlessBillingSignupSettings> CREATOR =
            new Parcelable.Creator<PaperlessBillingSignupSettings>() {
                public PaperlessBillingSignupSettings createFromParcel(Parcel p) {
                    return new PaperlessBillingSignupSettings(p);
                }

                public PaperlessBillingSignupSettings[] newArray(int size) {
                    return new PaperlessBillingSignupSettings[size];
                }
            };

    @Override
    public void parseXml(XmlPullParser xpp, String namespace) throws IOException, XmlPullParserException {
        int eventType = xpp.next();

        // Holds the lowercased name of the latest start tag; only START_TAG events are acted on,
        // and every other event just advances the parser.
        String startTagName = "";

        while (XmlUtil.isInElement(xpp, eventType, namespace)) {
            // Parse the XML
            switch(eventType) {
                case XmlPullParser.START_TAG:
                    // Lowercasing with Locale.US lets each element match regardless of letter case
                    // in the response.
                    startTagName = XmlUtil.getLocalName(xpp).toLowerCase(Locale.US);

                    if (startTagName.equals("paperlessstatus")) {
                        // Unlike the Parcel path, which uses the enum name, the XML text is mapped
                        // through PaperlessStatus.getEnum.
                        this.paperlessStatus = PaperlessStatus.getEnum(xpp.nextText());
                    } else if (startTagName.equals("patientemail")) {
                        this.patientEmail = xpp.nextText();
                    } else if (startTagName.equals("patientphone")) {
                        this.patientPhone = xpp.nextText();
                    } else if (startTagName.equals("ticklersignuprequired")) {
                        // Boolean.valueOf yields true only for the text true in any letter case,
                        // so an empty or other value gives false; the same holds for the two flags
                        // below.
                        this.ticklerSignupRequired = Boolean.valueOf(xpp.nextText());
                    } else if (startTagName.equals("isemailallowed")) {
                        this.isEmailAllowed = Boolean.valueOf(xpp.nextText());
                    } else if (startTagName.equals("isphoneallowed")) {
                        this.isPhoneAllowed = Boolean.valueOf(xpp.nextText());
                    }
                    break;
            }

            eventType = xpp.next();
        }
    }
}
