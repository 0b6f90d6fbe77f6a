/*
 * Holds the server's view of the patient's link to a health data app, filled by parseXml from an
 * XML pull parser and kept in a static slot for the session. parseXml walks the children of its
 * element and dispatches on the cleaned tag name. It hands nested elements to readDataTypes,
 * readUnits, LinkInformation and XmlUtil's list parser. Fields keep their defaults, such as 90
 * sync days and an unknown source, when an element is missing or a number does not parse.
 */
package epic.mychart.android.library.healthlinks;

import androidx.annotation.Nullable;

import epic.mychart.android.library.custominterfaces.XmlItemParser;
import epic.mychart.android.library.trackmyhealth.FlowsheetReadingExternalSource;
import epic.mychart.android.library.utilities.TextUtils2;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * What the server knows of the current patient's link to a health data app (Google Fit or Health
 * Connect): the rows it takes readings for, their units, how far back to sync, the link state and
 * the patient's other linked devices. One instance is kept for the current session.
 */
public class ExternalAccountInfo implements XmlItemParser {

    /**
     * Shared static slot, read and replaced through getCurrent and setCurrent; it is null until
     * set.
     */
    private static ExternalAccountInfo current;

    private boolean valid;
    private boolean requiresRelink;
    private FlowsheetReadingExternalSource externalSource = FlowsheetReadingExternalSource.UNKNOWN;
    private int maxSyncDays = 90;
    private int[] dataTypes = new int[0];
    private final HashMap<Integer, String> units = new HashMap<>();
    private LinkInformation linkStatus = new LinkInformation();
    private List<LinkedDevice> otherConnections = new ArrayList<>();

    @Nullable
    public static ExternalAccountInfo getCurrent() {
        return current;
    }

    /**
     * Replaces the session's account info; null forgets it (on logout).
     */
    public static void setCurrent(@Nullable ExternalAccountInfo info) {
        current = info;
    }

    /**
     * Whether the server answered with usable account info.
     */
    public boolean isValid() {
        return valid;
    }

    /**
     * Whether the server asks this device to link again (after an app upgrade).
     */
    public boolean requiresRelink() {
        return requiresRelink;
    }

    public FlowsheetReadingExternalSource getExternalSource() {
        return externalSource;
    }

    public int getMaxSyncDays() {
        return maxSyncDays;
    }

    /**
     * The flowsheet row types the server takes readings for.
     */
    public int[] getDataTypes() {
        // Returns the stored array itself, not a copy, so callers must not change it.
        return dataTypes;
    }

    /**
     * The unit the server expects for each row type.
     */
    public HashMap<Integer, String> getUnits() {
        // Returns the live map that readUnits clears and refills.
        return units;
    }

    public LinkInformation getLinkStatus() {
        return linkStatus;
    }

    /**
     * Whether the patient's account is linked to the health data app.
     */
    public boolean isLinked() {
        return linkStatus.isPatientLinked();
    }

    /**
     * The patient's linked devices; the one this device had is dropped when the info is loaded.
     */
    public List<LinkedDevice> getOtherConnections() {
        return otherConnections;
    }

    public void setOtherConnections(List<LinkedDevice> connections) {
        // Copies the given list, so later changes to the caller's list do not affect this object.
        otherConnections = new ArrayList<>(connections);
    }

    /**
     * Whether the patient has a linked account here or on another device.
     */
    public boolean hasConnections() {
        // True when linked on this device or when any other linked device is known.
        return isLinked() || !otherConnections.isEmpty();
    }

    @Override
    public void parseXml(XmlPullParser parser, String elementName) throws IOException, XmlPullParserException {
        int event = parser.next();
        // Loops until XmlUtil.isInElement reports the end of the element; tags are compared with
        // lower-case names after TextUtils2.cleanString, and unknown ones are skipped.
        while (XmlUtil.isInElement(parser, event, elementName)) {
            if (event == XmlPullParser.START_TAG) {
                String tag = TextUtils2.cleanString(XmlUtil.getLocalName(parser));
                switch (tag) {
                    case "success":
                        valid = Boolean.parseBoolean(parser.nextText());
                        break;
                    case "requiresrelink":
                        requiresRelink = Boolean.parseBoolean(parser.nextText());
                        break;
                    case "externalsource":
                        // An unparsable value becomes -1 before it is mapped to a source.
                        externalSource = FlowsheetReadingExternalSource.getExternalSource(parseInt(parser.nextText(), -1));
                        break;
                    case "maxsyncdays":
                        // The current value is the fallback, so a bad number keeps 90 or the last
                        // good value.
                        maxSyncDays = parseInt(parser.nextText(), maxSyncDays);
                        break;
                    case "linkinformation":
                        // A fresh object replaces the old link state, so no field from an earlier
                        // parse survives.
                        linkStatus = new LinkInformation();
                        linkStatus.parseXml(parser, XmlUtil.getLocalName(parser));
                        break;
                    case "datatypes":
                        dataTypes = readDataTypes(parser, XmlUtil.getLocalName(parser));
                        break;
                    case "units":
                        readUnits(parser, XmlUtil.getLocalName(parser));
                        break;
                    case "linkeddevices":
                        otherConnections = new ArrayList<>(XmlUtil.parseResultFromParser(parser, "LinkedDevice",
                                XmlUtil.getLocalName(parser), LinkedDevice.class).getItems());
                        break;
                }
            }
            event = parser.next();
        }
    }

    private static int[] readDataTypes(XmlPullParser parser, String elementName) throws IOException, XmlPullParserException {
        List<String> values = new ArrayList<>();
        XmlUtil.readStringList(parser, parser.getEventType(), values, elementName);
        List<Integer> types = new ArrayList<>();
        for (String value : values) {
            // Zero and unparsable entries are both dropped: the values 3, x, 0 and 7 give the
            // array [3, 7].
            int type = parseInt(value, 0);
            if (type != 0) {
                types.add(type);
            }
        }
        return types.stream().mapToInt(Integer::intValue).toArray();
    }

    /**
     * Reads Unit elements, each a DataType and the Name of its unit.
     */
    private void readUnits(XmlPullParser parser, String elementName) throws IOException, XmlPullParserException {
        // Cleared first, so each Units element replaces all earlier entries rather than merging
        // with them.
        units.clear();
        int dataType = 0;
        String name = null;
        int event = parser.next();
        while (XmlUtil.isInElement(parser, event, elementName)) {
            if (event == XmlPullParser.START_TAG) {
                String tag = TextUtils2.cleanString(XmlUtil.getLocalName(parser));
                if (tag.equals("unit")) {
                    // Each Unit start resets both parts, so a field from the previous unit is
                    // never carried over.
                    dataType = 0;
                    name = null;
                } else if (tag.equals("datatype")) {
                    dataType = parseInt(parser.nextText(), 0);
                } else if (tag.equals("name")) {
                    name = parser.nextText();
                }
            } else if (event == XmlPullParser.END_TAG && XmlUtil.getLocalName(parser).equalsIgnoreCase("Unit")
                    && dataType != 0 && name != null) {
                // Stored only at the end of a Unit with a non-zero type and a name; a repeated
                // type keeps the later name, so DataType 5 named mg and then mmol leaves mmol.
                units.put(dataType, name);
            }
            event = parser.next();
        }
    }

    private static int parseInt(String text, int fallback) {
        try {
            // Surrounding spaces are trimmed, and a null text is caught as NullPointerException,
            // so both bad and missing values give the fallback.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return fallback;
        }
    }
}
