/*
 * Fetches the organizations that can use a feature and requests the community data update status,
 * reporting each result to callers. The organization lookup is a static, one-shot SOAP post whose
 * parsed list or error goes to a listener. The update-status path runs through the lazily created
 * singleton: refreshIfIdle checks the shared status flag, requestUpdateStatus marks it busy and
 * sends a JSON request built by CommunityWebServiceProvider's factory, and the outcome goes out
 * through CommunityUtil broadcasts. The status flag, lastUpdateId and the updating shared
 * preferences are shared state that callers reset through setStatus and setLastUpdateId.
 */
package epic.mychart.android.library.community;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.SoapRequestBuilder;
import epic.mychart.android.library.utilities.XmlObjectHandler;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Manages status of community data updating
 */
public final class CommunityStatusManager {
    /**
     * Created on the first getInstance call and reused afterwards; refreshIfIdle always goes
     * through it.
     */
    private static CommunityStatusManager instance;// Singleton
    /**
     * Atomic so the busy check in refreshIfIdle and writes from setStatus see one value; 1 blocks
     * new status requests, and any other value lets refreshIfIdle send one.
     */
    private AtomicInteger status = new AtomicInteger(-1); //-1 not updating, 1 requesting status
    /**
     * Sent with each status request; requestUpdateStatus puts it back to "-1" when no patient
     * context can be built, and setLastUpdateId replaces it.
     */
    private String lastUpdateId = "-1";



    /**
     * Gets exactly one callback per fetch that reaches a result: the organization list, or an
     * error.
     */
    public interface FeatureOrganizationsListener {
        void onOrganizations(List<OrganizationInfo> organizationsList);
        void onError();
    }


    /**
     * Fetches the Organizations with access to the given feature, then returns them to the listener.
     * @param listener The listener
     * @param featureId The feature Id
     */
    public static void fetchOrganizationsWithFeature(final FeatureOrganizationsListener listener, String featureId) {
        // The handler runs when the post finishes; parsing and listener calls happen inside it,
        // not in fetchOrganizationsWithFeature.
        CustomAsyncTask task = new CustomAsyncTask(new XmlObjectHandler() {
            @Override
            public void writeObject(Object xmlResult) {
                // The cast assumes the task hands back the raw response XML as a String.
                parseOrganizations((String) xmlResult);
            }

            @Override
            public void onFailure(ServerResponse response) {
                // A failed response reports an error only when it is not marked secure; secure
                // failures end without calling the listener.
                if (listener != null && !response.isSecure()) {
                    listener.onError();
                }
            }

            public void parseOrganizations(String xmlResult) {
                OrganizationsResponse response = XmlUtil.parseSingle(xmlResult, "GetOrganizationsWithAccessToFeatureResponse", OrganizationsResponse.class);
                if (listener != null) {
                    // The listener gets a new ArrayList holding the parsed organizations, not the
                    // response's own list object.
                    List<OrganizationInfo> organizations = new ArrayList<>(response.getOrganizations());
                    listener.onOrganizations(organizations);
                }
            }
        });

        // An IOException from building the envelope or from post is reported through onError, so
        // the listener hears about early failures too.
        try {
            task.setNamespace(CustomAsyncTask.Namespace.MyChart_2019_Service);
            task.post("getOrganizationsWithAccessToFeature", buildOrganizationsRequest(featureId), Session.getCurrentUserIndex());

        } catch (IOException e) {
            if (listener != null) {
                listener.onError();
            }
        }
    }

    /**
     * Constructor, for singleton only
     */
    private CommunityStatusManager() { }

    //*********************************   Updating status    *************************************

