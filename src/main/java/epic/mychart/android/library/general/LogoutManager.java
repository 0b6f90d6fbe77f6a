package epic.mychart.android.library.general;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.brivitra.patientengagement.authentication.login.utilities.SamlSessionManager;
import com.brivitra.patientengagement.core.mychartweb.WebSessionManager;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastGlobalsKt;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.api.classes.WPAPIAuthentication;
import epic.mychart.android.library.api.interfaces.listeners.IWPOnLogoutListener;
import epic.mychart.android.library.timer.SessionIdleTimer;
import epic.mychart.android.library.utilities.SessionState;
import epic.mychart.android.library.utilities.StreamUtils;

import java.lang.ref.WeakReference;

/**
 * Manager that is responsible for cleaning up the logout process.
 */
public class LogoutManager {

    /**
     * 10 second timeout after which the logout is forced.
     */
    private final long timeoutMillis = 10000;
    /**
     * Stored once so the same instance can be removed in cancelTimeout.
     */
    private final Runnable timeoutRunnable = this::logoutOnTimeout;
    private Handler handler;

    private boolean loggingOut = false;
    private WeakReference contextRef;
    private IWPOnLogoutListener logoutListener;

    // Stored logout request info.
    private boolean suppressPrompt = false;
    private boolean keepSession = false;
    private String reason = null;
    private boolean showAlert = false;
    private boolean clearData = false;
    private WebSessionManager.IWebSessionEventListener webSessionListener;
    private SamlSessionManager.ISamlLogoutListener samlLogoutListener;

    private void cancelTimeout() {
        if (handler != null && timeoutRunnable != null) {
            handler.removeCallbacks(timeoutRunnable);
        }
    }

