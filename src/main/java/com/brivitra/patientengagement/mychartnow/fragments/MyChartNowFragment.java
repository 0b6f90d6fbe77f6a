/*
 * Shows a patient's encounter screen and hosts its child fragments. The view asks the component
 * API to load encounter info and, when how-to videos are enabled and no URL is stored yet, waits
 * for a video lookup first. displayNowInfo then registers the encounter, builds a bedside context,
 * opens a web session, sorts the encounter's features into header buttons, widget fragments and an
 * activity list, and commits them in one child transaction, or holds the transaction when
 * animation is requested. Host requests are forwarded to the nearest IComponentHost. Registered
 * widgets refresh on a five-minute timer that only fires work while resumed, and a welcome popup
 * is tracked per context and encounter in shared preferences.
 */
package com.brivitra.patientengagement.mychartnow.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.model.VideoResponse;
import com.brivitra.patientengagement.core.model.VideoResponseViewModel;
import com.brivitra.patientengagement.core.session.BedsideContext;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.mychartnow.MyChartNowComponentAPI;
import com.brivitra.patientengagement.mychartnow.R;
import com.brivitra.patientengagement.mychartnow.models.Feature;
import com.brivitra.patientengagement.mychartnow.models.MyChartNowFeatureType;
import com.brivitra.patientengagement.mychartnow.models.NowContextID;
import com.brivitra.patientengagement.mychartnow.models.NowEncounter;
import com.brivitra.patientengagement.mychartnow.models.NowInfo;
import com.brivitra.patientengagement.mychartnow.utilities.WebSessionLauncher;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Acts as the IComponentHost for its child fragments, passing most requests upward, and as the
 * owner that drives periodic refresh of widgets registered through setAutoRefreshWidget.
 */
public class MyChartNowFragment extends Fragment implements IComponentHost, IMyChartNowComponentAPI.AutoRefreshOwner {

    /**
     * Argument key for the parcelable PatientContext set by getInstance and read back by
     * getPatientContext.
     */
    private static final String KEY_PATIENT_CONTEXT = "MyChartNowFragment.KEY_PATIENT_CONTEXT";
    /**
     * Read only by shouldAnimate; getInstance does not put this key, so the flag is false unless
     * the arguments are supplied some other way.
     */
    private static final String KEY_IS_ANIMATED = "MyChartNowFragment.KEY_IS_ANIMATED";

    /**
     * Saved-state key that carries m_showingWelcomeMessage across recreation so a popup already on
     * screen is not launched a second time.
     */
    private static final String KEY_IS_SHOWING_WELCOME_MESSAGE = ".mychartnow.fragments.MyChartNowFragment._isShowingWelcomeMessage";

    private MyChartNowHeaderFragment m_headerFragment;

    /**
     * Created with the no-argument Handler constructor, so it posts to the looper of the thread
     * that constructs the fragment.
     */
    private Handler m_refreshHandler;
    /**
     * One final Runnable instance is needed so removeCallbacks in clearAutoRefresh cancels exactly
     * the object that postDelayed scheduled.
     */
    private final Runnable refreshRunnable = this::refreshWidgets;
    /**
     * Registration order is the refresh order; the first add starts the timer and duplicates are
     * kept, so a widget added twice refreshes twice per cycle.
     */
    private ArrayList<IMyChartNowComponentAPI.AutoRefreshWidgette> m_autoRefreshWidgets;

    private View m_loadingView;
    /**
     * Assigned in displayNowInfo only after every early return has passed; the activity header and
     * the welcome-message key read it.
     */
    private NowInfo m_nowInfo;

    /**
     * Set when the timer fires while the fragment is below RESUMED; onResume then posts the
     * refresh at once.
     */
    private boolean m_pendingRefresh;
    /**
     * Held only on the animated path of displayNowInfo and committed by releasePendingTransaction.
     */
    private FragmentTransaction m_pendingTransaction;

    /**
     * Once true, displayNowInfo commits directly instead of holding the transaction, since nothing
     * would release it later.
     */
    private boolean m_viewDestroyed = false;

    private boolean m_showingWelcomeMessage;

    public static Fragment getInstance(@NonNull PatientContext patientContext) {
        MyChartNowFragment instance = new MyChartNowFragment();

        Bundle extras = new Bundle();
        extras.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        instance.setArguments(extras);

        return instance;
    }

