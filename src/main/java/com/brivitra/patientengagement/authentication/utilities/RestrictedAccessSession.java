/*
 * Keeps the organization, patient, user, patient context and theme of a restricted-access login in
 * static fields behind a single instance, so every caller of getInstance sees the same values.
 * populate builds four of them from an authenticate response and a phonebook entry, and setTheme
 * is the only public way to set the theme. clear resets all five to null. The getters return null
 * before populate runs or after clear.
 */
package com.brivitra.patientengagement.authentication.utilities;

import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse;
import com.brivitra.patientengagement.authentication.models.RestrictedAccessOrganization;
import com.brivitra.patientengagement.authentication.models.RestrictedAccessPatient;
import com.brivitra.patientengagement.authentication.models.RestrictedAccessPatientContext;
import com.brivitra.patientengagement.authentication.models.RestrictedAccessUser;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;

public class RestrictedAccessSession {

    /**
     * Created eagerly, and the private constructor keeps it the only instance.
     */
    private static final RestrictedAccessSession INSTANCE = new RestrictedAccessSession();
    private static RestrictedAccessOrganization organization;
    private static RestrictedAccessPatient patient;
    private static RestrictedAccessPatientContext patientContext;
    private static IPETheme theme;
    private static RestrictedAccessUser user;

    private RestrictedAccessSession() {
    }

    public static RestrictedAccessSession getInstance() {
        return INSTANCE;
    }

    /**
     * The theme is nulled as well, so a theme set through setTheme is lost on clear.
     */
    public void clear() {
        patientContext = null;
        patient = null;
        user = null;
        organization = null;
        theme = null;
    }

    public IPEOrganization getOrganization() {
        return organization;
    }

    public RestrictedAccessPatient getPatient() {
        return patient;
    }

    public RestrictedAccessPatientContext getPatientContext() {
        return patientContext;
    }

    public IPETheme getTheme() {
        return theme;
    }

    public RestrictedAccessUser getUser() {
        return user;
    }

    public void setTheme(IPETheme theme) {
        this.theme = theme;
    }

    /**
     * These setters are private, which leaves populate as the only route for the four login
     * values. The fields are static, so writing through the instance reference changes the shared
     * state.
     */
    private void setOrganization(RestrictedAccessOrganization organization) {
        this.organization = organization;
    }

    private void setPatient(RestrictedAccessPatient patient) {
        this.patient = patient;
    }

    private void setPatientContext(RestrictedAccessPatientContext patientContext) {
        this.patientContext = patientContext;
    }

    private void setUser(RestrictedAccessUser user) {
        this.user = user;
    }

    /**
     * Populates session from authenticate response and phonebook entry
     *
     * @param response authenticate response
     * @param phonebookEntry phonebook entry
     */
    public RestrictedAccessPatientContext populate(AuthenticateResponse response,
                                                   IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry) {
        // Works on the shared instance, so the result is the same whichever reference populate is
        // called on. phonebookEntry must be non-null because getOrgId is called on it.
        RestrictedAccessSession session = RestrictedAccessSession.getInstance();
        session.setOrganization(new RestrictedAccessOrganization(response, phonebookEntry));
        session.setPatient(new RestrictedAccessPatient(response, phonebookEntry));
        session.setUser(new RestrictedAccessUser(response, phonebookEntry));
        // The account ID fills both of the last two constructor arguments, and the theme is left
        // as it was.
        session.setPatientContext(new RestrictedAccessPatientContext(phonebookEntry.getOrgId(),
                response.getAccountID(),
                response.getAccountID()));
        // Returns the patient context that was just stored.
        return session.getPatientContext();
    }
}
