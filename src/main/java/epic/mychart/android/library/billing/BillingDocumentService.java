/*
 * Contract for building, but not sending, the web service call that fetches one billing document;
 * BillingDocumentServices supplies the default implementation.
 */
package epic.mychart.android.library.billing;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

public interface BillingDocumentService {
    IWebService<GetBillingDocumentResponse> createService(PatientContext patientContext, String blobKey, String docType, String docId, String billSys, String earId, String pesId, boolean useBlobResourceTicket);
}
