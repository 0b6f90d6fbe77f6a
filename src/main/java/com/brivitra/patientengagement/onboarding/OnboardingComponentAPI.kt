/*
 * Implements the onboarding component API. It builds intents for the pre-login, org terms and
 * secondary login setup activities, and it renders onboarding step screens by filling an
 * OnboardingDetails and passing it to OnboardingWorkflowStepView. The mid-login step list set
 * through updateMidLoginOnboardingSteps is the only shared state. The terms and secondary-login
 * intents carry this list, and all three composable screens pass it as progress dots. It should
 * therefore be set before any of these are built or composed.
 */
package com.brivitra.patientengagement.onboarding

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI
import com.brivitra.patientengagement.onboarding.models.OnboardingDetails
import com.brivitra.patientengagement.onboarding.util.OnboardingLoadingIndicator
import com.brivitra.patientengagement.onboarding.views.OrgTermsConditionsView
import com.brivitra.patientengagement.onboarding.views.SecondaryLoginSetupView
import com.brivitra.patientengagement.onboarding.views.OnboardingWorkflowStepView

class OnboardingComponentAPI: IOnboardingComponentAPI {

    /**
     * Starts as an empty list, so intents and screens produced before any update carry no steps.
     * The assignment stores the caller's list reference rather than a copy, so the caller's later
     * in-place edits are seen here as well.
     */
    private var _midLoginOnboardingSteps: ArrayList<IOnboardingComponentAPI.MidLoginOnboardingSteps> = arrayListOf()

    override fun updateMidLoginOnboardingSteps(steps: ArrayList<IOnboardingComponentAPI.MidLoginOnboardingSteps>) {
       _midLoginOnboardingSteps = steps
    }

    override fun getOrgTermsConditionsActivityIntent(context: Context?): Intent {
        val onboardingIntent = Intent(
            context,
            OrgTermsConditionsView::class.java
        )
        // An ArrayList of enum constants goes in as a Serializable extra. The receiving view must
        // read it under this exact literal key, which is repeated in
        // getSecondaryLoginSetupActivityIntent. The intent keeps the list that is current when it
        // is built, so a later updateMidLoginOnboardingSteps call that replaces the list does not
        // change this intent.
        onboardingIntent.putExtra(
            "IOnboardingComponentAPI#EXTRA_MID_LOGIN_PROGRESS_DOTS",
            _midLoginOnboardingSteps
        )
        return onboardingIntent
    }

    @Composable
    override fun TwoFactorEnrollmentRequiredView(
        linkAction: () -> Unit,
        positiveAction: () -> Unit
    ) {
        val context = LocalContext.current
        OnboardingWorkflowStepView(
            details = OnboardingDetails(
                onboardingStep = IOnboardingComponentAPI.MidLoginOnboardingSteps.TWO_FACTOR_ENROLLMENT.ordinal,
                headerTitle = context.getString(R.string.wp_onboarding_two_factor),
                headerImage = R.drawable.computer_and_phone_with_lock,
                bodyCaption = context.getString(R.string.wp_onboarding_two_factor_title),
                bodyContent = context.getString(R.string.wp_onboarding_two_factor_content),
                bodyLinkAction = linkAction,
                positiveButtonText = context.getString(R.string.wp_onboarding_two_factor_positive_button),
                positiveButtonAction = positiveAction,
                showProgressIndicator = true,
                midLoginStepDots = _midLoginOnboardingSteps
            )
        )
    }

    /**
     * Same screen as TwoFactorEnrollmentRequiredView, with an added skip button wired to
     * negativeAction.
     */
    @Composable
    override fun TwoFactorEnrollmentOptionalView(
        linkAction: () -> Unit,
        positiveAction: () -> Unit,
        negativeAction: () -> Unit
    ) {
        val context = LocalContext.current
        OnboardingWorkflowStepView(
            details = OnboardingDetails(
                onboardingStep = IOnboardingComponentAPI.MidLoginOnboardingSteps.TWO_FACTOR_ENROLLMENT.ordinal,
                headerTitle = context.getString(R.string.wp_onboarding_two_factor),
                headerImage = R.drawable.computer_and_phone_with_lock,
                bodyCaption = context.getString(R.string.wp_onboarding_two_factor_title),
                bodyContent = context.getString(R.string.wp_onboarding_two_factor_content),
                bodyLinkAction = linkAction,
                positiveButtonText = context.getString(R.string.wp_onboarding_two_factor_positive_button),
                negativeButtonText = context.getString(R.string.wp_onboarding_skip_button),
                positiveButtonAction = positiveAction,
                negativeButtonAction = negativeAction,
                showProgressIndicator = true,
                midLoginStepDots = _midLoginOnboardingSteps
            )
        )
    }

    /**
     * For home-page onboarding steps the caller supplies all text, images and actions. This method
     * only picks the button labels and sets isHomePageOnboarding.
     */
    @Composable
    override fun HomePageOnboardingStepView(
        onboardingStep: Int,
        headerTitle: String,
        headerImage: Int,
        caption: String,
        content: String,
        hasNextStep: Boolean,
        hasPreviousStep: Boolean,
        nextAction: () -> Unit,
        backAction: () -> Unit,
        learnMoreAction: (() -> Unit)?,
        extraHeaderImages: List<Int>?
    ) {
        val context = LocalContext.current
        // On the last step (hasNextStep false) the forward button reads as complete instead of
        // next. nextAction handles the press in both cases.
        val positiveButtonText = if (hasNextStep) {
            context.getString(R.string.wp_core_onboarding_next)
        } else {
            context.getString(R.string.wp_core_onboarding_complete)
        }
        // The back label is always set, while hasPreviousStep is passed along separately in the
        // details.
        val backButtonText = context.getString(R.string.wp_core_onboarding_back)

        OnboardingWorkflowStepView(
            details = OnboardingDetails(
                onboardingStep = onboardingStep,
                headerTitle = headerTitle,
                headerImage = headerImage,
                bodyCaption = caption,
                bodyContent = content,
                bodyLinkAction = learnMoreAction,
                positiveButtonText = positiveButtonText,
                negativeButtonText = backButtonText,
                positiveButtonAction = nextAction,
                negativeButtonAction = backAction,
                showProgressIndicator = true,
                isHomePageOnboarding = true,
                midLoginStepDots = _midLoginOnboardingSteps,
                hasPreviousStep = hasPreviousStep,
                hasNextStep = hasNextStep,
                extraHeaderImages = extraHeaderImages
            )
        )
    }

    /**
     * Unlike the other two intent builders, this one adds no step-dots extra.
     */
    override fun getPreLoginActivityIntent(context: Context?): Intent {
        return Intent(context, PreLoginActivity::class.java)
    }

    override fun getSecondaryLoginSetupActivityIntent(context: Context?): Intent {
        val onboardingIntent = Intent(
            context,
            SecondaryLoginSetupView::class.java
        )
        onboardingIntent.putExtra(
            "IOnboardingComponentAPI#EXTRA_MID_LOGIN_PROGRESS_DOTS",
            _midLoginOnboardingSteps
        )
        return onboardingIntent
    }

    override fun hideOnboardingLoadingIndicator(context: Context) {
        OnboardingLoadingIndicator.toggleLoadingIndicator(context)
    }

    override fun showOnboardingLoadingIndicator(context: Context) {
        OnboardingLoadingIndicator.showLoadingIndicator(context)
    }
}
