/*
 * Parcelable value holding a specialty's value, name and abbreviation, filled by Gson or from a
 * Parcel; only the name is exposed, through getTitle.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Specialty implements Parcelable {

    @SerializedName(value = "Value")
    private String value;

    /**
     * Mapped from the JSON key Name.
     */
    @SerializedName(value = "Name")
    private String title;

    @SerializedName(value = "Abbreviation")
    private String abbr;

    /**
     * Reads value, title and abbr in the same order writeToParcel writes them; changing one side
     * alone shifts every later field.
     */
    public Specialty(Parcel in) {
        value = in.readString();
        title = in.readString();
        abbr = in.readString();
    }

    public Specialty() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(value);
        dest.writeString(title);
        dest.writeString(abbr);
    }

    public static final Creator<Specialty> CREATOR = new Creator<Specialty>() {
        @Override
        public Specialty createFromParcel(Parcel in) {
            return new Specialty(in);
        }

        @Override
        public Specialty[] newArray(int size) {
            return new Specialty[size];
        }
    };

    public String getTitle() {
        return title;
    }
}
