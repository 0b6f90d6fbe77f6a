package epic.mychart.android.library.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * This class allows for adding paging to the MyChart client.
 */
public class GrowableRecyclerView extends RecyclerView {

	public static class ItemViewHolder extends RecyclerView.ViewHolder {
		public ItemViewHolder(View itemView) {
			super(itemView);
		}
	}

	public static class FooterViewHolder extends RecyclerView.ViewHolder {
		public FooterViewHolder(View footerView) {
			super(footerView);
		}
	}

	/**
	 * Callbacks for paging and for whether the list is at its top.
	 */
	public interface LoadMoreListener {
		void onScrolledFromTop();
		void onLoadMore();
		void onScrolledToTop();
	}

	private int firstVisibleItem;
	private LinearLayoutManager layoutManager;
	// The minimum amount of items to have below your current scroll position before loading more.
	private final int visibleThreshold = 5;
	private int previousTotal = 0;
	// Are we waiting for the last load to finish?
	private boolean loading = true;
	private LoadMoreListener loadMoreListener;

	private Context context;
	private int childCount;
	private int totalItemCount;

	public GrowableRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setupScrollListener();
	}

	public GrowableRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		setupScrollListener();
	}


	private void setupScrollListener() {
		// Replaces any layout manager set before; the paging math assumes this linear manager.
		layoutManager = new LinearLayoutManager(this.context);
		setLayoutManager(layoutManager);

		this.addOnScrollListener(new OnScrollListener(){
			@Override
			public void onScrolled(RecyclerView view, int dx, int dy) {
				super.onScrolled(view, dx, dy);

				if (loadMoreListener == null) {
					return;
				}

				firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
				// Runs on every scroll event, including upward ones, so a listener can track
				// leaving and reaching the top.
				if (firstVisibleItem == 0) {
					loadMoreListener.onScrolledToTop();
				}
				else {
					loadMoreListener.onScrolledFromTop();
				}

				// only continue when scrolling downwards
				if (dy <= 0) return;

				childCount = view.getChildCount();

				// amount of list items
				totalItemCount = layoutManager.getItemCount();

				// A load counts as finished only once the item count grows past the last recorded
				// total; if a load adds nothing, loading stays true and no more pages are
				// requested.
				if (loading && (totalItemCount > previousTotal)) {
					// end of the last load
					loading = false;
					previousTotal = totalItemCount;
				}

				// see if we reached the end - and start loading
				if (!loading &&
						(firstVisibleItem + childCount + visibleThreshold) >= totalItemCount) {
					loadMoreListener.onLoadMore();
					loading = true;
				}
			}
		});
	}

	public void setLoadMoreListener(LoadMoreListener listener) {
		loadMoreListener = listener;
	}

	/**
	 * Call when the data is replaced so the smaller item count is treated as the first batch
	 * again.
	 */
	public void resetPagination() {
		previousTotal = 0;
		loading = true;
	}

}
