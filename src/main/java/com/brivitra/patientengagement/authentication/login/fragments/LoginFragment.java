/*
 * Runs the pre-login screen: a ViewPager2 of favorited organization cards followed by an
 * add-organization card, with the window background, status bar, arrows and indicator dots kept in
 * step with the current page. Organization data arrives through LiveData observation of the
 * activity-scoped LoginLiveModel into onChanged, which rebuilds the pager and picks a page in this
 * order: preselected ID, deep link, auto-start ID, then last login org. Local broadcasts feed
 * login events, org-select deep links, foreground reloads and phonebook changes into the same
 * paths. Login events go through handleLoginEvent, which queues them and retries every 100 ms
 * while the phonebook is loading, and holds them while paused until onResume. The model is set in
 * onCreate, and initViews and every handler rely on it.
 */
package com.brivitra.patientengagement.authentication.login.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.brivitra.patientengagement.authentication.AuthenticationComponentAPI;
import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication;
import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.login.activities.PreloginActivity;
import com.brivitra.patientengagement.authentication.login.models.LoginLiveModel;
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin;
import com.brivitra.patientengagement.authentication.login.utilities.KeyboardObserver;
import com.brivitra.patientengagement.authentication.login.utilities.LoginHelper;
import com.brivitra.patientengagement.authentication.login.utilities.LoginResultCode;
import com.brivitra.patientengagement.authentication.login.utilities.OrgViewPagerAdapter;
import com.brivitra.patientengagement.authentication.login.utilities.OrganizationLoginHelper;
import com.brivitra.patientengagement.authentication.login.utilities.SamlSessionManager;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.locales.PELocale;
import com.brivitra.patientengagement.core.model.LiveModel;
import com.brivitra.patientengagement.core.model.ReportableIssue;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.MyChartOrgToOrgJumpManager;
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.IntentUtil;
import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastGlobalsKt;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.utilities.tooltips.ToolTipManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Queue;
import java.util.stream.Collectors;

/**
 * View host for Organizations, holds the views together and handles transition animations
 * between each Organization
 */
public class LoginFragment extends Fragment implements Observer<List<OrganizationLogin>>, KeyboardObserver.IKeyboardListener, OrganizationLoginHelper.IOrganizationUpdateListener {

    /**
     * Broadcast action that makes the shared model suppress automatic login start; handled by
     * loginBroadcastReceiver.
     */
    public static final String ACTION_SUPPRESS_AUTO_START_LOGIN = "com.brivitra.patientengagement.authentication.broadcast.LoginFragment#ACTION_SUPPRESS_AUTO_START_LOGIN";
    public static final String ACTION_LAUNCH_GET_HELP = "com.brivitra.patientengagement.authentication.broadcast.LoginFragment#ACTION_LAUNCH_GET_HELP";
    public static final String ACTION_ORG_SELECT = "com.brivitra.patientengagement.authentication.broadcast.LoginFragment#ACTION_ORG_SELECTED";
    public static final String SELECTED_ORG_ID = "LoginFragment.Extras_Selected_Org_Id";
    public static final String ACTION_ORG_REMOVED = "com.brivitra.patientengagement.authentication.broadcast.LoginFragment#ACTION_ORG_REMOVED";
    /**
     * Extras key under which a LOGIN_ERROR event may carry a ReportableIssue parcelable; its
     * presence changes the default error text and enables the Get Help button.
     */
    private static final String LOGIN_REPORTABLE_ISSUE_KEY = "LoginHelper.ReportableIssue";
    public static final String ACTION_PHONEBOOK_DATA_LOADED = "com.brivitra.patientengagement.authentication.broadcast.LoginFragment#ACTION_PHONEBOOK_DATA_LOADED";
    /**
     * Query parameter names matched case-insensitively against an org-to-org jump URI in
     * handleTokenLogin.
     */
    private static final String LOGIN_TOKEN_AUTH_TOKEN_KEY = "authtoken";
    private static final String LOGIN_TOKEN_FEDERATED_LOGIN_KEY = "federatedlogout";
    private static final String LOGIN_TOKEN_OAUTH_TOKEN_KEY = "oauthtoken";
    private static final String LOGIN_TOKEN_ORG_ID_KEY = "orgid";
    private static final String LOGIN_TOKEN_USERNAME_KEY = "username";

    /**
     * Static, so a login event handed over through setPendingLoginEvent reaches whichever instance
     * resumes next. onResume replays it, and the login receiver clears it when the same event also
     * arrives by broadcast, so the event is not handled twice.
     */
    private static Intent pendingLoginEvent;

    /**
     * Obtained in onCreate from ViewModelProvider on the host activity, so other fragments of that
     * activity share the same instance; it stays null if the fragment had no activity at creation.
     */
    protected LoginLiveModel _loginModel;

    private OrgViewPagerAdapter _orgAdapter;
    private ViewPager2 _orgPager;
    private ImageLoaderImageView _orgBackground;
    private ImageView _myChartByEpicLogo;
    private CoreButton _manageOrgButton;
    private CoreButton _addOrgButton;
    private View _loadingView;
    private View _loadingPhonebookView;
    private View _loadingTokenView;
    private TextView _loadingTokenName;
    private ImageLoaderImageView _loadingTokenOrg;
    private LinearLayout _indicatorDots;
    private HorizontalScrollView _indicatorDotsParent;
    private View _moreInfoView;

    private View _indicatorDotsClickControlsIncrement;
    private View _indicatorDotsClickControlsDecrement;
    private LinearLayout _indicatorDotsClickControls;

    /**
     * The dot count and org the indicator was last built for. setUpIndicatorDots skips rebuilding
     * when both match, the keyboard listener hides the dots when fewer than two exist, and
     * _dotListener scrolls to this org's dot.
     */
    private int _dotsSetUpForNumber;
    private OrganizationLogin _dotsSetUpForOrg;

    private CoreButton _rightArrow;
    private CoreButton _leftArrow;
    /**
     * Phonebook-failure dialog currently shown. Non-null stops onChanged from stacking a second
     * copy, and both dialog buttons reset it to null before dismissing.
     */
    private AlertUtil.AlertDialogFragment _pbFailedToLoad;

    /**
     * Org ID the pager returns to on each list update, checked first by selectFirstOrgToShow. It
     * is set by deep links, auto-start and the last-login fallback, and cleared when an org-select
     * deep link is handled or when the custom server is removed while on page 0.
     */
    private String _preselectedOrgId;

    /**
     * Main-looper handler used only for the delayed retry of queued login events;
     * removeCallbacksAndMessages(null) cancels every pending retry at once.
     */
    private final Handler _loginListenerHandler = new Handler(Looper.getMainLooper());

    /**
     * Set when the user leaves for preferences from the failure dialog, so the next onResume
     * reloads the phonebook once; a successful custom-server add clears it.
     */
    private boolean _tryToReloadOrgsOnResume = false;

    /**
     * FIFO of login events that arrived while the phonebook was loading. While it is non-empty,
     * new events go to its tail so they are handled in arrival order.
     */
    private final Queue<Intent> loginEventQueue = new LinkedList<>();

    private boolean _isEditingOrgs = false;
    /**
     * True while the add-organization card is the current page; edit mode keeps the add button
     * hidden on that page because the card itself offers the action.
     */
    private boolean _currentPageIsAddOrg = false;
    /**
     * While paused, a login broadcast is stored in _pausedLoginEvent instead of being handled;
     * only the latest one is kept, and onResume replays it.
     */
    private boolean _isPaused = false;
    private Intent _pausedLoginEvent = null;
    /**
     * Set by the foreground and phonebook-change broadcasts so the next successful update with
     * favorites repopulates the visible org cards, then cleared.
     */
    private boolean _orgDataNeedsReload = false;
    /**
     * Set when the org-not-found popup is raised; while true, onChanged does not auto-launch org
     * selection for an empty favorites list. The popup's OK button clears it.
     */
    private boolean _suppressOrgSelectLaunchUntilAfterOrgNotFoundPopup = false;
    /**
     * When app lock is not enabled, the not-found popup is postponed and this flag makes the next
     * successful onChanged show it; it can also be set from outside through
     * setShouldShowOrgNotFoundPopupAfterOnboardingCompleted.
     */
    private boolean _shouldShowOrgNotFoundPopupAfterEULAAccepted = false;

    private int _debugCurrentImage = 0;
    private String _debugBaseUrl = "";
    private final String[] _debugImageNames = {"Abstract Floral", "Appalachian Exploration", "Arctic Beauty",
            "Beach Days", "Beirut Skyline", "Boston Skyline", "Bubble Up", "Canyon Mood", "Celebration", "Chalk Stars",
            "Chicago Skyline", "Conventional Contours", "Cosmos", "Cozy Neighborhood", "Dallas Skyline", "Desert Vista",
            "Detroit Skyline", "Dimensional Decor", "Enchanted Forest", "Everglades Hang Out", "Farmscape",
            "Flower Field", "Fruit Explosion", "Fun Forest", "Geo Flower Power", "Gradient Black", "Gradient White",
            "Handdrawn Floral", "Happy Hearts", "Helsinki Skyline", "Houston Skyline", "Just Dots",
            "Los Angeles Skyline", "Madison Skyline", "Medical Pattern", "Minneapolis Skyline", "Modern Blocks",
            "My Community", "New Orleans Skyline", "New York City Skyline", "Pediatric Planets", "Philadelphia Skyline",
            "Playful Palms", "Rockies", "Saint Louis Skyline", "San Francisco Skyline", "Seattle Skyline",
            "Serenity Lake", "Staccato Scores", "Starburst", "Sunflowers", "Thick Zig Zag", "Triangles",
            "Under The Sea", "Upward Paths", "Valley Shores", "Washington DC Skyline", "Watercolor Paper"};

