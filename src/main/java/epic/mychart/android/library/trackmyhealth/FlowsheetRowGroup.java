package epic.mychart.android.library.trackmyhealth;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.TextUtils2;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Class representing a group of flowsheet rows
 */
public class FlowsheetRowGroup implements IParcelable {

    /**
     * Holds row id strings, read and written as a string list through the Parcel.
     */
    private final List rowIds;
    private String groupId;
    private String groupName;

    /**
     * Default constructor
     */
    public FlowsheetRowGroup() {
        rowIds = new ArrayList();
    }

    /**
     * Read order must match writeToParcel: id, then name, then the row id list.
     */
    public FlowsheetRowGroup(Parcel in) {
        rowIds = new ArrayList();
        groupId = in.readString();
        groupName = in.readString();
        in.readStringList(rowIds);
    }

    /**
     * Gets the group ID
     *
     * @return String representing the group ID
     */
    String getGroupId() {
        return this.groupId;
    }

    /**
     * Gets list of row ids.
     *
     * @return List of row IDs.
     */
    List<String> getRowIds() {
        return this.rowIds;
    }

    /**
     * Gets the position of a row id in the group.
     *
     * @param rowId Row ID.
     * @return Index of the row ID, or -1 if it is not in the group.
     */
    public int indexOfRowId(String rowId) {
        // Returns -1 when the id is absent.
        return this.rowIds.indexOf(rowId);
    }

    boolean isUnassigned() {
        // groupId must be set before calling this. The id "-1" marks the group holding rows with
        // no assigned group.
        return getGroupId().equals("-1");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void removeRowId(int index) {
        // Indexes at or past the end are ignored, but a negative index still reaches remove().
        if (index >= rowIds.size()) {
            return;
        }
        this.rowIds.remove(index);
    }

    /**
     * Sets the group ID for the group
     *
     * @param groupId Group ID
     */
    /*package*/
    void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /*package*/
    void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * Get the group name.
     *
     * @return group name
     */
    String getName() {
        return this.groupName;
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(groupId);
        dest.writeString(groupName);
        dest.writeStringList(rowIds);
    }

    @Override
    public void parseXml(XmlPullParser parser, String endName) throws IOException, XmlPullParserException {
        int type;

        // Reads child elements until the parser leaves endName. Tag names are compared after
        // cleanString, and unknown tags are skipped.
        do {
            type = parser.next();

            if (type == XmlPullParser.START_TAG) {
                switch (TextUtils2.cleanString(XmlUtil.getLocalName(parser))) {
                    case "rowids":
                        // Ids are appended to the existing list, not swapped in for it.
                        XmlUtil.readStringList(parser, type, rowIds, "RowIDs");
                        break;
                    case "id":
                        setGroupId(parser.nextText());
                        break;
                    case "name":
                        setGroupName(parser.nextText());
                        break;
                }
            }
        } while (XmlUtil.isInElement(parser, type, endName));
    }

    /**
     * Define a type of object that the {@link Creator} creates.
     */
    public static final Creator<FlowsheetRowGroup> CREATOR = new Creator<FlowsheetRowGroup>() {
        /**
         * Create a new instance of the Parcelable class, instantiating it from the given Parcel
         * whose data had previously been written by {@link Parcelable#writeToParcel
         * Parcelable.writeToParcel()}.
         *
         * @param in The Parcel to read the object's data from.
         *
         * @return Returns a new instance of the Parcelable class.
         */
        @Override
        public FlowsheetRowGroup createFromParcel(Parcel in) {
            return new FlowsheetRowGroup(in);
        }

        /**
         * Create a new array of the Parcelable class.
         *
         * @param size Size of the array.
         *
         * @return Returns an array of the Parcelable class, with every entry initialized to null.
         */
        @Override
        public FlowsheetRowGroup[] newArray(int size) {
            return new FlowsheetRowGroup[size];
        }
    };
}
