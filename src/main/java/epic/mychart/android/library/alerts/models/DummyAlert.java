/*
 * Carries one raw alert, either read from server XML or restored from a Parcel. Its seven fields
 * are count, key, type, patient index, option map, persistence flag and priority. parseXml fills
 * them from the child elements of a parent tag. writeToParcel and the Parcel constructor move the
 * same seven fields in one fixed order, so the object can cross Android process boundaries. The
 * typed alert classes in this package take a DummyAlert in their constructors and copy out what
 * they need.
 */
package epic.mychart.android.library.alerts.models;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.alerts.AlertInfo;
import epic.mychart.android.library.alerts.AlertType;
import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.TextUtils2;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DummyAlert implements IParcelable {

    /**
     * Starts as NONE, so an alert that never had a type tag still holds a non-null type.
     */
    private AlertType alertType = AlertType.NONE;

    public AlertInfo getOptions() {
        return options;
    }

    public AlertType getAlertType() {
        return alertType;
    }

    public int getCount() {
        return count;
    }

    public int getPatientIndex() {
        return patientIndex;
    }

    private int count;
    private int patientIndex;
    private String key;
    private boolean persistent = false;
    private int priority = 0;
    /**
     * Created empty by the no-argument constructor and filled in place by parseXml. The Parcel
     * constructor instead assigns the instance it reads.
     */
    private final AlertInfo options;

    public DummyAlert() {
        super();
        options = new AlertInfo();
    }

    /**
     * Reads must follow writeToParcel's order exactly: count, key, type code, patient index,
     * options, persistent byte, priority. Reordering either side shifts every later value.
     */
    public DummyAlert(Parcel parcel) {
        count = parcel.readInt();
        key = parcel.readString();
        alertType = AlertType.fromInt(parcel.readInt());
        patientIndex = parcel.readInt();
        // The AlertInfo class loader is passed so the nested Parcelable can be instantiated.
        options = parcel.readParcelable(AlertInfo.class.getClassLoader());
        persistent = parcel.readByte() != 0;
        priority = parcel.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getPriority() {
        return priority;
    }

    public void setPatientIndex(int patientIndex) {
        this.patientIndex = patientIndex;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(count);
        dest.writeString(key);
        // The type leaves as its integer code and comes back through AlertType.fromInt.
        dest.writeInt(alertType.getTypeInt());
        dest.writeInt(patientIndex);
        dest.writeParcelable(options, flags);
        // The flag travels as byte 1 or 0. On reading, any non-zero byte becomes true.
        dest.writeByte((byte) (persistent ? 1 : 0));
        dest.writeInt(priority);
    }

    public static final Parcelable.Creator<DummyAlert> CREATOR
            = new Parcelable.Creator<DummyAlert>() {
        @Override
        public DummyAlert createFromParcel(Parcel in) {
            return new DummyAlert(in);
        }

        @Override
        public DummyAlert[] newArray(int size) {
            return new DummyAlert[size];
        }
    };

    @Override
    public void parseXml(XmlPullParser xPull, String parentTag) throws IOException, XmlPullParserException {
        // Steps past the parent's start tag, then walks events until XmlUtil reports the parser
        // has left parentTag. Child tags not matched below are passed over.
        int eventType = xPull.next();
        while (XmlUtil.isInElement(xPull, eventType, parentTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                String localName = TextUtils2.cleanString(XmlUtil.getLocalName(xPull));
                // The case labels are all lower case, so matching depends on the name exactly as
                // cleanString returns it.
                switch (localName) {
                    case "count":
                        String countString = xPull.nextText();
                        // An empty count becomes 0, which later makes the derived alert
                        // suppressed.
                        count = (TextUtils2.isEmpty(countString) ? 0 : Integer.parseInt(countString));
                        break;
                    case "key":
                        key = xPull.nextText();
                        break;
                    case "type":
                        String namespace = xPull.getNamespace();
                        String value = xPull.nextText();
                        // In the MyChart 2010 service namespace the type is read by name through
                        // fromString. In any other namespace the text is taken as an integer code
                        // for fromInt.
                        if (namespace.equals(XmlUtil.getNamespaceUrn(CustomAsyncTask.Namespace.MyChart_2010_Service))) {
                            this.alertType = AlertType.fromString(value);
                        } else {
                            this.alertType = AlertType.fromInt(Integer.valueOf(value));
                        }
                        break;
                    case "patientindex":
                        // A missing or unparseable index falls back to the current user's index
                        // from Session.
                        patientIndex = TextUtils2.parseIntOrDefault(
                                xPull.nextText(), Session.getCurrentUserIndex());
                        break;
                    case "options":
                        // AlertInfo parses the nested options up to its own "Options" end tag.
                        // This loop then resumes with the next sibling.
                        options.parseXml(xPull, "Options");
                        break;
                    case "ispersistent":
                        // Boolean.valueOf gives true only for "true" in any letter case. Any other
                        // text gives false.
                        persistent = Boolean.valueOf(xPull.nextText());
                        break;
                    case "priority":
                        priority = Integer.valueOf(xPull.nextText());
                        break;
                }
            }
            eventType = xPull.next();
        }
    }
}
