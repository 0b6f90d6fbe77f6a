/*
 * Declares how a service for fetching one document is built, given a patient context, document and
 * organization IDs, and three request flags.
 */
package com.brivitra.patientengagement.core.utilities.documents;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.documents.models.DocumentResponse;
import com.brivitra.patientengagement.core.webservice.IWebService;

public interface IAttachmentWebServiceAPI {
    /**
     * The shown implementation returns a configured service without sending it.
     */
    IWebService<DocumentResponse> buildAttachmentService(PatientContext context, String dcsId, String orgId, boolean isExternal, boolean useSourceEncryption, boolean useBlobResourceTicket);
}
