package com.brivitra.patientengagement.core.mychartweb;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.webkit.CookieManager;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.cache.WebViewDeepCache;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;
import com.brivitra.patientengagement.core.webview.CoreWebViewClient;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Session Manager which manages the currently persisted state of backend web sessions
 */
public class WebSessionManager {

    private boolean jumpCreationLock;
    private UserContext userContext;
    private PatientContext patientContext;
    private EncounterContext encounterContext;
    private static WebSessionManager instance;

    private WebView webView;

    private String logoutUrl;
    private String sessionKey;
    private boolean pendingCleanup;
    private boolean resetScheduled;
    private int requestGeneration;
    private AtomicBoolean suspended;

    private WeakReference contextRef;

    /**
     * Keep-alive delay in milliseconds.
     */
    private static long timeoutMillis = 30000;

    private static boolean directUrlCacheDisabled;

    private List listeners;

    private LinkedList<WebSessionEvent> eventQueue;
    private WebSessionEvent currentEvent;

    private Handler handler;

    /**
     * Updates the user context of the session manager.
     * This does not create a new session or renew the timeout.
     *
     * @param userContext
     * @param patientContext
     * @param encounterContext
     */
    public static void updateUserContext(UserContext userContext, PatientContext patientContext, EncounterContext encounterContext) {
        getInstance().applyUserContext(userContext, patientContext, encounterContext);
    }

    /**
     * Internal implementation for updateUserContext.  This will simply update the
     * internal contexts if the user and patient are the same as the current context.
     * The session will be reset if either patient or user context are different
     *
     * @param userContext
     * @param patientContext
     * @param encounterContext
     */
    private synchronized void applyUserContext(UserContext userContext, PatientContext patientContext, EncounterContext encounterContext) {
        //Without both a user and patient context, start over...
        if (this.userContext == null || this.patientContext == null) {
            resetSessionFully();
            return;
        }

        //If this is a different user or patient, clear and load fresh session...
        if (userContext.isSameUser(this.userContext) && patientContext.isSamePatient(this.patientContext)) {
            this.encounterContext = encounterContext;
        } else {
            resetSessionFully();
        }
    }

    /**
     * Queues a web session context switch to the given contexts.
     *
     * @param context
     * @param userContext
     * @param patientContext
     * @param encounterContext
     */
    public static void queueSessionUpdate(Context context, UserContext userContext, PatientContext patientContext, EncounterContext encounterContext) {
        getInstance().enqueueEvent(context, WebSessionEvent.createSwitchContextEvent(userContext, patientContext, encounterContext));
    }

    /**
     * Queues a web session context switch to the given contexts.
     *
     * @param context
     * @param userContext
     * @param patientContext
     * @param encounterContext
     */
    public static void queueContextSwitch(Context context, UserContext userContext, PatientContext patientContext, EncounterContext encounterContext) {
        getInstance().enqueueEvent(context, WebSessionEvent.createSwitchContextEvent(userContext, patientContext, encounterContext));
    }

