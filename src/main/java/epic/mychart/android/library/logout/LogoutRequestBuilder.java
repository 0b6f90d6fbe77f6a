/*
 * Builds the XML body of a logout SOAP request. The constructor stores the timestamp. build() then
 * writes a LogoutRequest element with that timestamp, the numeric logout log type, the put action
 * code and a fixed "Logout" comment. It adds any queued audit entries and returns the serialized
 * text.
 */
package epic.mychart.android.library.logout;

import com.brivitra.patientengagement.core.utilities.AuditUtil;

import epic.mychart.android.library.general.AuditLogEntry;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.SoapRequestBuilder;

import java.io.IOException;
import java.util.List;

/**
 * RequestBuilder for formatting a logout web request. If there are any logging messages to be sent to server, they will be added to this request.
 */
public class LogoutRequestBuilder {

    private String timeStamp;
    /**
     * Entries to embed under LogoutAuditItems. Every element must be an AuditLogEntry, because
     * build() casts each one and any other type throws ClassCastException. A null or empty list
     * means no audit block is written.
     */
    private List auditItems;

    public LogoutRequestBuilder(String timeStamp) {
        this.timeStamp = timeStamp;
        auditItems = null;
    }

    public String build() throws IOException {
        SoapRequestBuilder builder = new SoapRequestBuilder(CustomAsyncTask.Namespace.MyChart_2018_Service);

        builder.startDocument();
        builder.startElement("LogoutRequest");
        builder.addElement("TimeStamp", timeStamp);
        // Type and Action carry the numeric codes of the enum values, converted to strings, not
        // the enum names.
        builder.addElement("Type", String.valueOf(AuditUtil.LogType.Logout.getValue()));
        builder.addElement("Action", String.valueOf(AuditUtil.CommandActionType.Put.getValue()));
        builder.addElement("Comment", "Logout");

        // The wrapper is written only when at least one entry exists, so an empty list produces no
        // empty LogoutAuditItems element.
        if (auditItems != null && auditItems.size() > 0) {
            builder.startElement("LogoutAuditItems");
            for (Object auditItem : auditItems) {
                AuditLogEntry item = (AuditLogEntry) auditItem;
                item.writeXml(builder);
            }
            builder.endElement("LogoutAuditItems");
        }
        // Elements are closed in the reverse order they were opened, and both must be closed
        // before endDocument.
        builder.endElement("LogoutRequest");

        builder.endDocument();
        return builder.toString();
    }
}
