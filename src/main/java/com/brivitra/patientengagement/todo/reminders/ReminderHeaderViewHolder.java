/*
 * Shows one branded header line in the reminder list; the text view is colored once in the
 * constructor, and callers change only its text afterwards.
 */
package com.brivitra.patientengagement.todo.reminders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.todo.R;

//header which displays the currently set reminder information
public class ReminderHeaderViewHolder extends RecyclerView.ViewHolder {
    private TextView headerText;

    public ReminderHeaderViewHolder(View itemView) {
        super(itemView);
        headerText = (TextView) itemView.findViewById(R.id.wp_reminder_schedule_info_header);

        // Each link of the organization and theme chain is null-checked; if any link is missing,
        // the layout's own colors stay.
        if(ContextProvider.getInstance().getOrganizationContext() != null && ContextProvider.getInstance().getOrganizationContext().getOrganization() != null && ContextProvider.getInstance().getOrganizationContext().getOrganization().getTheme() != null){
            IPEOrganization org = ContextProvider.getInstance().getOrganizationContext().getOrganization();
            headerText.setBackgroundColor(org.getTheme().getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            headerText.setTextColor(org.getTheme().getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }
    }

    /**
     * Only the text changes per bind, so the colors set in the constructor carry over when the
     * holder is reused.
     */
    public void setHeaderText(String text){
        headerText.setText(text);
    }
}
