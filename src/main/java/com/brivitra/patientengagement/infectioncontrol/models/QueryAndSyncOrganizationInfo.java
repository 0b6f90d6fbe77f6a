/*
 * Adds a flag for unreconciled vaccinations to the shared organization info. Gson fills the flag
 * from JSON, and the class can be passed between Android components as a Parcelable.
 */
package com.brivitra.patientengagement.infectioncontrol.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.google.gson.annotations.SerializedName;

public class QueryAndSyncOrganizationInfo extends PEOrganizationInfo {

    @SerializedName("HasUnreconciledVaccinations")
    private boolean _hasUnreconciledVaccinations;

    public boolean getHasUnreconciledVaccinations() {
        return _hasUnreconciledVaccinations;
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's fields are written first and the flag last, and the Parcel constructor
        // reads them in the same order, so the two methods must change together.
        super.writeToParcel(dest, flags);
        // Stored as 1 or 0; reading treats any nonzero int as true.
        dest.writeInt(_hasUnreconciledVaccinations ? 1 : 0);
    }

    protected QueryAndSyncOrganizationInfo(Parcel in) {
        super(in);
        _hasUnreconciledVaccinations = (in.readInt() != 0);
    }

    /**
     * Android requires this public static CREATOR field on a Parcelable; it rebuilds instances
     * through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<QueryAndSyncOrganizationInfo> CREATOR = new Parcelable.Creator<QueryAndSyncOrganizationInfo>() {
        @Override
        public QueryAndSyncOrganizationInfo createFromParcel(Parcel in) {
            return new QueryAndSyncOrganizationInfo(in);
        }

        @Override
        public QueryAndSyncOrganizationInfo[] newArray(int size) {
            return new QueryAndSyncOrganizationInfo[size];
        }
    };

}
