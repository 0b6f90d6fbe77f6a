/*
 * Collects audit log entries in a list and posts them to the server's logAudit call as one XML
 * document. addEntry appends an entry and then calls flush. flush builds the document from every
 * listed entry, posts it without a progress indicator, and then empties the list, so entries
 * normally do not pile up between calls. drainEntries returns whatever is still listed and clears
 * the list.
 */
package epic.mychart.android.library.general;

import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.DictionaryCache;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A buffer for audit log entries.  Entries are sent to the server as soon as they are added.
 */
public class AuditLogBuffer {
    /**
     * Raw list that buildAuditXml reads as AuditLogEntry objects; flush and drainEntries empty it.
     */
    private final ArrayList entries = new ArrayList();

    private String buildAuditXml() {

        StringBuilder auditLogEntryStringBuilder = new StringBuilder();

        // Format into XML log entry
        auditLogEntryStringBuilder.append(DictionaryCache.openTagWithNamespace("AuditLog", CustomAsyncTask.Namespace.MyChart_2010_Service));
        auditLogEntryStringBuilder.append(DictionaryCache.openTag("Logs"));
        for(AuditLogEntry entry : (ArrayList<AuditLogEntry>) entries)
        {
            auditLogEntryStringBuilder.append(entry.toXmlString());
        }
        auditLogEntryStringBuilder.append(DictionaryCache.wrapEndTag("Logs"));
        // This TimeStamp records when the document is built and sits after the Logs block, apart
        // from each entry's own creation time.
        auditLogEntryStringBuilder.append(DictionaryCache.wrapElement("TimeStamp", DateUtil.formatDateType(null, new Date(), DateUtil.DateFormatType.SERVER)));
        auditLogEntryStringBuilder.append(DictionaryCache.wrapEndTag("AuditLog"));

        return auditLogEntryStringBuilder.toString();
    }

    public void addEntry(AuditLogEntry auditLogEntry) {
        entries.add(auditLogEntry);
        flush();
    }

    public List drainEntries() {
        ArrayList entries = new ArrayList(this.entries);
        this.entries.clear();
        return entries;
    }

    public int entryCount() {
        return entries.size();
    }

    /**
     * Posts the buffered entries to the server, then clears the buffer.
     */
    public void flush() {


        if (entryCount() > 0) {
            String auditLogEntryXml = buildAuditXml();

            CustomAsyncTask customAsyncTask = new CustomAsyncTask(null);
            customAsyncTask.setShowProgress(false);
            customAsyncTask.post2("logAudit", auditLogEntryXml);

            entries.clear();
        }
    }
}
