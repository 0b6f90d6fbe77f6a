/*
 * Reads current health issues from an XML pull stream. parseXml advances one event at a time while
 * XmlUtil reports the parser is still inside the caller's parent element. On a currenthealthissues
 * start tag, matched in any case, it hands the parser to XmlUtil to read CurrentHealthIssue items
 * as HealthIssue objects. getCurrentHealthIssues returns the same list instance the parse fills.
 */
package epic.mychart.android.library.healthsummary;

import epic.mychart.android.library.custominterfaces.XmlItemParser;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CurrentHealthIssuesXmlParser implements XmlItemParser {
    private ArrayList<HealthIssue> currentHealthIssues;

    public CurrentHealthIssuesXmlParser() {
        currentHealthIssues = new ArrayList<>();
    }

    public ArrayList<HealthIssue> getCurrentHealthIssues() {
        return currentHealthIssues;
    }

    @Override
    public void parseXml(XmlPullParser parser, String parentTagName) throws IOException, XmlPullParserException {
        int eventType = parser.next();
        while (XmlUtil.isInElement(parser, eventType, parentTagName)) {
            if (eventType == XmlPullParser.START_TAG) {
                if (XmlUtil.getLocalName(parser).equalsIgnoreCase("currenthealthissues")) {
                    // Clearing first means only the last matching element's items remain in the
                    // list.
                    currentHealthIssues.clear();
                    currentHealthIssues.addAll(XmlUtil.parseResultFromParser(parser, "CurrentHealthIssue", "CurrentHealthIssues",
                            HealthIssue.class).getItems());
                }
            }

            eventType = parser.next();
        }
    }
}
