/*
 * Holds a postal address that is parsed from XML and passed between Android components as a
 * Parcelable. parseXml fills the fields from child elements and hands country, county, district
 * and state to Category's own parser. toString renders the street lines plus a "City, State ZIP"
 * line for display. The parcel constructor and writeToParcel must keep the same field order.
 */
package epic.mychart.android.library.sharedmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Address implements IParcelable {
    public static final Parcelable.Creator<Address> CREATOR = new Parcelable.Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };
    private String city = "";
    /**
     * The four Category fields are final, so parsing fills them in place rather than replacing
     * them.
     */
    private final Category country;
    private final Category county;
    private final Category district;
    private String houseNumber = "";
    /**
     * Filled in place by parseXml and the parcel constructor. getLines returns this same list, so
     * changes a caller makes to it alter the address.
     */
    private final ArrayList<String> lines = new ArrayList<String>();
    private final Category state;
    private String zip = "";

    public Address() {
        country = new Category();
        county = new Category();
        district = new Category();
        state = new Category();
    }

    public Address(Parcel in) {
        // The read order here must match writeToParcel exactly; reading out of step corrupts every
        // later field.
        ClassLoader loader = Category.class.getClassLoader();
        city = in.readString();
        country = in.readParcelable(loader);
        county = in.readParcelable(loader);
        district = in.readParcelable(loader);
        houseNumber = in.readString();
        in.readStringList(lines);
        state = in.readParcelable(loader);
        zip = in.readString();
    }

    private void setCity(String city) {
        this.city = city;
    }

    /**
     * Set the houseNumber instance variable
     *
     * @param houseNumber HouseNumber
     */
    private void setHouseNumber(String houseNumber) {
        this.houseNumber = houseNumber;
    }

    /**
     * Set the zip instance variable
     *
     * @param zip Zip code
     */
    private void setZip(String zip) {
        this.zip = zip;
    }

    /**
     * @return the lines
     */
    public ArrayList<String> getLines() {
        return lines;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Example: lines ["12 Oak St "], city "MADISON", state "WI" and zip "53703" give "12 Oak
        // St\nMadison, WI 53703".
        StringBuilder linesSb = new StringBuilder();
        StringBuilder lastLineSb = new StringBuilder();

        // Add all the lines
        for (String line : lines) {
            linesSb.append(line.trim());
            linesSb.append("\n");
        }

        // A city longer than one character keeps only its first letter upper case, so "NEW YORK"
        // becomes "New york". A one-letter or empty city is kept as is.
        lastLineSb.append(city.length() > 1 ? city.substring(0, 1).toUpperCase() + city.substring(1).toLowerCase() :
                city);
        lastLineSb.append(", ");
        lastLineSb.append(state.getName());
        lastLineSb.append(" ");
        lastLineSb.append(zip);

        // With an empty city the line starts with ", ", which is cut, so ", WI 53703" becomes "WI
        // 53703".
        if (lastLineSb.charAt(0) == ',') {
            lastLineSb.delete(0, 2);
        }

        String lastLineStr = lastLineSb.toString().trim();

        // If there is a last line, add it to the end of the string.
        if (StringUtils.isBlank(lastLineStr)) {
            if (StringUtils.isBlank(linesSb.toString())) {
                return "";
            } else {
                // Remove newline
                linesSb.delete(linesSb.length() - 1, linesSb.length());
            }
        } else {
            // Add the last line
            linesSb.append(lastLineStr);
        }

        return linesSb.toString();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(city);
        dest.writeParcelable(country, flags);
        dest.writeParcelable(county, flags);
        dest.writeParcelable(district, flags);
        dest.writeString(houseNumber);
        dest.writeStringList(lines);
        dest.writeParcelable(state, flags);
        dest.writeString(zip);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * epic.mychart.android.library.custominterfaces.XmlItemParser#parseXml(org.xmlpull.v1.XmlPullParser,
     * java.lang.String)
     */
    @Override
    public void parseXml(XmlPullParser parser, String endTag) throws IOException, XmlPullParserException {
        // Reads events until XmlUtil.isInElement reports the end tag. Nested Category parsers
        // consume up to their own closing tag before this loop advances. Unrecognized start tags
        // are ignored, and the loop keeps walking into their content.
        int eventType = parser.next();
        while (XmlUtil.isInElement(parser, eventType, endTag)) {
            switch (eventType) {
                case XmlPullParser.START_TAG: {
                    String elementName = XmlUtil.getLocalName(parser);
                    if (elementName.equals("City")) {
                        setCity(parser.nextText());
                    } else if (elementName.equals("Country")) {
                        country.parseXml(parser, "Country");
                    } else if (elementName.equals("County")) {
                        county.parseXml(parser, "County");
                    } else if (elementName.equals("District")) {
                        district.parseXml(parser, "District");
                    } else if (elementName.equals("HouseNumber")) {
                        setHouseNumber(parser.nextText());
                    } else if (elementName.equals("Lines")) {
                        XmlUtil.readStringList(parser, eventType, lines, "Lines");
                    } else if (elementName.equals("State")) {
                        state.parseXml(parser, "State");
                    } else if (elementName.equals("ZIP")) {
                        setZip(parser.nextText());
                    }
                    break;
                }
            }
            eventType = parser.next();
        }
    }
}
