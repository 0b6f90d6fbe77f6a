package epic.mychart.android.library.campaigns;

import epic.mychart.android.library.custominterfaces.XmlItemParser;
import epic.mychart.android.library.customobjects.ServerList;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Contains the XML response for GetCampaignsResponse in the MyChart services. Campaigns are a general
 * purpose way to make messages on the home screen.
 *
 */
public class CampaignsResponse implements XmlItemParser {
    private List campaigns = new ArrayList<>();

    /**
     * Gets the campaigns for this page of the web service.
     *
     * @return
     *      The campaigns for this page of the web service.
     */
    public List getCampaigns() {
        return campaigns;
    }

    /**
     * Explicitly deserialize this object from the xml returned by the server. The current xml node should be the
     * start of this object.
     *
     * @param parser
     *      The parser for the xml.
     * @param tag
     *      The current node.
     *
     * @throws IOException
     *      Throws if there is a problem reading the tag.
     * @throws XmlPullParserException
     *      Throws if there is a problem parsing the tag.
     */
    @Override
    public void parseXml(XmlPullParser parser, String tag) throws IOException, XmlPullParserException {
        int nextEvent = parser.next();

        while (XmlUtil.isInElement(parser, nextEvent, tag)) {
            switch (nextEvent) {
                case XmlPullParser.START_TAG:
                    String localName = XmlUtil.getLocalName(parser);

                    // A repeated campaigns element replaces the list. The match ignores case, and
                    // a null result from parseResultFromParser throws here.
                    if (localName.equalsIgnoreCase("campaigns")) {
                        campaigns.clear();
                        ServerList serverList = XmlUtil.parseResultFromParser(parser, "CampaignCard", "Campaigns", CampaignCard.class);
                        campaigns.addAll(serverList.getItems());
                    }

                    break;
                default:
                    break;
            }

            nextEvent = parser.next();
        }
    }
}