    private BroadcastReceiver createLogoutReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("epic.mychart.android.library.broadcast.LogoutActivity#ACTION_LOGOUT_ACTIVITY_LAUNCHED"
                        .equals(BroadcastGlobalsKt.getBroadcastAction(intent))) {
                    beginSessionCheck();
                    BroadcastManager.unregisterReceiver(context, this);
                }
            }
        };
    }

    private SamlSessionManager.ISamlLogoutListener getSamlLogoutListener() {
        if (samlLogoutListener == null) {
            // Created lazily and cached so the same listener instance is passed each time.
            samlLogoutListener = this::onSamlLogout;
        }
        return samlLogoutListener;
    }

    private WebSessionManager.IWebSessionEventListener getWebSessionListener() {
        if (webSessionListener == null) {
            webSessionListener = this::onWebSessionEvent;
        }
        return webSessionListener;
    }

    private void onSamlLogout() {
        // Once the timeout has forced a logout, a late SAML callback does nothing.
        if (loggingOut) {
            return;
        }
        performLogout(false);
    }

    /**
     * The completion flag is ignored; every event finishes the logout.
     */
    private void onWebSessionEvent(boolean eventCompleted) {
        completeLogout();
    }

    private void performLogout(boolean launchedExternal) {
        StreamUtils.setLogoutPending(false);

        // Custom UI hosts dismiss their own UI; otherwise a broadcast closes LogoutActivity.
        if (logoutListener != null && logoutListener.shouldUseCustomUI()) {
            logoutListener.canDismissUI();
        } else if (contextRef != null) {
            // close the logout activity
            BroadcastManager.sendBroadcast((Context) contextRef.get(),
                    (LogoutActivity.createFinishIntent(launchedExternal)));
        }

        // When an external logout page is opened, finishLogout is skipped.
        if (!launchedExternal && contextRef != null) {
            StreamUtils.finishLogout((Context) contextRef.get(), suppressPrompt,
                    keepSession, reason, showAlert, clearData);
        }

        cancelTimeout();
    }

    private void logoutOnTimeout() {
        // Set first so completeLogout and onSamlLogout, if called later, do nothing.
        loggingOut = true;
        StreamUtils.clearSessionData((Context) contextRef.get());
        performLogout(false);
    }

    private void beginSessionCheck() {
        // performLogout runs and the method returns, so no timeout or session steps follow.
        if (SessionState.getAuthenticateResponse() == null) {
            // No authenticated session; log out right away.
            performLogout(false);
            return;
        }
        //
        // Start timeout so that the logout does not wait indefinitely.
        //
        handler = new Handler();
        // Forces logout after 10 seconds if the web session or SAML step never calls back.
        handler.postDelayed(timeoutRunnable, timeoutMillis);
        if (WebSessionManager.hasUserSession()) {
            WebSessionManager.queueCurrentSession((Context) contextRef.get());
            WebSessionManager.waitForSession(getWebSessionListener());
        } else {
            // No web session to wait for.
            completeLogout();
        }
    }

    /**
     * Called when the web session has been stored, the logout workflow is finishing.
     */
    private void completeLogout() {
        // Skipped after a timeout, or when no authenticated session remains.
        if (!loggingOut && SessionState.getAuthenticateResponse() != null) {
            boolean isSamlLogin = SessionState.isLoggedInWithSaml();
            String logoutUrl = SamlSessionManager.getExternalLogoutUrl();
            boolean hasLogoutUrl = !StringUtils.isBlank(logoutUrl);
            // Cleared once read so the URL is not used by a later logout.
            SamlSessionManager.clearExternalLogoutUrl();

            if (SessionState.hasFeatures2018(AuthenticateResponse.Available2018Features.LOGOUT)
                    && SessionState.getAuthenticateResponse().isTwoFactorVerified()
                    && SessionIdleTimer.isWithinIdleThreshold()) {
                StreamUtils.logoutOnServer();
            }

            if (hasLogoutUrl) {
                StreamUtils.setExternalLogout(true);
                if (!suppressPrompt) {
                    // launchedExternal=true keeps finishLogout from running before the browser
                    // opens the logout page.
                    performLogout(true);
                    WebUtil.openExternalLink((Activity) contextRef.get(), logoutUrl);
                } else {
                    performLogout(false);
                }
            } else if (isSamlLogin && SamlSessionManager.hasSessionToClear()) {
                // The SAML path finishes in onSamlLogout, which calls performLogout.
                SamlSessionManager.logoutOfSamlSession((Context) contextRef.get(), getSamlLogoutListener(), true);
            } else {
                performLogout(false);
            }
            // Runs on every branch, including the SAML one, before its listener has fired.
            StreamUtils.clearSessionData((Context) contextRef.get());
        }
    }

    /**
     * Start the logout workflow.
     *
     * @param context                    The context executing the logout.
     * @param suppressImmediateLogout    Boolean stating if the logout should be suppressed
     * @param keepPermissionsForAutoLogin Boolean for keeping user logged in for auto-login
     * @param reason                     Reason for logout
     * @param showSessionEndedAlert      Boolean for showing an alert
     * @param showContactCard            Boolean for showing the contact us card.
     */
    public void startLogout(final Context context, boolean suppressImmediateLogout,
                            boolean keepPermissionsForAutoLogin,
                            String reason, boolean showSessionEndedAlert, boolean showContactCard) {

        // Held weakly so the manager does not keep the activity alive; later calls to get() may
        // return null.
        contextRef = new WeakReference(context);

        //
        // Keep the parameters for logging in again - we'll need to pass it to login later.
        //
        suppressPrompt =  suppressImmediateLogout;
        keepSession = keepPermissionsForAutoLogin;
        this.reason = reason;
        showAlert = showSessionEndedAlert;
        clearData = showContactCard;

        logoutListener = WPAPIAuthentication.getOnLogoutListener();
        if (logoutListener != null && logoutListener.shouldUseCustomUI()) {
            logoutListener.onLogoutStarted((Activity) context);
            beginSessionCheck();
        } else {
            // Session checks start only after LogoutActivity announces it has launched; the
            // receiver unregisters itself after the first such broadcast.
            BroadcastManager.registerReceiver(context, createLogoutReceiver(),
                    "epic.mychart.android.library.broadcast.LogoutActivity#ACTION_LOGOUT_ACTIVITY_LAUNCHED");
            context.startActivity(LogoutActivity.createLogoutIntent(context));
        }
    }

    /**
     * Finishes the logout with the stored logout request info.
     */
    public void resetLogoutUi() {
        // Requires an earlier startLogout call; otherwise contextRef is null and this throws.
        StreamUtils.finishLogout((Context) contextRef.get(), suppressPrompt, keepSession, reason, showAlert, clearData);
    }
}
