/*
 * Scans the current XML element until endElement. For each TopicList child, with the name compared
 * case-insensitively, it loads that child's TopicOption items as CustomerServiceTopic objects into
 * the list that getTopics returns.
 */
package epic.mychart.android.library.messages;

import epic.mychart.android.library.custominterfaces.XmlItemParser;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TopicListParser implements XmlItemParser {
    private final ArrayList<CustomerServiceTopic> topics = new ArrayList<>();

    /**
     * Returns the live list itself, so it holds whatever the latest parseXml call read.
     */
    public ArrayList<CustomerServiceTopic> getTopics() {
        return topics;
    }

    @Override
    public void parseXml(XmlPullParser parser, String endElement) throws IOException, XmlPullParserException {
        int eventType = parser.next();

        while (XmlUtil.isInElement(parser, eventType, endElement)) {
            if (eventType == XmlPullParser.START_TAG && XmlUtil.getLocalName(parser).toLowerCase(Locale.US).equals("topiclist")) {
                // Clearing first means a second TopicList element replaces the earlier topics
                // instead of adding to them.
                topics.clear();
                topics.addAll(
                        XmlUtil.parseResultFromParser(parser, "TopicOption", "topiclist", CustomerServiceTopic.class).getItems()
                );
            }

            eventType = parser.next();
        }
    }
}
