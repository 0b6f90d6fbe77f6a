/*
 * Displays a section header as a bare TextView, colored once at construction with the theme's
 * header text color; bind only changes the text from a string resource id. The theme must be
 * non-null.
 */
package com.brivitra.patientengagement.education.titles;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.IPETheme;

/**
 * A ViewHolder for section headers
 */
class HeaderViewHolder extends RecyclerView.ViewHolder {

    private final TextView headerText;

    HeaderViewHolder(TextView view, IPETheme theme) {
        super(view);

        headerText = view;
        headerText.setTextColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
    }

    void bind(int stringResourceId) {
        headerText.setText(stringResourceId);
    }
}
