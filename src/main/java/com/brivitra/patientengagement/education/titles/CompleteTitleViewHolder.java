/*
 * Shows one completed title as a row in the titles list. The constructor tints the checkmark with
 * the theme's positive button color and caches the two labels. bindCompleteTitle then fills in the
 * title name and a date line, and sends taps on the whole row to the adapter's click listener.
 */
package com.brivitra.patientengagement.education.titles;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.education.R;
import com.brivitra.patientengagement.education.models.EducationTitle;

class CompleteTitleViewHolder extends RecyclerView.ViewHolder{


    /**
     * TextView for the label
     */
    private TextView titleLabel;
    private TextView completedDateLabel;

    CompleteTitleViewHolder(final View itemView, IPETheme theme) {
        super(itemView);
        // The checkmark is used without a null check, while both labels are checked for null at
        // bind time.
        ;ImageView progressImage = itemView.findViewById(R.id.checkmark);
        int tintColor = theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR);
        progressImage.setColorFilter(tintColor);
        titleLabel = itemView.findViewById(R.id.title_label);
        completedDateLabel = itemView.findViewById(R.id.completed_date_label);
    }

    void bindCompleteTitle(final EducationTitle title, EducationTitlesRecyclerViewAdapter.TitleClickListener listener)
    {
        Context context = itemView.getContext();

        if (titleLabel != null)
        {
            titleLabel.setText(title.getDisplayName());
        }
        if (completedDateLabel != null)
        {
            // Shows the completed text with the completion date when it exists; otherwise it falls
            // back to the assigned-date text, for example for a completed title whose data has no
            // completion date.
            if (title.getTitleCompletedAt() != null) {
                Object[] formatArgs = new Object[] {DateUtil.formatDate(title.getTitleCompletedAt(), DateUtil.DateFormatStyle.LONG_MONTH_DATE_YEAR)};
                completedDateLabel.setText(context.getString(R.string.wp_education_title_completed, formatArgs));
            }
            else
            {
                // The assignment date is passed to DateUtil even when it is null.
                Object[] formatArgs = new Object[]{DateUtil.formatDate(title.getTitleAssignedAt(), DateUtil.DateFormatStyle.LONG_MONTH_DATE_YEAR)};
                completedDateLabel.setText(context.getString(R.string.wp_education_title_assigned_date_label, formatArgs));
            }
        }
        if (listener != null)
        {
            // The handler captures the title bound in this call, so a tap reports the title
            // currently shown in the row.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onTitleClicked(title);
                }
            });
        }
    }
}
