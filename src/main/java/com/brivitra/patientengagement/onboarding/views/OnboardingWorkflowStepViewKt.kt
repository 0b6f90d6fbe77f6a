/*
 * Renders one onboarding step as a Compose screen: a curved, image-filled header and a second half
 * with progress dots, scrollable body text and action buttons, all driven by a single
 * OnboardingDetails. OnboardingWorkflowStepView picks the layout from the size it is given,
 * placing header and second half side by side when the space is wider than tall, and otherwise
 * passing the work to BoxConstraintsContent. The buttons come in two variants, home-page and
 * standard, and each button is a CoreButton view wrapped in AndroidView. Loading state reaches the
 * screen through broadcast receivers registered in DisposableEffects, which write into Compose
 * state that disables buttons or shows a spinner.
 */
package com.brivitra.patientengagement.onboarding.views

import android.content.Context
import android.graphics.BitmapFactory
import android.view.View
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times
import androidx.compose.ui.viewinterop.AndroidView
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.ui.buttons.CoreButton
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import com.brivitra.patientengagement.onboarding.R
import com.brivitra.patientengagement.onboarding.broadcast.OnboardingLoadingIndicatorBroadcastReceiver
import com.brivitra.patientengagement.onboarding.models.OnboardingDetails
import kotlin.math.max
import kotlinx.coroutines.job

/**
 * Entry point for one step. It keeps a shared showLoading flag, blocks back navigation, and picks
 * the portrait or landscape layout on every recomposition.
 */
@Composable
fun OnboardingWorkflowStepView(details: OnboardingDetails, isPreLogin: Boolean = false) {
    // Remembered across recompositions. The same instance goes to BoxConstraintsContent in
    // portrait, and its current value goes to OnboardingSecondHalf in landscape.
    val showLoading = remember { mutableStateOf(false) }
    LaunchedEffect(isPreLogin) {
        // The effect body only registers the handler, so the coroutine finishes right after and
        // the handler runs at once. Because the effect is keyed on isPreLogin, a new job and a new
        // handler are created each time that flag changes.
        coroutineContext.job.invokeOnCompletion(ErrorFlagLambda(isPreLogin, showLoading))
    }
    // Intercepts the system back press
    BackHandler(enabled = true) {}
    BoxWithConstraints(
        modifier = Modifier
            .background(colorResource(R.color.wp_ExtremelyLightGrey))
    ) {
        // maxWidth and maxHeight come from the outer BoxWithConstraints scope, so they reflect the
        // space this view gets, not the whole display.
        val screenWidth = maxWidth
        val screenHeight = maxHeight
        val landscape = remember { mutableStateOf(false) }
        // The value is recomputed from the constraints on every composition, so rotating or
        // resizing switches layouts. A square area counts as portrait: for example, 800x600 dp is
        // landscape, but 600x600 is not.
        landscape.value = screenWidth > screenHeight
        if (!landscape.value) {
            // Portrait content is built by BoxConstraintsContent, which is invoked with this
            // BoxWithConstraintsScope as its receiver.
            BoxWithConstraints(
                modifier = Modifier.fillMaxSize(),
                content = { BoxConstraintsContent(details, showLoading)(this) }
            )
        }
        else {
            // Landscape gives the header and the second half equal 0.5 weights, so each takes half
            // the row width.
            Row(
                modifier = Modifier
                    .fillMaxSize()
            ) {
                OnboardingHeaderView(details, true, Modifier.weight(.5f))
                OnboardingSecondHalf(details, true, showLoading.value, Modifier.weight(.5f))
            }
        }
    }
}

/**
 * Draws the header: a curved background image behind a column holding an optional title and the
 * step image(s). isPreLogin switches the curve's direction and the spacing.
 */