    public MyChartNowFragment() {
        m_refreshHandler = new Handler();
        m_autoRefreshWidgets = new ArrayList<>();
        m_pendingRefresh = false;
    }

    /**
     * Finds the host to pass component requests to: the parent fragment if it implements
     * IComponentHost, otherwise the context if it does.
     *
     * @return The closest parent fragment or context that implements IComponentHost or null
     */
    @Nullable
    IComponentHost getComponentHost() {
        // The parent fragment is checked before the context, so a hosting fragment takes
        // precedence over the activity.
        if (getParentFragment() instanceof IComponentHost) {
            return (IComponentHost) getParentFragment();
        } else if (getContext() instanceof IComponentHost) {
            return (IComponentHost) getContext();
        }
        return null;
    }

    @Nullable
    protected MyChartNowHeaderFragment getHeaderFragment() {
        return m_headerFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The header is added here rather than in onCreateView. After recreation the replace swaps
        // the restored header for a fresh instance, which keeps m_headerFragment pointing at the
        // fragment actually in the container.
        super.onCreate(savedInstanceState);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        addHeaderFragment(transaction);
        transaction.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wp_mychart_now_fragment, container, false);
    }

    @Override
    public void onResume() {
        // Catches up on a refresh skipped while not resumed; refreshWidgets then reschedules the
        // five-minute cycle itself.
        if (m_pendingRefresh) {
            m_pendingRefresh = false;
            m_refreshHandler.post(refreshRunnable);
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Dropping the widgets and the queued Runnable stops the handler from calling into widgets
        // after the fragment is gone.
        clearAutoRefresh();
        super.onDestroy();
    }

    protected void releasePendingTransaction() {
        // Set before committing so later displayNowInfo calls commit immediately.
        // commitAllowingStateLoss does not throw if the state has already been saved.
        m_viewDestroyed = true;
        if (m_pendingTransaction != null) {
            m_pendingTransaction.commitAllowingStateLoss();
        }
        m_pendingTransaction = null;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(KEY_IS_SHOWING_WELCOME_MESSAGE, m_showingWelcomeMessage);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        // Without saved state the flag keeps its field value, false for a new instance.
        if (savedInstanceState != null) {
            m_showingWelcomeMessage = savedInstanceState.getBoolean(KEY_IS_SHOWING_WELCOME_MESSAGE);
        }

        PatientContext patientContext = getPatientContext();
        // The branded background is applied only when an organization is present; otherwise the
        // layout's own background remains.
        if (patientContext != null && patientContext.getOrganization() != null) {
            IPETheme theme = patientContext.getOrganization().getTheme();
            rootView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        m_loadingView = rootView.findViewById(R.id.mychart_now_loading_view);
        // Stays visible until displayNowInfo or showError hides it.
        m_loadingView.setVisibility(View.VISIBLE);

        final MyChartNowComponentAPI api = getMyChartNowApi();
        api.loadInfoWithRefresh(true, patientContext, new OnWebServiceCompleteListener<NowInfo>() {
            @Override
            public void onWebServiceComplete(@Nullable NowInfo info) {
                onInfoLoaded(info);
            }

            public void onInfoLoaded(@Nullable final NowInfo nowInfo) {
                // The load may finish after the fragment has left its activity; touching the
                // ViewModelProvider or views then would fail, so the result is dropped.
                if (MyChartNowFragment.this.getActivity() == null) {
                    return;
                }
                // A null result goes straight to displayNowInfo, which hides the loading view and
                // returns without building anything.
                if (nowInfo == null || !MyChartNowFragment.this.getPatientContext().getOrganization().isFeatureAvailable(SupportedFeature.HOW_TO_VIDEOS)) {
                    displayNowInfo(nowInfo);
                } else {
                    // The ViewModel is scoped to the activity and keyed by the context's
                    // onboarding video key.
                    final LiveData<VideoResponse> liveData = new ViewModelProvider(getActivity()).get(VideoResponseViewModel.class).getVideoLiveData(getPatientContext(), nowInfo.getContextId().getOnboardingVideoKey());
                    Observer<VideoResponse> videoResponseObserver = new Observer<VideoResponse>() {
                        @Override
                        public void onChanged(VideoResponse videoResponse) {
                            // The video URL is applied only if it is non-blank and the stored URL is
                            // still blank when the response arrives.
                            if (videoResponse != null && !StringUtils.isBlank(videoResponse.getVideoUrl()) && StringUtils.isBlank(api.getVideoUrl())) {
                                api.setVideoUrl(videoResponse.getVideoUrl());
                            }

                            displayNowInfo(nowInfo);
                        }
                    };
                    // The video is only looked up while the URL is blank; once a URL exists
                    // the info is shown without observing the video data.
                    if (StringUtils.isBlank(api.getVideoUrl())) {
                        // Observing with the view lifecycle owner removes the observer when the
                        // view is destroyed. Each emission calls displayNowInfo again, which is
                        // why that method clears old widget fragments first.
                        liveData.observe(getViewLifecycleOwner(), videoResponseObserver);
                    } else {
                        displayNowInfo(nowInfo);
                    }
                }
            }
        }, new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(@NonNull WebServiceFailedException wsfe) {
                showError(wsfe);
            }
        });

        // Called right after starting the load, before any result or error arrives.
        api.setMyChartNowEnabled(true);
    }

    void displayNowInfo(@Nullable NowInfo nowInfo) {
        // Hidden before any early return, so the spinner clears even when nothing can be shown.
        if (m_loadingView != null) {
            m_loadingView.setVisibility(View.GONE);
        }

        PatientContext patientContext = getPatientContext();
        if (patientContext == null) {
            return;
        }

        if (getView() == null || nowInfo == null) {
            return;
        }

        // nowInfo is known to be non-null here.
        NowEncounter nowEncounter = nowInfo.getEncounter();
        // Store the encounter with the context provider.
        ContextProvider.getInstance().setEncounters(patientContext.getOrganization(), patientContext.getUser(),
                patientContext.getPatient(), Collections.singletonList(nowEncounter));

        // Create a bedside context for the encounter.
        BedsideContext bedsideContext = ContextProvider.getInstance().createBedsideContext(
                patientContext.getOrganization(), patientContext.getUser(), patientContext.getPatient(), nowEncounter);
        // On this and the following early returns m_nowInfo keeps its previous value and no child
        // fragments change.
        if (bedsideContext == null) {
            return;
        }

        IApplicationComponentAPI api =
                ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (api == null) {
            return;
        }

        UserContext userContext = api.getUserContext();
        if (userContext == null) {
            return;
        }

        // Launch the web session
        if (getContext() != null && getContext().getApplicationContext() != null) {
            // The web session is opened before the child fragments are built, and only while the
            // fragment still has a context.
            WebSessionLauncher.openWebSession(getContext(), userContext, patientContext, bedsideContext);
        }

        m_nowInfo = nowInfo;

        ArrayList<Feature> activityFeatures = new ArrayList<>();
        ArrayList<Feature> widgetFeatures = new ArrayList<>();
        ArrayList<Feature> buttonFeatures = new ArrayList<>();

        // Example: features [widget W, button-plus B, other O, AfterVisitSummary S] give widgets
        // [W], buttons [B] and activities [S, O]. Each AfterVisitSummary is inserted at index 0,
        // so with two of them the later one ends up first.
        for (Feature feature : nowEncounter.getFeatures()) {
            if (feature.getActivityType().isWidget()) {
                widgetFeatures.add(feature);
            } else if (feature.getActivityType().isButtonPlus()) {
                buttonFeatures.add(feature);
            } else if (feature.getActivityType() == MyChartNowFeatureType.AfterVisitSummary) {
                activityFeatures.add(0, feature);
            } else {
                activityFeatures.add(feature);
            }
        }

        if (m_headerFragment != null) {
            // Button-plus features go to the header rather than getting fragments of their own.
            m_headerFragment.updateHeader(nowInfo, buttonFeatures);
        }

        // clear any existing widget fragments
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Widgets are added with add, not replace, so without this removal a repeated call would
        // stack duplicate widgets in the container.
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment instanceof MyChartNowWidgetFragment) {
                transaction.remove(fragment);
            }
        }

        for (Feature feature : widgetFeatures) {
            // Widget features that fail the encounter's security check get no fragment.
            if (feature.getActivityType().hasSecurityForEncounter(bedsideContext)) {
                addWidgetFragment(transaction, patientContext, bedsideContext, feature);
            }
        }

        // Called even when the list is empty; replace swaps out any previous activity fragment in
        // the holder.
        addActivityFragment(transaction, patientContext, bedsideContext, activityFeatures);

        // With animation, the whole transaction waits for releasePendingTransaction; otherwise it
        // commits now.
        if (shouldAnimate() && !m_viewDestroyed) {
            setPendingTransaction(transaction);
        } else {
            transaction.commit();
        }

        showWelcomeMessageIfNeeded();
    }

    @Override
    public void showErrorCode(int code) {
        // The code is used as a container id; only a fragment currently added in that container is
        // removed.
        Fragment fragment = getChildFragmentManager().findFragmentById(code);
        if (fragment != null && fragment.isAdded()) {
            getChildFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }

    @Nullable
    PatientContext getPatientContext() {
        if (getArguments() != null && getArguments().containsKey(KEY_PATIENT_CONTEXT)) {
            return getArguments().getParcelable(KEY_PATIENT_CONTEXT);
        } else {
            return null;
        }
    }

    @Override
    public void setLoading(boolean isLoading) {
        // Intentionally does nothing
    }

    @Override
    public void showMessage(@NonNull String message) {
        // Intentionally does nothing
    }

    @Override
    public boolean handleServiceFailure(@NonNull WebServiceFailedException e) {
        // Returns false when no host is found, which lets showError fall through to its toast.
        return getComponentHost() != null && getComponentHost().handleServiceFailure(e);
    }

    @Override
    public boolean shouldRetryServiceError(@NonNull WebServiceFailedException e) {
        return getComponentHost() != null && getComponentHost().shouldRetryServiceError(e);
    }

    @Override
    public void pushFragment(@NonNull Fragment fragment, @NonNull NavigationType navigationType) {
        if (getComponentHost() != null) {
            getComponentHost().pushFragment(fragment, navigationType);
        }
    }

    @Override
    public void navigateTo(@NonNull Fragment fragment, @NonNull NavigationType navigationType, @Nullable Pair[] sharedElementPairs) {
        if (getComponentHost() != null) {
            getComponentHost().navigateTo(fragment, navigationType, sharedElementPairs);
        }
    }

    private MyChartNowComponentAPI getMyChartNowApi() {
        // When no MyChartNow API is registered with the provider, a new instance is built here on
        // each call.
        MyChartNowComponentAPI api = (MyChartNowComponentAPI) ComponentAPIProvider.getDefaultInstance()
                .getApi(ComponentAPIKey.MyChartNow, MyChartNowComponentAPI.class);
        if (api == null) {
            api = new MyChartNowComponentAPI();
        }
        return api;
    }

    private void addHeaderFragment(@NonNull FragmentTransaction transaction) {
        MyChartNowHeaderFragment headerFragment = (MyChartNowHeaderFragment)
                MyChartNowHeaderFragment.getInstance(getPatientContext());
        transaction.replace(R.id.header_fragment_holder,
                headerFragment);
        m_headerFragment = headerFragment;
    }

    private void addActivityFragment(@NonNull FragmentTransaction transaction,
                                     @NonNull PatientContext patientContext,
                                     @NonNull EncounterContext encounterContext,
                                     @NonNull ArrayList<Feature> features) {
        CharSequence encounterBookends = null;
        // The header text stays null unless the stored info carries both an encounter and its
        // context id.
        if (m_nowInfo != null && m_nowInfo.getEncounter() != null && m_nowInfo.getEncounter().getNowContextId() != null) {
            encounterBookends = m_nowInfo.getEncounter().getNowContextId().getActivityHeader(getContext(), patientContext);
        }

        Fragment fragment = MyChartNowActivityFragment.newInstance(patientContext,
                encounterContext, features, encounterBookends);
        transaction.replace(R.id.activity_fragment_holder, fragment);
    }

    private void addWidgetFragment(@NonNull FragmentTransaction transaction,
                                   @NonNull PatientContext patientContext,
                                   @NonNull EncounterContext encounterContext,
                                   @NonNull Feature feature) {
        Fragment fragment =
                MyChartNowWidgetFragment.newInstance(patientContext, encounterContext, feature);
        if (fragment != null) {
            // MyChartNowWidgetFragment.newInstance may return null for a feature; such features
            // are skipped.
            transaction.add(R.id.widget_fragments, fragment);
        }
    }

    private void showError(WebServiceFailedException wsfe) {
        if (m_loadingView != null) {
            m_loadingView.setVisibility(View.GONE);
        }

        // Show the service error if we aren't showing another error already
        if (!handleServiceFailure(wsfe) && !shouldRetryServiceError(wsfe)) {
            Toast.makeText(getActivity(), R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
        }
    }

    private boolean shouldAnimate() {
        // Requires the key to be present and set to true; missing arguments mean no animation.
        return getArguments() != null && getArguments().containsKey(KEY_IS_ANIMATED) && getArguments().getBoolean(KEY_IS_ANIMATED);
    }

    private void setPendingTransaction(FragmentTransaction pendingTransaction) {
        m_pendingTransaction = pendingTransaction;
    }

    @Override
    public void setAutoRefreshWidget(@NonNull IMyChartNowComponentAPI.AutoRefreshWidgette widget) {
        m_autoRefreshWidgets.add(widget);

        // Only the first registration schedules the timer; 1000 * 60 * 5 = 300000 ms, five
        // minutes. Later widgets join the running cycle.
        if (m_autoRefreshWidgets.size() == 1) {
            m_refreshHandler.postDelayed(refreshRunnable, 1000 * 60 * 5);
        }
    }

    private void refreshWidgets() {
        // While not resumed the cycle stops rescheduling and leaves the flag for onResume to pick
        // up.
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            m_pendingRefresh = true;
            return;
        }

        // With an empty list nothing is rescheduled, so the timer stays stopped until a
        // registration brings the size back to one.
        if (m_autoRefreshWidgets.size() > 0) {
            for (IMyChartNowComponentAPI.AutoRefreshWidgette autoRefreshWidget : m_autoRefreshWidgets) {
                autoRefreshWidget.refreshWidget();
            }

            m_refreshHandler.postDelayed(refreshRunnable, 1000  * 60 * 5);
        }
    }

    private void clearAutoRefresh() {
        m_autoRefreshWidgets.clear();
        m_refreshHandler.removeCallbacks(refreshRunnable);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the code passed to launchWelcomePopup. Result codes 1 and 2
        // record dismissal; any other result only clears the flag, so the popup can appear again
        // on the next displayNowInfo.
        if (requestCode == 1) {
            if (resultCode == 1 || resultCode == 2) {
                saveWelcomeMessageDismissed();
            }
            m_showingWelcomeMessage = false;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void saveWelcomeMessageDismissed() {
        if (getContext() != null &&  m_nowInfo !=  null && m_nowInfo.getEncounter() != null && m_nowInfo.getEncounter().getNowContextId() != null) {
            NowContextID id = m_nowInfo.getEncounter().getNowContextId();
            SharedPreferences prefs = getContext().getSharedPreferences("MyChartNow", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // The key combines the context's unique identifier and the encounter identifier, so
            // dismissal is remembered per context and encounter pair.
            String key = "com.brivitra.patientengagement.mychartnow.welcomeMessageDismissed_" + id.uniqueIdentifier() + "_" + m_nowInfo.getEncounter().getIdentifier();
            editor.putBoolean(key, true);
            editor.apply();
        }
    }

    private boolean shouldShowWelcomeMessage(@Nullable NowContextID contextID) {
        if (getContext() != null && m_nowInfo != null && m_nowInfo.getEncounter() != null && contextID != null) {
            SharedPreferences prefs = getContext().getSharedPreferences("MyChartNow", Context.MODE_PRIVATE);
            String key = "com.brivitra.patientengagement.mychartnow.welcomeMessageDismissed_" + contextID.uniqueIdentifier() + "_" + m_nowInfo.getEncounter().getIdentifier();
            // An absent key reads as false, so a pair that was never dismissed shows the message.
            return !prefs.getBoolean(key, false);
        }
        // If inputs are missing, default to showing the message.
        return true;
    }

    private void showWelcomeMessageIfNeeded() {
        // Prevents a second popup while one is open, including across recreation through the saved
        // flag.
        if (m_showingWelcomeMessage) {
            return;
        }

        if (m_nowInfo != null && shouldShowWelcomeMessage(m_nowInfo.getContextId())) {
            m_showingWelcomeMessage = true;
            // Sets the flag before launching, so repeated displayNowInfo calls from LiveData
            // emissions do not open more popups.
            MyChartNowWelcomeFragment.launchWelcomePopup(MyChartNowFragment.this, getPatientContext(), m_nowInfo, 1);
        }
    }
}
