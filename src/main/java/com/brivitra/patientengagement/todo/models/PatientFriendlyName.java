/*
 * Friendly name with a caption, a caption type and text, which Gson fills from JSON and which is
 * carried across a Parcel as three strings.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PatientFriendlyName implements Parcelable{
    @SerializedName("Caption")
    private String _caption;

    @SerializedName("CaptionType")
    private String _captionType;

    public String getCaptionType()
    {
        return _captionType;
    }

    @SerializedName("Text")
    private String _text;

    /**
     * May be null when the JSON omits Text, because no default is set.
     */
    public String getText()
    {
        return _text;
    }

    public int describeContents()
    {
        return 0;
    }

    public PatientFriendlyName(Parcel in)
    {
        // Reads caption, caption type and text in the order writeToParcel writes them. All three
        // are strings, so swapping any two would silently exchange their values.
        _caption = in.readString();
        _captionType = in.readString();
        _text = in.readString();
    }

    public PatientFriendlyName()
    {

    }

    public void writeToParcel(Parcel out, int flags)
    {
        out.writeString(_caption);
        out.writeString(_captionType);
        out.writeString(_text);
    }

    public final static Parcelable.Creator<PatientFriendlyName> CREATOR = new Parcelable.Creator<PatientFriendlyName>() {

        public PatientFriendlyName createFromParcel(Parcel in)
        {
            return new PatientFriendlyName(in);
        }

        public PatientFriendlyName[] newArray(int size)
        {
            return new PatientFriendlyName[size];
        }
    };
}
