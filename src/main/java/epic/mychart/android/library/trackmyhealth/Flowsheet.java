/*
 * Holds one flowsheet parsed from XML: its dates, entry mode and type, episode, name,
 * instructions, and flat lists of rows and row groups. Groups refer to rows by row id, and a
 * lazily built id-to-row map backs the lookups from those ids to rows, so methods that read groups
 * call ensureRowMap first. getDisplayRowGroups derives a filtered and possibly merged copy of the
 * groups once, and the paired-group checks read that cached copy and memoize their own answers.
 * Fake metadata rows can be inserted after matching rows and removed again, updating rows, groups
 * and the map together. The object moves between screens as a Parcelable.
 */
package epic.mychart.android.library.trackmyhealth;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.graphics.GraphLegend;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.TextUtils2;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Class that represents a Flowsheet object in Track My Health
 */
public class Flowsheet implements IParcelable {
    private Date endDate;
    private FlowsheetEntryMode entryMode;
    private FlowsheetEntryType entryType;
    private String episodeId;
    private String instructions;
    private String name;
    /**
     * Groups in the order parsed; the list is final and is refilled in place by setRowGroups or
     * the parcel constructor.
     */
    private final List rowGroups = new ArrayList();
    /**
     * Result of getDisplayRowGroups, null until its first call and returned as-is afterwards.
     */
    private List cachedRowGroups;
    /**
     * All rows, including any inserted fake metadata rows; order matters because a metadata row is
     * recognized by sitting directly after its source row.
     */
    private final List rows = new ArrayList();
    /**
     * Index from row id to row, null until ensureRowMap builds it; it is not written to the
     * parcel, so an unparceled object rebuilds it on demand.
     */
    private Map rowMap;
    private Date startDate;
    private FlowsheetStatus status;
    /**
     * Each result/checked pair memoizes one paired-group check, and the checked flag marks the
     * result as valid; neither is parceled, so a restored object recomputes them.
     */
    private boolean hasPairedReadingGroupResult = false;
    private boolean hasPairedReadingGroupChecked = false;
    private boolean hasPairedInsulinGroupResult = false;
    private boolean hasPairedInsulinGroupChecked = false;

    private void setEndDate(Date endDate)
    {
        this.endDate = endDate;
    }

    private void setEntryMode(FlowsheetEntryMode entryMode)
    {
        this.entryMode = entryMode;
    }

    private void setEntryType(FlowsheetEntryType entryType)
    {
        this.entryType = entryType;
    }

    private void setEpisodeId(String episodeId)
    {
        this.episodeId = episodeId;
    }

    private void setInstructions(String instructions)
    {
        if (!StringUtils.isNullOrWhiteSpace(instructions))
        {
            // Line breaks become <br /> tags so they survive Html.fromHtml, which then turns the
            // markup into plain text. "\r\n" must be replaced first: "a\r\nb" yields "a<br />b",
            // while replacing "\r" first would leave "a<br /><br />b".
            this.instructions = Html.fromHtml(
                    instructions
                            .replace("\r\n", "<br />")
                            .replace("\r", "<br />")
                            .replace("\n", "<br />")).toString();
        }
        else
        {
            // Null or blank input is stored as an empty string rather than null.
            this.instructions = "";
        }
    }

    private void setName(String name)
    {
        this.name = name;
    }

    /**
     * Filters out the displayable rows from the given row groups;
     * keeps at most one auto-synced reading row and at most one
     * manual reading row across all groups
     * @param groups The row groups to check against
     * @return The filtered row groups
     */
    private List filterRowGroups(List groups)
    {
        List filteredGroups = new ArrayList();

        boolean hasAutoSyncedRow = false;
        boolean hasManualRow = false;
        // These two flags span all groups, so only the first group in list order that holds an
        // isBloodPressure row keeps one, and the same holds for isPulse rows.
        for (FlowsheetRowGroup group : (List<FlowsheetRowGroup>) groups)
        {
            FlowsheetRowGroup filteredGroup = new FlowsheetRowGroup();
            List rowKeys = group.getRowIds();
            // Walking ids from the end and inserting each kept id at position 0 keeps the original
            // order while letting the last match in a group win: [bp1, p1, bp2] becomes [p1, bp2],
            // and a later group's bp3 is dropped.
            for (int i = rowKeys.size() - 1; i >= 0; i--)
            {
                String key = (String) rowKeys.get(i);
                // rowMap must already be built, and every id in a group is expected to have an
                // entry in it.
                FlowsheetRow row = (FlowsheetRow) rowMap.get(key);
                if (row.isBloodPressure())
                {
                    if (!hasAutoSyncedRow)
                    {
                        filteredGroup.getRowIds().add(0, key);
                        hasAutoSyncedRow = true;
                    }
                }
                else if (row.isPulse())
                {
                    if (!hasManualRow)
                    {
                        filteredGroup.getRowIds().add(0, key);
                        hasManualRow = true;
                    }
                }
                else
                {
                    filteredGroup.getRowIds().add(0, key);
                }
            }

            // Groups left with no ids are dropped; kept groups are new objects carrying the
            // original id and name, so rowGroups itself is not altered.
            if (filteredGroup.getRowIds().size() > 0)
            {
                filteredGroup.setGroupId(group.getGroupId());
                filteredGroup.setGroupName(group.getName());
                filteredGroups.add(filteredGroup);
            }
        }

        return filteredGroups;
    }

