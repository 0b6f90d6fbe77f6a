/*
 * Base array adapter that inflates one layout for each row and passes the row to a subclass hook.
 * On first inflation, createHolder may return a holder, which is stored as the view's tag.
 * Recycled views read the holder back from that tag. A non-null holder sends the row to
 * bindHolder, and a null holder sends it to populateView.
 */
package epic.mychart.android.library.customadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public abstract class InflatingArrayAdapter extends ArrayAdapter {
    private int layoutResId;
    protected Context context;
    protected List items;
    private Object holder;

    public InflatingArrayAdapter(Context con, int resource, List objects) {
        super(con, resource, objects);
        items = objects;
        context = con;
        layoutResId = resource;
    }

    protected Object createHolder(View itemView) {
        return null;
    }

    protected void populateView(int position, Object item, View itemView) {

    }

    protected void bindHolder(int position, Object item, Object holder, Context con){

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutResId, parent, false);
            // holder is a field, so it always holds the last row's value. When createHolder
            // returns null, no tag is set, and recycled rows also go to populateView.
            holder = createHolder(convertView);
            if (holder != null) {
                convertView.setTag(holder);
            }
        } else {
            holder = convertView.getTag();
        }
        if (holder != null) {
            bindHolder(position, items.get(position), holder, convertView.getContext());
        } else {
            populateView(position, items.get(position), convertView);
        }

        return convertView;
    }
}
