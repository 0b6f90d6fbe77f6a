/*
 * Name and value pair with a general field, which Gson reads from JSON and which is parceled as
 * three strings.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PcpType implements Parcelable {
    /**
     * Each field starts as an empty string, so getters return non-null when the JSON omits a key,
     * unless a null is read back from a Parcel.
     */
    @SerializedName("PCPGeneral")
    private String mPcpGeneral = "";

    @SerializedName("Name")
    private String mName = "";

    @SerializedName("Value")
    private String mValue = "";
    public String getValue()
    {
        return mValue;
    }

    public String getName()
    {
        return mName;
    }

    public int describeContents()
    {
        return 0;
    }

    public PcpType()
    {

    }

    public PcpType(Parcel in)
    {
        // Must read in the same order as writeToParcel: general, name, value.
        mPcpGeneral = in.readString();
        mName = in.readString();
        mValue = in.readString();
    }

    public void writeToParcel(Parcel out, int flags)
    {
        out.writeString(mPcpGeneral);
        out.writeString(mName);
        out.writeString(mValue);
    }

    public final static Parcelable.Creator<PcpType> CREATOR = new Parcelable.Creator<PcpType>() {

        public PcpType createFromParcel(Parcel in)
        {
            return new PcpType(in);
        }

        public PcpType[] newArray(int size)
        {
            return new PcpType[size];
        }
    };
}
