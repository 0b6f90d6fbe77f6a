/*
 * Gson-bound medication order carrying display strings for name, dose, units, route, frequency and
 * last administration, plus flags for as-needed use, proxy hiding and its own education source. It
 * also serves as an inline education source of the medications type: getId hands out the order ID,
 * and isAvailable decides whether a card binds inline education for it.
 */
package com.brivitra.patientengagement.medications.models;

import com.brivitra.patientengagement.core.inlineeducation.IInlineEducationSource;
import com.brivitra.patientengagement.core.inlineeducation.InlineEducationContextProvider;
import com.google.gson.annotations.SerializedName;

public class EncounterSpecificMedication implements IInlineEducationSource {

    @SerializedName("Name")
    private String _name = "";
    @SerializedName("ID")
    private String _ordId = "";
    @SerializedName("IsPRN")
    private boolean _prn = false;
    @SerializedName("LinkedOrdersInfo")
    private EncounterSpecificLinkedMedicationsInfo _linkedOrdersInfo = null;
    @SerializedName("Dose")
    private String _dose = "";
    @SerializedName("DoseUnits")
    private String _doseUnits = "";
    @SerializedName("Route")
    private String _route = "";
    @SerializedName("Frequency")
    private String _frequency = "";
    @SerializedName("HasEducationSource")
    private final boolean _hasEducationSource;
    @SerializedName("IsHiddenFromProxies")
    private boolean _isHiddenFromProxies = false;
    @SerializedName("LastAdminDetails")
    private String _lastAdminDetails = "";
    @SerializedName("LastAdminSortInst")
    private String _lastAdminSortInst = "";

    public EncounterSpecificMedication() {
        // Assigned here rather than inline so the value set by Gson is not replaced by a compile-time constant
        _hasEducationSource = false;
    }

    @Override
    public boolean isAvailable() {
        return InlineEducationContextProvider.getInstance().isTypeEnabled(getType()) || _hasEducationSource;
    }

    @Override
    public String getId() {
        return _ordId;
    }

    @Override
    public InlineEducationContextProvider.InlineEducationType getType() {
        return InlineEducationContextProvider.InlineEducationType.MEDICATIONS;
    }

    public String getDose() {
        return _dose;
    }

    public String getDoseUnits() {
        return _doseUnits;
    }

    @Override
    public String getDescription() {
        return "";
    }

    public String getFrequency() {
        return _frequency;
    }

    public String getLastAdminDetails() {
        return _lastAdminDetails;
    }

    public String getName() {
        return _name;
    }

    public String getRoute() {
        return _route;
    }

    public boolean isHiddenFromProxies() {
        return _isHiddenFromProxies;
    }
}
