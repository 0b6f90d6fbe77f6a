/*
 * Displays the current patient's visit information full-screen beneath a collapsing app bar,
 * colored from the patient's NowContextID and the organization's theme. onViewCreated finds the
 * views, applies colors, and wires the close button, the toolbar close item, the back callback,
 * swipe-to-refresh, and shared-element transition listeners that fade content in and out while
 * animating the background between white and the brand color. As the app bar collapses,
 * onOffsetChanged cross-fades the large header into a compact toolbar title and moves and resizes
 * a toolbar profile image between the header's image position and its own. A swipe refresh reloads
 * info through MyChartNowComponentAPI and either redisplays it or shows a non-cancelable
 * visit-ended dialog when the encounter no longer matches the patient's stored context id. Closing
 * refreshes patient alerts and finishes the activity, and tearing down the view starts a load that
 * can open a web session for a bedside context.
 */
package com.brivitra.patientengagement.mychartnow.fragments;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.transition.Transition;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption;
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam;
import com.brivitra.patientengagement.core.session.BedsideContext;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.PersonImageView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.mychartnow.MyChartNowComponentAPI;
import com.brivitra.patientengagement.mychartnow.R;
import com.brivitra.patientengagement.mychartnow.models.NowContextID;
import com.brivitra.patientengagement.mychartnow.models.NowEncounter;
import com.brivitra.patientengagement.mychartnow.models.NowInfo;
import com.brivitra.patientengagement.mychartnow.utilities.WebSessionLauncher;
import com.google.android.material.appbar.AppBarLayout;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Registers itself as the app bar's offset listener in onViewCreated. Every view field below stays
 * null until onViewCreated assigns it from the inflated layout, so most users null-check them
 * first.
 */
public class MyChartNowFullscreenFragment extends MyChartNowFragment implements AppBarLayout.OnOffsetChangedListener {
    private AppBarLayout appBarLayout;
    private View mainContentView;
    private Button closeButton;
    private TextView closeMenuTextView;
    private TextView homeDescView;
    private PersonImageView profileImageView;
    private ConstraintLayout toolbarContainer;
    private View headerHolderView;
    private TextView toolbarTitleView;
    /**
     * Kept so that onDestroy can remove them from the window's shared-element transitions they
     * were added to.
     */
    private ReturnTransitionListener returnTransitionListener;
    private EnterTransitionListener enterTransitionListener;
    /**
     * Set in onViewCreated only when a patient exists: white, or the organization's branded
     * background color. Otherwise it keeps the int default of 0, and the transition animators
     * blend to and from that value.
     */
    private int backgroundColor;
    private SwipeRefreshLayout swipeRefreshLayout;
    private NestedScrollView scrollView;



