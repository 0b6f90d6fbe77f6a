/*
 * Carries a flowsheet row's ids, threshold value and unit, either filled by Gson from the
 * annotated JSON keys or rebuilt from a Parcel. The four strings are parcelled in a fixed order:
 * id, identifier, threshold, unit. The Parcel constructor and writeToParcel must keep that order
 * identical, because Parcel values are read back by position.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Model for FLO data
 */
public class FlowsheetRow implements Parcelable {
    @SerializedName("ThresholdValue")
    private String _thresholdValue;
    @SerializedName("Unit")
    private String _unit;
    @SerializedName("FloId")
    private String _floID;
    @SerializedName("FloIdentifier")
    private String _floIdentifier;

    public FlowsheetRow(Parcel parcel) {
        _floID = parcel.readString();
        _floIdentifier = parcel.readString();
        _thresholdValue = parcel.readString();
        _unit = parcel.readString();
    }

    public String getThresholdValue() {
        return _thresholdValue;
    }

    public String getUnit() {
        return _unit;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Any new field has to be added at the same position here and in the Parcel constructor.
        parcel.writeString(_floID);
        parcel.writeString(_floIdentifier);
        parcel.writeString(_thresholdValue);
        parcel.writeString(_unit);
    }

    public static final Parcelable.Creator<FlowsheetRow> CREATOR = new Parcelable.Creator<FlowsheetRow>() {
        public FlowsheetRow createFromParcel(Parcel in) {
            return new FlowsheetRow(in);
        }

        public FlowsheetRow[] newArray(int size) {
            return new FlowsheetRow[size];
        }
    };
}
