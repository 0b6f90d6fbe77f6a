/*
 * Reads allergies out of an XML pull stream. parseXml steps through events until XmlUtil reports
 * that the caller's parent element has ended. On an allergies start tag, matched in any case, it
 * lets XmlUtil read the Allergy items. getAllergies returns the same list instance that each parse
 * refills.
 */
package epic.mychart.android.library.healthsummary;

import epic.mychart.android.library.custominterfaces.XmlItemParser;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AllergiesXmlParser implements XmlItemParser {
    private ArrayList<Allergy> allergies;

    public AllergiesXmlParser() {
        allergies = new ArrayList<>();
    }

    public ArrayList<Allergy> getAllergies() {
        return allergies;
    }

    @Override
    public void parseXml(XmlPullParser parser, String parentTagName) throws IOException, XmlPullParserException {
        int eventType = parser.next();
        while (XmlUtil.isInElement(parser, eventType, parentTagName)) {
            if (eventType == XmlPullParser.START_TAG) {
                if (XmlUtil.getLocalName(parser).equalsIgnoreCase("allergies")) {
                    // Clearing first makes a repeated allergies element replace the earlier items
                    // rather than add to them.
                    allergies.clear();
                    allergies.addAll(XmlUtil.parseResultFromParser(parser, "Allergy", "Allergies",
                            Allergy.class).getItems());
                }
            }

            eventType = parser.next();
        }
    }
}
