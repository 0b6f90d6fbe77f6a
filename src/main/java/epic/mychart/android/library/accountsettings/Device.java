/*
 * Models one linked device in account settings: its identifiers, login and link timestamps, model
 * and name, status, and push-notification details. A Device is filled in one of three ways: by
 * parseXml from a server XML element, by the three-argument constructor for the current device, or
 * from a Parcel. writeToParcel and the Parcel constructor must keep the same field order. Static
 * helpers store two per-device values in app preferences. Their keys are built from the current
 * device, app, custom-strings key and user account, so each signed-in account reads its own
 * values. equals and hashCode use only the id, so two Device objects with different details but
 * the same id are equal.
 */
package epic.mychart.android.library.accountsettings;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.utilities.AppPreferences;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.TextUtils2;
import epic.mychart.android.library.utilities.ThisDevice;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Device implements IParcelable
{
    ///////////////////////////////////////////
    // Shared Preference Values
    ///////////////////////////////////////////
    public static boolean isDeviceSaved()
    {
        // The key comes from getDeviceSavedKey, so switching user accounts or custom-strings keys
        // reads a different flag.
        return AppPreferences.getBoolean(getDeviceSavedKey());
    }

    public static void setDeviceSaved(boolean saved)
    {
        AppPreferences.putBoolean(getDeviceSavedKey(), saved);
    }

    private static String getDeviceSavedKey()
    {
        // The parts are joined with '^' and a fixed suffix. For example, device id d1, app id a1,
        // key k and account 42 give d1^a1^k^42^devicesaved. getPnStatusKey builds the same prefix,
        // so the two stored values differ only by suffix.
        return ThisDevice.getDevice().getId() + "^" + ThisDevice.getDevice().getAppId() + "^" + CustomStrings.getCurrentKey() + "^" + Session.getUserAccountId() + "^devicesaved";
    }

    public static void savePnStatus(PnStatus status)
    {
        AppPreferences.putInt(getPnStatusKey(), status.getPnStatus());
    }

    public static PnStatus getSavedPnStatus()
    {
        // The value is stored as the int code. When nothing is stored, the default is UNKNOWN's
        // code -1, which toPnStatus maps back to UNKNOWN. Any other unmatched int becomes OFF.
        return PnStatus.toPnStatus(AppPreferences.getInt(getPnStatusKey(), PnStatus.UNKNOWN.getPnStatus()));
    }

    private static String getPnStatusKey()
    {
        return ThisDevice.getDevice().getId() + "^" + ThisDevice.getDevice().getAppId() + "^" + CustomStrings.getCurrentKey() + "^" + Session.getUserAccountId() + "^pnstatus";
    }

    ///////////////////////////////////////////
    // Data Member and Accessors
    ///////////////////////////////////////////

    public enum Status
    {
        /**
         * Server codes are matched by toStatus. A code with no constant, for example 7, becomes
         * UNKNOWN, as does the -1 that parseXml uses for empty text.
         */
        UNKNOWN(-1),
        ACTIVE(0),
        PASSWORD_CHANGE(1),
        MULTIPLE_LINKS(2),
        DEVICE_LOGIN_FAIL(3),
        SECONDARY_VALIDATION_ONLY(4);

        private final int status;

        private Status(int status)
        {
            this.status = status;
        }

        public int getStatus()
        {
            return status;
        }

        public static Status toStatus(int status)
        {
            // This is a linear search over the six constants. The first constant with an equal
            // code wins, and UNKNOWN is returned when none match.
            for (Status st : values())
            {
                if (st.getStatus() == status)
                {
                    return st;
                }
            }
            return UNKNOWN;
        }
    }

    public enum PnStatus
    {
        UNKNOWN(-1),
        OFF(0),
        ON(1);

        private final int pnStatus;

        PnStatus(int pnStatus)
        {
            this.pnStatus = pnStatus;
        }

        public int getPnStatus()
        {
            return pnStatus;
        }

        public static PnStatus toPnStatus(int pnStatus)
        {
            for (PnStatus pnSt : values())
            {
                if (pnSt.getPnStatus() == pnStatus)
                {
                    return pnSt;
                }
            }
            // Unlike Status.toStatus, an unmatched code falls back to OFF rather than UNKNOWN. For
            // example, 5 gives OFF, and only -1 itself yields UNKNOWN.
            return OFF;
        }
    }

    private String appId;

    public String getAppId()
    {
        return appId;
    }

    private void setAppId(String appId)
    {
        this.appId = appId;
    }

    private String id;

    public String getId()
    {
        return id;
    }

    private void setId(String id)
    {
        this.id = id;
    }

    private Date lastLoginInstantUtc;

    public Date getLastLoginInstantUtc()
    {
        return lastLoginInstantUtc;
    }

    private void setLastLoginInstantUtc(Date date)
    {
        this.lastLoginInstantUtc = date;
    }

    private Date linkedInstantUtc;

    public Date getLinkedInstantUtc()
    {
        return linkedInstantUtc;
    }

    private void setLinkedInstantUtc(Date date)
    {
        this.linkedInstantUtc = date;
    }

    private String model;

    private void setModel(String model)
    {
        this.model = model;
    }

    private String name;

    public String getName()
    {
        return name;
    }

    private void setName(String name)
    {
        this.name = name;
    }

    public String getDisplayName()
    {
        // The name is used only when the model is empty and the name is not. For example, model ""
        // with name "Tab" gives "Tab", model "X" with name "Tab" gives "X", and both empty gives
        // the empty model.
        return TextUtils2.isEmpty(model) && !TextUtils2.isEmpty(name) ? name : model;
    }

    private String osVersion;

    public String getOsVersion()
    {
        return osVersion;
    }

    /**
     * Starts as OFF so that a Device built with the no-arg constructor still has a code to write
     * to a Parcel. parseXml keeps this value when the pnstatus element is empty.
     */
    private PnStatus pnStatus = PnStatus.OFF;

    public PnStatus getPnStatus()
    {
        return pnStatus;
    }

    public void setPnStatus(PnStatus pnStatus)
    {
        this.pnStatus = pnStatus;
    }

    private String pnToken;

    public String getPnToken()
    {
        return pnToken;
    }

    public void setPnToken(String pnToken)
    {
        this.pnToken = pnToken;
    }

    private String senderId;

    public String getSenderId()
    {
        return senderId;
    }

    public void setSenderId(String senderId)
    {
        this.senderId = senderId;
    }

    private Status status;

    public Status getStatus()
    {
        return status;
    }

    private void setStatus(Status status)
    {
        this.status = status;
    }

    ///////////////////////////////////////////
    // Parcelable support
    ///////////////////////////////////////////
    public static final Parcelable.Creator<Device> CREATOR = new Parcelable.Creator<Device>()
    {

        public Device createFromParcel(Parcel in)
        {
            return new Device(in);
        }

        public Device[] newArray(int size)
        {
            return new Device[size];
        }
    };

    /**
     * IParcelable support constructor
     *
     * @param in The Parcel to read from
     */
    public Device(Parcel in)
    {
        // Fields are read in exactly the order writeToParcel writes them. Changing either side's
        // order shifts every later field.
        this.appId = in.readString();
        this.id = in.readString();
        // A stored -1 comes back as a null date; see toDate.
        this.lastLoginInstantUtc = toDate(in.readLong());
        this.linkedInstantUtc = toDate(in.readLong());
        this.model = in.readString();
        this.name = in.readString();
        this.status = Status.toStatus(in.readInt());
        this.osVersion = in.readString();
        this.pnStatus = PnStatus.toPnStatus(in.readInt());
        this.pnToken = in.readString();
        this.senderId = in.readString();
    }

    /**
     * Describe the kinds of special objects contained in this Parcelable's marshalled representation
     *
     * @return a bitmask indicating the set of special object types
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Flatten this object in to a Parcel
     *
     * @param dest  The Parcel in which the object should be written
     * @param flags Additional flags about how the object should be written.  May be 0 or PARCELABLE_WRITE_RETURN_VALUE
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.appId);
        dest.writeString(this.id);
        dest.writeLong(dateToMillis(lastLoginInstantUtc));
        dest.writeLong(dateToMillis(linkedInstantUtc));
        dest.writeString(this.model);
        dest.writeString(this.name);
        // A null status, which is the case for a Device built with the no-arg constructor and
        // never parsed, is written as UNKNOWN.
        dest.writeInt(this.status == null ? Status.UNKNOWN.getStatus() : this.status.getStatus());
        dest.writeString(this.osVersion);
        dest.writeInt(this.pnStatus.getPnStatus());
        dest.writeString(this.pnToken);
        dest.writeString(this.senderId);
    }

    private long dateToMillis(Date date)
    {
        // A null date becomes -1 so that the Parcel's long slot can still mark the date as
        // missing. toDate reverses this.
        return (date == null) ? -1 : date.getTime();
    }

    private Date toDate(long millis)
    {
        return (millis == -1) ? null : new Date(millis);
    }
    ///////////////////////////////////////////////////////////////////
    // End of IParcelable support
    ///////////////////////////////////////////////////////////////////

    /**
     * Constructors
     */
    public Device()
    {
    }

    /**
     * Builds an ACTIVE record for a newly linked device. The app id comes from MyChartManager and
     * the OS version from Build. Push status starts OFF with an empty token and sender id.
     */
    public Device(String id, String name, String model)
    {
        this.id = id;
        this.name = name;
        this.model = model;
        this.appId = MyChartManager.getAppId();
        // A single Calendar call supplies one instant, so the link time and the last login time
        // are identical.
        this.linkedInstantUtc = this.lastLoginInstantUtc = Calendar.getInstance().getTime();
        this.status = Status.ACTIVE;
        this.osVersion = Build.VERSION.RELEASE;
        this.pnStatus = PnStatus.OFF;
        this.pnToken = "";
        this.senderId = "";
    }

    /**
     * Copies the data of the supplied Device, except its app id and id, into this instance
     *
     * @param device another Device instance
     */
    public void copyFrom(Device device)
    {
        // appId and id are not copied, so this instance keeps its identity for equals and
        // hashCode.
        this.lastLoginInstantUtc = device.getLastLoginInstantUtc();
        this.linkedInstantUtc = device.getLinkedInstantUtc();
        // The model takes the source's display name. A source with an empty model and the name
        // "Tab" therefore leaves "Tab" as the model here.
        this.model = device.getDisplayName();
        this.name = device.getName();
        this.status = device.getStatus();
        this.osVersion = device.getOsVersion();
        this.pnStatus = device.getPnStatus();
        this.pnToken = device.getPnToken();
        this.senderId = device.getSenderId();
    }

    /**
     * Parse the XML into this object
     *
     * @param xpp          the xml pull parser pointing to the current Device element
     * @param sElementName the element name (for endElement)
     */
    @Override
    public void parseXml(XmlPullParser xpp, String sElementName) throws IOException, XmlPullParserException
    {
        int eventType = xpp.next();
        String elementName;
        String text;

        while (XmlUtil.isInElement(xpp, eventType, sElementName))
        {
            // Only start tags are handled. Text, end tags and unknown children are passed over by
            // the next() at the bottom of the loop.
            if (eventType == XmlPullParser.START_TAG)
            {
                elementName = TextUtils2.cleanString(XmlUtil.getLocalName(xpp));

                // Either element name sets the app id.
                if (elementName.equals("app") || elementName.equals("appid"))
                {
                    text = xpp.nextText().trim();
                    // Empty text falls back to MyChartManager's app id, the value "2" is replaced
                    // by a fixed app id string, and any other text is kept as sent.
                    if (text.isEmpty())
                    {
                        text = MyChartManager.getAppId();
                    }
                    else if (text.equals("2"))
                    {
                        text = "ExampleApp-Android";
                    }
                    setAppId(text);
                }
                else if (elementName.equals("id"))
                {
                    setId(xpp.nextText().trim());
                }
                else if (elementName.equals("lastlogininstantutc"))
                {
                    text = xpp.nextText().trim();
                    // Empty text sets the date to null instead of calling DateUtil.parseDate.
                    setLastLoginInstantUtc((TextUtils2.isEmpty(text)) ? null : DateUtil.parseDate(text));
                }
                else if (elementName.equals("linkedinstantutc"))
                {
                    text = xpp.nextText().trim();
                    setLinkedInstantUtc((TextUtils2.isEmpty(text)) ? null : DateUtil.parseDate(text));
                }
                else if (elementName.equals("model"))
                {
                    setModel(xpp.nextText().trim());
                }
                else if (elementName.equals("name"))
                {
                    setName(xpp.nextText().trim());
                }
                else if (elementName.equals("status"))
                {
                    text = xpp.nextText().trim();
                    // Empty text becomes -1, which maps to UNKNOWN. Non-numeric text makes
                    // Integer.valueOf throw a NumberFormatException out of parseXml.
                    setStatus(Status.toStatus((TextUtils2.isEmpty(text)) ? -1 : Integer.valueOf(text)));
                }
                else if (elementName.equals("osversion"))
                {
                    this.osVersion = xpp.nextText().trim();
                }
                else if (elementName.equals("pnstatus"))
                {
                    text = xpp.nextText().trim();
                    // Empty text keeps the current value, which is OFF on a freshly built
                    // instance. Otherwise the number is mapped through toPnStatus.
                    this.pnStatus = (text.isEmpty()) ? this.pnStatus : PnStatus.toPnStatus(Integer.valueOf(text));
                }
                else if (elementName.equals("pntoken"))
                {
                    this.pnToken = xpp.nextText().trim();
                }
                else if (elementName.equals("senderid"))
                {
                    this.senderId = xpp.nextText().trim();
                }
            }

            // nextText has already moved the parser to each handled child's end tag, so this call
            // moves on to the next sibling or to the enclosing end tag.
            eventType = xpp.next();
        }
    }

    /**
     * Compare the ids of two devices for equality
     *
     * @param obj another Device
     * @return true if obj represents the same Device
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        else if (!(obj instanceof Device))
        {
            return false;
        }
        Device device = (Device) obj;
        // Only ids are compared. Timestamps, status and push fields may all differ between equal
        // devices.
        return TextUtils2.areEqual(getId(), device.getId());
    }

    /**
     * Returns the hashCode of this Device instance, using its id
     *
     * @return the hash code of this object
     */
    @Override
    public int hashCode()
    {
        int result = 17;
        // Only the id is hashed, matching equals. A null id hashes as 0.
        result = 31 * result + (getId() == null ? 0 : getId().hashCode());
        return result;
    }
}
