/*
 * Shows an organization's terms and conditions as a step in the mid-login flow, then reports
 * whether the user accepted them. onCreate reads the progress-step extra, creates the Compose
 * state holders inside setContent, starts loading the logo and renders the layout. At first only a
 * link line is shown. Tapping it fetches the terms, fills in the patient-list placeholder and
 * flips hideFullTermsContent, which swaps the body to a WebView. acceptOrgTerms and
 * continueToMyChart both end in finishWorkflow, which broadcasts the outcome, sets the result and
 * closes the screen. The lateinit state fields exist only after the first composition, so every
 * reader must run after setContent.
 */
package com.brivitra.patientengagement.onboarding.views

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.invisibleToUser
import androidx.compose.ui.semantics.isTraversalGroup
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.zIndex
import com.brivitra.patientengagement.core.compat.getSerializableExtraCompat
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI
import com.brivitra.patientengagement.core.midlogin.MidLoginActivity
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPEOrganization
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import com.brivitra.patientengagement.onboarding.R
import com.brivitra.patientengagement.onboarding.broadcast.OnboardingLoadingIndicatorBroadcastReceiver
import com.brivitra.patientengagement.onboarding.util.OnboardingLoadingIndicator
import java.io.Serializable

internal class OrgTermsConditionsView : MidLoginActivity() {

