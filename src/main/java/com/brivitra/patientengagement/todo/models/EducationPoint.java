/*
 * Pairs an education point ID with a status category. The category's numeric value is mapped onto
 * EducationPointStatus when getStatus is called. Instances are built from JSON or from a Parcel,
 * whose constructor reads the ID and then the category, matching writeToParcel.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.model.Category;

public class EducationPoint implements Parcelable {
    public static final Creator<EducationPoint> CREATOR = new Creator<EducationPoint>() {
        @Override
        public EducationPoint createFromParcel(Parcel in) {
            return new EducationPoint(in);
        }

        @Override
        public EducationPoint[] newArray(int size) {
            return new EducationPoint[size];
        }
    };
    /**
     * Each constant holds the category value it stands for; any other value is treated as GENERIC.
     */
    public enum EducationPointStatus {
        GENERIC(0),
        UNDERSTAND(2),
        QUESTIONS(4); 

        private EducationPointStatus(long value) { 
            _val = value; 
        }

        private final long _val;

        /**
         * Checks each constant for a matching value; if none matches, the result stays GENERIC.
         * For example, 4 gives QUESTIONS, while 3 gives GENERIC.
         */
        public static EducationPointStatus fromCategoryValue(long theLong) { 
            EducationPointStatus toReturn = GENERIC; 
            for(EducationPointStatus iterator : EducationPointStatus.values()) { 
                if(iterator.getLongValue() == theLong) {
                    toReturn = iterator; 
                    break; 
                } 
            } 
            return toReturn; 
        }

        public long getLongValue() { 
            return _val; 
        }
    }

    @com.google.gson.annotations.SerializedName("EducationPointID")
    private String educationPointID;
    @com.google.gson.annotations.SerializedName("EducationPointStatus")
    private Category educationPointStatus;

    /**
     * Reads the ID first and then the category, the same order writeToParcel writes them.
     */
    public EducationPoint(Parcel in) {
        educationPointID = in.readString();
        educationPointStatus = in.readParcelable(Category.class.getClassLoader());
    }

    public String getEducationPointId() {
        return  educationPointID;
    }

    /**
     * The category is read on every call and never cached. It must not be null, because its
     * getValue is called directly.
     */
    public EducationPointStatus getStatus() {
        return EducationPoint.EducationPointStatus.fromCategoryValue(educationPointStatus.getValue());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(educationPointID);
        dest.writeParcelable(educationPointStatus, flags);
    }
}
