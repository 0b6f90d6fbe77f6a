/*
 * Fetches attachment content through requests built by AttachmentServiceProvider and reports the
 * outcome through one of two callback interfaces. Each public fetch builds a PatientContext from
 * SessionState, runs the request, and sends its completion to a handler. The handler either
 * delivers inline bytes or, when only a blob resource ticket came back, starts a second download
 * through GeneratedBlobResourceWebServiceAPI. Scanned results are accepted only as PDFs, and
 * document results are returned as the response's Attachment with its data filled in. When data is
 * missing or the file type is not supported, onFailure is called with null, so a null error means
 * no service exception was available.
 */
package epic.mychart.android.library.attachments;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.documents.GeneratedBlobResourceWebServiceAPI;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.documentcenter.DocumentResponse;
import epic.mychart.android.library.messages.Attachment;
import epic.mychart.android.library.testresults.GetBlobScanResponse;
import epic.mychart.android.library.utilities.SessionState;

/**
 * Loads scanned attachment bytes and document attachments from MyChart web services.
 */
public final class AttachmentLoader {

    /**
     * Receives the raw bytes of a scanned attachment, or a failure whose exception can be null
     * when the problem was missing data rather than a service error.
     */
    public interface ByteArrayCallback {
        void onSuccess(byte[] data);

        void onFailure(WebServiceFailedException error);
    }

    /**
     * Receives the whole Attachment object with its data set, or a failure whose exception can be
     * null in the same way as ByteArrayCallback.
     */
    public interface AttachmentCallback {
        void onSuccess(Attachment attachment);

        void onFailure(WebServiceFailedException error);
    }

    /**
     * Requests a scanned attachment by blob key and order id and always asks the server for a blob
     * resource ticket (last argument true). Results reach callback only through the request's
     * listeners, and callback may be null.
     */
    public static void fetchAttachmentBytes(String blobScanKey, String orderId,
                                            final String externalOrganizationId, final ByteArrayCallback callback) {
        // The server, authentication and patient access are read from SessionState at call time,
        // so the request uses whatever session is current when this runs.
        PatientContext patientContext = ContextProvider.getInstance().createPatientContext(SessionState.getServer(), SessionState.getAuthenticateResponse(), SessionState.getCurrentPatientAccess());
        AttachmentServiceProvider.getInstance()
                .createBlobScanRequest(patientContext, blobScanKey, orderId, externalOrganizationId, true)
                .setCompleteListener(response -> handleBlobScanResponse(callback, patientContext, externalOrganizationId, (GetBlobScanResponse) response))
                .setErrorListener(e -> notifyBytesFailure(callback, e))
                .run();
    }

    /**
     * Requests a document by its identifier, and isKeyBasedEnc is sent as the UseSourceEncryption
     * parameter. A null or blank organization id sends IsExternal false; any other text sends
     * true.
     */
    public static void fetchDocumentAttachment(String dcsIdentifier, final String externalOrganizationId,
                                               boolean isKeyBasedEnc, final AttachmentCallback callback) {
        boolean isExternal = !StringUtils.isBlank(externalOrganizationId);
        PatientContext patientContext = ContextProvider.getInstance().createPatientContext(SessionState.getServer(), SessionState.getAuthenticateResponse(), SessionState.getCurrentPatientAccess());
        AttachmentServiceProvider.getInstance()
                .createDocumentRequest(patientContext, dcsIdentifier, externalOrganizationId, isExternal, isKeyBasedEnc, true)
                .setCompleteListener(response -> handleDocumentResponse(callback, patientContext, externalOrganizationId, (DocumentResponse) response))
                .setErrorListener(e -> notifyDocumentError(callback, e))
                .run();
    }

    /**
     * Success listener for the scan's ticket download; it has no null check because it is only
     * reached after handleBlobScanResponse has checked callback.
     */
    private static void deliverBytes(ByteArrayCallback callback, byte[] d) {
        callback.onSuccess(d);
    }

