/*
 * Row holder for one provider bio question. It looks up the question and answer text views once,
 * and each bind copies a pair's first string into the question view and its second into the answer
 * view.
 */
package com.brivitra.patientengagement.careteam.views;

import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.careteam.R;

public class ProviderBioQuestionViewHolder extends RecyclerView.ViewHolder {

    private final TextView questionView;
    private final TextView answerView;

    public ProviderBioQuestionViewHolder(View itemView) {
        super(itemView);

        this.questionView = (TextView) itemView.findViewById(R.id.wp_careteam_providerbio_question_question);
        this.answerView = (TextView) itemView.findViewById(R.id.wp_careteam_providerbio_question_answer);
    }

    public void bind(Pair<String, String> questionAndAnswer){
        this.questionView.setText(questionAndAnswer.first);
        this.answerView.setText(questionAndAnswer.second);
    }

}