@Composable
internal fun OnboardingHeaderView(
    details: OnboardingDetails,
    isPreLogin: Boolean, modifier: Modifier
) {
    // The same caller modifier is applied to the outer boxes and to the inner fillMaxSize box, so
    // a weight passed in by a Row applies at each level.
    Box(
        modifier = modifier
    ) {
        Box(
            modifier = modifier
        ) {
            // Drawn first, so the column below is painted on top of the curved background.
            OnboardingHeaderBackgroundImage(Modifier.fillMaxSize(), isPreLogin)
            Box(
                modifier = modifier.fillMaxSize()
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxSize(),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Without pre-login, an extra 32 dp gap sits above the title.
                    if (!isPreLogin) {
                        Spacer(
                            modifier = Modifier.height(32.dp)
                        )
                    }
                    // Vertical padding on an empty Spacer sets its height to twice the padding: 32
                    // dp for pre-login, 16 dp otherwise.
                    Spacer(
                        modifier = Modifier
                            .padding(vertical = if (isPreLogin) 16.dp else 8.dp))
                    // The title is left out entirely when empty, so no bottom padding is kept for
                    // it.
                    if (details.headerTitle.isNotEmpty()) {
                        Text(
                            text = details.headerTitle,
                            modifier = Modifier
                                .align(Alignment.CenterHorizontally)
                                .padding(bottom = 8.dp)
                                .padding(horizontal = if (isPreLogin) 36.dp else 0.dp)
                                .semantics {  },
                            color = Color.Unspecified,
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.h6
                        )
                    }
                    // The image area gets weight 0.6 of the column's leftover height, and the
                    // square aspect ratio sizes each image from that height.
                    Box(
                        modifier = Modifier
                            .align(Alignment.CenterHorizontally)
                            .weight(.6f)
                    )
                    {
                        // Box stacks its children, so any extraHeaderImages are drawn over the
                        // main image at the same spot instead of in a row. A null list adds
                        // nothing.
                        Image(
                            painter = painterResource(details.headerImage),
                            contentDescription = null,
                            modifier = Modifier.aspectRatio(1f, true)
                        )

                        (details.extraHeaderImages)?.forEach { image ->
                            Image(
                                painter = painterResource(image),
                                contentDescription = null,
                                modifier = Modifier.aspectRatio(1f, true)
                            )
                        }
                    }
                    // Pre-login uses a weight of 0.08 so the gap scales with the height. Otherwise
                    // the gap is a fixed 64 dp (32 dp above and below).
                    Spacer(
                        modifier = if (isPreLogin) Modifier.weight(.08f) else Modifier.padding(vertical = 32.dp)
                    )
                }
            }
        }
    }
}
/**
 * Fills the header with a bitmap clipped to a shape that has one curved edge, and draws a blurred
 * black stroke along that curve as a soft border. Pre-login curves the right edge; otherwise the
 * bottom edge is curved.
 */
@Composable
private fun OnboardingHeaderBackgroundImage(modifier: Modifier, isPreLogin: Boolean)
{
    val context = LocalContext.current
    // The drawable is decoded through BitmapFactory so the Canvas can draw it as an ImageBitmap.
    val bm = BitmapFactory.decodeResource(context.resources, R.drawable.onboarding_icon_background)
    val imageBitmap = bm.asImageBitmap()
    // This is 32 dp in pixels and sets how far the curve is inset from the edge. For example, at
    // density 2 it is 64 px.
    val myFloat = 32 * context.resources.displayMetrics.density
    Box(modifier = modifier)
    {
        // The first canvas holds only the blurred stroke. It is drawn under the second canvas, so
        // the clipped image covers its inner half and the blur shows outside the curve.
        Canvas(modifier = modifier.blur(4.dp)) {
            // Get the width and height of the canvas
            val width = size.width
            val height = size.height
            // Create the path
            val path = Path()
            if (isPreLogin) {
                // The quadratic runs from (w-m, 0) to (w-m, h) with its control point at (w+m/2-6,
                // h/2). At its middle it reaches x = w-m/4-3. With m=64 and w=500, the curve
                // bulges out to x=481.
                path.moveTo(width - myFloat, 0f)
                //2 points, control point, end point
                path.quadraticTo(myFloat / 2 + width - 6, height / 2, width - myFloat, height)
            } else {
                // This mirrors the pre-login curve onto the bottom edge. Its lowest point in the
                // middle is y = h-m/4-3, for example 797-... wait: for h=800 and m=64 it is 781.
                path.moveTo(0f, height - (myFloat))
                path.quadraticTo(width / 2, myFloat / 2 + height - 6, width, height - myFloat)
            }
            // The stroke width is at least 4 px. It follows 2 px per density unit above that, so
            // density 3 gives 6 px and density 1.5 gives 4.
            drawPath(path, Color.Black, style = Stroke(max(density * 2f, 4f)), alpha = 1f)
        }
        // The second canvas builds a closed shape from the same curve as the stroke, so the image
        // edge and the blurred line meet.
        Canvas(modifier = modifier) {
            // Get the width and height of the canvas
            val width = size.width
            val height = size.height
            // Create the path
            val path = Path()

            // Pre-login outlines left, top, the curved right side, and bottom. Otherwise it
            // outlines top, left, the curved bottom, and right. Both shapes start from the
            // top-left corner.
            path.moveTo(0f, 0f)
            if (isPreLogin) {
                path.lineTo(width - myFloat, 0f)
                //2 points, control point, end point
                path.quadraticTo(myFloat / 2 + width - 6, height / 2, width - myFloat, height)
                path.lineTo(0f, height)
            } else {
                path.lineTo(0f, height - (myFloat))
                path.quadraticTo(width / 2, myFloat / 2 + height - 6, width, height - myFloat)
                path.lineTo(width, 0f)

            }
            // The path must be closed to act as a clip region. clipPath then limits the drawImage
            // below to that shape.
            path.close()
            clipPath(path) {
                // The image is scaled into a square whose side is the longer canvas side, drawn
                // from the origin, so it covers the whole canvas. For example, a 540x800 canvas
                // gets an 800x800 image, and the clip trims the rest.
                drawImage(imageBitmap, dstSize = IntSize(max(height, width).toInt(), max(height, width).toInt()))
            }
        }
    }

}
/**
 * Lays out the lower or right half: a flexible body area with optional progress dots, then the
 * button section pinned below it.
 */
