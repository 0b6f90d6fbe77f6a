/*
 * Shows one selectable time zone in the picker list with its city, offset, optional long name, a
 * section header and a checkmark. The constructor colors the header and checkmark from the current
 * theme and makes the whole row its own click listener. bind picks the section header, if any,
 * from the zone's recommended and preferred flags and the adapter's first-row flag. A tap hands
 * the bound zone back through TimeZoneSelectionFragment.returnTimeZone.
 */
package com.brivitra.patientengagement.todo.reminders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.TimeZoneInfo;

//Time Zone Row View Holder which displays several pieces of time zone information
public class TimeZoneRowViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final TextView offsetText;
    private final TextView cityNameText;
    private final TextView headerText;
    private final TextView standardNameText;
    private final View itemView;
    private ImageView checkmarkImage;
    /**
     * Replaced on each bind; this is the zone a tap returns.
     */
    private TimeZoneInfo timeZone;
    private TimeZoneSelectionFragment fragment;

    public TimeZoneRowViewHolder(View itemView, TimeZoneSelectionFragment fragment) {
        super(itemView);
        this.fragment = fragment;
        itemView.setOnClickListener(this);
        this.itemView = itemView;
        this.cityNameText = (TextView) itemView.findViewById(R.id.wp_time_zone_city_name_textview);
        this.standardNameText = (TextView) itemView.findViewById(R.id.wp_time_zone_standard_name_textview);
        this.offsetText = (TextView) itemView.findViewById(R.id.wp_time_zone_offset_textview);
        this.checkmarkImage = (ImageView) itemView.findViewById(R.id.wp_time_zone_checkmark_imageView);
        this.headerText = (TextView) itemView.findViewById(R.id.wp_time_zone_row_header);


        // Assumes ContextProvider has a current theme; the theme is read once per holder, not once
        // per bind.
        IPETheme theme = ContextProvider.getCurrentTheme();
        headerText.setTextColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        headerText.setBackgroundColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        checkmarkImage.setColorFilter(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.TINT_COLOR));

    }

    public void bind(TimeZoneInfo timeZone, boolean isFirstRowInList) {

        // Visibility is reset first because a reused holder may have hidden the header during an
        // earlier bind.
        headerText.setVisibility(View.VISIBLE);
        // A recommended zone gets the "current" header whether or not it is also preferred; a
        // preferred-only zone gets the "selected" header, reworded with the patient's nickname for
        // a proxy.
        if (timeZone.isRecommended() && timeZone.isPreferred()) {
            headerText.setText(R.string.wp_todo_timezonelist_header_current);
        } else if (timeZone.isRecommended() && !timeZone.isPreferred()) {
            headerText.setText(R.string.wp_todo_timezonelist_header_current);
        } else if (!timeZone.isRecommended() && timeZone.isPreferred()) {
            if (!fragment.getPatientContext().isPatientProxy())
                headerText.setText(R.string.wp_todo_timezonelist_header_selected);
            else
                headerText.setText(String.format(fragment.getContext().getString(R.string.wp_todo_timezonelist_header_selected_subject), fragment.getPatientContext().getPatient().getNickname()));

        } else if (isFirstRowInList) {
            // isFirstRowInList comes from the adapter and marks the first ordinary row, which
            // opens the "other" section; later ordinary rows show no header.
            headerText.setText(R.string.wp_todo_timezonelist_header_other);
        } else {
            headerText.setVisibility(View.GONE);
        }

        this.timeZone = timeZone;
        this.cityNameText.setText(timeZone.getCity());

        String longName = timeZone.getLongName();

        String gmtOffset = timeZone.getGmtOffset();

        this.offsetText.setText(gmtOffset);

        // When the long name matches the offset text apart from case, only the offset is shown so
        // the row does not repeat itself.
        if (longName.equalsIgnoreCase(gmtOffset)) {
            this.standardNameText.setVisibility(View.GONE);
        } else {
            this.standardNameText.setVisibility(View.VISIBLE);
            this.standardNameText.setText(longName);
        }

        // Hidden first for reuse, then shown only on the row equal to the fragment's initial zone,
        // which is the zone the picker opened with.
        this.checkmarkImage.setVisibility(View.GONE);
        if (this.fragment.getInitialTimeZone() != null) {
            if (this.timeZone.equals(this.fragment.getInitialTimeZone())) {
                this.checkmarkImage.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Disabling the row before returning the zone makes further taps on it do nothing while
        // the fragment pops itself.
        this.itemView.setEnabled(false);
        this.fragment.returnTimeZone(this.timeZone);
    }
}
