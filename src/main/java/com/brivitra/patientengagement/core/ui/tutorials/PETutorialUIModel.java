/*
 * Holds a tutorial's id and its ordered list of step models, read from JSON through the serialized
 * names, plus a patient context set at run time. Only the step list is written to and read from a
 * Parcel, so an unparcelled model has a null id and a null patient context.
 */
package com.brivitra.patientengagement.core.ui.tutorials;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Stores a collection of PETutorialStepUIModels that create the body of our tutorial.
 */
public class PETutorialUIModel implements Parcelable {

    @SerializedName("tutorialId")
    private String _tutorialId;
    @SerializedName("tutorialSteps")
    private List<PETutorialStepUIModel> _tutorialSteps;
    /**
     * Not part of the serialized names; it is filled only through setPatientContext.
     */
    private PatientContext patientContext;

    PETutorialUIModel(List<PETutorialStepUIModel> tutorialSteps) {
        _tutorialSteps = tutorialSteps;
    }

    public String getTutorialId() {
        return _tutorialId;
    }

    public PatientContext getPatientContext() { return patientContext; }

    /**
     * Returns the stored list itself, so changes made by callers show up in this model.
     */
    List getSteps() {
        return _tutorialSteps;
    }

    public void setPatientContext(PatientContext patientContext) { this.patientContext = patientContext; }

    //region Parcelable methods
    private PETutorialUIModel(Parcel in) {
        // Must mirror writeToParcel, which writes only the typed step list.
        _tutorialSteps = in.createTypedArrayList(PETutorialStepUIModel.CREATOR);
    }

    public static final Parcelable.Creator<PETutorialUIModel> CREATOR =
            new Parcelable.Creator<PETutorialUIModel>() {
                @Override
                public PETutorialUIModel createFromParcel(Parcel in) {
                    return new PETutorialUIModel(in);
                }

                @Override
                public PETutorialUIModel[] newArray(int size) {
                    return new PETutorialUIModel[size];
                }
            };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(_tutorialSteps);
    }
    //endregion
}
