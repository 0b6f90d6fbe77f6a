/*
 * Parses the coverages response, collecting each Coverage element inside Coverages into a
 * ServerList of CoverageItem objects.
 */
package epic.mychart.android.library.insurance;

import epic.mychart.android.library.customobjects.ServerList;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import epic.mychart.android.library.custominterfaces.XmlItemParser;

/**
 * The response from the coverages request.
 */
public class CoveragesResponse implements XmlItemParser {

    private ServerList coverages;

    public ArrayList getCoverages() {
        // This works only after parseXml has met a Coverages element, because the list is set
        // nowhere else.
        return coverages.getItems();
    }

    @Override
    public void parseXml(XmlPullParser parser, String startingTag)
            throws IOException, XmlPullParserException {
        int eventType;
        do {
            eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                if (XmlUtil.getLocalName(parser).equals("Coverages")) {
                    // The helper is given the item tag, the enclosing tag and the item class.
                    // Other elements at this level are passed over.
                    coverages = XmlUtil.parseResultFromParser(parser, "Coverage", "Coverages", CoverageItem.class);
                }
            }
        }
        while (XmlUtil.isInElement(parser, eventType, startingTag));
    }
}