    /**
     * Enabled from construction and bound to the view lifecycle in onViewCreated. When this
     * fragment is the one currently in its container, back closes the screen. Otherwise the
     * callback disables itself and re-dispatches the press, so the next handler receives it
     * instead of this callback catching it again.
     */
    private final OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
        @Override public void handleOnBackPressed() {
            if(requireActivity().getSupportFragmentManager().findFragmentById(getId()) instanceof MyChartNowFullscreenFragment) {
                closeScreen();
            }
            else {
                setEnabled(false);
                requireActivity().getOnBackPressedDispatcher().onBackPressed();
            }
        }
    };

    /**
     * Package-visible static entry to the private closeScreen, for code that only holds a fragment
     * reference.
     */
    static void closeScreen(MyChartNowFullscreenFragment fragment) {
        fragment.closeScreen();
    }

    /**
     * Refreshes patient alerts, then snaps the app bar back to fully expanded with no animation
     * before finishing the host activity. Each step is skipped when its target is absent.
     */
    private void closeScreen() {
        clearMyChartRef();
        if(appBarLayout != null ) {
            appBarLayout.setExpanded(true, false);
        }
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Falls back to the None context when no NowContextID resolves, so the text always comes from
     * some NowContextID.
     */
    private String getCloseButtonDescription(PatientContext patientContext) {
        NowContextID contextID = resolveNowContextId(patientContext);
        if (contextID != null) {
            return contextID.getEncounterCloseButtonDescription(getContext(), patientContext);
        } else {
            return NowContextID.None.getEncounterCloseButtonDescription(getContext(), patientContext);
        }
    }

    /**
     * Get a new instance of the fragment given the arguments as a bundle.
     * @param patientContext The currently selected patient.
     * @param deepLinkUrl The deep link URL to open after routing.
     * @param isAnimated Whether or not the fragment was created alongside an animation.
     * @return An instance of MyChartNowFullscreenFragment.
     */
    public static Fragment newInstanceWithDeepLink(PatientContext patientContext, String deepLinkUrl, boolean isAnimated){
        // The secondary deep link key must match the key that getSecondaryDeepLinkUrl reads and
        // openSecondaryDeepLink removes.
        MyChartNowFullscreenFragment fragment = new MyChartNowFullscreenFragment();
        Bundle args = new Bundle();
        args.putParcelable("MyChartNowFragment.KEY_PATIENT_CONTEXT", patientContext);
        args.putString("MyChartNowFragment.KEY_SECONDARY_DEEP_LINK_URL", deepLinkUrl);
        args.putBoolean("MyChartNowFragment.KEY_IS_ANIMATED", isAnimated);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Constructs a new instance of MyChartNowFullscreenFragment which should navigate to the patientContext supplied, with no secondary deep link.
     * @param patientContext The patient context to navigate to.
     * @return An instance of MyChartNowFullscreenFragment.
     */
    public static Fragment getInstance(PatientContext patientContext) {
        // An empty URL means no secondary link, because openSecondaryDeepLink skips blank URLs.
        return MyChartNowFullscreenFragment.newInstanceWithDeepLink(patientContext, "", false);
    }




    /**
     * Called from a runnable posted in onOffsetChanged, so the new size is applied from the UI
     * thread's queue rather than inside the offset callback itself.
     */
    private void setProfileImageLayoutParams(ViewGroup.LayoutParams lp) {
        profileImageView.setLayoutParams(lp);
    }
    /**
     * Treats the visit as ended when the response has no encounter, or when the encounter
     * description differs from the patient's stored now context id. For example, a stored id of A
     * and a description of B shows the dialog. The dialog cannot be cancelled by back or by an
     * outside touch, which leaves its positive button as the way out.
     */
    private void onNowInfoReceived(IPEPatient currentPatient, final PatientContext patientContext, final NowInfo nowInfo) {
        if (nowInfo.getEncounter() == null || !StringUtils.isEqual(currentPatient.getNowContextId(), nowInfo.getEncounter().getDescription())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setCancelable(false);
            NowContextID contextID = resolveNowContextId(patientContext);
            if (contextID != null) {
                builder.setTitle(contextID.getVisitEndedTitleText(getContext()));
                builder.setMessage(contextID.getVisitEndedDetailsText(getContext()));
            } else {
                builder.setTitle(NowContextID.None.getVisitEndedTitleText(getContext()));
                builder.setMessage(NowContextID.None.getVisitEndedDetailsText(getContext()));
            }
            builder.setPositiveButton(getString(R.string.wp_now_return_home), new ConfirmClickListener(this));
            Dialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
        else {
            // Matching encounter: render it, then stop the spinner that the swipe started.
            displayNowInfo(nowInfo);
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Stops the swipe spinner so that a failed reload does not leave it spinning.
     */
    private void onNowInfoError(WebServiceFailedException e) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Returns null when the context or its patient is missing. Otherwise it returns whatever
     * getValueFromString gives for the stored id; both callers handle a null result.
     */
    private NowContextID resolveNowContextId(PatientContext patientContext) {
        if (patientContext == null) {
            return null;
        }

        if (patientContext.getPatient() == null) {
            return null;
        }
        return NowContextID.getValueFromString(patientContext.getPatient().getNowContextId());
    }

    /**
     * Asks the MyChartRef component, when one is registered, to refresh patient alerts.
     */
    private void clearMyChartRef() {
        IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if(myChartRefComponentAPI != null) {
            myChartRefComponentAPI.refreshPatientAlerts(getContext());
        }
    }
    /**
     * Swipe-to-refresh handler. Each early exit stops the spinner, and a network load is issued
     * only when needsRefresh reports that this patient's data is stale.
     */
    private void refreshNowInfo() {
        final PatientContext patientContext = getPatientContext();
        final IPEPatient currentPatient = patientContext != null ? patientContext.getPatient() : null;
        if (patientContext == null || currentPatient == null) {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
            return;
        }


        // Falls back to a new API instance when the provider has none registered, so a refresh can
        // still proceed.
        MyChartNowComponentAPI api = (MyChartNowComponentAPI)ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyChartNow, MyChartNowComponentAPI.class);
        if (api == null) {
            api = new MyChartNowComponentAPI();
        }
        if (api.needsRefresh(patientContext)) {
            // currentPatient is captured before the call, so the response is compared against the
            // patient that was shown when the refresh began.
            api.loadInfo(
                            patientContext,
                            nowInfo -> onNowInfoReceived(currentPatient, patientContext, (NowInfo) nowInfo),
                            e -> onNowInfoError(e));
        } else {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }
    /**
     * Runs from onDestroyView. It requires the application component plus both its user and
     * patient contexts, and returns quietly if any of them is missing. Nothing is done when the
     * load fails.
     */
    private void loadBedsideContext(){
        IApplicationComponentAPI applicationApi = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (applicationApi == null) {
            return;
        }

        final UserContext userContext = applicationApi.getUserContext();
        if (userContext == null) {
            return;
        }
        final PatientContext patientContext = applicationApi.getPatientContext();
        if (patientContext == null) {
            return;
        }

        MyChartNowComponentAPI api = (MyChartNowComponentAPI) ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyChartNow, MyChartNowComponentAPI.class);
        if (api == null) {
            api = new MyChartNowComponentAPI();
        }

        // The request uses this fragment's patient context, while the success handler below uses
        // the application's patient context captured above.
        api.loadInfo(
                getPatientContext(),
                new OnWebServiceCompleteListener() {
                    @Override
                    public void onWebServiceComplete(Object nowInfo){
                        handleNowInfo((NowInfo) nowInfo);
                    }
                    // Stores the response's encounter as the patient's only encounter, builds a
                    // bedside context from it, and opens a web session without an encounter. It
                    // stops if no bedside context is produced.
                    public void handleNowInfo(NowInfo nowInfo)
                    {
                        NowEncounter nowEncounter = nowInfo.getEncounter();
                        // The list always holds exactly one element, and that element is null when
                        // the response had no encounter.
                        ContextProvider.getInstance().setEncounters(patientContext.getOrganization(), patientContext.getUser(), patientContext.getPatient(), Collections.singletonList(nowEncounter));
                        BedsideContext bedsideContext = ContextProvider.getInstance().createBedsideContext(patientContext.getOrganization(),patientContext.getUser(),patientContext.getPatient(), nowEncounter);
                        if (bedsideContext == null) {
                            return;
                        }

                        // This load starts during view teardown, so the fragment may already be
                        // detached when the callback fires and getContext can return null.
                        if (getContext() == null || getContext().getApplicationContext() == null) {
                            return;
                        }

                        WebSessionLauncher.openWebSessionWithoutEncounter(getContext(), userContext, patientContext, bedsideContext);
                    }
                },
                new OnWebServiceErrorListener() {
                    @Override
                    public void onWebServiceError(WebServiceFailedException e) {

                    }
                }
        );
    }

    /**
     * Routes the link at most once. The argument is removed whenever the URL is non-blank, even if
     * no deep link component is registered, so later calls from displayNowInfo find nothing to
     * route.
     */
    private void openSecondaryDeepLink() {
        // Routes to a secondary deep link URL if present.
        if (!StringUtils.isBlank(getSecondaryDeepLinkUrl())) {
            // Passes the patient's WPRID when it is known, together with the SwitchPersonContext
            // option, to the deep link manager.
            IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
            if (deepLinkComponentAPI != null) {
                Map<DeepLinkParam, String> deepLinkParams = new HashMap<>();
                if (getPatientContext() != null && getPatientContext().getPatient() != null) {
                    deepLinkParams.put(DeepLinkParam.WprId, getPatientContext().getPatient().getWPRID());
                }
                Set<DeepLinkOption> deepLinkOptions = new HashSet<>();
                deepLinkOptions.add(DeepLinkOption.SwitchPersonContext);
                deepLinkComponentAPI.routeDeepLink(getContext(), getSecondaryDeepLinkUrl(), deepLinkParams, deepLinkOptions);
            }
            getArguments().remove("MyChartNowFragment.KEY_SECONDARY_DEEP_LINK_URL");
        }
    }

    /**
     * Without an encounter, it clears the patient's now context id, refreshes alerts, and reports
     * an error code to the component host keyed by this fragment's id. With an encounter, it
     * defers to the parent display, reveals the close controls, and then routes any pending
     * secondary deep link, so the link opens only after visit info is shown.
     */
    @Override
    void displayNowInfo(NowInfo nowInfo) {
        if (nowInfo.getEncounter() == null) {
            // No NOW encounters found. Assume the user has left NOW.
            getPatientContext().getPatient().setNowContextId(null);
            IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
            if(myChartRefComponentAPI != null) {
                myChartRefComponentAPI.refreshPatientAlerts(getContext());
            }

            if (getComponentHost() != null) {
                getComponentHost().showErrorCode(getId());
            }
        } else {
            super.displayNowInfo(nowInfo);
            // Reveals the close button, its description and the toolbar close item, which
            // onViewCreated hides until an encounter is shown.
            if(closeButton != null && homeDescView != null) {
                closeButton.setVisibility(View.VISIBLE);
                homeDescView.setVisibility(View.VISIBLE);
                closeMenuTextView.setVisibility(View.VISIBLE);
            }
            openSecondaryDeepLink();
        }
    }

    /**
     * For AppBarLayout, verticalOffset is 0 when fully expanded and minus the total scroll range
     * when fully collapsed, so percent rises from 0 to 1 as the bar collapses. Nothing happens
     * until all the needed views exist.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if(this.appBarLayout == null || toolbarTitleView == null || profileImageView == null || toolbarContainer == null || headerHolderView == null)
        {
            return;
        }
        // Worked example: with a scroll range of 200 and an offset of -50, percent is 0.25 and
        // percentRev is 0.75.
        float percent = (float) Math.abs(verticalOffset) / appBarLayout.getTotalScrollRange();
        float percentRev = 1.0f - percent;

        Drawable background = this.appBarLayout.getBackground();
        // The background reaches full opacity by half collapse. Percent 0.25 gives alpha 127, and
        // 0.5 or more gives 255.
        background.setAlpha((int) (Math.min(percent*2f, 1f) * 255f));

        // The title stays transparent until half collapse and then fades in. Percent 0.75 gives
        // alpha 0.5, and 1 gives full opacity.
        toolbarTitleView.setAlpha(Math.max(percent*2f - 1f, 0f));

        // Mirror of the title fade: the header is opaque when expanded and transparent from half
        // collapse on. PercentRev 0.75 gives alpha 0.5.
        headerHolderView.setAlpha(Math.max(2f * percentRev - 1f, 0f));

        View headerProfileImageView = null;
        if(getContext() != null && getHeaderFragment() != null && getHeaderFragment().getProfileImage() != null) {
            headerProfileImageView = getHeaderFragment().getProfileImage();
            // Offsets scale with percentRev. At 1 (expanded), the toolbar image is shifted onto
            // the header image's position, with the toolbar container's left edge subtracted. At 0
            // (collapsed), it rests at its own layout position.
            float xTrans = (headerProfileImageView.getLeft() - profileImageView.getLeft() - toolbarContainer.getLeft()) * percentRev ;
            float yTrans = (headerProfileImageView.getTop() - profileImageView.getTop()) * percentRev;
            profileImageView.setTranslationX(xTrans);
            profileImageView.setTranslationY(yTrans);

            // The size runs linearly from the toolbar size when collapsed to the header size when
            // expanded. For example, header 80 px and toolbar 40 px at percentRev 0.5 give a delta
            // of 20 and a size of 60 px.
            float imageScaleDelta = getContext().getResources().getDimensionPixelSize(R.dimen.now_header_profile_image_size)
                    - getContext().getResources().getDimensionPixelSize(R.dimen.now_toolbar_profile_image_size);
            imageScaleDelta *= percentRev;

            int targetSize = (int)(getContext().getResources().getDimensionPixelSize(R.dimen.now_toolbar_profile_image_size) + imageScaleDelta);
            ViewGroup.LayoutParams lp = profileImageView.getLayoutParams();
            lp.width = targetSize;
            lp.height = targetSize;
            // The layout params object is changed now, but applying it is posted to the view's
            // queue.
            profileImageView.post(() -> setProfileImageLayoutParams(lp));

            // Shifts the title left by the extra image size; at full collapse the delta is 0 and
            // the title sits at its layout position.
            toolbarTitleView.setTranslationX(-imageScaleDelta);

        }

        // Fully expanded: only the header and its own image show, and swipe-to-refresh is turned
        // back on because the content is at the top.
        if (verticalOffset == 0) {
            toolbarTitleView.setVisibility(View.INVISIBLE);
            profileImageView.setVisibility(View.INVISIBLE);
            headerHolderView.setVisibility(View.VISIBLE);

            if (headerProfileImageView != null) {
                headerProfileImageView.setVisibility(View.VISIBLE);
            }

            // Allow swipe to refresh at top of fragment
            if (swipeRefreshLayout != null && !swipeRefreshLayout.isEnabled()) {
                swipeRefreshLayout.setEnabled(true);
            }
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            // Fully collapsed: only the compact toolbar title and image show. Swipe is disabled
            // unless a refresh is already running.
            toolbarTitleView.setVisibility(View.VISIBLE);
            profileImageView.setVisibility(View.VISIBLE);
            headerHolderView.setVisibility(View.INVISIBLE);

            if (headerProfileImageView != null) {
                headerProfileImageView.setVisibility(View.INVISIBLE);
            }

            // Disable swipe to refresh while the header is scrolled away, unless a refresh is running.
            if (swipeRefreshLayout != null && swipeRefreshLayout.isEnabled() && !swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setEnabled(false);
            }
        } else {
            // Partway: the header and the toolbar versions both show for the cross-fade, with the
            // header's own image hidden so that only the moving toolbar image is seen.
            toolbarTitleView.setVisibility(View.VISIBLE);
            profileImageView.setVisibility(View.VISIBLE);
            headerHolderView.setVisibility(View.VISIBLE);

            if (headerProfileImageView != null) {
                headerProfileImageView.setVisibility(View.INVISIBLE);
            }

            // Disable swipe to refresh while the header is scrolled away, unless a refresh is running.
            if (swipeRefreshLayout != null && swipeRefreshLayout.isEnabled() && !swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setEnabled(false);
            }
        }
    }

    /**
     * Returns null when there are no arguments or when openSecondaryDeepLink has already removed
     * the key.
     */
    String getSecondaryDeepLinkUrl() {
        String url = null;
        if (getArguments() != null && getArguments().containsKey("MyChartNowFragment.KEY_SECONDARY_DEEP_LINK_URL")) {
            url = getArguments().getString("MyChartNowFragment.KEY_SECONDARY_DEEP_LINK_URL");
        }
        return url;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registers for options menu callbacks; the close menu itself is inflated straight into
        // the layout's toolbar in onViewCreated.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.wp_mychart_now_fullscreen_fragment, container, false);
    }

    /**
     * Detaches the transition listeners added in onViewCreated. The transitions belong to the
     * activity's window, so without this the listeners would stay registered there after the
     * fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        if (getActivity() != null && getActivity().getWindow() != null) {
            if (enterTransitionListener != null) {
                getActivity().getWindow().getSharedElementEnterTransition().removeListener(enterTransitionListener);
                enterTransitionListener = null;
            }
            if (returnTransitionListener != null) {
                getActivity().getWindow().getSharedElementReturnTransition().removeListener(returnTransitionListener);
                returnTransitionListener = null;
            }
        }
        super.onDestroy();
    }

    /**
     * Starts the bedside context load before the view is torn down. Its result arrives later,
     * possibly after the fragment has detached.
     */
    @Override
    public void onDestroyView() {
        loadBedsideContext();
        super.onDestroyView();
    }

    /**
     * On entry, it fades the content and the close item in from transparent and animates the root
     * background from white to the brand color. When the transition ends, it calls
     * releasePendingTransaction.
     */
    private class EnterTransitionListener implements Transition.TransitionListener {

        @Override
        public void onTransitionStart(Transition transition) {
            if(getView() != null && getMainContentView() != null && getCloseMenuTextView() != null) {
                getMainContentView().setAlpha(0);
                getCloseMenuTextView().setAlpha(0);
                getMainContentView().animate().alpha(1);
                getCloseMenuTextView().animate().alpha(1);
                getView().setBackgroundColor(Color.WHITE);
                ValueAnimator backgroundColorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), Color.WHITE, getBackgroundColor());
                backgroundColorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        // Checked on every frame because the view can be destroyed while the
                        // animator is still running.
                        if (getView() != null) {
                            getView().setBackgroundColor((int) animator.getAnimatedValue());
                        }
                    }
                });
                backgroundColorAnimator.start();
            }
        }

        @Override
        public void onTransitionEnd(Transition transition) {
            releasePendingTransaction();
        }

        @Override
        public void onTransitionCancel(Transition transition) {

        }

        @Override
        public void onTransitionPause(Transition transition) {

        }

        @Override
        public void onTransitionResume(Transition transition) {

        }
    }

    /**
     * Reverse of the entry listener: it fades the content and close item out and animates the
     * background from the brand color back to white. The end of the transition is not acted on.
     */
    private class ReturnTransitionListener implements Transition.TransitionListener {

        @Override
        public void onTransitionStart(Transition transition) {
            if(getView() != null && getMainContentView() != null && getCloseMenuTextView() != null) {
                getMainContentView().animate().alpha(0);
                getCloseMenuTextView().animate().alpha(0);
                getView().setBackgroundColor(getBackgroundColor());
                ValueAnimator backgroundColorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), getBackgroundColor(), Color.WHITE);
                backgroundColorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        if (getView() != null) {
                            getView().setBackgroundColor((int) animator.getAnimatedValue());
                        }
                    }
                });
                backgroundColorAnimator.start();
            }
        }

        @Override
        public void onTransitionEnd(Transition transition) {

        }

        @Override
        public void onTransitionCancel(Transition transition) {

        }

        @Override
        public void onTransitionPause(Transition transition) {

        }

        @Override
        public void onTransitionResume(Transition transition) {

        }
    }

    /**
     * Accessors used by the inner transition listeners and the accessibility delegates.
     */
    private View getMainContentView() {
        return mainContentView;
    }

    private View getCloseMenuTextView() {
        return closeMenuTextView;
    }
    private AppBarLayout getAppBarLayout() {
        return appBarLayout;
    }

    private NestedScrollView getScrollView() {
        return scrollView;
    }

    private int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Finds the views, hides the activity's action bar in favour of the layout's own toolbar, and
     * inflates the close menu into that toolbar. The parent's onViewCreated runs last, after all
     * of this setup.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.wp_mychart_now_swipe_refresh_layout);
        scrollView = view.findViewById(R.id.wp_mychart_now_fullscreen_scrollview);
        headerHolderView = view.findViewById(R.id.header_fragment_holder);
        mainContentView = view.findViewById(R.id.wp_mychart_now_fullscreen_main_content);
        closeButton = view.findViewById(R.id.wp_mychart_now_fullscreen_close_button);
        homeDescView = view.findViewById(R.id.wp_now_home_desc);
        appBarLayout = view.findViewById(R.id.wp_mychart_now_fullscreen_appBarLayout);
        toolbarTitleView = view.findViewById(R.id.wp_mychart_now_fullscreen_toolbar_title);
        profileImageView = view.findViewById(R.id.wp_mychart_now_fullscreen_toolbar_profileImage);
        toolbarContainer = view.findViewById(R.id.wp_mychart_now_fullscreen_toolbar_container);
        if(getActivity() != null && getActivity() instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        }

        Toolbar toolbar = view.findViewById(R.id.wp_mychart_now_fullscreen_toolbar);
        toolbar.inflateMenu(R.menu.wp_mychart_now_close_menu);
        if(appBarLayout != null) {
            appBarLayout.addOnOffsetChangedListener(this);
            // When accessibility focus moves into the app bar, it expands the bar and scrolls the
            // content to the top so that the header is on screen.
            appBarLayout.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
                    if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
                        if (getAppBarLayout() != null && getScrollView() != null) {
                            getAppBarLayout().setExpanded(true, false);
                            getScrollView().fullScroll(View.FOCUS_UP);
                        }
                    }
                    return super.onRequestSendAccessibilityEvent(host, child, event);
                }
            });
        }

        if(mainContentView != null) {
            mainContentView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
                    // When accessibility focus moves into the main content, it collapses the app
                    // bar without animation.
                    if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
                        if (getAppBarLayout() != null) {
                            getAppBarLayout().setExpanded(false, false);
                        }
                    }
                    return super.onRequestSendAccessibilityEvent(host, child, event);
                }
            });
        }

        if(closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeScreen();
                }
            });
            // The close controls start hidden, and displayNowInfo reveals them once an encounter
            // is shown.
            closeButton.setVisibility(View.GONE);
        }

        PatientContext patientContext = getPatientContext();
        homeDescView.setText(getCloseButtonDescription(patientContext));
        // The close menu item uses a TextView action view, which is taken here as the clickable
        // close control.
        closeMenuTextView = (TextView) toolbar.getMenu().findItem(R.id.wp_mychart_now_close_menu_item).getActionView();
        if(closeMenuTextView != null) {
            closeMenuTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeScreen();
                }
            });
            closeMenuTextView.setVisibility(View.GONE);
        }

        if (patientContext != null && patientContext.getPatient() != null) {
            // White is the default when the patient context has no organization.
            backgroundColor = Color.WHITE;
            if (patientContext.getOrganization() != null) {
                backgroundColor = patientContext.getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR);
            }
            if(profileImageView != null) {
                profileImageView.setPerson(patientContext.getPatient(), (int) UiUtil.dpToPx(getContext(), 80.0F));
                profileImageView.setPivotX(0);
                profileImageView.setPivotY(0);
            }
            NowContextID nowContextId = NowContextID.getValueFromString(patientContext.getPatient().getNowContextId());
            if(nowContextId != null) {
                int headerBackgroundColor = nowContextId.getHeaderBackgroundColor(getContext());
                int itemFeedHeaderTextColor = nowContextId.getItemFeedHeaderTextColor(getContext());
                Window window = getActivity().getWindow();
                window.setStatusBarColor(headerBackgroundColor);
                // On API 30 and above, the icon value is passed to the insets controller as both
                // the appearance and the mask. Older versions set it as system UI visibility flags
                // on the decor view.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (window.getInsetsController() != null) {
                        window.getInsetsController().setSystemBarsAppearance(
                                nowContextId.getStatusBarIconColor(),
                                nowContextId.getStatusBarIconColor());
                    }
                } else {
                    window.getDecorView().setSystemUiVisibility(nowContextId.getStatusBarIconColor());
                }
                toolbar.setTitleTextColor(itemFeedHeaderTextColor);
                toolbar.setSubtitleTextColor(itemFeedHeaderTextColor);
                TextView actionViewTextColor = (TextView) toolbar.getMenu().findItem(R.id.wp_mychart_now_close_menu_item).getActionView();
                if (actionViewTextColor != null) {
                    // The close action's text uses the page background color, not the header text
                    // color.
                    actionViewTextColor.setTextColor(backgroundColor);
                }

                if(appBarLayout != null) {
                    appBarLayout.setBackgroundColor(headerBackgroundColor);
                }

                String description = nowContextId.getShortDescription(getContext(), patientContext).toString();
                if (toolbarTitleView != null && !StringUtils.isBlank(description)) {
                    toolbarTitleView.setText(description);
                    toolbarTitleView.setTextColor(itemFeedHeaderTextColor);
                }
            }
        }

        if (getActivity() != null && getActivity().getWindow() != null) {
            // The return transition is a clone of the enter transition, so each gets its own
            // listener attached below.
            getActivity().getWindow().setSharedElementReturnTransition(getActivity().getWindow().getSharedElementEnterTransition().clone());

            enterTransitionListener = new EnterTransitionListener();
            getActivity().getWindow().getSharedElementEnterTransition().addListener(enterTransitionListener);

            returnTransitionListener = new ReturnTransitionListener();
            getActivity().getWindow().getSharedElementReturnTransition().addListener(returnTransitionListener);
        }

        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null) {
            // The branded neutral button colors override the close controls' default background
            // and text colors.
            int primaryColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.NEUTRAL_BUTTON_COLOR);
            closeButton.setBackgroundColor(primaryColor);
            UiUtil.applyColorFilter(closeMenuTextView.getBackground(), primaryColor);

            int secondary = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.NEUTRAL_BUTTON_TEXT_COLOR);
            closeButton.setTextColor(secondary);
            closeMenuTextView.setTextColor(secondary);
        }

        if (getComponentHost() != null) {
            getComponentHost().setFullscreen(false);
        }

        // Raises the refresh spinner's start offset by 5 pixels and keeps its end offset, with
        // scaling off.
        if (swipeRefreshLayout != null) {
            // Shift the refresh indicator's start offset up slightly.
            swipeRefreshLayout.setProgressViewOffset(false,
                    swipeRefreshLayout.getProgressViewStartOffset() - 5,
                    swipeRefreshLayout.getProgressViewEndOffset());
            swipeRefreshLayout.setOnRefreshListener(this::refreshNowInfo);
        }
        // Bound to the view lifecycle owner, so the callback is removed when the view is destroyed
        // and added again when the view is recreated.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), backPressedCallback);
        super.onViewCreated(view, savedInstanceState);
    }
}