    /**
     * Receives login-related broadcasts on the activity; registered in onCreate with
     * getLoginBroadcastFilter and unregistered in onDestroy.
     */
    private final BroadcastReceiver loginBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = BroadcastGlobalsKt.getBroadcastAction(intent);
            switch (action) {
                case "com.brivitra.patientengagement.application.broadcast.IApplicationComponentAPI#ACTION_APP_FOREGROUNDED":
                    // On foreground the cached orgs are invalidated and observation renewed, so
                    // fresh data flows through onChanged; the reload flag makes that update
                    // repopulate the visible cards.
                    _orgDataNeedsReload = true;
                    _loginModel.invalidateLoginModelOrgs();
                    updateOrgData();
                    break;
                case "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_LOGIN_EVENT":
                    // The live broadcast supersedes the static pending copy, so onResume will not
                    // replay the same event a second time.
                    if (IntentUtil.areIntentsEqual(pendingLoginEvent, intent)) {
                        pendingLoginEvent = null;
                    }
                    // While paused only the newest event is kept; an earlier unhandled one is
                    // overwritten.
                    if (_isPaused) {
                        _pausedLoginEvent = intent;
                    } else {
                        handleLoginEvent(intent);
                    }
                    break;
                case ACTION_SUPPRESS_AUTO_START_LOGIN:
                    _loginModel.setSuppressAutoStartLogin(true);
                    break;
                case ACTION_ORG_SELECT:
                    String orgID = intent.getStringExtra("IAuthenticationComponentAPI#EXTRA_ORG_SELECT_ORG_ID");
                    boolean warnUponSwitching = intent.getBooleanExtra("IAuthenticationComponentAPI#EXTRA_WARN_UPON_SWITCHING", false);
                    // If the phonebook has not loaded, onChanged is run anyway so the favorites
                    // list on the Authentication API and the phonebook indicator are current; its
                    // pager branch only runs on SUCCESS.
                    if (_loginModel._loadingStatus != LiveModel.LoadingStatus.SUCCESS) {
                        LoginFragment.this.onChanged(_loginModel.getFavoritedOrgs(context));
                    }
                    handleOrgSelectDeepLink(orgID, warnUponSwitching);
                    break;
                case ACTION_LAUNCH_GET_HELP:
                    LoginFragmentKt.launchGetHelp(LoginFragment.this);
                    break;
                case ACTION_PHONEBOOK_DATA_LOADED:
                    onPhonebookDataLoaded();
                    break;
                case ACTION_ORG_REMOVED:
                    // Re-runs the update with the model's current full list after an org removal
                    // so the pager drops that card.
                    onChanged(_loginModel.getOrganizations(context).getValue());
                    break;
            }
        }
    };

    /**
     * Receives custom-server and internal-phonebook change broadcasts; registered and unregistered
     * alongside loginBroadcastReceiver.
     */
    private final BroadcastReceiver preferenceChangeBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = BroadcastGlobalsKt.getBroadcastAction(intent);
            switch (action) {
                case "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_CUSTOM_SERVER_STATUS_CHANGED":
                    handleCustomServerStatusChanged(context, intent);
                    break;
                case "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_INTERNAL_PHONEBOOK_CHANGED":
                    // A phonebook change gets a fresh adapter (add card shown unless the host
                    // hides org selection, or shown when there is no host), marks cards for
                    // reload, notifies the model and renews observation.
                    IAuthenticationComponentHostingApplication hostingApplication = IAuthenticationComponentHostingApplication.getInstance();
                    boolean shouldShowAddOrgCard = hostingApplication != null ? !hostingApplication.shouldHideOrgSelection(getContext()) : true;
                    _orgAdapter = new OrgViewPagerAdapter(LoginFragment.this, shouldShowAddOrgCard);
                    _orgPager.setAdapter(_orgAdapter);
                    _orgDataNeedsReload = true;
                    _loginModel.onPhonebookChanged(getContext());
                    updateOrgData();
                    break;
            }
        }
    };

    /**
     * Plain factory; no arguments are attached, so preselection and pending events come through
     * the setters.
     */
    public static LoginFragment getInstance() {
        return new LoginFragment();
    }

    @Override
    public void onChanged(List<OrganizationLogin> orgs) {
        // Runs first, whatever the loading status, so other components see the current favorites
        // even when the pager is not rebuilt.
        updateAuthenticationComponentAPIFavoriteOrgList();
        IAuthenticationComponentHostingApplication hostingApplication = IAuthenticationComponentHostingApplication.getInstance();
        Context context = getContext();
        if (orgs != null && _loginModel._loadingStatus == LiveModel.LoadingStatus.SUCCESS) {
            if (hostingApplication != null && context != null) {
                boolean shouldHideOrgSelection = hostingApplication.shouldHideOrgSelection(context);
                _manageOrgButton.setVisibility(shouldHideOrgSelection ? View.GONE : View.VISIBLE);
                _orgAdapter.setShowAddOrg(!shouldHideOrgSelection);
            }
            String autoStartOrgId = _loginModel.getAutoStartLoginOrgId();

            // Shows a popup deferred by showOrgNotFoundPopup when app lock was not yet enabled,
            // passing the org ID it stored as the auto-start ID.
            if (_shouldShowOrgNotFoundPopupAfterEULAAccepted) {
                showOrgNotFoundPopup(autoStartOrgId);
            }

            // The emitted list is replaced by the favorited subset; the pager only ever shows
            // favorites plus the trailing add card.
            orgs = _loginModel.getFavoritedOrgs(getContext());
            final IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
            if (deepLinkComponentAPI != null) {
                // A pending deep-link org takes over the whole update. handleOrgSelectDeepLink can
                // call back into onChanged through addOrgToPager, so returning here keeps the rest
                // of this method from running twice.
                String newDeepLink = deepLinkComponentAPI.getPendingDeepLinkOrgId();
                if (!StringUtils.isBlank(newDeepLink)) {
                    handleOrgSelectDeepLink(newDeepLink, true);
                    return;
                }
            }
            // With no favorites, org selection opens unless an auto-start org is pending or a
            // not-found popup is waiting to be dismissed. The offscreen limit of count + 1 keeps
            // every card and the add card alive; with 0 favorites the limit is 1.
            if (orgs.size() == 0) {
                if (StringUtils.isBlank(autoStartOrgId) && !_suppressOrgSelectLaunchUntilAfterOrgNotFoundPopup) {
                    _orgPager.setOffscreenPageLimit(orgs.size() + 1);
                    _orgAdapter.setOrgs(orgs);
                    launchOrgSelection();
                }
            } else {
                if (_orgDataNeedsReload) {
                    _orgDataNeedsReload = false;
                    this.updateOrgFragments();
                }
                // Favorites exist, so the full phonebook must also be present for lookups by ID in
                // deep links and token logins.
                _loginModel.ensureOrganizationsAreLoaded(getContext());
                _orgPager.setOffscreenPageLimit(orgs.size() + 1);
                _orgAdapter.setOrgs(orgs);
                // A page is picked first, then the selection is applied to the UI for whatever
                // page is current, whether or not paging happened.
                selectFirstOrgToShow();
                onOrgSelected(_orgAdapter.getOrgAtPosition(_orgPager.getCurrentItem()));
                // One-shot request stored in the model: it is cleared before launching so a later
                // update does not open org selection again.
                if (_loginModel.shouldAutoStartOrgSelection()) {
                    _loginModel.setAutoStartOrgSelection(false);
                    launchOrgSelection();
                }

                // A token login is attempted when an org-to-org jump URI is pending or a deep link
                // is waiting; handleTokenLogin itself returns early when no jump URI exists.
                boolean shouldHandleSessionRedirect = deepLinkComponentAPI != null && deepLinkComponentAPI.getPendingDeepLink() != null ;
                if (MyChartOrgToOrgJumpManager.hasPendingJumpUrl() || shouldHandleSessionRedirect) {

                    handleTokenLogin();
                }
            }
        } else if (_loginModel._loadingStatus == LiveModel.LoadingStatus.FAILURE && hostingApplication != null && context != null && hostingApplication.isEULAAccepted(context)) {
            // Only show this prompt if there isn't already a failure prompt on the screen
            if (_pbFailedToLoad == null) {
                _pbFailedToLoad = AlertUtil.create(context, null, getResources().getString(R.string.wp_login_server_error_title), getResources().getString(R.string.wp_login_failed_to_load_phonebook), false);
                // Try Again clears the guard field before dismissing so a later failure can show a
                // new dialog; the reload result returns through onChanged.
                _pbFailedToLoad.setNeutralButton(getResources().getString(R.string.wp_login_failed_to_load_phonebook_try_again), (DialogInterface dialog, int which) -> {
                    _pbFailedToLoad = null;
                    dialog.dismiss();
                    hideLoadingPhonebookIndicator();
                    _loginModel.tryToReloadOrganizations(context);
                });

                // Offer a button to open the app preferences when the app and MyChartRef APIs allow it
                IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Application, IApplicationComponentAPI.class);
                IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
                if (applicationComponentAPI != null && myChartRefComponentAPI != null) {
                    if (applicationComponentAPI.isInitialized() || applicationComponentAPI.isSessionActive()) {
                        if (myChartRefComponentAPI.isLocationPermitted(context)) {
                            // The preferences button defers the reload to onResume, after the user
                            // comes back from the preferences screen.
                            _pbFailedToLoad.setPrimaryButton(getResources().getString(R.string.wp_login_menu_preferences), (DialogInterface dialog, int which) -> {
                                _tryToReloadOrgsOnResume = true;
                                _pbFailedToLoad = null;
                                dialog.dismiss();
                                context.startActivity(myChartRefComponentAPI.getPreferencesIntent(context));
                                hideLoadingPhonebookIndicator();
                            });
                        }
                    }
                }
                // Shown on the child fragment manager, so the dialog belongs to this fragment
                // rather than the activity.
                _pbFailedToLoad.show(getChildFragmentManager(), "");
            }
        }
        // LOADING shows the phonebook indicator and SUCCESS hides it; FAILURE leaves it as it is,
        // and the failure dialog's buttons hide it.
        if (_loginModel._loadingStatus == LiveModel.LoadingStatus.LOADING) {
            showLoadingPhonebookIndicator();
        } else if (_loginModel._loadingStatus != LiveModel.LoadingStatus.FAILURE) {
            hideLoadingPhonebookIndicator();
        }
    }

    /**
     * Applies a custom-server toggle from preferences; the extra defaults to enabled when absent.
     * When the model adds the server the pager jumps to page 0 and any pending reload on resume is
     * dropped. On removal the pager is emptied if the phonebook failed, otherwise it steps back
     * one page (for example from 3 to 2), or forgets the preselection when already on page 0.
     */
    private void handleCustomServerStatusChanged(Context context, Intent intent) {
        boolean isCustomServerEnabled = intent.getBooleanExtra("IAuthenticationComponentAPI#EXTRA_CUSTOM_SERVER_STATUS", true);
        if (isCustomServerEnabled) {
            if (_loginModel.tryAddCustomServer(context, this)) {
                _orgPager.setCurrentItem(0);
                _tryToReloadOrgsOnResume = false;
            }
        } else {
            if (_loginModel.tryRemoveCustomServer(context)) {
                //After the Custom Server has been removed, we need to adjust which page of the
                // ViewPager2 is currently active
                if (_loginModel.getLoadingStatus() == LiveModel.LoadingStatus.FAILURE) {
                    //If the Phonebook has failed to load, we don't want any Org to be selected
                    _orgAdapter.setOrgs(new ArrayList<>());
                } else {
                    int currentItem = _orgPager.getCurrentItem();
                    if (currentItem == 0) {
                        _preselectedOrgId = null;
                    } else {
                        //If there is an Org before the Custom Server, select that one
                        _orgPager.setCurrentItem(currentItem - 1);
                    }
                }
            }
        }
    }

    /**
     * Handles one login event or drains the wait queue. A null argument means peek the queue head
     * and remove it only after it is handled. A new event while the queue is non-empty is appended
     * so order holds. Example: A arrives while loading, is queued and a 100 ms retry is posted; B
     * arrives, is appended, retries are cancelled and the head A is retried at once; once loading
     * ends A is handled and removed, then the recursion handles B.
     */
    private void handleLoginEvent(Intent loginEvent) {
        boolean isPeek = false;
        if (loginEvent == null) {

            if (loginEventQueue.size() == 0) {
                return;
            }

            loginEvent = loginEventQueue.peek();
            isPeek = true;
        } else if (loginEventQueue.size() > 0) {
            // Cancels the scheduled retry before draining immediately, so the same head is not
            // processed by both paths.
            loginEventQueue.add(loginEvent);
            _loginListenerHandler.removeCallbacksAndMessages(null);
            handleLoginEvent(null);
            return;
        }
        LoginHelper.LoginEventCode eventCode = LoginHelper.getEventCode(loginEvent);
        // Unknown events are dropped; a peeked one is removed so it cannot block the queue.
        if (eventCode == LoginHelper.LoginEventCode.UNKNOWN) {
            if (isPeek) {
                loginEventQueue.remove();
            }
            return;
        } else if (_loginModel.getLoadingStatus() == LiveModel.LoadingStatus.LOADING) {
            // still loading the phonebook, wait a little bit before handling the event.
            if (!isPeek) {
                loginEventQueue.add(loginEvent);
            }
            // Polls every 100 ms until loading ends. Each poll only peeks, so a waiting event is
            // never lost or duplicated.
            _loginListenerHandler.postDelayed(() -> handleLoginEvent(null), 100);
            return;
        }
        // Leftover retries are cancelled because the queue is drained synchronously below.
        _loginListenerHandler.removeCallbacksAndMessages(null);
        switch (eventCode) {
            case START_LOGIN:
                // Shows the login overlay and then hides the soft keyboard, using the focused
                // view's window token when there is one, otherwise the pager's.
                showLoadingIndicator(loginEvent);
                // Hide the keyboard while logging in
                if (getActivity() != null && getActivity().getWindow().getCurrentFocus() != null) {
                    ((InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getActivity().getWindow().getCurrentFocus().getWindowToken(), 0);
                } else {
                    ((InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(_orgPager.getWindowToken(), 0);
                }
                break;
            case LOGIN_ERROR:
                // A failed login clears any partial session, hides the overlay, shows the alert
                // with the optional reportable issue, then refreshes login methods on the visible
                // cards.
                clearLoginSession();
                hideLoadingIndicator();
                LoginResultCode loginResultCode = LoginHelper.getResultCode(loginEvent);
                String orgId = LoginHelper.getOrgId(loginEvent);
                if (loginEvent.getExtras() != null) {
                    showLoginErrorAlert(loginResultCode, orgId, loginEvent.getExtras().getParcelable(LOGIN_REPORTABLE_ISSUE_KEY));
                } else {
                    showLoginErrorAlert(loginResultCode, orgId, null);
                }
                onLoginMethodsChanged();
                break;
            case LOGIN_SUCCESS:
                // Favorites are synced before leaving, because launchMainActivity clears the task
                // and finishes this activity.
                hideLoadingIndicator();
                updateAuthenticationComponentAPIFavoriteOrgList();
                launchMainActivity(LoginHelper.getDeepLink(loginEvent));
                break;
            default:
                break;
        }
        // The peeked head is removed only now, after handling, so a failure during handling leaves
        // it queued.
        if (isPeek) {
            loginEventQueue.remove();
        }
        // Recurses while events remain; each call handles or reschedules one head.
        if (loginEventQueue.peek() != null) {
            handleLoginEvent(null);
        }
    }

    /**
     * Clears the application session through the Application API; does nothing if that API is not
     * registered.
     */
    private void clearLoginSession() {
        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (applicationComponentAPI != null) {
            applicationComponentAPI.clearSession(getContext());
        }
    }

    /**
     * Returns true only when both component APIs exist and app lock is enabled. With both APIs and
     * app lock off, it starts the pre-login activity carrying the org ID and a pending-deep-link
     * flag and returns false. With either API missing it returns false without launching anything.
     */
    private boolean checkOnboardingAndLaunchIfRequired(String orgId) {
        boolean onboardingRequired = false;
        Context context = getContext();
        final IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        final IOnboardingComponentAPI onboardingComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Onboarding, IOnboardingComponentAPI.class);

        if (myChartRefComponentAPI != null && onboardingComponentAPI != null) {
            onboardingRequired = myChartRefComponentAPI.isAppLockEnabled(context);
            if (!onboardingRequired) {
                Intent preloginActivity = onboardingComponentAPI.getPreLoginActivityIntent(context);
                preloginActivity.putExtra("PendingOrgSelectDeeplink", true);
                preloginActivity.putExtra("IAuthenticationComponentAPI#EXTRA_ORG_SELECT_ORG_ID", orgId);
                context.startActivity(preloginActivity);
            }
        }
        return onboardingRequired;
    }

    /**
     * Handles displaying an Org in the ViewPager2, setting the current Org, and warning before paging away
     *
     * @param orgId                 the Org ID passed in from the deeplink or broadcast
     * @param warnUponSwitching     a boolean value indicating whether or not we need to warn before paging away
     */
    private void handleOrgSelectDeepLink(String orgId, boolean warnUponSwitching) {
        // The rest of the deep-link handling runs only when the check above returned true.
        if (!checkOnboardingAndLaunchIfRequired(orgId)) {
            return;
        }
        //  Deeplinking to an org will dismiss any support view that exists at the time.
        for (Fragment f : getParentFragmentManager().getFragments()) {
            if (f instanceof SupportOptionsFragment) {
                ((SupportOptionsFragment) f).dismissAllowingStateLoss();
            }
        }

        // A blank ID shows the generic not-found popup with no org named in it.
        if (StringUtils.isBlank(orgId)) {
            hideLoadingPhonebookIndicator();
            showOrgNotFoundPopup(null);
            return;
        }
        // The lookup uses the full phonebook, not only favorites, and accepts an exact or
        // before-dash match; no match yields an empty string.
        List<OrganizationLogin> orgs = _loginModel.getOrganizations(requireContext()).getValue();
        OrganizationLogin foundOrg = getOrgForOrgId(orgs, orgId);
        String expectedOrgId = Optional.ofNullable(foundOrg).map(OrganizationLogin::getOrgId).orElse("");

        if (StringUtils.isBlank(expectedOrgId)) {
            hideLoadingPhonebookIndicator();
            showOrgNotFoundPopup(orgId);
            return;
        }

        // If the matched org ID is not exactly the specified org ID (prefix match), prefer a matching
        // favorited org's ID, but fall back on the phonebook match if there is none.
        if (!orgId.equalsIgnoreCase(expectedOrgId)) {
            expectedOrgId = Optional.ofNullable(getOrgForOrgId(orgId))
                    .map(OrganizationLogin::getOrgId)
                    .orElse(expectedOrgId);
        }

        // Any login overlay is hidden because the user is being sent to a different card.
        hideLoadingIndicator();

        // The preselection is cleared so the auto-start ID set by addOrgToPager decides the page
        // on the next rebuild.
        _preselectedOrgId = null;
        // The warn flag is always stored; the org to warn about is only set when warning is
        // requested, and showPagingAwayWarning reads it when the user pages away.
        _loginModel.setWarnUponSwitching(warnUponSwitching);
        if (warnUponSwitching) {
            _loginModel.setOrgIdToWarnUponSwitching(expectedOrgId);
        }

        // If the org is already in the adapter, the scroll below lands on it directly; otherwise
        // addOrgToPager favorites it and rebuilds the pager through onChanged before the scroll.
        addOrgToPager(expectedOrgId, true);
        scrollToOrgPage(expectedOrgId);
    }

    /**
     * Performs a token login from a pending org-to-org jump URI and makes sure the org is favorited
     */
    private void handleTokenLogin() {
        // Org lookup by ID needs the loaded phonebook, so nothing happens before SUCCESS and the
        // jump URI stays pending for a later call.
        if (_loginModel._loadingStatus != LiveModel.LoadingStatus.SUCCESS) {
            return;
        }

        // The pending URI is taken from the manager here, so a later return below does not leave
        // it for a retry.
        Uri orgToOrgJumpUri = MyChartOrgToOrgJumpManager.takePendingJumpUri();
        if (orgToOrgJumpUri == null) {
            return;
        }

        String orgId = null;
        String username = null;
        String authToken = null;
        String oauthToken = null;
        boolean federatedLogout = true;

        // Parameter names match case-insensitively and values are URI-decoded. federatedlogout
        // defaults to true when absent; Boolean.parseBoolean gives false for any value other than
        // "true" in any case, so federatedlogout=no also clears the external logout URL.
        for (String param : orgToOrgJumpUri.getQueryParameterNames()) {
            if (StringUtils.equalsIgnoreCaseNullSafe(param, LOGIN_TOKEN_USERNAME_KEY)) {
                username = Uri.decode(orgToOrgJumpUri.getQueryParameter(param));
            } else if (StringUtils.equalsIgnoreCaseNullSafe(param, LOGIN_TOKEN_AUTH_TOKEN_KEY)) {
                authToken = Uri.decode(orgToOrgJumpUri.getQueryParameter(param));
            } else if (StringUtils.equalsIgnoreCaseNullSafe(param, LOGIN_TOKEN_OAUTH_TOKEN_KEY)) {
                oauthToken = Uri.decode(orgToOrgJumpUri.getQueryParameter(param));
            } else if (StringUtils.equalsIgnoreCaseNullSafe(param, LOGIN_TOKEN_ORG_ID_KEY)) {
                orgId = Uri.decode(orgToOrgJumpUri.getQueryParameter(param));
            } else if (StringUtils.equalsIgnoreCaseNullSafe(param, LOGIN_TOKEN_FEDERATED_LOGIN_KEY)) {
                String value = orgToOrgJumpUri.getQueryParameter(param);
                federatedLogout = Boolean.parseBoolean(value);
            }
        }

        if (!federatedLogout) {
            SamlSessionManager.clearExternalLogoutUrl();
        }

        if (_loginModel != null && !StringUtils.isBlank(orgId)) {
            // An org ID alone is not enough; at least one of the two tokens is required.
            if (StringUtils.isBlank(authToken) && StringUtils.isBlank(oauthToken)) {
                return;
            }

            OrganizationLogin organizationLogin = _loginModel.getOrganization(orgId);

            if (organizationLogin == null) {
                return;
            }

            // When both tokens are present, the OAuth token is used and the auth token and
            // username are ignored.
            if (!StringUtils.isBlank(oauthToken)) {
                LoginHelper.performOAuthTokenLogin(organizationLogin, oauthToken);
            } else {
                LoginHelper.performTokenLogin(organizationLogin, username, authToken, true);
            }
            // The org is favorited after the login starts so it appears in the pager on the next
            // update.
            _loginModel.ensureOrgIsFavorited(getContext(), organizationLogin);
        }
    }

    /**
     * @return the intent filter for the login-related broadcasts
     */
    private IntentFilter getLoginBroadcastFilter() {
        // Every action handled in loginBroadcastReceiver's switch is listed here; an action
        // missing from the filter would never reach the receiver.
        List<String> actions = new ArrayList<>();
        actions.add("com.brivitra.patientengagement.application.broadcast.IApplicationComponentAPI#ACTION_APP_FOREGROUNDED");
        actions.add("com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_LOGIN_EVENT");
        actions.add(ACTION_ORG_SELECT);
        actions.add(ACTION_ORG_REMOVED);
        actions.add(ACTION_LAUNCH_GET_HELP);
        actions.add(ACTION_PHONEBOOK_DATA_LOADED);
        actions.add(ACTION_SUPPRESS_AUTO_START_LOGIN);
        return BroadcastGlobalsKt.createIntentFilter(actions);
    }

    private IntentFilter getPreferenceChangeBroadcastFilter() {
        List<String> actions = new ArrayList<>();
        actions.add("com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_CUSTOM_SERVER_STATUS_CHANGED");
        actions.add("com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_INTERNAL_PHONEBOOK_CHANGED");
        return BroadcastGlobalsKt.createIntentFilter(actions);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout, binds view fields, then wires them; initViews needs every field
        // found by getViews.
        View view = inflater.inflate(R.layout.wp_login_fragment, container, false);

        getViews(view);
        initViews(view);

        return view;
    }

    private void getViews(View view) {
        _orgPager = view.findViewById(R.id.wp_org_pager);
        _orgBackground = view.findViewById(R.id.wp_org_background);
        _manageOrgButton = view.findViewById(R.id.wp_manage_organizations);
        _addOrgButton = view.findViewById(R.id.add_org_button);
        _myChartByEpicLogo = view.findViewById(R.id.wp_mychart_header_icon);
        _loadingView = view.findViewById(R.id.wp_loading_view);
        _loadingPhonebookView = view.findViewById(R.id.wp_loading_phonebook_view);
        _loadingTokenView = view.findViewById(R.id.wp_token_loading_view);
        _loadingTokenName = view.findViewById(R.id.wp_token_loading_name);
        _loadingTokenOrg = view.findViewById(R.id.wp_token_loading_org);
        _indicatorDots = view.findViewById(R.id.wp_org_indicator_dots);
        _indicatorDotsParent = view.findViewById(R.id.wp_org_indicator_dots_parent);
        _moreInfoView = view.findViewById(R.id.wp_more_info);
        _indicatorDotsClickControls = view.findViewById(R.id.wp_org_indicator_dots_click_controls);
        _indicatorDotsClickControlsIncrement = view.findViewById(R.id.wp_org_indicator_dots_click_increment);
        _indicatorDotsClickControlsDecrement = view.findViewById(R.id.wp_org_indicator_dots_click_decrement);
        _rightArrow = view.findViewById(R.id.wp_right_arrow);
        _leftArrow = view.findViewById(R.id.wp_left_arrow);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews(View view) {
        // After each layout pass, _dotListener scrolls the dot strip so the selected dot stays in
        // view.
        _indicatorDots.getViewTreeObserver().addOnGlobalLayoutListener(_dotListener);
        // The observer reports keyboard visibility back through onKeyboardVisibilityChanged.
        new KeyboardObserver(view, this);
        // Applies the default theme, background and dots before any org data arrives; it reads
        // _loginModel, which must already be set in onCreate.
        onOrgSelected(null);

        // Set up ViewPager2 for Org switching
        IAuthenticationComponentHostingApplication hostingApplication = IAuthenticationComponentHostingApplication.getInstance();
        // The add card is shown unless the host hides org selection; with no host it is shown.
        boolean shouldShowAddOrgCard = hostingApplication != null ? !hostingApplication.shouldHideOrgSelection(getContext()) : true;
        _orgAdapter = new OrgViewPagerAdapter(this, shouldShowAddOrgCard);
        _orgPager.setAdapter(_orgAdapter);

        // Positions 0 to favorites - 1 are org cards and the add card follows them. With 3
        // favorites, position 3 is the add card, which hides the add button because the card
        // itself offers that action.
        final ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                int expectedPosition = _loginModel.getFavoritedOrgs(getContext()).size();
                if (expectedPosition == position) {
                    // the Add Org card is visible
                    _addOrgButton.setVisibility(View.GONE);
                    _currentPageIsAddOrg = true;
                } else {
                    // one of the regular Org cards is visible
                    _addOrgButton.setVisibility(_isEditingOrgs ? View.VISIBLE : View.GONE);
                    _currentPageIsAddOrg = false;
                }

                if (getContext() != null) {
                    if (getActivity() != null && getActivity().getWindow().getCurrentFocus() != null) {
                        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getActivity().getWindow().getCurrentFocus().getWindowToken(), 0);
                    } else {
                        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(_orgPager.getWindowToken(), 0);
                    }
                }

                // The add card has no org, so the pre-login theme is reset to null there.
                OrganizationLogin newOrg = _orgAdapter.getOrgAtPosition(position);
                if (newOrg != null) {
                    AuthenticationComponentAPI.setCurrentPreLoginTheme(newOrg.getLoginTheme());
                } else {
                    AuthenticationComponentAPI.setCurrentPreLoginTheme(null);
                }

                // Updates the chrome for the new page, then warns and scrolls back if the user
                // left an org a deep link asked to keep.
                onOrgSelected(newOrg);
                showPagingAwayWarning(newOrg);
            }
        };
        _orgPager.registerOnPageChangeCallback(pageChangeCallback);

        if (hostingApplication != null) {
            _manageOrgButton.setVisibility(hostingApplication.shouldHideOrgSelection(getContext()) ? View.GONE : View.VISIBLE);
        }
        _manageOrgButton.setOnClickListener((View v) -> toggleEditMode());
        _manageOrgButton.setIcon(ContextCompat.getDrawable(requireContext(), R.drawable.wp_pencil));
        _addOrgButton.setOnClickListener((View v) -> {
            OrganizationLoginHelper.launchOrgSelection(getContext());
        });
        if (LocaleUtil.isRightToLeft(getContext())) {
            _manageOrgButton.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            _manageOrgButton.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        // The popup menu has one handled item, which opens app preferences; other items report
        // unhandled.
        _moreInfoView.setOnClickListener((View v) -> {
            if (getActivity() == null) {
                return;
            }
            PopupMenu popupMenu = new PopupMenu(getActivity(), v);
            popupMenu.getMenuInflater().inflate(R.menu.wp_login_menu_options, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener((MenuItem item) -> {
                if (item.getItemId() == R.id.wp_login_option_preferences) {
                    launchAppPreferences();
                    return true;
                }
                return false;
            });
            popupMenu.show();
        });
        _moreInfoView.setContentDescription(getResources().getString(R.string.wp_login_accessibility_more_options));

        IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        // The more-options button only appears when the location check passes; without the API it
        // stays hidden.
        boolean locationPermitted = myChartRefComponentAPI != null ? myChartRefComponentAPI.isLocationPermitted(getContext()) : false;
        _moreInfoView.setVisibility(locationPermitted ? View.VISIBLE : View.GONE);

        // Touch listeners that always return true keep touches from reaching the cards beneath the
        // loading overlays.
        _loadingView.setOnTouchListener((View v, MotionEvent event) -> true);
        _loadingPhonebookView.setOnTouchListener((View v, MotionEvent event) -> true);

        // Both arrows use the same chevron drawable rotated by 90 or 270 degrees, with the two
        // rotations swapped in right-to-left layouts.
        _rightArrow.setOnClickListener((View v) -> rightArrowPressed());
        _rightArrow.setIconColorOverride(ContextCompat.getColor(getContext(), R.color.wp_White));
        _rightArrow.setToneColorOverride(Color.rgb(71, 71, 71));
        _rightArrow.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        _leftArrow.setOnClickListener((View v) -> leftArrowPressed());
        _leftArrow.setIconColorOverride(ContextCompat.getColor(getContext(), R.color.wp_White));
        _leftArrow.setToneColorOverride(Color.rgb(71, 71, 71));
        _leftArrow.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        if (LocaleUtil.isRightToLeft(getContext())) {
            _rightArrow.setIcon(UiUtil.rotateDrawable(getContext(), R.drawable.chevrondown, 90));
            _leftArrow.setIcon(UiUtil.rotateDrawable(getContext(), R.drawable.chevrondown, 270));
        } else {
            _rightArrow.setIcon(UiUtil.rotateDrawable(getContext(), R.drawable.chevrondown, 270));
            _leftArrow.setIcon(UiUtil.rotateDrawable(getContext(), R.drawable.chevrondown, 90));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs only with an activity attached: it gets the shared model, observes organizations
        // with this fragment as lifecycle owner, listens for single-org updates, registers both
        // receivers, and adds the back callback.
        super.onCreate(savedInstanceState);

        Optional.ofNullable(getActivity()).ifPresent(activity -> {
            _loginModel = new ViewModelProvider(activity).get(LoginLiveModel.class);
            _loginModel.getOrganizations(activity).observe(this, this);
            _loginModel.listenForOrgUpdates(this);
            BroadcastManager.registerReceiver(activity, loginBroadcastReceiver, getLoginBroadcastFilter());
            BroadcastManager.registerReceiver(activity, preferenceChangeBroadcastReceiver, getPreferenceChangeBroadcastFilter());
            // The callback is tied to this fragment's lifecycle and starts disabled;
            // showLoadingIndicator enables it to block back during login.
            activity.getOnBackPressedDispatcher().addCallback(this, _backPressedCallback);
        });
    }

    @Override
    public void onPause() {
        super.onPause();

        // Login broadcasts are held from now until onResume; edit mode is left so the cards resume
        // in normal mode.
        _isPaused = true;
        if (_isEditingOrgs) {
            toggleEditMode();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        _isPaused = false;

        // A token login pending from an org-to-org jump is tried first; it is a no-op until the
        // phonebook has loaded.
        handleTokenLogin();

        // The event stored while paused is replayed before the static pending one, keeping arrival
        // order.
        if (_pausedLoginEvent != null) {
            handleLoginEvent(_pausedLoginEvent);
            _pausedLoginEvent = null;
        }

        if (pendingLoginEvent != null) {
            handleLoginEvent(pendingLoginEvent);
            pendingLoginEvent = null;
        }

        // Reload requested by the failure dialog's preferences button, run once on return.
        if (_tryToReloadOrgsOnResume) {
            _tryToReloadOrgsOnResume = false;
            _loginModel.tryToReloadOrganizations(getContext());
        }

        // Scrolls to an org from a deep link that arrived while the fragment was not resumed.
        scrollToOrgFromDeepLink();
        ToolTipManager.updateToolTips(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregistration needs a context, as registration needed an activity; any stored deep
        // links are also cleared so they are not applied to a later instance.
        Optional.ofNullable(getContext()).ifPresent(c -> {
            BroadcastManager.unregisterReceiver(c, loginBroadcastReceiver);
            BroadcastManager.unregisterReceiver(c, preferenceChangeBroadcastReceiver);
            Optional.ofNullable(ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class)).ifPresent(IDeepLinkComponentAPI::clearDeepLinks);
        });
        // Detaches the adapter from the pager so it drops the card fragments; onOrgUpdated and
        // image callbacks check for the null adapter.
        _orgPager.setAdapter(null);
        _orgAdapter = null;
    }

    @Override
    public void onKeyboardVisibilityChanged(boolean keyboardVisible) {
        // With fewer than two dots there is nothing to page between, so the indicator stays hidden
        // whatever the keyboard state.
        if (_dotsSetUpForNumber < 2) {
            _indicatorDotsParent.setVisibility(View.GONE);
            _indicatorDotsClickControls.setVisibility(View.GONE);
            return;
        }
        _indicatorDotsParent.setVisibility(keyboardVisible ? View.GONE : View.VISIBLE);
        // Tap controls only show when the keyboard is hidden and no screen reader is active; with
        // a screen reader the dots themselves are clickable.
        _indicatorDotsClickControls.setVisibility(!keyboardVisible & !AccessibilityUtil.isScreenReaderActive(requireContext()) ? View.VISIBLE : View.GONE);
    }

    /**
     * Helper for getting the current visible fragments in the FragmentManager
     *
     * @return the currently visible Fragments in the FragmentManager
     */
    public List<Fragment> getVisibleFragments() {
        // Card fragments live in the child manager, the same one scrollToOrgPage searches by "f" +
        // position tag; only fragments reporting isVisible are returned.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments.isEmpty()) {
            return Collections.emptyList();
        }

        List<Fragment> visibleFragments = new ArrayList<>();
        for (Fragment f : fragments) {
            if (f.isVisible()) {
                visibleFragments.add(f);
            }
        }

        return visibleFragments;
    }

    /**
     * Helper for when login methods for orgs have been updated
     * Updates all visible OrgFragments
     */
    public void onLoginMethodsChanged() {
        // Tells each visible org card to refresh its login methods; off-screen cards are not
        // notified.
        for (Fragment f : getVisibleFragments()) {
            if (f instanceof OrgFragment) {
                ((OrgFragment) f).onLoginMethodsChanged();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (applicationComponentAPI == null) {
            return;
        }

        PELocale originalLocale = LocaleUtil.getDefaultLocale();

        applicationComponentAPI.onAppResumed(getContext());

        if (!originalLocale.equals(LocaleUtil.getDefaultLocale())) {
            boolean reloadActivityNeeded = !LoginHelper.alreadyLoggingIn() && !applicationComponentAPI.hasPatient();
            boolean reloadFromGlobalNeeded = applicationComponentAPI.shouldSkipSplash();

            if (reloadActivityNeeded || reloadFromGlobalNeeded) {
                requireActivity().recreate();
                return;
            }
        }

        // When orientation changes, update the background
        // Wait a moment so that the adapter has been created for this orientation
        final int pageNum = _orgPager.getCurrentItem();
        updateBackground(_orgAdapter.getOrgAtPosition(pageNum));
        new Handler().postDelayed(() -> {
            _orgPager.setCurrentItem(0, false);
            _orgPager.setCurrentItem(pageNum, false);
        }, 200);
    }

    /**
     * Gets an OrganizationLogin from it's org ID
     *
     * @param orgId the Org ID to get the OrganizationLogin regarding
     * @return the OrganizationLogin
     */
    private OrganizationLogin getOrgForOrgId(String orgId) {
        // Searches only favorites, unlike the phonebook lookups done with the two-argument
        // overload.
        return getOrgForOrgId(_loginModel.getFavoritedOrgs(getContext()), orgId);
    }

    /**
     * Gets an OrganizationLogin from a list of organizations
     *
     * @param organizations the list of organizations to check
     * @param orgId         the Org ID to get the OrganizationLogin regarding
     * @return the OrganizationLogin
     */
    private OrganizationLogin getOrgForOrgId(List<OrganizationLogin> organizations, String orgId) {
        // A null list, such as LiveData with no value yet, gives null rather than an exception.
        if (organizations == null)
            return null;

        int ix = getOrgIndex(organizations, orgId);
        if (ix == -1)
            return null;
        return organizations.get(ix);
    }

    /**
     * Get index of org (*prefix-only or full) with corresponding orgID in a list of organizations
     *
     * @param organizations the list of organizations to check
     * @param orgId         the Org ID to get the OrganizationLogin regarding
     */
    private int getOrgIndex(List<OrganizationLogin> organizations, String orgId) {
        // Returns the exact match's index wherever it is, else the first before-dash match, else
        // -1. Example: a partial match at 1 and an exact one at 4 returns 4; partial matches at 1
        // and 3 with no exact one return 1.
        int exactIx = -1;
        int partialIx = -1;

        for (int i = 0; i < organizations.size(); i++) {
            OrganizationLogin o = organizations.get(i);
            if (o != null && o.getOrgId() != null) {
                // The exact comparison is case-sensitive, while handleOrgSelectDeepLink compares
                // IDs ignoring case.
                if (o.getOrgId().equals(orgId)) {
                    exactIx = i;
                    break;
                } else if (StringUtils.equalsBeforeDash(o.getOrgId(), orgId) && partialIx == -1) {
                    // note: the partialIx is set only once, in order to stick with the first matching org in the list
                    partialIx = i;
                }
            }
        }

        return exactIx != -1 ? exactIx : partialIx;
    }

    @Override
    public void onOrgUpdated(OrganizationLogin org) {
        if (_orgAdapter == null || _orgPager == null || getContext() == null)
            return;

        if (_orgAdapter.getOrgAtPosition(_orgPager.getCurrentItem()) != null && _orgAdapter.getOrgAtPosition(_orgPager.getCurrentItem()).getOrgId().equals(org.getOrgId())) {
            onOrgSelected(org);
        }
    }

    /**
     * Creates a popup for cases when the desired organization cannot be found in the phonebook (such as opening a
     * deep link for an organization that is not in the phonebook). Dismissing it opens the Org Select screen
     * when no organizations are favorited.
     */
    private void showOrgNotFoundPopup(String orgId) {
        // Does nothing unless both the host and the component API exist. The suppress flag is set
        // first, so an empty favorites list does not open org selection over the popup or before
        // it is shown.
        IAuthenticationComponentHostingApplication hostingApplication = IAuthenticationComponentHostingApplication.getInstance();
        IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (hostingApplication == null || myChartRefComponentAPI == null) {
            return;
        }
        Context context = requireContext();
        _suppressOrgSelectLaunchUntilAfterOrgNotFoundPopup = true;
        // With app lock enabled the popup shows now; otherwise it is postponed and the org ID is
        // stored as the auto-start ID for the next onChanged.
        if (myChartRefComponentAPI.isAppLockEnabled(requireContext())) {
            String body = StringUtils.isBlank(orgId) ? context.getString(R.string.wp_login_organization_not_found_null_message) : context.getString(R.string.wp_login_organization_not_found_message, orgId);

            AlertUtil.AlertDialogFragment foundErrorDialogFragment = AlertUtil.create(context, null, context.getString(R.string.wp_login_organization_not_found_title), body, true);
            foundErrorDialogFragment.setOkButton(context, (dialog, id) -> {
                // OK clears the auto-start ID and both popup flags, then opens org selection only
                // if the phonebook loaded with no favorites.
                _loginModel.setAutoStartLoginOrgId(null);
                _shouldShowOrgNotFoundPopupAfterEULAAccepted = false;
                _suppressOrgSelectLaunchUntilAfterOrgNotFoundPopup = false;
                if (_loginModel._loadingStatus == LiveModel.LoadingStatus.SUCCESS && _loginModel.getFavoritedOrgs(requireContext()).isEmpty()) {
                    launchOrgSelection();
                }
                hideLoadingIndicator();
            });

            // Note that we're using 'childFragmentManager' _not_ 'parentFragmentManager'
            getChildFragmentManager()
                    .beginTransaction()
                    .add(foundErrorDialogFragment, null)
                    .commitAllowingStateLoss();
        } else {
            _shouldShowOrgNotFoundPopupAfterEULAAccepted = true;
            _loginModel.setAutoStartLoginOrgId(orgId);
        }
    }

    /**
     * Updates the Favorited Org list on the AuthenticationComponentAPI
     */
    void updateAuthenticationComponentAPIFavoriteOrgList() {
        // Publishes favorites as their phonebook entries in a new ArrayList; skipped when the
        // Authentication API is not registered.
        Optional.ofNullable(ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class)).ifPresent(auth -> auth.setFavoritedOrgs(_loginModel.getFavoritedOrgs(getContext()).stream().map(OrganizationLogin::getPhonebookEntry).collect(Collectors.toCollection(ArrayList::new))));
    }

    /**
     * Scrolls to a deep-linked org and returns whether it did. The ID comes from the model's
     * auto-start ID with its stored warn flag, or else from the deep-link scheme with warning
     * always on. It is looked up in the full phonebook; on success the warn target and
     * preselection are set and the deep links are cleared so they are used once.
     */
    private boolean scrollToOrgFromDeepLink() {
        IDeepLinkComponentAPI deepLink = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);

        if (deepLink == null) return false;


        String newDeepLink = _loginModel.getAutoStartLoginOrgId();
        boolean warnUponSwitching = _loginModel.getWarnUponSwitching();

        if (StringUtils.isBlank(newDeepLink)) {
            newDeepLink = deepLink.getDeepLinkScheme();
            if (StringUtils.isBlank(newDeepLink)) return false;
            warnUponSwitching = true;
        }

        OrganizationLogin o = getOrgForOrgId(_loginModel.getOrganizations(requireContext()).getValue(), newDeepLink);

        if (o == null) {
            return false;
        }

        String actualOrgId = o.getOrgId();
        addOrgToPager(actualOrgId, true);
        if (scrollToOrgPage(actualOrgId)) {
            if (warnUponSwitching) {
                _loginModel.setOrgIdToWarnUponSwitching(actualOrgId);
            }
            _preselectedOrgId = actualOrgId;
            deepLink.clearDeepLinks();
            return true;
        }

        return false;
    }

    /**
     * Ensures an org appears in the pager. If present it optionally becomes the auto-start ID; if
     * only in the phonebook it is added to the preferred servers, optionally set as auto-start,
     * and onChanged rebuilds the pager; if absent after a successful load, the not-found popup
     * shows. While the phonebook is loading and the org is unknown nothing happens.
     */
    private void addOrgToPager(String orgID, boolean setAutoStart) {
        Context context = requireContext();

        if (_orgAdapter.containsOrg(orgID)) {
            if (setAutoStart) {
                _loginModel.setAutoStartLoginOrgId(orgID);
            }
            hideLoadingPhonebookIndicator();
        } else {
            if (_loginModel.getOrganization(orgID) != null) {
                OrganizationLoginHelper.addWebServerToPreferred(context, orgID);
                if (setAutoStart) {
                    _loginModel.setAutoStartLoginOrgId(orgID);
                }
                onChanged(_loginModel.getOrganizations(context).getValue());
            } else if (_loginModel._loadingStatus == LiveModel.LoadingStatus.SUCCESS) {
                hideLoadingPhonebookIndicator();
                showOrgNotFoundPopup(orgID);
            }
        }
    }

    IPETheme getDefaultTheme() {
        // Objects.requireNonNull throws if the Application API is not registered.
        return ((IApplicationComponentAPI) Objects.requireNonNull(ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Application, IApplicationComponentAPI.class))).getTheme();
    }

    /**
     * Moves one page back; setCurrentItem animates the move and triggers onPageSelected.
     */
    private void leftArrowPressed() {
        int currentPosition = _orgPager.getCurrentItem();
        _orgPager.setCurrentItem(currentPosition - 1);
    }

    private void rightArrowPressed() {
        int currentPosition = _orgPager.getCurrentItem();
        _orgPager.setCurrentItem(currentPosition + 1);
    }

    /**
     * Scroll OrgPager to show the specified OrgId at the end of the transition
     *
     * @param orgId the id to scroll to
     * @return true if an orgId was scrolled, false if no orgId was found in the OrgViewPagerAdapter
     */
    private boolean scrollToOrgPage(String orgId) {
        // Same matching as getOrgIndex but over adapter positions: exact before first before-dash
        // match. The add card has no org and is skipped.
        int ix = -1;
        int partialIx = -1;

        for (int i = 0; i < _orgAdapter.getItemCount(); i++) {
            OrganizationLogin org = _orgAdapter.getOrgAtPosition(i);
            if (org != null && org.getOrgId() != null) {
                if (org.getOrgId().equals(orgId)) {
                    ix = i;
                    break;
                } else if (StringUtils.equalsBeforeDash(org.getOrgId(), orgId) && partialIx == -1) {
                    // note: the partialIx is set only once, in order to stick with the first matching org in the adapter
                    partialIx = i;
                }
            }
        }

        int finalIx = ix != -1 ? ix : ix != -1 && partialIx != -1 ? ix : partialIx;
        if (finalIx == -1) {
            return false;
        }

        _orgPager.setCurrentItem(finalIx);
        // "f" + position is the tag the card fragment is looked up by; a found card is scrolled to
        // its top.
        Fragment f = getChildFragmentManager().findFragmentByTag("f" + finalIx);
        if (f instanceof OrgFragment) {
            ((OrgFragment) f).scrollToTop();
        }
        return true;
    }

    /**
     * Picks the starting page in order: preselected ID, deep link, auto-start ID, last login org.
     * Each step that lands on a page ends the search; if none does, the pager stays where it is.
     */
    private void selectFirstOrgToShow() {
        //view pager starts on the first org in the phonebook
        if (_preselectedOrgId != null) {
            scrollToOrgPage(_preselectedOrgId);
            return;
        }

        if (scrollToOrgFromDeepLink()) {
            return;
        }

        // If none of the above, check the 'autoStartLoginOrgId' (saved in the LoginLiveModel)
        String autoStartLoginOrgId = _loginModel.getAutoStartLoginOrgId();
        if (!StringUtils.isBlank(autoStartLoginOrgId)) {
            // Passing false stops addOrgToPager from re-saving the same auto-start ID.
            addOrgToPager(autoStartLoginOrgId, false);
            if (scrollToOrgPage(autoStartLoginOrgId)) {
                _preselectedOrgId = autoStartLoginOrgId;
                return;
            }
        }

        // Otherwise, remember the last Org the user logged into
        String lastLoginOrg = LoginHelper.getLastLoginOrg(getContext());
        if (lastLoginOrg != null && scrollToOrgPage(lastLoginOrg)) {
            _preselectedOrgId = lastLoginOrg;
        }
    }

    /**
     * Sets up the organization's background image
     *
     * @param color     the fully opaque color for the background that will be used while waiting for the image to load/if there is an error loading the image.
     * @param imageData the data for the image to be loaded
     */
    private void setUpBackground(final int color, IImageDataSource imageData) {
        //Start with the brand color or fall back on the default color
        _orgBackground.setVisibility(android.view.View.VISIBLE);
        _orgBackground.setBackgroundColor(color);
        (requireActivity()).getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        if (imageData == null) {
            return;
        }

        ImageLoader.loadImage(requireContext(), imageData, new IImageLoaderListener() {
            @Override
            public void onImageLoaded(BitmapDrawable bitmap, IImageDataSource imageData) {
                if (_orgAdapter == null || _orgPager == null || _orgBackground == null || getActivity() == null || getActivity().getWindow() == null || bitmap.getBitmap() == null) {
                    return;
                }

                if (imageData != null && imageData.getImageURL() != null) {
                    OrganizationLogin currentOrg = _orgAdapter.getOrgAtPosition(_orgPager.getCurrentItem());
                    if (currentOrg != null && currentOrg.getBackgroundImage() != null && currentOrg.getBackgroundImage().getImageURL() != null) {
                        if (currentOrg.getBackgroundImage().getImageURL().equalsIgnoreCase(imageData.getImageURL())) {
                            Drawable scaledDrawable = UiUtil.createFullScreenBackground(getActivity(), bitmap.getBitmap(), color);
                            if (scaledDrawable != null) {
                                _orgBackground.setVisibility(View.GONE);
                                getActivity().getWindow().setBackgroundDrawable(scaledDrawable);
                            }
                        }
                    }
                }
            }

            @Override
            public void onImageLoadFailed(IImageDataSource imageData) {
            }
        });
    }

    /**
     * Set up the dots for the view pager
     *
     * @param org the org for the current
     */
    private void setUpIndicatorDots(OrganizationLogin org) {
        // Dots count every adapter item, add card included; a null org means the add card, the
        // last dot. Example: 3 favorites give 4 dots, and null selects dot 3. An org missing from
        // favorites gives index -1, so no dot is filled.
        int numberOfDots = (_orgAdapter == null) ? 0 : _orgAdapter.getItemCount();
        int selectedPage = org == null ? numberOfDots - 1 :
              _loginModel.getFavoritedOrgs(getContext()).indexOf(org);

        int dotDiameter = getResources().getDimensionPixelSize(R.dimen.wp_indictor_dot_size);
        int spaceBetweenDots = getResources().getDimensionPixelSize(R.dimen.wp_general_margin);

        // Rebuilding is skipped when neither the count nor the org changed; the dimension lookups
        // above still run each time.
        if (_dotsSetUpForNumber == numberOfDots && _dotsSetUpForOrg == org) {
            return;
        }
        _dotsSetUpForNumber = numberOfDots;
        _dotsSetUpForOrg = org;

        _indicatorDots.removeAllViews();
        _indicatorDotsClickControls.setVisibility(View.GONE);

        // With fewer than two pages the dots, tap controls and both arrows are hidden.
        if (numberOfDots < 2) {
            _indicatorDotsParent.setVisibility(View.GONE);
            _indicatorDotsClickControls.setVisibility(View.GONE);
            _rightArrow.setVisibility(View.GONE);
            _leftArrow.setVisibility(View.GONE);
            return;
        } else {
            _rightArrow.setVisibility(View.VISIBLE);
            _leftArrow.setVisibility(View.VISIBLE);
        }
        _indicatorDotsParent.setVisibility(View.VISIBLE);
        String orgBrandName = org != null ?
              org.getPhonebookEntry().getMyChartBrandName() :
              getResources().getString(R.string.wp_login_accessibility_add_org_card);
        _indicatorDots.setContentDescription(getResources().getString(R.string.wp_login_accessibility_view_pager, orgBrandName, String.valueOf(numberOfDots)));
        _indicatorDots.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        _manageOrgButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

        // Screen readers reach the dots right after the manage button.
        _indicatorDots.setAccessibilityTraversalAfter(_manageOrgButton.getId());

        for (int i = 0; i < numberOfDots; i++) {
            ImageView dot = new ImageView(getContext());
            dot.setImageDrawable(i == selectedPage ?
                    ResourcesCompat.getDrawable(requireContext().getResources(), R.drawable.wp_indicator_filled, null) :
                    ResourcesCompat.getDrawable(requireContext().getResources(), R.drawable.wp_indicator_outline, null));

            LinearLayout.LayoutParams dotLayoutParams = new LinearLayout.LayoutParams(dotDiameter, dotDiameter);

            // Each dot gets the full gap on left, top and bottom, half a gap on the right, and a
            // full gap after the last. Example with a 16 px gap: inner right margins are 8 px, the
            // last is 16 px.
            dot.setElevation(spaceBetweenDots);
            dotLayoutParams.setMargins(spaceBetweenDots,
                    spaceBetweenDots,
                    (i == numberOfDots - 1) ? spaceBetweenDots : spaceBetweenDots / 2,
                    spaceBetweenDots);

            _indicatorDots.addView(dot, dotLayoutParams);

            // With a screen reader, every unselected dot becomes a button that pages to its card
            // and is described by that card's brand name or the add-card label.
            if (AccessibilityUtil.isScreenReaderActive(requireContext()) && i != selectedPage) {
                int dotIndex = i;
                dot.setOnClickListener(v -> _orgPager.setCurrentItem(dotIndex, true));
                org = _orgAdapter.getOrgAtPosition(dotIndex);
                orgBrandName = org != null ?
                        org.getPhonebookEntry().getMyChartBrandName() :
                        getResources().getString(R.string.wp_login_accessibility_add_org_card);
                dot.setContentDescription(getResources().getString(R.string.wp_login_accessibility_view_pager_dot_selection, orgBrandName));
            }
        }

        // Without a screen reader, the tap controls step one page, bounded to 0 and item count -
        // 1.
        if (!AccessibilityUtil.isScreenReaderActive(getContext())) {
            _indicatorDotsClickControls.setVisibility(View.VISIBLE);
            _indicatorDotsClickControlsIncrement.setOnClickListener(view -> {
                int index = _orgPager.getCurrentItem() + 1;
                if (index < _orgAdapter.getItemCount()) {
                    _orgPager.setCurrentItem(index, true);
                }
            });

            _indicatorDotsClickControlsDecrement.setOnClickListener(view -> {
                int index = _orgPager.getCurrentItem() - 1;
                if (index >= 0) {
                    _orgPager.setCurrentItem(index, true);
                }
            });
        }
    }

    /**
     * Opens the Support popup window
     *
     * @param org   the organization that it is for
     * @param issue the reportable issue
     */
    private void showGetHelp(final OrganizationLogin org, ReportableIssue issue) {
        // Shown on the activity's fragment manager; handleOrgSelectDeepLink dismisses it from the
        // parent manager.
        final SupportOptionsFragment sof = SupportOptionsFragment.getInstance(org.getOrgId(), issue);
        sof.show(requireActivity().getSupportFragmentManager(), null);
    }

    /**
     * Helper method for showing the loading indicator
     */
    private void showLoadingIndicator(Intent intent) {
        // Enables the back blocker for the login; hideLoadingIndicator disables it.
        _backPressedCallback.setEnabled(true);
        boolean isTokenLogin = LoginHelper.isTokenAuthEvent(intent);
        String orgId = LoginHelper.getOrgId(intent);
        final OrganizationLogin org = _loginModel.getOrganization(orgId);
        // A token login for a known org gets the branded overlay with the org's logo; every other
        // login gets the plain overlay. The listener swaps the logo for the brand name when the
        // image view calls it, and the brand name is announced for accessibility.
        if (isTokenLogin && org != null) {
            _loadingTokenView.setVisibility(View.VISIBLE);
            _loadingTokenOrg.setLoadingListener(() -> {
                _loadingTokenName.setVisibility(View.VISIBLE);
                _loadingTokenOrg.setVisibility(View.GONE);
            });
            _loadingTokenName.setText(org.getPhonebookEntry().getMyChartBrandName());
            _loadingTokenName.setVisibility(View.GONE);
            _loadingTokenOrg.setVisibility(View.VISIBLE);
            _loadingTokenOrg.setScaleType(ImageView.ScaleType.FIT_CENTER);
            _loadingTokenOrg.setContentDescription(org.getPhonebookEntry().getMyChartBrandName());
            _loadingTokenOrg.setVisibility(View.VISIBLE);
            _loadingTokenOrg.loadImageWithProgress(org.getOrgLogo(getContext()), null, null, null, null, false);
            AccessibilityUtil.announce(requireContext(),
                    requireContext().getResources().getString(R.string.wp_login_logging_in_user_ax, org.getPhonebookEntry().getMyChartBrandName()));
        } else {
            _loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Helper method for showing the loading indicator for phonebook
     */
    private void showLoadingPhonebookIndicator() {
        _loadingPhonebookView.setVisibility(View.VISIBLE);
    }

    /**
     * Helper method for hiding the phonebook loading indicator
     */
    private void hideLoadingPhonebookIndicator() {
        _loadingPhonebookView.setVisibility(View.GONE);
    }


    /**
     * Helper method for hiding the loading indicator
     */
    private void hideLoadingIndicator() {
        // Disables back blocking and hides both login overlays; the phonebook overlay is handled
        // separately.
        _backPressedCallback.setEnabled(false);
        _loadingView.setVisibility(View.GONE);
        _loadingTokenView.setVisibility(View.GONE);
    }

    /**
     * Shows the alert upon error logging into an org
     */
    private void showLoginErrorAlert(LoginResultCode result, final String orgID, ReportableIssue reportableIssue) {
        // When the user manually cancels out of the login process, we do not want an
        // alert displayed to them.
        if (result == LoginResultCode.USER_CANCELED) {
            return;
        }

        if (result == LoginResultCode.TWO_FACTOR_FAILED) {
            return;
        }

        if (result == LoginResultCode.SECONDARY_LOGIN_INVALID_AUTH_TOKEN) {
            // The card is refreshed so the failed secondary method is re-evaluated; the alert
            // still follows.
            disableSecondaryLoginMethodForFailedAttempt(orgID);
        }

        Context context = requireContext();
        String title = null;
        int defaultErrorStringId = reportableIssue == null ? R.string.wp_login_failed_general : R.string.wp_generic_failed_servererror;
        String message = context.getResources().getString(defaultErrorStringId);

        final OrganizationLogin org;
        if (!StringUtils.isBlank(orgID)) {
            org = _loginModel.getOrganization(orgID);
            if (org != null) {
                title = result.getErrorTitle(context, org, null);
                message = result.getErrorMessage(context, org, null);
            }
        } else {
            org = null;
        }

        if (message == null) {
            return;
        }

        AlertUtil.AlertDialogFragment errorDialogFragment = AlertUtil.create(context, null, title, message, true);
        if (org == null) {
            errorDialogFragment.setOkButton(context, (DialogInterface dialog, int which) -> {
                putFocusBackBeforeLoginAttempt(orgID);
            });
            errorDialogFragment.show(getChildFragmentManager(), null);
            return;
        }
        showLoginErrorAlertHelper(result, org, message, title, reportableIssue);
    }

    private void disableSecondaryLoginMethodForFailedAttempt(String orgID) {
        // Only a visible card with this ID is refreshed; otherwise nothing happens.
        OrgFragment orgFragment = getOrgFragment(orgID);
        if (orgFragment == null) {
            return;
        }
        orgFragment.onLoginMethodsChanged();
    }

    private void putFocusBackBeforeLoginAttempt(String orgID) {
        // Asks the matching visible card to restore focus; nothing happens if the card is not
        // visible.
        OrgFragment orgFragment = getOrgFragment(orgID);
        if (orgFragment == null) {
            return;
        }
        orgFragment.putFocusBackBeforeLoginAttempt();
    }

    /**
     * Adds result-specific buttons: reset password with Cancel when the host can run that
     * workflow, otherwise OK, which restores focus, plus an update button for too-low app versions
     * and a Get Help button when a reportable issue exists and the org has support options.
     */
    private void showLoginErrorAlertHelper(LoginResultCode result, final OrganizationLogin org, String message, String title, ReportableIssue reportableIssue) {
        if (org == null) {
            return;
        }

        Context context = requireContext();
        IAuthenticationComponentHostingApplication hostingApplication = IAuthenticationComponentHostingApplication.getInstance();
        AlertUtil.AlertDialogFragment errorDialogFragment = AlertUtil.create(context, null, title, message, true);

        if (result == LoginResultCode.MAX_PASSWORD_EXCEEDED_CAN_RESET && hostingApplication != null && hostingApplication.canLaunchResetPasswordWorkflow(getContext(), org.getPhonebookEntry())) {
            String continueButton = getString(R.string.wp_login_max_attempts_exceeded_can_reset_password_button, org.getPasswordText(getContext()));
            errorDialogFragment.setPositiveButton(continueButton, (DialogInterface dialog, int which) -> {
                hostingApplication.launchResetPasswordWorkflow(getContext(), org.getPhonebookEntry(), org.getLoginTheme());
            });
            errorDialogFragment.setNegativeButton(getString(R.string.wp_generic_cancel), null);
        } else {
            if (result == LoginResultCode.APP_VERSION_TOO_LOW && hostingApplication != null) {
                errorDialogFragment.setNeutralButton(getString(R.string.wp_login_update_in_play_store), (DialogInterface dialog, int which) -> {
                    hostingApplication.launchPlayStoreForAppUpdate(getActivity());
                });
            }
            final OrganizationLogin finalOrg = org;
            errorDialogFragment.setOkButton(context, (DialogInterface dialog, int which) -> {
                if (!StringUtils.isBlank(finalOrg.getOrgId())) {
                    putFocusBackBeforeLoginAttempt(finalOrg.getOrgId());
                }
            });

            if (reportableIssue != null && org.hasSupportOptions()) {
                errorDialogFragment.setNeutralButton(getString(R.string.wp_login_get_help_button), (DialogInterface dialog, int which) -> {
                    showGetHelp(org, reportableIssue);
                });
            }
        }

        errorDialogFragment.show(getChildFragmentManager(), null);
    }


    /**
     * showPagingAwayWarning pops up a warning that the organization has been switched
     *
     * @param org The Organization that you are paging TO
     */
    private void showPagingAwayWarning(OrganizationLogin org) {
        // Runs on each page change. It only acts when a warn target is set and is a favorite, and
        // stays quiet while the new page matches the target before the dash. Otherwise it shows
        // the org-change alert, scrolls back to the target and clears the target so the warning
        // appears once.
        String warnUponSwitchingOrgId = _loginModel.getOrgIdToWarnUponSwitching();
        if (StringUtils.isBlank(warnUponSwitchingOrgId)) {
            return;
        }
        OrganizationLogin warnUponSwitchingOrg = getOrgForOrgId(warnUponSwitchingOrgId);

        Context context = getContext();
        if (warnUponSwitchingOrg == null || context == null) {
            return;
        }

        if (Optional.ofNullable(org)
              .map(OrganizationLogin::getOrgId)
              .map(f -> StringUtils.equalsBeforeDash(f, warnUponSwitchingOrgId))
              .orElse(false)) {
            // still on the org to warn about
            return;
        }

        String myChartServerName = warnUponSwitchingOrg.getPhonebookEntry().getMyChartBrandName();

        String alertMessage;
        IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        // The message names the org in both cases; the wording depends on whether terms are
        // accepted.
        if (myChartRefComponentAPI != null && myChartRefComponentAPI.isTermsAccepted()) {
            alertMessage = getResources().getString(R.string.wp_login_organization_change_message, myChartServerName);
        } else {
            alertMessage = getResources().getString(R.string.wp_deep_link_wrong_org_selection_message, myChartServerName);
        }

        AlertUtil.AlertDialogFragment orgChangedDialogFragment = AlertUtil.create(context, null, getResources().getString(R.string.wp_login_organization_change_title), alertMessage, true);
        orgChangedDialogFragment.setOkButton(context, null);

        // Added on the parent manager, unlike the other alerts, and allowing state loss.
        getParentFragmentManager().beginTransaction().add(orgChangedDialogFragment, null).commitAllowingStateLoss();
        scrollToOrgPage(warnUponSwitchingOrgId);
        _loginModel.setOrgIdToWarnUponSwitching(null);
    }

    /**
     * Once the phonebook is no longer loading, a stored auto-start org is handled as an org-select
     * deep link with warning on.
     */
    private void onPhonebookDataLoaded() {
        if (_loginModel._loadingStatus == LiveModel.LoadingStatus.LOADING) {
            return;
        }
        String autoStartLoginOrgId = _loginModel.getAutoStartLoginOrgId();
        if (StringUtils.isBlank(autoStartLoginOrgId)) {
            return;
        }
        handleOrgSelectDeepLink(autoStartLoginOrgId, true);
    }

    /**
     * Called when the user selects an Org (or pages to a different Org in the ViewPager2).
     *
     * @param org The newly selected Organization
     */
    private void onOrgSelected(OrganizationLogin org) {
        // The activity is cast to PreloginActivity, so this fragment must be hosted by one.
        PreloginActivity activity = (PreloginActivity) getActivity();

        // Set status bar color
        LoginFragmentKt.setStatusBarColor(this, org);

        if (org != null) {
            _manageOrgButton.setThemeOverride(org.getLoginTheme());
            // On an org card the left arrow is disabled only at the first favorite and the right
            // is always enabled, since the add card follows. On the add card the right is disabled
            // and the left enabled.
            int position = _loginModel.getFavoritedOrgs(getContext()).indexOf(org);
            _leftArrow.setDisabled(position == 0);
            _rightArrow.setDisabled(false);
        } else {
            if (activity != null) {
                activity.setStatusBarColor(getDefaultTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.STATUS_BAR_TINT_COLOR));
            }
            _rightArrow.setDisabled(true);
            _leftArrow.setDisabled(false);
        }

        updateBackground(org);
        _manageOrgButton.setIcon(ContextCompat.getDrawable(requireContext(), R.drawable.wp_pencil));
        setUpIndicatorDots(org);
    }

    /**
     * Sets up the background for the given organization, or the default background if there is none.
     *
     * @param org The organization for which the background is drawn.
     */
    private void updateBackground(OrganizationLogin org) {
        // An org uses its theme's header color and background image; the add card uses the default
        // bar tint faded by 10 and no image.
        if (org != null) {
            setUpBackground(org.getLoginTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_BACKGROUND_COLOR), org.getBackgroundImage());
        } else {
            setUpBackground(OrganizationLoginHelper.getFadedColor(getDefaultTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.BAR_TINT_COLOR), 10), null);
        }
    }

    /**
     * Toggles between editting the Organization cards and viewing them normally
     */
    private void toggleEditMode() {
        // Flips edit mode, swapping the manage button's text and icon, and tells every visible
        // card. The add button appears in edit mode except on the add card.
        final Context context = getContext();
        if (context == null)
            return;

        if (_isEditingOrgs) {
            _manageOrgButton.setText(context.getString(R.string.wp_login_manage_organizations));
            _manageOrgButton.setIcon(ContextCompat.getDrawable(requireContext(), R.drawable.wp_pencil));
            _isEditingOrgs = false;
            _addOrgButton.setVisibility(View.GONE);
        } else {
            _manageOrgButton.setText(context.getString(R.string.wp_login_manage_organizations_done));
            _manageOrgButton.setIcon(ContextCompat.getDrawable(requireContext(), R.drawable.wp_checkmark));
            _addOrgButton.setVisibility(_currentPageIsAddOrg ? View.GONE : View.VISIBLE);
            _isEditingOrgs = true;

        }
        for (Fragment f : getVisibleFragments()) {
            if (f instanceof OrgFragment) {
                ((OrgFragment) f).toggleEditMode(_isEditingOrgs);
            }
        }
    }

    /**
     * Opens preferences only when the host exists and app lock is enabled; otherwise the menu item
     * does nothing.
     */
    private void launchAppPreferences() {
        IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        IAuthenticationComponentHostingApplication hostingApplication = IAuthenticationComponentHostingApplication.getInstance();
        if (myChartRefComponentAPI != null && hostingApplication != null && myChartRefComponentAPI.isAppLockEnabled(requireContext())) {
            startActivity(myChartRefComponentAPI.getPreferencesIntent(getContext()));
        }
    }

    /**
     * The main activity starts in a fresh task with the old task cleared, then this activity
     * finishes, so back cannot return to login.
     */
    private void launchMainActivity(IDeepLink deepLink) {
        IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (myChartRefComponentAPI != null) {
            Intent intent = myChartRefComponentAPI.getMainActivityIntent(getContext(), deepLink);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            requireActivity().finish();
        }
    }

    /**
     * Opens org selection only when the host exists and app lock is enabled; all auto-launch paths
     * above pass through this check.
     */
    private void launchOrgSelection() {
        IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        IAuthenticationComponentHostingApplication hostingApplication = IAuthenticationComponentHostingApplication.getInstance();
        if (hostingApplication != null && myChartRefComponentAPI != null && myChartRefComponentAPI.isAppLockEnabled(requireContext())) {
            startActivity(hostingApplication.getOrgSelectionIntent(getContext()));
        }
    }

    /**
     * Re-observes the organizations while the fragment is visible
     */
    private void updateOrgData() {
        // Observation is renewed only while visible, with this fragment as owner and observer.
        if (isVisible()) {
            _loginModel.getOrganizations(getContext()).observe(this, this);
        }
    }

    /**
     * Updates data for all orgs
     */
    public void updateOrgFragments() {
        for (Fragment f : getVisibleFragments()) {
            if (f instanceof OrgFragment) {
                ((OrgFragment) f).populateViews();
            }
        }
    }

    private final OnBackPressedCallback _backPressedCallback = new OnBackPressedCallback(false) {
        @Override
        public void handleOnBackPressed() {
            // Intentionally do nothing.
            // Blocks back navigation while the loading indicator is shown.
        }
    };

    private void DEBUGIncrementTheBackgroundImage() {
    }

    /**
     * Spins the logo and advances the debug background image
     *
     * @param v the clicked view
     */
    private void onLogoClicked(View v) {
        // Spins the logo a full turn around its center over 300 ms with an easing interpolator.
        RotateAnimation anim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setInterpolator(new FastOutSlowInInterpolator());
        anim.setDuration(300);
        _myChartByEpicLogo.startAnimation(anim);
        DEBUGIncrementTheBackgroundImage();
    }

    public void setPreselectedOrgId(String orgId) {
        _preselectedOrgId = orgId;
    }

    /**
     * Stores the event statically so it can be handed over before an instance resumes; onResume
     * replays and clears it.
     */
    public static void setPendingLoginEvent(Intent pendingLoginEvent) {
        LoginFragment.pendingLoginEvent = pendingLoginEvent;
    }

    public void setShouldShowOrgNotFoundPopupAfterOnboardingCompleted(boolean value) {
        this._shouldShowOrgNotFoundPopupAfterEULAAccepted = value;
    }

    /**
     * Returns the first visible card whose isCorrectOrgId accepts the ID, or null for a null ID or
     * no visible match.
     */
    private OrgFragment getOrgFragment(String orgID) {
        OrgFragment orgFragment = null;

        if (orgID == null) {
            return orgFragment;
        }
        for (Fragment f : getVisibleFragments()) {
            if (f instanceof OrgFragment) {
                if (((OrgFragment) f).isCorrectOrgId(orgID)) {
                    orgFragment = (OrgFragment) f;
                    break;
                }
            }
        }
        return orgFragment;
    }


    /**
     * Scrolls the indicator dots so that the dot of the current org is visible
     */
    private final ViewTreeObserver.OnGlobalLayoutListener _dotListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        // Scrolls the dot strip so the dot of the org the dots were built for starts at the left.
        // On the add card (null org) nothing scrolls; if the org is no longer a favorite, indexOf
        // gives -1, getChildAt returns null and nothing scrolls.
        @Override
        public void onGlobalLayout() {
            if (getContext() == null) {
                return;
            }
            final View view;

            if (_dotsSetUpForOrg != null) {
                int position = _loginModel.getFavoritedOrgs(getContext()).indexOf(_dotsSetUpForOrg);
                view = _indicatorDots.getChildCount() > position ?
                      _indicatorDots.getChildAt(position) :
                      null;
            } else {
                view = null;
            }
            if (view != null && _indicatorDotsParent != null) {
                _indicatorDotsParent.scrollTo((int) view.getX(), 0);
            }
        }
    };
}
