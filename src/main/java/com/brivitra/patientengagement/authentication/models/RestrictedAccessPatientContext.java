/*
 * A PatientContext whose organization, patient and user are not stored but are read from the
 * RestrictedAccessSession singleton on every call. They therefore always follow whatever that
 * session currently holds.
 */
package com.brivitra.patientengagement.authentication.models;

import com.brivitra.patientengagement.authentication.utilities.RestrictedAccessSession;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.PatientContext;

public class RestrictedAccessPatientContext extends PatientContext {
    /**
     * The superclass keeps only the three IDs; the linked organization, patient and user come from
     * the session.
     */
    public RestrictedAccessPatientContext(String accountID, String encryptedAccountId, String nowContextId) {
        super(accountID,encryptedAccountId,nowContextId);
    }

    @Override
    public IPEOrganization getOrganization() {
        return RestrictedAccessSession.getInstance().getOrganization();
    }

    @Override
    public IPEPatient getPatient() {
        return RestrictedAccessSession.getInstance().getPatient();
    }

    @Override
    public IPEUser getUser() {
        return RestrictedAccessSession.getInstance().getUser();
    }

}
