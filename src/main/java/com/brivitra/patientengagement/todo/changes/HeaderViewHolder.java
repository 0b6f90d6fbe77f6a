/*
 * Holds a section header row whose bind casts the item to a String and shows it in the header text
 * view; a non-String item fails with a ClassCastException.
 */
package com.brivitra.patientengagement.todo.changes;

import android.view.View;
import android.widget.TextView;

import com.brivitra.patientengagement.todo.R;

/**
 * ViewHolder for the header views.
 */
public class HeaderViewHolder extends ChangeBaseViewHolder {
    private TextView headerText;

    public HeaderViewHolder(View view) {
        super(view);
        headerText = (TextView)view.findViewById(R.id.wp_todo_changes_info_header);
    }

    @Override
    public void bind(Object item) {
        setHeaderText((String) item);
    }

    public void setHeaderText(String text) {
        headerText.setText(text);
    }
}
