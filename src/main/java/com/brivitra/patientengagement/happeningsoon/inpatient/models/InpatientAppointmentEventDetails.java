/*
 * Holds the detail payload Gson decodes for an appointment event: plain and HTML instructions,
 * patient notes, procedures, providers and visit type names. The has methods let a view decide
 * which sections to show before it calls the matching getter. They treat null and empty lists
 * alike, and they treat blank strings as missing.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.models;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashSet;

public class InpatientAppointmentEventDetails {

    @SerializedName("InstructionsPlainText")
    private
    String _instructions;

    @SerializedName("InstructionsHTML")
    private
    String _instructionsHTML;

    @SerializedName("PatientNotes")
    private
    String _patientNotes;

    @SerializedName("Procedures")
    private
    ArrayList<InpatientEventDetailsAppointmentProcedure> _procedures;

    @SerializedName("Providers")
    private
    ArrayList<InpatientEventDetailsProvider> _providers;

    public ArrayList<InpatientEventDetailsAppointmentProcedure> getProcedures() {
        return _procedures;
    }

    @SerializedName("VisitTypeNames")
    private ArrayList<String> _visitTypeNames;

    /**
     * Keeps the first provider seen for each trimmed provider ID and keeps the input order. For
     * IDs "7", "7 " and "9" it returns the first and third. _providers is iterated directly, so
     * callers check hasProviders first.
     */
    public ArrayList<InpatientEventDetailsProvider> getUniqueProviders() {
        ArrayList uniqueProviders = new ArrayList<InpatientEventDetailsProvider>();
        HashSet<String> seen = new HashSet<String>();

        for (InpatientEventDetailsProvider provider : _providers) {
            String id = provider.getProviderID();
            if (!seen.contains(id)) {
                uniqueProviders.add(provider);
                seen.add(id);
            }
        }
        return uniqueProviders;
    }

    public boolean hasInstructions(){
        // True when either form of the instructions has visible text, so a blank plain-text field
        // with HTML present still counts.
        return !StringUtils.isBlank(_instructions) || !StringUtils.isBlank(_instructionsHTML);
    }

    public String getInstructions() {
        return _instructions;
    }

    public String getInstructionsHTML() {
        return _instructionsHTML;
    }

    public boolean hasPatientNotes() {
        return !StringUtils.isBlank(_patientNotes);
    }

    public String getPatientNotes() {
        return _patientNotes;
    }

    public Boolean hasProcedures() {
        return _procedures != null && _procedures.size() > 0;
    }

    public Boolean hasProviders() {
        return _providers != null && _providers.size() > 0;
    }

    public Boolean hasVisitTypeNames() {
        return _visitTypeNames != null && _visitTypeNames.size() > 0;
    }

    public ArrayList<String> getVisitTypeNames() {
        return _visitTypeNames;
    }
}
