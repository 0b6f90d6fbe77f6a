package epic.mychart.android.library.api.classes;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;

import epic.mychart.android.library.api.enums.WPAPIAccessResult;
import epic.mychart.android.library.api.enums.WPAPIErrorType;
import epic.mychart.android.library.api.enums.WPAPIMyChartNowActivity;
import epic.mychart.android.library.api.interfaces.listeners.IWPMyChartNowFeatureListListener;
import epic.mychart.android.library.components.ComponentHostFragment;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.TextViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * API for performing MyChart Now actions/activities.
 */
public class WPAPIMyChartNow {

    private WPAPIMyChartNow(){ }

    /**
     * Returns the current access status of MyChart Now.
     *
     * @return The access status.
     */
    public static WPAPIAccessResult accessResultForMyChartNow() {
        // Each entry point looks up the component and builds a fresh patient context on every
        // call; nothing is cached between calls.
        IMyChartNowComponentAPI myChartNowAPI = ComponentAPIProvider.getInstance().getApi(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
        PatientContext patientContext = ContextProvider.getInstance().createPatientContext(Session.getServer(), Session.getAuthenticateResponse(), Session.getCurrentPatientAccess());
        // Login is checked before the component, so a missing component is only reported to
        // signed-in users.
        if (!TextViewUtil.isLoggedIn() || patientContext == null) {
            return WPAPIAccessResult.NOT_AUTHENTICATED;
        } else if (myChartNowAPI == null) {
            return WPAPIAccessResult.MISSING_CLIENT_COMPONENT;
        } else {
            ComponentAccessResult result = myChartNowAPI.getMyChartNowAccess(patientContext);
            if (result == ComponentAccessResult.MISSING_SERVER_UPDATE) {
                return WPAPIAccessResult.MISSING_SERVER_UPDATE;
            } else if (result == ComponentAccessResult.MISSING_SECURITY) {
                return WPAPIAccessResult.MISSING_SECURITY;
            } else if (result == ComponentAccessResult.ACCESS_ALLOWED) {
                return WPAPIAccessResult.ACCESS_ALLOWED;
            } else {
                // Any access result not mapped above, including ones added later, is reported as
                // UNKNOWN_ERROR.
                return WPAPIAccessResult.UNKNOWN_ERROR;
            }
        }
    }

    /**
     * Gets a list of MyChart Now features if they are available.
     *
     * @param listener The listener to receive the list of features
     */
    public static void getMyChartNowFeatureList(IWPMyChartNowFeatureListListener listener) {
        IMyChartNowComponentAPI myChartNowAPI = ComponentAPIProvider.getInstance().getApi(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
        final PatientContext patientContext = ContextProvider.getInstance().createPatientContext(Session.getServer(), Session.getAuthenticateResponse(), Session.getCurrentPatientAccess());

        // Unlike accessResultForMyChartNow, the login state is not checked here; only the
        // component and the patient context are.
        if (myChartNowAPI == null) {
            listener.onNotGetMyChartNowFeaturesWithError(new WPAPIError("MyChart Now component is not registered.", WPAPIErrorType.GENERIC_FAILURE));
        } else if(patientContext == null) {
            listener.onNotGetMyChartNowFeaturesWithError(new WPAPIError("Patient context was not available.", WPAPIErrorType.GENERIC_FAILURE));
        } else {
            myChartNowAPI.loadMyChartNowActivities(patientContext, new IMyChartNowComponentAPI.OnMyChartNowActivitiesLoaded() {

                @Override
                public void myChartNowActivitiesError(int errorCode) {
                    listener.onNotGetMyChartNowFeaturesWithError(new WPAPIError("MyChart Now activities are not available.", WPAPIErrorType.GENERIC_FAILURE));
                }

                @Override
                @SuppressWarnings("unchecked")
                public void myChartNowActivitiesLoaded(List activityList) {
                    // The component API hands over the activity names as a raw list.
                    List<String> activitiesToDisplay = (List<String>) activityList;
                    // An empty or null list is reported as an error, so onGetMyChartNowFeatures is
                    // only called with at least one entry.
                    if (activitiesToDisplay != null && activitiesToDisplay.size() > 0) {
                        // The list is copied, so the listener gets its own ArrayList separate from
                        // the component's list.
                        listener.onGetMyChartNowFeatures(new ArrayList<>(activitiesToDisplay));
                    } else {
                        listener.onNotGetMyChartNowFeaturesWithError(new WPAPIError("MyChart Now activities are not available.", WPAPIErrorType.GENERIC_FAILURE));
                    }
                }
            });
        }
    }

    /**
     * Identifies the feature name for the provided MyChart Now activity
     *
     * @param activity The MyChart Now activity
     * @return The feature name for this activity
     */
    public static String getMyChartNowFeatureNameForActivity(WPAPIMyChartNowActivity activity) {
        // Activities with no case below keep UNSUPPORTED. A null activity throws a
        // NullPointerException at the switch.
        BaseFeatureType myChartNowFeatureType = BaseFeatureType.UNSUPPORTED;
        switch (activity) {
            case CARE_TEAM:
                myChartNowFeatureType = BaseFeatureType.CARE_TEAM;
                break;
            case EDUCATION:
                myChartNowFeatureType = BaseFeatureType.EDUCATION;
                break;
            case MEDICATIONS:
                myChartNowFeatureType = BaseFeatureType.MEDICATIONS_LIST;
                break;
            case QUESTIONNAIRES:
                myChartNowFeatureType = BaseFeatureType.QUESTIONNAIRES;
                break;
            case TEST_RESULTS:
                myChartNowFeatureType = BaseFeatureType.TEST_RESULTS_LIST;
                break;
            case DOCUMENT_CENTER:
                myChartNowFeatureType = BaseFeatureType.MY_DOCUMENTS;
                break;
        }

        return myChartNowFeatureType.getActivityDescriptor();
    }

    /**
     * Get the MyChart Now fragment, if one exists.
     *
     * @return A fragment representing the main MyChart Now screen, or null if there is no patient context,
     * the MyChart Now component is not registered, or it provides no fragment.
     */
    public static Fragment getMyChartNowFragment() {
        IMyChartNowComponentAPI myChartNowAPI = ComponentAPIProvider.getInstance().getApi(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
        PatientContext patientContext = ContextProvider.getInstance().createPatientContext(Session.getServer(), Session.getAuthenticateResponse(), Session.getCurrentPatientAccess());
        if (patientContext == null || myChartNowAPI == null) {
            return null;
        } else {
            Fragment contentFragment = myChartNowAPI.getMyChartNowFragment(patientContext);
            // The component's fragment is wrapped in a host fragment before it is returned, and
            // null stays null.
            return contentFragment == null ? null : ComponentHostFragment.wrapInComponentFragment(contentFragment);
        }
    }

    /**
     * Responsible for creating the intent for the MyChart Now activity with supplied deepLinkParameters.
     *
     * @param context The interface to global information about an application environment.
     * @param deepLinkParameters The parameters of the deep link.
     * @return The intent for the MyChart Now activity, or null if the MyChart Now component is not registered
     */
    public static Intent makeMyChartNowDeepLinkIntent(Context context, Map<String, String> deepLinkParameters) {
        IMyChartNowComponentAPI myChartNowAPI = ComponentAPIProvider.getInstance().getApi(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
        if (myChartNowAPI != null) {
            // Null deep link parameters are passed to the component unchanged.
            return myChartNowAPI.createMyChartNowIntent(context, deepLinkParameters);
        } else {
            return null;
        }
    }
}
