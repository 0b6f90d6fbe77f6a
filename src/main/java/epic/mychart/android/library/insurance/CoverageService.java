/*
 * Starts background server requests for the coverage list and for one coverage's id card, and
 * returns results through callback interfaces. Each method builds a CustomAsyncTask with a
 * ResponseHandler. The handler either casts the parsed object to the expected response type and
 * forwards it, or forwards a ServerResponse error. The task then requests an endpoint in the
 * MyChart_2014_Service namespace for the current session user.
 */
package epic.mychart.android.library.insurance;

import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.ResponseHandler;
import epic.mychart.android.library.utilities.SessionState;

/**
 * Service methods for coverages requests.
 */
public class CoverageService {

    public static void fetchCoverages(final CoverageCallback callback) {
        // A null callback throws here, while fetchIdCard returns without making a request.
        if (callback == null) {
            throw new NullPointerException("Callback interface is a required parameter.");
        }

        CustomAsyncTask coveragesTask = new CustomAsyncTask(new ResponseHandler() {
            @Override
            public void writeObject(Object result) {
                // The cast matches the CoveragesResponse.class passed to getObjectOf below.
                handleCoverages((CoveragesResponse)result);
            }

            @Override
            public void onError(ServerResponse error) {
                callback.onError(error);
            }

            public void handleCoverages(CoveragesResponse coverages) {
                callback.onCoveragesLoaded(coverages);
            }
        });

        coveragesTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2014_Service);
        // Requests insurance/getcoverages with no parameters, parsing into CoveragesResponse under
        // the tag name CoveragesResponse, for the user index from SessionState.
        coveragesTask.getObjectOf(
                "insurance/getcoverages",
                null,
                CoveragesResponse.class,
                "CoveragesResponse",
                SessionState.getCurrentUserIndex());
    }

    public static void fetchIdCard(
            final String coverageId, final IdCardCallback callback) {
        if (callback == null) {
            // With no callback there is nothing to receive the card, so no request is started.
            return;
        }

        CustomAsyncTask idCardTask = new CustomAsyncTask(new ResponseHandler() {
            @Override
            public void writeObject(Object result) {
                handleIdCard((IdCardResponse)result);
            }

            @Override
            public void onError(ServerResponse error) {
                callback.onError(error);
            }

            public void handleIdCard(IdCardResponse response) {
                callback.onIdCardLoaded(response);
            }
        });

        idCardTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2014_Service);
        // The coverage id is the only parameter, and the tag name here is spelled IDCardResponse.
        idCardTask.getObjectOf(
                "insurance/getidcard",
                new String[] {coverageId},
                IdCardResponse.class,
                "IDCardResponse",
                SessionState.getCurrentUserIndex());
    }

    public interface CoverageCallback {
        void onCoveragesLoaded(CoveragesResponse result);
        void onError(ServerResponse error);
    }

    public interface IdCardCallback {
        void onIdCardLoaded(IdCardResponse result);
        void onError(ServerResponse error);
    }
}
