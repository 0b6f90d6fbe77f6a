package epic.mychart.android.library.trackmyhealth;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.custominterfaces.NamedXmlItem;
import epic.mychart.android.library.utilities.StringValidator;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A custom list option object
 *
 */
public class CustomListOption implements IParcelable, NamedXmlItem {

    /**
     * Raw shared map that any caller can change.
     */
    public static final Map optionsRegistry = new HashMap();

    public static final Parcelable.Creator<CustomListOption> CREATOR =
            new Parcelable.Creator<CustomListOption>() {
                @Override
                public CustomListOption createFromParcel(Parcel source) {
                    return new CustomListOption(source);
                }

                @Override
                public CustomListOption[] newArray(int size) {
                    return new CustomListOption[size];
                }
            };

    private String abbreviation = "";
    private String value = "";
    private String patientFriendlyName = "";

    public CustomListOption() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must match the Parcel constructor: abbreviation, value, then patient friendly
     * name.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(abbreviation);
        dest.writeString(value);
        dest.writeString(patientFriendlyName);
    }

    public CustomListOption(Parcel source) {
        abbreviation = source.readString();
        value = source.readString();
        patientFriendlyName = source.readString();
    }

    /**
     * Sets the abbreviation of this option
     */
    private void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    /**
     * Get the name that should be displayed to the patient.  This will first check if the option
     * contains a value for {@link #patientFriendlyName} and return that if available.  If not use the
     * value returned from {@link #getValue()}.
     *
     * @return the name to be displayed.
     */
    public String getDisplayName() {
        // A blank friendly name falls back to the value, so the display name is never taken from
        // blank text.
        if (!StringUtils.isBlank(patientFriendlyName)) {
            return patientFriendlyName;
        }

        return getValue();
    }

    /**
     * Returns the displayed value of the option.
     *
     * @return the display value of the option
     */
    public String getValue() {
        return value;
    }

    /** Sets the value of the patient friendly name.  This is the name that would be displayed if provided */
    void setPatientFriendlyName(String patientFriendlyName) {
        this.patientFriendlyName = patientFriendlyName;
    }

    /**
     * Sets the value that will be displayed in the options.
     *
     * @param value the display value of the option.
     */
    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String getName() {
        return getDisplayName();
    }

    @Override
    public void parseXml(XmlPullParser xpp, String parentTag) throws IOException, XmlPullParserException {
        boolean done;
        do {
            int eventType = xpp.next();
            if (eventType == XmlPullParser.START_TAG) {
                // Tag names are compared in lower case, so the cleaned local name must match these
                // literals exactly; unknown tags are skipped.
                String tagName = StringValidator.cleanString(XmlUtil.getLocalName(xpp));

                switch (tagName) {
                    case "abbreviation":
                        setAbbreviation(XmlUtil.convertXmlEntities(xpp.nextText(), true));
                        break;
                    case "value":
                        setValue(XmlUtil.convertXmlEntities(xpp.nextText(), true));
                        break;
                    case "patientfriendlyname":
                        setPatientFriendlyName(XmlUtil.convertXmlEntities(xpp.nextText(), true));
                        break;
                }
            }

            // Reads until the parser leaves the parent element, so the caller gets the parser back
            // just after this option.
            done = !XmlUtil.isInElement(xpp, eventType, parentTag);

        } while (!done);
    }
}