    private void setRowGroups(List groups)
    {
        rowGroups.clear();
        rowGroups.addAll(groups);
    }

    private void setRows(List rows)
    {
        this.rows.clear();
        this.rows.addAll(rows);
    }

    private void setStartDate(Date startDate)
    {
        this.startDate = startDate;
    }

    private void ensureRowMap()
    {
        // Built only once, from the rows present at that moment; if two rows share an id, the
        // later one overwrites the earlier in the map.
        if (rowMap == null)
        {
            rowMap = new HashMap<String, FlowsheetRow>();

            List rows = getRows();
            for (FlowsheetRow row : (List<FlowsheetRow>) rows)
            {
                rowMap.put(row.getRowId(), row);
            }
        }
    }

    private void setStatus(FlowsheetStatus status)
    {
        this.status = status;
    }

    boolean isDeviceSynced()
    {
        return getEntryType() == FlowsheetEntryType.DEVICE_SYNCED;
    }

    /**
     * Removes any {@link epic.mychart.android.library.trackmyhealth.FlowsheetFakeMetadataRow}
     * rows from the flowsheet
     */
    public void removeFakeMetadataRows()
    {
        List fakeRowIndexes = new ArrayList();
        List fakeRowIds = new ArrayList();
        // Scanning from the end collects positions in descending order, which the final removal
        // loop depends on.
        for (int i = rows.size() - 1; i >= 0; i--)
        {
            if (rows.get(i) instanceof FlowsheetFakeMetadataRow)
            {
                fakeRowIndexes.add(i);
                fakeRowIds.add(((FlowsheetRow) rows.get(i)).getRowId());
            }
        }

        for (FlowsheetRowGroup group : (List<FlowsheetRowGroup>) rowGroups)
        {
            // Positions of this group's fake ids are gathered first; an id missing from the group
            // gives a negative index and is ignored.
            List indices = new ArrayList();
            for (String rowId : (ArrayList<String>) fakeRowIds)
            {
                int index = group.indexOfRowId(rowId);
                if (index >= 0)
                {
                    indices.add(index);
                }
            }
            // Removing from the highest position down keeps the gathered positions valid, since
            // each removal shifts only later entries.
            for (int i = group.getRowIds().size() - 1; i >= 0; i--)
            {
                if (indices.contains(i))
                {
                    group.removeRowId(i);
                }
            }
        }

        // The indexes unbox to int, so rows.remove(int) removes by position; because they descend,
        // each removal leaves the smaller indexes still pointing at the same rows. The map entry
        // is removed first, while the row is still at that index.
        for (int index : (ArrayList<Integer>) fakeRowIndexes)
        {
            rowMap.remove(((FlowsheetRow) rows.get(index)).getRowId());
            rows.remove(index);
        }
    }

