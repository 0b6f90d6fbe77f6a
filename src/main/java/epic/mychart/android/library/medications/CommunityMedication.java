package epic.mychart.android.library.medications;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.TextUtils2;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents the medications coming from one community organization
 */
public class CommunityMedication implements IParcelable {
    private boolean possiblyFiltered;
    private final List medications = new ArrayList<>();
    private OrganizationInfo organizationInfo;
    private boolean admittedForMedRefill;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Constructor for CommunityMedication
     */
    public CommunityMedication() {
    }

    /**
     * Constructor for CommunityMedication that also sets possiblyFiltered
     *
     * @param possiblyFiltered
     */
    public CommunityMedication(List Medications, boolean possiblyFiltered, OrganizationInfo organizationInfo) {
        // The list is final, so incoming medications are copied into it; later changes to the
        // caller's list do not show up here.
        medications.clear();
        medications.addAll(Medications);
        this.possiblyFiltered = possiblyFiltered;
        this.organizationInfo = organizationInfo;
    }

    /**
     * Returns the possiblyFiltered status of the CommunityMedication
     *
     * @return The possiblyFiltered status of the CommunityMedication
     */
    public boolean isPossiblyFiltered() {
        return possiblyFiltered;
    }

    /**
     * Gets the list of medications.
     *
     * @return The list of medications.
     */
    public List getMedications() {
        return medications;
    }

    /**
     * Returns a object that represents community in which this object is coming from.
     *
     * @return object that represents community in which this object is coming from.
     */
    public OrganizationInfo getOrganizationInfo() {
        return organizationInfo;
    }

    /**
     * Returns the admittedForMedRefill status of the CommunityMedication
     *
     * @return The admittedForMedRefill status of the CommunityMedication
     */
    public boolean isAdmittedForMedRefill() {
        return admittedForMedRefill;
    }

    /**
     * Sets the admittedForMedRefill status of the CommunityMedication
     *
     * @param pos The admittedForMedRefill status of the CommunityMedication
     */
    public void setAdmittedForMedRefill(boolean pos) {
        admittedForMedRefill = pos;
    }

    /**
     * Sets the possiblyFiltered status of the CommunityMedication
     *
     * @param pos New possiblyFiltered status
     */
    public void setPossiblyFiltered(boolean pos) {
        possiblyFiltered = pos;
    }

    /**
     * Sets the list of medications.
     *
     * @param Medications The list of medications.
     */
    public void setMedications(List Medications) {
        medications.clear();
        medications.addAll(Medications);
    }

    /**
     * Sets the organization info in which it is bound to
     *
     * @param organizationInfo
     */
    public void setOrganizationInfo(OrganizationInfo organizationInfo) {
        this.organizationInfo = organizationInfo;
    }

    /**
     * The creator, capable of creating an instance of CommunityMedication from a Parcel.
     */
    public static final Parcelable.Creator<CommunityMedication> CREATOR = new Parcelable.Creator<CommunityMedication>() {
        public CommunityMedication createFromParcel(Parcel in) {
            return new CommunityMedication(in);
        }

        public CommunityMedication[] newArray(int size) {
            return new CommunityMedication[size];
        }
    };

    /**
     * Initialises the object from a Parcel
     *
     * @param in The Parcel containing the parcelled data
     */
    public CommunityMedication(Parcel in) {
        // Must read in the same order writeToParcel writes: the two-flag array, the medications,
        // then the organization info.
        boolean[] boolValues = new boolean[2];

        in.readBooleanArray(boolValues);
        // Index 0 is possiblyFiltered and index 1 is admittedForMedRefill, matching the array
        // built in writeToParcel.
        possiblyFiltered = boolValues[0];
        admittedForMedRefill = boolValues[1];
        in.readTypedList(medications, Medication.CREATOR);
        organizationInfo = in.readParcelable(OrganizationInfo.class.getClassLoader());
    }

    /**
     * Copies the object to a Parcel.
     */
    public void writeToParcel(Parcel parcel, int i) {
        // Changing this order or the array length breaks the Parcel constructor, which expects
        // exactly two flags first.
        boolean[] boolValues = new boolean[]{possiblyFiltered, admittedForMedRefill};
        parcel.writeBooleanArray(boolValues);
        parcel.writeTypedList(medications);
        parcel.writeParcelable(organizationInfo, i);
    }

    @Override
    public void parseXml(XmlPullParser parser, String parentTag) throws IOException, XmlPullParserException {
        // Tags are matched after cleanString, so the case labels are lowercase while the nested
        // parse still receives "orgInfo" as its closing tag.
        for (int event = parser.next(); XmlUtil.isInElement(parser, event, parentTag); event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                String tag = TextUtils2.cleanString(XmlUtil.getLocalName(parser));
                switch (tag) {
                    case "possiblyfiltered":
                        // Any text other than "true" (ignoring case) parses as false.
                        setPossiblyFiltered(Boolean.parseBoolean(parser.nextText()));
                        break;
                    case "medications":
                        // Replaces the current contents instead of appending, so repeated
                        // medications tags keep only the last list.
                        setMedications(XmlUtil.parseCustomObjectList(parser, "Medication", "Medications", Medication.class).getValue());
                        break;
                    case "orginfo":
                        OrganizationInfo orgInfo = new OrganizationInfo();
                        orgInfo.parseXml(parser, "orgInfo");
                        setOrganizationInfo(orgInfo);
                        break;
                    case "isadmittedformedrefill":
                        setAdmittedForMedRefill((Boolean.parseBoolean(parser.nextText())));
                        break;
                }
            }
        }
    }
}
