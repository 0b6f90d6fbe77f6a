/*
 * Describes how a task repeats: a frequency type code, a cycle length and a due time in seconds.
 * It is read by Gson, created with defaults, or rebuilt from a Parcel. The type is stored as the
 * raw integer the API uses, and the private FrequencyType enum maps between those integers and
 * named kinds. Parcelling writes cycle length, due time and type in that order, and the Parcel
 * constructor reads them back in the same order.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Describes the frequency information of the Task.
 */
public class FrequencyInfo implements Parcelable {
    @SerializedName("Type")
    private int _type;
    @SerializedName("CycleLength")
    private int _cycleLength;
    @SerializedName("DueTimeInSeconds")
    private int _dueTimeInSeconds;

    /**
     * How often and what cycle of day do we repeat something
     */
    private enum FrequencyType {
        /**Repeats in days*/
        RepeatInDays(1),
        /**Weekly same time*/
        WeeklySameTime(2),
        /**Weekly different time*/
        WeeklyDifferentTime(3),
        /**not set*/
        UNKNOWN(0);

        private int _value;

        FrequencyType(int value) {
            _value = value;
        }

        /**
         * @return What the API is expecting straight
         */
        public int getValue() {
            return _value;
        }

        public void setValue(int value) {
            _value = value;
        }

        /**
         * @return The frequency type matching the value returned by the API
         */
        public static FrequencyType fromId(long id){
            // Falls back to UNKNOWN when no constant's value equals id. For example, 2 matches
            // WeeklySameTime, while 7 matches nothing and returns UNKNOWN. The long id is compared
            // against the int value after widening.
            FrequencyType freq = UNKNOWN;
            for (FrequencyType possibleType : FrequencyType.values()) {
                if (possibleType.getValue() == id) {
                    freq = possibleType;
                    break;
                }
            }
            return freq;
        }
    }

    public FrequencyInfo() {
        // The defaults are RepeatInDays with a cycle length of 1 and a due time of 43200 seconds,
        // which is 12 hours.
        _type = FrequencyType.RepeatInDays.getValue();
        _cycleLength = 1;
        _dueTimeInSeconds = 43200;
    }

    public FrequencyInfo(Parcel in) {
        // The read order must match writeToParcel: cycle length, due time, then type.
        _cycleLength = in.readInt();
        _dueTimeInSeconds = in.readInt();
        _type = in.readInt();
    }

    public int getCycleLength() {
        return _cycleLength;
    }

    public int getDueTimeInSeconds() {
        return _dueTimeInSeconds;
    }

    public void setCycleLength(int cycleLength) {
        _cycleLength = cycleLength;
    }

    public void setDueTimeInSeconds(int dueTimeInSeconds) {
        _dueTimeInSeconds = dueTimeInSeconds;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(_cycleLength);
        dest.writeInt(_dueTimeInSeconds);
        dest.writeInt(_type);
    }

    public static final Parcelable.Creator<FrequencyInfo> CREATOR = new Parcelable.Creator<FrequencyInfo>() {
        public FrequencyInfo createFromParcel(Parcel in) {
            return new FrequencyInfo(in);
        }

        public FrequencyInfo[] newArray(int size) {
            return new FrequencyInfo[size];
        }
    };
}