    /**
     * Error listener for the scan's ticket download; the caller sees onFailure(null), the same as
     * for a PDF with no data.
     */
    private static void notifyBytesEmpty(ByteArrayCallback callback, WebServiceFailedException e) {
        callback.onFailure(null);
    }

    /**
     * Accepts only PDF results, comparing the extension case-insensitively so "PDF" matches, and a
     * null extension fails. Inline data is used first; otherwise a nonblank ticket starts a second
     * download, and if there is neither, the call fails.
     */
    private static void handleBlobScanResponse(ByteArrayCallback callback,
                                               PatientContext patientContext,
                                               String externalOrganizationId,
                                               GetBlobScanResponse response) {
        // With a null callback the response is dropped and no ticket download is started.
        if (callback != null) {
            if ("pdf".equalsIgnoreCase(response.getFileExtension())) {
                // Inline bytes win even if a ticket was also returned.
                if (response.getData() != null) {
                    callback.onSuccess(response.getData());
                } else if (!StringUtils.isBlank(response.getBlobResourceTicket())) {
                    // The bytes were not inline, so download them with the blob resource ticket
                    GeneratedBlobResourceWebServiceAPI.getInstance()
                            .buildBlobResourceService(patientContext, response.getBlobResourceTicket(), externalOrganizationId)
                            .setCompleteListener(data -> deliverBytes(callback, data))
                            .setErrorListener(e -> notifyBytesEmpty(callback, e))
                            .run();
                } else {
                    // A PDF came back with neither inline bytes nor a ticket.
                    callback.onFailure(null);
                }
            } else {
                // Any other type, for example "jpg", is reported as a failure.
                callback.onFailure(null);
            }
        }
    }

    /**
     * Error listener for the first scan request; it forwards the service exception.
     */
    private static void notifyBytesFailure(ByteArrayCallback callback, WebServiceFailedException e) {
        if (callback != null) {
            callback.onFailure(e);
        }
    }

    /**
     * Stores the downloaded bytes on the response's Attachment first and then reads them back, so
     * a null download is reported as onFailure(null) and not as a success with empty data.
     */
    private static void deliverDocumentBytes(DocumentResponse response, AttachmentCallback callback,
                                             byte[] d) {
        response.getAttachment().setData(d);
        if (response.getAttachment().getData() == null) {
            callback.onFailure(null);
        } else {
            callback.onSuccess(response.getAttachment());
        }
    }

    /**
     * Error listener for the document's ticket download; it forwards the exception.
     */
    private static void notifyDocumentFailure(AttachmentCallback callback, WebServiceFailedException e) {
        if (callback != null) {
            callback.onFailure(e);
        }
    }

    /**
     * Three outcomes are possible. With no inline data and a nonblank ticket, a download fills the
     * Attachment. With no data and no ticket, the call fails. With inline data, the Attachment is
     * delivered at once. The code calls response.getAttachment() without a null check, so it must
     * be non-null.
     */
    private static void handleDocumentResponse(AttachmentCallback callback,
                                               PatientContext patientContext,
                                               String externalOrganizationId,
                                               DocumentResponse response) {
        if (callback != null) {
            response.getAttachment().setExtension(response.getAttachment().getExtension());
            // Inline data takes priority over a ticket, the same as in the scan path.
            if (response.getAttachment().getData() == null && !StringUtils.isBlank(response.getAttachment()
                    .getBlobResourceTicket())) {
                GeneratedBlobResourceWebServiceAPI.getInstance()
                        .buildBlobResourceService(patientContext, response.getAttachment().getBlobResourceTicket(), externalOrganizationId)
                        .setCompleteListener(data -> deliverDocumentBytes(response, callback, data))
                        .setErrorListener(e -> notifyDocumentFailure(callback, e))
                        .run();
            } else if (response.getAttachment().getData() == null) {
                callback.onFailure(null);
            } else {
                callback.onSuccess(response.getAttachment());
            }
        }
    }

    /**
     * Error listener for the first document request.
     */
    private static void notifyDocumentError(AttachmentCallback callback, WebServiceFailedException e) {
        if (callback != null) {
            callback.onFailure(e);
        }
    }
}
