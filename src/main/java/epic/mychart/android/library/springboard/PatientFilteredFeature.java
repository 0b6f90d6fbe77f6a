package epic.mychart.android.library.springboard;

import epic.mychart.android.library.api.interfaces.IWPPatient;

/**
 * SpringboardFeature that can be filtered based on selected patient.
 */
interface PatientFilteredFeature extends SpringboardFeature {
    /**
     * Returns whether this feature should be shown for the given patient.
     */
    boolean isAvailableFor(IWPPatient patient);
}