    /**
     * Requests update status from server
     */
    private void requestUpdateStatus(final Context currContext) {
        // The flag is set before anything else, so a refreshIfIdle call made while this one is
        // running skips its request.
        status.set(1);

        PatientContext patientContext = ContextProvider.getInstance().createPatientContext(
                Session.getServer(), Session.getAuthenticateResponse(), Session.getCurrentPatientAccess());
        // With no patient context nothing is sent: a failure broadcast goes out and both the flag
        // and lastUpdateId are reset, so the next refreshIfIdle can try again.
        if (patientContext == null) {
            CommunityUtil.sendCommunityDataUpdatingBroadcast(currContext, null, false);
            status.set(-1);
            lastUpdateId = "-1";

            return;
        }

        // The keys saved in the updating prefs become the DxoIds of the request.
        List<String> prefKeys = CommunityUtil.getUpdatingPrefKeys(currContext);
        // Neither completion handler resets the flag, so it stays 1 after the reply until
        // setStatus stores another value.
        CommunityWebServiceProvider.getFactory().createRequest(patientContext, prefKeys, lastUpdateId)
                .setCompleteListener(response -> handleUpdateStatusResponse(currContext, (GetCommunityUpdateStatusResponse) response))
                .setErrorListener(error -> handleUpdateStatusError(currContext, error))
                .run();
    }

    public static CommunityStatusManager getInstance() {
        // Lazily creates the single instance on the first call.
        if (instance == null) {
            instance = new CommunityStatusManager();
        }
        return instance;
    }

    /**
     * Handles the response from the update status request task.  Checks the value of the status and handles accordingly.
     * @param response The response from the update status call
     */
    private static void handleUpdateStatusResponse(Context currContext, GetCommunityUpdateStatusResponse response) {
        // A null response is treated like a failure: the broadcast carries no data and a false
        // flag.
        if (response != null) {
            CommunityUtil.sendCommunityDataUpdatingBroadcast(currContext, response, true);
        } else {
            CommunityUtil.sendCommunityDataUpdatingBroadcast(currContext, null, false);
        }
    }

    private static void handleUpdateStatusError(Context currContext, WebServiceFailedException error) {
        // The exception's details are not passed on; listeners see only the same failure broadcast
        // as a null response.
        CommunityUtil.sendCommunityDataUpdatingBroadcast(currContext, null, false);
    }

    /** Requests a status refresh if one is not currently being requested.
     * @param currContext Current context
     */
    public static void refreshIfIdle(Context currContext) {
        CommunityStatusManager dataStatusManager = CommunityStatusManager.getInstance();
        // Only the value 1 counts as busy; -1 or any other value set through setStatus lets a new
        // request start.
        if (dataStatusManager.status.get() != 1) {
            dataStatusManager.requestUpdateStatus(currContext);
        }
    }

    /**
     * Builds a SOAP envelope in the MyChart_2019_Service namespace, holding one request element
     * with a single Feature child. The start and end calls must nest in this order for the XML to
     * be well formed.
     */
    private static String buildOrganizationsRequest(String featureId) throws IOException {
        SoapRequestBuilder builder = new SoapRequestBuilder(CustomAsyncTask.Namespace.MyChart_2019_Service);

        builder.startEnvelope();
        builder.startElement("GetOrganizationsWithAccessToFeatureRequest");
        builder.addElement("Feature", featureId);
        builder.endElement("GetOrganizationsWithAccessToFeatureRequest");
        builder.endEnvelope();

        return builder.toString();
    }

    /**
     * The value is used by the next status request that requestUpdateStatus sends.
     */
    public void setLastUpdateId(String lastUpdateId) {
        this.lastUpdateId = lastUpdateId;
    }

    /**
     * Sets the manager's status.  Clears the shared prefs, if the not updating status (-1) is set.
     * @param currContext Current context
     * @param status Status
     */
    public void setStatus(Context currContext, int status) {
        // The new value is stored first, so refreshIfIdle sees it even when the prefs clear below
        // returns early.
        this.status.set(status);
        // Only -1 clears the updating prefs; setting 1 or any other value leaves the saved keys in
        // place.
        if (this.status.get() == -1) {
            String prefName = CommunityUtil.getUpdatingPrefsName();
            // With no prefs name there is no file to clear, and the new status still stands.
            if (prefName == null) {
                return;
            }
            // clear().apply() empties the whole prefs file and writes it in the background, so the
            // next request sends an empty key list.
            SharedPreferences.Editor prefEditor = currContext.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
            prefEditor.clear().apply();
        }
    }
}
