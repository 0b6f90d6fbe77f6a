package epic.mychart.android.library.campaigns;

import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.SoapRequestBuilder;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.XmlObjectHandler;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.List;

/**
 * A service class for interacting with the CampaignsService web service.
 */
public final class CampaignsService {
    /**
     * Audits a campaign.
     *
     * @param campaignId
     *      The ID for the campaign for which to audit the action.
     * @param action
     *      The action taken on the campaign.
     */
    public static void auditCampaign(final String campaignId, final CampaignAuditAction action) {
        CustomAsyncTask customAsyncTask = new CustomAsyncTask(null, null);
        customAsyncTask.setShowProgress(false);
        try {
            customAsyncTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);
            customAsyncTask.post("Campaigns/AuditCampaigns", buildAuditCampaignsRequest(campaignId, action), Session.getCurrentUserIndex());
        } catch(IOException ex) {
            // Failures are ignored.
        }
    }

    /**
     * Dismisses a campaign.
     *
     * @param campaignId
     *      The ID for the campaign to dismiss.
     */
    public static void dismissCampaign(final String campaignId) {
        CustomAsyncTask customAsyncTask = new CustomAsyncTask(null, null);
        customAsyncTask.setShowProgress(false);
        try {
            customAsyncTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);
            customAsyncTask.post("Campaigns/DismissCampaign", buildDismissCampaignRequest(campaignId), Session.getCurrentUserIndex());
        } catch(IOException ex) {
            // Failures are ignored.
        }
    }

    /**
     * Gets the details associated with a campaign.
     *
     * @param campaignId
     *      The ID of the campaign for which to get details.
     * @param callback
     *      The callback to run on completion.
     */
    public static void getCampaignDetail(final String campaignId, final CampaignDetailCallback callback) {
        CustomAsyncTask customAsyncTask = new CustomAsyncTask(null, new XmlObjectHandler() {
            @Override
            public void writeObject(Object o) {
                parseCampaignDetail((String)o);
            }

            @Override
            public void onError(ServerResponse response) {
                callback.onError();
            }

            private void parseCampaignDetail(String parseResponse) {
                // If parsing yields null, this throws before reaching the callback.
                CampaignDetailResponse campaignDetailResponse = XmlUtil.parseSingle(parseResponse, "GetCampaignDetailResponse", CampaignDetailResponse.class);

                if (callback != null) {
                    callback.onSuccess(campaignDetailResponse.getCampaignDetail());
                }
            }
        });
        customAsyncTask.setShowProgress(false);
        try {
            customAsyncTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);
            customAsyncTask.post("Campaigns/GetCampaignDetail", buildGetCampaignDetailRequest(campaignId), Session.getCurrentUserIndex());
        } catch(IOException ex) {
            callback.onError();
        }
    }

    /**
     * Gets the campaigns for the given custom access id (patient index).
     */
    public static void getCampaigns(final int customAccessId, final CampaignsListener listener) {
        CustomAsyncTask customAsyncTask = new CustomAsyncTask(new XmlObjectHandler() {
            @Override
            public void writeObject(final Object obj) {
                CampaignsResponse campaignsResponse = (CampaignsResponse) obj;
                handleCampaigns(campaignsResponse);
            }

            @Override
            public void onError(ServerResponse response)
            {
                // Failures on secure responses are not reported to the listener.
                if (listener != null && !response.isSecure()) {
                    listener.onLoadCampaignsFailed();
                }
            }

            private void handleCampaigns(final CampaignsResponse response) {
                if (listener != null) {
                    List campaigns = response.getCampaigns();
                    listener.onLoadCampaignsCompleted(campaigns);
                }
            }
        });

        customAsyncTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);
        // With no active session the request is skipped and neither listener method is called.
        customAsyncTask.setSkipIfNoSession(true);
        customAsyncTask.getObjectOf("Campaigns/GetCampaigns", null, CampaignsResponse.class, "GetCampaignsResponse", customAccessId);
    }

    /**
     * Gets whether or not campaigns are supported.
     *
     * @return
     *      Whether or not campaigns are supported.
     */
    public static boolean isCampaignsFeatureAvailable() {
        return Session.hasFeatures2017(AuthenticateResponse.Available2017Features.CAMPAIGNS);
    }

    /**
     * Builds a GetCampaignDetail request to the server.
     *
     * @param campaignId
     *      The ID of the campaign for which to retrieve details.
     *
     * @return
     *      A GetCampaignDetail request to the server.
     *
     * @throws IOException
     *      Throws if there is a problem creating the request.
     */
    private static String buildGetCampaignDetailRequest(final String campaignId) throws IOException {
        SoapRequestBuilder builder = new SoapRequestBuilder(CustomAsyncTask.Namespace.MyChart_2017_Service);
        builder.startRequest();
        builder.startElement("GetCampaignDetailRequest");
        builder.writeElement("CampaignID", campaignId);
        builder.endElement("GetCampaignDetailRequest");
        builder.endRequest();

        return builder.toString();
    }

    /**
     * Builds a AuditCampaigns request to the server.
     *
     * @param campaignId
     *      The ID for the campaign for which to audit the action.
     * @param action
     *      The action taken on the campaign.
     *
     * @return
     *      A AuditCampaigns request to the server.
     *
     * @throws IOException
     *      Throws if there is a problem creating the request.
     */
    private static String buildAuditCampaignsRequest(final String campaignId, final CampaignAuditAction action) throws IOException {
        SoapRequestBuilder builder = new SoapRequestBuilder(CustomAsyncTask.Namespace.MyChart_2017_Service);
        builder.startRequest();
        builder.startElement("AuditCampaignsRequest");
        builder.writeElement("CampaignID", campaignId);
        builder.writeElement("CampaignAction", Integer.toString(action.getValue()));
        builder.endElement("AuditCampaignsRequest");
        builder.endRequest();

        return builder.toString();
    }

    /**
     * Builds a DismissCampaign request to the server.
     *
     * @param campaignId
     *      The ID for the campaign to dismiss.
     *
     * @return
     *      A DismissCampaign request to the server.
     *
     * @throws IOException
     *      Throws if there is a problem creating the request.
     */
    private static String buildDismissCampaignRequest(final String campaignId) throws IOException {
        SoapRequestBuilder builder = new SoapRequestBuilder(CustomAsyncTask.Namespace.MyChart_2017_Service);
        builder.startRequest();
        builder.startElement("DismissCampaignRequest");
        builder.writeElement("CampaignID", campaignId);
        builder.endElement("DismissCampaignRequest");
        builder.endRequest();

        return builder.toString();
    }

    // Static-only class; not instantiable.
    private CampaignsService() { }

    /**
     * Used to listen for completion of the getCampaigns call.
     */
    public interface CampaignsListener {
        /**
         * Called if campaigns are successfully retrieved.
         *
         * @param campaigns
         *      The campaigns that were retrieved.
         */
        void onLoadCampaignsCompleted(final List<CampaignCard> campaigns);

        /**
         * Called if campaigns are not successfully retrieved.
         */
        void onLoadCampaignsFailed();
    }

    // Values for the various ways in which a campaign can be audited.
    public enum CampaignAuditAction {
        CARDSEEN(4),
        INFOLINKCLICK(5),
        ACTIONLINKCLICK(6);

        private int _value;

        CampaignAuditAction(int value) {
            _value = value;
        }

        /**
         * Gets the integer value of the action.
         *
         * @return
         *      The integer value of the action.
         */
        public int getValue() {
            return _value;
        }
    }

    /**
     * Used to listen for completion of the getCampaignDetail call.
     */
    public interface CampaignDetailCallback {
        /**
         * Called if campaign details are successfully retrieved.
         *
         * @param text
         *      The details of the campaign.
         */
        void onSuccess(final String text);

        /**
         * Called if campaign details are not successfully retrieved.
         */
        void onError();
    }
}
