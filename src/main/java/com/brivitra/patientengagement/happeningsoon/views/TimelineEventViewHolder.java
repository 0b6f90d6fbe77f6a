/*
 * Binds one timeline row: title, time text, an icon loaded through a callback, an optional section
 * header and separator, and a connecting line. Past events get a faint grey background, a solid
 * half-faded line and subtle text colors. Upcoming events get a clear background, the dashed
 * drawable at full opacity and black text. The upcoming branch restores the line image, line
 * background, line alpha and text colors that the past branch changes. bind calls methods on the
 * theme without a null check, so it needs a non-null theme.
 */
package com.brivitra.patientengagement.happeningsoon.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.interfaces.ITimelineEvent;

public class TimelineEventViewHolder extends RecyclerView.ViewHolder {

    private ImageView iconView;
    private TextView nameLabel;
    private TextView timeLabel;
    private TextView sectionHeaderLabel;
    private ImageView dottedLine;
    private View timelineSeparator;

    private final View rootView;

    public TimelineEventViewHolder(View itemView) {
        super(itemView);

        rootView = itemView;

        //find view widgets
        findViews();
    }

    private void findViews() {
        iconView = rootView.findViewById(R.id.event_icon);
        nameLabel = rootView.findViewById(R.id.name_label);
        timeLabel = rootView.findViewById(R.id.time_label);
        sectionHeaderLabel = rootView.findViewById(R.id.section_header_label);
        dottedLine = rootView.findViewById(R.id.dotted_line);
        timelineSeparator = rootView.findViewById(R.id.timeline_separator);
    }

    /**
     * Gets the row height of the Happening Soon item: 120, scaled by the font scale when it is above 1.
     *
     * @param context The context whose configuration supplies the font scale
     * @return A float value that represents the scaled row height of an item depending on the user's accessibility settings
     */
    public static float getScaledRowHeight(Context context) {
        // Starts from 120; e.g. a font scale of 1.3 gives 156, while a scale at or below 1, or a
        // null context, resources or configuration, keeps 120.
        float baseRowHeight = 120;
        if (context != null && context.getResources() != null && context.getResources().getConfiguration() != null) {
            if (context.getResources().getConfiguration().fontScale > 1.0f) {
                baseRowHeight = context.getResources().getConfiguration().fontScale * baseRowHeight;
            }
        }
        return baseRowHeight;
    }

    private void setIcon(Drawable icon){
        this.iconView.setImageDrawable(icon);
    }

    public void bind(ITimelineEvent event, Boolean isPast, IPETheme theme, Boolean showSectionHeader, Boolean showTimelineSeparator, String sectionHeaderTitle, int rowHeight, PatientContext patientContext) {
        Context context = rootView.getContext();
        // LayoutParams take width then height, so here the scaled row height converted by
        // UiUtil.pxToDp becomes the width and the rowHeight argument becomes the height.
        rootView.setLayoutParams(new LinearLayout.LayoutParams((int)UiUtil.pxToDp(context, getScaledRowHeight(context)), rowHeight));

        //Set the visibility of the separator
        if (showTimelineSeparator) {
            timelineSeparator.setVisibility(View.VISIBLE);
            timelineSeparator.setBackgroundColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
            // 255 * 0.2 truncates to 51, about 20% opacity of the header-text color.
            timelineSeparator.getBackground().setAlpha((int) (255 * 0.2));
        } else {
            timelineSeparator.setVisibility(View.GONE);
        }

        // The title and color are set even when the header is hidden. A hidden header uses
        // INVISIBLE, not GONE, so the label still takes up its space.
        sectionHeaderLabel.setText(sectionHeaderTitle);
        sectionHeaderLabel.setTextColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));

        if(showSectionHeader){
            sectionHeaderLabel.setVisibility(View.VISIBLE);
        } else {
            sectionHeaderLabel.setVisibility(View.INVISIBLE);
        }

        //Set the icon after fetching from the event icon
        if(patientContext.getPatient() != null) {
            // When there is no patient, no load starts and the icon view keeps whatever drawable
            // it already had.
            event.loadIcon(context, patientContext.getPatient(), drawable -> setIcon(drawable));
        }


        nameLabel.setText(event.getTitle(context));
        timeLabel.setText(event.getTimeText(context));
        this.dottedLine.setColorFilter(theme.getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR));

        if (isPast) {
            @ColorInt int grey69 = rootView.getResources().getColor(R.color.wp_Grey69, null);
            rootView.setBackgroundColor(grey69);
            // 0x19 is 25 of 255, roughly 10% opacity over the grey.
            rootView.getBackground().setAlpha(0x19);
            //Replace the dashed drawable with a solid line
            dottedLine.setImageDrawable(null);
            // With the image cleared, the tint-colored background itself forms the line, faded to
            // half opacity.
            dottedLine.setBackgroundColor(theme.getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR));
            dottedLine.setAlpha(0.5f);
            nameLabel.setTextColor(rootView.getResources().getColor(R.color.wp_SlightlySubtleTextColor, null));
            timeLabel.setTextColor(rootView.getResources().getColor(R.color.wp_SlightlySubtleTextColor, null));
        }
        else {
            @ColorInt int clear = rootView.getResources().getColor(R.color.wp_Clear, null);
            rootView.setBackgroundColor(clear);
            // The dashed drawable is loaded again because the past branch clears it on a view that
            // may be recycled.
            dottedLine.setImageDrawable(ResourcesCompat.getDrawable(rootView.getResources(), R.drawable.dashed_line, null));
            dottedLine.setBackgroundColor(clear);
            dottedLine.setAlpha(1f);
            nameLabel.setTextColor(rootView.getResources().getColor(R.color.wp_Black, null));
            timeLabel.setTextColor(rootView.getResources().getColor(R.color.wp_Black, null));
        }
    }
}