    /**
     * These initializers run when the activity object is constructed, before onCreate. Later reads
     * use the values captured here.
     */
    private val myChartRefApi: IMyChartRefComponentAPI? = ComponentAPIProvider.getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java)
    private val appApi: IApplicationComponentAPI? = ComponentAPIProvider.getApi(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
    private val userContext: UserContext? = appApi?.userContext
    private val organization: IPEOrganization? = ContextProvider.getInstance().organizationContext?.organization

    /**
     * Assigned inside setContent. Reading one before the first composition throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var termsString: MutableState<String>
    internal lateinit var hideFullTermsContent: MutableState<Boolean>
    internal lateinit var orgLogo: MutableState<ImageBitmap?>
    /**
     * Read by finishWorkflow to choose both the broadcast extra and the result code, so set it
     * before calling finishWorkflow.
     */
    internal var workflowComplete: Boolean = false
    internal lateinit var orgLogoURL: MutableState<String?>
    internal lateinit var isLoadingComplete: MutableState<Boolean>
    /**
     * Stays null when the launching intent has no progress extra; TermsConditionsProgressDotsView
     * then draws nothing.
     */
    private var progressSteps: List<IOnboardingComponentAPI.MidLoginOnboardingSteps>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast does not check element types at runtime because of erasure. A missing extra
        // yields null rather than an exception.
        progressSteps = intent.getSerializableExtraCompat("IOnboardingComponentAPI#EXTRA_MID_LOGIN_PROGRESS_DOTS", Serializable::class.java) as List<IOnboardingComponentAPI.MidLoginOnboardingSteps>?

        setContent {
            // The empty handler consumes system back presses, so the screen can only be left
            // through the workflow actions.
            BackHandler(enabled = true) {
            }
            // remember keeps one holder per state across recompositions. Each recomposition
            // reassigns the field to that same holder, so outside callbacks always write to the
            // state the UI reads.
            termsString = remember { mutableStateOf("") }
            hideFullTermsContent = remember { mutableStateOf(true) }
            orgLogo = remember { mutableStateOf<ImageBitmap?>(null) }
            orgLogoURL = remember { mutableStateOf<String?>(null) }
            // Set to false when the link is tapped (see HideFullTermsConditionsContentView).
            isLoadingComplete = remember { mutableStateOf(true) }
            // Runs on every composition of this block. Writing an equal string does not invalidate
            // readers, because mutableStateOf compares values structurally by default.
            if (intent.hasExtra("LogoURL")) {
                orgLogoURL.value = intent.extras?.getString("LogoURL")
            }
            // The key is the remembered state holder, not its value, so the effect starts once and
            // is not restarted when orgLogoURL.value changes.
            LaunchedEffect(orgLogoURL, LoadOrgLogoCoroutine(this@OrgTermsConditionsView))
            Surface(
                modifier = Modifier.fillMaxSize(),
                content = { ComposeContentLambda(this@OrgTermsConditionsView)() }
            )
        }
    }

    /**
     * Joins the names of the patients in userContext, each converted by FullNameMapper, with the
     * localized separator plus a space. Example: patients [self, A, B] with self as the signed-in
     * patient gives "A, B" for a comma separator. Only position 0 is compared with the signed-in
     * patient. Returns "" when there is no user context, when the list is null or empty, or when
     * it holds only the signed-in patient, since subList(1, 1) is empty.
     */
    internal fun getPatientNames(context: Context): String {
        val uc = userContext ?: return ""
        val patients = uc.patients
        val logged = uc.user?.patient
        if (!patients.isNullOrEmpty()) {
            // The signed-in user's own patient record is left out of the list
            val start = if (patients[0] == logged) 1 else 0
            val separator = context.getString(R.string.wp_onboarding_name_list_separator) + " "
            return patients.subList(start, patients.size).joinToString(separator, transform = FullNameMapper)
        }
        return ""
    }

    /**
     * Picks the proxy-disclaimer title when there are patients and either no signed-in patient or
     * more than one patient. && binds tighter than ||, so a signed-in patient alone in a one-entry
     * list gets the plain title. Two entries, or one entry with no signed-in patient, get the
     * proxy title.
     */
    private fun getTermsTitle(context: Context): String {
        val uc = userContext ?: return context.getString(R.string.wp_onboarding_org_terms_name)
        val patients = uc.patients
        val logged = uc.user?.patient
        return when {
            !patients.isNullOrEmpty() -> {
                if (logged != null && patients.size > 1 || logged == null) {
                    context.getString(R.string.wp_onboarding_org_terms_and_proxy_disclaimer_name)
                } else {
                    context.getString(R.string.wp_onboarding_org_terms_name)
                }
            }
            else -> context.getString(R.string.wp_onboarding_org_terms_name)
        }
    }

    /**
     * Looks the API up again rather than using the field, and returns silently if none is
     * registered. On success the placeholder token is replaced with getPatientNames output and the
     * body switches to the full terms. onFailed changes no state, so the link view stays shown.
     */
    internal fun fetchTermsConditions(context: Context) {
        val api = ComponentAPIProvider.getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java) ?: return
        api.fetchOrgTermsConditions(false, object : IOnboardingComponentAPI.IOnGetOrgTermsConditionsListener {
            override fun onOrgTermsReceived(data: String) {
                termsString.value = data.replace("@MYCHART@PATIENTLIST@", getPatientNames(context))
                hideFullTermsContent.value = false
            }
            override fun onFailed() {
            }
        })
    }

    /**
     * The local broadcast is sent before setResult and finish, so listeners get the outcome
     * whether or not a caller reads the result. setResult must come before finish for the result
     * to reach the caller.
     */
    internal fun finishWorkflow() {
        val successfulTermsAndConditionsIntent = Intent("com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_TERMS_AND_CONDITIONS_COMPLETE")
        successfulTermsAndConditionsIntent.putExtra("IAuthenticationComponentAPI#EXTRA_TERMS_AND_CONDITIONS_WORKFLOW_COMPLETE", workflowComplete)
        BroadcastManager.sendLocalBroadcast(this, successfulTermsAndConditionsIntent)
        if (workflowComplete) {
            // 10000 is the code reported to the caller for an accepted workflow. Every other path
            // reports RESULT_CANCELED with the same intent.
            setResult(10000, successfulTermsAndConditionsIntent)
        } else {
            setResult(Activity.RESULT_CANCELED, successfulTermsAndConditionsIntent)
        }
        finish()
    }

    /**
     * Builds the collapsed body: one localized sentence with the terms title underlined and tagged
     * inside it.
     */
    @Composable
    internal fun HideFullTermsConditionsContentView() {
        val context = LocalContext.current
        // A missing organization puts an empty name into the sentence.
        val orgName = if (organization != null) organization.organizationName else ""
        val termsTitle = getTermsTitle(context)
        val text = context.getString(R.string.wp_onboarding_org_terms_link, termsTitle, orgName)
        val termsText = AnnotatedString(text)
        val accessibilityText = context.getString(R.string.wp_onboarding_org_terms_ax_link, termsTitle, orgName)
        // Splitting on the title gives the text before and after it. Example: "Read the Terms for
        // Org" with title "Terms" gives ["Read the ", " for Org"]. If the title does not occur
        // there is one part, and the title is appended after it.
        val parts = termsText.split(termsTitle)
        // The terms title is underlined and tagged as the clickable link area
        val annotated = buildAnnotatedString {
            append(parts[0])
            // The "linkArea" tag carries an empty value and spans only the title; LinkClickHandler
            // receives the annotated text.
            pushStringAnnotation("linkArea", "")
            withStyle(SpanStyle(textDecoration = TextDecoration.Underline)) {
                append(termsTitle)
            }
            pop()
            if (parts.size > 1) {
                append(parts[1])
            }
        }
        Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
            val textStyle = TextStyle(textAlign = TextAlign.Center)
            val textModifier = Modifier.align(Alignment.CenterHorizontally).padding(horizontal = 24.dp)
            ClickableText(
                text = annotated,
                modifier = textModifier
                    .semantics(properties = remember(accessibilityText) { ButtonSemantics(accessibilityText) })
                    .clickable {
                        // Cleared before the fetch starts. A successful fetch switches the body
                        // through hideFullTermsContent.
                        isLoadingComplete.value = false
                        fetchTermsConditions(context)
                    },
                style = textStyle,
                onClick = LinkClickHandler(annotated, this@OrgTermsConditionsView, context)
            )
        }
    }

    /**
     * Draws the header backdrop as two layered canvases of the same size.
     */
    @Composable
    internal fun OnboardingHeaderBackgroundImage(fillMaxSize: Modifier, isLandscape: Boolean) {
        val context = LocalContext.current
        val bitmap: Bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.onboarding_icon_background)
        val imageBitmap = bitmap.asImageBitmap()
        // Converts 16 dp to pixels; at density 2.5 this gives 40 px.
        val cornerRadius = 16 * resources.displayMetrics.density
        Box(modifier = fillMaxSize) {
            // Drawn first and blurred by 4 dp. The later Canvas in the Box draws on top of it with
            // the decoded bitmap.
            Canvas(
                modifier = fillMaxSize.blur(4.dp),
                onDraw = remember(isLandscape, cornerRadius) { ChevronDrawer(isLandscape, cornerRadius) }
            )
            Canvas(modifier = fillMaxSize, onDraw = ShapeDrawer(isLandscape, cornerRadius, imageBitmap))
        }
    }

    /**
     * Chooses the logo in a fixed order: the loaded bitmap, then the drawable id from
     * myChartRefApi.loginAttempts when that is non-null, then the bundled drawable. Every branch
     * hides the image from accessibility services.
     */
    @OptIn(ExperimentalComposeUiApi::class)
    @Composable
    internal fun OrgLogoImage(modifier: Modifier) {
        if (orgLogo.value != null) {
            Image(
                bitmap = orgLogo.value!!,
                contentDescription = null,
                modifier = modifier.fillMaxSize().padding(horizontal = 16.dp).semantics { invisibleToUser() }
            )
        } else {
            if (myChartRefApi?.loginAttempts != null) {
                Image(
                    painter = painterResource(id = myChartRefApi.loginAttempts),
                    contentDescription = null,
                    modifier = modifier.fillMaxSize().padding(horizontal = 16.dp).semantics { invisibleToUser() }
                )
            } else {
                Image(
                    painter = painterResource(id = R.drawable.mychart_epiclogoblack),
                    contentDescription = null,
                    modifier = modifier.fillMaxSize().padding(horizontal = 16.dp).semantics { invisibleToUser() }
                )
            }
        }
    }

    /**
     * Chooses the layout from the available size rather than the device orientation flag.
     */
    @Composable
    internal fun OrgTermsConditionsComposeView() {
        val context = LocalContext.current
        BoxWithConstraints(
            modifier = Modifier.fillMaxSize().background(colorResource(id = R.color.wp_ExtremelyLightGrey))
        ) {
            val isLandscape = remember { mutableStateOf(false) }
            // Rewritten on every composition from the constraints. Example: 800×400 dp gives
            // landscape, where header and content each take half the width.
            isLandscape.value = maxWidth > maxHeight
            val screenHeight = maxHeight
            if (isLandscape.value) {
                Row(modifier = Modifier.fillMaxSize().background(Color.Transparent)) {
                    Box(modifier = Modifier.weight(0.5f)) {
                        TermsConditionsHeaderLandscapeView(context.getString(R.string.wp_onboarding_org_terms))
                    }
                    TermsConditionsSecondHalf(Modifier.weight(0.5f), true)
                }
            } else {
                // The header column is declared after the content, so it draws over the top of the
                // content.
                Box(modifier = Modifier.fillMaxSize().background(Color.Transparent)) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        // A Dp divided by a Dp gives a Float fraction. Example: a 700 dp screen
                        // gives 0.08, a 56 dp spacer, so the 72 dp header overlaps the content by
                        // 16 dp.
                        Spacer(modifier = Modifier.fillMaxHeight(56.dp / screenHeight))
                        TermsConditionsSecondHalf(Modifier.weight(1f), false)
                    }
                    Column(modifier = Modifier.height(72.dp)) {
                        TermsConditionsHeaderView()
                    }
                }
            }
        }
    }

    /**
     * Encodes the terms as UTF-8 bytes to Base64 without padding before passing them to
     * TermsWebViewFactory. Example: "abcd" becomes "YWJjZA" rather than "YWJjZA==".
     */
    @Composable
    internal fun ShowFullTermsConditionsContentView() {
        val context = LocalContext.current
        val encoded = Base64.encodeToString(termsString.value.encodeToByteArray(), Base64.NO_PADDING)
        AndroidView(
            factory = TermsWebViewFactory(context, encoded, this),
            modifier = Modifier.padding(horizontal = 8.dp).fillMaxHeight().semantics(mergeDescendants = false) { isTraversalGroup = true }
        )
    }

    @Composable
    internal fun TermsConditionsBodyView() {
        // The switch happens only when fetchTermsConditions sets hideFullTermsContent to false.
        if (hideFullTermsContent.value) HideFullTermsConditionsContentView() else ShowFullTermsConditionsContentView()
    }

    /**
     * Renders two native buttons whose enabled state follows a loading flag driven by a broadcast
     * receiver.
     */
    @Composable
    internal fun TermsConditionsButtonsView(acceptButtonTitle: String, onAccept: () -> Unit, declineButtonTitle: String, onDecline: () -> Unit) {
        val isLoading = remember { mutableStateOf(false) }
        // The Lazy wrappers are rebuilt on each composition. The effect, keyed on the constant
        // true, starts once, so only the instances from the first composition are used for
        // registration.
        val loadingReceiver: Lazy<OnboardingLoadingIndicatorBroadcastReceiver> = lazy(remember(isLoading) { LoadingReceiverFactory(isLoading) })
        val loadingFilter: Lazy<IntentFilter> = lazy { IntentFilter(OnboardingLoadingIndicator.LOADING_ACTION) }
        val context = LocalContext.current
        // With a constant key, the register/unregister pair runs once on entering composition and
        // once on leaving it.
        DisposableEffect(true, ReceiverRegisterEffect(context, loadingReceiver, loadingFilter))
        Box(
            modifier = Modifier.height(IntrinsicSize.Min).padding(vertical = 16.dp).padding(horizontal = 16.dp)
        ) {
            Column {
                // update runs after creation and again when isLoading changes, so the button
                // reflects the flag without being recreated.
                AndroidView(
                    factory = remember(acceptButtonTitle, onAccept) { PrimaryButtonFactory(acceptButtonTitle, onAccept) },
                    modifier = Modifier.fillMaxWidth(),
                    update = remember(isLoading) { DisabledStateUpdater(isLoading) }
                )
                Spacer(modifier = Modifier.padding(vertical = 4.dp))
                AndroidView(
                    factory = remember(declineButtonTitle, onDecline) { SecondaryButtonFactory(declineButtonTitle, onDecline) },
                    modifier = Modifier.fillMaxWidth(),
                    update = remember(isLoading) { SecondaryDisabledStateUpdater(isLoading) }
                )
            }
            // The spinner is declared after the button column, so it draws centered over both
            // buttons while loading.
            if (isLoading.value) {
                CircularProgressIndicator(
                    modifier = Modifier.align(Alignment.Center).height(IntrinsicSize.Max),
                    color = Color(0xFF0091EA),
                    strokeWidth = 6.dp
                )
            }
        }
    }

    /**
     * The column weights 0.1, 0.2, 0.4 and 0.3 add up to 1. Example: a 400 dp tall column gives
     * 40, 80, 160 and 120 dp.
     */
    @Composable
    internal fun TermsConditionsHeaderLandscapeView(title: String) {
        Box(modifier = Modifier.fillMaxSize()) {
            OnboardingHeaderBackgroundImage(Modifier.fillMaxSize(), true)
            Column(
                modifier = Modifier.align(Alignment.Center).fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Spacer(modifier = Modifier.weight(0.1f))
                Text(
                    text = title,
                    modifier = Modifier.align(Alignment.CenterHorizontally).weight(0.2f).semantics { heading() },
                    color = Color.White,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.h6
                )
                // The horizontal padding here adds to the 16 dp that OrgLogoImage applies itself.
                OrgLogoImage(Modifier.weight(0.4f).padding(horizontal = 48.dp))
                Spacer(modifier = Modifier.weight(0.3f))
            }
        }
    }

    /**
     * The title takes its natural height. The remaining height is split among the weights 0.05,
     * 0.03, 0.6 and 0.08 in proportion to their sum, 0.76.
     */
    @Composable
    internal fun TermsConditionsHeaderView() {
        val context = LocalContext.current
        Box(modifier = Modifier.fillMaxSize()) {
            OnboardingHeaderBackgroundImage(Modifier.fillMaxSize(), false)
            Box(modifier = Modifier.fillMaxSize()) {
                Column(modifier = Modifier.fillMaxSize(), horizontalAlignment = Alignment.CenterHorizontally) {
                    Spacer(modifier = Modifier.weight(0.05f))
                    Text(
                        text = context.getString(R.string.wp_onboarding_org_terms),
                        modifier = Modifier.align(Alignment.CenterHorizontally).semantics { heading() },
                        color = Color.White,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.h6
                    )
                    Spacer(modifier = Modifier.weight(0.03f))
                    // This weighted box has no content. It reserves space below the title, and the
                    // portrait header draws no logo.
                    Box(modifier = Modifier.align(Alignment.CenterHorizontally).weight(0.6f)) {
                    }
                    Spacer(modifier = Modifier.weight(0.08f))
                }
            }
        }
    }

    /**
     * The scroll state is remembered here and passed to TermsContentLayout, so the scroll position
     * survives recomposition of the layout.
     */
    @Composable
    internal fun TermsConditionsSecondHalf(fillMaxSize: Modifier, isLandscape: Boolean) {
        val context = LocalContext.current
        val scrollState = rememberScrollState()
        BoxWithConstraints(
            modifier = fillMaxSize.fillMaxSize(),
            content = { TermsContentLayout(fillMaxSize, this@OrgTermsConditionsView, context, isLandscape, scrollState)(this) }
        )
    }

    /**
     * Always finishes with workflowComplete false, so the caller gets RESULT_CANCELED. Without an
     * API it finishes at once. Otherwise it shows the loading indicator and starts MyChartRef
     * before finishing.
     */
    internal fun continueToMyChart(context: Context) {
        val api = ComponentAPIProvider.getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java)
        if (api == null) {
            workflowComplete = false
            finishWorkflow()
            return
        }
        OnboardingLoadingIndicator.showLoadingIndicator(context)
        api.startMyChartRef()
        workflowComplete = false
        finishWorkflow()
    }

    /**
     * The outcome is decided in the listener: onSucceeded reports result 10000, and onFailed or a
     * missing API reports RESULT_CANCELED. The loading indicator is shown only once an API is
     * found.
     */
    internal fun acceptOrgTerms(context: Context) {
        val api = ComponentAPIProvider.getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java)
        if (api == null) {
            workflowComplete = false
            finishWorkflow()
            return
        }
        OnboardingLoadingIndicator.showLoadingIndicator(context)
        api.acceptOrgTerms(object : IOnboardingComponentAPI.IOnAcceptOrgTermsConditionsListener {
            override fun onFailed() {
                workflowComplete = false
                finishWorkflow()
            }
            override fun onSucceeded() {
                workflowComplete = true
                finishWorkflow()
            }
        })
    }

    /**
     * Draws one dot per onboarding step when the intent supplied more than one step.
     */
    @Composable
    fun TermsConditionsProgressDotsView(isLandscape: Boolean) {
        val steps = progressSteps
        if (steps != null) {
            // Example: steps [A, ORG_TERMS_CONDITIONS, B] give index 1, so the label reads step 2
            // of 3. If the step is absent, indexOf returns -1 and the label reads step 0.
            val currentStep = steps.indexOf(IOnboardingComponentAPI.MidLoginOnboardingSteps.ORG_TERMS_CONDITIONS)
            val totalSteps = steps.size
            val context = LocalContext.current
            val accessibilityLabel = context.getString(R.string.wp_onboarding_progress_dots, (currentStep + 1).toString(), totalSteps.toString())
            if (totalSteps > 1) {
                // Top padding is 16 dp in landscape and 4 dp in portrait. The extra 8 dp start
                // inset applies only in landscape.
                val dotsModifier = Modifier
                    .padding(top = (if (isLandscape) 16 else 4).dp)
                    .padding(bottom = 4.dp)
                    .padding(start = if (isLandscape) 8.dp else 0.dp)
                LazyRow(
                    modifier = dotsModifier
                        .semantics(mergeDescendants = true, properties = remember(accessibilityLabel) { LinkSemantics(accessibilityLabel) })
                        .zIndex(3f),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    content = LazyRowContent(steps)
                )
            }
        }
    }
}
