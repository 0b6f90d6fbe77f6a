/*
 * Wraps a visit type's name, which Gson fills from the Name field or a parcel rebuilds from its
 * single string.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class VisitType implements Parcelable {
    @SerializedName("Name")
    private String _name;

    public VisitType() {
        // Starts as an empty string rather than null when no JSON or parcel supplies a name.
        _name = "";
    }

    public VisitType(Parcel in) {
        // The write order is the order we read these values off the parcel.
        _name = in.readString();
    }

    public String getName() {
        return _name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The only value written, matching the single read in the Parcel constructor.
        dest.writeString(_name);
    }

    public static final Creator<VisitType> CREATOR = new Creator<VisitType>() {
        @Override
        public VisitType createFromParcel(Parcel in) {
            return new VisitType(in);
        }

        @Override
        public VisitType[] newArray(int size) {
            return new VisitType[size];
        }
    };
}
