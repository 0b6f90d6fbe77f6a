package epic.mychart.android.library.prelogin

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.preference.PreferenceManager

import com.brivitra.patientengagement.authentication.login.activities.LoginActivity
import com.brivitra.patientengagement.authentication.login.utilities.PreloginDeeplinkManager
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam

import epic.mychart.android.library.R
import epic.mychart.android.library.api.classes.WPAPIUserManager
import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus
import epic.mychart.android.library.api.enums.WPAPIDeepLinkExecuteResult
import epic.mychart.android.library.customactivities.PreLoginMyChartActivity
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.deeplink.AlertProvider
import epic.mychart.android.library.dialogs.AlertDialogs
import epic.mychart.android.library.general.DeepLink
import epic.mychart.android.library.general.DeepLinkManager
import epic.mychart.android.library.utilities.TextViewUtil

import java.util.concurrent.atomic.AtomicBoolean

/**
 * The entry point into MyChart allows us a place to do initial setup before
 * displaying our initial activity. If we want the app to adhere to guidelines
 * and have the flag set to properly reset the back stack rather than having
 * the user hit back to return to the root activity, this will handle that.
 *
 */
open class SplashActivity : PreLoginMyChartActivity() {

    private var deepLinkHandled = false
    private var activityStarted = false
    private var intentLoopStarted = false
    private var finishOnPause = false

    private val launchGuard = AtomicBoolean(false)
    private val deepLinkFeatures = listOf(
        DeepLinkFeatureIdentifier.ORG_SELECT.featureString,
        DeepLinkFeatureIdentifier.TOKEN_LOGIN.featureString
    )

    companion object {
        private const val INTENT_LOOP_STARTED_KEY = "epic.mychart.android.library.prelogin.SplashActivity#INTENT_LOOP_STARTED_KEY"
    }

    /**
     * Notes the start of an intent loop
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(INTENT_LOOP_STARTED_KEY, intentLoopStarted)
    }

    /**
     * Need to finish if brought to front non-purposefully
     */
    private fun checkBroughtToFrontAndFinish() {
        // The check is nonzero rather than equal to the flag, because the flags field holds many
        // bits.
        val isBroughtToFront : Boolean = (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) > 0
        if (isBroughtToFront) {
            finish()
        }
    }

    private fun isAuthenticated(): Boolean {
        return WPAPIUserManager.getAuthenticationStatus() != WPAPIAuthenticationStatus.NOT_AUTHENTICATED
    }

    /**
     * Handle intent flags and end activity if necessary
     */
    private fun handleIntentFlags() {
        val isBroughtToFront = (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) > 0
        // refresh session if not brought to front
        if (!isBroughtToFront && isAuthenticated()) {
            TextViewUtil.refreshSession(this)
        }

        // finish if brought to front, unless authenticated with intent data
        val launchedInWebLogin : Boolean = (this.intent.data != null) && isAuthenticated()
        // A brought-to-front launch is kept alive only if it carries intent data and the user is
        // authenticated, so deep links into an active session still run.
        if (isBroughtToFront && !launchedInWebLogin) {
            finish()
        }
    }

    /**
     * Check to see if the user is authenticated and launch Login if necessary
     */
    private fun launchLoginIfNeeded() {
        // Once any activity has been started from here, this call only schedules finishing on
        // pause.
        if (activityStarted) {
            // If an Intent was launched, get ready to finish when the 
            // Activity is paused.
            markFinishOnPause()
        } else if (!isAuthenticated() && !deepLinkHandled && launchGuard.getAndSet(true)) {
            // Only the second call (after the splash delay) launches login.
            markFinishOnPause()
            // Self-submitted apps swap in their own launch intent, but only when an application
            // context is available; otherwise LoginActivity is used.
            var launchIntent = Intent(this, LoginActivity::class.java)
            if (MyChartManager.isSelfSubmittedApp()) {
                applicationContext?.let {
                    launchIntent = MyChartManager.getLaunchIntent(it)
                }
            }
            startActivity(launchIntent)
        }
    }

