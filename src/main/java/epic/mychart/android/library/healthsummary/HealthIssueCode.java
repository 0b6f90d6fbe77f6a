/*
 * Holds one entry from a health issue's code list: the code text, a numeric code system and a
 * primary flag. The values are filled by parseXml from child elements or restored from a Parcel.
 * HealthIssue uses isValid to choose its primary code and reads the code and code system to build
 * its inline education description.
 */
package epic.mychart.android.library.healthsummary;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HealthIssueCode implements IParcelable {
    private String code;
    private boolean primary;
    /**
     * Holds -1 when the parsed text is not an integer, and 0 if it was never set.
     */
    private int codeSystem;

    public HealthIssueCode() { }

    public HealthIssueCode(Parcel in) {
        code = in.readString();
        codeSystem = in.readInt();
        // The flag travels as a one-element boolean array, and readBooleanArray needs an array
        // with the same length that writeToParcel used.
        boolean[] primaryArray = new boolean[1];
        in.readBooleanArray(primaryArray);
        primary = primaryArray[0];
    }

    /**
     * Gets the code
     * @return
     */
    public String getCode() {
        return code;
    }

    /**
     * Gets the code system
     * @return
     */
    public int getCodeSystem() {
        return codeSystem;
    }

    /**
     * Determines if the code is valid
     * @return
     */
    public boolean isValid() {
        // All three conditions must hold. For example, a primary code "123" with system text "abc"
        // stores -1 and is invalid. An unset system of 0 still passes.
        return primary && !StringUtils.isBlank(code) && codeSystem != -1;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Sets the code system
     * @param codeSystem
     */
    public void setCodeSystem(String codeSystem) {
        try {
            // Integer.valueOf also throws NumberFormatException for null or blank text, so those
            // cases store -1 as well.
            this.codeSystem = Integer.valueOf(codeSystem);
        } catch (NumberFormatException ignored) {
            this.codeSystem = -1;
        }
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order (code, system, flag) must match the Parcel constructor.
        dest.writeString(code);
        dest.writeInt(codeSystem);
        dest.writeBooleanArray(new boolean[]{primary});
    }

    public static final Parcelable.Creator<HealthIssueCode> CREATOR = new Parcelable.Creator<HealthIssueCode>() {
        @Override
        public HealthIssueCode createFromParcel(Parcel in) {
            return new HealthIssueCode(in);
        }

        @Override
        public HealthIssueCode[] newArray(int size) {
            return new HealthIssueCode[size];
        }
    };
    @Override
    public void parseXml(XmlPullParser parser, String namespace) throws IOException, XmlPullParserException {
        for (int eventType = parser.next(); XmlUtil.isInElement(parser, eventType, namespace); eventType = parser.next()) {
            if (eventType == XmlPullParser.START_TAG) {
                // Tag names are compared in lowercase, and unknown tags are skipped.
                switch (StringUtils.toLowerNullSafe(XmlUtil.getLocalName(parser).toLowerCase(Locale.US))) {
                    case "id":
                        setCode(parser.nextText());
                        break;
                    case "codesystem":
                        setCodeSystem(parser.nextText());
                        break;
                    case "isprimary":
                        try {
                            // Boolean.valueOf gives true only for the text "true" in any case, and
                            // any other text gives false. If reading the text throws, the flag is
                            // set to false and parsing carries on with the next event.
                            setPrimary(Boolean.valueOf(parser.nextText()));
                        } catch (Exception e) {
                            setPrimary(false);
                        }
                        break;
                }
            }
        }
    }
}
