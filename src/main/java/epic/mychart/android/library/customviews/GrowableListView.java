package epic.mychart.android.library.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import epic.mychart.android.library.R;

import java.util.ArrayList;

public class GrowableListView extends ListView {
	private ArrayList scrollListeners;
	Context context;

	/**
	 * True until the footer has been added, so it is added only once.
	 */
	boolean footerPending = true;
	View footerView;

	public GrowableListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		LayoutInflater inflater =
				(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated without attaching; addFooterOnce attaches it.
		footerView = inflater.inflate(R.layout.wp_growable_footer, this, false);

		scrollListeners = new ArrayList();
		// The superclass listener is set once here and forwards to every listener added later
		// through setOnScrollListener.
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				for (Object scrollListener : scrollListeners) {
					OnScrollListener listener = (OnScrollListener)scrollListener;
					// A null listener can be added; it stays in the list and is skipped here.
					if (listener != null) {
						listener.onScrollStateChanged(view, scrollState);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				for (Object scrollListener : scrollListeners) {
					OnScrollListener listener = (OnScrollListener)scrollListener;
					if (listener != null) {
						listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
					}
				}
			}
		});
	}

	/**
	 * Adds the footer view the first time it is called.
	 */
	public void addFooterOnce() {
		if (footerPending) {
			footerPending = false;
			this.addFooterView(footerView);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// add the footer once inflation is finished
		addFooterOnce();
	}

	/**
	 * Adds the listener to the list of scroll listeners instead of replacing the ListView's own
	 * OnScrollListener. Listeners are notified in the order they were added.
	 * @param listener The listener that you wish to add.
	 */
	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		// Listeners are only ever added: setting a listener again adds it a second time, and
		// nothing removes one.
		scrollListeners.add(listener);
	}
}
