package com.brivitra.patientengagement.core.utilities.documents;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

/**
 * Methods that return webservices that access the blob resource apis
*
*/
public interface IBlobResourceWebServiceAPI {

    /**
     * Build web service for Utilities.getBlobResource
     *
     * @param context The patient context used for the request
     * @param blobResourceTicket Blob resource ticket sent with the request
     * @param externalOrganizationId External organization ID sent with the request
     * @return An IWebService object for getting blob resources
     *
     */
    IWebService<byte[]> buildBlobResourceService(PatientContext context, String blobResourceTicket, String externalOrganizationId);


    /**
     * Builds the same getBlobResource request scoped to a user instead of a patient. The URL has
     * no patient index segment, and the base URL comes from the user or the app-wide provider.
     */
    IWebService<byte[]> buildBlobResourceServiceForUser(UserContext context, String blobResourceTicket, String externalOrganizationId);

}
