/*
 * Builds the SOAP body for the provider photo request in the MyChart_2016_Service namespace from a
 * provider id and an optional organization.
 */
package epic.mychart.android.library.images;

import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.SoapRequestBuilder;

import java.io.IOException;

/**
 * SOAP builder for GetProviderPhotoBlob web service call.
 */
public class ProviderBlobRequest {
    private String providerId;
    private OrganizationInfo organization;

    public ProviderBlobRequest(String providerId, OrganizationInfo organization) {
        this.providerId = providerId;
        this.organization = organization;
    }

    public String buildRequest() throws IOException {
        SoapRequestBuilder rb = new SoapRequestBuilder(CustomAsyncTask.Namespace.MyChart_2016_Service);
        rb.beginRequest();
        rb.startElement("GetProviderPhotoBlobRequest");
        rb.addParameter("SerID", this.providerId);
        // Organization id and external flag are sent only when an organization is given.
        if (this.organization != null) {
            rb.addParameter("OrganizationID", this.organization.getOrganizationID());
            rb.addParameter("IsExternal", String.valueOf(this.organization.isExternal()));
        }
        // Always asks for a blob resource ticket, which ImageLoader2 follows when no inline photo
        // comes back.
        rb.addParameter("UseBlobResourceTicket", String.valueOf(true));
        rb.endElement("GetProviderPhotoBlobRequest");
        rb.endRequest();
        return rb.toString();
    }
}
