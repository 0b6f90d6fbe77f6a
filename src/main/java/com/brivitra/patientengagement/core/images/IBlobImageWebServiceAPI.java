package com.brivitra.patientengagement.core.images;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

/**
 * Set of definitions for calling web services that can be defined using the web services specification
 */
/* package */interface IBlobImageWebServiceAPI {

    /**
     * Builds a web service for the GetProviderBlobPhoto service call
     * @param inContext The patient context to be used in creating the web service
     * @param inSerID The provider's serId for the provider photo. If the provider ID is encrypted, this must be the encrypted serId
     * @param inOrganizationID The organization ID if this is an External source
     * @param inIsExternal Indicate whether or not the provider search was performed on an external source
     * @param inIsSerIdEncrypted Indicate whether or not the serId is encrypted
     * @param inUseBlobResourceTicket Indicate if the BLOB should be returned as a blob resource
     * @return A WebService ready to be executed. Associated with ProviderBlobPhotoResponse
     */
    IWebService buildService(PatientContext inContext, String inSerID, String inOrganizationID, boolean inIsExternal, boolean inIsSerIdEncrypted, boolean inUseBlobResourceTicket);
}
