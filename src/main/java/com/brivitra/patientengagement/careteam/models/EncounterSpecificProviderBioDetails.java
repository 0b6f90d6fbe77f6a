/*
 * Adds a provider's bio content (an about-me statement, a role description and question/answer
 * pairs) to the encounter-specific provider details held by the base class. An instance is built
 * either from a listable provider, whose base details are copied through the base cloning
 * constructor, or from a Parcel. getBioDetailPairs turns these fields into ordered label/value
 * pairs for display and drops any entry that is blank. Parcel data holds the base fields first,
 * then the statement, the description and the question array, and reading must follow that same
 * order.
 */
package com.brivitra.patientengagement.careteam.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.util.Pair;

import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class EncounterSpecificProviderBioDetails extends EncounterSpecificProviderBase {

    /**
     * Gson fills the fields from the "Question" and "Answer" keys; in a Parcel the question is
     * written before the answer and read back in that same order.
     */
    static class QuestionAnswerPair implements Parcelable {
        @SerializedName("Question")
        final String _question;

        @SerializedName("Answer")
        final String _answer;

        private QuestionAnswerPair(Parcel in) {
            _question = in.readString();
            _answer = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(_question);
            dest.writeString(_answer);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        static final Parcelable.Creator<QuestionAnswerPair> CREATOR = new Parcelable.Creator<QuestionAnswerPair>() {
            @Override
            public QuestionAnswerPair createFromParcel(Parcel in) {
                return new QuestionAnswerPair(in);
            }

            @Override
            public QuestionAnswerPair[] newArray(int size) {
                return new QuestionAnswerPair[size];
            }
        };
    }

    @SerializedName("AboutMeStatement")
    private final String _aboutMeStatement;

    @SerializedName("RoleDescription")
    private final String _roleDescription;

    @SerializedName("AboutMeQuestions")
    private final QuestionAnswerPair[] _aboutMeQuestions;

    /**
     * The base fields come from the super cloning call, and the three bio values are taken through
     * the source provider's getters.
     */
    public EncounterSpecificProviderBioDetails(EncounterSpecificListableProvider2018 providerToUpdate) {
        super(providerToUpdate);
        this._aboutMeStatement = providerToUpdate.getAboutMeStatement();
        this._roleDescription = providerToUpdate.getRoleDescription();
        this._aboutMeQuestions = providerToUpdate.getAboutMeQuestions();
    }

    /**
     * The super call reads the base fields first, because writeToParcel writes them before this
     * class's own fields.
     */
    private EncounterSpecificProviderBioDetails(Parcel in) {
        super(in);
        _aboutMeStatement = in.readString();
        _roleDescription = in.readString();
        _aboutMeQuestions = in.createTypedArray(QuestionAnswerPair.CREATOR);
    }

    /**
     * Pairs come in a fixed order: about-me, then role description, then each question in array
     * order. For example, questions [("Hobbies", " hiking "), ("Pets", "")] give one pair,
     * ("Hobbies", "hiking").
     */
    public ArrayList<Pair<String, String>> getBioDetailPairs(Context context, PatientContext patientContext) {
        ArrayList<Pair<String, String>> bioDetails = new ArrayList<>();
        if(!StringUtils.isBlank(_aboutMeStatement)) {
            bioDetails.add(new Pair<String, String>(context.getResources().getString(R.string.wp_care_team_bio_about_me_label), _aboutMeStatement.trim()));
        }
        // Html tags are stripped before the blank check, so both the check and the shown value use
        // the plain text.
        String roleDescription = _roleDescription != null ? Html.fromHtml(_roleDescription).toString() : null;
        if(!StringUtils.isBlank(roleDescription)) {
            String roleDescLabel;
            // The proxy label, which takes the patient's nickname, is used only for a proxy view
            // of a patient whose nickname is not blank; any other case gets the generic label.
            if(patientContext.isPatientProxy() && patientContext.getPatient() != null && !StringUtils.isBlank(patientContext.getPatient().getNickname())) {
                roleDescLabel = context.getResources().getString(R.string.wp_care_team_bio_role_description_label_proxy, patientContext.getPatient().getNickname());
            } else {
                roleDescLabel = context.getResources().getString(R.string.wp_care_team_bio_role_description_label);
            }
            bioDetails.add(new Pair<String, String>(roleDescLabel, roleDescription));
        }
        if(_aboutMeQuestions != null) {
            for(QuestionAnswerPair qaPair : _aboutMeQuestions) {
                // A pair is kept only if both the question and the answer are non-blank, and both
                // sides are trimmed.
                if(!StringUtils.isBlank(qaPair._question) && !StringUtils.isBlank(qaPair._answer)) {
                    bioDetails.add(new Pair<String, String>(qaPair._question.trim(), qaPair._answer.trim()));
                }
            }
        }
        return bioDetails;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(_aboutMeStatement);
        dest.writeString(_roleDescription);
        // Parcel's writeTypedArray records a null array as a marker, and createTypedArray then
        // returns null, so a null question array stays null after the round trip.
        dest.writeTypedArray(_aboutMeQuestions, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<EncounterSpecificProviderBioDetails> CREATOR = new Parcelable.Creator<EncounterSpecificProviderBioDetails>() {
        @Override
        public EncounterSpecificProviderBioDetails createFromParcel(Parcel in) {
            return new EncounterSpecificProviderBioDetails(in);
        }

        @Override
        public EncounterSpecificProviderBioDetails[] newArray(int size) {
            return new EncounterSpecificProviderBioDetails[size];
        }
    };
}
