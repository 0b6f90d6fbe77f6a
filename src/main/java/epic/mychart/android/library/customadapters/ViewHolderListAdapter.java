/*
 * Raw-typed alias of CustomArrayAdapter with no added behavior. Items reach bindView as Object,
 * and the constructor passes its arguments through.
 */
package epic.mychart.android.library.customadapters;

import android.content.Context;

import java.util.List;

/**
 * The name some adapters use for {@link CustomArrayAdapter}.
 */
public abstract class ViewHolderListAdapter extends CustomArrayAdapter {

    public ViewHolderListAdapter(Context context, int resource, List objects) {
        super(context, resource, objects);
    }
}
