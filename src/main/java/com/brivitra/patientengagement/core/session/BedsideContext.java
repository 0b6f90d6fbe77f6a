package com.brivitra.patientengagement.core.session;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.utilities.StringUtils;

/**
 * Supports a bedside context
 */
public class BedsideContext extends EncounterContext {

    /**
     * The parcel holds organization, user, patient and encounter identifiers in that order,
     * written by the superclass chain; this class adds no fields of its own.
     */
    public static final Parcelable.Creator<BedsideContext> CREATOR = new Parcelable.Creator<BedsideContext>() {
        public BedsideContext createFromParcel(Parcel in) {
            return new BedsideContext(in);
        }

        public BedsideContext[] newArray(int size) {
            return new BedsideContext[size];
        }
    };

    BedsideContext() {
    }

    BedsideContext(String orgId, String userId, String patientId, String encounterId) {
        super(orgId, userId, patientId, encounterId);
    }

    /**
     * Constructor to Parcel data.
     */
    BedsideContext(Parcel source) {
        // Reading is delegated entirely so the field order stays matched with writeToParcel.
        super(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Checks to see if the object to is a BedsideContext and contains the same identifiers.
     *
     * @param o
     * @return Returns true if the object has the same identifiers. Otherwise, false.
     */
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }  //null is never equal

        // An exact class match is required, so a PatientContext with the same identifiers is never
        // equal to a BedsideContext.
        if (o.getClass().equals(BedsideContext.class)) {
            BedsideContext other = (BedsideContext) o;
            return StringUtils.equalsNullSafe(other._userIdentifier, _userIdentifier) && StringUtils.equalsNullSafe(other._orgIdentifier, _orgIdentifier) && StringUtils.equalsNullSafe(other._patientIdentifier, _patientIdentifier) && StringUtils.equalsNullSafe(other.encounterId, this.encounterId);
        }
        return false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nothing is written here beyond the inherited fields; a field added to this class must be
        // written here and read back in the Parcel constructor, in the same order.
        super.writeToParcel(dest, flags);
    }
}
