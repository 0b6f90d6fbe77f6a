/*
 * Shows an event's instructions either as plain text or as HTML. The two views share one cell and
 * only one is visible at a time. The constructor looks up both target views once.
 * showHtmlInstructions and showPlainInstructions each switch visibility to their own view, so the
 * last call decides which form is shown.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.views;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.happeningsoon.R;

/**
 * Custom view holder to display the instructions section in the event details screen.
 */

public class InstructionsViewHolder extends RecyclerView.ViewHolder {

    private View rootView;
    private TextView plainTextView;
    private FrameLayout htmlContainer;


    /**
     * Looks up the child views once, so later show calls need no lookups.
     */
    public InstructionsViewHolder(View view) {
        super(view);
        rootView = view;
        initViews();
    }

    private void initViews() {
        plainTextView = rootView.findViewById(R.id.wp_event_details_plain_text_instructions);
        htmlContainer = rootView.findViewById(R.id.wp_event_details_html_instructions_container);
    }

    /**
     * Replaces any HTML view already in the container with a new one on every call.
     */
    public void showHtmlInstructions(String instructions, EncounterContext encounterContext) {
        // The HTML view loads its content before it is attached to the container.
        AppointmentInstructionsHTMLView instructionsHTMLView = new AppointmentInstructionsHTMLView(rootView.getContext());
        instructionsHTMLView.loadInstructions(instructions, encounterContext);
        plainTextView.setVisibility(View.GONE);
        htmlContainer.setVisibility(View.VISIBLE);
        // Clearing first keeps exactly one HTML view in the container when a recycled holder is
        // shown again.
        htmlContainer.removeAllViews();
        htmlContainer.addView(instructionsHTMLView);
    }

    /**
     * Hides the HTML container but leaves any old HTML view inside it.
     */
    public void showPlainInstructions(String instructions) {
        htmlContainer.setVisibility(View.GONE);
        plainTextView.setVisibility(View.VISIBLE);
        plainTextView.setText(instructions);
    }

}
