/*
 * Holds the details Gson reads for an inpatient surgery event: procedures, instructions in HTML
 * and plain-text form, and providers. The has* methods let a caller decide which detail sections
 * to show before it reads the getters.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.models;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Class for storing details on inpatient surgical procedures
 */

public class InpatientSurgeryEventDetails {
    @SerializedName("Procedures")
    private ArrayList<InpatientEventDetailsSurgicalProcedure> _procedures;

    @SerializedName("InstructionsHTML")
    private String _instructionsHTML;

    /**
     * Plain-text form of the same instructions held as HTML in _instructionsHTML.
     */
    @SerializedName("InstructionsPlainText")
    private String _instructions;

    @SerializedName("Providers")
    private ArrayList<InpatientEventDetailsProvider> _providers;

    public String getInstructions() {
        return _instructions;
    }

    public String getInstructionsHTML() {
        return _instructionsHTML;
    }

    public ArrayList<InpatientEventDetailsSurgicalProcedure> getProcedures() {
        return _procedures;
    }

    /**
     * Keeps the first provider seen for each provider ID and drops later repeats, keeping list
     * order; IDs A, B, A give the providers for A and B. The HashSet allows one null, so all
     * providers with a null ID collapse into the first of them.
     */
    public ArrayList<InpatientEventDetailsProvider> getUniqueProviders() {
        ArrayList<InpatientEventDetailsProvider> uniqueList = new ArrayList<>();
        HashSet<String> uniqueIdSet = new HashSet<>();
        for (InpatientEventDetailsProvider provider : _providers) {
            if (!uniqueIdSet.contains(provider.getProviderID())) {
                uniqueList.add(provider);
                uniqueIdSet.add(provider.getProviderID());
            }
        }
        return uniqueList;
    }

    /**
     * True when either instruction form is non-empty, so a caller may still find one of the two
     * getters empty.
     */
    public Boolean hasInstructions() {
        return !StringUtils.isNullOrEmpty(_instructions) || !StringUtils.isNullOrEmpty(_instructionsHTML);
    }

    /**
     * Null-safe; a missing "Procedures" key counts as no procedures.
     */
    public Boolean hasProcedures() {
        return _procedures != null ? _procedures.size() > 0 : false;
    }

    public Boolean hasProviders() {
        return _providers != null ? _providers.size() > 0 : false;
    }

}
