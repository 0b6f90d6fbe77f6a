/*
 * Hosts the share screen. A request button opens ShareTokenRequestDialog as a child fragment. A
 * confirmed accessor name drives a web call built by ShareTokenServiceProvider. A successful reply
 * swaps the button for a ShareEverywhereTokenFragment, which reports back through the dismissal
 * and expiry callbacks. The button's enabled state acts as the lock for this flow: it is disabled
 * on click and re-enabled on cancel, failure, dismissal, expiry, or when a token arrives while
 * paused. The patient context travels in the fragment arguments and is re-read on each use.
 */
package com.brivitra.patientengagement.shareeverywhere;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.model.VideoResponse;
import com.brivitra.patientengagement.core.model.VideoResponseViewModel;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.LoadingDialog;
import com.brivitra.patientengagement.core.ui.VideoCardView;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.AnimationUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import java.util.Date;

/**
 * Shows a button to request a share token, which opens an alert dialog.
 * On confirmation, a share token will be requested using the ShareTokenService.
 * On success, a fragment showing the token will be shown.
 */
@Keep
public class ShareEverywhereFragment extends Fragment implements ShareTokenRequestDialog.TokenRequestListener, ShareEverywhereTokenFragment.ShareTokenCallback, Observer {

    /**
     * Set only when the hosting context implements IComponentHost, otherwise it stays null. The
     * scroll and failure paths check it for null, and onCreateView passes it to the video card as
     * it stands.
     */
    private IComponentHost _componentHost;
    private static final String KEY_PATIENT_CONTEXT = "ShareEverywhereFragment_PatientContext";
    /**
     * Child fragment tags. removeShareTokenFragment finds the token fragment by the second tag, so
     * the add and the lookup must use the same value.
     */
    private static final String TAG_FRAGMENT_SHARE_EVERYWHERE_REQUEST_TOKEN_ALERT = ".shareeverywhere.ShareEverywhereFragment#TAG_FRAGMENT_SHARE_EVERYWHERE_REQUEST_TOKEN_ALERT";
    private static final String TAG_FRAGMENT_SHARE_EVERYWHERE_TOKEN = ".shareeverywhere.ShareEverywhereFragment#TAG_FRAGMENT_SHARE_EVERYWHERE_TOKEN";

    private CoreButton _requestShareTokenButton;
    private VideoCardView _videoCardView;
    private NestedScrollView _scrollView;
    private LinearLayout _scrollViewContent;
    // A token that arrived while paused, shown on resume.
    private Runnable _pendingShareToken;

    /**
     * This is the raw Observer callback. The cast holds because the only registration, in
     * onCreateView, observes VideoResponse live data.
     */
    @Override
    public void onChanged(Object r) {
        onChanged((VideoResponse) r);
    }

    public void onChanged(VideoResponse r) {
        // The result of bind decides visibility. A response the card does not bind hides it as
        // GONE, so it takes no layout space.
        if (_videoCardView.bind(r)) {
            _videoCardView.setVisibility(View.VISIBLE);
        } else {
            _videoCardView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof IComponentHost){
            _componentHost = (IComponentHost) context;
        }
    }

    /**
     * Adds the token fragment with a slide-in animation, then scrolls to the bottom so the new
     * token is in view.
     */
    private void addShareTokenFragment(String token, Date expiration, String accessorName) {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();

        fragmentTransaction.setCustomAnimations(R.anim.wp_in_bottom, 0);
        ShareEverywhereTokenFragment fragment = ShareEverywhereTokenFragment.newInstance(token, expiration, accessorName, getPatientContext());
        // newInstance may return null. In that case the transaction stays empty and is not
        // committed, but the scroll below still runs.
        if (fragment != null) {
            fragment.setListener(ShareEverywhereFragment.this);
            fragmentTransaction.add(R.id.wp_share_everywhere_token_fragment_container, fragment, TAG_FRAGMENT_SHARE_EVERYWHERE_TOKEN);
        }
        if (!fragmentTransaction.isEmpty()) {
            // commitNow applies the add immediately instead of queueing it, so the fragment is in
            // place before the posted scroll runs.
            fragmentTransaction.commitNow();
        }

        // Posted so the scroll and the height comparison run after the new content has gone
        // through layout.
        _scrollView.post(new Runnable() {
            @Override
            public void run() {
                _scrollView.fullScroll(View.FOCUS_DOWN);

                // A negative difference means the content is taller than the scroll view, so the
                // progress indicator is hidden when a component host is present.
                if (_componentHost != null && _scrollView.getChildAt(0) != null && _scrollView.getMeasuredHeight() - _scrollView.getChildAt(0).getHeight() < 0) {
                    _componentHost.setProgressVisible(false);
                }
            }
        });
    }

