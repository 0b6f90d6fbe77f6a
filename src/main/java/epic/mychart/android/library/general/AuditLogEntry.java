/*
 * Records one audit event when it is constructed: an account ID from SessionState, a
 * server-formatted timestamp, the log and action types, and a comment prefixed with the Android
 * release and device model. All values are final. An entry can be serialized two ways: toXmlString
 * gives the string that AuditLogBuffer assembles, and writeXml writes to a SoapRequestBuilder.
 * Both emit a WPLog element with the same five children in the same order.
 */
package epic.mychart.android.library.general;

import com.brivitra.patientengagement.core.utilities.AuditUtil;

import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.DictionaryCache;
import epic.mychart.android.library.utilities.SessionState;
import epic.mychart.android.library.utilities.SoapRequestBuilder;

import java.io.IOException;
import java.util.Date;

/**
 * An entry class for the audit log.
 */
public class AuditLogEntry {
    private final String accountId;
    private final String timestamp;
    private final AuditUtil.CommandActionType actionType;
    private final AuditUtil.LogType logType;
    private final String comment;

    public String getAccountId() {
        return accountId;
    }

    /**
     * When useUserAccountId is true the user account ID is used instead of the current account ID;
     * the three-argument constructor passes false.
     */
    public AuditLogEntry(AuditUtil.LogType logType, AuditUtil.CommandActionType actionType, String comment, boolean useUserAccountId) {
        //Get the account ID using cached data
        if (useUserAccountId) {
            this.accountId = SessionState.getUserAccountId();
        } else {
            this.accountId = SessionState.getCurrentAccountId();
        }

        //Grab the current time for our timestamp
        Date currentDate = new Date();
        this.timestamp = DateUtil.formatDateType(null, currentDate, DateUtil.DateFormatType.SERVER);

        this.actionType = actionType;
        this.logType = logType;
        // With release 13, model M1 and comment "Opened", the stored comment is "Android 13 M1
        // Opened".
        this.comment = String.format("Android %s %s %s", android.os.Build.VERSION.RELEASE, android.os.Build.MODEL, comment);
    }

    public AuditLogEntry(AuditUtil.LogType logType, AuditUtil.CommandActionType actionType, String comment) {

        this(logType, actionType, comment, false);
    }

    public String toXmlString() {
        String auditXml = "";

        auditXml += DictionaryCache.openTag("WPLog");

        auditXml += DictionaryCache.wrapElement("AccountID", accountId);
        auditXml += DictionaryCache.wrapElement("TimeStamp", timestamp);
        // Type and Action hold the enum's getValue result as text, not the enum name.
        auditXml += DictionaryCache.wrapElement("Type", String.valueOf(logType.getValue()));
        auditXml += DictionaryCache.wrapElement("Action", String.valueOf(actionType.getValue()));
        auditXml += DictionaryCache.wrapElement("Comment", comment);

        auditXml += DictionaryCache.wrapEndTag("WPLog");

        return auditXml;
    }

    /**
     * Unlike toXmlString, every tag here is written with the MyChart_2010_Service namespace, so
     * keep the two element lists in step when changing either one.
     */
    public void writeXml(SoapRequestBuilder soapBuilder) throws IOException {
        soapBuilder.writeStartTag("WPLog", CustomAsyncTask.Namespace.MyChart_2010_Service);
        soapBuilder.writeElement("AccountID", accountId, CustomAsyncTask.Namespace.MyChart_2010_Service);
        soapBuilder.writeElement("TimeStamp", timestamp, CustomAsyncTask.Namespace.MyChart_2010_Service);
        soapBuilder.writeElement("Type", String.valueOf(logType.getValue()), CustomAsyncTask.Namespace.MyChart_2010_Service);
        soapBuilder.writeElement("Action", String.valueOf(actionType.getValue()), CustomAsyncTask.Namespace.MyChart_2010_Service);
        soapBuilder.writeElement("Comment", comment, CustomAsyncTask.Namespace.MyChart_2010_Service);
        soapBuilder.writeEndTag("WPLog", CustomAsyncTask.Namespace.MyChart_2010_Service);
    }
}
