/*
 * Reads a scheduling preferences element from an XML pull parser into fields, stopping at the
 * close tag named by endtag. Nested Error and VisitType elements are handed to a Category and a
 * SchedulingResource, which consume them. The other elements arrive as text and go through string
 * setters that convert them. Only the parsed visit type is exposed, through getDetails.
 */
package epic.mychart.android.library.scheduling;

import epic.mychart.android.library.custominterfaces.XmlItemParser;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SchedulingPreferences implements XmlItemParser {
    /**
     * Created once in the constructor and filled in place by parseXml, never replaced.
     */
    private final Category error;
    /**
     * Holds the VisitType element; it keeps its empty-string defaults if that element never
     * appears.
     */
    private final SchedulingResource details;
    private long schedulingPreferenceLogic;
    private boolean verifyDemographics;
    private boolean verifyInsurance;
    private boolean verifyRel;

    public SchedulingPreferences() {
        error = new Category();
        details = new SchedulingResource();
    }

    public SchedulingResource getDetails() {
        return details;
    }

    /**
     * A value that does not parse as a long gives -1: "12" stores 12, but "abc", "" or null makes
     * Long.parseLong throw, and the catch stores -1.
     */
    public void setSchedulingPreferenceLogic(String schedulingPreferenceLogic) {
        try {
            this.schedulingPreferenceLogic = Long.parseLong(schedulingPreferenceLogic);
        }catch(Exception e){
            this.schedulingPreferenceLogic = -1;
        }
    }

    /**
     * Boolean.parseBoolean gives true only for "true" in any letter case; "yes", "1", "" and null
     * all give false.
     */
    public void setVerifyDemographics(String verifyDemographics) {
        this.verifyDemographics = Boolean.parseBoolean(verifyDemographics);
    }

    public void setVerifyInsurance(String verifyInsurance) {
        this.verifyInsurance = Boolean.parseBoolean(verifyInsurance);
    }

    public void setVerifyRel(String verifyRel) {
        this.verifyRel = Boolean.parseBoolean(verifyRel);
    }

    @Override
    public void parseXml(XmlPullParser parser, String endtag) throws IOException, XmlPullParserException {
        // Moves off the current event before the loop tests it, so the loop starts inside the
        // element.
        int eventType = parser.next();

        // Ends at the endtag close tag, so an element this class does not recognise is stepped
        // over event by event.
        while (XmlUtil.isInElement(parser, eventType, endtag)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tagName = XmlUtil.getLocalName(parser);

                if (tagName.equals("Error")) {
                    // The nested parser gets its own tag name as its end tag, so it consumes
                    // through the matching close tag and returns control here.
                    error.parseXml(parser, "Error");
                } else if (tagName.equals("SchedulingPreferenceLogic")) {
                    setSchedulingPreferenceLogic(parser.nextText());
                } else if (tagName.equals("VerifyDemographics")) {
                    setVerifyDemographics(parser.nextText());
                } else if (tagName.equals("VerifyInsurance")) {
                    setVerifyInsurance(parser.nextText());
                } else if (tagName.equals("VerifyREL")) {
                    setVerifyRel(parser.nextText());
                } else if (tagName.equals("VisitType")) {
                    details.parseXml(parser, "VisitType");
                }
            }
            // After nextText or a nested parse, the parser sits on that element's end tag, and
            // this call moves past it.
            eventType = parser.next();
        }
    }
}