    /**
     * Adds in fake metadata rows (see {@link epic.mychart.android.library.trackmyhealth.FlowsheetFakeMetadataRow})
     * for BG and VO₂Max rows from the flowsheet, if needed
     * @param context The context used to build the metadata rows
     */
    public void addFakeMetadataRows(Context context)
    {
        // The map must exist because each new fake row is registered in it.
        ensureRowMap();
        List rowsNeedingFakeRows = new ArrayList();
        for (int i = rows.size() - 1; i >= 0; i--)
        {
            FlowsheetRow row = (FlowsheetRow) rows.get(i);
            int rowType = row.getDataType();
            // 32012: blood glucose, 32069: VO2 max
            if ((rowType == 32012 && !isDayEntryMode()) ||
                    rowType == 32069)
            {
                // A row already followed by any fake metadata row is skipped, so repeated calls
                // add no duplicates; the size check covers the last row, which has no successor.
                if (rows.size() <= i + 1 || !(rows.get(i + 1) instanceof FlowsheetFakeMetadataRow))
                {
                    rowsNeedingFakeRows.add(i);
                }
            }
        }

        // Indexes were gathered in descending order, so inserting after a later row never shifts
        // an earlier pending index. Rows [A(32012), B, C(32069)] give indexes [2, 0]: the VO2 fake
        // goes in at 3, then the glucose fake at 1, giving [A, fakeA, B, C, fakeC].
        for (int index : (ArrayList<Integer>) rowsNeedingFakeRows)
        {
            FlowsheetRow row = (FlowsheetRow) rows.get(index);
            int rowType = row.getDataType();
            FlowsheetRow fakeRow = null;
            if (rowType == 32012)
            {
                fakeRow = new FlowsheetFakeMetadataRow(context, GraphLegend.MetadataType.BLOOD_GLUCOSE, row);
            }
            else if (rowType == 32069)
            {
                fakeRow = new FlowsheetFakeMetadataRow(context, GraphLegend.MetadataType.VO2_MAX, row);
            }

            if (fakeRow != null)
            {
                rows.add(index + 1, fakeRow);
                rowMap.put(fakeRow.getRowId(), fakeRow);
            }
        }
    }

    boolean isEditable()
    {
        return isActive() && !isDeviceSynced();
    }

    Date getEndDate()
    {
        return endDate;
    }

    FlowsheetEntryMode getEntryMode()
    {
        return entryMode;
    }

    FlowsheetEntryType getEntryType()
    {
        return entryType;
    }

    String getEpisodeId()
    {
        return episodeId;
    }

    String getName()
    {
        return name;
    }

    String getInstructions()
    {
        return instructions;
    }

    List<FlowsheetRowGroup> getDisplayRowGroups()
    {
        // The cached list itself is returned, so any change a caller makes to it or its groups
        // appears in every later call.
        if (cachedRowGroups != null)
        {
            return cachedRowGroups;
        }

        ensureRowMap();

        List originalGroups = rowGroups;
        // filterRowGroups returns new group objects, so the merge below edits only these copies
        // and leaves rowGroups intact.
        List filteredGroups = filterRowGroups(originalGroups);

        // Only two groups can be merged
        if (filteredGroups.size() != 2)
        {
            cachedRowGroups = filteredGroups;
            return filteredGroups;
        }

        // Determine which is the unassigned group and which is the paired group, returning early if
        // the other group is not a paired reading group, then combine the two groups, putting the
        // paired rows first and the unassigned ones after

        FlowsheetRowGroup unassignedGroup = null;
        FlowsheetRowGroup pairedGroup = null;
        for (FlowsheetRowGroup group : (List<FlowsheetRowGroup>) filteredGroups)
        {
            if (group.isUnassigned())
            {
                unassignedGroup = group;
            }
            else
            {
                // Verify the group consists of exactly two reading rows
                List rowKeys = group.getRowIds();
                // A group that is not unassigned qualifies only with exactly two ids, each
                // belonging to an isBloodPressure or isPulse row; any other shape returns the two
                // groups unmerged, and that result is cached as well.
                if (rowKeys.size() != 2)
                {
                    cachedRowGroups = filteredGroups;
                    return filteredGroups;
                }
                for (String rowKey : (List<String>) rowKeys)
                {
                    FlowsheetRow row = (FlowsheetRow) rowMap.get(rowKey);
                    if (!(row.isBloodPressure() || row.isPulse()))
                    {
                        cachedRowGroups = filteredGroups;
                        return filteredGroups;
                    }
                }
                pairedGroup = group;
            }
        }

        // With no unassigned group, both groups passed the pair check and nothing is merged.
        // Otherwise the pair's ids go in front: pair [bp, p] and unassigned [x, y] become [bp, p,
        // x, y], and the pair group is removed, leaving one group.
        if (unassignedGroup != null)
        {
            unassignedGroup.getRowIds().addAll(0, pairedGroup.getRowIds());
            filteredGroups.remove(pairedGroup);
        }

        cachedRowGroups = filteredGroups;
        return filteredGroups;
    }

    Map<String, FlowsheetRow> getRowMap()
    {
        ensureRowMap();
        return rowMap;
    }

    public List<FlowsheetRow> getRows()
    {
        return rows;
    }

    Date getStartDate()
    {
        return startDate;
    }

    FlowsheetStatus getStatus()
    {
        return status;
    }

