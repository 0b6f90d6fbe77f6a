package com.brivitra.patientengagement.authentication.login.models;

import java.util.ArrayList;

/**
 * Response to get patient accesses.
 */
public class GetPatientAccessesResponse extends ArrayList<PatientAccess> { }
