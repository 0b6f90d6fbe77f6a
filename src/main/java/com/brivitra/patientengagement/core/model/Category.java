/*
 * Holds one int, filled by Gson from the JSON field named Value, and can travel in a Bundle or
 * Intent as a Parcelable. The parcel carries only that int, written by writeToParcel and read by
 * the Parcel constructor, so both must change together when a field is added.
 */
package com.brivitra.patientengagement.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A category value sent by the server.
 */
public class Category implements Parcelable {

    @SerializedName("Value")
    private int value;

    public Category() {
    }

    protected Category(Parcel in) {
        value = in.readInt();
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
