/*
 * Holds a department's id, name, display address and time-zone ID for an appointment;
 * Appointment.getTimeZone and getDepartmentName read it. The Parcel constructor reads the four
 * strings in the same order writeToParcel writes them.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

public class AppointmentDepartment implements Parcelable {
    public static final Creator<AppointmentDepartment> CREATOR = new Creator<AppointmentDepartment>() {
        @Override
        public AppointmentDepartment createFromParcel(Parcel in) {
            return new AppointmentDepartment(in);
        }

        @Override
        public AppointmentDepartment[] newArray(int size) {
            return new AppointmentDepartment[size];
        }
    };

    @com.google.gson.annotations.SerializedName("ID")
    private String _id;
    @com.google.gson.annotations.SerializedName("Name")
    private String _name;
    @com.google.gson.annotations.SerializedName("DisplayAddress")
    private String _address;
    @com.google.gson.annotations.SerializedName("TimeZone")
    private String _timeZone;

    /**
     * Empty strings instead of nulls mean a default department has a blank time zone, so
     * Appointment.getTimeZone moves on to its next source, and getName returns "" rather than
     * null.
     */
    public AppointmentDepartment() {
        _id = "";
        _name = "";
        _address = "";
        _timeZone = "";
    }

    /**
     * This read order must match writeToParcel: id, name, address, then time zone.
     */
    public AppointmentDepartment(Parcel in) {
        _id = in.readString();
        _name = in.readString();
        _address = in.readString();
        _timeZone = in.readString();
    }

    public String getTimeZone() {
        return _timeZone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getName() {
        return _name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(_name);
        dest.writeString(_address);
        dest.writeString(_timeZone);
    }
}
