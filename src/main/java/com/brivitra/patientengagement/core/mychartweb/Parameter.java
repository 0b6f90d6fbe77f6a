/*
 * Holds a name and value string pair that Gson maps from the JSON keys "Name" and "Value" and that
 * Android can pass in a Parcel. The CREATOR rebuilds instances through the Parcel constructor,
 * which reads the fields back in the order writeToParcel wrote them.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A name and value pair.
 */
public class Parameter implements Parcelable {

    public static final Creator<Parameter> CREATOR = new Creator<Parameter>() {
        @Override
        public Parameter createFromParcel(Parcel in) {
            return new Parameter(in);
        }

        @Override
        public Parameter[] newArray(int size) {
            return new Parameter[size];
        }
    };

    @SerializedName("Name")
    protected String _name;

    @SerializedName("Value")
    protected String _value;

    /**
     * Construct a Parameter item
     *
     * @param name   Parameter key name.
     * @param value  Value of the parameter
     */
    public Parameter(String name, String value) {
        this._name = name;
        this._value = value;
    }

    /**
     * Reads the name and then the value; this order must match writeToParcel, or the two strings
     * swap.
     */
    public Parameter(Parcel in) {
        this._name = in.readString();
        this._value = in.readString();
    }

    @Override
    public String toString() {
        // A null name or value prints as the text null, so a pair with name "id" and no value
        // gives "id=null".
        return getName() + "=" + getValue();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getName() {
        return _name;
    }

    public String getValue() {
        return _value;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this._name);
        out.writeString(this._value);
    }
}
