package com.brivitra.patientengagement.core.session;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.util.List;
import java.util.Objects;

/**
 * Entity class for a Patient. Contains identifiers for both organization, user, and patient.
 */
public class PatientContext extends UserContext {

    public static final Parcelable.Creator<PatientContext> CREATOR = new Parcelable.Creator<PatientContext>() {
        public PatientContext createFromParcel(Parcel in) {
            return new PatientContext(in);
        }

        public PatientContext[] newArray(int size) {
            return new PatientContext[size];
        }
    };
    /**
     * The patient identifier is appended after the user fields, both in the parcel and in the
     * equality checks.
     */
    String _patientIdentifier;

    PatientContext() {
    }

    protected PatientContext(String orgId, String userId, String patientId) {
        super(orgId, userId);
        this._patientIdentifier = patientId;
    }

    /****** Parcel stuff ******/
    PatientContext(Parcel source) {
        super(source);
        // This is read after the UserContext fields to mirror the order used in writeToParcel.
        this._patientIdentifier = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }  //null is never equal

        // An exact class match is required, so a PatientContext never equals an EncounterContext
        // that has the same identifiers.
        if (o.getClass().equals(PatientContext.class)) {
            return isSamePatient((PatientContext) o);
        }
        return false;
    }

    /**
     * Returns list of patient encounters.
     */
    public List<IPEEncounter> getEncounters() {
        IPEOrganization org = getOrganization();
        IPEUser u = getUser();
        IPEPatient p = getPatient();

        if (org != null && u != null && p != null) {
            return ContextProvider.getInstance().getEncounters(org, u, p);
        }

        return null;
    }

    /**
     * Returns IPEPatient object associated to the PatientContext.  The IPEPatient object may be the user object or a proxy patient if the user is in a proxy scenario.
     */
    public IPEPatient getPatient() {
        IPEOrganization org = getOrganization();
        IPEPerson user = getUser();

        if (org != null && user != null) {
            // The patient is found only within the patient list registered for this user in the
            // provider.
            return ContextProvider.getInstance().findPatient(org.getIdentifier(), user.getIdentifier(), this._patientIdentifier);
        }

        return null;
    }

    /**
     * This uses the same three identifiers as isSamePatient, so it is consistent with equals.
     */
    @Override
    public int hashCode() {
        //only use ID parts (ignore display name parts)
        return Objects.hash(this._userIdentifier, this._orgIdentifier, this._patientIdentifier);
    }

    /**
     * Returns if the current patient object is a proxy patient or not.
     *
     * @return returns true if the patient object is a proxy patient.
     */
    public boolean isPatientProxy() {
        // A user or user patient that cannot be resolved counts as a proxy, so the result is true
        // when the provider has been cleared.
        if (getUser() == null) {
            return true;
        }
        if (getUser().getPatient() == null) {
            return true;
        }
        // This compares references, so the user's own patient counts as non-proxy only if it is
        // the same object registered in the provider's patient list.
        return !(getUser().getPatient() == getPatient());
    }

    /**
     * Checks if the given patient context is the same patient
     *
     * @param patient
     * @return
     */
    public boolean isSamePatient(PatientContext patient) {
        if (patient == null) {
            return false;
        }
        // The user identifier is part of the match, so the same patient reached through two
        // different users is not the same patient here.
        return StringUtils.equalsNullSafe(patient._userIdentifier, this._userIdentifier) && StringUtils.equalsNullSafe(patient._orgIdentifier, this._orgIdentifier) && StringUtils.equalsNullSafe(patient._patientIdentifier, this._patientIdentifier);
    }

    /**
     * ------------------------------------------------------------
     * Parcel-related functionality
     * ------------------------------------------------------------
     */
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this._patientIdentifier);
    }

}
