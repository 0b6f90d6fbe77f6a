/*
 * Builds an EVisit from the child elements of one XML element by pulling events forward until
 * XmlUtil.isInElement stops returning true for the given end tag. Each recognised child's text
 * goes to the matching EVisit setter, and any other element is passed over.
 */
package epic.mychart.android.library.appointments.Models;

import com.brivitra.patientengagement.todo.models.EVisit;

import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class EVisitParser {

    /**
     * The first step calls next(), so the parser should be sitting on the opening tag of the
     * element being read. Setters are called only for children that appear, so EVisit keeps
     * whatever values its own constructor gives for absent ones.
     */
    public static EVisit parse(XmlPullParser xpp, String endTag) throws IOException, XmlPullParserException {
        EVisit eVisit = new EVisit();
        int event = xpp.next();
        String tag;
        while(XmlUtil.isInElement(xpp, event, endTag)) {
            if (event == XmlPullParser.START_TAG) {
                // Lowercasing with Locale.US makes the match case-insensitive and independent of
                // the device locale, so "ReasonForVisit" and "REASONFORVISIT" both match.
                tag = XmlUtil.getLocalName(xpp).toLowerCase(Locale.US);
                if (tag.equals("reasonforvisit")) {
                    eVisit.setReasonForVisit(xpp.nextText());
                } else if (tag.equals("reasonforvisitid")) {
                    eVisit.setReasonForVisitId(xpp.nextText());
                } else if (tag.equals("hasresponsibleprovider")) {
                    // Boolean.valueOf yields true only for the text "true" in any letter case. Any
                    // other text, including an empty element, becomes false.
                    eVisit.setHasResponsibleProvider(Boolean.valueOf(xpp.nextText()));
                } else if (tag.equals("hasunreadresponse")) {
                    eVisit.setHasUnreadResponse(Boolean.valueOf(xpp.nextText()));
                } else if (tag.equals("hasanyresponse")) {
                    eVisit.setHasAnyResponse(Boolean.valueOf(xpp.nextText()));
                } else if (tag.equals("hasdeletedresponse")) {
                    eVisit.setHasDeletedResponse(Boolean.valueOf(xpp.nextText()));
                } else if (tag.equals("isproviderinitiated")) {
                    eVisit.setIsProviderInitiated(Boolean.valueOf(xpp.nextText()));
                }
            }
            // nextText leaves the parser on the child's END_TAG, so this next() moves on to the
            // following sibling or to the end tag.
            event = xpp.next();
        }
        return eVisit;
    }
}
