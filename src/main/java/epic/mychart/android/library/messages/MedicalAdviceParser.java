/*
 * Walks the children of the current XML element until endElement closes it. A Settings child goes
 * to the MessageComposeSettings object, and the text of a MedicalAdviceHeader child is kept;
 * callers read both through the getters once parseXml returns. The switch compares the cleaned
 * local name with lowercase labels and skips any other element.
 */
package epic.mychart.android.library.messages;

import epic.mychart.android.library.custominterfaces.XmlItemParser;
import epic.mychart.android.library.utilities.TextUtils2;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses the compose settings and the medical advice header of a message settings response
 */
public class MedicalAdviceParser implements XmlItemParser {
    private MessageComposeSettings settings = new MessageComposeSettings();
    /**
     * Starts empty so the getter returns an empty string, not null, when the response has no
     * header element.
     */
    private String medicalAdviceHeader = "";

    public String getMedicalAdviceHeader() {
        return medicalAdviceHeader;
    }

    public MessageComposeSettings getSettings() {
        return settings;
    }

    @Override
    public void parseXml(XmlPullParser parser, String endElement) throws IOException, XmlPullParserException {
        String initialText;
        int eventType = parser.next();

        while (XmlUtil.isInElement(parser, eventType, endElement)) {
            if (eventType == XmlPullParser.START_TAG) {
                switch (TextUtils2.cleanString(XmlUtil.getLocalName(parser))) {
                    case "settings":
                        settings.parseXml(parser, "Settings");
                        break;
                    case "medicaladviceheader":
                        // nextText leaves the parser on the header's end tag, so the next() at the
                        // end of the loop moves past it.
                        initialText = parser.nextText();
                        medicalAdviceHeader = initialText;
                        break;
                }
            }

            eventType = parser.next();
        }
    }
}
