package com.brivitra.patientengagement.testresults.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Tracks how far the results of one organization have been loaded.
 */
public class IncrementalLoadingTracker implements Parcelable {
    @SerializedName("NextItemID")
    private final String _nextItemID;

    @SerializedName("Organization")
    private final OrganizationInfo _orgInfo;

    @SerializedName("Done")
    private final boolean _done;

    public IncrementalLoadingTracker(OrganizationInfo orgInfo, String nextItemID, boolean done) {
        _orgInfo = orgInfo;
        _nextItemID = nextItemID;
        _done = done;
    }

    /**
     * Reads fields in the exact order writeToParcel writes them: organization, next item ID, then
     * the done flag. Reordering either side corrupts every field after the change.
     */
    private IncrementalLoadingTracker(Parcel in) {
        _orgInfo = in.readParcelable((OrganizationInfo.class).getClassLoader());
        _nextItemID = in.readString();
        // The flag travels as the string "TRUE" or "FALSE", so anything other than "TRUE",
        // including null, reads back as false.
        _done = "TRUE".equals(in.readString());
    }

    /**
     * NextItemID
     * Return nextItemID for this organization
     */
    public String getNextItemID() {
        return _nextItemID;
    }

    /**
     * Organization
     * Return the organization details like id, name, logo, etc.
     */
    public OrganizationInfo getOrganization() {
        return _orgInfo;
    }

    /**
     * Done
     * Returns true if there are no more items for this org
     */
    public boolean getDone() {
        return _done;
    }

    @Override public int describeContents() {
        return 0;
    }

    /**
     * Writes the organization first so the Parcel constructor can read it back before the strings.
     */
    @Override public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(_orgInfo, i);
        parcel.writeString(_nextItemID);
        parcel.writeString(_done ? "TRUE" : "FALSE");
    }

    public static final Creator<IncrementalLoadingTracker> CREATOR = new Creator<IncrementalLoadingTracker>() {
        @Override
        public IncrementalLoadingTracker createFromParcel(Parcel parcel) {
            return new IncrementalLoadingTracker(parcel);
        }

        @Override
        public IncrementalLoadingTracker[] newArray(int i) {
            return new IncrementalLoadingTracker[i];
        }
    };
}
