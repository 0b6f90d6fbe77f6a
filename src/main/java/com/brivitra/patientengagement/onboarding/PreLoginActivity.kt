/*
 * Runs a pre-login onboarding flow as a Compose HorizontalPager whose pages move forward only
 * through advancePager, never by swiping. Each page's button either asks for a permission group
 * through an activity-result launcher or moves the pager on directly. The permission callbacks
 * record progress through the MyChartRef API and then call advancePager. advancePager scrolls to
 * the next page or calls completeOnboarding, which finishes the activity, broadcasts when a
 * session is active and runs a pending org-selection deeplink. PreLoginPager sets pagerState,
 * pagerContext and coroutineScope during composition, and onCreate reads the deeplink extras
 * before setContent, so the pager must be composed before any button or callback can advance it.
 */
package com.brivitra.patientengagement.onboarding

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.accessibility.AccessibilityManager
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI.PreLoginOnboardingSteps
import com.brivitra.patientengagement.core.permissions.PermissionGroup
import com.brivitra.patientengagement.core.permissions.PermissionUtil
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import com.brivitra.patientengagement.onboarding.models.OnboardingDetails
import com.brivitra.patientengagement.onboarding.util.OnboardingLoadingIndicator
import com.brivitra.patientengagement.onboarding.views.OnboardingWelcomeView
import com.brivitra.patientengagement.onboarding.views.OnboardingWorkflowStepView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The starting point for onboarding the user prior to MyChart login.
 * Includes welcome, notifications, location and org selection steps.
 */
class PreLoginActivity : AppCompatActivity() {

