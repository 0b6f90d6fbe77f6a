package epic.mychart.android.library.clinical;

import epic.mychart.android.library.api.interfaces.IWPPatient;
import epic.mychart.android.library.customobjects.ServerList;
import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.sharedmodel.SelectionState;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.DictionaryCache;
import epic.mychart.android.library.utilities.ResponseHandler;
import epic.mychart.android.library.utilities.SessionState;
import epic.mychart.android.library.utilities.SoapRequestBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
* A class for retrieving clinical information from the server, such as goals.
*/
public final class ClinicalInfoService
{
    private ClinicalInfoService() {
    }

    /**
     * Callback for retrieving goals.
     */
    public interface GoalsCallback
    {
        /**
         * Called after the goals have been successfully retrieved.
         * @param goals The List of {@link Goal}.
         * @param isNotesSharingEnabled A boolean indicating whether sharing notes is enabled.
         */
        public void onGetGoals(List<Goal> goals, boolean isNotesSharingEnabled);

        /**
         * Called if retrieving goals was unsuccessful.
         */
        public void onNotGetGoals();
    }

    /**
     *  Callback for retrieving care team providers
     */
    public interface CareTeamCallback
    {
        /**
         * Called after the care team has been successfully retrieved.
         * @param providers The List of {@link Provider}s.
         */
        public void onGetCareTeam(List<Provider> providers, List<OrganizationInfo> providerRelatedItems);

        /**
         * Called if the care team cannot be retrieved successfully.
         */
        public void onNotGetCareTeam();
    }

