/*
 * WebView for inline HTML that enables JavaScript, handles every link tap itself, and reports when
 * embedded images finish loading. An epichttp link becomes a deep link run through
 * DeepLinkManager, with this view's organization attached. When openExternally is set, links go to
 * the external browser. Otherwise a host outside the server's allowed list opens in a titled web
 * view activity, and an allowed http or https link asks the user before it leaves the app. Data
 * passed to loadData is first converted to HTML using the right-to-left setting.
 */
package epic.mychart.android.library.customviews;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.utilities.HtmlUtil;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.brivitra.patientengagement.core.webview.CoreWebViewClient;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.enums.WPAPIDeepLinkExecuteResult;
import epic.mychart.android.library.customactivities.TitledWebViewActivity;
import epic.mychart.android.library.custominterfaces.ImagesLoadedListener;
import epic.mychart.android.library.dialogs.AlertDialogs;
import epic.mychart.android.library.general.DeepLink;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringValidator;

import java.util.ArrayList;

public class InlineWebView extends WebView {
	/**
	 * Notified when the page logs exactly the console message imagesFinishedLoadingMessage.
	 */
	public ImagesLoadedListener imagesLoadedListener;

	/**
	 * These four fields are set only by the six-argument constructor; the XML constructors leave
	 * openExternally false and the organization fields null.
	 */
	private boolean openExternally;
	private String organizationId;
	private String organizationName;
	private String organizationUrl;

	public InlineWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWebView();
	}

	public InlineWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWebView();
	}

	public InlineWebView(Context context, ImagesLoadedListener listener, boolean openExternally, String organizationId, String organizationName, String organizationUrl) {
		super(context);
		imagesLoadedListener = listener;
		this.openExternally = openExternally;
		this.organizationId = organizationId;
		this.organizationName = organizationName;
		this.organizationUrl = organizationUrl;
		initWebView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		LocaleUtil.applySavedLocale(getContext());
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new CoreWebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A null URL is consumed, and nothing is loaded.
				if (url == null) {
					return true;
				}
				if (url.startsWith("epichttp://")) {
					DeepLink deepLink = new DeepLink(url);
					// Attaches this view's organization fields to the deep link before it runs, so
					// failures are reported through handleDeepLinkResult.
					deepLink.setOrganizationInfo(new PEOrganizationInfo(organizationName, organizationId, organizationUrl, 0, true));
					handleDeepLinkResult(getContext(), deepLink);
					return true;
				} else if (openExternally) {
					Context context = getContext();
					if (context instanceof Activity) {
						WebUtil.openExternalLink((Activity) context, url);
					}
				} else {
					WebServer webServer = Session.getServer();
					// Without a server the list stays null, and that null is passed to both
					// isHostAllowed and the activity intent.
					ArrayList<String> whiteList = null;
					if (webServer != null) {
						whiteList = webServer.getItems();
					}

					// Hosts that are not allowed open inside the app. Allowed http or https links
					// prompt before opening the browser, and an allowed URL with any other scheme
					// does nothing.
					if (!WebUtil.isHostAllowed(url, whiteList)) {
						Intent webViewIntent = TitledWebViewActivity.createIntent(getContext(),
								url, whiteList);
						getContext().startActivity(webViewIntent);
					} else if (url.startsWith("http://") || url.startsWith("https://")) {
						AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
						// The prompt text is formatted with the URL and the app name.
						alert.setMessage(getContext().getString(R.string.wp_web_gotobrowser, url, getContext().getResources().getString(R.string.app_name)))
								.setPositiveButton(R.string.wp_web_yes, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dlg, int id) {
										dlg.dismiss();
										Context context = getContext();
										if (context instanceof Activity) {
											WebUtil.openExternalLink((Activity) context, url);
										}
									}
								}).setNegativeButton(R.string.wp_web_no, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dlg, int id) {
								dlg.dismiss();
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {

							}
						});
						alert.setTitle("");
						Dialog dialog = alert.create();
						// show can throw BadTokenException when the window can no longer host a
						// dialog; the dialog is then cancelled instead of letting the exception
						// escape.
						try {
							dialog.show();
						} catch (WindowManager.BadTokenException e) {
							//Thrown when the activity can no longer show the dialog
							dialog.cancel();
						}
					}

				}

				// Every branch returns true, so the WebView never navigates to a tapped link by
				// itself.
				return true;
			}
		});

		setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				// Returning true marks the signal message as handled; all other console messages
				// return false and keep their default handling.
				if (consoleMessage.message().equals("imagesFinishedLoadingMessage")) {
					if (imagesLoadedListener != null) {
						imagesLoadedListener.onImagesLoaded();
					}
					return true;
				}
				return false;
			}
		});
	}

	private void handleDeepLinkResult(Context context, DeepLink deepLink) {
		// An alert appears only for a failed result with a non-empty error message. Successes and
		// empty messages produce no UI.
		WPAPIDeepLinkExecuteResult deepLinkExecuteResult = DeepLinkManager.executeDeepLink(context, deepLink);
		if (deepLinkExecuteResult != WPAPIDeepLinkExecuteResult.ExecuteSuccess) {
			String message = deepLinkExecuteResult.getErrorMessage(context);
			if (!StringValidator.isEmpty(message)) {
				AlertDialogs.showTitledMessageText(context, context.getString(R.string.wp_generic_failure_title), message);
			}
		}
	}

	@Override
	public void loadData(String data, String mimeType, String encoding) {
		Resources resources = getContext().getResources();
		// Right-to-left comes from a resource flag. The raw data is wrapped as HTML with that
		// flag, then escapeHash is applied before the platform load.
		boolean isRightToLeft = resources.getBoolean(R.bool.wp_is_right_to_left);
		data = WebUtil.escapeHash(HtmlUtil.toHtml(getContext(), data, isRightToLeft));
		super.loadData(data, mimeType, encoding);
	}
}
