/*
 * Shows one provider's bio as a RecyclerView list: a header row with the bio details at position
 * 0, followed by one row per question pair. setDetails stores the details, builds the question
 * pairs from them and redraws the list. getItemCount, getItemViewType and onBindViewHolder then
 * map each position to either the header holder or a question holder.
 */
package com.brivitra.patientengagement.careteam.viewadapters;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.careteam.models.EncounterSpecificProviderBioDetails;
import com.brivitra.patientengagement.careteam.views.ProviderBioQuestionViewHolder;
import com.brivitra.patientengagement.careteam.views.ProviderBioViewHolder;
import com.brivitra.patientengagement.core.session.PatientContext;

import java.util.ArrayList;

public class ProviderBioAdapter extends RecyclerView.Adapter {

    private EncounterSpecificProviderBioDetails bioDetails;
    private ArrayList questions;
    private final PatientContext patientContext;
    private boolean providerIsFeatured;

    public ProviderBioAdapter(PatientContext patientContext){
        this.patientContext = patientContext;
    }

    @Override
    public int getItemCount() {
        // Example: bio details set with 3 question pairs gives 1 + 3 = 4 rows.
        int itemCount = 0;
        if (bioDetails != null) {
            itemCount++;
        }
        if (questions != null) {
            itemCount += questions.size();
        }
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 always gets the header type and every later position a question row, matching
        // the order getItemCount counts them in.
        return position == 0 ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final boolean withQuestions = questions != null && questions.size() > 0;
        if (holder instanceof ProviderBioViewHolder && bioDetails != null) {
            ((ProviderBioViewHolder) holder).bind(bioDetails, providerIsFeatured, withQuestions, patientContext);
            return;
        }
        // Questions start at position 1, so position p shows questions.get(p - 1); the bound check
        // keeps p - 1 inside the list, e.g. with 3 questions position 3 binds the last one.
        if (holder instanceof ProviderBioQuestionViewHolder && questions != null && position <= questions.size()) {
            ((ProviderBioQuestionViewHolder) holder).bind((Pair) questions.get(position - 1));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_careteam_providerbio_header, parent, false);
            return new ProviderBioViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_careteam_providerbio_question, parent, false);
            return new ProviderBioQuestionViewHolder(view);
        }
    }

    public void setDetails(Context context, EncounterSpecificProviderBioDetails providerBioDetails, boolean providerIsFeatured) {
        // providerBioDetails must be non-null, since its question pairs are read on the next line.
        this.bioDetails = providerBioDetails;
        this.questions = this.bioDetails.getBioDetailPairs(context, patientContext);
        this.providerIsFeatured = providerIsFeatured;
        // Redraws every row, because both the header content and the number of questions can
        // change.
        notifyDataSetChanged();
    }
}
