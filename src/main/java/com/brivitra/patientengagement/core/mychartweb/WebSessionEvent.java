/*
 * Describes one web session event as a value: a type plus the user, patient and encounter contexts
 * it applies to. The private constructor forces creation through the five static factories, one
 * for each SessionEventType, so the type always matches the factory called. All fields are final
 * and set once, and the getters return them as given. Nothing here checks the contexts for null.
 * The class and its members are package-private, so only code in this package builds or reads
 * these events.
 */
package com.brivitra.patientengagement.core.mychartweb;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;

/**
 * Represents a web session event with its user, patient and encounter contexts.
 */

class WebSessionEvent {

    /**
     * Set only by the chosen factory; for example, createKeepAliveEvent gives KEEP_ALIVE.
     */
    private final SessionEventType eventType;
    private final UserContext userContext;
    private final PatientContext patientContext;
    private final EncounterContext encounterContext;

    /**
     * Private, so callers pick the type by factory name instead of passing any eventType they
     * like.
     */
    private WebSessionEvent(SessionEventType eventType, UserContext userContext,
                            PatientContext patientContext, EncounterContext encounterContext) {
        this.eventType = eventType;
        this.userContext = userContext;
        this.patientContext = patientContext;
        this.encounterContext = encounterContext;
    }

    /**
     * Each factory passes its three contexts straight through, and null contexts are stored
     * unchanged.
     */
    static WebSessionEvent createCleanupSessionEvent(UserContext userContext, PatientContext patientContext,
                                                     EncounterContext encounterContext) {
        return new WebSessionEvent(SessionEventType.CLEANUP_SESSION, userContext, patientContext, encounterContext);
    }

    static WebSessionEvent createInitEvent(UserContext userContext, PatientContext patientContext,
                                           EncounterContext encounterContext) {
        return new WebSessionEvent(SessionEventType.INIT_SESSION, userContext, patientContext, encounterContext);
    }

    static WebSessionEvent createKeepAliveEvent(UserContext userContext, PatientContext patientContext,
                                                EncounterContext encounterContext) {
        return new WebSessionEvent(SessionEventType.KEEP_ALIVE, userContext, patientContext, encounterContext);
    }

    static WebSessionEvent createSetUpLogoutEvent(UserContext userContext, PatientContext patientContext,
                                                  EncounterContext encounterContext) {
        return new WebSessionEvent(SessionEventType.SET_UP_LOGOUT, userContext, patientContext, encounterContext);
    }

    static WebSessionEvent createSwitchContextEvent(UserContext userContext, PatientContext patientContext,
                                                    EncounterContext encounterContext) {
        return new WebSessionEvent(SessionEventType.SWITCH_CONTEXT, userContext, patientContext, encounterContext);
    }

    EncounterContext getEncounterContext() {
        return encounterContext;
    }

    SessionEventType getEventType() {
        return eventType;
    }

    PatientContext getPatientContext() {
        return patientContext;
    }

    UserContext getUserContext() {
        return userContext;
    }

    /**
     * The types of session events.
     */
    enum SessionEventType {
        /**
         * Five values, each produced by exactly one factory above.
         */
        INIT_SESSION,
        SWITCH_CONTEXT,
        CLEANUP_SESSION,
        KEEP_ALIVE,
        SET_UP_LOGOUT
    }

}
