/*
 * Parses the id card response and keeps the text of its HTMLString element as the card's HTML.
 */
package epic.mychart.android.library.insurance;

import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import epic.mychart.android.library.custominterfaces.XmlItemParser;

/**
 * The response for an id card document request.
 */
public class IdCardResponse implements XmlItemParser {

    /**
     * Stays null when no HTMLString element appears, and CoverageIdCardFragment then treats the
     * blank value as no card.
     */
    private String htmlContent;

    public String getHtmlContent() {
        return htmlContent;
    }

    @Override
    public void parseXml(XmlPullParser parser, String startingTag)
            throws IOException, XmlPullParserException {
        int eventType;
        do {
            eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                String tagName = XmlUtil.getLocalName(parser);
                // nextText is called for each start tag, so any other text-only child is consumed
                // whole and ignored.
                String text = parser.nextText();

                if (tagName.equals("HTMLString")) {
                    htmlContent = text;
                }
            }
        }
        while (XmlUtil.isInElement(parser, eventType, startingTag));
    }
}
