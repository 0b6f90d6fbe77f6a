/*
 * Builds and drives the patient home page: a header with a person selector, a quick links panel, a
 * scrolling feed and a slide-in menu shown over a blurred snapshot of the content. onCreate reads
 * the arguments and saved state, picks the starting person through switchPerson, observes the feed
 * and quick-link LiveData, and registers three broadcast receivers. onCreateView inflates the
 * layout hidden, and the first window-insets pass shows it and runs initViews, which either
 * completes startup or places a proxy splash or onboarding overlay on top. Shared flags such as
 * menuOpen, menuReopenPending and overlayHandled, plus currentPerson, tie the header, menu and
 * quick link callbacks together. Feed, menu and quick link selections end in deep links routed
 * through the component APIs.
 */
package com.brivitra.patientengagement.homepage;

import static com.brivitra.patientengagement.core.component.IHomePageComponentAPI.HomepageOverlayType.NONE;
import static com.brivitra.patientengagement.core.component.IHomePageComponentAPI.HomepageOverlayType.ONBOARDING_SCREEN;
import static com.brivitra.patientengagement.core.component.IHomePageComponentAPI.HomepageOverlayType.PROXY_SPLASH_SCREEN;
import static com.brivitra.patientengagement.core.component.IHomePageComponentAPI.HomepageOverlayType.USE_DEFAULT_LOGIC;
import static com.brivitra.patientengagement.core.component.NavigationType.NEW_WORKFLOW;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI.FeatureLoadStatus;
import com.brivitra.patientengagement.core.component.IComponentFragment;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption;
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.model.LiveModel;
import com.brivitra.patientengagement.core.onboarding.IOnboardingListener;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.homepage.audit.HomePageMenuAuditEvent;
import com.brivitra.patientengagement.homepage.audit.HomePageMenuAuditEventUtils;
import com.brivitra.patientengagement.homepage.header.BlurView;
import com.brivitra.patientengagement.homepage.header.HeaderView;
import com.brivitra.patientengagement.homepage.header.ProxySelectionView;
import com.brivitra.patientengagement.homepage.itemfeed.FeedView;
import com.brivitra.patientengagement.homepage.itemfeed.viewholders.MyChartNowFeedCell;
import com.brivitra.patientengagement.homepage.itemfeed.views.FeedActionButtonsControl;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.FeedLiveModel;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.Subject;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.MyChartNowFeedItem;
import com.brivitra.patientengagement.homepage.menu.MenuItem2;
import com.brivitra.patientengagement.homepage.menu.MenuListener;
import com.brivitra.patientengagement.homepage.menu.MenuView;
import com.brivitra.patientengagement.homepage.menu.quicklink.QuickLinksListener;
import com.brivitra.patientengagement.homepage.menu.quicklink.QuickLinksView;
import com.brivitra.patientengagement.homepage.menu.webservice.MenusLiveModel;
import com.brivitra.patientengagement.homepage.menu.webservice.items.MenuGroup;
import com.brivitra.patientengagement.homepage.menu.webservice.items.MenuItem;
import com.brivitra.patientengagement.homepage.onboarding.HomePageOnboardingIntermediateView;
import com.brivitra.patientengagement.homepage.splashscreen.ProxySplashScreenView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

/**
 * A {@link Fragment} representing the UI for the home page.
 */
public class HomePageFragment extends Fragment implements FeedView.FeedListener, ProxySelectionView, QuickLinksListener, MenuListener, IComponentFragment, ProxySplashScreenView.SplashScreenListener, IOnboardingListener {

    /**
     * Bundle keys. newInstance writes the user context, the overlay id and an optional preset
     * person id into the arguments. onSaveInstanceState writes the overlay-handled flag and the
     * saved person id, and onCreate reads them back.
     */
    private static final String HomePageFragment_UserContext = "HomePageFragment_UserContext";
    private static final String HomePageFragment_Saved_Person = "HomePageFragment_Saved_Person";
    private static final String HomePageFragment_Overlay = "HomePageFragment_Overlay";
    private static final String HomePageFragment_Overlay_Handle = "HomePageFragment_Overlay_Handle";
    private static final String HomePageFragment_PRESET_PERSON_ID = "HomePageFragment_PRESET_PERSON_ID";
    /**
     * Set in onAttach from the hosting activity, which must implement IComponentHost.
     * completeStartup, hasPendingChanges and the MyChartNow navigation in handleMenuAction call
     * it.
     */
    private IComponentHost componentHost;

