package com.brivitra.patientengagement.mychartnow.utilities;

import android.content.Context;
import android.text.TextUtils;

import com.brivitra.patientengagement.core.mychartweb.WebSessionManager;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

/**
 * A utility class that handles opening WebSessions
 */
public class WebSessionLauncher {
    /**
     * Opens a web session
     *
     * @param context A context to launch the web session from
     * @param userContext The User Context of who this session is for
     * @param patientContext The Patient Context of who this session is for
     * @param encounterContext The encounter this web session is for
     */
    public static void openWebSession(Context context, UserContext userContext, PatientContext patientContext, EncounterContext encounterContext) {
        // A differing encounter interconnect URL needs a queued session refresh; otherwise only
        // the user context of the existing session is updated.
        if (needsInterconnectSession(patientContext, encounterContext)) {
            WebSessionManager.queueSessionUpdate(context, userContext, patientContext, encounterContext);
        } else {
            WebSessionManager.updateUserContext(userContext, patientContext, encounterContext);
        }
    }

    /**
     * Checks if a session needs to be interconnected.
     *
     * @param patientContext The patient for this session
     * @param encounterContext The encounter for this session
     * @return true if the encounter has an interconnect URL that differs from the patient's
     */
    public static boolean needsInterconnectSession(PatientContext patientContext, EncounterContext encounterContext) {
        // Starting from empty strings lets a missing patient or encounter compare as "no URL"
        // instead of null.
        String patientInterconnectUrl = "";
        if (patientContext.getPatient() != null) {
            patientInterconnectUrl = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
        }
        String encounterInterconnectUrl = "";
        if (encounterContext.getEncounter() != null) {
            encounterInterconnectUrl = encounterContext.getEncounter().getWebServiceUrl(UrlType.Interconnect);
        }
        // Only a non-empty encounter URL can force interconnect; the comparison ignores case, and
        // a null patient URL never equals a non-empty encounter URL.
        return !TextUtils.isEmpty(encounterInterconnectUrl) && !encounterInterconnectUrl.equalsIgnoreCase(patientInterconnectUrl);
    }

    /**
     * Opens a web session without an encounter.
     *
     * @param context A context to launch the web session from
     * @param userContext The User Context of who this session is for
     * @param patientContext The Patient Context of who this session is for
     * @param encounterContext Used to decide whether the web session has to be interconnected
     */
    public static void openWebSessionWithoutEncounter(Context context, UserContext userContext, PatientContext patientContext, EncounterContext encounterContext) {
        // The encounter still decides whether interconnect is needed, but null is passed on so the
        // session itself carries no encounter.
        if (needsInterconnectSession(patientContext, encounterContext)) {
            WebSessionManager.queueSessionUpdate(context, userContext, patientContext, null);
        } else {
            WebSessionManager.updateUserContext(userContext, patientContext, null);
        }
    }


}
