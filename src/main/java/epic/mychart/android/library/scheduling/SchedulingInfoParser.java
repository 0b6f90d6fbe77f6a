/*
 * Walks the pull parser until the parent element ends. It stores the text of ID and
 * SchedulingInstructions children in private fields and passes over any other tag.
 */
package epic.mychart.android.library.scheduling;

import epic.mychart.android.library.custominterfaces.XmlItemParser;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SchedulingInfoParser implements XmlItemParser {

    /**
     * Both stay null when their element is absent. A repeated element overwrites the earlier
     * value.
     */
    private String id;
    private String schedulingInstructions;

    private void setId(String value) {
        this.id = value;
    }

    private void setSchedulingInstructions(String value) {
        this.schedulingInstructions = value;
    }

    @Override
    public void parseXml(XmlPullParser parser, String parent) throws IOException, XmlPullParserException {
        String elementName;
        int eventType = parser.next();
        while (XmlUtil.isInElement(parser, eventType, parent)) {
            if (eventType == XmlPullParser.START_TAG) {
                elementName = XmlUtil.getLocalName(parser);

                if (elementName.equals("ID")) {
                    // nextText returns the element's text and leaves the parser on its end tag, so
                    // the next() at the bottom of the loop moves on to the following sibling.
                    setId(parser.nextText());
                }
                else if (elementName.equals("SchedulingInstructions")) {
                    setSchedulingInstructions(parser.nextText());
                }
            }
            eventType = parser.next();
        }
    }
}
