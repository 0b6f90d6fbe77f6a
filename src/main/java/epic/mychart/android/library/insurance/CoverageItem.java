/*
 * Holds one coverage row's id, display name and member id, filled in by parseXml from an XML pull
 * parser.
 */
package epic.mychart.android.library.insurance;

import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import epic.mychart.android.library.custominterfaces.XmlItemParser;

/**
 * The coverage item/row in the list of coverages.
 */
public class CoverageItem implements XmlItemParser {

    private String coverageId;
    private String displayName;
    private String memberId;

    public String getCoverageId() {
        return coverageId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getMemberId() {
        return memberId;
    }

    @Override
    public void parseXml(XmlPullParser parser, String startingTag)
            throws IOException, XmlPullParserException {
        int eventType;
        // Reads events until XmlUtil.isInElement reports that the parser has left startingTag.
        do {
            eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                String tagName = XmlUtil.getLocalName(parser);
                // Text is read for every start tag, known or not, so unknown text-only children
                // are skipped whole. A child that contains nested elements would make nextText
                // throw.
                String text = parser.nextText();

                // Matching is case-sensitive on the local name, and any field whose tag never
                // appears stays null.
                if (tagName.equals("CoverageID")) {
                    coverageId = text;
                }
                else if (tagName.equals("DisplayName")) {
                    displayName = text;
                }
                else if (tagName.equals("MemberID")) {
                    memberId = text;
                }
            }
        }
        while (XmlUtil.isInElement(parser, eventType, startingTag));
    }
}
