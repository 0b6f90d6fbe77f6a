/*
 * Row that shows a fixed message taken from a string resource, saying there are no upcoming
 * medications.
 */
package com.brivitra.patientengagement.medications.views;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.brivitra.patientengagement.medications.R;

public class PlaceholderHolder extends MedicationsBaseHolder {
    private final TextView textView;
    private final Context context;

    public PlaceholderHolder(View itemView, Context context) {
        super(itemView);
        this.textView = (TextView) itemView.findViewById(R.id.wp_placeholder_cell_textview);
        this.context = context;
    }

    /**
     * The text comes from a resource with no format arguments, so every bind shows the same
     * message.
     */
    public void bind(String fullName) {
        this.textView.setText(this.context.getString(R.string.wp_medications_encounterspecific_no_upcoming_meds));
    }
}
