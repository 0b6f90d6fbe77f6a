/*
 * Models a single appointment location that is read from an XML element and moved between Android
 * components as a Parcelable. parseXml fills the ID, name, time zone ID, address and instructions.
 * writeToParcel and the Parcel constructor then carry the same five values, in the same fixed
 * order. Fields start as empty strings and an empty Address, so a location with missing XML
 * elements still returns non-null text from its getters.
 */
package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.sharedmodel.Address;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A class to represent an appointment location
 */
public class AppointmentLocation implements IParcelable {

    /**
     * The address of the appointment location
     */
    private Address address = new Address();

    private String locationId = "";
    private String name = "";

    /**
     * Puts each address line on its own line of the result. A null address gives an empty string
     * instead of failing.
     */
    public String getAddressText() {
        return address == null ? "" : String.join("\n", address.getLines());
    }
    public String getName() {
        return name;
    }

    public String getTimeZoneId() {
        return timeZoneId;
    }

    /**
     * Filled in place by parseXml and by the Parcel constructor rather than replaced, which is why
     * it can be final.
     */
    private final ArrayList<String> instructions = new ArrayList<>();
    private String timeZoneId = "";

    public AppointmentLocation() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here (ID, name, instructions, time zone, address) must match the read
        // order in the Parcel constructor exactly; otherwise the values end up in the wrong
        // fields.
        dest.writeString(locationId);
        dest.writeString(name);
        dest.writeStringList(instructions);
        dest.writeString(timeZoneId);
        dest.writeParcelable(address, flags);
    }

    public AppointmentLocation(Parcel in) {
        locationId = in.readString();
        name = in.readString();
        in.readStringList(instructions);
        timeZoneId = in.readString();
        // Field initializers run before this constructor body, so address still holds the default
        // Address here and its class loader can be used to read the parcelled one.
        address = in.readParcelable(address.getClass().getClassLoader());
    }

    @Override
    public void parseXml(XmlPullParser parser, String elementName) throws IOException, XmlPullParserException {
        int event = parser.next();
        // Reads events until the parser leaves the given element. Tag names are lower-cased with a
        // fixed locale so matching ignores case, and unknown tags are skipped.
        while(XmlUtil.isInElement(parser, event, elementName)) {
            if (event == XmlPullParser.START_TAG) {
                switch (XmlUtil.getLocalName(parser).toLowerCase(Locale.US)) {
                    case "id":
                        locationId = parser.nextText();
                        break;
                    case "name":
                        name = parser.nextText();
                        break;
                    case "timezone":
                        timeZoneId = parser.nextText();
                        break;
                    case "address":
                        // Each Address element replaces the current address with a freshly parsed
                        // one.
                        address = new Address();
                        address.parseXml(parser, "Address");
                        break;
                    case "instructions":
                        // Adds to the existing list rather than clearing it first, so several
                        // Instructions elements add up.
                        XmlUtil.readStringList(
                                parser,
                                event,
                                instructions,
                                "Instructions");
                        break;
                }
            }
            event = parser.next();
        }
    }

    public static final Parcelable.Creator<AppointmentLocation> CREATOR = new Parcelable.Creator<AppointmentLocation>() {
        public AppointmentLocation createFromParcel(Parcel in) {
            return new AppointmentLocation(in);
        }

        public AppointmentLocation[] newArray(int size) {
            return new AppointmentLocation[size];
        }
    };
}
