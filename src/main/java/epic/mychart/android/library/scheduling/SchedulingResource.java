/*
 * Holds one schedulable item, such as the VisitType element of SchedulingPreferences. It keeps the
 * item's identifiers, texts, a can-schedule flag and an allowed start and end date. parseXml walks
 * child elements until the endtag close tag and passes each text to a public setter that converts
 * it. Only the can-schedule flag and the two dates have getters here.
 */
package epic.mychart.android.library.scheduling;

import epic.mychart.android.library.custominterfaces.XmlItemParser;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SchedulingResource implements XmlItemParser {
    private boolean canSchedule;
    private String externalId;
    private String id;
    private boolean isAdvanced;
    private String myChartInstructions;
    private String name;
    private String preVisitForm;
    private String preVisitLqf;
    /**
     * Both dates stay null until their elements are parsed; the constructor gives them no default.
     */
    private Date allowedEndDate;
    private Date allowedStartDate;

    /**
     * String fields start as "" so an element missing from the XML leaves an empty string rather
     * than null.
     */
    public SchedulingResource() {
        id = "";
        name = "";
        externalId = "";
        myChartInstructions = "";
        preVisitForm = "";
        preVisitLqf = "";
    }

    public boolean isCanSchedule() {
        return canSchedule;
    }

    public Date getAllowedEndDate() {
        return allowedEndDate;
    }

    public Date getAllowedStartDate() {
        return allowedStartDate;
    }

    /**
     * Any text other than "true", ignoring case, stores false; this includes an empty element or a
     * misspelled value.
     */
    public void setIsAdvanced(String isAdvanced) {
        this.isAdvanced = Boolean.parseBoolean(isAdvanced);
    }

    public void setAllowedEndDate(String allowedEndDate) {
        // The text is read with DateUtil's SERVER_DATE format and replaces any earlier value.
        this.allowedEndDate = DateUtil.parseDate(allowedEndDate, DateUtil.DateFormatType.SERVER_DATE);
    }

    public void setAllowedStartDate(String allowedStartDate) {
        this.allowedStartDate = DateUtil.parseDate(allowedStartDate, DateUtil.DateFormatType.SERVER_DATE);
    }

    public void setCanSchedule(String canSchedule) {
        this.canSchedule = Boolean.parseBoolean(canSchedule);
    }

    /**
     * Stored as given, so a caller passing null directly replaces the "" default.
     */
    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMyChartInstructions(String myChartInstructions) {
        this.myChartInstructions = myChartInstructions;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPreVisitForm(String preVisitForm) {
        this.preVisitForm = preVisitForm;
    }

    public void setPreVisitLqf(String preVisitLqf) {
        this.preVisitLqf = preVisitLqf;
    }

    @Override
    public void parseXml(XmlPullParser parser, String endtag) throws IOException, XmlPullParserException {
        // Works the same way as the while loop in SchedulingPreferences: one parser.next per step
        // until the endtag close tag, with nextText consuming each recognised leaf element.
        for (int eventType = parser.next(); XmlUtil.isInElement(parser, eventType, endtag); eventType = parser.next()) {
            if (eventType == XmlPullParser.START_TAG) {
                String tagName = XmlUtil.getLocalName(parser);
                // Tag names are compared case-sensitively. A repeated tag overwrites the earlier
                // value, so the last occurrence wins.
                if (tagName.equals("ID")) {
                    setId(parser.nextText());
                } else if (tagName.equals("Name")) {
                    setName(parser.nextText());
                } else if (tagName.equals("AllowedEndDate")) {
                    // The end date is handled before the start date, but each tag sets only its
                    // own field, so element order in the XML does not matter.
                    setAllowedEndDate(parser.nextText());
                } else if (tagName.equals("AllowedStartDate")) {
                    setAllowedStartDate(parser.nextText());
                } else if (tagName.equals("CanSchedule")) {
                    setCanSchedule(parser.nextText());
                } else if (tagName.equals("ExternalID")) {
                    setExternalId(parser.nextText());
                } else if (tagName.equals("IsAdvanced")) {
                    setIsAdvanced(parser.nextText());
                } else if (tagName.equals("MyChartInstructions")) {
                    setMyChartInstructions(parser.nextText());
                } else if (tagName.equals("PreVisitForm")) {
                    setPreVisitForm(parser.nextText());
                } else if (tagName.equals("PreVisitLQF")) {
                    setPreVisitLqf(parser.nextText());
                }
            }
        }
    }
}
