package com.brivitra.patientengagement.todo.changes;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.utilities.ToDoUtils;

public abstract class ChangeActionRenderer {
    private View view;
    private TextView nameView;
    private TextView detailsView;
    private ImageView iconView;

    public ChangeActionRenderer(Context context) {
        // Inflated with no parent and not attached, so the caller must add the view to its own
        // container after binding.
        view = LayoutInflater.from(context).inflate(R.layout.wp_todo_change_action_item, null, false);
        nameView = (TextView) view.findViewById(R.id.wp_todo_change_name);
        detailsView = (TextView) view.findViewById(R.id.wp_todo_change_details);
        iconView = (ImageView) view.findViewById(R.id.wp_todo_change_icon);
    }

    public void bind(Object obj) {
        nameView.setText(getTitle(nameView.getContext(), obj));

        String detail = getDetails(detailsView.getContext(), obj);
        // Detail text is optional. When it is blank, the details view is removed from the layout
        // and the row shows only the title.
        if (StringUtils.isBlank(detail)) {
            detailsView.setVisibility(View.GONE);
        } else {
            detailsView.setVisibility(View.VISIBLE);
            detailsView.setText(detail);
        }

        // The icon is set only when a current theme exists, because the drawable is tinted with
        // that theme's tint color. Otherwise the icon view keeps what the layout gives it.
        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null) {
            int tintColor = theme.getBrandedColor(iconView.getContext(), IPETheme.BrandedColor.TINT_COLOR);
            iconView.setImageDrawable(ToDoUtils.DrawableTintUtils.tintDrawable(getIcon(iconView.getContext(), obj), tintColor));
        }
    }

    public View getView() {
        return view;
    }

    public abstract String getDetails(Context context, Object obj);
    public abstract Drawable getIcon(Context context, Object obj);
    public abstract String getTitle(Context context, Object obj);
}
