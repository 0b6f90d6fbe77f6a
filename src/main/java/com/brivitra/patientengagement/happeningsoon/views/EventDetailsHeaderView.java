/*
 * Builds the header for a single event's details by inflating its own layout into itself. bind
 * looks up the current organization's theme and hands off to bindWithTheme. bindWithTheme fills
 * the title, creator, day and detail rows, and hides rows that are blank or that repeat the day
 * text. Theme colors are applied only when a theme is present; without one, every color is left as
 * it was before the call.
 */
package com.brivitra.patientengagement.happeningsoon.views;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.interfaces.ITimelineEvent;

public class EventDetailsHeaderView extends ConstraintLayout {
    private TextView titleLabel;
    private TextView creatingUserLabel;
    private TextView dayLabel;
    private TextView timeLabel;

    public EventDetailsHeaderView(Context context) {
        super(context);

        // Inflation must come before getViews, because the lookups search the children that
        // inflation adds.
        inflateLayout();
        getViews();
    }

    private void inflateLayout() {
        inflate(getContext(), R.layout.event_details_header, this);
    }

    private void getViews() {
        titleLabel = findViewById(R.id.event_details_title_label);
        creatingUserLabel = findViewById(R.id.event_details_creating_user_label);
        dayLabel = findViewById(R.id.event_details_day_label);
        timeLabel = findViewById(R.id.event_details_time_label);
    }

    /**
     * Bind the supplied event and apply theming from the current organization
     * @param event The event to be bound to the header
     */
    public void bind(ITimelineEvent event){
        ContextProvider cp = ContextProvider.getInstance();
        // Stays null when there is no organization context or no organization, and the header then
        // binds without theming.
        IPETheme theme = null;

        //Obtain theme from context of organization
        OrganizationContext context = cp.getOrganizationContext();
        if (context != null) {
            IPEOrganization org = context.getOrganization();
            if (org != null) {
                theme = org.getTheme();
            }
        }

        bindWithTheme(event, theme);
    }

    /**
     * Bind the supplied event and apply the supplied theme
     * @param event The event to be bound to the header
     * @param theme The theme to apply to the header
     */
    public void bindWithTheme(ITimelineEvent event, IPETheme theme){
        if(theme != null){
            setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            titleLabel.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }

        Context context = this.getContext();
        // The row is hidden when the creator name is blank. The name is fetched twice, once for
        // the check and once for the text.
        if(!StringUtils.isBlank(event.getCreatorName(context))){
            creatingUserLabel.setText(event.getCreatorName(context));
            creatingUserLabel.setVisibility(VISIBLE);
        } else {
            creatingUserLabel.setVisibility(GONE);
        }

        titleLabel.setText(event.getTitle(context));
        dayLabel.setText(event.getDateText(context));

        if(theme != null){
            // These subtle colors are set only when a theme exists, so without one each label
            // keeps its current color.
            creatingUserLabel.setTextColor(getContext().getResources().getColor(R.color.wp_SlightlySubtleTextColor));
            dayLabel.setTextColor(getContext().getResources().getColor(R.color.wp_SlightlySubtleTextColor));
            timeLabel.setTextColor(getContext().getResources().getColor(R.color.wp_SlightlySubtleTextColor));
        }

        // The time row shows the event's detail text, not getTimeText.
        String detailText = event.getDetailText(getContext());

        if (!StringUtils.isBlank(detailText)) {
            timeLabel.setVisibility(View.VISIBLE);
            timeLabel.setText(detailText);
        }
        else {
            timeLabel.setVisibility(View.GONE);
        }

        //Don't show the time text if it is the same as the day text.
        if (StringUtils.equalsNullSafe(dayLabel.getText().toString(), timeLabel.getText().toString())) {
            timeLabel.setVisibility(View.GONE);
        }
    }
}
