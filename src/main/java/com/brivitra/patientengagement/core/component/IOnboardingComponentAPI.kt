package com.brivitra.patientengagement.core.component

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.Composable

interface IOnboardingComponentAPI : IComponentAPI {

    /**
     * Returns an [Intent], which the application should use to start the OrgTermsConditionsActivity.
     *
     * @param context The context of the calling activity
     *
     * @return An Intent that can be used to start the OrgTermsConditionsActivity
     */
    fun getOrgTermsConditionsActivityIntent(context: Context?): Intent

    /**
     * Shows the onboarding loading indicator.
     * @param context The context of the calling activity
     */
    fun showOnboardingLoadingIndicator(context: Context)

    /**
     * Hides the onboarding loading indicator.
     * @param context The context of the calling activity
     */
    fun hideOnboardingLoadingIndicator(context: Context)

    /**
     * 返回一个意图，应用程序应使用该意图来启动PreLoginActivity。
     *
     * @param context 调用活动的上下文
     *
     * @return 可用于启动PreLoginActivity的意图
     */
    fun getPreLoginActivityIntent(context: Context?): Intent

    /**
     * Returns the intent that starts secondary login setup, in the same way as the other activity
     * intents here.
     */
    fun getSecondaryLoginSetupActivityIntent(context: Context?): Intent

    /**
     * 更新登录流程中[MidLoginOnboardingSteps] 的列表
     *
     * @param steps - 该应用程序应该包含的新的 MidLoginOnboardingSteps
     */
    fun updateMidLoginOnboardingSteps(steps: ArrayList<MidLoginOnboardingSteps>)

    /**
     * Shown when two-factor enrollment cannot be skipped, so there is only the link and enroll.
     */
    @Composable
    fun TwoFactorEnrollmentRequiredView(linkAction: () -> Unit, positiveAction: () -> Unit)

    /**
     * Optional enrollment adds a skip action alongside the link and enroll.
     */
    @Composable
    fun TwoFactorEnrollmentOptionalView(
        linkAction: () -> Unit,
        positiveAction: () -> Unit,
        negativeAction: () -> Unit
    )

    /**
     * One step of the home page onboarding: its index, title, header image, caption and content,
     * whether a next and a previous step exist, the next, back and learn-more actions, and extra
     * header images.
     */
    @Composable
    fun HomePageOnboardingStepView(
        step: Int,
        title: String,
        iconButton: Int,
        header: String,
        description: String,
        isPushPermissionStep: Boolean,
        isTrackingPermissionStep: Boolean,
        nextButtonClick: () -> Unit,
        backButtonClick: () -> Unit,
        videoIconButtonClick: (() -> Unit)?,
        shouldShowSkipButton: List<Int>?
    )

    companion object

    /**
     * 接受组织条款结果的回调。
     */
    interface IOnAcceptOrgTermsConditionsListener {
        /**
         * Called when accepting the organization terms succeeds.
         */
        fun onSucceeded()
        fun onFailed()
    }

    interface IOnGetOrgTermsConditionsListener {
        /**
         * Receives the token for the organization terms that were fetched.
         */
        fun onOrgTermsReceived(token: String)
        fun onFailed()
    }

    /**
     * Reports whether enabling biometrics succeeded or failed.
     */
    interface IOnEnableBiometricsListener {
        fun onSucceeded()
        fun onFailed()
    }

    /**
     * 登录前的引导步骤。
     */
    enum class PreLoginOnboardingSteps {
        /**
         * Steps shown before the user has logged in.
         */
        WELCOME,
        NOTIFICATIONS,
        LOCATION,
        ORG_SELECTION
    }

    /**
     * 登录过程中的引导步骤。
     */
    enum class MidLoginOnboardingSteps {
        /**
         * Steps that may run during login; the app sets which ones apply through
         * updateMidLoginOnboardingSteps.
         */
        TWO_FACTOR_ENROLLMENT,
        REQUIRED_PASSWORD_RESET,
        ORG_TERMS_CONDITIONS,
        SECONDARY_LOGIN_SETUP,
        HOME_PAGE_WELCOME

    }
}
