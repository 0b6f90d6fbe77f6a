/*
 * Holds a questionnaire series, filled by Gson from the keys shown or rebuilt from a Parcel, and
 * maps its raw category onto a PersistentQuestionnaireSeriesType. Its main job is
 * getRandomQuestionnaireId, which picks one questionnaire ID from the list with a Random seeded
 * from the task ID, task instance ID and series answer ID, so the same three inputs always give
 * the same pick. The Parcel constructor and writeToParcel must keep the same field order.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.model.Category;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Container class describing a series of questionnaires to which the user should respond.
 */

public class QuestionnaireSeries implements Parcelable {

    /**
     * Values representing various persistent questionnaire series type categories on the server.
     */
    public enum PersistentQuestionnaireSeriesType {
        GENERAL(1),
        SYMPTOM_CHECK_IN(2),
        INVALID(-1);

        private final int _value;

        PersistentQuestionnaireSeriesType(int value) {
            _value = value;
        }

        /**
         * A null category maps to INVALID, as does any value other than 1 or 2; a value of -1 also
         * lands on INVALID through the loop itself.
         */
        public static PersistentQuestionnaireSeriesType fromCategory(Category category) {
            if (category == null) {
                return INVALID;
            }
            int categoryValue = category.getValue();
            for (PersistentQuestionnaireSeriesType type : PersistentQuestionnaireSeriesType.values()) {
                if (type.getValue() == categoryValue) {
                    return type;
                }
            }
            return INVALID;
        }

        public int getValue() {
            return _value;
        }
    }

    @SerializedName(value = "SeriesAnswerID")
    private String _seriesAnswerID;

    @SerializedName(value = "QuestionnaireIDs")
    private List<String> _questionnaireIDs;

    @SerializedName(value = "PersistentQuestionnaireType")
    private Category _persistentQuestionnaireType;

    public PersistentQuestionnaireSeriesType getPersistentQuestionnaireSeriesType() {
        return PersistentQuestionnaireSeriesType.fromCategory(_persistentQuestionnaireType);
    }

    /**
     * Returns an empty string in place of null, so callers can compare or concatenate without a
     * null check.
     */
    public String getSeriesAnswerID() {
        String result = "";
        if (_seriesAnswerID != null) {
            result = _seriesAnswerID;
        }

        return result;
    }

    /**
     * Returns an empty string when the series answer ID is null or the ID list is null or empty.
     * Otherwise the seed string's hashCode seeds a new Random, so the choice is repeatable. For
     * IDs [A, B, C] and series S, nextInt(3) yields 0 to 2, and index 1 gives B_S. A null taskId
     * or taskInstanceId is joined as the text null.
     */
    public String getRandomQuestionnaireId(String taskId, String taskInstanceId) {
        String result = "";
        if (_seriesAnswerID != null &&
            _questionnaireIDs != null &&
            _questionnaireIDs.size() > 0) {
                String seed = taskId + taskInstanceId + _seriesAnswerID;
                Random rand = new Random(seed.hashCode());

                int randomIndex = rand.nextInt(_questionnaireIDs.size());
                result = _questionnaireIDs.get(randomIndex) + "_" + _seriesAnswerID;
        }

        return result;
    }

    public QuestionnaireSeries() {
    }

    public QuestionnaireSeries(Parcel in) {
        _seriesAnswerID = in.readString();
        // readStringList fills an existing list, so one is created first.
        _questionnaireIDs = new ArrayList<>();
        in.readStringList(_questionnaireIDs);
        _persistentQuestionnaireType = in.readParcelable(Category.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_seriesAnswerID);
        dest.writeStringList(_questionnaireIDs);
        dest.writeParcelable(_persistentQuestionnaireType, flags);
    }

    public static final Parcelable.Creator<QuestionnaireSeries> CREATOR = new Parcelable.Creator<QuestionnaireSeries>() {
        @Override
        public QuestionnaireSeries createFromParcel(Parcel in) {
            return new QuestionnaireSeries(in);
        }

        @Override
        public QuestionnaireSeries[] newArray(int size) {
            return new QuestionnaireSeries[size];
        }
    };
}
