package com.brivitra.patientengagement.happeningsoon.inpatient.interfaces;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientMedAdminEventDetails;

/**
 * Implemented by the row that shows a single medication instance; all display inputs are passed
 * together in one call.
 */
public interface MedAdminEventListener {
    void bindMedicationInstance ( InpatientMedAdminEventDetails.MedicationInstance medicationInstance , EncounterContext encounterContext , Boolean isFirstItemInGroup , IPETheme theme , ProviderClickListener providerClickListener , Boolean willShowDivider , InpatientMedAdminEventDetails eventDetails );
}
