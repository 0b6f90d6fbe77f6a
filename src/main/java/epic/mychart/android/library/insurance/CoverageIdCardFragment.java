/*
 * Displays a coverage's id card as HTML in a WebView. If no HTML came in through the arguments, it
 * fetches the card by coverage id. The WebView starts hidden. Once content exists, whether from
 * the arguments or from CoverageService.fetchIdCard's callback, showContent hides the loading
 * container and shows either the card or a no-card message. Links in the card open the dialer for
 * tel: URLs and otherwise go through WebUtil.openExternalLink. The host must be a MyChartActivity,
 * which also receives load failures.
 */
package epic.mychart.android.library.insurance;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.brivitra.patientengagement.core.webview.CoreWebViewClient;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.customobjects.ServerResponse;

import java.util.Locale;

/**
 * A fragment that shows a coverage id card.
 */
public class CoverageIdCardFragment extends Fragment {

    /**
     * Set in onAttach and used as the toast context and as the receiver of fetch errors.
     */
    private MyChartActivity hostActivity;
    /**
     * Card HTML from the arguments or from the fetch; it is null until loaded, and blank text
     * means there is no card.
     */
    private String htmlContent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View returnView = inflater.inflate(R.layout.wp_ins_coverage_id_card, container, false);
        // Kept hidden until showContent decides whether there is a card to show.
        returnView.findViewById(R.id.wp_idCard).setVisibility(View.GONE);
        return returnView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A null htmlContent argument means the caller had no card yet, so it is fetched. A
        // non-null value, even an empty one, goes straight to showContent, which shows the no-card
        // message for blank text.
        htmlContent = getArguments().getString("htmlContent");
        if (htmlContent == null) {
            fetchIdCard(getArguments().getString("coverageId"));
        }
        else {
            showContent();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof MyChartActivity) {
            hostActivity = (MyChartActivity)activity;
        } else {
            throw new ClassCastException(
                    "This fragment must be hosted in a MyChartActivity activity.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps this fragment object, and so htmlContent, across
        // configuration changes; hostActivity is set again on each onAttach.
        setRetainInstance(true);
    }

    public static CoverageIdCardFragment newInstance(String coverageId, String htmlContent) {
        CoverageIdCardFragment frag = new CoverageIdCardFragment();
        Bundle args = new Bundle();
        args.putString("coverageId", coverageId);
        args.putString("htmlContent", htmlContent);
        frag.setArguments(args);
        return frag;
    }

    private void loadHtml(WebView idCardView) {
        idCardView.setWebViewClient(new CoreWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // handle phone numbers
                if (url.toLowerCase(Locale.US).startsWith("tel:")) {
                    Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));

                    try {
                        startActivity(dialIntent);
                    }
                    catch (Exception ex) {
                    //could not start android phone activity!
                      Toast.makeText(hostActivity, R.string.wp_generic_toast_nophoneavailable, Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    WebUtil.openExternalLink(getActivity(), url);
                }

                // Returning true for every URL keeps the WebView itself from navigating away from
                // the card.
                return true;
            }
        });

        idCardView.getSettings().setJavaScriptEnabled(true);
        idCardView.loadData(WebUtil.escapeHash(htmlContent), "text/html", null);
    }

    private void fetchIdCard(String coverageId) {
        CoverageService.fetchIdCard(coverageId, new CoverageService.IdCardCallback() {
            @Override
            public void onIdCardLoaded(IdCardResponse session) {
                htmlContent = session.getHtmlContent();
                showContent();
            }

            @Override
            public void onError(ServerResponse error) {
                // A failed fetch leaves the loading view in place and hands the error to the host
                // activity.
                hostActivity.onDeviceLoadFailed(error, true);
            }
        });
    }

    private void showContent() {
        // The fetch callback can arrive after the view is gone, and without a view there is
        // nothing to update.
        if (getView() == null) {
            return;
        }

        // hide the spinner, then show the card or the empty message
        getView().findViewById(R.id.Loading_Container).setVisibility(View.GONE);
        if (StringUtils.isBlank(htmlContent)) {
            ((TextView)getView().findViewById(R.id.wp_idCard_no_card)).setVisibility(View.VISIBLE);
        }
        else {
            WebView idCardView = (WebView)getView().findViewById(R.id.wp_idCard);
            idCardView.setVisibility(View.VISIBLE);
            loadHtml(idCardView);
        }
    }
}