@Composable
internal fun OnboardingSecondHalf(details: OnboardingDetails, landscape: Boolean, isPreLogin: Boolean, modifier: Modifier)
{
    BoxWithConstraints(
        modifier = modifier
            .fillMaxSize()
    ) {
        // The caller's modifier is reused here, so a weight from the parent Row also applies to
        // this inner column.
        Column(
            modifier = modifier
                .padding(horizontal = 8.dp)
                .fillMaxSize()
        ) {
            // onboarding body content
            Column(
                modifier = Modifier.weight(1f, true)
            ) {
                // The extra 32 dp top gap is used only in portrait, where this half sits under the
                // header.
                if (!landscape) {
                    Spacer(
                        modifier = Modifier.padding(top = 32.dp)
                    )
                }
                // In landscape, the dots are aligned to the start and pushed 32 dp down. In
                // portrait they are centered with 16 dp above.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = if (!landscape) 16.dp else 32.dp),
                    contentAlignment = if (landscape) Alignment.CenterStart else Alignment.Center
                ) {
                    // Progress dots appear only for pre-login onboarding. For other flows the box
                    // stays empty but keeps its padding.
                    if (details.isPreLoginOnboarding) {
                        OnboardingProgressDotsView(details, landscape)
                    }
                }
                // The body column has weight(1f, fill = true), so it takes all the height the
                // buttons leave. This keeps the buttons at the bottom while the body scrolls.
                OnboardingBodyView(details)
            }
            // onboarding buttons
            if (details.isHomePageOnboarding) {
                // Home-page onboarding uses the row-style buttons. Otherwise the standard stacked
                // buttons get isPreLogin as their isSecondary flag, which controls accessibility
                // hiding.
                HomePageOnboardingButtonsView(details)
            } else {
                OnboardingButtonsView(details, isPreLogin)
            }
        }
    }
}
/**
 * Shows the caption and body text in a vertically scrolling column, and adds a learn-more link on
 * the final two-factor enrollment step.
 */
