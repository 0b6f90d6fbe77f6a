/*
 * Provider record with an ID, a name and a department, which Gson reads from JSON and which is
 * carried across a Parcel.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Provider implements Parcelable {
    @SerializedName("ID")
    private String _id;

    @SerializedName("Name")
    private String _name;

    public String getName()
    {
        return _name;
    }

    @SerializedName("Department")
    private Department _department;

    public Department getDepartment()
    {
        return _department;
    }

    public int describeContents()
    {
        return 0;
    }

    public Provider(Parcel in)
    {
        _id = in.readString();
        _name = in.readString();
        // The department is a nested Parcelable, so rebuilding it needs Department's class loader;
        // readParcelable returns null when a null department was written.
        _department = in.readParcelable(Department.class.getClassLoader());
    }

    public Provider()
    {

    }

    public void writeToParcel(Parcel out, int flags)
    {
        out.writeString(_id);
        out.writeString(_name);
        // writeParcelable accepts a null department and writes a marker that the constructor reads
        // back as null.
        out.writeParcelable(_department, flags);
    }

    public final static Parcelable.Creator<Provider> CREATOR = new Parcelable.Creator<Provider>() {

        public Provider createFromParcel(Parcel in)
        {
            return new Provider(in);
        }

        public Provider[] newArray(int size)
        {
            return new Provider[size];
        }
    };
}
