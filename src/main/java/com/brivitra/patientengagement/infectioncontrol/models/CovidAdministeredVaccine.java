/*
 * Holds one administered vaccine dose as Gson reads it from the server, with its dose details,
 * source, and reconciliation and health wallet flags. Because it is Serializable, it can travel
 * inside a CovidStatus placed in a Bundle. CovidStatus scans lists of these and uses
 * canBeReconciled, isReconciled and isHealthWalletSupported for its vaccine checks and counts.
 */
package com.brivitra.patientengagement.infectioncontrol.models;

import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * A single administered COVID vaccine.
 */
public class CovidAdministeredVaccine implements Serializable {
    @SerializedName("AdministrationDate")
    private String _administrationDateIso;

    @SerializedName("DoseNumber")
    private int _doseNumber;

    @SerializedName("GivenBy")
    private String _givenBy;

    @SerializedName("Location")
    private String _location;

    @SerializedName("LotNumber")
    private String _lotNumber;

    @SerializedName("Manufacturer")
    private String _manufacturer;

    @SerializedName("Name")
    private String _name;

    @SerializedName("URI")
    private String _uri;
    /**
     * These boolean flags stay false when the server omits their keys, since Gson leaves an absent
     * field at its default.
     */
    @SerializedName("CanBeReconciled")
    private boolean _canBeReconciled;
    @SerializedName("HasJustBeenAdded")
    private boolean _hasJustBeenAdded;
    @SerializedName("HasJustBeenDiscarded")
    private boolean _hasJustBeenDiscarded;
    @SerializedName("HasPendingReconciliation")
    private boolean _hasPendingReconciliation;
    @SerializedName("IsHealthWalletSupported")
    private boolean _isHealthWalletSupported;
    @SerializedName("IsReconciled")
    private boolean _isReconciled;
    public boolean canBeReconciled() {
        return _canBeReconciled;
    }

    public Date getAdministrationDate() {
        return DateUtil.parseIsoDate(_administrationDateIso);
    }

    public int getDoseNumber() {
        return _doseNumber;
    }

    public String getGivenBy() {
        return _givenBy;
    }

    public boolean isHealthWalletSupported() {
        return _isHealthWalletSupported;
    }

    public boolean isReconciled() {
        return _isReconciled;
    }

    public String getLocation() {
        return _location;
    }

    public String getLotNumber() {
        return _lotNumber;
    }

    public String getManufacturer() {
        return _manufacturer;
    }

    public String getName() {
        return _name;
    }

    public String getUri() {
        return _uri;
    }

    public boolean hasJustBeenAdded() {
        return _hasJustBeenAdded;
    }

    public boolean hasJustBeenDiscarded() {
        return _hasJustBeenDiscarded;
    }

    public boolean hasPendingReconciliation() {
        return _hasPendingReconciliation;
    }
}
