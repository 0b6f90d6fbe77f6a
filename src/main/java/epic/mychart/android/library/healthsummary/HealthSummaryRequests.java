/*
 * Starts asynchronous requests for health summary data and hands each result or failure to a
 * callback supplied by the caller. Personal notes and screenings go through service objects built
 * from a PatientContext made from the current Session. Allergies, health issues and immunizations
 * go through CustomAsyncTask XML requests. Allergies and health issues choose, based on a session
 * feature flag, between a newer POST that returns a SelectionState and an older list request.
 * Every listener checks the callback for null before calling it, so a null callback discards the
 * result.
 */
package epic.mychart.android.library.healthsummary;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.customobjects.ServerList;
import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.screenings.ScreeningWebServiceProvider;
import epic.mychart.android.library.sharedmodel.SelectionState;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.SoapRequestBuilder;
import epic.mychart.android.library.utilities.XmlObjectHandler;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Makes web service requests concerned with AltHealthSummary data.
 */
public final class HealthSummaryRequests {

    /**
     * Don't instantiate.
     */
    private HealthSummaryRequests() { }

    //region Callback Interfaces

    /**
     * A callback class for fetchPersonalNotes method.
     */
    public interface PersonalNotesCallback {
        void onSuccess(PersonalNotesInfo notes);
        /**
         * The error from the service layer is passed through unchanged.
         */
        void onError(WebServiceFailedException error);
    }

    /**
     * A callback class for savePersonalNotes method.
     */
    public interface SavePersonalNotesCallback {
        void onSaved();
        void onError();
    }

    /**
     * A callback class for fetchAllergies method.
     */
    public interface AllergiesCallback {
        /**
         * errorList and isCommunityEnabled come from the SelectionState on the newer request path.
         * The older path passes null and false.
         */
        void onSuccess(List allItems, List errorList, boolean isCommunityEnabled);
        void onError(ServerResponse serverResponse);
    }

    /**
     * A callback class for fetchCurrentHealthIssues method.
     */
    public interface HealthIssuesCallback {
        /**
         * Filled the same way as AllergiesCallback, with null and false on the older path.
         */
        void onSuccess(List allItems, List errorList, boolean isCommunityEnabled);
        void onError(ServerResponse serverResponse);
    }

    /**
     * A callback interface for fetchImmunizations
     */
    public interface ImmunizationsCallback {
        void onSuccess(List immunizations);
        void onError(ServerResponse serverResponse);
    }

    /**
     * A callback interface for fetchScreenings
     */
    public interface ScreeningsCallback {
        void onSuccess(List screenings);
        void onError(WebServiceFailedException error);
    }

    //endregion

    /**
     * Fetches saved health summary personal notes for a given user.
     * @param callback Callback for what to do after data comes back (or fails to)
     * @param personalNoteType PersonalNoteType based on what the user will be requesting data for
     */
    public static void fetchPersonalNotes(final PersonalNotesCallback callback, PersonalNoteType personalNoteType) {
        // A new PatientContext is built on each call from the session's server, authentication
        // response and current patient access.
        PatientContext patientContext = ContextProvider.getInstance().createPatientContext(Session.getServer(), Session.getAuthenticateResponse(), Session.getCurrentPatientAccess());
        // The listeners are attached to the service before run() starts the request.
        PersonalNotesServices.getInstance()
                .getPersonalNotesService(patientContext, personalNoteType)
                .setOnWebServiceCompleteListener(new OnWebServiceCompleteListener<GetPersonalNotesResponse>() {
                    @Override
                    public void onWebServiceComplete(GetPersonalNotesResponse input) {
                        if(callback != null){
                            // Only the notes held in the response reach the callback.
                            callback.onSuccess(input.getPersonalNotes());
                        }
                    }
                })
                .setOnWebServiceErrorListener(new OnWebServiceErrorListener() {
                    @Override
                    public void onWebServiceError(WebServiceFailedException error) {
                        if(callback != null){
                            callback.onError(error);
                        }
                    }
                })
                .run();
    }