    boolean hasPairedReadingGroup()
    {
        // The flag is set before computing, and both return paths below store the result, so later
        // calls reuse it.
        if (hasPairedReadingGroupChecked)
        {
            return hasPairedReadingGroupResult;
        }

        hasPairedReadingGroupChecked = true;

        // Check for a group that has exactly one manual and one auto-synced reading row
        ensureRowMap();
        List rowGroups = getDisplayRowGroups();
        // Filtering keeps at most one isBloodPressure row and one isPulse row overall, so this is
        // true only when those two rows ended up in the same display group.
        for (FlowsheetRowGroup rowGroup : (List<FlowsheetRowGroup>) rowGroups)
        {
            int autoSyncedRowCount = 0;
            int manualRowCount = 0;
            List rowIds = rowGroup.getRowIds();
            for (int rowIndex = 0; rowIndex < rowIds.size(); rowIndex++)
            {
                FlowsheetRow row = getRowMap().get(rowIds.get(rowIndex));
                if (row.isBloodPressure())
                {
                    autoSyncedRowCount++;
                }
                else if (row.isPulse())
                {
                    manualRowCount++;
                }
            }
            if (autoSyncedRowCount == 1 && manualRowCount == 1)
            {
                hasPairedReadingGroupResult = true;
                return true;
            }
        }
        hasPairedReadingGroupResult = false;
        return false;
    }

    boolean hasAdditionalRowGroups()
    {
        // Works on the raw rowGroups, not the display groups, so filtering and merging do not
        // change the counts.
        if (rowGroups.size() == 1)
        {
            return false;
        }
        if (rowGroups.size() > 3)
        {
            return true;
        }

        ensureRowMap();
        boolean hasReadingGroup = false;
        boolean hasGraphGroup = false;
        // Sets two flags: whether any two-id group holds both an isBloodPressure and an isPulse
        // row, and whether any holds both an isHeight and an isWeight row. The checks are separate
        // ifs, so one row may satisfy several.
        for (FlowsheetRowGroup rowGroup : (List<FlowsheetRowGroup>) rowGroups)
        {
            // Only groups of two rows can be reading or graph groups
            if (rowGroup.getRowIds().size() != 2)
            {
                continue;
            }

            boolean hasAutoSyncedBG = false;
            boolean hasManualBG = false;
            boolean hasGraphableInsulinRow = false;
            boolean hasGraphableBGRow = false;
            List rowKeys = rowGroup.getRowIds();
            for (int rowIndex = 0; rowIndex < rowKeys.size(); rowIndex++)
            {
                FlowsheetRow row = getRowMap().get(rowKeys.get(rowIndex));
                if (row.isBloodPressure())
                {
                    hasAutoSyncedBG = true;
                }
                if (row.isPulse())
                {
                    hasManualBG = true;
                }
                if (row.isHeight())
                {
                    hasGraphableInsulinRow = true;
                }
                if (row.isWeight())
                {
                    hasGraphableBGRow = true;
                }
            }
            if (hasAutoSyncedBG && hasManualBG)
            {
                hasReadingGroup = true;
            }
            if (hasGraphableInsulinRow && hasGraphableBGRow)
            {
                hasGraphGroup = true;
            }
        }

        // Two groups count as additional only when neither kind of pair is present, and three
        // groups only when at most one kind is present. Three groups holding a bp/pulse pair and a
        // height/weight pair give false; without the height/weight pair they give true. An empty
        // list also returns true.
        return (rowGroups.size() != 2 || (!hasReadingGroup && !hasGraphGroup)) &&
                (rowGroups.size() != 3 || (!hasReadingGroup || !hasGraphGroup));
    }

    boolean hasPairedInsulinGroup()
    {
        if (hasPairedInsulinGroupChecked)
        {
            return hasPairedInsulinGroupResult;
        }

        hasPairedInsulinGroupChecked = true;

        // Check for a group that has exactly one graphable insulin row and one graphable glucose row
        ensureRowMap();
        List rowGroups = getDisplayRowGroups();
        // Mirrors hasPairedReadingGroup but counts isHeight and isWeight rows; filtering does not
        // limit these, so a group with two of either kind fails the exactly-one test.
        for (FlowsheetRowGroup rowGroup : (List<FlowsheetRowGroup>) rowGroups)
        {
            int graphableISCount = 0;
            int graphableBGCount = 0;
            List rowIds = rowGroup.getRowIds();
            for (int rowIndex = 0; rowIndex < rowIds.size(); rowIndex++)
            {
                FlowsheetRow row = getRowMap().get(rowIds.get(rowIndex));
                if (row.isHeight())
                {
                    graphableISCount++;
                }
                else if (row.isWeight())
                {
                    graphableBGCount++;
                }
            }
            if (graphableISCount == 1 && graphableBGCount == 1)
            {
                hasPairedInsulinGroupResult = true;
                return true;
            }
        }
        hasPairedInsulinGroupResult = false;
        return false;
    }

