/*
 * Adapter base that splits holder work into chains of overridable steps. Holder creation goes
 * createHolder, then createViewHolder, then getViewHolder. Binding goes bindHolder, then
 * bindViewHolder, then bindView, with the item cast to T on the way. A subclass overrides
 * whichever step in each chain matches its naming.
 */
package epic.mychart.android.library.customadapters;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * An {@link InflatingArrayAdapter} whose subclasses make and fill their row holders under the
 * names they prefer: createViewHolder or getViewHolder, and bindViewHolder or bindView.
 */
public abstract class CustomArrayAdapter<T> extends InflatingArrayAdapter {

    public CustomArrayAdapter(Context context, int resource, List objects) {
        super(context, resource, objects);
    }

    @Override
    protected Object createHolder(View itemView) {
        return createViewHolder(itemView);
    }

    /**
     * Overriding this step takes over holder creation and skips getViewHolder entirely.
     */
    protected Object createViewHolder(View itemView) {
        return getViewHolder(itemView);
    }

    /**
     * The last step of the creation chain, which returns null unless a subclass overrides it or an
     * earlier step.
     */
    protected Object getViewHolder(View itemView) {
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void bindHolder(int position, Object item, Object holder, Context context) {
        // The cast is unchecked because the parent is raw-typed. An item of the wrong type fails
        // only where a subclass uses it as a concrete T.
        bindViewHolder(position, (T) item, holder, context);
    }

    protected void bindViewHolder(int position, T item, Object holder, Context context) {
        bindView(position, item, holder, context);
    }

    /**
     * Empty by default, so a row keeps its inflated layout unchanged unless a subclass binds it.
     */
    protected void bindView(int position, T item, Object holder, Context context) {
    }
}
