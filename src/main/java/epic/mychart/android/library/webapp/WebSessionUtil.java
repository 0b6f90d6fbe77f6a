package epic.mychart.android.library.webapp;

import android.content.Context;

import com.brivitra.patientengagement.core.mychartweb.WebSessionManager;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;

import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.utilities.Session;

public class WebSessionUtil {
    private static UserContext getUserContext() {
        return ContextProvider.getInstance().createUserContext(Session.getServer(), Session.getAuthenticateResponse());
    }

    private static PatientContext getPatientContext(int patientIndex) {
        return ContextProvider.getInstance().createPatientContext(Session.getServer(), Session.getAuthenticateResponse(), Session.getPatientAccess(patientIndex));
    }

    public static int getPatientIndex2() {
        if (WebSessionManager.getUserContext() == null) {
            // -100 marks "no user context", kept distinct from -1 so callers can tell no session
            // from no patient.
            return -100;

        } else {
            PatientContext patientContext = WebSessionManager.getPatientContext();

            if (patientContext == null){
                // -1 means there is a session but no patient, or the patient is not a
                // PatientAccess.
                return -1;

            } else {
                IPEPatient patient = patientContext.getPatient();

                if (patient instanceof PatientAccess)
                    return ((PatientAccess) patient).getPatientIndex();

                else
                    return -1;
            }
        }
    }

    /**
     * Determines whether there is a currently valid, active web session.
     *
     */
    public static boolean isWebSessionValid() {
        // Builds a fresh user context from the current Session each call rather than reusing the
        // manager's stored one.
        UserContext userContext = getUserContext();
        return WebSessionManager.hasUserSession() && userContext != null && userContext.isSameUser(WebSessionManager.getUserContext());
    }

    public static void startWebSession(Context context, int patientIndex, String requestId) {
        // A new session: the old one and its cookies go, and the web session starts for these contexts.
        WebSessionManager.endSession(context, getUserContext(), getPatientContext(patientIndex), null);
    }

    public static void endWebSession() {
        WebSessionManager.resetWebSessions();
        WebSessionManager.clearUserAndPatientContext();
    }

    /**
     * Ends the web session of a login that is going away. The session id names the login whose
     * web session it is; only the current one is kept, so this ends that.
     */
    public static void stopWebSession(Context context, String sessionId) {
        endWebSession();
    }

    public static void resumeWebSession(Context context, int patientIndex) {
        WebSessionManager.queueSessionUpdate(context, getUserContext(), getPatientContext(patientIndex), null);
    }

    public static void launchWebSession(Context context, int patientIndex) {
        // The same getPatientContext lookup applies, so patientIndex must be valid for
        // Session.getPatientAccess.
        WebSessionManager.queueContextSwitch(context, getUserContext(), getPatientContext(patientIndex), null);
    }

    public static void showWebSession(Context context, int patientIndex) {
        WebSessionManager.updateSessionState(context, getUserContext(), getPatientContext(patientIndex), null);
    }
}
