/*
 * Models a medication with its names, dosage, instructions, id, anticoagulant flag and
 * patient-friendly names, filled by Gson or rebuilt from a Parcel. Equality and hashing depend
 * only on the id, so two instances with the same id are interchangeable as set members or map
 * keys, whatever their other fields hold. writeToParcel writes eight strings, a one-element
 * boolean array and the friendly-name list, and the Parcel constructor reads them back in exactly
 * that order.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Represents a medication
 */
public class Medication implements Parcelable {
    @SerializedName("ProductName")
    private String _productName;
    @SerializedName("CommonBrandName")
    private String _commonBrandName;
    @SerializedName("ShortName")
    private String _shortName;
    @SerializedName("MdlName")
    private String _mdlName;
    @SerializedName("DosageInfo")
    private String _dosageInfo;
    @SerializedName("Instructions")
    private String _instructions;
    @SerializedName("ID")
    private String _id;
    @SerializedName("Name")
    private String _name;
    @SerializedName("IsAnticoagOrder")
    private boolean _anticoagOrder;
    /**
     * Starts as an empty list so that the Parcel constructor's readList has a list to append into.
     */
    @SerializedName("PatientFriendlyName")
    private ArrayList<PatientFriendlyName> _patientFriendlyNames = new ArrayList<>();

    public Medication() {
    }

    /**
     * Medication's instructions.
     */
    public String getInstructions() {
        return _instructions;
    }

    /**
     * Returns MDL
     */
    public String getMdlName() {
        return _mdlName;
    }

    public String getProductName() {
        return _productName;
    }

    public String getName() {
        return _name;
    }

    public String getShortName() {
        return _shortName;
    }

    /**
     * Return the list of the patient's friendly names
     */
    public ArrayList getPatientFriendlyNames() {
        return _patientFriendlyNames;
    }

    /**
     * ID of medication. Used for equality.
     */
    public String getId() {
        return _id;
    }

    /**
     * Whether this is an anticoagulant order.
     */
    public boolean isAnticoagOrder() {
        return _anticoagOrder;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Returns the name alone, which can be null.
        return _name;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        Medication other = (Medication) obj;
        // Two medications whose ids are both null count as equal; a null id never equals a
        // non-null one.
        if (_id == null) {
            if (other.getId() != null) {
                return false;
            }
        } else if (!_id.equals(other.getId())) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Uses only the id, to match equals; a null id hashes to 31 (31 * 1 + 0).
        result = prime * result + ((_id == null) ? 0 : _id.hashCode());
        return result;
    }

    public Medication(Parcel in) {
        _productName = in.readString();
        _commonBrandName = in.readString();
        _shortName = in.readString();
        _mdlName = in.readString();
        _dosageInfo = in.readString();
        _instructions = in.readString();
        _id = in.readString();
        _name = in.readString();
        // The flag travels as a one-element array, and the array read here must have the same
        // length as the one written.
        boolean[] booleanArray = new boolean[1];
        in.readBooleanArray(booleanArray);
        _anticoagOrder = booleanArray[0];

        // Appends to the list created by the field initializer, which has already run at this
        // point.
        in.readList(_patientFriendlyNames, PatientFriendlyName.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(_productName);
        parcel.writeString(_commonBrandName);
        parcel.writeString(_shortName);
        parcel.writeString(_mdlName);
        parcel.writeString(_dosageInfo);
        parcel.writeString(_instructions);
        parcel.writeString(_id);
        parcel.writeString(_name);
        boolean[] booleanArray = new boolean[1];
        booleanArray[0] = _anticoagOrder;
        parcel.writeBooleanArray(booleanArray);
        parcel.writeList(_patientFriendlyNames);
    }

    public static final Parcelable.Creator<Medication> CREATOR = new Parcelable.Creator<Medication>() {
        public Medication createFromParcel(Parcel in) {
            return new Medication(in);
        }

        public Medication[] newArray(int size) {
            return new Medication[size];
        }
    };
}
