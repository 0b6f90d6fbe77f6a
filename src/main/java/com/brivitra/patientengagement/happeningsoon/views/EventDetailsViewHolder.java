/*
 * Wraps an EventDetailsHeaderView inside a list row. The header is created in code and added to
 * the row's header container. bind colors the row background from the current theme, then passes
 * the same theme, possibly null, to the header.
 */
package com.brivitra.patientengagement.happeningsoon.views;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.interfaces.ITimelineEvent;

public class EventDetailsViewHolder extends RecyclerView.ViewHolder {
    private View rootView;

    private EventDetailsHeaderView headerView;

    public EventDetailsViewHolder(View itemView) {
        super(itemView);
        rootView = itemView;

        LinearLayout container = itemView.findViewById(R.id.event_details_header_view_holder);
        // Each holder builds one header, and rebinding a recycled holder reuses it.
        headerView = new EventDetailsHeaderView(itemView.getContext());

        container.addView(headerView);
    }

    public void bind(ITimelineEvent event){
        IPETheme theme = ContextProvider.getCurrentTheme();
        if(theme != null){
            rootView.setBackgroundColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        headerView.bindWithTheme(event, theme);
    }
}
