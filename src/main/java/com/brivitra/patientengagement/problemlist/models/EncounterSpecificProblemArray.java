/*
 * Wraps the problem list that Gson reads from the "ProblemList" key so it can be passed between
 * Android components as a Parcelable. writeToParcel writes the array with writeTypedArray, and the
 * private Parcel constructor reads it back with createTypedArray and
 * EncounterSpecificProblem.CREATOR, so the two sides must stay paired.
 */
package com.brivitra.patientengagement.problemlist.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Represents an array of Problems belonging to a single encounter.
 */

public class EncounterSpecificProblemArray implements Parcelable {
    public static final Creator<EncounterSpecificProblemArray> CREATOR = new Creator<EncounterSpecificProblemArray>() {
        @Override
        public EncounterSpecificProblemArray createFromParcel(Parcel source) {
            return new EncounterSpecificProblemArray(source);
        }

        @Override
        public EncounterSpecificProblemArray[] newArray(int size) {
            return new EncounterSpecificProblemArray[size];
        }
    };
    @SerializedName("ProblemList")
    private final EncounterSpecificProblem[] _problems;

    public EncounterSpecificProblem[] getProblems() {
        // Returns the stored array itself, not a copy.
        return _problems;
    }

    public EncounterSpecificProblemArray(EncounterSpecificProblem[] problems) {
        _problems = problems;
    }

    private EncounterSpecificProblemArray(Parcel in) {
        // A null array written by writeTypedArray is read back here as null.
        _problems = in.createTypedArray(EncounterSpecificProblem.CREATOR);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedArray(_problems, flags);

    }


}
