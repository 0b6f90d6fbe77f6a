/*
 * Reads the children of one XML response element into a list of Message items, a load-more flag,
 * and a list of IncrementalLoadingTracker items. Call parseXml first; the getters then return what
 * it stored, and the two lists stay the same objects across calls.
 */
package epic.mychart.android.library.messages;

import epic.mychart.android.library.custominterfaces.XmlItemParser;
import epic.mychart.android.library.sharedmodel.IncrementalLoadingTracker;
import epic.mychart.android.library.utilities.StringValidator;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MessageListResponseParser implements XmlItemParser {
    /**
     * Stays null until a loadmore element is read, so callers must handle null as well as true and
     * false.
     */
    private Boolean loadMore;
    private List nextMessagesMap = new ArrayList();
    private List messageList = new ArrayList();

    //region Getters
    public Boolean getLoadMore() {
        return loadMore;
    }

    public List getMessageList() {
        return messageList;
    }

    public List getNextMessagesMap() {
        return nextMessagesMap;
    }
    //endregion

    //region XmlItemParser implementation
    @Override
    public void parseXml(XmlPullParser parser, String namespace) throws IOException, XmlPullParserException {
        // Events are pulled until XmlUtil.isInElement reports that the enclosing element has
        // ended; only start tags are handled and unknown tags are skipped.
        for (int event = parser.next(); XmlUtil.isInElement(parser, event, namespace); event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                switch (StringValidator.cleanString(XmlUtil.getLocalName(parser))) {
                    case "messagelist":
                        // Clearing first means a repeated messagelist element replaces earlier
                        // results instead of appending to them.
                        messageList.clear();
                        messageList.addAll(XmlUtil.parseResultFromParser(parser, "Message", "MessageList", Message.class).getItems());
                        break;
                    case "loadmore":
                        // Boolean.valueOf gives true only for the text true, ignoring case; any
                        // other text, including empty, gives false.
                        loadMore = Boolean.valueOf(parser.nextText());
                        break;
                    case "nextmessagesmap":
                        nextMessagesMap.clear();
                        nextMessagesMap.addAll(XmlUtil.parseResultFromParser(parser, "IncrementalLoadingTracker", "nextMessagesMap", IncrementalLoadingTracker.class).getItems());
                        break;
                }
            }
        }
    }
    //endregion
}
