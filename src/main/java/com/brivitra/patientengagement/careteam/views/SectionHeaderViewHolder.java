/*
 * Binds a section title string into a header row. When the patient's organization supplies a
 * theme, the title takes that theme's header text color; items that are not strings are ignored.
 */
package com.brivitra.patientengagement.careteam.views;

import android.view.View;
import android.widget.TextView;

import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;

public class SectionHeaderViewHolder extends ListItemViewHolder {

    private final TextView titleView;

    public SectionHeaderViewHolder(final View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.wp_careteam_sectionheader_textview);
    }

    @Override
    public void bind(Object item, PatientContext patientContext) {
        // For non-string items, the early return skips every update and leaves the previous title
        // in place.
        String header = item instanceof String ? (String) item : null;

        if (header == null){
            return;
        }

        titleView.setText(header);
        titleView.setContentDescription(header);

        IPEOrganization org = patientContext.getOrganization();
        IPETheme theme = (org != null) ? org.getTheme() : null;
        // Without an organization or theme, the text color stays whatever the layout or an earlier
        // bind set.
        if (theme != null) {
            titleView.setTextColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }
    }

}