    /**
     * Retrieves the Care Team from the server.
     * @param customAccessId The custom access id (patient index) for this request.
     * @param callback An {@link ClinicalInfoService.CareTeamCallback}.
     */
    public static void fetchCareTeam(int customAccessId, final CareTeamCallback callback)
    {
        // Only one of onGetCareTeam or onNotGetCareTeam is expected per request. A null callback
        // makes the result be discarded.
        ResponseHandler responseHandler = new ResponseHandler()
        {
            @Override
            public void writeObject(Object o)
            {
                handleCareTeamResponse((SelectionState) o);
            }

            @Override
            public void onError(ServerResponse errorResponse)
            {
                // Errors for which isSecure() is true do not reach the callback, so the caller
                // hears nothing for them.
                if (callback != null && !errorResponse.isSecure())
                {
                    callback.onNotGetCareTeam();
                }
            }

            public void handleCareTeamResponse(SelectionState state)
            {
                if (callback != null)
                {
                    ArrayList providers = DictionaryCache.parseResult(state.getProvidersXml(), "Provider", Provider.class).getList();
                    callback.onGetCareTeam(providers, state.getProviderRelatedItems());
                }
            }
        };
        CustomAsyncTask task = new CustomAsyncTask(responseHandler);
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2016_Service);
        // With no session the request is skipped, and neither callback method is called.
        task.setSkipIfNoSession(true);
        try
        {
            task.setResponseType(SelectionState.class);
            // The flag sent to the server depends on whether the 2017 H2G feature is present in
            // the session.
            String soapRequest = buildProvidersRequest(SessionState.hasFeatures2017(AuthenticateResponse.Available2017Features.H2G_ENABLED));
            String endpointRelativeLocation = "ClinicalInfo/GetProviders";
            task.post(endpointRelativeLocation, soapRequest, customAccessId);
        }
        catch (IOException e)
        {
            if (callback != null)
            {
                callback.onNotGetCareTeam();
            }
        }
    }

    /**
     * Retrieves the Care Team from the server, using the value from
     * {@link SessionState#getCurrentUserIndex()} for the request.
     * @param callback An {@link ClinicalInfoService.CareTeamCallback}.
     */
    public static void fetchCareTeamDefault(CareTeamCallback callback)
    {
        fetchCareTeam(SessionState.getCurrentUserIndex(), callback);
    }

    /**
     * Indicates whether the current account can request data associated with Care Team Widget
     * @return True if the Care Team Widget is enabled for the account, false otherwise.
     */
    public static boolean isProviderWidgetEnabled()
    {
        return SessionState.isCurrentAccount("PROVIDERWIDGETLIST");
    }

    /**
     * Indicates whether a patient can request data associated with Care Team Widget
     * @param patient The desired patient
     * @return True if the patient is enabled for Care Team Widget, false otherwise.
     */
    public static boolean isProviderWidgetEnabled(IWPPatient patient)
    {
        return SessionState.matchesPatient("PROVIDERWIDGETLIST", patient);
    }

    /**
     * Indicates whether Clinical Info is a valid feature for the current account.
     * @return True if Clinical Info is enabled for the account, false otherwise.
     */
    public static boolean isClinicalInfoAvailable() {
        return SessionState.hasFeatures2016(AuthenticateResponse.Available2016Features.CLINICAL_INFO);
    }

    /**
     * Indicates whether the current account can request goal data.
     * @return True if the goals are accessible, false otherwise.
     */
    public static boolean isGoalsReviewEnabled()
    {
        return SessionState.isCurrentAccount("GOALSREVIEW");
    }

    /**
     * Indicates whether a patient can request goal data.
     * @param patient The desired patient
     * @return True if the goals are accessible, false otherwise.
     */
    public static boolean isGoalsReviewEnabled(IWPPatient patient)
    {
        return SessionState.matchesPatient("GOALSREVIEW", patient);
    }

    /**
     * Retrieves the list of goals for a specified condition from the server.
     *
     * @param customAccessId The custom access id (patient index) for this request.
     * @param conditionId The condition whose goals are requested.
     * @param callback An {@link GoalsCallback}.
     */
    public static void fetchGoals(int customAccessId, String conditionId, final GoalsCallback callback)
    {
        // The response arrives as raw XML, which is parsed into Goal objects here.
        ResponseHandler responseHandler = new ResponseHandler()
        {
            @Override
            public void writeObject(Object o)
            {
                handleGoalsResponse((String) o);
            }

            @Override
            public void onError(ServerResponse errorResponse)
            {
                // As with the care team, secure errors produce no callback.
                if (callback != null && !errorResponse.isSecure())
                {
                    callback.onNotGetGoals();
                }
            }

            public void handleGoalsResponse(String result)
            {
                if (callback != null)
                {
                    ServerList serverGoalList = DictionaryCache.parseResult(result, "Goal", Goal.class);
                    ArrayList goals = serverGoalList.getList();

                    // Check if sharing notes is enabled.
                    boolean isNotesSharingEnabled = Boolean.parseBoolean((String) serverGoalList.getAttributes().get("IsSharingNotesEnabled"));

                    callback.onGetGoals(goals, isNotesSharingEnabled);
                }
            }
        };

        CustomAsyncTask task = new CustomAsyncTask(responseHandler);
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2016_Service);
        task.setSkipIfNoSession(true);
        try
        {
            String soapRequest = buildGoalsRequest(conditionId);
            String endpointRelativeLocation = "ClinicalInfo/GetGoals";
            task.post(endpointRelativeLocation, soapRequest, customAccessId);
        }
        catch (IOException e)
        {
            if (callback != null)
            {
                callback.onNotGetGoals();
            }
        }
    }

    /**
     * Retrieves the list of goals for a specified condition from the server, using the value from
     * {@link SessionState#getCurrentUserIndex()} for the request.
     *
     * @param conditionId The condition whose goals are requested.
     * @param callback An {@link GoalsCallback}.
     */
    public static void fetchGoalsForCondition(String conditionId, GoalsCallback callback)
    {
        fetchGoals(SessionState.getCurrentUserIndex(), conditionId, callback);
    }

    /**
     * Builds a get goals soap request
     */
    private static String buildGoalsRequest(String conditionId) throws IOException
    {
        // The builder must use the same namespace as the task that posts this request.
        SoapRequestBuilder builder = new SoapRequestBuilder(CustomAsyncTask.Namespace.MyChart_2016_Service);

        builder.startRequest();
        builder.startElement("GetGoalsRequest");
        builder.writeElement("ConditionID", conditionId);
        builder.endElement("GetGoalsRequest");
        builder.endRequest();

        return builder.toString();
    }

    private static String buildProvidersRequest(boolean isInternal) throws IOException
    {
        SoapRequestBuilder builder = new SoapRequestBuilder(CustomAsyncTask.Namespace.MyChart_2016_Service);

        builder.startRequest();
        builder.startElement("GetProvidersRequest");
        // Sources and Actions are sent as empty elements.
        builder.writeElement("Sources", "");
        builder.writeElement("Actions", "");
        builder.writeElement("showExternal", Boolean.toString(isInternal));
        builder.writeElement("isPrimaryStandalone", Boolean.toString(false));
        builder.endElement("GetProvidersRequest");
        builder.endRequest();

        return builder.toString();
    }
}
