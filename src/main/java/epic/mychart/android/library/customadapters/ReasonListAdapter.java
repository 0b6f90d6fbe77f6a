/*
 * Single-choice list adapter that shows each item's name in a checked text row. It inflates the
 * single-choice list item layout unless another layout is given. It creates no holder, so the base
 * adapter sends every row through populateView to bindCheckedItem.
 */
package epic.mychart.android.library.customadapters;

import android.content.Context;
import android.view.View;
import android.widget.CheckedTextView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.custominterfaces.NamedXmlItem;

import java.util.List;

/**
 * Adapter for a list of objects, using {@link R.layout#wp_single_choice_list_item} for inflating the view
 */
public class ReasonListAdapter extends InflatingArrayAdapter {
    public ReasonListAdapter(Context con, List objects) {
        this(con, R.layout.wp_single_choice_list_item, objects);
    }

    public ReasonListAdapter(Context con, int resource, List objects) {
        super(con, resource, objects);
    }

    @Override
    protected void populateView(int position, Object item, View itemView) {
        bindCheckedItem(position, (NamedXmlItem) item, itemView);
    }

    protected void bindCheckedItem(int position, NamedXmlItem item, View itemView) {
        // The inflated root itself must be a CheckedTextView, and every item must be a
        // NamedXmlItem.
        CheckedTextView category = (CheckedTextView) itemView;
        category.setText(item.getName());
    }
}
