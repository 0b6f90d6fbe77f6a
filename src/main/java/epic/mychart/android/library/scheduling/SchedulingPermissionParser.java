/*
 * Parses a scheduling permission element: an Allowed flag, a Reason text, ReasonsForVisit as
 * Category items and a ShowTeamOptionBeforeSearch flag. After the loop, a missing reasons list is
 * replaced by an empty ServerList.
 */
package epic.mychart.android.library.scheduling;

import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.customobjects.ServerList;
import epic.mychart.android.library.custominterfaces.XmlItemParser;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SchedulingPermissionParser implements XmlItemParser {

    private boolean allowed;
    /**
     * Starts as an empty string, so it is non-null even when no Reason element appears.
     */
    private String reason = "";
    private ServerList reasonsForVisit;
    private boolean showTeamOptionBeforeSearch;

    /**
     * Returns null until parseXml has run. After that it is never null.
     */
    public ServerList getReasonsForVisit() { return reasonsForVisit; }
    public boolean isAllowed() { return allowed; }

    /**
     * Only "true" in any letter case sets allowed. Any other text leaves it false.
     */
    public void setAllowed(String value) {
        this.allowed = Boolean.parseBoolean(value);
    }
    public void setReason(String value) { this.reason = value; }
    public void setShowTeamOptionBeforeSearch(String value) {
        this.showTeamOptionBeforeSearch = Boolean.parseBoolean(value);
    }

    @Override
    public void parseXml(XmlPullParser parser, String parent) throws IOException, XmlPullParserException {
        String elementName;
        int eventType = parser.next();

        while (XmlUtil.isInElement(parser, eventType, parent)) {
            if (eventType == XmlPullParser.START_TAG) {
                elementName = XmlUtil.getLocalName(parser);

                if (elementName.equals("Allowed")) {
                    setAllowed(parser.nextText());
                }
                else if (elementName.equals("Reason")) {
                    setReason(parser.nextText());
                }
                else if (elementName.equals("ReasonsForVisit")) {
                    // Reads each ReasonForVisit item as a Category until the ReasonsForVisit
                    // element closes.
                    reasonsForVisit = XmlUtil.parseResultFromParser(parser, "ReasonForVisit", "ReasonsForVisit",
                            Category.class);
                }
                else if (elementName.equals("ShowTeamOptionBeforeSearch")) {
                    setShowTeamOptionBeforeSearch(parser.nextText());
                }
            }
            eventType = parser.next();
        }
        if (reasonsForVisit == null) { reasonsForVisit = new ServerList(0); }
    }

}
