package com.brivitra.patientengagement.onboarding.views

import com.brivitra.patientengagement.core.session.IPEPatient

/**
 * Maps a patient to their full name.
 */
internal object FullNameMapper : (IPEPatient) -> CharSequence {

    /**
     * Returns the patient's name exactly as getFullname gives it, with no extra formatting.
     */
    override fun invoke(patient: IPEPatient): CharSequence {
        return patient.getFullname()
    }
}
