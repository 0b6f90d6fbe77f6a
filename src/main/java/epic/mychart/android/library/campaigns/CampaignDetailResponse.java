package epic.mychart.android.library.campaigns;

import epic.mychart.android.library.custominterfaces.XmlItemParser;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Contains the XML response for GetCampaignDetailResponse in the MyChart services. Campaigns are a general
 * purpose way to make messages on the home screen.
 *
 */
public class CampaignDetailResponse implements XmlItemParser
{
    private String campaignDetail = "";

    /**
     * Gets the text of campaign details.
     *
     * @return
     *      The text of campaign details.
     */
    public String getCampaignDetail()
    {
        return this.campaignDetail;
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

                    // The text is HTML shown in a WebView by CampaignDetailFragment.
                    if (localName.equalsIgnoreCase("campaigndetail")) {
                        this.campaignDetail = parser.nextText();
                    }

                    break;
                default:
                    break;
            }

            nextEvent = parser.next();
        }
    }
}
