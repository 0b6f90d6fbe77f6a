/*
 * Parses the details of one appointment slot from XML through parseXml, the only way its private
 * setters are reached. Leaf elements become a date, a time, a length, flags and strings.
 * ReasonForVisit and VisitType go into Category objects. DepartmentInstructions and Resources
 * become lists built by XmlUtil.parseResultFromParser, and Warnings strings go into a fixed list.
 * After parsing, neither list field is left null.
 */
package epic.mychart.android.library.scheduling;

import epic.mychart.android.library.custominterfaces.XmlItemParser;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SlotDetails implements XmlItemParser {
    /**
     * Final and filled in place, so a caller holding the result of getReasonForVisit sees later
     * parses.
     */
    private final Category reasonForVisit;

    private boolean commentsRequired;

    private String copayAmount;
    private Date date;
    private String errorCode;
    /**
     * Stays null until parseXml either assigns a parsed list or falls back to an empty one.
     */
    private ArrayList departmentInstructions;

    // Whether or not this slot is for a remote visit
    private boolean isRemote;

    // The length of the slot
    private int length;
    /**
     * Same lifecycle as departmentInstructions; getResources returns null only before parseXml has
     * run.
     */
    private ArrayList resources;
    private String schedulingInstructions;
    private final Category visitType;

    // The time of the slot
    private Date time;
    /**
     * Final; it is handed to XmlUtil.readStringList instead of being reassigned, and parseXml
     * never clears it.
     */
    private final ArrayList warnings;

    public SlotDetails() {
        reasonForVisit = new Category();
        visitType = new Category();
        warnings = new ArrayList();
    }

    private void setCommentsRequired(String commentsRequired) {
        this.commentsRequired = Boolean.parseBoolean(commentsRequired);
    }

    private void setCopayAmount(String copayAmount) {
        this.copayAmount = copayAmount;
    }

    private void setDate(String date) {
        this.date = DateUtil.parseDate(date, DateUtil.DateFormatType.SERVER_DATE);
    }

    private void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Text that does not fit an int gives 0: "30" stores 30, while "", "abc", null or "2147483648"
     * throw and the catch stores 0.
     */
    private void setLength(String length) {
        try {
            this.length = Integer.parseInt(length);
        }catch (Exception e){
            this.length = 0;
        }
    }

    private void setIsRemote(String isRemote) {
        this.isRemote = Boolean.parseBoolean(isRemote);
    }

    private void setSchedulingInstructions(String schedulingInstructions) {
        this.schedulingInstructions = schedulingInstructions;
    }

    /**
     * Uses DateUtil's SERVER_TIME format. The date comes separately from the Date element with
     * SERVER_DATE, so the two fields are set independently.
     */
    private void setTime(String time) {
        this.time = DateUtil.parseDate(time, DateUtil.DateFormatType.SERVER_TIME);
    }

    public Date getDate() {
        return date;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public Category getReasonForVisit() {
        return reasonForVisit;
    }

    /**
     * Returns the raw list typed as DepartmentAndProviderParser items, which matches the class
     * passed to parseResultFromParser for Resources.
     */
    public ArrayList<DepartmentAndProviderParser> getResources() {
        return resources;
    }

    public String getSchedulingInstructions() {
        return schedulingInstructions;
    }

    public Date getTime() {
        return time;
    }

    public ArrayList getWarnings() {
        return warnings;
    }

    public boolean isCommentsRequired() {
        return commentsRequired;
    }


    @Override
    public void parseXml(XmlPullParser parser, String endtag) throws IOException, XmlPullParserException {

        // The loop runs until the endtag close tag; unrecognised elements are skipped one event at
        // a time.
        for (int eventType = parser.next(); XmlUtil.isInElement(parser, eventType, endtag); eventType = parser.next()) {
            if (eventType == XmlPullParser.START_TAG) {
                String tagName = XmlUtil.getLocalName(parser);
                if (tagName.equals("CommentsRequired")) {
                    setCommentsRequired(parser.nextText());
                } else if (tagName.equals("CopayAmount")) {
                    setCopayAmount(parser.nextText());
                } else if (tagName.equals("Date")) {
                    setDate(parser.nextText());
                } else if (tagName.equals("DepartmentInstructions")) {
                    // The item tag DepartmentInstruction and the container tag
                    // DepartmentInstructions tell the helper which elements to collect and where
                    // to stop. A second such element replaces the list instead of adding to it.
                    departmentInstructions = XmlUtil.parseResultFromParser(parser, "DepartmentInstruction", "DepartmentInstructions", SchedulingInfoParser.class).getItems();
                } else if (tagName.equals("ErrorCode")) {
                    setErrorCode(parser.nextText());
                } else if (tagName.equals("IsRemote")) {
                    setIsRemote(parser.nextText());
                } else if (tagName.equals("Length")) {
                    setLength(parser.nextText());
                } else if (tagName.equals("ReasonForVisit")) {
                    reasonForVisit.parseXml(parser, "ReasonForVisit");
                } else if (tagName.equals("Resources")) {
                    // Collects each AppointmentResourceWithDepartmentDetails element up to the
                    // Resources close tag.
                    resources = XmlUtil.parseResultFromParser(parser, "AppointmentResourceWithDepartmentDetails", "Resources", DepartmentAndProviderParser.class).getItems();
                } else if (tagName.equals("SchedulingInstructions")) {
                    setSchedulingInstructions(parser.nextText());
                } else if (tagName.equals("Time")) {
                    setTime(parser.nextText());
                } else if (tagName.equals("VisitType")) {
                    visitType.parseXml(parser, "VisitType");
                } else if (tagName.equals("Warnings")) {
                    // Gets the current eventType and the Warnings end tag, and writes into the
                    // final warnings list instead of returning a new one.
                    XmlUtil.readStringList(parser, eventType, warnings, "Warnings");
                }
            }
        }

        // Never leave the lists null
        if (departmentInstructions == null) {
            departmentInstructions = new ArrayList();
        }
        // Without this fallback, a response with no Resources element would make getResources
        // return null.
        if (resources == null) {
            resources = new ArrayList();
        }
    }
}
