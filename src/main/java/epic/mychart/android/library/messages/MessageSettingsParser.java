/*
 * Reads a settings XML element, keeping the medical advice header text and handing the
 * attachmentsettings child to an AttachmentSettings object that parses itself. Before parseXml
 * runs, the getters return an empty header and a fresh AttachmentSettings.
 */
package epic.mychart.android.library.messages;

import epic.mychart.android.library.custominterfaces.XmlItemParser;
import epic.mychart.android.library.utilities.XmlUtil;
import epic.mychart.android.library.utilities.StringValidator;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MessageSettingsParser implements XmlItemParser {
    private String medicalAdviceHeader = "";
    private AttachmentSettings attachmentSettings = new AttachmentSettings();

    //region Getters
    public AttachmentSettings getAttachmentSettings() {
        return attachmentSettings;
    }

    public String getMedicalAdviceHeader() {
        return medicalAdviceHeader;
    }
    //endregion

    //region XmlItemParser implementation
    @Override
    public void parseXml(XmlPullParser parser, String namespace) throws IOException, XmlPullParserException {
        // Events are read until XmlUtil.isInElement says the element has closed; other tags are
        // passed over.
        for (int event = parser.next(); XmlUtil.isInElement(parser, event, namespace); event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                switch (StringValidator.cleanString(XmlUtil.getLocalName(parser))) {
                    case "medicaladviceheader":
                        medicalAdviceHeader = parser.nextText();
                        break;
                    case "attachmentsettings":
                        // The nested parser gets the namespace Settings, not the caller's, and
                        // fills the same instance the getter returns.
                        attachmentSettings.parseXml(parser, "Settings");
                        break;
                }
            }
        }
    }
    //endregion
}