    /**
     * Get an instance of the ShareEverywhereFragment.
     * @param patientContext PatientContext this call is for.
     * @return ShareEverywhereFragment.
     */
    public static Fragment getInstance(PatientContext patientContext) {
        ShareEverywhereFragment fragment = new ShareEverywhereFragment();
        Bundle args = new Bundle();
        // The context is stored as a Parcelable argument, so it is kept with the fragment's
        // arguments and getPatientContext can read it back later.
        args.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Gets the patient context that the fragment was created with.
     * @return PatientContext or null.
     */
    private PatientContext getPatientContext() {
        // Returns null when no arguments were set or the key is absent. onCreateView checks for
        // this before using the context.
        if (getArguments() != null && getArguments().containsKey(KEY_PATIENT_CONTEXT)) {
            return getArguments().getParcelable(KEY_PATIENT_CONTEXT);
        } else {
            return null;
        }
    }

    private void onClickRequestShareTokenButton(){
    	// Disabling the button first stops a second tap from opening another dialog while one is
    	// pending.
    	_requestShareTokenButton.setEnabled(false);
        FragmentManager fragmentManager = getChildFragmentManager();
        ShareTokenRequestDialog  dialog = ShareTokenRequestDialog.newInstance();
        dialog.setListener(this);
        dialog.show(fragmentManager, TAG_FRAGMENT_SHARE_EVERYWHERE_REQUEST_TOKEN_ALERT);
    }

    /**
     * Scrolls back to the top and plays the slide-out animation on the token fragment's view. The
     * fragment is removed only when the animation ends, so the view stays attached while it
     * animates.
     */
    private void removeShareTokenFragment() {
        final FragmentManager fragmentManager = getChildFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(TAG_FRAGMENT_SHARE_EVERYWHERE_TOKEN);

        // Nothing to remove if no token fragment was ever added.
        if (fragment == null) {
            return;
        }
        _scrollView.post(new Runnable() {
            @Override
            public void run() {
                _scrollView.fullScroll(View.FOCUS_UP);
            }
        });
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.wp_out_bottom);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // The fragment captured above is removed synchronously once the slide-out
                // finishes.
                fragmentTransaction.remove(fragment);
                if (!fragmentTransaction.isEmpty()) {
                    fragmentTransaction.commitNow();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        fragment.getView().startAnimation(animation);
    }

    /**
     * Fades the button in or out and adjusts the bottom padding to match. The extra room is kept
     * only while the button is shown.
     */
    private void setRequestShareTokenButtonVisible(boolean visible) {
        if (visible) {
            AnimationUtil.fadeIn(getContext(), _requestShareTokenButton, -1L);
        }else {
            AnimationUtil.fadeOut(getContext(), _requestShareTokenButton, -1L);
        }
        updateScrollViewContentPadding(visible);
    }

    private void showGenericErrorAlert() {
        ToastUtil.makeToastFromResource(getActivity(), R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
    }

    /**
     * Called by the dialog on its cancel button or when the dialog is cancelled. No request was
     * made, so only the button is unlocked.
     */
    @Override
    public void onCancelTokenRequest() {
        _requestShareTokenButton.setEnabled(true);
    }

    @Override
    public void onConfirmTokenRequest(final String accessorName) {
        // Each outcome of the call ends the loading dialog. onFailedToObtainShareToken dismisses
        // it at once. onObtainedShareToken dismisses it at once or, if paused, when the token is
        // replayed in onResume.
        LoadingDialog.showFromFragment(this);
        ShareTokenServiceProvider.getInstance().createService(getPatientContext(), accessorName).setCompleteListener(new OnWebServiceCompleteListener() {
            public void handleShareTokenResponse(ShareTokenResponse response) {
                onObtainedShareToken(response.getShareEverywhereToken(), response.getExpiration(), accessorName);
            }

            @Override
            public void onWebServiceComplete(Object r) {
                // The cast depends on the response processor being created for ShareTokenResponse
                // in ShareTokenServiceProvider.
                handleShareTokenResponse((ShareTokenResponse)r);
            }
        }).setErrorListener(new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException e) {
                onFailedToObtainShareToken(e);
            }
        }).run();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title falls back in two steps. The organization's custom string is used if present
        // and not blank, otherwise the built-in resource. With no context the title stays an empty
        // string.
        String shareEverywhereTitle = "";
        if (getContext() != null && ContextProvider.getInstance().getOrganizationContext() != null &&
                ContextProvider.getInstance().getOrganizationContext().getOrganization() != null ) {
            shareEverywhereTitle = ContextProvider.getInstance().getOrganizationContext().getOrganization().getCustomString(getContext(), IPEOrganization.OrganizationCustomString.SHARE_EVERYWHERE);
        }


        // Runs even when the organization lookup was skipped, so a missing organization context
        // still gets the resource title.
        if (getContext() != null && StringUtils.isBlank(shareEverywhereTitle)) {
            shareEverywhereTitle = getContext().getString(R.string.wp_share_everywhere_title);
        }
        getActivity().setTitle(shareEverywhereTitle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wp_sew2_fragment, container, false);
        _videoCardView = rootView.findViewById(R.id.wp_video_card_container);
        _videoCardView.setComponentHost(_componentHost);
        // The view model is scoped to the activity, so its data outlives this fragment's view. The
        // observer is tied to the view lifecycle, so it stops receiving updates when the view is
        // destroyed.
        VideoResponseViewModel model = new ViewModelProvider(getActivity()).get(VideoResponseViewModel.class);
        model.getVideoLiveData(getPatientContext(), "ShareEverywhereHowToMobile").observe(getViewLifecycleOwner(), this);
        //Get the textview for share everywhere description text
        TextView textView = (TextView) rootView.findViewById(R.id.wp_share_everywhere_description_text);

        //Set the background and text if the patient context has an organization
        if (getPatientContext() != null && getPatientContext().getOrganization() != null) {
            // The branded background and the description with the brand name are applied only when
            // an organization is known. Otherwise the layout's defaults stay.
            rootView.setBackgroundColor(getPatientContext().getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            String orgName = getPatientContext().getOrganization().getMyChartBrandName();
            textView.setText(getContext().getString(R.string.wp_share_everywhere_description_text, orgName));
        }

        //Get the textview for Custom Disclaimer field
        TextView customText = (TextView) rootView.findViewById(R.id.wp_custom_disclaimer_text);
        // Like the block above, this treats the patient context and its organization as optional.
        String additionalIntroText = (getPatientContext() != null && getPatientContext().getOrganization() != null) ? getPatientContext().getOrganization().getCustomString(getActivity(), IPEOrganization.OrganizationCustomString.SHARE_EVERYWHERE_ADDITIONAL_TEXT) : "";
        // A blank custom string hides the disclaimer entirely, so an empty organization setting
        // leaves no gap.
        if(StringUtils.isBlank(additionalIntroText)){
            customText.setVisibility(View.GONE);
        }else{
            customText.setVisibility(View.VISIBLE);
            customText.setText(additionalIntroText);
        }
        _scrollView = rootView.findViewById(R.id.wp_share_everywhere_scroll_view);
        _scrollViewContent = rootView.findViewById(R.id.wp_share_everywhere_scroll_view_content);
        _requestShareTokenButton = rootView.findViewById(R.id.wp_share_everywhere_request_token_button);
        _requestShareTokenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickRequestShareTokenButton();
            }
        });
        // Posted because the button has no measured height until layout. Running afterwards lets
        // updateScrollViewContentPadding use its real height.
        _scrollViewContent.post(new Runnable() {
            @Override
            public void run() {
                updateScrollViewContentPadding(true);
            }
        });
        return rootView;
    }

    /**
     * Dismisses the loading dialog and asks the host whether the failure will be retried. The
     * generic toast is shown only when it won't be, or when there is no host. The button is
     * re-enabled in every case so the user can try again.
     */
    public void onFailedToObtainShareToken(WebServiceFailedException e) {
        LoadingDialog.dismissFromFragment(this);
        if (_componentHost != null) {
            boolean isExpiredCompatSession = _componentHost.shouldRetryServiceError(e);
            if(!isExpiredCompatSession){ //Don't show error toast if we should retry the service request
                showGenericErrorAlert();
            }
        } else {
            showGenericErrorAlert();
        }
        _requestShareTokenButton.setEnabled(true);
    }

    public void onObtainedShareToken(String token, Date expiration, String accessorName) {
        // If the fragment is no longer resumed the token is kept for onResume, so a fragment
        // transaction is never started while paused; the loading dialog is dismissed there.
        if (!isResumed()){
            _requestShareTokenButton.setEnabled(true);
            // Only the latest token is kept. A second arrival while paused replaces the earlier
            // runnable.
            _pendingShareToken = () -> onObtainedShareToken(token, expiration, accessorName);
            return;
        }
        LoadingDialog.dismissFromFragment(this);
        // Hiding the button also drops its bottom padding before the token fragment is added
        // underneath.
        setRequestShareTokenButtonVisible(false);
        addShareTokenFragment(token, expiration, accessorName);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The field is cleared before the runnable runs, so each pending token is replayed once at
        // most.
        Runnable pending = _pendingShareToken;
        _pendingShareToken = null;
        if (pending != null) {
            pending.run();
        }
    }

    @Override
    public void onShareTokenDismissed(String token) {
        // Dismissal and expiry take the same three steps: animate the token out, bring back the
        // button with its padding, and unlock it.
        removeShareTokenFragment();
        setRequestShareTokenButtonVisible(true);
        _requestShareTokenButton.setEnabled(true);
    }

    @Override
    public void onShareTokenExpired(String token) {
        removeShareTokenFragment();
        setRequestShareTokenButtonVisible(true);
        _requestShareTokenButton.setEnabled(true);
    }

    /**
     * The padding is the button's current height plus the general padding dimension. For example,
     * a 48 px button and 16 px padding give 64 px of bottom padding, leaving room below the scroll
     * content for the button.
     */
    private void updateScrollViewContentPadding(boolean addPadding) {
        int padding = _requestShareTokenButton.getHeight() + (int) getContext().getResources().getDimension(R.dimen.wp_general_padding);
        _scrollViewContent.setPadding(0, 0, 0, addPadding ? padding : 0);
    }
}
