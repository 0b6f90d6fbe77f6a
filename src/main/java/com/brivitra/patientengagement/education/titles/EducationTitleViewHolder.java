/*
 * Holds one row of the education-title list. The constructor looks up the title and assigned-date
 * labels once, and bind fills them from an EducationTitle and sends row taps to the adapter's
 * click listener.
 */
package com.brivitra.patientengagement.education.titles;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.education.R;
import com.brivitra.patientengagement.education.models.EducationTitle;

/**
 * A ViewHolder for EducationTitles
 */
class EducationTitleViewHolder extends RecyclerView.ViewHolder {

    private TextView titleLabel;
    private TextView assignedDateLabel;

    EducationTitleViewHolder(View view) {
        super(view);

        titleLabel = view.findViewById(R.id.title_label);
        assignedDateLabel = view.findViewById(R.id.assigned_date_label);
    }

    /**
     * A label is filled only if the layout provided it. The assigned date is formatted in the long
     * month-date-year style and inserted into a string resource, and a tap reports this row's
     * title to the listener.
     */
    void bind(final EducationTitle title, final EducationTitlesRecyclerViewAdapter.TitleClickListener listener) {
        Context context = itemView.getContext();

        if (titleLabel != null) {
            titleLabel.setText(title.getDisplayName());
        }
        if (assignedDateLabel != null) {
            String assignedDateString = DateUtil.formatDate(title.getTitleAssignedAt(), DateUtil.DateFormatStyle.LONG_MONTH_DATE_YEAR);
            assignedDateLabel.setText(context.getString(R.string.wp_education_title_assigned_date_label, assignedDateString));
        }

        if (listener != null) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onTitleClicked(title);
                }
            });
        }
    }
}
