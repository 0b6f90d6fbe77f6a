/*
 * Renders the onboarding steps as a Compose HorizontalPager inside a fragment. init must supply
 * the session, listener and component host before the view is created. onCreateView then grays the
 * status bar, starts observing the welcome video URL, builds the step list, and sets the Compose
 * content. The step buttons move the pager through a coroutine scope. Passing the last step, or
 * having no steps, restores the status bar and reports onComplete(true) to the listener.
 */
package com.brivitra.patientengagement.homepage.onboarding

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IComponentHost
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI
import com.brivitra.patientengagement.core.component.NavigationType
import com.brivitra.patientengagement.core.model.VideoResponse
import com.brivitra.patientengagement.core.model.VideoResponseViewModel
import com.brivitra.patientengagement.core.onboarding.IOnboardingListener
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.ui.EmbeddedVideoFragment
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.homepage.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class OnboardingPagerFragment : Fragment(), Observer<VideoResponse?> {

    private var listener: IOnboardingListener? = null
    private var userContext: UserContext? = null
    private var componentHost: IComponentHost? = null
    private var videoUrl: String? = null
    private val welcomeVideoKey = "OnboardingVideoWelcomeMobile"
    private val onboardingCompleteKey = "isOnboardingComplete"

    /**
     * Both lateinit fields are assigned only when HomePageOnboardingPager composes. The navigation
     * helpers read them, so they work only after the first composition, which is when the step
     * buttons exist.
     */
    private lateinit var pagerState: PagerState
    private lateinit var navigatorCoroutineScope: CoroutineScope

    private val steps = ArrayList<IOnboardingComponentAPI.MidLoginOnboardingSteps>()

    /**
     * Fetched once at construction. When it is null, loadSteps does nothing and stepContent draws
     * nothing.
     */
    private val onboardingApi:IOnboardingComponentAPI? = ComponentAPIProvider.getApi(ComponentAPIKey.Onboarding, IOnboardingComponentAPI::class.java)

    @Composable
    fun HomePageOnboardingPager() {
        // pageCount is a lambda that reads steps when the pager needs the count, so the list has
        // to be filled before setContent runs.
        pagerState = rememberPagerState(initialPage = 0, pageCount = { steps.size })
        navigatorCoroutineScope = rememberCoroutineScope()
        Box(modifier = Modifier) {
            HorizontalPager(
                state = pagerState
            ) {
                // The page index is not passed in, so every page draws the welcome step.
                stepContent()
            }
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The status bar is grayed before loadSteps, so an immediate finishOnboarding inside
        // loadSteps can still set it back to transparent.
        setStatusBarGray()
        loadWelcomeVideo()
        loadSteps()
        val composeView = ComposeView(requireContext())
        composeView.apply {
            setContent {
                HomePageOnboardingPager()
            }
        }
        return composeView
    }

    /**
     * Restores the status bar and notifies the listener that onboarding has finished.
     */
    private fun finishOnboarding() {
        restoreStatusBar()
        listener?.onComplete(true)
    }

    /**
     * Move back to the previous step.
     */
    private fun scrollToPreviousPage() {
        navigatorCoroutineScope.launch {
            pagerState.animateScrollToPage(
                pagerState.currentPage - 1
            )
        }
    }

    /**
     * Advance to the next step.
     */
    private fun advancePage() {
        // With one step on page 0, 0 + 1 >= 1, so Next finishes onboarding instead of scrolling.
        if (pagerState.currentPage + 1 >= steps.size) {
            finishOnboarding()
        } else {
            navigatorCoroutineScope.launch {
                pagerState.animateScrollToPage(
                    pagerState.currentPage + 1
                )
            }
        }
    }

    /**
     * Present a full-screen video
     * This function is linked to the on-click event of the "watch our welcome video" button.
     */
    private fun showWelcomeVideo() {
        val componentHost: IComponentHost? = componentHost
        // videoUrl is set only after onChanged delivers a URL, so a tap before that does nothing.
        if (!StringUtils.isBlank(videoUrl) && componentHost != null) {
            val videoFragment = EmbeddedVideoFragment.newInstance(videoUrl)
            videoFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0)
            componentHost.pushFragment(videoFragment, NavigationType.ALERT)
            VideoResponseViewModel.trackVideoClosed(welcomeVideoKey)
            VideoResponseViewModel.trackVideoOpened(welcomeVideoKey)
        }
    }

    /**
     * Sets all the steps that we want to show to the patient.
     */
    private fun loadSteps() {
        // If either value is null, steps keeps its previous contents and finishOnboarding is not
        // called.
        if(onboardingApi!=null && userContext!=null) {
            steps.clear()
            // Show a welcome page
            val sharedPreferences: SharedPreferences? =
                activity?.applicationContext?.getSharedPreferences(onboardingCompleteKey,Context.MODE_PRIVATE)

            // A missing entry reads as the default "". Any stored string, whatever its value,
            // suppresses the welcome step.
            val isOnboardingCompleted =
                sharedPreferences?.getString(onboardingCompleteKey, "")

            if (isOnboardingCompleted == "" && userContext?.user?.patient != null) {
                steps.add(IOnboardingComponentAPI.MidLoginOnboardingSteps.HOME_PAGE_WELCOME)
            }

            // For example, a user with no patient record gets no steps, so the listener hears
            // onComplete(true) during onCreateView, before any page is shown.
            if (steps.size == 0) {
                finishOnboarding()
            }
        }
    }

    // Helper method to set the status bar color to gray
    private fun setStatusBarGray() {
        requireActivity().window.statusBarColor = Color.GRAY
    }

    // Helper method to set the status bar color to transparent
    private fun restoreStatusBar() {
        requireActivity().window.statusBarColor = Color.TRANSPARENT
    }

    /**
     * Internally store the video URL so that a user can view the welcome video if they want.
     */
    private fun loadWelcomeVideo() {
        // Without a user context nothing is observed and videoUrl stays null, which leaves the
        // video button inert.
        if (!StringUtils.isBlank(welcomeVideoKey) && userContext != null) {
            // The view model is scoped to this fragment.
            val videoResponseViewModel = ViewModelProvider(this)[VideoResponseViewModel::class.java]
            val welcomeVideoLiveData =
                videoResponseViewModel.getVideoLiveData(
                    userContext!!,
                    welcomeVideoKey
                )
            // Observes with the view lifecycle, so onChanged stops arriving once the view is
            // destroyed.
            welcomeVideoLiveData.observe(
                this.viewLifecycleOwner,
                this
            )
        }
    }

    /**
     * Called when there is a change in videoUrl data.
     * If the response is not null and it contains a valid non-null videoUrl,
     * update the videoUrl of this class with the provided value.
     */
    override fun onChanged(response: VideoResponse?) {
        // A null response or a null URL keeps whatever URL was stored before.
        if (response != null && response.videoUrl != null) {
            videoUrl = response.videoUrl
        }
    }

    /**
     * Creates and displays the step content view for the home page onboarding.
     */
    @Composable
    fun stepContent() {
        // The organization name is formatted into the title and the nickname into the header.
        // Either can be null when the session lacks it.
        val context: Context = LocalContext.current
        val nickname = userContext?.user?.nickname
        val organization = userContext?.organization?.organizationName
        onboardingApi?.HomePageOnboardingStepView(
            step = IOnboardingComponentAPI.MidLoginOnboardingSteps.HOME_PAGE_WELCOME.ordinal,
            title = context.getString(
                R.string.wp_home_onboarding_welcome_header,
                organization
            ),
            iconButton = R.drawable.onboarding_welcome,
            header = context.getString(
                R.string.wp_home_onboarding_welcome_title,
                nickname
            ),
            description = context.getString(R.string.wp_home_onboarding_welcome_description),
            isPushPermissionStep = false,
            isTrackingPermissionStep = false,
            nextButtonClick ={advancePage()},
            backButtonClick = {scrollToPreviousPage()},
            videoIconButtonClick = {showWelcomeVideo()},
            shouldShowSkipButton = null
        )
    }

    /**
     * Must be called before the fragment's view is created, because onCreateView reads all three
     * fields.
     */
    fun init(
        userContext: UserContext?,
        listener: IOnboardingListener?,
        componentHost: IComponentHost?
    ) {
        this.userContext = userContext
        this.listener = listener
        this.componentHost = componentHost
    }
}
