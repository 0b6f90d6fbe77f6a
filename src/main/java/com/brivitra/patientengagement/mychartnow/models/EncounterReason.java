/*
 * Carries one encounter reason, with its name and whether it is the principal one. It is read from
 * JSON and passed between components as a Parcelable.
 */
package com.brivitra.patientengagement.mychartnow.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class EncounterReason implements Parcelable
{
    @SerializedName("Name")
    private String _name;

    @SerializedName("IsPrincipal")
    private boolean _principal;


    EncounterReason(){

    }

    public boolean isPrincipal()
    {
        return _principal;
    }

    /**
     * Reads the name first, then a one-byte flag where any non-zero value means principal; this
     * order must match writeToParcel.
     */
    private EncounterReason(Parcel in)
    {
        _name = in.readString();
        _principal = in.readByte() != 0;
    }

    public static final Creator<EncounterReason> CREATOR = new Creator<EncounterReason>()
    {
        @Override
        public EncounterReason createFromParcel(Parcel in)
        {
            return new EncounterReason(in);
        }

        @Override
        public EncounterReason[] newArray(int size)
        {
            return new EncounterReason[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    public String getName()
    {
        return _name;
    }

    @NonNull
    @Override
    public String toString()
    {
        // Returns just the name, so a list of reasons prints as their names.
        return _name;
    }

    /**
     * Writes the flag as 1 for principal and 0 otherwise, after the name, in step with the parcel
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(_name);
        dest.writeByte((byte) (_principal ? 1 : 0));
    }
}