@Composable
private fun OnboardingBodyView(details: OnboardingDetails) {
    // The scroll position is remembered, so it survives recomposition but is reset when this view
    // leaves composition.
    val scrollState = rememberScrollState()
    Column(
        modifier = Modifier
            .padding(horizontal = 12.dp)
            .verticalScroll(scrollState)
    ) {
        Spacer(
            modifier = Modifier
                .padding(top = (if (details.isPreLoginOnboarding) 12.dp else 0.dp))
        )
        // focusable() lets the caption receive focus, so keyboard or accessibility focus can land
        // on the start of the body.
        Text(
            text = (details.bodyCaption),
            modifier = Modifier
                .align(Alignment.Start)
                .semantics {  }
                .focusable(),
            color = Color.Unspecified,
            style = MaterialTheme.typography.subtitle1
        )
        Spacer(
            modifier = Modifier.padding(4.dp)
        )
        Text(
            text = details.bodyContent,
            modifier = Modifier
                .align(Alignment.Start),
            color = Color.Unspecified,
            style = MaterialTheme.typography.body1
        )
        // All three conditions must hold for the link: not a home-page flow, no next step, and
        // onboardingStep equal to the TWO_FACTOR_ENROLLMENT ordinal of MidLoginOnboardingSteps.
        if (!details.isHomePageOnboarding && !details.hasNextStep && details.onboardingStep == IOnboardingComponentAPI.MidLoginOnboardingSteps.TWO_FACTOR_ENROLLMENT.ordinal) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth(),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Spacer(
                            modifier = Modifier.padding(4.dp)
                        )
                        // The safe call makes the link do nothing when bodyLinkAction is null.
                        LearnMoreButton(action = { details.bodyLinkAction?.invoke() })
                    }
            }
        }
}

/**
 * Stacks a primary button and, when a negative action exists, a second button. A broadcast-driven
 * loading flag disables both and overlays a spinner.
 */
@Composable
private fun OnboardingButtonsView(details: OnboardingDetails, isSecondary: Boolean) {
    // This state is given to the receiver below. Because the update blocks read it, a change makes
    // Compose re-run them and refresh the disabled state.
    val shouldShowLoading = remember { mutableStateOf(false) }
    val loadingReceiver = lazy { OnboardingLoadingIndicatorBroadcastReceiver(shouldShowLoading) }
    // Both lazies are first evaluated inside the effect, so the receiver and filter are created
    // only when registration happens.
    val loadingIntentFilter = lazy(LoadingIndicatorIntentFilterFactory)
    val context = LocalContext.current
    // The constant key means registration runs once each time this view enters composition. The
    // effect's last expression, built with the same receiver, is returned as its dispose result.
    DisposableEffect(true) {
        BroadcastManager.registerReceiver(
            context,
            loadingReceiver.value,
            loadingIntentFilter.value
        )
        ReceiverUnregisterEffect(context, loadingReceiver)
    }
    // IntrinsicSize.Min sizes the box from its children's minimum intrinsic width, and
    // fillMaxWidth on each button then stretches them to that shared width.
    Box(
        modifier = Modifier
            .width(IntrinsicSize.Min)
            .padding(horizontal = 16.dp)
            .padding(vertical = 8.dp)
            .semantics {  }
    ) {
        Column {
            // The factory runs once per view. Text, priority, tone, and the click action are fixed
            // at that point, and only accessibility and the disabled state are reapplied on
            // recomposition.
            AndroidView(
                modifier = Modifier.fillMaxWidth(),
                factory = { context: Context ->
                    CoreButton(context).apply {
                        type = CoreButton.ButtonType.STANDARD
                        text = details.positiveButtonText
                        priority = ButtonPriority.PRIMARY
                        tone = ButtonTone.POSITIVE
                        // NO_HIDE_DESCENDANTS removes the button and everything inside it from
                        // accessibility services when isSecondary is true.
                        importantForAccessibility = if (isSecondary) {
                            (View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS)
                        } else {
                            (View.IMPORTANT_FOR_ACCESSIBILITY_YES)
                        }
                        setOnClickListener {
                            details.positiveButtonAction.invoke()
                        }
                    }
                },
                update =  {
                    it.importantForAccessibility =
                        if (isSecondary) {
                            (View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS)
                        } else {
                            (View.IMPORTANT_FOR_ACCESSIBILITY_YES)
                        }
                    it.setDisabled(shouldShowLoading.value)
                }
            )
            // The second button and its spacer are left out entirely when there is no negative
            // action.
            if (details.negativeButtonAction != null) {
                Spacer(
                    modifier = Modifier.padding(vertical = 4.dp)
                )
                AndroidView(
                    modifier = Modifier.fillMaxWidth(),
                    factory = { context: Context ->
                        CoreButton(context).apply {
                            type = CoreButton.ButtonType.STANDARD
                            text = details.negativeButtonText
                            // Unlike the primary button, the second button's priority and tone
                            // come from details instead of being fixed.
                            priority = details.negativeButtonPriority
                            tone = details.negativeButtonTone
                            importantForAccessibility = if (isSecondary) {
                                (View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS)
                            } else {
                                (View.IMPORTANT_FOR_ACCESSIBILITY_YES)
                            }
                            setOnClickListener {
                                details.negativeButtonAction.invoke()
                            }
                        }
                    },
                    update =  {
                        it.importantForAccessibility =
                            if (isSecondary) {
                                (View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS)
                            } else {
                                (View.IMPORTANT_FOR_ACCESSIBILITY_YES)
                            }
                        it.setDisabled(shouldShowLoading.value)
                    }
                )
            }
        }
        // Box stacks its children, so the spinner is drawn centered on top of the disabled buttons
        // while loading.
        if (shouldShowLoading.value) {
            CircularProgressIndicator(
                modifier = Modifier
                    .align(Alignment.Center)
                    .width(IntrinsicSize.Max),
                color = Color(0xFF0091EA),
                strokeWidth = 6.dp
            )
        }
    }
}
/**
 * Draws one dot per step of the active step list. It finds the current step's position for the
 * accessibility text, and draws nothing when there is one step or fewer.
 */
