/*
 * Tracks paging state for results that load in batches: the organization the results belong to,
 * the ID to request next, and whether the list is exhausted, plus a secondary cursor and done
 * flag. parseXml fills it from XML, and callers can also set each field directly. Parcelling
 * writes and reads the organization, the next ID and the done flag, in one order shared by
 * writeToParcel and the parcel constructor.
 */
package epic.mychart.android.library.sharedmodel;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.custominterfaces.XmlItemParser;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Metadata describing the results of an incremental load: the organization, the item ID of the
 * next result to load and whether results are exhausted, along with secondary equivalents.
 */
public class IncrementalLoadingTracker implements XmlItemParser, IParcelable {
    public static final Parcelable.Creator<IncrementalLoadingTracker> CREATOR = new Parcelable.Creator<IncrementalLoadingTracker>() {
        public IncrementalLoadingTracker createFromParcel(Parcel in) {
            return new IncrementalLoadingTracker(in);
        }

        public IncrementalLoadingTracker[] newArray(int size) {
            return new IncrementalLoadingTracker[size];
        }
    };

    private OrganizationInfo organization;
    private String nextItemId;
    private boolean done;
    private String secondaryNextItemId;
    private boolean secondaryDone;


    /**
     * The field order must match writeToParcel: organization, next ID, then done in a one-element
     * boolean array.
     */
    public IncrementalLoadingTracker(Parcel in) {
        organization = in.readParcelable(OrganizationInfo.class.getClassLoader());
        nextItemId = in.readString();
        boolean[] booleans = new boolean[1];
        in.readBooleanArray(booleans);
        done = booleans[0];
    }

    /**
     * All fields start null or false until parseXml or the setters fill them.
     */
    public IncrementalLoadingTracker() {
    }

    public String getNextItemId() {
        return nextItemId;
    }

    public OrganizationInfo getOrganization() {
        return organization;
    }

    public String getSecondaryNextItemId() {
        return secondaryNextItemId;
    }

    public boolean isDone() {
        return done;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isSecondaryDone() {
        return secondaryDone;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public void setNextItemId(String nextItemId) {
        this.nextItemId = nextItemId;
    }

    public void setOrganization(OrganizationInfo organization) {
        this.organization = organization;
    }

    public void setSecondaryDone(boolean secondaryDone) {
        this.secondaryDone = secondaryDone;
    }

    public void setSecondaryNextItemId(String secondaryNextItemId) {
        this.secondaryNextItemId = secondaryNextItemId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(organization, flags);
        dest.writeString(nextItemId);
        // The length of 1 must match the array read back in the parcel constructor.
        boolean[] booleans = new boolean[1];
        booleans[0] = done;
        dest.writeBooleanArray(booleans);
    }

    @Override
    public void parseXml(XmlPullParser parser, String endTag) throws IOException, XmlPullParserException {
        // Element names are matched ignoring case, so "nextitemid" and "NextItemID" both set the
        // cursor.
        int eventType = parser.next();

        while (XmlUtil.isInElement(parser, eventType, endTag)) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    String elementName = XmlUtil.getLocalName(parser);
                    if (elementName.equalsIgnoreCase("Organization")) {
                        // Each Organization element builds a fresh OrganizationInfo that replaces
                        // any earlier one. That object parses up to its own closing tag before
                        // this loop moves on.
                        OrganizationInfo organizationInfo = new OrganizationInfo();
                        organizationInfo.parseXml(parser, "Organization");
                        setOrganization(organizationInfo);
                    } else if (elementName.equalsIgnoreCase("NextItemID")) {
                        setNextItemId(parser.nextText());
                    } else if (elementName.equalsIgnoreCase("Done")) {
                        // Boolean.valueOf gives true only for "true" in any letter case; an absent
                        // element leaves the flag false.
                        setDone(Boolean.valueOf(parser.nextText()));
                    } else if (elementName.equalsIgnoreCase("SecondaryNextItemID")) {
                        setSecondaryNextItemId(parser.nextText());
                    } else if (elementName.equalsIgnoreCase("SecondaryDone")) {
                        setSecondaryDone(Boolean.valueOf(parser.nextText()));
                    }
                    break;
            }

            eventType = parser.next();
        }
    }
}