    /**
     * Handle deeplink if starting activity had one
     */
    private fun handleDeepLink() {
        val activeIntent = intent ?: return
        val deepLinkingUrl = activeIntent.data ?: return

        if (activeIntent.action == Intent.ACTION_VIEW) {
            val deepLink = DeepLink(deepLinkingUrl.toString())

            // Org-select and token-login links go to the pre-login manager and skip the option
            // setup and general execution below.
            for (str in deepLinkFeatures) {
                if (str.equals(deepLink.featureName, ignoreCase = true)) {
                    // If this is a pre-login deep link, use that manager and return.
                    PreloginDeeplinkManager.handleDeeplink(this, null, deepLink)
                    markFinishOnPause()
                    checkBroughtToFrontAndFinish()
                    return
                }
            }

            deepLink.options2.add(DeepLinkOption.PreventSwitchOrgsOnLoginPage)
            deepLink.options2.add(DeepLinkOption.SuppressH2GUnsupportedAlert)
            deepLink.options2.add(DeepLinkOption.ExternalDeepLink)
            deepLink.options2.add(DeepLinkOption.AwaitSecurity)

            // If the user is not already logged in, try to switch the person context.
            if (!isAuthenticated()) {
                deepLink.options2.add(DeepLinkOption.SwitchPersonContext)
            }

            var alertFlag = false

            // If the deep link names an org, register an alert provider for a mismatched org.
            val orgToOpenId = deepLink.orgId
            if (orgToOpenId != null) {
                deepLink.options2.add(DeepLinkOption.ShowAlertForMismatchedOrg) // Show an error if the org does not match.

                // The alert provider sets alertFlag when the mismatched-org alert shows, which
                // keeps this activity from finishing below; it finishes when the alert's second
                // callback runs instead.
                deepLink.parameters.put(
                    DeepLinkParam.AlertProvider,
                    AlertProvider(
                        orgToOpenId,
                        { alertFlag = true },
                        { checkBroughtToFrontAndFinish() }
                    )
                )
            }

            val executeResult = DeepLinkManager.executeDeepLink(this, deepLink)

            if (executeResult == WPAPIDeepLinkExecuteResult.ExecuteFailedH2GUnsupported) {
                // Setting this before the delayed login check keeps login from launching over the
                // unsupported alert.
                deepLinkHandled = true // So that we don't first invoke the login activity.
                deepLink.options2.remove(DeepLinkOption.SuppressH2GUnsupportedAlert) // Let the unsupported alert be shown.
                DeepLinkManager.handleH2GUnsupportedDeepLink(
                    this,
                    deepLink,
                    object : AlertDialogs.SingleButtonCallback {
                        override fun onPositiveClick(
                            dialog: DialogInterface,
                            which: Int
                        ) {
                            // Do nothing.
                        }
                        // The activity finishes only when the alert is dismissed, so it stays
                        // behind the dialog until then.
                        override fun onDismiss(dialog: DialogInterface) {
                            finish()
                        }
                    }
                )
            } else {
                if (executeResult === WPAPIDeepLinkExecuteResult.ExecuteSuccess) {
                    deepLinkHandled = true
                    markFinishOnPause() // SplashActivity should finish once the new intent is started.
                }

                // Universal links and links that raised an alert leave this activity running.
                if (!alertFlag && !deepLink.isUniversalLink) {
                    checkBroughtToFrontAndFinish()
                }
            }
        }
    }

    override fun startActivity(intent: Intent) {
        super.startActivity(intent)
        // Recorded after every start, including deep-link launches, so launchLoginIfNeeded then
        // only marks this activity to finish.
        activityStarted = true
    }

    // Does nothing
    override fun onNoContent() {}

    // Does Nothing
    override fun getRetainedState(): Any? {
        return null
    }

    // Always Returns True
    override fun hasRequiredData(): Boolean {
        return true
    }

    // Does Nothing
    override fun onRestoreContent(savedInstanceState: Bundle) {}

    // Does Nothing
    override fun handleBundle(bundle: Bundle?) {}

    // Does Nothing
    override fun onInitialize() {}

    // Does Nothing
    override fun onRetainedState(retainedState: Any?): Boolean {
        return false
    }

    // Does Nothing
    override fun onContentReady() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restoring this flag stops a recreated activity, for example after rotation, from
        // scheduling the login launch a second time.
        intentLoopStarted = savedInstanceState?.getBoolean(INTENT_LOOP_STARTED_KEY) ?: false
        setContentView(R.layout.wp_splash)
        handleIntentFlags()
        PreferenceManager.setDefaultValues(this, R.xml.wp_preferences_lib_base, false) // the one preference screen (PreferencesFragment shows it)

        // Skipped when handleIntentFlags already finished the activity, or when a saved state
        // shows the loop has started.
        if (!isFinishing && !intentLoopStarted) {
            val launchDelay = resources.getInteger(R.integer.wp_splash_delay_millis).toLong()
            Handler(Looper.getMainLooper()).postDelayed({
                launchLoginIfNeeded()
            }, launchDelay)
            // This immediate call arms launchGuard; the delayed call posted above performs the
            // launch if nothing else has happened.
            launchLoginIfNeeded()
            intentLoopStarted = true
        }
        // Runs after the delayed call is posted but before it fires, so a handled deep link can
        // set deepLinkHandled or activityStarted in time to suppress login.
        handleDeepLink()
    }

    // Always Returns True
    override fun isContentReady(): Boolean = true

    // The layout is set in onCreate
    override fun getLayoutResId(): Int = 0

    /**
     * Makes the activity finish once it is paused, that is once the screen it started shows.
     */
    private fun markFinishOnPause() {
        finishOnPause = true
    }

    override fun onPause() {
        super.onPause()
        if (finishOnPause) {
            finish()
        }
    }

}
