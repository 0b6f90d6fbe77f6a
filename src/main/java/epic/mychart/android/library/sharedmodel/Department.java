/*
 * Models a care department: its identity, names, phones, address, time zone, map position, and the
 * flags and beacon identifiers used for appointment arrival. parseXml fills an instance from an
 * XML element, and the Parcelable constructor and writeToParcel copy it across components. A few
 * fields also carry Gson names. Equality and hash codes depend only on the ID, so two departments
 * with the same ID but different details compare equal. The getters at the end derive display
 * values, preferring a scheduling phone and a preformatted address when present.
 */
package epic.mychart.android.library.sharedmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.utilities.XmlUtil;
import epic.mychart.android.library.utilities.TextUtils2;

import java.io.IOException;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Department implements IParcelable {
    public static final Parcelable.Creator<Department> CREATOR = new Parcelable.Creator<Department>() {
        @Override
        public Department createFromParcel(Parcel in) {
            return new Department(in);
        }

        @Override
        public Department[] newArray(int size) {
            return new Department[size];
        }
    };

    /**
     * Stays 0 when the element is absent or cannot be parsed.
     */
    private int waitTimeSeconds;

    private final Address address;
    private String arrivalLocation;
    private String arrivalInstructions;
    private final Category center;
    @SerializedName("ID")
    private String _id = "";
    @SerializedName("Name")
    private String _name = "";
    private String phone = "";
    private String schedulingPhone = "";

    @SerializedName("Specialty")
    private final Category _specialty;
    private String displayAddress = "";
    private String timeZoneId;

    /**
     * Range-checked during parsing: a latitude beyond ±90 or a longitude beyond ±180 is stored as
     * 0.
     */
    private double latitude;
    private double longitude;
    /**
     * At least 100 once set by parseXml; 0 if never parsed.
     */
    private int radius;
    private boolean appointmentArrivalDisabled;
    private boolean beaconsAppointmentArrivalExcluded;
    private boolean geolocationAppointmentArrivalExcluded;

    /**
     * The setters store a blank value as an empty string; until parsed, these fields are null.
     */
    private String ibeaconUuid;
    private String ibeaconMajor;
    private String ibeaconMinor;

    public Department() {
        address = new Address();
        center = new Category();
        _specialty = new Category();
    }

    /**
     * Chains to the no-arg constructor, so the final sub-objects exist before the ID is set.
     */
    public Department(String id) {
        this();
        this._id = id;
    }

    public Department(Parcel in) {
        // Reads in exactly the order writeToParcel writes. Adding a field means changing both
        // methods in step.
        ClassLoader loader = Category.class.getClassLoader();
        address = in.readParcelable(Address.class.getClassLoader());
        arrivalLocation = in.readString();
        arrivalInstructions = in.readString();
        center = in.readParcelable(loader);
        _id = in.readString();
        _name = in.readString();
        phone = in.readString();
        schedulingPhone = in.readString();
        _specialty = in.readParcelable(loader);
        displayAddress = in.readString();
        timeZoneId = in.readString();
        waitTimeSeconds = in.readInt();
        latitude = in.readDouble();
        longitude = in.readDouble();
        radius = in.readInt();
        // The three flags travel as one boolean array of length 3. Both sides must use the same
        // length and the same index order.
        boolean[] booleans = new boolean[3];
        in.readBooleanArray(booleans);
        appointmentArrivalDisabled = booleans[0];
        beaconsAppointmentArrivalExcluded = booleans[1];
        geolocationAppointmentArrivalExcluded = booleans[2];
        ibeaconUuid = in.readString();
        ibeaconMajor = in.readString();
        ibeaconMinor = in.readString();
    }

    private void setArrivalLocation(String arrivalLocation) {
        this.arrivalLocation = arrivalLocation;
    }

    private void setBeaconsAppointmentArrivalExcluded(boolean beaconsAppointmentArrivalExcluded) {
        this.beaconsAppointmentArrivalExcluded = beaconsAppointmentArrivalExcluded;
    }

    private void setDisplayAddress(String displayAddress) {
        this.displayAddress = displayAddress;
    }

    private void setGeolocationAppointmentArrivalExcluded(boolean geolocationAppointmentArrivalExcluded) {
        this.geolocationAppointmentArrivalExcluded = geolocationAppointmentArrivalExcluded;
    }

    private void setIbeaconMajor(String ibeaconMajor) {
        // A value that TextUtils2.isEmpty reports as empty is stored as "", so after parsing these
        // getters never return the raw empty input.
        this.ibeaconMajor = TextUtils2.isEmpty(ibeaconMajor) ? "" : ibeaconMajor;
    }

    private void setIbeaconMinor(String ibeaconMinor) {
        this.ibeaconMinor = TextUtils2.isEmpty(ibeaconMinor) ? "" : ibeaconMinor;
    }

    private void setIbeaconUuid(String ibeaconUuid) {
        this.ibeaconUuid = TextUtils2.isEmpty(ibeaconUuid) ? "" : ibeaconUuid;
    }

    private void setId(String _id) {
        this._id = _id;
    }

    private void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    private void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    private void setName(String name) {
        this._name = name;
    }

    private void setPhone(String phone) {
        this.phone = phone;
    }

    private void setRadius(int radius) {
        this.radius = radius;
    }

    private void setSchedulingPhone(String schedulingPhone) {
        this.schedulingPhone = schedulingPhone;
    }

    private void setTimeZoneId(String timeZoneId) {
        this.timeZoneId = timeZoneId;
    }

    private void setWaitTimeSeconds(int waitTimeSeconds) {
        this.waitTimeSeconds = waitTimeSeconds;
    }

    private void setAppointmentArrivalDisabled(boolean appointmentArrivalDisabled) {
        this.appointmentArrivalDisabled = appointmentArrivalDisabled;
    }

    public Address getAddress() {
        return address;
    }

    /**
     * Builds a new LatLng on each call from the stored coordinates; coordinates that were never
     * parsed give (0, 0).
     */
    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }

    public String getArrivalInstructions() {
        return arrivalInstructions;
    }

    public String getArrivalLocation() {
        return arrivalLocation;
    }

    public Category getCenter() {
        return center;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        // Only the IDs are compared, which matches hashCode; two null IDs count as equal.
        Department other = (Department) obj;
        if (_id == null) {
            if (other._id != null) {
                return false;
            }
        } else if (!_id.equals(other._id)) {
            return false;
        }
        return true;
    }

    public String getDisplayAddress() {
        return displayAddress;
    }

    public String getIbeaconMajor() {
        return ibeaconMajor;
    }

    public String getName() {
        return _name;
    }

    public String getIbeaconMinor() {
        return ibeaconMinor;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null ID yields 31 (31 * 1 + 0).
        result = prime * result + (_id == null ? 0 : _id.hashCode());
        return result;
    }

    public String getIbeaconUuid() {
        return ibeaconUuid;
    }

    public String getId() {
        return _id;
    }

    public String getContactPhone() {
        // The scheduling phone is used unless it is blank. For example, schedulingPhone "" and
        // phone "555-0100" returns "555-0100".
        if (!StringUtils.isBlank(schedulingPhone)) {
            return schedulingPhone;
        } else {
            return phone;
        }
    }

    public int getRadius() {
        return radius;
    }

    public Category getSpecialty() {
        return _specialty;
    }

    public TimeZone getTimeZone() {
        // Returns null when no ID was set. Otherwise java.util.TimeZone resolves the ID and falls
        // back to GMT for an ID it does not recognize.
        if (!TextUtils2.isEmpty(timeZoneId)) {
            return TimeZone.getTimeZone(timeZoneId);
        }
        return null;
    }

    public boolean isAppointmentArrivalDisabled() {
        return appointmentArrivalDisabled;
    }

    public boolean isBeaconsAppointmentArrivalExcluded() {
        return beaconsAppointmentArrivalExcluded;
    }

    public boolean isGeolocationAppointmentArrivalExcluded() {
        return geolocationAppointmentArrivalExcluded;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(address, flags);
        dest.writeString(arrivalLocation);
        dest.writeString(arrivalInstructions);
        dest.writeParcelable(center, flags);
        dest.writeString(_id);
        dest.writeString(_name);
        dest.writeString(phone);
        dest.writeString(schedulingPhone);
        dest.writeParcelable(_specialty, flags);
        dest.writeString(displayAddress);
        dest.writeString(timeZoneId);
        dest.writeInt(waitTimeSeconds);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeInt(radius);
        // Must mirror the array layout read in the parcel constructor.
        boolean[] booleans = new boolean[3];
        booleans[0] = appointmentArrivalDisabled;
        booleans[1] = beaconsAppointmentArrivalExcluded;
        booleans[2] = geolocationAppointmentArrivalExcluded;
        dest.writeBooleanArray(booleans);
        dest.writeString(ibeaconUuid);
        dest.writeString(ibeaconMajor);
        dest.writeString(ibeaconMinor);
    }

    @Override
    public void parseXml(XmlPullParser parser, String endTag) throws IOException, XmlPullParserException {
        // Walks events until XmlUtil.isInElement sees the end tag. Nested objects parse up to
        // their own closing tag, and then this loop advances past it.
        int eventType = parser.next();
        while (XmlUtil.isInElement(parser, eventType, endTag)) {
            switch (eventType) {
                case XmlPullParser.START_TAG: {
                    String elementName = XmlUtil.getLocalName(parser);

                    // The labels are matched against TextUtils2.cleanString of the element name,
                    // so each label must be written in that normalized form. Both "id" and
                    // "objectid" set the ID.
                    switch (TextUtils2.cleanString(elementName)) {
                        case "id": // fall-through
                        case "objectid":
                            setId(parser.nextText());
                            break;
                        case "specialty":
                            // Nested parsers fill the existing final objects in place.
                            _specialty.parseXml(parser, "Specialty");
                            break;
                        case "timezone":
                            setTimeZoneId(parser.nextText());
                            break;
                        case "address":
                            address.parseXml(parser, "Address");
                            break;
                        case "arrivallocation":
                            setArrivalLocation(parser.nextText());
                            break;
                        case "arrivalinstructions":
                            arrivalInstructions = parser.nextText();
                            break;
                        case "latitude":
                            try {
                                setLatitude(Double.parseDouble(parser.nextText()));
                                //An out-of-range latitude is reset to 0
                                if(Math.abs(latitude) > 90.0){
                                    setLatitude(0);
                                }
                            } catch (NumberFormatException e) {
                                // Text that cannot be parsed also yields 0, the same result as an
                                // out-of-range value.
                                setLatitude(0);
                            }

                            break;
                        case "longitude":
                            try {
                                setLongitude(Double.parseDouble(parser.nextText()));
                                //An out-of-range longitude is reset to 0
                                if(Math.abs(longitude) > 180.0){
                                    setLongitude(0);
                                }

                            } catch (NumberFormatException e) {
                                // As with latitude, text that cannot be parsed leaves longitude at
                                // 0.
                                setLongitude(0);
                            }
                            break;
                        case "name":
                            setName(parser.nextText());
                            break;
                        case "phone":
                            setPhone(parser.nextText());
                            break;
                        case "schedulingphone":
                            setSchedulingPhone(parser.nextText());
                            break;
                        case "radius":
                            try {
                                // The radius has a floor of 100: "40" gives 100 and "250" gives
                                // 250. Text that cannot be parsed also gives 100.
                                setRadius(Math.max(Integer.parseInt(parser.nextText()), 100));
                            } catch (NumberFormatException e) {
                                // Set radius to default
                                setRadius(100);
                            }
                            break;
                        case "waittimeseconds":
                            try {
                                // Any exception here sets the wait to 0.
                                setWaitTimeSeconds(Integer.parseInt(parser.nextText()));
                            } catch (Exception e) {
                                waitTimeSeconds = 0;
                            }
                            break;
                        case "beaconsappointmentarrivalexcluded":
                            // Boolean.parseBoolean gives true only for "true" in any letter case;
                            // anything else, including empty text, gives false.
                            setBeaconsAppointmentArrivalExcluded(Boolean.parseBoolean(parser.nextText()));
                            break;
                        case "center":
                            center.parseXml(parser, "Center");
                            break;
                        case "displayaddress":
                            setDisplayAddress(parser.nextText());
                            break;
                        // Both element names set the same arrival-disabled flag; if both appear,
                        // the later one wins.
                        case "geolocationdisabled":
                        case "appointmentarrivaldisabled":
                            setAppointmentArrivalDisabled(Boolean.parseBoolean(parser.nextText()));
                            break;
                        case "geolocationappointmentarrivalexcluded":
                            setGeolocationAppointmentArrivalExcluded(Boolean.parseBoolean(parser.nextText()));
                            break;
                        case "ibeaconuuid":
                            setIbeaconUuid(parser.nextText());
                            break;
                        case "ibeaconmajorvalue":
                            setIbeaconMajor(parser.nextText());
                            break;
                        case "ibeaconminorvalue":
                            setIbeaconMinor(parser.nextText());
                            break;
                    }
                }
            }
            eventType = parser.next();
        }
    }

    //region Names callers use
    public String getDisplayName() {
        // Returns the same value as getName.
        return getName();
    }

    /** Where the department is: the name of its center (facility). */
    public String getLocation() {
        // Null only when the parcel held no center.
        return center == null ? null : center.getName();
    }

    /** The street address, as written for display, or the address parts if none is given. */
    public String getLocationDetail() {
        // Preformatted display text wins unless it is blank. Otherwise Address.toString builds the
        // street lines and the "City, State ZIP" line.
        if (!StringUtils.isBlank(displayAddress)) {
            return displayAddress;
        }
        return address == null ? null : address.toString();
    }
    //endregion
}
