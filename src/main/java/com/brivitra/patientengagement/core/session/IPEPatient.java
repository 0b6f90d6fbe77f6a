package com.brivitra.patientengagement.core.session;

import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;

import java.util.List;

/**
 * Public interface for a Patient.  This could be the same patient as the user or a proxied patient, depending on whether the user is logged in as a proxy.
 */
public interface IPEPatient extends IPEPerson {

    /**
     * Returns a list of alerts associated to the patient.
     *
     * @return
     */
    List getAlerts();

    /**
     * Returns the WPRID for the patient.
     *
     * @return
     */
    String getWPRID();

    /**
     * Returns true if the patient has the specified security point. Returns false if not.
     */
    boolean hasSecurityPoint(String securityPoint);

    /**
     * Returns true if the patient is admitted. False if not.
     *
     * @return
     */
    boolean isAdmitted();

    /**
     * Returns true if the patient is in the ED. False if not.
     *
     * @return
     */
    boolean isInED();

    /**
     * Returns the Now Context ID object associated to the patient.
     *
     * @return
     */
    String getNowContextId();

    /**
     * Sets the Now Context ID object to the string parameter
     *
     * @param nowContextId
     */
    void setNowContextId(String nowContextId);

    /**
     * With this default, a patient has no token of any type until an implementation overrides it.
     */
    default String getToken(TokenType type) {
        return null;
    }

    /**
     * The UNKNOWN default overrides the one in IPEPerson, which has the same value, so patients
     * report an unknown status unless overridden.
     */
    @Override
    default IAuthenticationComponentAPI.FeatureLoadStatus getFeatureLoadStatus() { return IAuthenticationComponentAPI.FeatureLoadStatus.UNKNOWN; }

    /**
     * The default ignores forceRefresh and always reports UNKNOWN.
     */
    default IAuthenticationComponentAPI.FeatureLoadStatus getFeatureLoadStatus(boolean forceRefresh) { return IAuthenticationComponentAPI.FeatureLoadStatus.UNKNOWN; }

    /**
     * The default does nothing, so with the defaults above a status passed in here is never read
     * back.
     */
    default void updateFeatureLoadStatus(IAuthenticationComponentAPI.FeatureLoadStatus featureLoadStatus) { }
}
