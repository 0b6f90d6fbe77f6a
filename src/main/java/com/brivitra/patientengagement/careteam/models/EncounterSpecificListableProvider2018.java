/*
 * Extends the listable provider with an about-me statement, a role description and about-me
 * question/answer pairs, all read from JSON and carried through parcels after the parent's fields.
 * The getters are package-private and return the stored values as they are, which may be null.
 */
package com.brivitra.patientengagement.careteam.models;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

/**
 * 2018 version of the listable provider, with the about-me statement, role description and about-me questions.
 */
public class EncounterSpecificListableProvider2018 extends EncounterSpecificListableProvider {
    @SerializedName("AboutMeStatement")
    private final String _aboutMeStatement;
    @SerializedName("RoleDescription")
    private final String _roleDescription;
    @SerializedName("AboutMeQuestions")
    private final EncounterSpecificProviderBioDetails.QuestionAnswerPair[] _aboutMeQuestions;

    /**
     * Private, so instances come only from CREATOR or from Gson. It reads after the parent fields,
     * in the order writeToParcel writes them.
     */
    private EncounterSpecificListableProvider2018(Parcel in) {
        super(in);
        _aboutMeStatement = in.readString();
        _roleDescription = in.readString();
        _aboutMeQuestions = in.createTypedArray(EncounterSpecificProviderBioDetails.QuestionAnswerPair.CREATOR);
    }

    public static final Creator<EncounterSpecificListableProvider2018> CREATOR = new Creator<EncounterSpecificListableProvider2018>() {
        @Override
        public EncounterSpecificListableProvider2018 createFromParcel(Parcel in) {
            return new EncounterSpecificListableProvider2018(in);
        }

        @Override
        public EncounterSpecificListableProvider2018[] newArray(int size) {
            return new EncounterSpecificListableProvider2018[size];
        }
    };

    String getAboutMeStatement() {
        return _aboutMeStatement;
    }

    String getRoleDescription() {
        return _roleDescription;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(_aboutMeStatement);
        dest.writeString(_roleDescription);
        // A null array is written as null and read back as null by createTypedArray.
        dest.writeTypedArray(_aboutMeQuestions, flags);
    }

    EncounterSpecificProviderBioDetails.QuestionAnswerPair[] getAboutMeQuestions() {
        return _aboutMeQuestions;
    }
}