    /**
     * Broadcast receiver to respond when user changes their personalization settings such that the theme changes.
     */
    private final BroadcastReceiver personalizationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action != null && action
                    .equals("com.brivitra.patientengagement.personalization.broadcast.IPersonalizationComponentAPI#ACTION_PERSONAL_PREFERENCES_UPDATED")) {
                // Re-selects the current person using the matching instance from the user
                // context's person list, so the header, quick links and menu colours are bound
                // again after the preferences change. findMatchingPerson falls back to
                // currentPerson itself when no identifier matches.
                onProxySelected(findMatchingPerson(currentPerson));
                //noinspection ConstantConditions
                IHomePageComponentAPI componentAPI = ComponentAPIProvider.getDefaultInstance()
                        .getApi(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
                if (componentAPI != null) {
                    componentAPI.registerHomePage(context);
                }
            }
        }
    };

    /**
     * Broadcast receiver to respond when the patient accesses of the user are updated.
     */
    private final BroadcastReceiver patientAccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action != null && action
                    .equals("patientAccessesUpdated")) {
                // Shows the lost-access dialog when the current person's identifier no longer
                // appears in the refreshed person list.
                verifyCurrentPersonAccess();
            }
        }
    };

    /**
     * Broadcast receiver that launches the welcome wizard for unlinked users.
     */
    private final BroadcastReceiver welcomeWizardReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // welcomeWizardLaunched makes this receiver route at most one welcome wizard link per
            // fragment instance, however many broadcasts arrive.
            if (action != null && !welcomeWizardLaunched && action.equals("com.brivitra.patientengagement.homepage.broadcast.HomePageComponentAPI#ACTION_SHOULD_LAUNCH_WELCOME_WIZARD_FOR_UNLINKED")) {

                IDeepLinkComponentAPI navigator = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
                if (navigator != null) {
                    // The flag is set only once the deep link API is available. If the API lookup
                    // returns null, a later broadcast can still try again.
                    welcomeWizardLaunched = true;

                    Map<String, String> urlParams = new HashMap<>();
                    urlParams.put("launchForUnlinked", "1");
                    IDeepLink link = navigator.createDeepLink(DeepLinkFeatureIdentifier.WELCOME_WIZARD, urlParams);

                    // Adds the user identifier to the link's own parameter map. When the user
                    // context or user is missing, an empty identifier is put under WprId so the
                    // key is still present.
                    Map<DeepLinkParam, Object> extraParams = link.getParameters();
                    if (getUserContext() != null && getUserContext().getUser() != null) {
                        extraParams.put(DeepLinkParam.WprId, getUserContext().getUser().getIdentifier());
                    } else {
                        extraParams.put(DeepLinkParam.WprId, "");
                    }

                    Set<DeepLinkOption> options = new HashSet<>();
                    options.add(DeepLinkOption.SwitchPersonContext);
                    // SwitchPersonContext is passed so the router may change the active person
                    // while handling the wizard link.
                    navigator.routeDeepLink(getContext(), link.getUrl(), extraParams, options);
                }
            }
        }
    };

    private FrameLayout contentLayout;
    private FrameLayout rootLayout;
    private MenusLiveModel menusModel;
    /**
     * Created in onCreate and attached to the quick-link LiveData there. Each emission is handled
     * by onMenusLoaded.
     */
    private Observer<Map<String, MenuItem[]>> menusObserver;
    private FeedLiveModel feedModel;

    private FeedView feedView;
    private QuickLinksView quickLinksView;
    private FrameLayout quickLinkContainer;
    private HeaderView headerView;
    private ProxySplashScreenView proxySplashScreenView;
    private HomePageOnboardingIntermediateView onboardingIntermediateView;
    private MenuView menuView;
    private FrameLayout menuContainer;
    private FrameLayout blurHolder;
    private BlurView blurOverlay;

    /**
     * True from the moment openMenu adds menuView to menuContainer until closeMenu removes it.
     * onCollapseChanged, hasPendingChanges, prepareToShowProxySelection and the quick link
     * visibility checks read it.
     */
    private boolean menuOpen;
    /**
     * Set when the person selector opens over an open menu. onProxySelectionHidden then reopens
     * the menu instead of showing quick links, and onFeedLoaded skips the automatic MyChartNow
     * open while the flag is set.
     */
    private boolean menuReopenPending;
    private IPEPerson currentPerson;
    /**
     * Last header collapse progress. applyMetrics replays it after a metrics change. The value 1
     * means fully collapsed, which onCollapseChanged checks while the menu is open.
     */
    private float scrollProgress;
    /**
     * Makes only the first insets pass run initViews and reveal the root. Later passes only
     * refresh metrics, the menu bottom margin and the splash offset.
     */
    private boolean insetsApplied;
    /**
     * True once no overlay is needed or the splash or onboarding overlay has finished. It is saved
     * across recreation, so a restored fragment completes startup directly instead of showing the
     * overlay again.
     */
    private boolean overlayHandled;
    /**
     * Limits welcomeWizardReceiver to one routed wizard link per fragment instance.
     */
    private boolean welcomeWizardLaunched;

    /**
     * Creates a new instance of the {@link HomePageFragment}.
     * @param userContext The current user context.
     * @param overlayType Show one of the {@link IHomePageComponentAPI.HomepageOverlayType} on top of the HomePage.
     * @param preSelectedPerson Optional, person to select instead of the first proxy.
     * @return A new {@link Fragment} instance.
     */
    public static Fragment newInstance(@NonNull UserContext userContext, @NonNull IHomePageComponentAPI.HomepageOverlayType overlayType, @Nullable IPEPerson preSelectedPerson) {
        // Packs the values that getUserContext, getOverlayType and getPresetPerson read back. The
        // overlay is stored by its numeric id and restored with fromId. The preset person is
        // stored only by identifier and is resolved later against the user context's person list.
        HomePageFragment feedFragment = new HomePageFragment();

        Bundle args = new Bundle();
        args.putParcelable(HomePageFragment_UserContext, userContext);
        args.putInt(HomePageFragment_Overlay, overlayType.getId());
        if (preSelectedPerson != null) {
            args.putString(HomePageFragment_PRESET_PERSON_ID, preSelectedPerson.getIdentifier());
        }
        feedFragment.setArguments(args);

        return feedFragment;
    }

    /**
     * Gets the current user context.
     * @return The user context. Can be null.
     */
    @Nullable
    private UserContext getUserContext() {
        // Get user context from arguments
        //noinspection ConstantConditions
        return getArguments() != null && getArguments().containsKey(HomePageFragment_UserContext)
                ? (UserContext) getArguments().getParcelable(HomePageFragment_UserContext)
                : null;
    }

    /**
     * Gets the menus for the current user.
     *
     * @return The map of menu view models for each person. Can be null.
     */
    @Nullable
    private Map<String, MenuGroup[]> getMenus() {
        // Returns null rather than an empty map when nothing has loaded yet, so openMenu can treat
        // null as "menus not available" and close instead.
        Map<String, MenuGroup[]> menus = null;
        UserContext user = getUserContext();
        if (user != null && menusModel != null) {
            LiveData<Map<String, MenuGroup[]>> menuMap = menusModel.getMenus(requireContext(), user);
            if (menuMap != null && menuMap.getValue() != null && menuMap.getValue().size() > 0) {
                menus = menuMap.getValue();
            }
        }
        return menus;
    }

    /**
     * Gets quick link menus for the current user.
     *
     * @return The map of menu view models for each person. Can be null.
     */
    @Nullable
    private Map<String, MenuItem[]> getQuickLinkMenus() {
        // Null while quick links are loading or came back empty. updateReadyState counts a
        // non-null result as "quick links ready", and initViews uses it to tell whether data
        // arrived before the views were bound.
        Map<String, MenuItem[]> menus = null;
        UserContext user = getUserContext();
        if (user != null && menusModel != null) {
            LiveData<Map<String, MenuItem[]>> menuMap = menusModel.getQuickLinkMenus(requireContext(), user);
            if (menuMap != null && menuMap.getValue() != null && menuMap.getValue().size() > 0) {
                menus = menuMap.getValue();
            }
        }
        return menus;
    }

    /**
     * Falls back to NONE when there are no arguments. NONE means initViews completes startup at
     * once, with no overlay.
     */
    private IHomePageComponentAPI.HomepageOverlayType getOverlayType() {
        if (getArguments() != null && getArguments().containsKey(HomePageFragment_Overlay)) {
            return IHomePageComponentAPI.HomepageOverlayType.fromId(getArguments().getInt(HomePageFragment_Overlay));
        }

        return NONE;
    }

    /**
     * Resolves the preset identifier against the current person list. It returns null when no id
     * was passed, the list is null, or no person matches, and onCreate then falls back to the
     * stored selection or the first person.
     */
    private IPEPerson getPresetPerson() {
        UserContext user = getUserContext();
        if (user != null && user.getPersonList() != null && getArguments() != null && getArguments().containsKey(HomePageFragment_PRESET_PERSON_ID)) {
            String presetId = getArguments().getString(HomePageFragment_PRESET_PERSON_ID);
            for (IPEPerson person : user.getPersonList()) {
                if (person.getIdentifier().equals(presetId)) {
                    return person;
                }
            }
        }

        return null;
    }

    private Observer<Map<String, MenuItem[]>> createMenusObserver() {
        return this::onMenusLoaded;
    }

    /**
     * Runs on each feed LiveData emission. When no overlay is pending and no menu reopen is
     * waiting, it tries to jump straight into MyChartNow for the current patient. While a reopen
     * is pending it instead marks MyChartNow as enabled, and tryOpenMyChartNow only opens it
     * automatically while isMyChartNowEnabled reports false.
     */
    private void onFeedLoaded(List<Subject> subjects) {
        if ((getOverlayType() == NONE || overlayHandled) && !menuReopenPending) {
            tryOpenMyChartNow();
        } else if (menuReopenPending) {
            IMyChartNowComponentAPI myChartNowComponentAPI =
                    ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
            if (myChartNowComponentAPI != null) {
                myChartNowComponentAPI.setMyChartNowEnabled(true);
            }
        }
    }

    /**
     * Callback for when the Menu API returns menus, either successful or failure. It also includes
     * response for quick link menus.
     */
    private void onMenusLoaded(@Nullable Map<String, MenuItem[]> quickLinkMenus) {
        // On failure the page shows the feed without quick links: feed loading is cancelled, the
        // expanded offset is pinned to the header's expanded height, the feed is marked ready and
        // quick links are hidden. This keeps the page from waiting on menus that will not arrive.
        if (menusModel.getLoadingStatus() == LiveModel.LoadingStatus.FAILURE) {
            feedModel.cancelLoading();
            feedView.setFullyExpandedOffset(headerView.getExpandedHeight());
            feedView.setReadyForDisplay(true);
            quickLinksView.animateVisibility(false);
        } else {
            // Quick links stay hidden while the menu or person selector covers them; onProxySelectionHidden
            // and closeMenu restore them.
            if (!menuOpen && !headerView.isProxySelectionShown()) {
                quickLinksView.animateVisibility(isPersonReady());
            }

            // Binds again with the model so the quick links view picks up the newly loaded items.
            quickLinksView.bind(requireContext(), getUserContext(), menusModel);

            // Offsets depend on whether quick links are visible, so they are recomputed before the
            // ready state is updated.
            updateScrollOffsets();

            updateReadyState();
        }
    }

    private WindowInsets onApplyInsets(View view, WindowInsets windowInsets) {
        // The top inset must be recorded before initViews runs, because initViews and
        // computeTopBarOffset read it through HeaderLayoutUtil.getTopInset.
        HeaderLayoutUtil.setSystemWindowTop(windowInsets);

        if (!insetsApplied) {
            insetsApplied = true;
            // onCreateView inflated the root INVISIBLE. It is shown only once real insets are
            // known, so the first visible layout already includes the system bar offset.
            rootLayout.setVisibility(View.VISIBLE);
            initViews();
        }

        // Fix Metrics
        DisplayMetrics metrics = new DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        applyMetrics(metrics);

        FrameLayout.LayoutParams menuLayoutParams = (FrameLayout.LayoutParams)menuContainer.getLayoutParams();
        // Lifts the menu above the bottom system window inset, for example a navigation bar.
        menuLayoutParams.bottomMargin = windowInsets.getSystemWindowInsetBottom();
        menuContainer.setLayoutParams(menuLayoutParams);

        if (proxySplashScreenView != null) {
            // The splash screen positions its selection from the current insets, so it is
            // refreshed on every pass.
            proxySplashScreenView.updateSelectionOffset();
        }

        return windowInsets;
    }

    private void initViews() {
        // A null feedModel means onCreate returned early, for example with a locked patient
        // context. Nothing is bound and the views stay empty.
        if (feedModel == null) {
            return;
        }

        if (getUserContext() == null || getUserContext().getUser() == null || getUserContext().getOrganization() == null) {
            return;
        }

        DisplayMetrics metrics = new DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        HeaderLayoutUtil.setScreenMetrics(metrics);

        headerView.setHeaderListener(this);
        headerView.setQuickLinksListener(this);
        headerView.bindContext(getUserContext(), currentPerson);
        headerView.setMenu(menusModel);
        onTopBarHeightChanged(headerView.getTopBarHeight());

        // QuickLinks
        FrameLayout.LayoutParams qlp = (FrameLayout.LayoutParams)quickLinksView.getLayoutParams();
        // The quick links view is made twice the larger screen dimension tall. For example, 1080 x
        // 2340 gives 4680 px, so it stays taller than the screen in either orientation.
        qlp.height = Math.max(metrics.widthPixels, metrics.heightPixels) * 2;
        quickLinksView.setLayoutParams(qlp);
        quickLinksView.bind(requireContext(), getUserContext(), menusModel);
        quickLinksView.setSelectedPerson(currentPerson);
        quickLinksView.setQuickLinksListener(this);
        quickLinksView.setRecyclerView(feedView.getRecyclerView());

        // Quick-link data and a person may already exist, for example after recreation. In that
        // case onMenusLoaded may have run before these views were bound, so visibility is applied
        // here.
        if (currentPerson != null && getQuickLinkMenus() != null) {
            // Apply changes if quickLinks data already loaded
            quickLinksView.animateVisibility(isPersonReady());
        }

        // Quick links get half the screen width plus the header's horizontal offset. For example,
        // a width of 1080 and an offset of 48 give 540 + 48 = 588 px.
        int totalQuickLinkSpace = metrics.widthPixels / 2 + HeaderLayoutUtil.getHorizontalOffset(requireContext());
        int quickLinkEndMargin = HeaderLayoutUtil.getTopInset(getContext());
        quickLinksView.setMetrics(headerView.getHeaderLabelBottom(), totalQuickLinkSpace, quickLinkEndMargin);

        // The feed collapses to computeTopBarOffset and expands to the header's expanded height.
        // This fragment is passed in as the feed listener.
        feedView.bind(getActivity(), getUserContext(), computeTopBarOffset(), headerView.getExpandedHeight(), feedModel, this);

        // Accessibility
        if (AccessibilityUtil.isScreenReaderActive(requireActivity())) {
            rootLayout.announceForAccessibility(getResources().getString(R.string.wp_homepage_accessibility_welcome, getUserContext().getUser().getNickname(requireContext(), true),
                    getUserContext().getOrganization().getMyChartBrandName()));
        }

        rootLayout.setBackgroundColor(getUserContext().getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));

        // NONE or an already handled overlay completes startup. ONBOARDING_SCREEN, or
        // USE_DEFAULT_LOGIC when canShowHomePage returns false, shows onboarding.
        // PROXY_SPLASH_SCREEN, or default logic for a user with proxy subjects and no stored
        // selection, shows the splash. Any other case also completes startup.
        if (getOverlayType() == NONE || overlayHandled) {
            overlayHandled = true;
            completeStartup();
        } else if (getOverlayType() != ONBOARDING_SCREEN && (getOverlayType() != USE_DEFAULT_LOGIC || canShowHomePage(getContext(), getUserContext()))) {
            if (getOverlayType() == PROXY_SPLASH_SCREEN || (getOverlayType() == USE_DEFAULT_LOGIC && getUserContext().hasProxySubjects() && SelectedPersonUtil.getSelectedPerson(getUserContext()) == null)) {
                // The splash covers the root while the header, quick links and feed are hidden.
                // onSelectionComplete removes it and makes them visible again.
                proxySplashScreenView = (ProxySplashScreenView)LayoutInflater.from(getContext()).inflate(R.layout.wp_hmp_proxy_splash_screen, null);
                rootLayout.addView(proxySplashScreenView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                proxySplashScreenView.setUp(getUserContext(), this);
                headerView.setHeaderControlsInvisible(true, false);
                headerView.setVisibility(View.INVISIBLE);
                quickLinkContainer.setVisibility(View.INVISIBLE);
                feedView.setVisibility(View.INVISIBLE);
            } else {
                overlayHandled = true;
                completeStartup();
            }
        } else {
            onboardingIntermediateView = (HomePageOnboardingIntermediateView)LayoutInflater.from(getContext()).inflate(R.layout.wp_hmp_onboarding_intermediate, null);
            rootLayout.addView(onboardingIntermediateView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            onboardingIntermediateView.showOnboarding(getUserContext(), this);
            headerView.setVisibility(View.INVISIBLE);
            quickLinkContainer.setVisibility(View.INVISIBLE);
            feedView.setVisibility(View.INVISIBLE);
            // Returns before updateReadyState. overlayHandled is still false, so the feed stays
            // not-ready until onComplete and the following selection finish.
            return;
        }

        updateReadyState();
    }

    private void completeStartup() {
        // canNavigateBack is read before loading is switched on. The host is told the home page
        // resumed only when MyChartNow was not opened and the host had nothing to navigate back
        // to.
        boolean hasPendingChanges = componentHost.canNavigateBack();
        componentHost.setLoading(true);
        if (tryOpenMyChartNow() || hasPendingChanges) {
            // Nothing else to do when MyChartNow is opened or the host can navigate back.
        } else {
            componentHost.onHostResumed();
        }
    }

    private int computeTopBarOffset() {
        // Sum of the system top inset, the header offset and the top bar height. For example, 24 +
        // 8 + 56 gives a collapsed feed offset of 88 px.
        return HeaderLayoutUtil.getTopInset(getContext()) + HeaderLayoutUtil.getHeaderOffset(requireContext()) + headerView.getTopBarHeight();
    }

    private void unregisterReceivers(Context context) {
        // These three receivers are registered in onCreate against the activity and removed
        // together here. onDestroy calls this with getContext.
        BroadcastManager.unregisterReceiver(context, personalizationReceiver);
        BroadcastManager.unregisterReceiver(context, patientAccessReceiver);
        BroadcastManager.unregisterReceiver(context, welcomeWizardReceiver);
    }

    private void launchDeepLinkFromDialog(IDeepLinkComponentAPI componentAPI, String launchUri, Map<DeepLinkParam, String> extraParams, Set<DeepLinkOption> options, DialogInterface dialog, int which) {
        // The dialog and button index are ignored. Only the deep link captured when the dialog was
        // built is routed.
        componentAPI.routeDeepLink(getActivity(), launchUri, extraParams, options);
    }

    @SuppressWarnings("UnusedParameters")
    private void onProxyAccessDialogDismissed(DialogInterface dialog, int which) {
        // Only while menus are loading or the feed is not ready does it try to hide the selector.
        // If that hid it, nothing else happens. Otherwise the first person in the list is selected
        // and selection is finished as if the user had picked them.
        if ((menusModel.getLoadingStatus() == LiveModel.LoadingStatus.LOADING || !feedView.getReadyForDisplay()) && headerView.hideProxySelectionIfShowing()) {
            return;
        }

        UserContext userContext = getUserContext();
        if (userContext != null) {
            List<IPEPerson> personList = userContext.getPersonList();
            if (personList != null && !personList.isEmpty()) {
                onProxySelected(personList.get(0));
                onSelectionComplete();
            }
        }
    }

    private void onBlurClicked(View view) {
        collapseMenu();
    }

    private void verifyCurrentPersonAccess() {
        UserContext userContext = getUserContext();
        if (userContext != null) {
            List<?> personList = userContext.getPersonList();
            if (personList != null) {
                // Identifiers are compared rather than instances because the broadcast follows a
                // refresh of the person list. A null list skips the check entirely. currentPerson
                // must be set when this runs.
                String currentPersonId = currentPerson.getIdentifier();
                for (Object person : personList) {
                    if (((IPEPerson) person).getIdentifier().equals(currentPersonId)) {
                        // Valid current person.
                        return;
                    }
                }

                // Lost access.
                showLostAccessDialog();
            }
        }
    }

    private void refreshMenus(Context context) {
        // Requests quick link menus again only when the last load did not succeed. The feed is
        // marked not ready until onMenusLoaded calls updateReadyState again.
        if (menusModel.getLoadingStatus() != LiveModel.LoadingStatus.SUCCESS && getUserContext() != null) {
            feedView.setReadyForDisplay(false);
            menusModel.getQuickLinkMenus(requireContext(), getUserContext(), true);
        }

        //noinspection ConstantConditions
        IHomePageComponentAPI componentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
        if (componentAPI != null) {
            componentAPI.registerHomePage(context);
        }
    }

    /**
     * Checks if the current person has been loaded as a feature and should show it.
     * @return Whether or not to show the person content
     */
    private boolean isPersonReady() {
        // Any status other than LOADING or FAILED counts as ready. currentPerson must be non-null,
        // because it is dereferenced directly.
        return currentPerson.getFeatureLoadStatus() != FeatureLoadStatus.LOADING &&
                currentPerson.getFeatureLoadStatus() != FeatureLoadStatus.FAILED;
    }

    /**
     * Passes the application context to the home page component.
     */
    private void attachAppContext() {
        IHomePageComponentAPI homePageComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
        if (homePageComponentAPI == null) {
            return;
        }

        // The home page component receives the application context rather than the activity.
        // onComplete calls this after onboarding.
        homePageComponentAPI.initHomePage(requireContext().getApplicationContext());
    }

    private void showLostAccessDialog() {
        Context context = getContext();
        if (context == null) {
            headerView.hideProxySelectionIfShowing();
            return;
        }

        // The context is cast to FragmentActivity to reach the support fragment manager. The OK
        // button leads to onProxyAccessDialogDismissed.
        FragmentActivity activity = (FragmentActivity) context;
        AlertUtil.AlertDialogFragment dialog = AlertUtil.create(context, null, getResources().getString(R.string.wp_home_remote_proxies_lost_access_popup_title), getResources().getString(R.string.wp_home_remote_proxies_lost_access_popup_content, currentPerson.getNickname()), false);
        dialog.setOkButton(context, this::onProxyAccessDialogDismissed);
        // Quick links and the feed are hidden behind the dialog until its dismissal handler
        // selects a person again.
        quickLinksView.animateVisibility(false);
        feedView.setVisibility(View.INVISIBLE);
        dialog.show(activity.getSupportFragmentManager(), null);
    }

    private void openMenu() {
        headerView.hideProxySelectionIfVisible();

        // Works as a toggle. An open menu, a missing person or unloaded menus all lead to
        // collapseMenu, which does nothing when no menu is open. The selector is hidden first in
        // every case.
        if (menuOpen || currentPerson == null || getMenus() == null) {
            collapseMenu();
        } else {
            // Don't open the menu until the current person's data has loaded
            if (!isPersonReady()) {
                return;
            }

            // A cached menuView is reused only when it was built for the same person, comparing
            // identifiers case-insensitively. It survives closeMenu(false, ...), which
            // prepareToShowProxySelection uses.
            if (menuView == null || !menuView.getSelectedPerson().getIdentifier().equalsIgnoreCase(currentPerson.getIdentifier())) {
                UserContext user = getUserContext();
                if (user == null) {
                    return;
                }

                Map<String, MenuGroup[]> menusMap = menusModel.getMenus(requireContext(), user).getValue();
                // A person with no entry in the menus map gets an empty group array instead of
                // null, so MenuView is always constructed.
                MenuGroup[] menuGroups = menusMap != null && menusMap.containsKey(currentPerson.getIdentifier()) ? menusMap.get(currentPerson.getIdentifier()) : null;

                if (menuGroups == null) {
                    menuGroups = new MenuGroup[]{};
                }

                Map<String, String> menuTitlesMap = menusModel.getMenuTitles();
                String menuTitle = menuTitlesMap != null && menuTitlesMap.containsKey(currentPerson.getIdentifier())
                        ? StringUtils.stripHtml(menuTitlesMap.get(currentPerson.getIdentifier()))
                        : "";

                menuView = new MenuView(requireContext(), getUserContext(), currentPerson, menuGroups, menuTitle, this);
                HomePageMenuAuditEventUtils homePageMenuAuditEventUtils = HomePageMenuAuditEventUtils.INSTANCE;
                HomePageMenuAuditEvent homePageOpenAuditEvent = new HomePageMenuAuditEvent(HomePageMenuAuditEvent.MenuActionType.MENU_OPEN, "");
                // The open audit event is logged only when a new menu view is built, not when a
                // cached one is shown again.
                homePageMenuAuditEventUtils.logEvent(homePageOpenAuditEvent);
            }

            blurOverlay = new BlurView(getContext());
            // Index 0 places the blur beneath any other children of blurHolder. The blur is not
            // focusable and is hidden from accessibility, so screen readers skip it while a tap on
            // it collapses the menu.
            blurHolder.addView(blurOverlay, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            blurOverlay.setOnClickListener(this::onBlurClicked);
            blurOverlay.setFocusable(false);
            blurOverlay.setFocusableInTouchMode(false);
            blurOverlay.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            // Snapshots the content view into a blurred, tinted backdrop at the moment of opening,
            // so it does not follow later feed changes.
            blurOverlay.captureBackground(getContentView(), 20, Color.argb(175, 250, 250, 250));
            headerView.animateHeaderVisibility(false);

            // Prevent QuickLinks from showing
            quickLinksView.animateVisibility(false);

            FrameLayout.LayoutParams menuLp = (FrameLayout.LayoutParams)menuContainer.getLayoutParams();
            // The menu starts below the top bar only when HeaderLayoutUtil reports that layout.
            // Otherwise it starts at the top of its container.
            menuLp.topMargin = HeaderLayoutUtil.isMenuBelowTopBar() ? headerView.getTopBarHeight() : 0;
            menuContainer.setLayoutParams(menuLp);
            menuContainer.addView(menuView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            menuOpen = true;

            // The feed is hidden so it cannot be reached beneath the menu. closeMenu makes it
            // visible again.
            feedView.setVisibility(View.INVISIBLE);

            menuView.onShown();
        }
    }

    private boolean tryOpenMyChartNow() {
        // Returns true only when it actually routes to MyChartNow. The current person must be a
        // patient, the feed must have loaded, a subject matching that person must hold a
        // MyChartNowFeedItem, and the component API must be present and report MyChartNow not
        // enabled.
        if (currentPerson instanceof IPEPatient) {
            IPEPatient patient = (IPEPatient)currentPerson;
            //noinspection ConstantConditions
            List<Subject> subjects = feedModel.getFeedLiveData(getActivity(), getUserContext()).getValue();
            if (subjects == null) {
                return false;
            }
            MyChartNowFeedItem nowItem = null;
            // The break only ends the inner loop. When several subjects match, the first item from
            // the last matching subject that contains one is kept.
            for (Subject s : subjects) {
                if (Objects.equals(s.findPerson(getUserContext()), currentPerson)) {
                    List<FeedItem> items = s.getFeedItems();

                    for (FeedItem item : items) {
                        if (item instanceof MyChartNowFeedItem) {
                            nowItem = (MyChartNowFeedItem)item;
                            break;
                        }
                    }
                }
            }

            if (nowItem == null) {
                return false;
            }

            // The now context id is stored on the patient before the component check, so it is set
            // even when no routing follows.
            patient.setNowContextId(nowItem.getNowContextId());
            IMyChartNowComponentAPI componentAPI = ComponentAPIProvider.getDefaultInstance()
                    .getApi(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
            if (componentAPI != null && !componentAPI.isMyChartNowEnabled()) {
                // Immediately open MyChartNow if applicable
                //noinspection ConstantConditions
                onLinkSelected(getContext(), patient, "epichttp://MyChartNow/Home", null);
                return true;
            }
        }
        return false;
    }

    private void applyMetrics(DisplayMetrics metrics) {
        // Same quick link sizing as initViews. It replays the last scroll progress so the quick
        // links and header match the new sizes.
        int totalQuickLinkSpace = (metrics.widthPixels / 2) + HeaderLayoutUtil.getHorizontalOffset(requireContext());
        int quickLinkEndMargin = HeaderLayoutUtil.getTopInset(getContext());
        quickLinksView.setMetrics(headerView.getHeaderLabelBottom(), totalQuickLinkSpace, quickLinkEndMargin);
        onCollapseChanged(scrollProgress);
    }

    private void updateScrollOffsets() {
        // The collapsed offset is the top bar height plus the top inset. When quick links are
        // hidden, onHeightChanged(0) makes the expanded offset max(topBarHeight, expandedHeight).
        // Otherwise the quick links view recomputes its own height.
        feedView.setFullyCollapsedOffset(headerView.getTopBarHeight() + HeaderLayoutUtil.getTopInset(getContext()));
        if (quickLinksView.getVisibility() == View.INVISIBLE) {
            onHeightChanged(0);
        } else {
            quickLinksView.updateHeight(true);
        }
    }

    private void updateReadyState() {
        // Menus count as ready after a failure or once quick links are present. For example, a
        // selected person, loaded quick links and overlayHandled false still leave the feed not
        // ready until the overlay completes.
        boolean menusReady = menusModel.getLoadingStatus() == LiveModel.LoadingStatus.FAILURE
                || getQuickLinkMenus() != null;
        boolean readyForDisplay = currentPerson != null && menusReady && overlayHandled;
        feedView.setReadyForDisplay(readyForDisplay);
    }

    // region Public
    @Override
    public void onHeaderClicked() {
    }

    @Override
    public View getContentView() {
        return contentLayout;
    }

    @Override
    public void onTopBarHeightChanged(int topBarHeight) {
        ((ViewGroup.MarginLayoutParams)quickLinksView.getLayoutParams()).topMargin = topBarHeight;
        updateScrollOffsets();
    }

    @Override
    public void onPersonRevealStarted() {
        feedView.scrollToTop();
    }

    @Override
    public void onProxySelectionHidden() {
        // Re-applies the current person, since the selector may have changed it.
        quickLinksView.setSelectedPerson(currentPerson);
        if (menuReopenPending) {
            menuReopenPending = false;
            openMenu();
        } else {
            quickLinksView.animateVisibility(isPersonReady());
        }
        // Releases the layout suppression set in onProxySelectionHiding, after either the menu
        // reopened or quick links were shown.
        feedView.getRecyclerView().suppressLayout(false);
        updateScrollOffsets();
    }

    @Override
    public void onProxySelectionHiding() {
        // Layout of the feed's RecyclerView is suppressed during the hide animation and released
        // in onProxySelectionHidden.
        feedView.getRecyclerView().suppressLayout(true);
        feedView.setVisibility(View.VISIBLE);
        headerView.animateHeaderVisibility(true);
        if (!menuReopenPending) {
            // While a menu reopen is pending, the quick links stay hidden because the menu will
            // cover them.
            quickLinksView.animateVisibility(isPersonReady() && quickLinksView.isFeatureLoaded());
        }
    }

    @Override
    public boolean prepareToShowProxySelection() {
        // Not available while menus are loading or the feed isn't ready for display
        if ((menusModel.getLoadingStatus() == LiveModel.LoadingStatus.LOADING) || !feedView.getReadyForDisplay()) {
            // Returning false tells the caller not to show the selector.
            return false;
        }
        if (menuOpen) {
            // Closing here keeps menuView (registerView false), so the same menu reopens in
            // onProxySelectionHidden after the selector is dismissed.
            menuReopenPending = true;
            // closeMenu(false, false) keeps menuView and does not touch quick links, which are
            // hidden a few lines later anyway.
            closeMenu(false, false);
        }
        headerView.animateHeaderVisibility(false);
        quickLinksView.animateVisibility(false);
        return true;
    }

    @Override
    public void onProxySelected(@Nullable IPEPerson person) {
        // Also accepts null, which switchPerson then stores as the current person. Quick links
        // only animate while already visible, and not while the selector is open.
        onPersonSelected(person);
        headerView.showPerson(person);
        quickLinksView.setSelectedPerson(person);
        if (!headerView.isProxySelectionShown()) {
            quickLinksView.animateVisibility(quickLinksView.getVisibility() == View.VISIBLE && isPersonReady());
        }
        if (menuView != null) {
            menuView.refreshColors();
        }
    }

    @Override
    public void onPersonSelected(IPEPerson person) {
        switchPerson(person, false);
    }

    @Override
    public void onCollapseChanged(float progress) {
        // Ignore while the menu is open and the header is fully collapsed
        if (menuOpen && scrollProgress == 1) {
            return;
        }
        scrollProgress = progress;
        quickLinksView.setOffset(progress);
        headerView.applyCollapse(progress);
    }

    @Override
    public void onHeightChanged(float progress) {
        // The expanded offset is never below the header's expanded height. For example, progress
        // 300, top bar 56 and expanded height 400 give max(356, 400) = 400.
        feedView.setFullyExpandedOffset(Math.max(((int)progress + headerView.getTopBarHeight()), headerView.getExpandedHeight()));
    }

    @Override
    public void onHeaderLayoutChanged() {
        // Fix Metrics
        DisplayMetrics metrics = new DisplayMetrics();
        // Re-reads the display size in case the header layout change came with a size change.
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        applyMetrics(metrics);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        //noinspection ConstantConditions
        Optional.ofNullable(getContext()).ifPresent(this::unregisterReceivers);
    }

    @Override
    public void handleMenuAction(Context context, IPEPerson person, MenuItem2 menuItem) {
        // Dispatch order: action buttons reload menus, dismiss hides the selector, and "more"
        // toggles the menu. Other items clear the menu search first. Logout and switch
        // organization go to the application API and stop there. Special items are recognised by
        // comparing launch URIs with factory-built items, ignoring case.
        if (menuItem instanceof FeedActionButtonsControl.ActionButtonMenuItem) {
            refreshMenus(context);
            return;
        } else if (menuItem instanceof FeedActionButtonsControl.DismissAction) {
            headerView.hideProxySelectionIfShowing();
            return;
        } else if (menuItem.getLaunchUri().equalsIgnoreCase(MenuItemFactory.createMoreMenuItem(getContext()).getLaunchUri())) {
            openMenu();
            return;
        } else {
            if (menuView != null) {
                menuView.clearSearch(true);
            }
            if (menuItem.getLaunchUri().equalsIgnoreCase(MenuItemFactory.createLogoutItem(getContext()).getLaunchUri())) {
                IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Application, IApplicationComponentAPI.class);
                if (applicationComponentAPI != null) {
                    applicationComponentAPI.navigateToPath(getContext(), null, false, false);
                }
                return;
            } else if (menuItem.getLaunchUri().equalsIgnoreCase(MenuItemFactory.createSwitchOrganizationsItem(getContext()).getLaunchUri())) {
                IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Application, IApplicationComponentAPI.class);
                if (applicationComponentAPI != null) {
                    applicationComponentAPI.clearCache(getContext());
                }
                return;
            } else if (menuItem.getLaunchUri().equalsIgnoreCase(MenuItemFactory.createChangeShortcutsItem().getLaunchUri())) {
                // Skip while the current person's data isn't ready
                if (!isPersonReady()) {
                    return;
                }
            }
        }

        // Start MyChartNow if applicable
        if (getUserContext() != null && person instanceof IPEPatient
                && menuItem instanceof MyChartNowFeedCell.MyChartNowCellAction) {
            MyChartNowFeedCell.MyChartNowCellAction action = (MyChartNowFeedCell.MyChartNowCellAction)menuItem;
            PatientContext patientContext = ContextProvider.getInstance().createPatientContext(getUserContext().getOrganization(),
                    getUserContext().getUser(), (IPEPatient)person);

            IMyChartNowComponentAPI componentAPI =
                    ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
            if (componentAPI != null) {
                Fragment myChartNowFragment = componentAPI.getMyChartNowItemFragment(patientContext, "", true);
                // Try to respond to the feed tile click with a MyChartNow experience
                if (myChartNowFragment != null) {
                    IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Application, IApplicationComponentAPI.class);
                    if (applicationComponentAPI != null) {
                        // The person is bound before navigating, so the new workflow starts with
                        // that person active.
                        applicationComponentAPI.bindPerson(context, person);
                    }
                    componentHost.navigateTo(myChartNowFragment, NEW_WORKFLOW, action.getSharedElements());
                    return;
                }
            }
        }

        if (person == null) {
            // Items without a person act on the currently selected one.
            person = currentPerson;
        }

        IDeepLinkComponentAPI componentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        if (componentAPI != null) {
            Map<DeepLinkParam, String> extraParams = new HashMap<>();
            extraParams.put(DeepLinkParam.WprId, person.getIdentifier());
            Set<DeepLinkOption> options = new HashSet<>();
            // SwitchPersonContext and AwaitSecurity are passed for every menu link routed here, as
            // in onLinkSelected.
            options.add(DeepLinkOption.SwitchPersonContext);
            options.add(DeepLinkOption.AwaitSecurity);
            componentAPI.routeDeepLink(getActivity(), menuItem.getLaunchUri(), extraParams, options);
        }
    }

    @Override
    public void onSelectionComplete() {
        // Removes whichever overlay is showing. Either may be null depending on how startup went.
        if (proxySplashScreenView != null) {
            rootLayout.removeView(proxySplashScreenView);
            proxySplashScreenView = null;
        }
        if (onboardingIntermediateView != null) {
            rootLayout.removeView(onboardingIntermediateView);
            onboardingIntermediateView = null;
        }
        // overlayHandled must be true before updateReadyState runs, otherwise the feed would stay
        // not ready.
        overlayHandled = true;
        updateReadyState();
        completeStartup();
        headerView.setVisibility(View.VISIBLE);
        headerView.setHeaderControlsInvisible(false, true);
        quickLinkContainer.setVisibility(View.VISIBLE);
        feedView.setVisibility(View.VISIBLE);

        Context context = requireContext();
        // The screen reader path refreshes the menu's accessibility once the header is visible
        // again.
        if (AccessibilityUtil.isScreenReaderActive(context)) {
            headerView.updateMenuAccessibility();
        }
    }
    // endregion

    // region Component
    @Override
    public void prepareUnload() {
    }

    @Override
    public boolean hasPendingChanges() {
        // Back presses are consumed in this order: close the menu, hide the selector, block while
        // onboarding is shown, then move the task to the back when the app is not locked.
        // Returning false lets the host handle the press.
        if (menuOpen) {
            collapseMenu();
            return true;
        }

        if (headerView.hideProxySelectionIfShowing()) {
            return true;
        }

        if (onboardingIntermediateView != null) {
            return true;
        }

        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (applicationComponentAPI != null && !applicationComponentAPI.isAppLocked()) {
            requireActivity().moveTaskToBack(true);
            return true;
        }

        return false;
    }

    @Override
    public void collapseMenu() {
        // Collapsing logs the close audit, drops the cached menu view and restores quick links.
        closeMenu(true, true);
    }

    private void closeMenu(boolean registerView, boolean updateQuickLinks) {
        // Does nothing when the menu is already closed, so collapseMenu can be called at any time.
        if (!menuOpen) {
            return;
        }

        menuOpen = false;

        if (menuView != null) {
            // Close keyboard
            View currentFocus = requireActivity().getCurrentFocus();
            if (currentFocus != null) {
                InputMethodManager imm = (InputMethodManager)requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
            }

            menuContainer.removeView(menuView);

            if (registerView) {
                // When registerView is true, the close is logged with the search text and menuView
                // is dropped, so the next openMenu builds a fresh one. When false, the view is
                // kept for reopening.
                HomePageMenuAuditEventUtils homePageMenuAuditEventUtils = HomePageMenuAuditEventUtils.INSTANCE;
                HomePageMenuAuditEvent homePageCloseAuditEvent = new HomePageMenuAuditEvent(HomePageMenuAuditEvent.MenuActionType.MENU_CLOSED, menuView.getSearch());
                homePageMenuAuditEventUtils.logEvent(homePageCloseAuditEvent);

                menuView = null;
            }

            if (updateQuickLinks) {
                quickLinksView.animateVisibility(isPersonReady());
            }

            headerView.animateHeaderVisibility(true);

            if (blurOverlay != null) {
                // Keeps a reference to the overlay being faded, so the end callback removes that
                // one. blurOverlay is cleared only if a newer menu open has not replaced it during
                // the 200 ms fade.
                final BlurView oldBlurOverlay = blurOverlay;
                ObjectAnimator fadeOut = ObjectAnimator.ofFloat(blurOverlay, "alpha", 1f, 0f);
                fadeOut.setDuration(200);
                fadeOut.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        // unused
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        oldBlurOverlay.releaseBitmaps();
                        blurHolder.removeView(oldBlurOverlay);
                        if (oldBlurOverlay == blurOverlay) {
                            blurOverlay = null;
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                        // unused
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        // unused
                    }
                });
                fadeOut.start();
            }

            updateScrollOffsets();
            feedView.setVisibility(View.VISIBLE);
            // Lets listeners catch up with the collapse state that was frozen while the menu was
            // open.
            feedView.notifyCollapseChanged();
            headerView.updateMenuAccessibility();

            if (AccessibilityUtil.isScreenReaderActive(requireActivity())) {
                // With a screen reader active, the feed returns to the top and the closing is
                // announced.
                feedView.scrollToTop();

                rootLayout.announceForAccessibility(getResources().getString(R.string.wp_homepage_accessibility_closed_menu));
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Fails fast unless the activity implements IComponentHost. On attach, the host's message
        // is cleared and its loading state is turned off.
        if (context instanceof IComponentHost) {
            componentHost = (IComponentHost)context;
            componentHost.showMessage("");
            componentHost.setLoading(false);
        } else {
            throw new IllegalStateException("MainViewFragment requires a component host");
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Screen metrics are stored again before applying them, because the quick link and offset
        // sizes derive from them.
        DisplayMetrics metrics = new DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        HeaderLayoutUtil.setScreenMetrics(metrics);
        applyMetrics(metrics);

        // Refresh the feed once after the next layout pass
        feedView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            boolean handled = false;
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // One-shot listener. handled limits the feed reset to one run, and the listener
                // removes itself after its first callback.
                if (!handled) {
                    handled = true;
                    feedView.scrollToTop();
                    feedView.resetAdapter();
                }

                feedView.removeOnLayoutChangeListener(this);
            }
        });
        // A configuration change closes the menu and hides the selector so neither is laid out for
        // the old size.
        collapseMenu();
        headerView.hideProxySelectionIfVisible();
        if (proxySplashScreenView != null) {
            proxySplashScreenView.updateSelectionOffset();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();

        // Each early return here leaves feedModel and menusModel null, and initViews then returns
        // without binding.
        if (activity == null) {
            return;
        }

        //noinspection ConstantConditions
        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (applicationComponentAPI != null) {
            // With no patient in the application component, the home page does not initialise at
            // all.
            boolean isPatientContextLocked = !applicationComponentAPI.hasPatient();

            if (isPatientContextLocked) {
                return;
            }
        }

        if (getUserContext() == null) {
            return;
        }

        // If we are restoring from a saved instance, get the saved values
        IPEPerson preselectedPerson = null;
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(HomePageFragment_Overlay_Handle)) {
                overlayHandled = savedInstanceState.getBoolean(HomePageFragment_Overlay_Handle);
            }

            // The saved person is looked up only when the overlay flag was saved too, because
            // onSaveInstanceState writes the person, when set, together with the flag.
            if (savedInstanceState.containsKey(HomePageFragment_Overlay_Handle) && getUserContext().getPersonList() != null) {
                String selectedPersonIdentifier = savedInstanceState.getString(HomePageFragment_Saved_Person);
                for (IPEPerson person : getUserContext().getPersonList()) {
                    if (person.getIdentifier().equals(selectedPersonIdentifier)) {
                        preselectedPerson = person;
                        break;
                    }
                }
            }
        }

        // Instantiate ViewModel if not already set
        menusObserver = createMenusObserver();
        // Both models are scoped to the activity, so their data outlives a recreated fragment. The
        // observers are tied to this fragment's lifecycle.
        feedModel = new ViewModelProvider(activity).get(FeedLiveModel.class);
        feedModel.getFeedLiveData(activity, getUserContext()).observe(this, this::onFeedLoaded);

        menusModel = new ViewModelProvider(activity).get(MenusLiveModel.class);
        LiveData<Map<String, MenuGroup[]>> menuMap = menusModel.getMenus(activity, getUserContext());

        LiveData<Map<String, MenuItem[]>> quickLinkMap = menusModel.getQuickLinkMenus(activity, getUserContext());
        // Only the quick-link LiveData is observed. Full menus are read on demand through getMenus
        // when the menu opens.
        quickLinkMap.observe(this, menusObserver);

        // Set initial selected person
        boolean startup = getUserContext().getPersonList() != null && getUserContext().getPersonList().size() == 1;
        // Priority: the saved person, then the stored selection or the first person when an
        // overlay is involved or no preset exists, and otherwise the preset person from the
        // arguments.
        if (preselectedPerson != null) {
            switchPerson(preselectedPerson, true);
        } else if (overlayHandled || getOverlayType() != NONE || getPresetPerson() == null) {
            if (SelectedPersonUtil.getSelectedPerson(getUserContext()) != null) {
                switchPerson(SelectedPersonUtil.getSelectedPerson(getUserContext()), true);
            } else {
                // The person list must be non-empty here, since the first entry is taken without a
                // check.
                switchPerson(getUserContext().getPersonList().get(0), startup);
            }
        } else {
            switchPerson(getPresetPerson(), true);
        }

        // Register broadcast receivers
        final Context context = activity;
        BroadcastManager.registerReceiver(context, personalizationReceiver, "com.brivitra.patientengagement.personalization.broadcast.IPersonalizationComponentAPI#ACTION_PERSONAL_PREFERENCES_UPDATED");
        BroadcastManager.registerReceiver(context, patientAccessReceiver, "patientAccessesUpdated");
        BroadcastManager.registerReceiver(context, welcomeWizardReceiver, "com.brivitra.patientengagement.homepage.broadcast.HomePageComponentAPI#ACTION_SHOULD_LAUNCH_WELCOME_WIZARD_FOR_UNLINKED");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = (FrameLayout) inflater.inflate(R.layout.wp_hmp_main, container, false);
        contentLayout = (FrameLayout) rootLayout.findViewById(R.id.wp_content);
        feedView = (FeedView) rootLayout.findViewById(R.id.wp_feed);
        quickLinksView = (QuickLinksView) rootLayout.findViewById(R.id.wp_quicklinks);
        quickLinkContainer = (FrameLayout)rootLayout.findViewById(R.id.wp_quicklink_container);
        headerView = (HeaderView)rootLayout.findViewById(R.id.wp_header);
        menuContainer = (FrameLayout)rootLayout.findViewById(R.id.wp_menu_content);
        blurHolder = (FrameLayout)rootLayout.findViewById(R.id.wp_blur_holder);

        // Stays invisible until onApplyInsets has recorded the insets and run initViews.
        rootLayout.setVisibility(View.INVISIBLE);

        rootLayout.setOnApplyWindowInsetsListener(this::onApplyInsets);

        if (getActivity() != null && getActivity().getWindow() != null) {
            // The shared element reenter transition is a copy of the exit transition, so returning
            // from a workflow reverses the same animation.
            getActivity().getWindow().setSharedElementReenterTransition(getActivity().getWindow().getSharedElementExitTransition().clone());
        }

        // Accessibility
        ViewCompat.setAccessibilityDelegate(headerView, new Accessibility(quickLinksView));
        ViewCompat.setAccessibilityDelegate(quickLinksView, new Accessibility(feedView));

        return rootLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (componentHost != null) {
            componentHost.setFullscreen(false);
        }
        if (feedView != null) {
            // Snaps the feed to its nearest resting state, which may have been left mid-scroll
            // when the fragment paused.
            feedView.snapToNearestState();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The person is saved only when set. It stays null when onCreate returned early, for
        // example with no user context.
        savedInstanceState.putBoolean(HomePageFragment_Overlay_Handle, overlayHandled);
        // The person is saved only when set. It stays null when onCreate returned early, for
        // example with no user context or a locked patient context.
        if (currentPerson != null) {
            savedInstanceState.putString(HomePageFragment_Saved_Person, currentPerson.getIdentifier());
        }
    }

    public void switchPerson(IPEPerson selectedPerson, boolean isStartup) {
        // bindPerson runs when switching from one person to another, on the first switch for a
        // user restricted to proxy subjects, or at startup. Whenever the application API and user
        // context exist, currentPerson and both models are updated. Otherwise nothing changes.
        boolean isFirstSwitchIntoProxyOnly = getUserContext() != null
                && getUserContext().getUser() != null
                && currentPerson == null
                && selectedPerson != null
                && getUserContext().getUser().isRestrictedToProxySubjectAccess();

        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (applicationComponentAPI != null && getUserContext() != null) {
            if ((selectedPerson != null && currentPerson != null) || isFirstSwitchIntoProxyOnly || isStartup) {
                applicationComponentAPI.bindPerson(getContext(), selectedPerson);
            }

            currentPerson = selectedPerson;
            List<IPEPerson> personList = getUserContext().getPersonList();
            feedModel.updatePatient(selectedPerson, personList);
            menusModel.setSelectedPerson(selectedPerson);
        }
    }
    // endregion

    @Override
    public void onLinkSelected(Context context, IPEPerson person, String launchUri, String remoteOrgId) {
        // Links without a person act on the currently selected one.
        if (person == null) {
            person = currentPerson;
        }

        IDeepLinkComponentAPI componentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        if (componentAPI != null) {
            Map<DeepLinkParam, String> extraParams = new HashMap<>();
            extraParams.put(DeepLinkParam.WprId, person.getIdentifier());

            // The remote organization id is added only when it is not blank.
            if (!StringUtils.isBlank(remoteOrgId)) {
                extraParams.put(DeepLinkParam.RemoteOrgId, remoteOrgId);
            }

            Set<DeepLinkOption> options = new HashSet<>();
            options.add(DeepLinkOption.SwitchPersonContext);
            options.add(DeepLinkOption.AwaitSecurity);
            // Compares launchUri with the app review feature string while ignoring the scheme, so
            // either scheme matches.
            if (StringUtils.sameUrlIgnoringScheme(launchUri, DeepLinkFeatureIdentifier.MOBILE_APP_REVIEW.getFeatureString())) {
                IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Application, IApplicationComponentAPI.class);
                if (applicationComponentAPI == null) {
                    return;
                }

                // The three-part warning message names the store and the app label. The link is
                // routed only after the user presses OK.
                String message = getResources().getString(R.string.wp_app_review_warning_message_p1,
                        getResources().getString(R.string.wp_app_review_android_store_name))
                        + "\n\n"
                        + getResources().getString(R.string.wp_app_review_warning_message_p2, applicationComponentAPI.getAppLabel(context)) + "\n\n"
                        + getResources().getString(R.string.wp_app_review_warning_message_p3);

                AlertUtil.AlertDialogFragment dialog = AlertUtil.create(context, null,
                        getResources().getString(R.string.wp_core_generic_warning), message, false);
                dialog.setOkButton(context, (d, w) -> launchDeepLinkFromDialog(componentAPI, launchUri, extraParams, options, d, w));
                // The context is cast to AppCompatActivity to show the dialog through its support
                // fragment manager.
                dialog.show(((AppCompatActivity)context).getSupportFragmentManager(), null);
            } else {
                componentAPI.routeDeepLink(getActivity(), launchUri, extraParams, options);
            }
        }
    }

    @Override
    public void onComplete(boolean success) {
        // Called when onboarding ends. The success flag is not read. Users with proxy subjects
        // move on to the proxy splash, and others get the first person and finish selection
        // directly.
        attachAppContext();
        if (getUserContext() == null || getUserContext().getPersonList() == null) {
            return;
        }

        if (getUserContext().hasProxySubjects()) {
            if (onboardingIntermediateView != null) {
                rootLayout.removeView(onboardingIntermediateView);
                onboardingIntermediateView = null;
            }
            proxySplashScreenView = (ProxySplashScreenView)LayoutInflater.from(getContext()).inflate(R.layout.wp_hmp_proxy_splash_screen, null);
            rootLayout.addView(proxySplashScreenView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            headerView.setHeaderControlsInvisible(true, false);
            proxySplashScreenView.setUp(getUserContext(), this);
        } else {
            onProxySelected(getUserContext().getPersonList().get(0));
            onSelectionComplete();
        }
    }

    @Override
    public void announceScroll(FeedView view) {
        headerView.updateMenuAccessibility();
    }

    @Override
    public void onProxySelectionShown() {
        // If the feed was refreshed while still loading, menus are requested again. The feed is
        // hidden while the selector is shown.
        if (feedModel.isRefreshedWhileLoading()) {
            refreshMenus(getContext());
        }
        feedView.setVisibility(View.INVISIBLE);
    }

    private boolean canShowHomePage(Context context, UserContext userContext) {
        //noinspection ConstantConditions
        IHomePageComponentAPI componentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
        if (componentAPI != null) {
            return componentAPI.shouldShowHomePage(context, userContext);
        }

        return true;
    }

    /**
     * Accessibility delegate that places its host before traversalTarget in screen reader order.
     * onCreateView installs it on the header and on the quick links.
     */
    private class Accessibility extends AccessibilityDelegateCompat {
        private final View traversalTarget;

        Accessibility(View traversalTarget) {
            this.traversalTarget = traversalTarget;
        }

        @Override
        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
            super.onInitializeAccessibilityNodeInfo(host, info);
            // Links this node's accessibility traversal to the given view
            info.setTraversalBefore(traversalTarget);
        }
    }

    private IPEPerson findMatchingPerson(IPEPerson preLoadedPerson) {
        // Returns the instance from the user context's list whose identifier matches, or the given
        // person when the list is null, empty or has no match. preLoadedPerson must be non-null.
        UserContext userContext = getUserContext();
        if (userContext != null) {
            List<IPEPerson> persons = userContext.getPersonList();
            if (persons != null && !persons.isEmpty()) {
                for (IPEPerson person : persons) {
                    if (Objects.equals(preLoadedPerson.getIdentifier(), person.getIdentifier())) {
                        return person;
                    }
                }
            }
        }

        return preLoadedPerson;
    }

}
