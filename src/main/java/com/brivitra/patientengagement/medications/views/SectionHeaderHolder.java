/*
 * List row that shows a section title, in the theme's header color when a theme is present. bind
 * sets the title and, when an inline item sits directly above the header, enlarges the top padding
 * to double the general padding. It keeps the existing left, right and bottom padding.
 */
package com.brivitra.patientengagement.medications.views;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.medications.R;

public class SectionHeaderHolder extends MedicationsBaseHolder {
    private final TextView titleView;
    private final IPETheme theme;
    private final View headerView;
    private final Context context;

    public SectionHeaderHolder(View itemView, IPETheme theme, Context context) {
        super(itemView);
        this.headerView = itemView;
        this.titleView = (TextView) itemView.findViewById(R.id.wp_sectionheader_textview);
        this.theme = theme;
        this.context = context;
    }

    /**
     * Returns without a change when the view, the context or its resources are missing. Otherwise
     * it replaces only the top padding with the double-padding dimension in pixels.
     */
    private void applyTopPadding() {
        if (this.headerView == null) {
            return;
        }
        if (this.context == null || this.context.getResources() == null) {
            return;
        }
        int padding = this.context.getResources().getDimensionPixelSize(R.dimen.wp_general_padding_double);
        this.headerView.setPadding(this.headerView.getPaddingLeft(), padding, this.headerView.getPaddingRight(), this.headerView.getPaddingBottom());
    }

    /**
     * With a null theme the text keeps its existing color.
     */
    public void setTitle(String title) {
        this.titleView.setText(title);
        if (this.theme != null) {
            this.titleView.setTextColor(this.theme.getBrandedColor(this.itemView.getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }
    }

    /**
     * A false flag leaves the padding exactly as it is; this method never changes it back.
     */
    public void bind(String title, boolean hasInlineItemAboveIt) {
        setTitle(title);
        if (hasInlineItemAboveIt) {
            applyTopPadding();
        }
    }
}
