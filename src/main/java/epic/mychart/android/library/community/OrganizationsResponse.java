/*
 * Parses the getOrganizationsWithAccessToFeature XML reply into a list of organizations. parseXml
 * walks the parser events until the closing endName tag, and at each matching element it replaces
 * the list with the parsed OrganizationInfo items.
 */
package epic.mychart.android.library.community;

import epic.mychart.android.library.custominterfaces.XmlItemParser;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.TextUtils2;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * XML response object from the getOrganizationsWithAccessToFeature response.
 */
public class OrganizationsResponse implements XmlItemParser {
    /**
     * Starts out empty and is never set to null, so a reply with no organizations element yields
     * an empty list.
     */
    private List<OrganizationInfo> organizations = new ArrayList<>();

    public List<OrganizationInfo> getOrganizations() {
        return organizations;
    }

    @Override
    public void parseXml(XmlPullParser xmlPullParser, String endName) throws IOException, XmlPullParserException {
        // Moves past the current start tag before the loop begins, so the endName element itself
        // is not matched again.
        int currEvent = xmlPullParser.next();

        while (XmlUtil.isInElement(xmlPullParser, currEvent, endName)) {
            // The tag name is cleaned and compared ignoring case, so Organizations and
            // ORGANIZATIONS both match.
            if (currEvent == XmlPullParser.START_TAG && TextUtils2.cleanString(XmlUtil.getLocalName(xmlPullParser)).equalsIgnoreCase("organizations")) {
                // Clearing first means that if the element appears more than once, only the last
                // one's items are kept.
                organizations.clear();
                List<OrganizationInfo> parsedList = XmlUtil.parseResultFromParser(xmlPullParser, "OrganizationInfo", "CommunityLinks", OrganizationInfo.class).getItems();
                organizations.addAll(parsedList);
            }
            currEvent = xmlPullParser.next();
        }
    }
}
