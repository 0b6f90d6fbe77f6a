/*
 * Renders the header row for an inpatient task. The constructor creates an EventDetailsHeaderView
 * in code and adds it to the layout's container, and bind fills that header from the event and
 * sets the frequency line below it. Background and text colors change only when a theme is passed.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.views;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientEvent;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientTaskEventDetails;
import com.brivitra.patientengagement.happeningsoon.views.EventDetailsHeaderView;

/**
 * Holds the views representing an Inpatient Task Header
 */
public class InpatientTaskHeaderViewHolder extends RecyclerView.ViewHolder {
    private View rootView;
    private TextView frequencyText;
    private EventDetailsHeaderView headerView;

    public InpatientTaskHeaderViewHolder(View itemView) {
        super(itemView);
        this.rootView = itemView;

        // The header view is created and added once per holder; doing it in bind would stack
        // another copy on each reuse.
        LinearLayout headerContainer = itemView.findViewById(R.id.event_details_header_view_container);
        headerView = new EventDetailsHeaderView(itemView.getContext());
        headerContainer.addView(headerView);

        bindViews();
    }

    private void bindViews() {
        frequencyText = rootView.findViewById(R.id.event_details_task_frequency);
    }

    /**
     * The frequency text is set whether or not there is a theme; with a null theme, the
     * backgrounds and text color keep their earlier values.
     */
    public void bind(InpatientEvent event, InpatientTaskEventDetails inpatientTaskEventDetails, IPETheme currentTheme){
        headerView.bind(event);
        if (currentTheme != null) {
            rootView.setBackgroundColor(currentTheme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            frequencyText.setBackgroundColor(currentTheme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            frequencyText.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_SlightlySubtleTextColor));
        }
        frequencyText.setText(inpatientTaskEventDetails.getFrequencyText(itemView.getContext()));
    }
}