@Composable
fun OnboardingProgressDotsView(details: OnboardingDetails, isPreLogin: Boolean) {
        // The pre-login list is checked first, so if both lists are set, the mid-login one is
        // ignored.
        val preLoginSteps = details.preLoginStepDots
        val midLoginSteps = details.midLoginStepDots
        val currentIndex: Int
        val maxIndex: Int
        if (preLoginSteps != null) {
            // onboardingStep is used as an index into entries, so it must be within range. If the
            // step is not in the list, indexOf gives -1 and the description reports step 0.
            currentIndex =
                preLoginSteps.indexOf(IOnboardingComponentAPI.PreLoginOnboardingSteps.entries[details.onboardingStep])
            // Despite its name, maxIndex holds the number of steps, not the last index.
            maxIndex = preLoginSteps.size
        } else if (midLoginSteps != null) {
            currentIndex =
                midLoginSteps.indexOf(IOnboardingComponentAPI.MidLoginOnboardingSteps.entries[details.onboardingStep])
            maxIndex = midLoginSteps.size
        } else {
            currentIndex = 0
            maxIndex = 0
        }
        val context = LocalContext.current

        // The position is converted to one-based for speech. For example, index 1 of 4 steps
        // passes "2" and "4" to the format string.
        val contentDescription = context.getString(
            R.string.wp_onboarding_progress_dots,
            (currentIndex + 1).toString(),
            maxIndex.toString()
        )
        // A single-step or missing list shows no dots, but the description above is still
        // computed.
        if (maxIndex > 1) {
            LazyRow(
                modifier = Modifier
                    .padding(top = (if (isPreLogin) 16.dp else 4.dp))
                    .padding(bottom = 4.dp)
                    .padding(start = (if (isPreLogin) 8.dp else 0.dp))
                    .semantics(mergeDescendants = true) {
                        this.contentDescription = contentDescription
                        role = Role.Image
                    },
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                if (preLoginSteps != null) {
                    // The dot count equals the list size. Each dot is drawn by
                    // PreLoginStepItemContent with the list and details, and no stable keys are
                    // given.
                    items(
                        count = preLoginSteps.size,
                        key = null,
                        contentType = ListItemKeyMapper({ _: Any? -> null }, preLoginSteps),
                        itemContent = { index -> PreLoginStepItemContent(preLoginSteps, details)(this, index) }
                    )
                } else if (midLoginSteps != null) {
                    // This mirrors the pre-login branch for mid-login steps, using
                    // MidLoginStepItemContent.
                    items(
                        count = midLoginSteps.size,
                        key = null,
                        contentType = ListItemTypeMapper({ _: Any? -> null }, midLoginSteps),
                        itemContent = { index -> MidLoginStepItemContent(midLoginSteps, details)(this, index) }
                    )
                }
            }
        }
}

/**
 * Home-page variant: an optional full-width how-to video button above a row with an optional
 * back-style button and the primary button.
 */
