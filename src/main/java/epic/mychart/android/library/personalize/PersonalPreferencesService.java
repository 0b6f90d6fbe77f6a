package epic.mychart.android.library.personalize;

import android.content.Context;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.utilities.Session;

import java.util.ArrayList;
import java.util.List;

public interface PersonalPreferencesService {
    /**
     * Creates a web service request for getting all personal preferences for the given user context
     * @param userContext userContext to fetch preferences for
     * @return a web service request to fetch personal preferences
     */
    IWebService createGetPreferencesRequest(UserContext userContext);

    /**
     * Creates a request to save personal preferences to the server
     * @param userContext userContext to save preferences for
     * @param pListOfUpdatedPreferences preferences to update on the server
     * @return the web service request
     */
    IWebService createSavePreferencesRequest(UserContext userContext, List<UpdatedPreferences> pListOfUpdatedPreferences);

    /**
     * Helps fetch and apply updates from the server
     */
    class PersonalPreferencesServiceHelper {

        private static void applyFetchedPreferences(UserContext userContext, Context context,
                                                    GetPersonalPreferencesResponse response) {
            // The second null check repeats the first; a null response or list means nothing is
            // applied.
            if (response != null && response.getPersonalPreferences() != null && response.getPersonalPreferences() != null) {
                List<? extends IPEPerson> persons = userContext.getPersonList();
                if (persons != null) {
                    boolean prefsUpdated = UpdatedPreferences.applyPreferenceUpdates(context,
                            response.getPersonalPreferences(), persons);
                    // The broadcast is sent only when at least one nickname or color actually
                    // changed, so listeners are not notified for no-op fetches.
                    if (prefsUpdated) {
                        BroadcastManager.sendLocalBroadcast(context,
                                "com.brivitra.patientengagement.personalization.broadcast.IPersonalizationComponentAPI#ACTION_PERSONAL_PREFERENCES_UPDATED");
                    }
                }
            }
        }

        /**
         * Save the input preferences to server
         * @param updatedPreferencesList the updated preferences to save
         * @param resultListener listener to handle response
         */
        public static void savePreferences(List<PersonalPreferences> preferencesList, final SaveResultListener resultListener) {
            List<UpdatedPreferences> updatedPreferencesList = new ArrayList<>();
            for (PersonalPreferences preferences : preferencesList) {
                updatedPreferencesList.add(new UpdatedPreferences(preferences));
            }
            final UserContext userContext = ContextProvider.getInstance().createUserContext(Session.getServer(), Session.getAuthenticateResponse());
            // The listener must be non-null, because it is called directly on every path.
            if (userContext == null) {
                resultListener.onFailure();
                return;
            }
            final IWebService saveRequest = PersonalPreferencesServiceProvider.getInstance().createSavePreferencesRequest(
                    userContext, updatedPreferencesList);
            saveRequest.setCompleteListener(new OnWebServiceCompleteListener() {
                @Override
                public void onWebServiceComplete(Object returnData) {
                    // A null response and a response reporting failure both go to onFailure.
                    SavePersonalPreferencesResponse serverResponse = (SavePersonalPreferencesResponse) returnData;
                    if (serverResponse == null) {
                        resultListener.onFailure();
                    } else if (serverResponse.getSuccess()) {
                        resultListener.onSuccess();
                    } else {
                        resultListener.onFailure();
                    }
                }
            });
            saveRequest.setErrorListener(new OnWebServiceErrorListener() {
                @Override
                public void onWebServiceError(WebServiceFailedException ex) {
                    // Transport or parsing errors are reported the same way as a server-side
                    // failure.
                    resultListener.onFailure();
                }
            });
            saveRequest.run();
        }

        /**
         * Fetches personal preferences from the server.
         * @param context context to apply nickname and color updates to member names
         */
        public static void fetchPreferences(Context context) {
            final UserContext userContext = ContextProvider.getInstance().createUserContext(Session.getServer(), Session.getAuthenticateResponse());
            // The fetch runs only when the organization supports PATIENT_ACCESS_UPDATES; otherwise
            // it returns silently with no callback.
            if (userContext != null && userContext.getOrganization() != null &&
                    userContext.getOrganization().isFeatureAvailable(SupportedFeature.PATIENT_ACCESS_UPDATES)) {
                IWebService request = PersonalPreferencesServiceProvider.getInstance().createGetPreferencesRequest(userContext);
                // No error listener is set, so a failed fetch leaves local preferences untouched
                // and sends nothing.
                request.setCompleteListener(returnData -> applyFetchedPreferences(userContext, context, (GetPersonalPreferencesResponse) returnData));
                request.run();
            }
        }
    }

    /**
     * Callbacks for when a preference save request is processed by the server
     */
    interface SaveResultListener {
        void onSuccess();
        void onFailure();
    }
}
