/*
 * Task subclass that marks itself as patient-created when built directly and adds a next due date
 * and frequency info to the Task fields. clone copies it by writing it to a Parcel and reading it
 * back.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.todo.utilities.ToDoUtils;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class PatientCreatedTask extends Task implements Cloneable {

    /**
     * Reads Task's fields first and then this class's two fields, the order writeToParcel writes
     * them.
     */
    public PatientCreatedTask(Parcel in)
    {
        super(in);

        _nextDueInstant = ToDoUtils.readDate(in);
        _frequencyInfo = in.readParcelable(FrequencyInfo.class.getClassLoader());
    }

    public PatientCreatedTask()
    {
        super();

        // Both non-Parcel constructors set the patient-created flag; the Parcel constructor leaves
        // it to whatever super(in) restores.
        _isPatientCreated = true;
    }

    public PatientCreatedTask(FrequencyInfo frequencyInfo)
    {
        super();

        setFrequencyInfo(frequencyInfo);
        _isPatientCreated = true;
    }

    public boolean isSingleInstance(){
        // Returns true only for exactly one occurrence; zero or more than one gives false.
        return (getOccurrences() == 1);
    }

    @SerializedName("NextDueInstance")
    private Date _nextDueInstant;

    public Date getNextDueInstant() {
        return _nextDueInstant;
    }

    @SerializedName("FrequencyInfo")
    private FrequencyInfo _frequencyInfo;

    public FrequencyInfo getFrequencyInfo() {
        return _frequencyInfo;
    }

    public void setFrequencyInfo(FrequencyInfo info){
        _frequencyInfo = info;
    }

    public void writeToParcel(Parcel out, int flags)
    {
        super.writeToParcel(out, flags);

        ToDoUtils.writeDate(out, _nextDueInstant);
        out.writeParcelable(_frequencyInfo, flags);
    }

    public final static Creator<PatientCreatedTask> CREATOR = new Creator<PatientCreatedTask>() {

        public PatientCreatedTask createFromParcel(Parcel in)
        {
            return new PatientCreatedTask(in);
        }

        public PatientCreatedTask[] newArray(int size)
        {
            return new PatientCreatedTask[size];
        }
    };


    @Override
    public PatientCreatedTask clone() {
        // The copy holds only what writeToParcel writes. The position must be reset to 0 before
        // reading, and recycle returns the Parcel to the pool once the copy exists.
        Parcel parcel = Parcel.obtain();
        writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        PatientCreatedTask task = PatientCreatedTask.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return task;
    }
}