    /**
     * Looked up once when the activity is constructed and may be null; every use is null-safe, so
     * notification and location bookkeeping is skipped when the API is absent.
     */
    private val myChartRefApi =
        ComponentAPIProvider.getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java)

    /**
     * Makes completeOnboarding do its work at most once, so the broadcast, finish and deeplink are
     * not repeated if several paths reach completion.
     */
    private var orgSelectionHandled = false
    /**
     * Read from the launching intent in onCreate; when true, buildOnboardingSteps leaves out org
     * selection and advancePager completes before reaching the last page.
     */
    private var pendingOrgSelectDeeplink: Boolean = false
    /**
     * Read from the intent only when a deeplink is pending; it may stay null and is passed on
     * unchanged to executeOrgSelectDeeplink.
     */
    private var orgSelectOrgId: String? = null

    /**
     * Assigned inside setContent, so reading it before the first composition throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var pages: ArrayList<PreLoginOnboardingSteps>
    private lateinit var pagerState: PagerState
    private lateinit var pagerContext: Context
    private lateinit var coroutineScope: CoroutineScope

    /**
     * Registered as a property initializer so registration happens before the activity reaches
     * STARTED, as the Activity Result API requires.
     */
    private val notificationPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { result ->
        onNotificationPermissionResult(result)
    }

    private val locationPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { result ->
        onLocationPermissionResult(result)
    }

    /**
     * Completes onboarding and either launches login or processes deeplink
     */
    private fun completeOnboarding() {
        // Looked up on each call rather than kept in a field.
        var applicationComponentApi = ComponentAPIProvider.getApi(
            ComponentAPIKey.Application,
            IApplicationComponentAPI::class.java
        )

        // If the Application API is null, nothing happens: the activity stays open and the flag
        // stays false, so a later call can try again.
        if (!orgSelectionHandled && applicationComponentApi != null) {
            orgSelectionHandled = true

            // The completion broadcast is sent only when a session already exists; without one,
            // the activity just finishes.
            if (applicationComponentApi.isSessionActive) {
                BroadcastManager.sendBroadcast(
                    this,
                    "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_ONBOARDING_COMPLETE_LAUNCH_PRE_LOGIN_EXTENSIBILITY"
                )
            }

            // Cast the pagerContext to Activity needed to finish this activity from Composable
            (pagerContext as? android.app.Activity)?.finish()
            // finish() only schedules the activity's end, so the deeplink below still runs with
            // this activity as its context.
            if (pendingOrgSelectDeeplink) {
                val authApi = ComponentAPIProvider.getApi(
                    ComponentAPIKey.Authentication,
                    IAuthenticationComponentAPI::class.java
                )
                authApi?.executeOrgSelectDeeplink(this, orgSelectOrgId)
            }
        }
    }

    /**
     * Handles notification permission result
     */
    private fun onNotificationPermissionResult(result: Map<String, Boolean>) {
        // The permission map is ignored, so a grant and a denial both lead to the same bookkeeping
        // and advance.
        OnboardingLoadingIndicator.toggleLoadingIndicator(this)
        myChartRefApi?.markNotificationPromptShown()
        advancePager()
    }

    /**
     * Handles location permission result
     */
    private fun onLocationPermissionResult(result: Map<String, Boolean>) {
        // Like the notification callback, this advances whatever the user chose.
        OnboardingLoadingIndicator.toggleLoadingIndicator(this)
        myChartRefApi?.clearAllSessions()
        advancePager()
    }

    /**
     * Requests notification permission
     */
    private fun requestNotificationPermission(context: Context) {
        // The indicator is shown before the system dialog opens; the result callback toggles it
        // again.
        OnboardingLoadingIndicator.showLoadingIndicator(context)
        PermissionUtil.requestPermissionGroup(
            this,
            PermissionGroup.NOTIFICATION,
            notificationPermissionLauncher
        )
    }

    /**
     * Requests location permission
     */
    private fun requestLocationPermission(context: Context) {
        OnboardingLoadingIndicator.showLoadingIndicator(context)
        PermissionUtil.requestPermissionGroup(
            this,
            PermissionGroup.LOCATION,
            locationPermissionLauncher
        )
    }

    /**
     * Advances to the next page in the pager or completes onboarding
     */
    private fun advancePager() {
        val deepLinkApi = ComponentAPIProvider.getApi(
            ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI::class.java
        )

        // Example with 4 pages: on page 1, 2 < 4 and 3 >= 4 is false, so it just scrolls. On page
        // 2, 4 >= 4 marks the next page as last, which is skipped when a deeplink is pending. On
        // page 3, 4 < 4 is false, so onboarding completes.
        if (pagerState.currentPage + 1 < pagerState.pageCount) {
            // When the next page is the last one, complete early if a deeplink is pending
            val isLastPage = pagerState.currentPage + 2 >= pagerState.pageCount
            if (isLastPage) {
                if (pendingOrgSelectDeeplink) {
                    completeOnboarding()
                    return
                }
                // A non-blank deep link scheme also skips the last page; a null API gives null,
                // which counts as blank, so the pager scrolls on.
                if (!deepLinkApi?.getDeepLinkScheme().isNullOrBlank()) {
                    completeOnboarding()
                    return
                }
            }
            // The target page is read inside the coroutine, and the indicator toggle below runs
            // without waiting for the animation to end.
            coroutineScope.launch {
                pagerState.animateScrollToPage(pagerState.currentPage + 1)
            }
            OnboardingLoadingIndicator.toggleLoadingIndicator(this)
        } else {
            completeOnboarding()
        }
    }

    /**
     * Builds the onboarding page list based on permission state
     */
    internal fun buildOnboardingSteps(): ArrayList<PreLoginOnboardingSteps> {
        // Builds the steps in a fixed order: welcome, notifications, location, then org selection.
        val applicationComponentApi = ComponentAPIProvider.getApi(
            ComponentAPIKey.Application,
            IApplicationComponentAPI::class.java
        )
        val steps = arrayListOf<PreLoginOnboardingSteps>()
        // When the MyChartRef API is null, all three permission-related steps are included;
        // welcome appears only while notifications are not permitted.
        if (myChartRefApi == null || !myChartRefApi.isNotificationsPermitted(this)) {
            steps.add(PreLoginOnboardingSteps.WELCOME)
        }

        if (myChartRefApi == null || !myChartRefApi.hasUserViewedNotificationsOnboarding()) {
            steps.add(PreLoginOnboardingSteps.NOTIFICATIONS)
        }

        if (myChartRefApi == null || !myChartRefApi.hasUserViewedLocationOnboarding()) {
            steps.add(PreLoginOnboardingSteps.LOCATION)
        }

        // Org selection needs the Application API, no active session and no pending deeplink; if
        // any of these fails, the step is left out.
        if (applicationComponentApi != null &&
            !applicationComponentApi.isSessionActive &&
            !pendingOrgSelectDeeplink
        ) {
            steps.add(PreLoginOnboardingSteps.ORG_SELECTION)
        }

        return steps
    }

    /**
     * Triggers any MyChartRef follow up actions
     */
    private fun triggerMyChartRef() {
        ComponentAPIProvider.getApi(
            ComponentAPIKey.MyChartRef,
            IMyChartRefComponentAPI::class.java
        )?.acceptEula()
    }

    @Composable
    fun GetPageForPager(step: PreLoginOnboardingSteps?, isActive: Boolean = false) {
        // The step is nullable; null and any unlisted value render an empty full-size spacer.
        when (step) {
            PreLoginOnboardingSteps.LOCATION -> {
                LocationView(isActive)
            }
            PreLoginOnboardingSteps.NOTIFICATIONS -> {
                NotificationsView(isActive)
            }
            PreLoginOnboardingSteps.ORG_SELECTION -> {
               OrgSelectionView(isActive)
            }
            PreLoginOnboardingSteps.WELCOME -> {
                // The welcome button accepts the EULA through MyChartRef before moving on.
                OnboardingWelcomeView {
                    triggerMyChartRef()
                    advancePager()
                }
            }
            else -> {
                Spacer(modifier = Modifier.fillMaxSize())
            }
        }
    }

    @Composable
    fun LocationView(isActive: Boolean = false) {
        // The composition's context is used for strings and is captured by the button action that
        // requests the permission.
        val context = LocalContext.current
        val applicationComponentApi =
            ComponentAPIProvider.getApi(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)

        // The step's ordinal identifies the page, and preLoginProgressDots supplies the progress
        // dots shared by every non-welcome page.
        val page = OnboardingDetails(
            onboardingStep = PreLoginOnboardingSteps.LOCATION.ordinal,
            headerTitle = context.getString(R.string.wp_onboarding_location),
            headerImage = R.drawable.globe_with_pin,
            bodyCaption = context.getString(R.string.wp_onboarding_location_title),
            bodyContent = context.getString(R.string.wp_onboarding_location_content, applicationComponentApi?.getAppLabel(context)),
            positiveButtonText = context.getString(R.string.wp_core_generic_continue),
            positiveButtonAction = { requestLocationPermission(context) },
            showProgressIndicator = true,
            isPreLoginOnboarding = true,
            preLoginStepDots = preLoginProgressDots
        )

        OnboardingWorkflowStepView(page, isActive)
    }

    @Composable
    fun NotificationsView(isActive: Boolean = false) {
        val context = LocalContext.current
        val page = OnboardingDetails(
            onboardingStep = PreLoginOnboardingSteps.NOTIFICATIONS.ordinal,
            headerTitle = context.getString(R.string.wp_onboarding_notifications),
            headerImage = R.drawable.phone_with_bell,
            bodyCaption = context.getString(R.string.wp_onboarding_notifications_title),
            bodyContent = context.getString(R.string.wp_onboarding_notifications_content),
            positiveButtonText = context.getString(R.string.wp_core_generic_continue),
            positiveButtonAction = {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) requestNotificationPermission(context)
            },
            showProgressIndicator = true,
            isPreLoginOnboarding = true,
            preLoginStepDots = preLoginProgressDots
        )

        OnboardingWorkflowStepView(page, isActive)
    }

    @Composable
    fun OrgSelectionView(isActive: Boolean = false) {
        val context = LocalContext.current

        // The strings here come from the activity's getString, while the intent below is built
        // with the composition context.
        val page = OnboardingDetails(
            onboardingStep = PreLoginOnboardingSteps.ORG_SELECTION.ordinal,
            headerTitle = getString(R.string.wp_onboarding_org_select_title),
            headerImage = R.drawable.wp_globe_hospitalbuilding,
            bodyCaption = getString(R.string.wp_onboarding_org_select_body_caption),
            bodyContent = "${getString(R.string.wp_onboarding_org_select_body_line_1)}\n\n${
                getString(
                    R.string.wp_onboarding_org_select_body_line_2
                )
            }",
            positiveButtonText = getString(R.string.wp_onboarding_org_select_positive_button_text),
            positiveButtonAction = {
                advancePager()
                ComponentAPIProvider.getApi(
                    ComponentAPIKey.MyChartRef,
                    IMyChartRefComponentAPI::class.java
                )?.let { startActivity(it.getOrgSelectionIntent(context)) }
            },
            negativeButtonText = getString(R.string.wp_org_selection_scan_qr_code),
            negativeButtonPriority = ButtonPriority.SECONDARY,
            negativeButtonAction = OpenMyChartAction(context),
            showProgressIndicator = true,
            isPreLoginOnboarding = true,
            preLoginStepDots = preLoginProgressDots
        )
        OnboardingWorkflowStepView(page, isActive)
    }

    /**
     * Main container for the PreLogin steps
     */
    @Composable
    fun PreLoginPager() {
        // The pageCount lambda reads pages on each call, so the pager's size follows the current
        // step list.
        pagerState = rememberPagerState(initialPage = 0, pageCount = { pages.size })
        pagerContext = LocalContext.current
        coroutineScope = rememberCoroutineScope()

        // The accessibility state is read again on every recomposition of the pager.
        val accessibilityManager: AccessibilityManager =
            getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager

        // Both checks must pass, so plain accessibility without touch exploration does not count.
        val isAccessibilityOn =
            accessibilityManager.isEnabled && accessibilityManager.isTouchExplorationEnabled

        // With swiping disabled, only advancePager changes pages; isActive is true only for the
        // current page and only while touch exploration is on.
        HorizontalPager(
            state = pagerState,
            userScrollEnabled = false,
        ) { page -> GetPageForPager(pages.get(page), pagerState.currentPage == page && isAccessibilityOn) }
    }

    /**
     * Holds the steps without WELCOME and is recomputed on each recomposition of the content;
     * every step view shows it as its progress dots.
     */
    private lateinit var preLoginProgressDots: List<PreLoginOnboardingSteps>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing extra defaults to false, which keeps org selection in the step list.
        pendingOrgSelectDeeplink =
            intent.getBooleanExtra("PendingOrgSelectDeeplink", false)
        if (pendingOrgSelectDeeplink) {
            orgSelectOrgId =
                intent.getStringExtra("IAuthenticationComponentAPI#EXTRA_ORG_SELECT_ORG_ID")
        }

        setContent {
            // rememberSaveable keeps the step list across recreation instead of rebuilding it from
            // the current permission state.
            pages = rememberSaveable(init = MidLoginStepsProvider(this))
            preLoginProgressDots = pages.filter { it != PreLoginOnboardingSteps.WELCOME }

            Surface(modifier = Modifier.fillMaxSize(), content = { PreLoginContent(this)() })
        }
    }
}
