package com.brivitra.patientengagement.core.session;

/**
 * A patient known by its index in the user's list of patients, which web service paths use as {PatientIndex}.
 */
public interface IPEPatientIndex {

    int getPatientIndex();
}
