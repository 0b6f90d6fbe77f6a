package com.brivitra.patientengagement.core.images;

import android.net.Uri;

import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

/**
* Instances of it hold the different implementations for the functions in the BlobImageWebServiceAPI
*/
public class GeneratedBlobImageWebServiceAPI{
    /**
     * Created lazily on first getInstance call. The null check is not synchronized, so two threads
     * racing here can each build an instance; the implementation holds no state, so either one
     * works.
     */
    private static IBlobImageWebServiceAPI instance = null;

    public static IBlobImageWebServiceAPI getInstance(){
        if (instance == null){
            instance = new BlobImageWebServiceAPIImpl();
        }
        return instance;
    }

    /**
     * Implementation of the BlobImageWebServiceAPI that communicates to MyChart
     */
    private static class BlobImageWebServiceAPIImpl implements IBlobImageWebServiceAPI {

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
        @Override public IWebService buildService(PatientContext inContext, String inSerID, String inOrganizationID, boolean inIsExternal, boolean inIsSerIdEncrypted, boolean inUseBlobResourceTicket)
        {
            // The response is parsed into ProviderBlobPhotoResponse by the JSON response processor
            // set below.
            IWebService outWebService = new WebService<ProviderBlobPhotoResponse>(false);
            final Uri.Builder uri = new Uri.Builder();
            String apiUrl = null;
            // The base URL is resolved in order: patient, then user, then the global UrlProvider.
            // Each later source is used only when the earlier one gave a blank URL.
            if(inContext != null)
            {
                if(inContext.getPatient() != null)
                {
                    apiUrl = inContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if(com.brivitra.patientengagement.core.utilities.StringUtils.isBlank(apiUrl) && (inContext.getUser() != null))
                {
                    apiUrl = inContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            if(com.brivitra.patientengagement.core.utilities.StringUtils.isBlank(apiUrl))
            {
                apiUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }
            // The suffix is appended without a separator. For example, a base of ".../api" becomes
            // ".../api_2016" before the path segments are added.
            apiUrl +="_2016";
            uri.encodedPath(apiUrl);
            String encodedPathSegment = "{PatientIndex}/Shared/GetProviderBlobPhoto";
            // The placeholder is replaced only when the patient carries a patient index. Otherwise
            // the literal "{PatientIndex}" text stays in the path.
            if(inContext != null && inContext.getPatient() instanceof IPEPatientIndex)
            {
                encodedPathSegment = encodedPathSegment.replace("{PatientIndex}", ""+((IPEPatientIndex)inContext.getPatient()).getPatientIndex());
            }
            uri.appendEncodedPath(encodedPathSegment);
            outWebService.setUrl(uri.build().toString());
            outWebService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            // Without a user, the request is sent with no Authorization header at all.
            if(inContext != null && inContext.getUser() != null)
            {
                outWebService.setAuthorization("MyChart " + inContext.getUser().getToken(TokenType.MyChart));
            }
            // Each header is added only when its source object exists, so a null context yields a
            // request with only the user agent set.
            if(inContext != null){
                if(inContext.getUser() != null){
                    outWebService.addHeader("X-Epic-Locale", inContext.getUser().getCommandLocaleString());
                    outWebService.addHeader("X-Epic-DeviceID", inContext.getUser().getDeviceID());
                }
                if(inContext.getOrganization() != null){
                    outWebService.addHeader("X-Epic-WebsiteName", inContext.getOrganization().getWebsiteName());
                }
            }
            outWebService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            outWebService.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, ProviderBlobPhotoResponse.class, inContext));
            //Set the parameter variables in the web service
            outWebService.putParameter("SerID", inSerID);
            // Parameters are put even when null. For example, inOrganizationID is null for
            // non-external providers.
            outWebService.putParameter("OrganizationID", inOrganizationID);
            outWebService.putParameter("IsExternal", inIsExternal);
            outWebService.putParameter("IsSerIdEncrypted", inIsSerIdEncrypted);
            outWebService.putParameter("UseBlobResourceTicket", inUseBlobResourceTicket);
            return outWebService;
        }
    }
}
