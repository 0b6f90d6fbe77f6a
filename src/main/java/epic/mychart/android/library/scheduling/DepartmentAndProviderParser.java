/*
 * Reads one XML element and hands its Department and Provider child elements to the department and
 * provider objects this parser creates, which the getters then expose. The loop calls next() until
 * XmlUtil.isInElement says the parent has ended, and other child tags are passed over.
 */
package epic.mychart.android.library.scheduling;

import epic.mychart.android.library.custominterfaces.XmlItemParser;
import epic.mychart.android.library.sharedmodel.Department;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DepartmentAndProviderParser implements XmlItemParser {

    /**
     * Created with the parser, so the getters never return null. A second Department or Provider
     * element is parsed into the same object.
     */
    private final Department department = new Department();
    private final Provider provider = new Provider();

    public Department getDepartment() { return department; }
    public Provider getProvider() { return provider; }

    @Override
    public void parseXml(XmlPullParser parser, String parent) throws IOException, XmlPullParserException {
        // Steps past the event the caller left the parser on before the loop tests anything.
        int eventType = parser.next();
        while (XmlUtil.isInElement(parser, eventType, parent)) {
            if (eventType == XmlPullParser.START_TAG) {
                String nodeName = XmlUtil.getLocalName(parser);
                if ( nodeName.equals("Department")) {
                    department.parseXml(parser, "Department");
                }
                else if ( nodeName.equals("Provider") ) {
                    provider.parseXml(parser, "Provider");
                }
            }
            eventType = parser.next();
        }
    }

}
