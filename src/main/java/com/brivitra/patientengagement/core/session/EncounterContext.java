package com.brivitra.patientengagement.core.session;

import android.os.Parcel;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.util.Objects;

/**
 * Entity class for an Encounter. Contains identifiers for user, patient, organization, and encounter.
 */
public abstract class EncounterContext extends PatientContext {
    /**
     * This identifier is kept alongside the inherited ones and written last to the parcel.
     */
    String encounterId;


    EncounterContext() {
    }

    EncounterContext(String orgId, String userId, String patientId, String encounterId) {
        super(orgId, userId, patientId);
        this.encounterId = encounterId;
    }

    /**
     * Constructor to Parcel data.
     */
    EncounterContext(Parcel source) {
        super(source);
        // This is read after the superclass fields because writeToParcel writes it after them.
        this.encounterId = source.readString();
    }

    /**
     * Returns the Encounter object related to this context.
     */
    public IPEEncounter getEncounter() {
        IPEOrganization org = getOrganization();
        IPEPerson u = getUser();
        IPEPerson p = getPatient();

        if (org != null && u != null && p != null) {
            // The encounter is resolved from the shared ContextProvider each time, so it may
            // become null after the provider is cleared.
            return ContextProvider.getInstance().findEncounter(org.getIdentifier(), u.getIdentifier(), p.getIdentifier(), encounterId);
        }

        return null;
    }

    /**
     * Checks if the given encounter context is the same patient and the same encounter ID.
     *
     * @param encounter
     * @return
     */
    public boolean isSameEncounter(EncounterContext encounter) {
        if (encounter == null) {
            return false;
        }
        return this.isSamePatient(encounter) && StringUtils.equalsNullSafe(encounter.encounterId, this.encounterId);
    }

    @Override
    public int hashCode() {
        //only use ID parts (ignore display name parts), the same ones equals compares, so the hash
        // does not change with the shared ContextProvider's state.
        return Objects.hash(this._userIdentifier, this._orgIdentifier, this._patientIdentifier, this.encounterId);
    }

    /**
     * ------------------------------------------------------------
     * Parcel-related functionality
     * ------------------------------------------------------------
     */
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.encounterId);
    }

}
