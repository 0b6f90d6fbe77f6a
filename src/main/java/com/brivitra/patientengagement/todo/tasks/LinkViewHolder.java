/*
 * Shows a row linking today's task list to the future or the overdue list, with a title and an
 * icon tinted for the time of day. The row hides itself when the list it points to has no tasks.
 * The two counts are fixed when the holder is built, so each bind reuses them. A click passes the
 * row's adapter position to the listener.
 */
package com.brivitra.patientengagement.todo.tasks;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.ListItemModel;
import com.brivitra.patientengagement.todo.utilities.ToDoThemeUtil;

public class LinkViewHolder extends BaseTaskViewHolder implements View.OnClickListener {

    /**
     * Receives the adapter position of a clicked row.
     */
    private TaskViewHolder.ItemClickListener itemClickListener;
    /**
     * Set once in the constructor; bindLink checks these counts to decide whether the row is
     * hidden.
     */
    private int overdueCount;
    private int futureCount;
    private View rootView;
    private TextView titleView;
    private ImageView imageView;

    LinkViewHolder(final View rootView, final TaskViewHolder.ItemClickListener itemClickListener, int overdueCount, int futureCount) {

        super(rootView);

        this.itemClickListener = itemClickListener;
        this.futureCount = futureCount;
        this.overdueCount = overdueCount;

        this.rootView = rootView;

        rootView.setOnClickListener(this);

        titleView = (TextView) rootView.findViewById(R.id.linkTitle);
        imageView = (ImageView) rootView.findViewById(R.id.linkImage);
    }

    @Override
    public void bind(Object cell, ListItemModel groupModel) {
        bindLink((ToDoCellLinkItem) cell, groupModel);
    }

    public void bindLink(ToDoCellLinkItem cell, ListItemModel groupModel) {

        ToDoCellLinkItem toDoCellLinkItem = cell;

        // && binds tighter than ||, so the row hides for a future link with zero future tasks or
        // for an overdue link with zero overdue tasks.
        if(toDoCellLinkItem.getLinkType() == ToDoCellLinkItem.LinkType.TODAY_TO_FUTURE && futureCount == 0
                || toDoCellLinkItem.getLinkType() == ToDoCellLinkItem.LinkType.TODAY_TO_OVERDUE && overdueCount == 0) {
            // The view is hidden here. A recycled row is made visible again below when it is later
            // bound to a link with a nonzero count.
            rootView.setVisibility(View.GONE);
            return;
        }

        rootView.setVisibility(View.VISIBLE);

        // If the link type matches neither case, the title stays empty and the null icon hides the
        // image below.
        String title = "";
        Drawable icon = null;
        switch(toDoCellLinkItem.getLinkType()) {
            case TODAY_TO_FUTURE:
                title = rootView.getContext().getString(R.string.wp_todo_future_task_list_link);
                icon = rootView.getContext().getDrawable(R.drawable.future_task_icon);
                break;
            case TODAY_TO_OVERDUE:
                if (overdueCount == 0)
                    title = rootView.getContext().getString(R.string.wp_todo_overdue_task_list_link).toUpperCase(LocaleUtil.getCurrentLocale());
                else
                    title = rootView.getContext().getString(R.string.wp_todo_overdue_task_list_link_with_actionable_tasks, Integer.toString(overdueCount)).toUpperCase(LocaleUtil.getCurrentLocale());
                icon = rootView.getContext().getDrawable(R.drawable.overdue_task_icon);
                break;
        }

        titleView.setText(title);
        // The text and the icon tint both use the header color for the current time of day, so
        // they always match.
        titleView.setTextColor(ToDoThemeUtil.getHeaderTextColor(rootView.getContext(), ToDoThemeUtil.getCurrentTimeOfDay()));

        if (icon != null) {
            imageView.setVisibility(View.VISIBLE);
            UiUtil.applyColorFilter(icon, ToDoThemeUtil.getHeaderTextColor(rootView.getContext(), ToDoThemeUtil.getCurrentTimeOfDay()));
            imageView.setImageDrawable(icon);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        int position = getAdapterPosition();
        // NO_POSITION means the row is being removed or its layout is pending, so the click is
        // ignored.
        if (position == RecyclerView.NO_POSITION)
            return;

        itemClickListener.onItemClick(position);
    }
}
