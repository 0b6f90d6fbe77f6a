/*
 * Parses scheduling options from one XML element: a CanSchedule flag, an Error number and three
 * lists. Centers are read as Category items, departments as Department and providers as Provider,
 * each through XmlUtil.parseResultFromParser with its item and wrapper tag names. After the loop,
 * any list whose element was absent is replaced by an empty ServerList, so the getters return
 * non-null once parseXml has finished.
 */
package epic.mychart.android.library.scheduling;

import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.customobjects.ServerList;
import epic.mychart.android.library.custominterfaces.XmlItemParser;
import epic.mychart.android.library.sharedmodel.Department;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SchedulingOptionsParser implements XmlItemParser {

    private boolean canSchedule;
    private long error;
    private ServerList centers;
    private ServerList schedulingDepartments;
    private ServerList schedulingProviders;

    /**
     * Boolean.parseBoolean gives true only for "true" in any letter case. Anything else, including
     * null, gives false.
     */
    private void setCanSchedule(String value) {
        this.canSchedule = Boolean.parseBoolean(value);
    }
    /**
     * Text that is not a whole number falls back to 0, for example "42" gives 42 but "abc" or a
     * missing value gives 0.
     */
    private void setError(String value) {
        try {
            this.error = Long.parseLong(value);
        } catch (Exception e) {
            this.error = 0;
        }
    }

    /**
     * These return null if called before parseXml.
     */
    public ServerList getCenters() { return centers; }
    public ServerList getSchedulingDepartments() { return schedulingDepartments; }
    public ServerList getSchedulingProviders() { return schedulingProviders; }

    @Override
    public void parseXml(XmlPullParser parser, String parent) throws IOException, XmlPullParserException {
        String elementName;
        int eventType = parser.next();

        while (XmlUtil.isInElement(parser, eventType, parent)) {
            if (eventType == XmlPullParser.START_TAG) {
                elementName = XmlUtil.getLocalName(parser);

                if (elementName.equals("CanSchedule")) {
                    setCanSchedule(parser.nextText());
                }
                else if (elementName.equals("Centers")) {
                    // The wrapper tag name is passed so the helper reads until the Centers element
                    // closes, and each Center item becomes a Category.
                    centers = XmlUtil.parseResultFromParser(parser, "Center", "Centers", Category.class);
                }
                else if (elementName.equals("Error")) {
                    setError(parser.nextText());
                }
                else if (elementName.equals("SchedulingDepartments")) {
                    schedulingDepartments =
                            XmlUtil.parseResultFromParser(parser, "SchedulingDepartment",
                                    "SchedulingDepartments", Department.class);
                }
                else if (elementName.equals("SchedulingProviders")) {
                    schedulingProviders =
                            XmlUtil.parseResultFromParser(parser, "SchedulingProvider",
                                    "SchedulingProviders", Provider.class);
                }
            }
            eventType = parser.next();
        }
        // Absent lists become empty rather than null, so callers can iterate without a null check.
        if (centers == null) { centers = new ServerList(0); }
        if (schedulingDepartments == null) { schedulingDepartments = new ServerList(0); }
        if (schedulingProviders == null) { schedulingProviders = new ServerList(0); }
    }

}
