/*
 * Holds one section header row of the problem list. bindText sets the header string and, when a
 * theme is present, recolors it with the branded header text color. Headers ignore inline
 * education. applyHeaderPadding replaces only the top padding with the double general padding
 * dimension and keeps the left, right and bottom padding as they were.
 */
package com.brivitra.patientengagement.problemlist.views;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.inlineeducation.IInlineEducationSource;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.problemlist.R;

/**
 * See {@link ProblemListViewHolder}
 */
public class SectionHeaderViewHolder extends ProblemListViewHolder {

    private final View sectionHeaderView;
    private final Context context;
    private final TextView headerTextView;
    private final IPETheme theme;

    public SectionHeaderViewHolder(View rootView, IPETheme theme, Context context) {
        super(rootView);
        sectionHeaderView = rootView;
        headerTextView = rootView.findViewById(R.id.wp_problemlist_sectionheader_textview);
        this.theme = theme;
        this.context = context;
    }

    @Override
    public void bindText(String text) {
        headerTextView.setText(text);
        if (theme != null) {
            // The color is looked up through the item view's context, not the stored context.
            this.headerTextView.setTextColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }
    }

    @Override
    public void bindInlineEducation(IInlineEducationSource source, IComponentHost host, EncounterContext encounterContext, Fragment fragment) {
        //Does nothing.
    }

    /**
     * Applies the double general padding to the top of the header.
     */
    public void applyHeaderPadding() {
        // If the view, context or resources are missing, the padding stays unchanged. The value is
        // assigned rather than added, so calling this twice gives the same padding.
        if (sectionHeaderView != null && context != null && context.getResources() != null)
        {
            int topPadding = context.getResources().getDimensionPixelSize(R.dimen.wp_general_padding_double);
            sectionHeaderView.setPadding(sectionHeaderView.getPaddingLeft(), topPadding, sectionHeaderView.getPaddingRight(), sectionHeaderView.getPaddingBottom());
        }
    }
}