    /**
     * Fetches list of Allergies from CurrentUser's AltHealthRecord. May include external allergies.
     * @param callback The callback of what to do with results
     */
    public static void fetchAllergies(final AllergiesCallback callback) {
        // With H2G_ENABLED set, the newer POST is used, giving a SelectionState with an error list
        // and a community flag. Otherwise the older list call is used, which carries neither.
        if (Session.hasFeatures2017(AuthenticateResponse.Available2017Features.H2G_ENABLED)) {
            CustomAsyncTask<SelectionState> task = new CustomAsyncTask<>(new XmlObjectHandler<SelectionState>() {
                @Override
                public void writeObject(SelectionState output) {
                    // The SelectionState wraps raw response XML. It is parsed here for the
                    // GetAllergiesResponse element to get the allergy list.
                    AllergiesXmlParser allergiesXmlParser = XmlUtil.parseSingle(output.getResponseXml(), "GetAllergiesResponse", AllergiesXmlParser.class);
                    if (callback != null) {
                        callback.onSuccess(allergiesXmlParser.getAllergies(), output.getErrorList(), output.isCommunityEnabled());
                    }
                }

                @Override
                public void handleError(ServerResponse message) {
                    if (callback != null) {
                        callback.onError(message);
                    }
                }
            });
            // The namespace is set before posting and is the same one buildAllergiesRequest uses
            // for the body.
            task.setNamespace(CustomAsyncTask.Namespace.MyChart_2016_Service);
            try {
                // Setting SelectionState as the response type matches the task's type parameter,
                // so writeObject above receives a SelectionState.
                task.setResponseType(SelectionState.class);
                // The body asks for patient-entered items only when the server supports
                // SELF_REPORTED_CLINICAL_UPDATES, and it always asks for external items. The
                // current user index is sent with the post.
                task.post(
                        "ClinicalInfo/allergies",
                        buildAllergiesRequest(Session.getServer().isFeatureAvailable(SupportedFeature.SELF_REPORTED_CLINICAL_UPDATES), true),
                        Session.getCurrentUserIndex());
            } catch (IOException ex) {
                // Failed before it even started.
            }
        } else {
            // Fall back on the older WS call.
            CustomAsyncTask<ServerList> task = new CustomAsyncTask<>(new XmlObjectHandler<ServerList>() {
                @Override
                public void writeObject(ServerList output) {
                    if (callback != null) {
                        // The older call has no error list or community flag, so null and false
                        // are passed. Callers must accept a null error list.
                        callback.onSuccess(output.getItems(), null, false);
                    }
                }

                @Override
                public void handleError(ServerResponse message) {
                    if (callback != null) {
                        callback.onError(message);
                    }
                }
            });
            // The older call passes the allergies name with no second argument, and each Allergy
            // element is turned into an Allergy object.
            task.getList("allergies", null, Allergy.class, "Allergy");
        }
    }

    /**
     * Fetches a list of CurrentHealthIssues from CurrentUser's AltHealthRecord. May include external data.
     * @param callback The callback of what to do with results
     */
    public static void fetchCurrentHealthIssues(final HealthIssuesCallback callback) {
        // Follows the same two paths as fetchAllergies, using the health issue names and types.
        if (Session.hasFeatures2017(AuthenticateResponse.Available2017Features.H2G_ENABLED)) {
            CustomAsyncTask<SelectionState> task = new CustomAsyncTask<>(new XmlObjectHandler<SelectionState>() {
                @Override
                public void writeObject(SelectionState output) {

                    // Parsed from the GetCurrentHealthIssuesResponse element of the wrapped
                    // response XML.
                    CurrentHealthIssuesXmlParser currentHealthIssuesXmlParser = XmlUtil.parseSingle(output.getResponseXml(), "GetCurrentHealthIssuesResponse", CurrentHealthIssuesXmlParser.class);
                    if (callback != null) {
                        callback.onSuccess(currentHealthIssuesXmlParser.getCurrentHealthIssues(), output.getErrorList(), output.isCommunityEnabled());
                    }
                }

                @Override
                public void handleError(ServerResponse message) {
                    if (callback != null) {
                        callback.onError(message);
                    }
                }
            });
            task.setNamespace(CustomAsyncTask.Namespace.MyChart_2016_Service);
            try {
                task.setResponseType(SelectionState.class);
                // Uses the same request flags as allergies: patient-entered items when the server
                // feature is present, and external items always.
                task.post(
                        "ClinicalInfo/currentHealthIssues",
                        buildCurrentHealthIssuesRequest(Session.getServer().isFeatureAvailable(SupportedFeature.SELF_REPORTED_CLINICAL_UPDATES), true),
                        Session.getCurrentUserIndex());
            } catch (IOException ex) {
                // Failed before it even started.
            }
        } else {
            // Fall back on the older WS call.
            CustomAsyncTask<ServerList> task = new CustomAsyncTask<>(new XmlObjectHandler<ServerList>() {
                @Override
                public void writeObject(ServerList output) {
                    if (callback != null) {
                        // As with allergies, the older path has no error list or community flag.
                        callback.onSuccess(output.getItems(), null, false);
                    }
                }

                @Override
                public void handleError(ServerResponse message) {
                    if (callback != null) {
                        callback.onError(message);
                    }
                }
            });
            // Each CurrentHealthIssue element becomes a HealthIssue.
            task.getList("currentHealthIssues", null, HealthIssue.class, "CurrentHealthIssue");
        }
    }

    /**
     * Fetches a list of Immunization objects from CurrentUser's AltHealthRecord.
     * @param callback The callback of what to do with results
     */
    public static void fetchImmunizations(final ImmunizationsCallback callback){
        // Immunizations have only the older list call, with no feature check, error list or
        // community flag.
        CustomAsyncTask<ServerList> task = new CustomAsyncTask<>(new XmlObjectHandler<ServerList>() {
            @Override
            public void writeObject(ServerList output) {
                if(callback != null){
                    callback.onSuccess(output.getItems());
                }
            }

            @Override
            public void handleError(ServerResponse message) {
                if(callback != null){
                    callback.onError(message);
                }
            }
        });
        // Each Immunization element becomes an Immunization object.
        task.getList("immunizations", null, Immunization.class, "Immunization");
    }

