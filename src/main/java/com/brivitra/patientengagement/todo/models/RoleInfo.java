/*
 * Groups a relationship, a PCP type and a specialty, each a nested Parcelable filled by Gson from
 * the keys shown or read back from a Parcel. writeToParcel writes the three in a fixed order, and
 * the Parcel constructor reads them in that same order. Any new field must therefore be added at
 * the same position in both.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.model.Category;
import com.google.gson.annotations.SerializedName;

/**
 * Container class describing a roleInfo.
 */

public class RoleInfo implements Parcelable {

    @SerializedName(value = "Relationship")
    private Relationship mRelationship;

    public PcpType getPcpType() {
        return mPcpType;
    }

    @SerializedName(value = "PCPType")
    private PcpType mPcpType;

    @SerializedName(value = "Specialty")
    private Specialty mSpecialty;

    /**
     * Each nested object comes back through readParcelable, which needs a class loader that can
     * find the class recorded when it was written; a field written as null is read back as null.
     */
    public RoleInfo(Parcel in) {
        mRelationship = in.readParcelable(Relationship.class.getClassLoader());
        mPcpType = in.readParcelable(PcpType.class.getClassLoader());
        mSpecialty = in.readParcelable(Category.class.getClassLoader());
    }

    public RoleInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Relationship getRelationship() {
      return mRelationship;
    }

    public Specialty getSpecialty() {
        return mSpecialty;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mRelationship, flags);
        dest.writeParcelable(mPcpType, flags);
        dest.writeParcelable(mSpecialty, flags);
    }

    public static final Creator<RoleInfo> CREATOR = new Creator<RoleInfo>() {
        @Override
        public RoleInfo createFromParcel(Parcel in) {
            return new RoleInfo(in);
        }

        @Override
        public RoleInfo[] newArray(int size) {
            return new RoleInfo[size];
        }
    };
}
