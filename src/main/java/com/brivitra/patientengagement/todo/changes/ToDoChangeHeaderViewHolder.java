/*
 * Binds a date header row in the changes list. The bound object is cast to String and shown as the
 * header text, colored by the patient's organization theme when one is available.
 */
package com.brivitra.patientengagement.todo.changes;

import android.view.View;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.todo.R;

public class ToDoChangeHeaderViewHolder extends ChangeBaseViewHolder {
    private TextView headerText;
    private PatientContext patientContext;

    public ToDoChangeHeaderViewHolder(View itemView, PatientContext patientContext) {
        super(itemView);
        this.patientContext = patientContext;
        headerText = (TextView) itemView.findViewById(R.id.wp_header_text);
    }

    @Override
    public void bind(Object obj) {
        setHeaderText((String) obj);
    }

    public void setHeaderText(String headerText) {
        this.headerText.setText(headerText);
        // The text takes the theme's header text color only when the patient context, its
        // organization and the theme are all non-null. Otherwise the layout's color is kept.
        if (patientContext != null && patientContext.getOrganization() != null && patientContext.getOrganization().getTheme() != null) {
            this.headerText.setTextColor(patientContext.getOrganization().getTheme().getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }
    }
}
