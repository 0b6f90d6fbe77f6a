/*
 * Models one health advisory read from server XML and passed between Android components as a
 * Parcelable. parseXml fills the fields from child elements of the given element, and
 * writeToParcel and the Parcel constructor copy them in one fixed order. getStatus derives the
 * Status lazily from statusCode and updateInfo. compareTo orders advisories by priority, which
 * parseXml sets to Integer.MAX_VALUE when no usable priority was read.
 */
package epic.mychart.android.library.healthadvisories;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HealthAdvisory implements IParcelable, Comparable<HealthAdvisory> {
    //region Fields, Constants, and Enums

    public enum Status {
        Unknown,
        Overdue,
        Due,
        DueSoon,
        Postponed,
        NotDue,
        Addressed,
        Completed,
        AgedOut,
        Excluded,
        /**
         * No status code maps to Pending; getStatus returns it only when updateInfo reports a
         * pending update.
         */
        Pending
    }

    // endregion

    // region Constructors

    public HealthAdvisory() {
        // Leaves every field unset, so getStatus reports Unknown because statusCode is null.
        super();
    }

    //endregion

    //region IParcelable

    public HealthAdvisory(Parcel in) {
        super();
        // Reads fields in exactly the order writeToParcel writes them; changing either side alone
        // misaligns every later field. The status field is not parceled and is recomputed by
        // getStatus.
        topicId = in.readString();
        name = in.readString();

        lastDoneDate = readDate(in);
        postponedDate = readDate(in);
        dueDate = readDate(in);

        statusCode = in.readString();
        statusText = in.readString();
        dueDateOverride = in.readString();
        priority = in.readInt();
        updateInfo = in.readParcelable(HealthAdvisoryUpdateInfo.class.getClassLoader());
    }

    private Date readDate(Parcel in) {
        Date date = null;
        long dateValue = in.readLong();
        // -1 is the marker writeToParcel writes for a null date.
        if (dateValue != -1) {
            date = new Date(dateValue);
        }

        return date;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public static final Parcelable.Creator<HealthAdvisory> CREATOR = new Parcelable.Creator<HealthAdvisory>() {
        @Override
        public HealthAdvisory createFromParcel(Parcel in) {
            return new HealthAdvisory(in);
        }

        @Override
        public HealthAdvisory[] newArray(int size) {
            return new HealthAdvisory[size];
        }
    };

    // endregion

    //region Properties and Fields

    private String topicId;
    private String name;
    private Date lastDoneDate;
    private Date postponedDate;
    private Date dueDate;
    private String dueDateOverride;
    private String statusCode;
    private String statusText;
    /**
     * Cache filled by getStatus; null until the first call.
     */
    private Status status;
    private int priority;
    private HealthAdvisoryUpdateInfo updateInfo;

    public Date getDueDate() {
        return dueDate;
    }

    public String getDueDateOverride() {
        return dueDateOverride;
    }

    public String getName() {
        return name;
    }

    public Date getLastDoneDate() {
        return lastDoneDate;
    }

    public Date getPostponedDate() {
        return postponedDate;
    }

    /**
     * An update that updateInfo reports as pending sets Pending on every call. Otherwise the first
     * call maps statusCode and keeps the result, so later calls return the cached value. For
     * example "300_DUESOON" gives DueSoon, and a null or unlisted code gives Unknown.
     */
    public Status getStatus() {
        // a pending update overrides the status

        if (updateInfo != null && updateInfo.isUpdatePending()) {
            status = Status.Pending;
        }

        // A null statusCode is switched as an empty string, which falls to Unknown, because
        // switching on a null String would throw NullPointerException.
        if (status == null) {
            // next try mapping it from the statuscode
            switch (statusCode == null ? "" : statusCode) {
                case "100_OVERDUE":
                    status = Status.Overdue;
                    break;

                case "200_DUE":
                    status = Status.Due;
                    break;

                case "300_DUESOON":
                    status = Status.DueSoon;
                    break;

                case "400_POSTPONED":
                    status = Status.Postponed;
                    break;

                case "500_NOTDUE":
                    status = Status.NotDue;
                    break;

                case "600_ADDRESSED":
                    status = Status.Addressed;
                    break;

                case "700_SATISFIED":
                    status = Status.Completed;
                    break;

                case "800_AGED_OUT":
                    status = Status.AgedOut;
                    break;

                case "900_EXCLUDED":
                    status = Status.Excluded;
                    break;

                default:
                    status = Status.Unknown;
            }
        }

        return status;
    }

    public String getStatusText() {
        return statusText;
    }

    public String getTopicId() {
        return topicId;
    }

    public HealthAdvisoryUpdateInfo getUpdateInfo() {
        return updateInfo;
    }

    public boolean needsAttention() {
        // Overdue, Due, DueSoon and Postponed need attention. Every other status, including
        // Pending and Unknown, falls past the switch to false.
        switch (getStatus()) {
            case Overdue:
            case Due:
            case DueSoon:
            case Postponed:
                return true;
        }

        return false;
    }

    public void setUpdateInfo(HealthAdvisoryUpdateInfo updateInfo) {
        this.updateInfo = updateInfo;
    }
    // endregion

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(topicId);
        dest.writeString(name);

        // Null dates are written as -1 so the Parcel constructor can restore them as null.
        dest.writeLong(lastDoneDate == null ? -1 : lastDoneDate.getTime());
        dest.writeLong(postponedDate == null ? -1 : postponedDate.getTime());
        dest.writeLong(dueDate == null ? -1 : dueDate.getTime());

        dest.writeString(statusCode);
        dest.writeString(statusText);
        dest.writeString(dueDateOverride);
        dest.writeInt(priority);
        // updateInfo goes last, matching the Parcel constructor's final read.
        dest.writeParcelable(updateInfo, flags);
    }

    @Override
    public int compareTo(HealthAdvisory other) {
        // Lower priority numbers sort first. For example priorities 3 and 7 give 3 - 7 = -4, so
        // the first comes before the second.
        return priority - other.priority;
    }


    //region IXmlParser

    private static final String TOPIC_ID_ELEMENT = "TopicId";
    private static final String NAME_ELEMENT = "Name";
    private static final String LAST_DONE_DATE_ELEMENT = "LastDoneDate";
    private static final String POSTPONED_DATE_ELEMENT = "PostponedDate";
    private static final String DUE_DATE_ELEMENT = "DueDate";
    private static final String DUE_DATE_OVERRIDE_ELEMENT = "DueDateOverride";
    private static final String STATUS_ELEMENT = "Status";
    private static final String STATUS_TEXT_ELEMENT = "StatusText";
    /**
     * The priority comes from an element named PriorityKey, not Priority.
     */
    private static final String PRIORITY_ELEMENT = "PriorityKey";
    private static final String UPDATE_INFO_ELEMENT = "UpdateInformation";

    @Override
    public void parseXml(XmlPullParser parser, String element) throws IOException,
            XmlPullParserException {
        int inner = parser.next();
        // This local holds the tag name and shadows the name field, which is why the Name case
        // assigns this.name.
        String name = XmlUtil.getLocalName(parser);

        // Runs until the end tag of the given element, compared case-insensitively. Start tags of
        // children are matched case-sensitively against the constants, and unknown tags are
        // skipped one event at a time.
        while (!(inner == XmlPullParser.END_TAG && name.equalsIgnoreCase(element))) {
            if (inner == XmlPullParser.START_TAG) {
                switch (name) {
                    case TOPIC_ID_ELEMENT:
                        topicId = parser.nextText();
                        break;

                    case NAME_ELEMENT:
                        this.name = parser.nextText();
                        break;

                    case LAST_DONE_DATE_ELEMENT:
                        lastDoneDate = DateUtil.parseDate(parser.nextText(), DateUtil.DateFormatType.SERVER_DATE);
                        break;

                    case POSTPONED_DATE_ELEMENT:
                        postponedDate = DateUtil.parseDate(parser.nextText(), DateUtil.DateFormatType.SERVER_DATE);
                        break;

                    case DUE_DATE_ELEMENT:
                        dueDate = DateUtil.parseDate(parser.nextText(), DateUtil.DateFormatType.SERVER_DATE);
                        break;

                    case DUE_DATE_OVERRIDE_ELEMENT:
                        dueDateOverride = parser.nextText();
                        break;

                    case STATUS_ELEMENT:
                        statusCode = parser.nextText();
                        break;

                    case STATUS_TEXT_ELEMENT:
                        statusText = parser.nextText();
                        break;

                    case PRIORITY_ELEMENT:
                        try {
                            // A non-numeric priority leaves the value unchanged, which is 0 unless
                            // an earlier PriorityKey set it.
                            priority = Integer.parseInt(parser.nextText());
                        } catch (NumberFormatException ignored) {
                        }
                        break;

                    case UPDATE_INFO_ELEMENT:
                        // Parses the nested element into a fresh HealthAdvisoryUpdateInfo, which
                        // then replaces any earlier one through setUpdateInfo; this local shadows
                        // the field.
                        HealthAdvisoryUpdateInfo updateInfo = new HealthAdvisoryUpdateInfo();
                        updateInfo.parseXml(parser, UPDATE_INFO_ELEMENT);
                        setUpdateInfo(updateInfo);
                        break;
                }
            }

            inner = parser.next();
            name = XmlUtil.getLocalName(parser);
        }

        // A missing, non-numeric or zero priority becomes Integer.MAX_VALUE, so compareTo places
        // such items after every item with a smaller priority.
        if (priority == 0) {
            // server gave us an item with no priority, so let's assume
            // this should be lower priority
            priority = Integer.MAX_VALUE;
        }
    }

    //endregion
}
