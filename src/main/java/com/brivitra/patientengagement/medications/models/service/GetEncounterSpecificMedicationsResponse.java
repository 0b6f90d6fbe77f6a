/*
 * Gson-bound reply for one encounter's medications, split into standard, linked, as-needed, linked
 * as-needed and given lists, plus confidential-medication display settings. Every list starts
 * empty, so an absent key leaves an empty list rather than null. The list getters return raw types
 * and hand out the fields themselves, so changes made by a caller show in this object.
 */
package com.brivitra.patientengagement.medications.models.service;

import com.brivitra.patientengagement.medications.models.EncounterSpecificLinkedMedicationsGroup;
import com.brivitra.patientengagement.medications.models.EncounterSpecificMedication;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GetEncounterSpecificMedicationsResponse {

    @SerializedName("PossibleFilter")
    private boolean _possibleFilter = false;
    @SerializedName("Medications")
    private ArrayList<EncounterSpecificMedication> _medications = new ArrayList<>();
    @SerializedName("LinkedMedications")
    private ArrayList<EncounterSpecificLinkedMedicationsGroup> _linkedMedications = new ArrayList<>();
    @SerializedName("PRNMedications")
    private ArrayList<EncounterSpecificMedication> _prnMedications = new ArrayList<>();
    @SerializedName("LinkedPRNMedications")
    private ArrayList<EncounterSpecificLinkedMedicationsGroup> _linkedPrnMedications = new ArrayList<>();
    @SerializedName("HighlightConfMeds")
    private boolean _highlightConfMeds = false;
    @SerializedName("ProxiesWhoCantAccessConfMeds")
    private List<String> _proxiesWhoCantAccessConfMeds = new ArrayList<>();
    @SerializedName("GivenMedications")
    private ArrayList<EncounterSpecificMedication> _givenMedications = new ArrayList<>();

    /**
     * Raw ArrayList return: elements come back unchecked and callers must cast them before use.
     */
    public ArrayList getGivenMedications() {
        return _givenMedications;
    }

    public boolean getHighlightConfMeds() {
        return _highlightConfMeds;
    }

    public ArrayList getLinkedMedications() {
        return _linkedMedications;
    }

    public ArrayList getLinkedPrnMedications() {
        return _linkedPrnMedications;
    }

    public ArrayList getMedications() {
        return _medications;
    }

    public ArrayList getPrnMedications() {
        return _prnMedications;
    }

    public List getProxiesWhoCantAccessConfMeds() {
        return _proxiesWhoCantAccessConfMeds;
    }

    /**
     * Checks the standard, linked, as-needed and linked as-needed lists but ignores given
     * medications, so a reply holding only given ones reports false here.
     */
    public boolean hasAnyMedications() {
        return !_medications.isEmpty() || !_linkedMedications.isEmpty() || !_prnMedications.isEmpty() || !_linkedPrnMedications.isEmpty();
    }

    /**
     * Same check extended with the given list; true if any of the five lists has an entry.
     */
    public boolean hasAnyMedicationsIncludingGiven() {
        return !_medications.isEmpty() || !_linkedMedications.isEmpty()
                || !_prnMedications.isEmpty() || !_linkedPrnMedications.isEmpty() || !_givenMedications.isEmpty();
    }

    public boolean getPossibleFilter() {
        return _possibleFilter;
    }
}
