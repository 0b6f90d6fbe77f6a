package epic.mychart.android.library.medications;

import java.util.List;

/**
 * Provides methods for obtaining a medication that belongs to a specific list.
 */
public final class MedicationFinder {
    /**
     * Holds only static methods, so it cannot be instantiated.
     */
    private MedicationFinder() {

    }

    /**
     * Get a medication instance when provided with a medication and list of medications to find it in. Uses medication name to
     * match medications together in the original list.
     *
     * @param theMedicationName  Name of the medication to find within the provided list
     * @param theMedicationsList List of medications intended to be searched to obtain that medication reference.
     */
    public static Medication findMedication(String theMedicationName, List theMedicationsList) {
        // Search original list for our medication's representation
        for (Medication aMedication : (List<Medication>) theMedicationsList) {
            // Match is case-insensitive and returns the first hit, so with duplicate names later
            // entries are never returned. A medication with a null name throws here.
            if (aMedication.getName().equalsIgnoreCase(theMedicationName)) {
                // we found a match so we return this
                return aMedication;
            }
        }

        // default case (no medication found)
        return null;
    }

    /**
     * The medication with the given id in the list, or null.
     */
    public static Medication findById(String id, List theMedicationsList) {
        for (Medication aMedication : (List<Medication>) theMedicationsList) {
            if (aMedication.getId() != null && aMedication.getId().equals(id)) {
                return aMedication;
            }
        }
        return null;
    }
}