    /**
     * Fetches a list of screenings from CurrentUser's AltHealthRecord.
     * @param callback The callback of what to do with results
     */
    public static void fetchScreenings(final ScreeningsCallback callback) {
        // The PatientContext is built the same way as in fetchPersonalNotes, from the current
        // session.
        PatientContext patientContext = ContextProvider.getInstance().createPatientContext(Session.getServer(), Session.getAuthenticateResponse(), Session.getCurrentPatientAccess());
        ScreeningWebServiceProvider.getInstance().createService(patientContext)
            .setOnWebServiceCompleteListener(new OnWebServiceCompleteListener<ScreeningsResponse>() {
                @Override
                public void onWebServiceComplete(ScreeningsResponse input) {
                    if (callback != null) {
                        // Only the screening list from the response reaches the callback.
                        callback.onSuccess(input.getScreenings());
                    }
                }
            })
            .setOnWebServiceErrorListener(new OnWebServiceErrorListener() {
                @Override
                public void onWebServiceError(WebServiceFailedException error) {
                    if (callback != null) {
                        callback.onError(error);
                    }
                }
            })
            .run();
    }

    /**
     * Make a web service request to save the personal notes for a user.
     * @param callback The callback of what to do with results
     * @param goals The goals the user set for themselves
     */
    public static void savePersonalNotes(final SavePersonalNotesCallback callback, String goals) {
        PatientContext patientContext = ContextProvider.getInstance().createPatientContext(Session.getServer(), Session.getAuthenticateResponse(), Session.getCurrentPatientAccess());
        // Goals are split on line breaks into one note per line and saved as the PatientGoals
        // type, so text with lines Walk daily and Sleep well becomes two notes. String.split drops
        // trailing empty strings, so Walk followed by two line breaks gives a single note.
        PersonalNotesInfo notes = new PersonalNotesInfo(PersonalNoteType.PatientGoals, Arrays.asList(goals.split("\n")));
        PersonalNotesServices.getInstance()
                .savePersonalNotesService(patientContext, notes)
                .setOnWebServiceCompleteListener(new OnWebServiceCompleteListener<SavePersonalNotesResponse>() {
                    @Override
                    public void onWebServiceComplete(SavePersonalNotesResponse input) {
                        if(callback != null){
                            // Success is reported without reading the response body.
                            callback.onSaved();
                        }
                    }
                })
                .setOnWebServiceErrorListener(new OnWebServiceErrorListener() {
                    @Override
                    public void onWebServiceError(WebServiceFailedException error) {
                        if(callback != null){
                            // The failure detail is not passed on, since onError takes no
                            // arguments.
                            callback.onError();
                        }
                    }
                })
                .run();
    }

    /**
     * Builds the SOAP body for the newer allergies request: a GetAllergiesRequest element holding
     * the two flags as true or false text, with loadCachedH2GData always true.
     */
    private static String buildAllergiesRequest(Boolean addPatientEntered, Boolean showExternal) throws IOException {
        SoapRequestBuilder requestBuilder = new SoapRequestBuilder(CustomAsyncTask.Namespace.MyChart_2016_Service);
        // The builder calls must open and close in nesting order: document, request element,
        // children, closing element, then document. The brace block only mirrors that nesting.
        requestBuilder.startDocument();
        {
            requestBuilder.startTag("GetAllergiesRequest");
            requestBuilder.addTag("addPatientEntered", addPatientEntered.toString());
            requestBuilder.addTag("showExternal", showExternal.toString());
            requestBuilder.addTag("loadCachedH2GData", Boolean.toString(true));
            requestBuilder.endTag("GetAllergiesRequest");
        }
        requestBuilder.endDocument();
        return requestBuilder.toString();
    }

    /**
     * Same shape as buildAllergiesRequest, under GetCurrentHealthIssuesRequest. Here showExternal
     * is unboxed first, but it gives the same true or false text.
     */
    private static String buildCurrentHealthIssuesRequest(Boolean addPatientEntered, Boolean showExternal) throws IOException {
        SoapRequestBuilder requestBuilder = new SoapRequestBuilder(CustomAsyncTask.Namespace.MyChart_2016_Service);
        requestBuilder.startDocument();
        {
            requestBuilder.startTag("GetCurrentHealthIssuesRequest");
            requestBuilder.addTag("addPatientEntered", addPatientEntered.toString());
            requestBuilder.addTag("showExternal", Boolean.toString(showExternal));
            requestBuilder.addTag("loadCachedH2GData", Boolean.toString(true));
            requestBuilder.endTag("GetCurrentHealthIssuesRequest");
        }
        requestBuilder.endDocument();
        return requestBuilder.toString();
    }
}
