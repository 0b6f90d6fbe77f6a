package epic.mychart.android.library.customviews;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.custominterfaces.ImagesLoadedListener;

import java.util.Timer;
import java.util.TimerTask;

/**
 * <p>Displays inline HTML to the user, keeping the contained InlineWebView hidden behind a
 * progress indicator until all images embedded in the HTML have finished loading.</p>
 *
 * <p>Load HTML into an InlineWebViewContainer by calling loadHtml(String).</p>
 */
public class InlineWebViewContainer extends RelativeLayout implements ImagesLoadedListener {
	private InlineWebView webView;
	private ProgressBar progressBar;
	private boolean loaded;
	private boolean openExternally;
	private String organizationId;
	private String organizationName;
	private String organizationUrl;
	private Timer hideTimer;

	private void showProgress() {
		if (progressBar == null) {
			progressBar = new ProgressBar(getContext());

			RelativeLayout.LayoutParams progressParams =
					new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
			progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			progressBar.setLayoutParams(progressParams);

			// Index 1 puts the bar above the web view at index 0.
			addView(progressBar, 1);
		}

		// INVISIBLE keeps the web view laid out while hidden, so the page can keep loading.
		webView.setVisibility(View.INVISIBLE);
	}

	private void fadeInWebView() {
		final ViewGroup.LayoutParams params = webView.getLayoutParams();

		// Alpha starts at 0 from initWebView; the full height is only restored after the 400 ms
		// fade.
		webView.animate()
				.setDuration(400)
				.alpha(1)
				.withEndAction(() -> resizeWebView(params));
	}

	private void hideProgress() {
		webView.setVisibility(View.VISIBLE);

		if (progressBar != null) {
			removeView(progressBar);
			progressBar = null;
		}
	}

	private void initWebView() {
		webView = new InlineWebView(
				getContext(),
				this,
				openExternally,
				organizationId,
				organizationName,
				organizationUrl
		);
		webView.setFocusable(false);
		webView.getSettings().setLoadWithOverviewMode(true);

		// start with a small height until the content has been shown
		int height = (int)UiUtil.dpToPx(getContext(), 60);
		webView.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, height));
		webView.setAlpha(0);
		addView(webView, 0);
	}

	private void resizeWebView(ViewGroup.LayoutParams params) {
		// restore the full height once the fade-in has finished
		params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		webView.setLayoutParams(params);
	}

	/**
	 * If images hang, set a timeout to at least load the views
	 */
	private void startHideTimer() {
		// Each loadHtml starts a new timer, and a timer that is not cancelled keeps running.
		hideTimer = new Timer();
		hideTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The callback runs on the timer thread, so UI work is posted to the UI thread. If
				// the context is not an Activity, the timeout does nothing.
				Context context = getContext();
				if (context instanceof Activity) {
					((Activity) context).runOnUiThread(() -> {
						onImagesLoaded();
					});
				}
			}
		}, 8000); // hide after 8 seconds if the images don't load in time
	}

	private void cancelHideTimer() {
		if (hideTimer == null) {
			return;
		}

		hideTimer.cancel();
		hideTimer = null;
	}

	public InlineWebViewContainer(Context context) {
		super(context);
		initWebView();
	}

	public InlineWebViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWebView();
	}

	public InlineWebViewContainer(Context context, boolean openExternally) {
		super(context);
		this.openExternally = openExternally;
		initWebView();
	}

	public InlineWebViewContainer(Context context, boolean openExternally, String organizationId, String organizationName, String organizationUrl) {
		super(context);
		this.openExternally = openExternally;
		this.organizationId = organizationId;
		this.organizationName = organizationName;
		this.organizationUrl = organizationUrl;
		initWebView();
	}

	//region ImagesLoadedListener
	@Override
	public void onImagesLoaded() {
		// Runs only once per load, whether triggered by the page or by the timeout.
		if (loaded) {
			return;
		}

		loaded = true;
		cancelHideTimer();
		hideProgress();
		fadeInWebView();
	}
	//endregion

	//region Public API
	public void loadHtml(String data) {
		if (webView != null) {
			showProgress();

			// Reset before the new load so onImagesLoaded can run again.
			loaded = false;

			startHideTimer();
			webView.loadData(data, "text/html", null);
		}
	}

	/*
	The ScrollableDivs are not initialized without scrolling in the webviews so this initializes
	these sections after the WebView is loaded
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// Only after loading; runs on every layout pass and calls each scrollableDiv's onscroll,
		// so each must have that handler or the script fails.
		if (! this.loaded) {
			return;
		}
		this.webView.evaluateJavascript("var scrollableDivs = document.getElementsByClassName('scrollableDiv');" +
						"for (var i=0; i<scrollableDivs.length; i++) {" +
						"scrollableDivs[i].onscroll();" +
						"} 1;",
				null
		);
	}

	//endregion
}