    /**
     * Clears the current session and cookies, then queues a fresh initialization.
     *
     * @param context
     * @param userContext
     * @param patientContext
     * @param encounterContext
     */
    public static void endSession(final Context context, final UserContext userContext, final PatientContext patientContext, final EncounterContext encounterContext) {

        //stop any in-flight session activity..
        List waitingListeners = getInstance().listeners;
        getInstance().resetSessionState();

        //clear singleton to make sure nothing modifies
        //the session after unset..
        instance = null;
        getInstance().pendingCleanup = true;
        getInstance().listeners.addAll(waitingListeners);

        //Clear cookie state..
        CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
            // Runs once cookie removal finishes. getInstance() here is the manager in place at
            // that time, not necessarily the one created above.
            @Override
            public void onReceiveValue(Boolean value) {

                //queue up a fresh initialization...
                WebSessionEvent evt = WebSessionEvent.createInitEvent(userContext, patientContext, encounterContext);
                getInstance().enqueueEvent(context, evt);
                // Cleared only after the init event is queued, so addListener cannot report idle
                // between cookie removal and the start of the new session.
                getInstance().pendingCleanup = false;
            }
        });
    }

    /**
     * Queues a session event for the current session, if there is one.
     */
    public static void queueCurrentSession(Context context) {
        //skip call if no current session...
        if (hasUserSession()) {
            WebSessionEvent evt = WebSessionEvent.createKeepAliveEvent(getInstance().userContext,
                    getInstance().patientContext, getInstance().encounterContext);
            getInstance().enqueueEvent(context, evt);
        }
    }

    /**
     * Queues a session event for the current session when the given contexts
     * differ from the current session's contexts.
     * <p>
     * Note: If there is no current session, this will not create a new session.
     *
     * @param context
     */
    private synchronized void updateSessionIfChanged(Context context, UserContext currentUserContext, PatientContext currentPatientContext, EncounterContext currentEncounterContext) {

        // The encounter is resolved from the other contexts before comparing, so that an encounter
        // carried in the patient or user context is not treated as a change.
        if (currentEncounterContext == null) {
            //see if one of the contexts is an encounter context
            if (currentPatientContext instanceof EncounterContext) {
                currentEncounterContext = (EncounterContext)currentPatientContext;
            } else if (currentUserContext instanceof EncounterContext) {
                currentEncounterContext = (EncounterContext)currentUserContext;
            }
        }

        // This refreshes the existing session with the current contexts; it never creates a
        // session.
        if (hasUserSession() && isContextChanged(currentUserContext, currentPatientContext, currentEncounterContext)) {
            enqueueEvent(context, WebSessionEvent.createKeepAliveEvent(userContext, patientContext, encounterContext));
        }
    }

    /**
     * Call this to update the in-memory state of the session according to the current
     * foreground session.
     *
     * @param context
     * @param userContext
     * @param patientContext
     * @param encounterContext
     */
    public static void updateSessionState(Context context, UserContext userContext, PatientContext patientContext, EncounterContext encounterContext) {
        getInstance().updateSessionIfChanged(context, userContext, patientContext, encounterContext);
    }

    /**
     * Sets the current session to the given contexts and session key, queues
     * a logout setup if no logout URL is known and restarts the keep alive timer.
     */
    public static void setCurrentSession(Context context, UserContext userContext, PatientContext patientContext, EncounterContext encounterContext, String sessionKey) {
        getInstance().applyCurrentSession(context, userContext, patientContext, encounterContext, sessionKey);
    }

    private synchronized void applyCurrentSession(Context context, UserContext userContext, PatientContext patientContext, EncounterContext encounterContext, String sessionKey) {
        // An encounter context may arrive as the patient or user argument. The patient is checked
        // before the user, and the same rule is used in the other places that accept contexts.
        if (encounterContext == null) {
            //see if one of the contexts is an encounter context
            if (patientContext instanceof EncounterContext) {
                encounterContext = (EncounterContext) patientContext;
            } else if (userContext instanceof EncounterContext) {
                encounterContext = (EncounterContext) userContext;
            }
        }

        setSessionContexts(userContext, patientContext, encounterContext, sessionKey);

        // A logout URL is fetched only once per session; setSessionContexts clears it whenever the
        // contexts change, which makes the next call queue a new fetch.
        if (userContext != null) {
            if (logoutUrl == null) {
                enqueueEvent(context, WebSessionEvent.createSetUpLogoutEvent(userContext, patientContext, encounterContext));
            }
            startTimeout(context);
        }
    }

    /**
     * Clears the user and patient context of the current instance, if any.
     */
    public static void clearUserAndPatientContext() {
        // Uses the field directly so that calling this does not create an instance.
        if (instance == null) {
            return;
        }

        instance.userContext = null;
        instance.patientContext = null;
    }

    /**
     * Checks if the current session exists and is for the given contexts
     *
     * @param userContext
     * @param patientContext
     * @return
     */
    static boolean isSessionCurrent(UserContext userContext, PatientContext patientContext, EncounterContext encounterContext, boolean skipReload) {

        //Skip reload if we've been instructed to do so...
        if (skipReload) {
            return false;
        }

        if (!isDirectUrlAvailable(userContext)) {
            return false;
        }

        if (!hasUserSession()) {
            return false;
        }

        if (encounterContext == null) {
            //see if one of the contexts is an encounter context
            if (patientContext instanceof EncounterContext) {
                encounterContext = (EncounterContext) patientContext;
            } else if (userContext instanceof EncounterContext) {
                encounterContext = (EncounterContext) userContext;
            }
        }

        return !getInstance().isContextChanged(userContext, patientContext, encounterContext);
    }

    /**
     * Locks jump creation and stops the keep alive timer.
     */
    public static void resetWebSessions() {
        getInstance().lockJumpCreation();
    }

    /**
     * Besides locking, this cancels the pending keep-alive. While locked, setUpLogout and the
     * non-custom paths of fireWebView report failure.
     */
    private synchronized void lockJumpCreation() {
        this.jumpCreationLock = true;
        handler.removeCallbacks(timeoutRunnable);
    }

    /**
     * Created lazily. endSession sets instance to null, so the next call here creates a new
     * manager with an empty queue and no session.
     */
    private static WebSessionManager getInstance() {
        if (instance == null) {
            instance = new WebSessionManager();
        }
        return instance;
    }

    /**
     * Has current user session
     *
     * @return
     */
    public static boolean hasUserSession() {
        return getInstance().userContext != null;
    }

    /**
     * Returns if a MO Direct URL is available to use
     */
    public static boolean isDirectUrlAvailable(OrganizationContext organizationContext) {
        if (organizationContext == null) {
            return false;
        }

        IPEOrganization organization = organizationContext.getOrganization();
        return organization != null
                && organization.isFeatureAvailable(SupportedFeature.MO_DIRECT_URL);
    }

    /**
     * Returns the current logged in user context
     *
     * @return
     */
    public static UserContext getUserContext() {
        return getInstance().userContext;
    }

    /**
     * Returns the current logged in PatientContext
     *
     * @return
     */
    public static PatientContext getPatientContext() {
        return getInstance().patientContext;
    }

    /**
     * Returns the current EncounterContext
     *
     * @return
     */
    public static EncounterContext getEncounterContext() {
        return getInstance().encounterContext;
    }

    /**
     * Returns if there is currently a jump creation lock
     *
     * @return true if locked, otherwise false
     */
    public static boolean isJumpCreationLocked() {
        return getInstance().jumpCreationLock;
    }


    /**
     * Clears the jump creation lock
     */
    public static void unlockJumpCreation() {
        getInstance().clearJumpCreationLock();
    }

    /**
     * Clears the jump creation lock
     */
    private synchronized void clearJumpCreationLock() {
        this.jumpCreationLock = false;
    }

    /**
     * Clears the logout URL of the current instance, if any.
     */
    public static void clearLogoutUrl() {
        if (instance == null) {
            return;
        }

        instance.logoutUrl = null;
    }

    /**
     * Sets the timeout value for the web session manager.
     * <p>
     * Note - The Web session is set to a default 30 seconds.
     *
     * @param seconds the number of seconds
     */
    public static void setTimeoutSeconds(long seconds) {
        //Sanitize the timeout seconds between 1 and 60
        if (seconds < 1) {
            seconds = 1;
        } else if (seconds > 60) {
            seconds = 60;
        }
        WebSessionManager.timeoutMillis = seconds * 1000;
    }

    /**
     * Prevents direct URLs from being cached after they are fetched.
     */
    public static void disableDirectUrlCache() {
        WebSessionManager.directUrlCacheDisabled = true;
    }

    /**
     * Wait for the current session manager to be idle.  Idle means that there is no
     * activity or request for a keep alive event.
     *
     * @param listener listener to call when the session is available
     */
    public static void waitForSessionIdle(IWebSessionEventListener listener) {
        getInstance().addListener(listener, true);
    }

    /**
     * Waits until no session events are pending.
     *
     * @param listener listener to call when the session is available
     */
    public static void waitForSession(IWebSessionEventListener listener) {
        waitForSessionWith(listener, false);
    }

    /**
     * Also waits for the session to be available with the specified behavior
     *
     * @param listener      listener to call when request is complete
     * @param kickOffTimers if true, schedules a full session reset unless one is already scheduled
     */
    public static void waitForSessionWith(IWebSessionEventListener listener, boolean kickOffTimers) {
        getInstance().addListener(listener, kickOffTimers);
    }

    /**
     * Events run one at a time. If nothing is in flight the event starts now; otherwise it waits
     * in eventQueue and processNextEvent starts it when the current one completes. Events whose
     * user context has no MO direct URL feature are dropped without any callback.
     */
    private synchronized void enqueueEvent(Context context, WebSessionEvent evt) {
        //safety for direct URL not accessible
        if (!isDirectUrlAvailable(evt.getUserContext())) {
            return;
        }

        if(currentEvent == null) {
            currentEvent = evt;
            startEventProcessing(context);
        } else {
            //make sure to drop repeated switch context events...
            if(eventQueue.size() > 0 && evt.getEventType() == WebSessionEvent.SessionEventType.SWITCH_CONTEXT) {
                WebSessionEvent lastEvent = eventQueue.getLast();
                if(lastEvent.getEventType() == WebSessionEvent.SessionEventType.SWITCH_CONTEXT) {
                    eventQueue.removeLast();
                }
            }
            eventQueue.addLast(evt);
        }
    }

    /**
     * A listener is answered at once, with true, only when no event is running or queued and no
     * cookie cleanup is pending. Otherwise it is held weakly, so a caller that goes away is never
     * called back.
     */
    private synchronized void addListener(IWebSessionEventListener listener, boolean kickOffTimers) {

        //If nothing is pending, then immediately handle callback
        if(currentEvent == null && eventQueue.size() == 0 && !pendingCleanup) {
            listener.onComplete(true);
        } else {
            listeners.add(new WeakReference(listener));

            //If we need to kick off timers and one is not already scheduled, schedule one.
            if(!resetScheduled && kickOffTimers) {
                resetScheduled = true;
                handler.postDelayed(resetRunnable, 2000);
            }
        }
    }

    /**
     * Suspends web sessions
     */
    public static void suspendWebSessions() {
        getInstance().suspend();
    }

    /**
     * Marks web sessions as suspended
     */
    private synchronized void suspend() {
        if (!suspended.get()) {
            suspended.set(true);
        }
    }

    private WebSessionManager() {
        this.suspended = new AtomicBoolean(false);
        this.requestGeneration = 0;
        this.eventQueue = new LinkedList<>();
        this.handler = new Handler();
        this.listeners = new ArrayList();
        //keep alive timer and full reset runnables
        timeoutRunnable = new Runnable() {
            // Fires timeoutMillis after startTimeout. It queues a keep-alive only while a context
            // is still reachable, a session exists and the user has not timed out. Otherwise it
            // does nothing, and no new timer is set.
            @Override
            public void run() {
                Context context = (Context) contextRef.get();
                IPEUser user = userContext != null ? userContext.getUser() : null;

                if (user == null) {
                    return;
                }

                if (context != null && hasUserSession() && !user.isTimeout()) {
                    WebSessionEvent evt = WebSessionEvent.createKeepAliveEvent(userContext, patientContext, encounterContext);
                    enqueueEvent(context, evt);
                }
            }
        };

        resetRunnable = new Runnable() {
            @Override
            public void run() {
                resetSessionFully();
            }
        };
    }

    /**
     * Runs after each event completes, whether it succeeded or failed. Any pending reset from
     * addListener is cancelled here because the queue is still making progress. Listeners are
     * notified only once the queue is empty.
     */
    private synchronized void processNextEvent(Context context) {
        currentEvent = null;
        handler.removeCallbacks(resetRunnable);
        resetScheduled = false;

        if(eventQueue.size() > 0) {
            currentEvent = eventQueue.removeFirst();
            startEventProcessing(context);
        } else {
            notifyListeners();
        }
    }

    /**
     * Walks backwards so that removing entry index does not shift the entries still to be visited.
     * Every entry is removed, and entries whose listener has been garbage collected are dropped
     * without a call.
     */
    private void notifyListeners() {
        for (int index=listeners.size() - 1; index >= 0; index--) {
            IWebSessionEventListener listener = (IWebSessionEventListener) ((WeakReference)listeners.get(index)).get();
            listeners.remove(index);

            if (listener != null) {
                listener.onComplete(true);
            }
        }
    }

    private void startEventProcessing(final Context context) {

        //wrap chaining listener for all operations in this manager
        IWebSessionEventListener l = new IWebSessionEventListener() {
            @Override
            public void onComplete(boolean success) {

                //Regardless of success or fail at the time of this call, always
                //try to process the next event...
                processNextEvent(context);
            }
        };

        UserContext userContext = currentEvent.getUserContext();
        PatientContext patientContext = currentEvent.getPatientContext();
        EncounterContext encounterContext = currentEvent.getEncounterContext();

        switch (currentEvent.getEventType()) {
            case INIT_SESSION:
                initSession(context, userContext, patientContext, encounterContext, l);
                break;
            case SWITCH_CONTEXT: {
                switchContext(context, userContext, patientContext, encounterContext, l);
                break;
            }
            case CLEANUP_SESSION: {
                performLogout(context, userContext, patientContext, encounterContext, l, false);
                break;
            }
            case KEEP_ALIVE: {
                handleKeepAlive(context, userContext, patientContext, encounterContext, l);
                break;
            }
            case SET_UP_LOGOUT: {
                setUpLogout(userContext, patientContext, encounterContext, l);
                break;
            }
            default:
                break;
        }
    }

    /**
     * If the contexts are unchanged the switch completes at once with true. With no current
     * session it only logs in. Otherwise it logs out the current contexts and then logs in the new
     * ones; the login runs whether the logout succeeded or not.
     */
    private void switchContext(final Context context, final UserContext userContext, final PatientContext patientContext, final EncounterContext encounterContext, final IWebSessionEventListener listener) {
        if (isContextChanged(userContext, patientContext, encounterContext)) {
            //user, patient or encounter context has changed, so we need to switch the session

            //If we have no session, just need to set up
            if (this.userContext == null) {

                initSession(context, userContext, patientContext, encounterContext, new IWebSessionEventListener() {
                    @Override
                    public void onComplete(boolean success) {
                        if (listener != null) {
                            listener.onComplete(success);
                        }
                    }
                });
            } else {

                //This will logout and create a new session...
                performLogout(context, this.userContext, this.patientContext, this.encounterContext, new IWebSessionEventListener() {
                    @Override
                    public void onComplete(boolean success) {
                        initSession(context, userContext, patientContext, encounterContext, new IWebSessionEventListener() {
                            @Override
                            public void onComplete(boolean success) {
                                if (listener != null) {
                                    listener.onComplete(success);
                                }
                            }
                        });
                    }
                }, true);
            }

        } else {
            if (listener != null) {
                listener.onComplete(true);
            }
        }
    }

    /**
     * Cached direct URLs and the logout URL belong to the old session, so they are cleared before
     * the new login.
     */
    private void initSession(final Context context, final UserContext userContext, final PatientContext patientContext, final EncounterContext encounterContext, final IWebSessionEventListener listener) {
        this.logoutUrl = null;
        WebSessionModeEnum.clearCachedDirectUrls();

        fireWebViewWithMode(context, userContext, patientContext, encounterContext, WebSessionModeEnum.INIT_MODE, false, new IFireWebViewListener() {
            @Override
            public void onWebViewResult(boolean success, String url) {
                // Any pending keep-alive is cancelled. On success a new timer is started from now,
                // and on failure no timer is started at all.
                handler.removeCallbacks(timeoutRunnable);
                if (success) {
                    setSessionContexts(userContext, patientContext, encounterContext, url);
                    WebSessionEvent evt = WebSessionEvent.createSetUpLogoutEvent(userContext, patientContext, encounterContext);
                    enqueueEvent(context, evt);
                    startTimeout(context);
                } else {
                    setSessionContexts(null, null, null, null);
                }

                if (listener != null) {
                    listener.onComplete(success);
                }
            }
        });
    }

    /**
     * A null user, or any change of user, patient or encounter, first wipes the session key,
     * logout URL and cached direct URLs, so nothing from the previous session is reused. Passing
     * all nulls is the way to end a session.
     */
    private void setSessionContexts(UserContext userContext, PatientContext patientContext, EncounterContext encounterContext, String sessionKey) {

        if (userContext == null || isContextChanged(userContext, patientContext, encounterContext)) {
            //set up a new session...
            this.userContext = null;
            this.patientContext = null;
            this.encounterContext = null;
            this.sessionKey = null;
            this.logoutUrl = null;
            WebSessionModeEnum.clearCachedDirectUrls();
        }

        if (encounterContext == null) {
            //see if one of the contexts is an encounter context
            if (patientContext instanceof EncounterContext) {
                encounterContext = (EncounterContext) patientContext;
            } else if (userContext instanceof EncounterContext) {
                encounterContext = (EncounterContext) userContext;
            }
        }

        this.userContext = userContext;
        this.patientContext = patientContext;
        this.encounterContext = encounterContext;
        this.sessionKey = sessionKey;
    }

    /**
     * The session key is captured before the contexts are cleared at the end of this method. A
     * failed logout uses it to find the origin and re-enable that organization.
     */
    private void performLogout(final Context context, final UserContext userContext, final PatientContext patientContext, final EncounterContext encounterContext, final IWebSessionEventListener listener, final boolean keepCommunityOrgOpen) {

        this.handler.removeCallbacks(timeoutRunnable);
        final String currSessionKey = sessionKey;
        ArrayList<Parameter> parameters = new ArrayList<Parameter>();

        if (keepCommunityOrgOpen) {
            parameters.add(new Parameter("skipCommunityLogout", "1"));
        }

        // A logout clears the jump creation lock before it starts, so later logins are not
        // blocked.
        clearJumpCreationLock();
        fireWebView(context, userContext, patientContext, encounterContext,
                WebSessionModeEnum.LOGOUT, true, new IFireWebViewListener() {
                    @Override
                    public void onWebViewResult(boolean success, String url) {
                        if (!success) {
                            String baseUrl = WebUtil.getOrigin(currSessionKey);
                            if (!StringUtils.isBlank(baseUrl)) {
                                IMyChartRefComponentAPI myChartRefApi = (IMyChartRefComponentAPI) ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
                                if (myChartRefApi != null) {
                                    myChartRefApi.clearCookies(baseUrl, true);
                                }
                            }
                        }
                        if (listener != null) {
                            listener.onComplete(success);
                        }
                    }
                }, null, parameters);

        // The local session is cleared as soon as the logout has been started, without waiting for
        // its result.
        setSessionContexts(null, null, null, null);
    }

    /**
     * Fetches and stores the logout redirect URL. It reports false when jump creation is locked,
     * when there is no application API or patient, when sessions are suspended, or when the server
     * returns a blank URL.
     */
    private void setUpLogout(final UserContext userContext, final PatientContext patientContext, final EncounterContext encounterContext, final IWebSessionEventListener listener) {
        if (jumpCreationLock) {
            listener.onComplete(false);
            return;
        }
        IWebService webService;
        IApplicationComponentAPI api = (IApplicationComponentAPI) ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (api == null || !api.hasPatient() || suspended.get()) {
            listener.onComplete(false);
            return;
        }

        MyChartWebArgs args = new MyChartWebArgs(userContext, patientContext, encounterContext, WebSessionModeEnum.LOGOUT.getMode(), new ArrayList<Parameter>());
        webService = WebSessionWebServiceAPI.createMobileJumpWebService(args);
        if (webService != null) {
            webService.setCompleteListener(new OnWebServiceCompleteListener<GetMyChartUrlResponse>() {
                @Override
                public void onWebServiceComplete(GetMyChartUrlResponse response) {
                    if (!StringUtils.isBlank(response.getRedirectURL())) {
                        logoutUrl = response.getRedirectURL();
                        listener.onComplete(true);
                    } else {
                        listener.onComplete(false);
                    }
                }
            }).setErrorListener(new OnWebServiceErrorListener() {
                @Override
                public void onWebServiceError(WebServiceFailedException e) {
                    listener.onComplete(false);
                }
            }).run();
        } else {
            listener.onComplete(false);
        }
    }

    private void fireWebView(final Context context, final UserContext userContext,
                             final PatientContext patientContext, final EncounterContext encounterContext,
                             final WebSessionModeEnum mode, boolean useCachedData, final IFireWebViewListener listener,
                             final String customUrl, ArrayList<Parameter> parameters) {
        // Taken before any early return, so every call, even one that fails at once, makes replies
        // from all earlier requests stale in loadUrlIfCurrent and postUrlIfCurrent.
        final int generation = ++requestGeneration;

        IApplicationComponentAPI api = (IApplicationComponentAPI) ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (api == null || !api.hasPatient() || suspended.get()) {
            listener.onWebViewResult(false, null);
            return;
        }

        // Only one WebView exists at a time, so any page still loading for an earlier request is
        // stopped and torn down first. Errors during teardown are ignored.
        if (webView != null) {
            try {
                webView.stopLoading();
                webView.destroy();
            } catch (Exception e) {
                //Do nothing
            }
            webView = null;
        }
        // The application context is used so the WebView does not keep an Activity alive.
        webView = new WebView(context.getApplicationContext());

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(false);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        settings.setCacheMode(-1); // Use the default caching strategy (-1)

        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new CoreWebViewClient() {
            // Several callbacks below can fire for the same load, for example an HTTP error
            // followed by onPageFinished. This flag makes sure the listener hears only the first
            // result.
            private boolean resultReported = false;
            private String currentUrl = null;

            private void reportResult(boolean success) {
                if (!resultReported && listener != null) {
                    resultReported = true;
                    listener.onWebViewResult(success, currentUrl);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Uri uri = Uri.parse(url);

                if (uri != null) {
                    boolean result = false;

                    // Success means the final page's last path segment matches one of the mode's
                    // expected segments, compared case-insensitively.
                    if (mode.getLastPathSegments() != null) {
                        for (String segment : mode.getLastPathSegments()) {
                            if (matchesPathSegment(uri, segment)) {
                                result = true;
                            }
                        }
                    }

                    // A page ending in an ignored segment is treated as an intermediate redirect.
                    // No result is reported and the view stays alive so the next page can finish.
                    if (mode.getIgnorePathSegments() != null) {
                        for (String segment : mode.getIgnorePathSegments()) {
                            if (matchesPathSegment(uri, segment)) {
                                return;
                            }
                        }
                    }

                    reportResult(result);

                    view.destroy();
                } else {
                    reportResult(false);
                    view.destroy();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                this.currentUrl = url;
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);

                // Detect if the site pushes us into an error page
                if (currentUrl != null
                        && request.getUrl() != null
                        && request.getUrl().getPath() != null
                        && request.getUrl().getPath().equalsIgnoreCase(currentUrl)
                        && (errorResponse.getStatusCode() == 404 || errorResponse.getStatusCode() == 500)
                ) {
                    reportResult(false);
                }
            }

            // Returning true tells WebView the crash was handled, so the app process is not
            // killed. The listener gets false.
            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                reportResult(false);

                if (view != null) {
                    view.destroy();
                }

                return true;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Serves stored responses from WebViewDeepCache when it has one and otherwise
                // loads normally.
                WebResourceResponse cachedResponse = WebViewDeepCache.getCachedResponse(request, false);
                return cachedResponse != null ? cachedResponse : super.shouldInterceptRequest(view, request);
            }
        });

        // Precedence: a custom URL always loads, even while jump creation is locked. After that
        // the lock fails the request, then the cached-data path is used, and otherwise a fresh
        // login token is requested.
        if (!StringUtils.isBlank(customUrl)) {
            loadUrlIfCurrent(customUrl, HttpHeaderFieldsManager.getInstance().getHeaders(), generation);
        } else if (jumpCreationLock) {
            listener.onWebViewResult(false, null);
        } else if (useCachedData) {
            // A cached direct URL skips the server round trip. When no URL is cached and the user
            // is idle, the request fails instead of fetching one.
            if (mode.hasCachedDirectUrl()) {
                loadUrlIfCurrent(mode.getCachedRedirectURL(), HttpHeaderFieldsManager.getInstance().getHeaders(), generation);
            } else if (api.isUserIdle()) {
                listener.onWebViewResult(false, null);
            } else {
                if (parameters == null) {
                    parameters = new ArrayList<>();
                }

                IWebService webService = WebSessionWebServiceAPI.createMobileJumpWebService(new MyChartWebArgs(userContext, patientContext, encounterContext, mode.getMode(), parameters));
                if (webService != null) {
                    webService.setCompleteListener(new OnWebServiceCompleteListener<GetMyChartUrlResponse>() {
                        @Override
                        public void onWebServiceComplete(GetMyChartUrlResponse response) {
                            if (StringUtils.isBlank(response.getRedirectURL())) {
                                listener.onWebViewResult(false, null);
                            } else {
                                // disableDirectUrlCache() turns off caching for the rest of the
                                // process; the flag is never reset to false.
                                if (!directUrlCacheDisabled) {
                                    //Cache the response to not check server again
                                    mode.cacheDirectUrl(response.getRedirectURL());
                                }
                                loadUrlIfCurrent(response.getRedirectURL(), HttpHeaderFieldsManager.getInstance().getHeaders(), generation);
                            }
                        }
                    }).setErrorListener(new OnWebServiceErrorListener() {
                        @Override
                        public void onWebServiceError(WebServiceFailedException e) {
                            listener.onWebViewResult(false, null);
                        }
                    }).run();
                } else {
                    listener.onWebViewResult(false, null);
                }
            }
        } else {
            // Note that this method is only used for INIT_MODE. Without cached data, fireWebView
            // makes a network request every time it's called.

            if (api.isUserIdle()) {
                listener.onWebViewResult(false, null);
            } else {
                // A token is not requested while the patient's features are loading or failed to
                // load. A null load status does not block the request.
                if (patientContext != null &&
                        patientContext.getPatient() != null &&
                        patientContext.getPatient().getFeatureLoadStatus() != null &&
                        (patientContext.getPatient().getFeatureLoadStatus() == IAuthenticationComponentAPI.FeatureLoadStatus.LOADING ||
                                patientContext.getPatient().getFeatureLoadStatus() == IAuthenticationComponentAPI.FeatureLoadStatus.FAILED)) {
                    // Features still loading or failed to load
                    listener.onWebViewResult(false, null);
                    return;
                }

                IWebService webService = WebSessionWebServiceAPI.createWebService(new MyChartWebArgs(userContext, patientContext, encounterContext, mode.getMode(), new ArrayList<Parameter>()));
                if (webService != null) {
                    webService.setCompleteListener(new OnWebServiceCompleteListener<GetLoginTokenResponse>() {
                        @Override
                        public void onWebServiceComplete(GetLoginTokenResponse response) {
                            // The redirect URL's prefix is registered with the deep cache before
                            // the page loads, so its responses can be intercepted.
                            WebViewDeepCache.addCacheablePrefixForUrl(response.getRedirectUrl());
                            if (response.isSsoPost()) {
                                postUrlIfCurrent(response.getRedirectUrl(), response.getSsoQuery().getBytes(), generation);
                            } else {
                                loadUrlIfCurrent(response.getRedirectUrl(), HttpHeaderFieldsManager.getInstance().getHeaders(), generation);
                            }
                        }
                    }).setErrorListener(new OnWebServiceErrorListener() {
                        @Override
                        public void onWebServiceError(WebServiceFailedException e) {
                            listener.onWebViewResult(false, null);
                        }
                    }).run();
                } else {
                    listener.onWebViewResult(false, null);
                }
            }
        }
    }

    /**
     * Drops the load when a newer fireWebView or a reset has bumped requestGeneration since this
     * request began, so a late web service reply cannot navigate the WebView that now belongs to a
     * later request.
     */
    private void loadUrlIfCurrent(String url, Map<String, String> headers, final int generation) {
        if (generation != requestGeneration) {
            return;
        }
        if (this.webView != null) {
            this.webView.loadUrl(url, headers);
        }
    }

    /**
     * Same generation guard as loadUrlIfCurrent, for the SSO POST path.
     */
    private void postUrlIfCurrent(final String ptLoginUrl, byte[] ptLoginContent, final int generation) {
        if (generation != requestGeneration) {
            return;
        }
        if (this.webView != null) {
            this.webView.postUrl(ptLoginUrl, ptLoginContent);
        }
    }

    private void fireWebViewWithMode(final Context context, final UserContext userContext,
                                     final PatientContext patientContext, final EncounterContext encounterContext,
                                     final WebSessionModeEnum mode, boolean useCachedData, final IFireWebViewListener listener) {
        fireWebView(context, userContext, patientContext, encounterContext, mode, useCachedData, listener, null, null);
    }

    private boolean matchesPathSegment(Uri uri, String segment) {
        String last = uri.getLastPathSegment();
        if (StringUtils.isBlank(last)) {
            return false;
        }
        return last.equalsIgnoreCase(segment);
    }

    /**
     * Two null contexts count as unchanged, while null against non-null counts as changed. The
     * comparison uses the isSame methods of the argument, not equals, so a comparison that
     * includes the encounter differs from one that only compares user and patient.
     */
    private boolean isContextChanged(UserContext userContext, PatientContext patientContext, EncounterContext encounterContext) {
        return !(userContext == null ? this.userContext == null : userContext.isSameUser(this.userContext))
                || !(patientContext == null ? this.patientContext == null : patientContext.isSamePatient(this.patientContext))
                || !(encounterContext == null ? this.encounterContext == null : encounterContext.isSameEncounter(this.encounterContext));
    }

    /**
     * Two steps: the main keep-alive, then the ASP keep-alive only after the first succeeds. The
     * timer is restarted only when both succeed. Without a user session the event completes at
     * once with true.
     */
    private void handleKeepAlive(final Context context, final UserContext userContext, final PatientContext patientContext, final EncounterContext encounterContext, final IWebSessionEventListener listener) {

        //Only keep alive when there is a user session...
        if (hasUserSession()) {
            fireWebViewWithMode(context, userContext, patientContext, encounterContext, WebSessionModeEnum.KEEP_ALIVE, true, new IFireWebViewListener() {
                @Override
                public void onWebViewResult(boolean success, String url) {
                    if (success) {
                        //After we hit main keep alive, hit the ASP keep alive..
                        fireWebViewWithMode(context, userContext, patientContext, encounterContext, WebSessionModeEnum.KEEP_ALIVE_ASP, true, new IFireWebViewListener() {
                            @Override
                            public void onWebViewResult(boolean success, String url) {
                                if (success) {
                                    // Restarts the timer with the stored weak context. If that
                                    // context has been collected, startTimeout does nothing and
                                    // keep-alives stop.
                                    startTimeout((Context) contextRef.get());
                                }

                                if (listener != null) {
                                    listener.onComplete(success);
                                }
                            }
                        });
                    } else if (listener != null) {
                        listener.onComplete(false);
                    }
                }
            });
        } else {
            //No user session...
            if (listener != null) {
                listener.onComplete(true);
            }
        }
    }

    //<editor-fold desc="Timeout Handler">
    private Runnable timeoutRunnable;
    private Runnable resetRunnable;

    /**
     * Any earlier timer is replaced, so at most one keep-alive is ever pending. An Activity is
     * reduced to its application context so the weak reference does not track a short-lived
     * screen. A null context cancels the timer without starting another.
     */
    private void startTimeout(Context context) {
        this.handler.removeCallbacks(timeoutRunnable);
        if (context != null) {
            if(context instanceof Activity) {
                context = context.getApplicationContext();
            }
            contextRef = new WeakReference(context);
            this.handler.postDelayed(timeoutRunnable, timeoutMillis);
        }
    }
    //</editor-fold>

    //<editor-fold desc="Listener Event">
    private synchronized void resetSessionFully() {
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }

        //clear out other items pending..
        setSessionContexts(null, null, null, null);
        handler.removeCallbacks(timeoutRunnable);
        currentEvent = null;
        eventQueue.clear();
        notifyListeners();
        this.requestGeneration++;
        resetScheduled = false;
        handler.removeCallbacks(resetRunnable);
    }

    /**
     * Like resetSessionFully, but it keeps the contexts and the waiting listeners. It is used just
     * before the singleton is replaced.
     */
    private synchronized void resetSessionState() {
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }

        //clear out other items pending..
        handler.removeCallbacks(timeoutRunnable);
        currentEvent = null;
        eventQueue.clear();
        this.requestGeneration++;
        resetScheduled = false;
        handler.removeCallbacks(resetRunnable);
    }

    /**
     * A listener to be alerted when specific web session event are taken place
     */
    public interface IWebSessionEventListener {
        /**
         * Called when an event is complete
         *
         * @param success
         */
        void onComplete(boolean success);
    }

    private interface IFireWebViewListener {
        void onWebViewResult(boolean success, String url);
    }
    //</editor-fold>

    //<editor-fold desc="Debug Methods">
    public static String getDebugState() {
        return buildDebugString();
    }

    private static synchronized String buildDebugString() {
        StringBuilder sb = new StringBuilder();

        //Session User/Patient/Encounter info
        sb.append("Current Session User: ");
        if (getInstance().userContext != null && getInstance().userContext.getUser() != null) {
            sb.append(getInstance().userContext.getUser().getIdentifier() + "-" + getInstance().userContext.getUser().getNickname());
        } else {
            sb.append("None");
        }

        sb.append("\n");
        sb.append("Current Session Patient: ");
        if (getInstance().patientContext != null && getInstance().patientContext.getPatient() != null) {
            sb.append(getInstance().patientContext.getPatient().getIdentifier() + "-" + getInstance().patientContext.getPatient().getNickname());
        } else {
            sb.append("None");
        }

        sb.append("\n");
        sb.append("Current Session Encounter: ");
        if (getInstance().encounterContext != null && getInstance().encounterContext.getEncounter() != null) {
            sb.append(getInstance().encounterContext.getEncounter().getIdentifier()).append("-");
            UrlType edwUrlType = UrlType.Interconnect;
            String encUrl = getInstance().encounterContext.getEncounter().getWebServiceUrl(edwUrlType);
            // This line reads the patient context without a null check.
            String patUrl = getInstance().patientContext.getPatient().getWebServiceUrl(edwUrlType);
            sb.append(!StringUtils.isBlank(encUrl) ? encUrl : patUrl);
        } else {
            sb.append("None");
        }

        sb.append("\n");
        sb.append("Current Event: ");
        sb.append(getInstance().currentEvent == null ? "NA" : getInstance().currentEvent.getEventType().toString() + ", " +
                getInstance().currentEvent.getUserContext() + ", " + getInstance().currentEvent.getPatientContext());

        sb.append("\n");
        sb.append("Current Event Queue: ").append("\n");
        for (WebSessionEvent sessionEvent : getInstance().eventQueue) {
            sb.append("Event: ").append(sessionEvent.getEventType().toString()).append(", ").append(sessionEvent.getUserContext()).append(", ").append(sessionEvent.getPatientContext()).append("\n");
        }

        sb.append("Has Jump Creation Lock: ").append(getInstance().jumpCreationLock).append("\n");
        sb.append("Has Logout Request: ").append(getInstance().logoutUrl == null ? "No" : "Yes").append("\n");
        // The count is the number of waiting listener entries, including ones that may already
        // have been collected.
        sb.append("Has Queue Timer(").append(getInstance().listeners.size()).append("): ").append(getInstance().resetScheduled);

        return sb.toString();
    }
    //</editor-fold>
}
