/*
 * Shows one onboarding step that invites the user to set up a faster login. It shows a biometric
 * variant when the authentication component reports biometrics available, and a passcode variant
 * otherwise. The positive button opens either a dialog that leads to a biometric enable request or
 * a settings screen launched for a result. Skipping, success and missing components all end in
 * completeSetup, which broadcasts whether the workflow counts as complete, returns result code
 * 10000 and finishes the activity. Progress dots are read from the launching intent and passed
 * unchanged into whichever variant is shown.
 */
package com.brivitra.patientengagement.onboarding.views

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.brivitra.patientengagement.core.compat.getSerializableExtraCompat
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI
import com.brivitra.patientengagement.core.midlogin.MidLoginActivity
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPEOrganization
import com.brivitra.patientengagement.core.utilities.AlertUtil
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import com.brivitra.patientengagement.onboarding.R
import com.brivitra.patientengagement.onboarding.models.OnboardingDetails
import com.brivitra.patientengagement.onboarding.util.OnboardingLoadingIndicator
import java.io.Serializable

/**
 * An Activity that asks the user to set up Secondary Login to enable
 * biometric or passcode logins.
 */
class SecondaryLoginSetupView : MidLoginActivity() {
    /**
     * Set once in onCreate; stays null when the launching intent carries no dots extra.
     */
    private var progressDots: List<IOnboardingComponentAPI.MidLoginOnboardingSteps>? = null
    /**
     * Resolved when the activity is constructed and may be null. When it is null, both the
     * passcode and biometric paths finish as neither successful nor skipped.
     */
    private val myChartRefApi = ComponentAPIProvider.getApi(
        ComponentAPIKey.MyChartRef,
        IMyChartRefComponentAPI::class.java
    )
    /**
     * Registered as a property initializer so registration happens before the activity starts, as
     * the Activity Result API requires; results go to onSecondaryLoginResult.
     */
    private val activityResultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        ::onSecondaryLoginResult
    )
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The extra is read as a plain Serializable and cast to the step list, so a missing extra
        // yields null.
        this.progressDots = intent.getSerializableExtraCompat(
            "IOnboardingComponentAPI#EXTRA_MID_LOGIN_PROGRESS_DOTS", Serializable::class.java
        ) as List<IOnboardingComponentAPI.MidLoginOnboardingSteps>?
        setContent {
            Surface(Modifier.fillMaxSize()) { SecondaryLoginSetupComposeView() }
        }
    }

    @Composable
    private fun SecondaryLoginSetupComposeView() {
        val context = LocalContext.current
        val authComponentAPI = ComponentAPIProvider.getApi(
            ComponentAPIKey.Authentication,
            IAuthenticationComponentAPI::class.java
        )
        // Falls back to an empty brand name when there is no organization; the name is substituted
        // into the body text.
        val orgName = organization?.myChartBrandName ?: ""
        // Comparing with true treats a missing authentication component the same as unavailable
        // biometrics, so that case shows the passcode variant.
        if (authComponentAPI?.isBiometricAvailable(context) == true) {
            OnboardingWorkflowStepView(
                details = OnboardingDetails(
                    IOnboardingComponentAPI.MidLoginOnboardingSteps.SECONDARY_LOGIN_SETUP.ordinal,
                    headerTitle = context.getString(R.string.wp_onboarding_secondary_biometrics),
                    headerImage = R.drawable.fingerprint_on_b,
                    bodyCaption = context.getString(R.string.wp_onboarding_secondary_biometrics_title),
                    bodyContent = context.getString(R.string.wp_onboarding_secondary_biometrics_content, orgName),
                    positiveButtonText = context.getString(R.string.wp_onboarding_secondary_biometrics_positive_button),
                    negativeButtonText = context.getString(R.string.wp_onboarding_skip_button),
                    positiveButtonAction = { showAddBiometricDialog(context) },
                    negativeButtonAction = { skipSetup() },
                    showProgressIndicator = true,
                    midLoginStepDots = this@SecondaryLoginSetupView.progressDots
                )
            )
        } else {
            // This branch differs from the biometric one only in its texts, image and positive
            // action; skip and progress dots behave the same.
            OnboardingWorkflowStepView(
                details = OnboardingDetails(
                    IOnboardingComponentAPI.MidLoginOnboardingSteps.SECONDARY_LOGIN_SETUP.ordinal,
                    headerTitle = context.getString(R.string.wp_onboarding_secondary_passcode),
                    headerImage = R.drawable.phone_with_lock,
                    bodyCaption = context.getString(R.string.wp_onboarding_secondary_passcode_title),
                    bodyContent = context.getString(R.string.wp_onboarding_secondary_passcode_content, orgName),
                    positiveButtonText = context.getString(R.string.wp_onboarding_secondary_passcode_positive_button),
                    negativeButtonText = context.getString(R.string.wp_onboarding_skip_button),
                    positiveButtonAction = { setUpPasscode(context) },
                    negativeButtonAction = { skipSetup() },
                    showProgressIndicator = true,
                    midLoginStepDots = this@SecondaryLoginSetupView.progressDots
                )
            )
        }
    }

    /**
     * Counts as complete, because completeSetup sets completion to successful OR skipped, which
     * gives true here.
     */
    private fun skipSetup() {
        completeSetup(false, true)
    }

    private fun setUpPasscode(context: Context) {
        // Without the component no settings screen can open, so setup ends at once and the
        // broadcast carries false.
        if (myChartRefApi != null) {
            activityResultLauncher.launch(myChartRefApi.getSettingsIntent(context))
        } else {
            completeSetup(successful = false, skipped = false)
        }
    }

    private fun onSecondaryLoginResult(activityResult: ActivityResult) {
        // Any result other than OK, such as backing out of settings, is ignored, and the user
        // stays on this step to retry or skip.
        if (activityResult.resultCode != Activity.RESULT_OK) return
        completeSetup(successful = true, skipped = false)
    }

    private fun showAddBiometricDialog(context: Context) {
        // The indicator stays up while the dialog is open. It is toggled off on cancel or on a
        // failed enable, and the activity finishes on success or skip.
        OnboardingLoadingIndicator.showLoadingIndicator(context)
        val title = context.getString(R.string.wp_biometric_onboarding_add_title)
        val message = getString(R.string.wp_biometric_onboarding_add_message)
        val dialogFragment: AlertUtil.AlertDialogFragment = AlertUtil.create(
            this,
            ContextProvider.getCurrentTheme(),
            title, message, true
        )
        dialogFragment.setPositiveButton(
            getString(R.string.wp_biometric_onboarding_new_title)
        ) { _, _ -> enableBiometrics() }
        dialogFragment.setNegativeButton(
            getString(R.string.wp_biometric_onboarding_cancel_title)
        ) { _, _ -> skipSetup() }
        // Dismissing the dialog without a button only hides the indicator and leaves the user on
        // this step.
        dialogFragment.setCancelListener { _ ->
            OnboardingLoadingIndicator.toggleLoadingIndicator(context)
        }
        dialogFragment.show(
            supportFragmentManager,
            null
        )
    }

    /**
     * The elvis branch runs when the safe call yields null, which includes a missing
     * myChartRefApi, and ends setup as not complete.
     */
    private fun enableBiometrics() {
        myChartRefApi?.requestBiometricEnable(object :
            IOnboardingComponentAPI.IOnEnableBiometricsListener {
            // Success finishes the workflow as complete and closes this activity.
            override fun onSucceeded() {
                completeSetup(true, false)
            }

            // On failure the activity stays open: the indicator is toggled off and an error alert
            // is shown, so the user can try again or skip.
            override fun onFailed() {
                val context = this@SecondaryLoginSetupView
                OnboardingLoadingIndicator.toggleLoadingIndicator(context)
                // The organization theme is looked up again here; it is null when there is no
                // organization context.
                val theme = ContextProvider.getInstance().getOrganizationContext()?.organization?.theme
                val errorMessage: AlertUtil.AlertDialogFragment = AlertUtil.create(
                    context,
                    theme, null,
                    context.getString(R.string.wp_onboarding_secondary_biometrics_error),
                    true
                )
                if (context is AppCompatActivity) {
                    errorMessage.show(context.supportFragmentManager, "BIO_ERROR_MSG")
                }
            }
        }) ?: run {
            completeSetup(successful = false, skipped = false)
        }
    }

    private fun completeSetup(successful: Boolean, skipped: Boolean) {
        // Worked cases: skip gives (false, true), so true; passcode OK gives (true, false), so
        // true; a missing component gives (false, false), so false.
        val isComplete = successful || skipped
        val completionIntent = Intent("com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_SECONDARY_LOGIN_SETUP_COMPLETE")
        completionIntent.putExtra(
            "IAuthenticationComponentAPI#EXTRA_SECONDARY_LOGIN_SETUP_WORKFLOW_COMPLETE",
            isComplete
        )
        // The broadcast is sent before finishing, so listeners learn the outcome even though this
        // activity returns only a fixed code.
        BroadcastManager.sendBroadcast(this, completionIntent)
        // Returns the launching intent unchanged as the result data, with code 10000 whatever the
        // outcome.
        this.setResult(10000, this.intent)
        finish()
    }

    /**
     * Initialized during construction, before onCreate, and read only when the compose view builds
     * its body text.
     */
    private val organization: IPEOrganization? =
        ContextProvider.getInstance().getOrganizationContext()?.organization
}
