/*
 * Holds a provider department's specialty and time-zone ID. Appointment.getTimeZone uses the time
 * zone as its second source, after the appointment's own department.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Department implements Parcelable {
    public static final Creator<Department> CREATOR = new Creator<Department>() {
        @Override
        public Department createFromParcel(Parcel in) {
            return new Department(in);
        }

        @Override
        public Department[] newArray(int size) {
            return new Department[size];
        }
    };

    @com.google.gson.annotations.SerializedName("Specialty")
    private Specialty _specialty;
    @com.google.gson.annotations.SerializedName("TimeZone")
    private String _timezone;


    /**
     * Reads the specialty and then the time zone, the same order writeToParcel writes them; a null
     * specialty makes the read return null.
     */
    public Department(Parcel in) {
        _specialty = in.readParcelable(Specialty.class.getClassLoader());
        _timezone = in.readString();
    }

    public Specialty getSpecialty() {
        return _specialty;
    }

    public String getTimezone() {
        return _timezone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(_specialty, flags);
        dest.writeString(_timezone);
    }
}
