package epic.mychart.android.library.attachments;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

/**
 * Service interface for retrieving MyChart attachments.
 */
public interface AttachmentService {

    /**
     * Creates a web service to perform a document request
     */
    IWebService createDocumentRequest(PatientContext patientContext, String dcsIdentifier, String externalOrganizationId, boolean isExternal, boolean isKeyBasedEnc, boolean useBlobResourceTicket);

    /**
     * Creates a web service to perform a scanned attachment request.
     */
    IWebService createBlobScanRequest(PatientContext patientContext, String blobScanKey, String orderId, String externalOrganizationId, boolean useBlobResourceTicket);

}