    boolean isActive()
    {
        return this.getStatus() == FlowsheetStatus.ACTIVE;
    }

    boolean isDayEntryMode()
    {
        return this.getEntryMode() == FlowsheetEntryMode.DAY;
    }

    public Flowsheet()
    {
    }

    @SuppressWarnings("unchecked")
    public Flowsheet(Parcel in)
    {
        // Fields must be read in exactly the order writeToParcel writes them.
        endDate = DateUtil.getDateFromMillis(in.readLong());
        entryMode = FlowsheetEntryMode.toEntryMode(in.readInt());
        entryType = FlowsheetEntryType.toEntryType(in.readInt());
        episodeId = in.readString();
        instructions = in.readString();
        name = in.readString();
        // readList appends into the final lists, which start empty on a new object.
        in.readList(rowGroups, FlowsheetRowGroup.class.getClassLoader());
        in.readList(rows, FlowsheetRow.class.getClassLoader());
        startDate = DateUtil.getDateFromMillis(in.readLong());
        status = FlowsheetStatus.toStatus(in.readInt());
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // This write order is the layout the Parcel constructor reads back.
        out.writeLong(DateUtil.getMillisFromDate(endDate));
        out.writeInt(entryMode.getValue());
        out.writeInt(entryType.getValue());
        out.writeString(episodeId);
        out.writeString(instructions);
        out.writeString(name);
        out.writeList(rowGroups);
        out.writeList(rows);
        out.writeLong(DateUtil.getMillisFromDate(startDate));
        out.writeInt(status.getValue());
    }

    public static final Parcelable.Creator<Flowsheet> CREATOR = new Parcelable.Creator<Flowsheet>() {
        public Flowsheet createFromParcel(Parcel in)
        {
            return new Flowsheet(in);
        }

        public Flowsheet[] newArray(int size)
        {
            return new Flowsheet[size];
        }
    };

    @Override
    @SuppressWarnings("unchecked")
    public void parseXml(XmlPullParser parser, String selectingTag) throws IOException, XmlPullParserException
    {
        int event;
        do
        {
            // Each pass advances one event, and only start tags are acted on;
            // XmlUtil.shouldContinueParsing decides, using selectingTag, whether to keep reading.
            event = parser.next();

            if (event == XmlPullParser.START_TAG)
            {
                String tagName = XmlUtil.getLocalName(parser);
                // Tag names are compared after TextUtils2.cleanString against lowercase labels;
                // tags that match no case are skipped.
                switch (TextUtils2.cleanString(tagName))
                {
                    case "episodeid":
                        setEpisodeId(parser.nextText());
                        break;
                    case "entrymode":
                        // A number that matches no mode maps to NORMAL through the fallback in
                        // toEntryMode.
                        setEntryMode(FlowsheetEntryMode.toEntryMode(TrackMyHealthUtils.parseIntOrDefault(parser.nextText())));
                        break;
                    case "entrytype":
                        setEntryType(FlowsheetEntryType.toEntryType(TrackMyHealthUtils.parseIntOrDefault(parser.nextText())));
                        break;
                    case "name":
                        setName(parser.nextText());
                        break;
                    case "rowgroups":
                        // Nested lists go to XmlUtil.parseList with their item and enclosing tag
                        // names, and the setter replaces the current contents.
                        setRowGroups(XmlUtil.parseList(parser, "FlowsheetRowGroup", "RowGroups", FlowsheetRowGroup.class).getItems());
                        break;
                    case "rows":
                        setRows(XmlUtil.parseList(parser, "FlowsheetRow", "Rows", FlowsheetRow.class).getItems());
                        break;
                    case "status":
                        setStatus(FlowsheetStatus.toStatus(TrackMyHealthUtils.parseIntOrDefault(parser.nextText())));
                        break;
                    case "startdate":
                        String startDateStr = parser.nextText();
                        // A blank date leaves the field as it was, which is null on a newly
                        // constructed object.
                        if (!StringUtils.isNullOrWhiteSpace(startDateStr))
                        {
                            setStartDate(DateUtil.stringToDate(startDateStr, DateUtil.DateFormatType.SERVER_DATE));
                        }
                        break;
                    case "enddate":
                        String endDateStr = parser.nextText();
                        if (!StringUtils.isNullOrWhiteSpace(endDateStr))
                        {
                            setEndDate(DateUtil.stringToDate(endDateStr, DateUtil.DateFormatType.SERVER_DATE));
                        }
                        break;
                    case "instructions":
                        setInstructions(parser.nextText());
                        break;
                }
            }

        } while (XmlUtil.shouldContinueParsing(parser, event, selectingTag));
    }
}