@Composable
private fun HomePageOnboardingButtonsView(details: OnboardingDetails) {
    // No loading receiver or update block is used here, so these buttons never become disabled and
    // never change after they are created.
    Column(
        modifier = Modifier
            .width(IntrinsicSize.Min)
            .padding(horizontal = 16.dp)
            .padding(vertical = 8.dp)
            .semantics {  }
    ) {
        // The how-to button and its spacer exist only when bodyLinkAction is set, and clicking it
        // runs that action.
        if (details.bodyLinkAction != null) {
            AndroidView(
                modifier = Modifier.fillMaxWidth(),
                factory = { context: Context ->
                    CoreButton(context).apply {
                        type = CoreButton.ButtonType.STANDARD
                        text = context.getString(R.string.wp_core_onboarding_how_to_video)
                        priority = ButtonPriority.SECONDARY
                        tone = ButtonTone.NEUTRAL

                        setOnClickListener {
                            details.bodyLinkAction.invoke()
                        }
                    }
                }
            )
            Spacer(
                modifier = Modifier.padding(vertical = 4.dp)
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth()

        ) {
            // The negative button needs both an action and a previous step. Without it, the
            // primary button's weight of 1 fills the whole row.
            if (details.negativeButtonAction != null && details.hasPreviousStep) {
                // Equal weights on both buttons split the row width in half when both are shown.
                AndroidView(
                    modifier = Modifier.weight(1f),
                    factory = { context: Context ->
                        CoreButton(context).apply {
                            type = CoreButton.ButtonType.STANDARD
                            text = details.negativeButtonText
                            priority = ButtonPriority.SECONDARY
                            tone = ButtonTone.NEUTRAL

                            setOnClickListener {
                                details.negativeButtonAction.invoke()
                            }
                        }
                    },
                )

                Spacer(
                    modifier = Modifier.padding(horizontal = 4.dp)
                )
            }

            // The primary button is always present in this row.
            AndroidView(
                modifier = Modifier.weight(1f),
                factory = { context: Context ->
                    CoreButton(context).apply {
                        type = CoreButton.ButtonType.STANDARD
                        text = details.positiveButtonText
                        priority = ButtonPriority.PRIMARY
                        tone = ButtonTone.POSITIVE

                        setOnClickListener {
                            details.positiveButtonAction.invoke()
                        }
                    }
                },
            )
        }

    }
}

/**
 * Draws one progress dot as a pill: the selected dot is 32x8 dp in the branded tint color, and the
 * others are 8x8 dp and black.
 */
@Composable
fun OnboardingProgressDot(isSelected: Boolean){
    // The !! on the next use means the Application component API must be registered, or composing
    // a dot throws.
    val component =
        ComponentAPIProvider.getInstance().getApi(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
    val size = 8.dp
    val context = LocalContext.current
    val selectedColor = Color(component!!.getTheme().getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR))
    Box(
        modifier = Modifier
            .size(width = if (isSelected) {4 * size} else {size}, height = size)
            .clip(RoundedCornerShape(50))
            .background(if (isSelected) selectedColor else Color.Black),
    )
}
/**
 * A link-style button that runs the given action and switches to its own loading display when the
 * broadcast-driven flag is set.
 */
@Composable
fun LearnMoreButton(action: () -> Unit){
    // As in OnboardingButtonsView, this flag is given to a receiver registered for this view's
    // lifetime in composition, and the update block reads it.
    val shouldShowLoading = remember { mutableStateOf(false) }
    val loadingReceiver = lazy { OnboardingLoadingIndicatorBroadcastReceiver(shouldShowLoading) }
    val loadingIntentFilter = lazy(LoadingIndicatorIntentFilterProvider)
    val context = LocalContext.current
    // The constant key registers once per entry into composition. The last expression is returned
    // as the dispose result for this receiver.
    DisposableEffect(true) {
        BroadcastManager.registerReceiver(
            context,
            loadingReceiver.value,
            loadingIntentFilter.value
        )
        BroadcastOnDisposeEffect(context, loadingReceiver)
    }
    // The link text and click action are set once in the factory. Only the loading display follows
    // recomposition.
    AndroidView(
        factory = { context: Context ->
            CoreButton(context).apply {
                type = CoreButton.ButtonType.LINK
                text = context.getString(R.string.wp_onboarding_two_factor_enrollment_onboarding_link)
                setOnClickListener(ClickListenerAdapter(action))
            }
        },
        update =  {
            if (shouldShowLoading.value) {
                // Reading shouldShowLoading in update makes Compose re-run this block whenever the
                // flag changes, which shows or hides the loading state.
                it.showLoading("")
            } else {
                it.hideLoading()
            }
        }

    )
}
