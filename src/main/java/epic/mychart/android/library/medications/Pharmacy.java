/*
 * Models a pharmacy with contact details, an integration flag, a department id and a list of
 * delivery methods, filled from server XML or from a Parcel. equals and hashCode compare non-empty
 * ids exactly, but fall back to a case-insensitive name when both ids are empty, as for a pharmacy
 * built from a name alone. The name-only constructor, and a delivery method list whose parse
 * yields null, both produce a single pickup method. The parcel form keeps a null list as null.
 */
package epic.mychart.android.library.medications;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.ItemList;
import epic.mychart.android.library.customobjects.ServerList;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Pharmacy implements IParcelable {
    private String address;
    private String id;
    private String name;
    private String phone;
    private String hours;
    private boolean isIntegrated;
    private String departmentId;

    /**
     * Null when never set, for example after the empty constructor or XML without a
     * deliverymethods element; the parcel form records this with a flag.
     */
    private ArrayList<DeliveryMethod> deliveryMethods;

    /**
     * Creates a new empty instance of {@link Pharmacy}.
     */
    public Pharmacy() {}

    /**
     * Creates a pharmacy with an empty id and the given name, offering pickup only.
     * @param name the name of the pharmacy
     */
    public Pharmacy(String name) {
        // An empty id marks a name-only pharmacy, which equals and hashCode then identify by name.
        this.id = "";
        this.name = name;

        // Capacity of one, since the list holds only the pickup method.
        deliveryMethods = new ArrayList<>(1);
        deliveryMethods.add(new DeliveryMethod(DeliveryMethod.DeliveryMethodType.Pickup));
    }

    /**
     * Constructs a Pharmacy from a parcel.
     * @param in The parcel that contains the data
     */
    public Pharmacy(Parcel in) {
        // Fields are read in exactly the order writeToParcel writes them; reordering either side
        // scrambles the values.
        phone = in.readString();
        address = in.readString();

        id = in.readString();
        name = in.readString();
        hours = in.readString();
        departmentId = in.readString();

        // Two packed flags: index 0 is isIntegrated, and index 1 is true when the list was null,
        // in which case no list follows.
        boolean[] readBooleans = new boolean[2];
        in.readBooleanArray(readBooleans);
        isIntegrated = readBooleans[0];

        boolean deliveryMethodsAreNull = readBooleans[1];
        if (!deliveryMethodsAreNull) {
            deliveryMethods = new ArrayList<>();
            // The DeliveryMethod class loader lets the list's items be recreated from the parcel.
            in.readList(deliveryMethods, DeliveryMethod.class.getClassLoader());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(phone);
        dest.writeString(address);

        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(hours);
        dest.writeString(departmentId);

        // The array must keep two entries in this order to match what the parcel constructor
        // reads.
        dest.writeBooleanArray(new boolean[] {isIntegrated, deliveryMethods == null});
        if (deliveryMethods != null) {
            dest.writeList(this.deliveryMethods);
        }
    }

    @Override
    public void parseXml(XmlPullParser xpp, String end) throws IOException, XmlPullParserException {
        int event = xpp.next();
        while (XmlUtil.isInElement(xpp, event, end)) {
            if (event == XmlPullParser.START_TAG) {
                // Lowercased with Locale.US, so Phone or PHONE matches phone whatever the device
                // locale.
                String name = XmlUtil.getLocalName(xpp).toLowerCase(Locale.US);
                if (name.equals("address")) {
                    setAddress(xpp.nextText());
                } else if (name.equals("id")) {
                    setId(xpp.nextText());
                } else if (name.equals("name")) {
                    setName(xpp.nextText());
                } else if (name.equals("phone")) {
                    setPhone(xpp.nextText());
                } else if (name.equals("hours")) {
                    setHours(xpp.nextText());
                } else if (name.equalsIgnoreCase("isintegrated")) {
                    // Boolean.valueOf gives true only for the text true, ignoring case; anything
                    // else, including an empty element, gives false.
                    setIntegrated(Boolean.valueOf(xpp.nextText()));
                } else if (name.equalsIgnoreCase("deliverymethods")) {
                    // Parses DeliveryMethod children until the DeliveryMethods end tag.
                    ServerList serverList = XmlUtil.parseCustomObject(xpp,
                        "DeliveryMethod", "DeliveryMethods",
                            DeliveryMethod.class);
                    // When the parse yields null, the pharmacy falls back to pickup only rather
                    // than keeping a null list.
                    if (serverList == null) {
                        serverList = new ItemList();
                        serverList.getList().add(new DeliveryMethod(DeliveryMethod.DeliveryMethodType.Pickup));
                    }

                    setDeliveryMethods(serverList.getList());
                } else if (name.equalsIgnoreCase("departmentid")) {
                    setDepartmentId(xpp.nextText());
                }
            }
            event = xpp.next();
        }
    }

    /**
     * Used to create new parcelable Pharmacies
     */
    public static final Parcelable.Creator<Pharmacy> CREATOR
        = new Parcelable.Creator<Pharmacy>() {
        @Override
        public Pharmacy createFromParcel(Parcel source) {
            return new Pharmacy(source);
        }

        @Override
        public Pharmacy[] newArray(int size) {
            return new Pharmacy[size];
        }
    };

    // Getters
    public String getAddress() {
        return address;
    }

    public ArrayList<DeliveryMethod> getDeliveryMethods() {
        return deliveryMethods;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public String getHours() {
        return hours;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public boolean isIntegrated() {
        return isIntegrated;
    }

    public boolean isIdEmpty() {
        // True only when the id is the empty string, as the name-only constructor sets it.
        return id.equalsIgnoreCase("");
    }

    // Setters
    private void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDeliveryMethods(ArrayList<DeliveryMethod> deliveryMethods) {
        this.deliveryMethods = deliveryMethods;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIntegrated(boolean isIntegrated) {
        this.isIntegrated = isIntegrated;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;

        // Example: with id abc the result is 31 plus the hash of abc. With an empty id, the
        // lowercased name's hash is added as well, so names that differ only in case hash alike,
        // matching equals.
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        if (id != null && isIdEmpty()) {
            result = result + name.toLowerCase(Locale.US).hashCode();
        }

        return result;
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

        Pharmacy other = (Pharmacy) obj;
        // Two pharmacies with null ids are equal whatever their names.
        if (id == null) {
            if (other.getId() != null) {
                return false;
            }
        } else {
            // An empty id matches only another empty id with the same name ignoring case, such as
            // Main St and MAIN ST; a non-empty id never equals an empty one.
            if (isIdEmpty()) {
                if (other.isIdEmpty()) {
                    if (!name.equalsIgnoreCase(other.getName())) {
                        return false;
                    }
                } else {
                    return false;
                }
            } else if (!id.equals(other.getId())) {
                return false;
            }
        }

        return true;
    }
}
