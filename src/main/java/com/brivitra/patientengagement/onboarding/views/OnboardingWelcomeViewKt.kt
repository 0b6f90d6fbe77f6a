/*
 * Builds an onboarding welcome screen on which the user must tick an EULA checkbox and a privacy
 * policy checkbox before the access button is enabled. The two checkbox states live in top-level
 * variables. OnboardingWelcomeView assigns them during composition, and acceptEula and
 * acceptPrivacyPolicy later set them to true from outside the composable, so those functions may
 * only run after the view has been composed. Each composable asks the application component API
 * for branding, and a null component is treated as an unbranded app. The background is either a
 * static branded image or a tiled pattern whose offset a coroutine advances while animation is on.
 */
package com.brivitra.patientengagement.onboarding.views

import android.app.Activity
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.provider.Settings
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Checkbox
import androidx.compose.material.CheckboxDefaults
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.isTraversalGroup
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.traversalIndex
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.ui.buttons.CoreButton
import com.brivitra.patientengagement.onboarding.R
import kotlinx.coroutines.delay

/**
 * Shared with acceptEula; it is assigned on every composition of OnboardingWelcomeView, and
 * reading it before the first assignment throws UninitializedPropertyAccessException.
 */
private lateinit var eulaAccepted: MutableState<Boolean>

/**
 * Shared with acceptPrivacyPolicy under the same rule: it must be assigned by composing the view
 * before it is read.
 */
private lateinit var privacyPolicyAccepted: MutableState<Boolean>

/**
 * Onboarding welcome view with the EULA and privacy policy checkboxes and the access button.
 *
 * @param showProgress If true, a placeholder is shown in place of the access button.
 * @param acceptAction Action to perform when the access button is clicked.
 */
@Composable
fun OnboardingWelcomeView(showProgress: Boolean? = null, acceptAction: () -> Unit) {
    // May be null; every later check treats null the same as an unbranded app.
    val componentMyChart = ComponentAPIProvider.getInstance()
        .getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
    val context = LocalContext.current

    // rememberSaveable keeps the ticks across configuration changes such as rotation, and
    // reassigning the globals each time keeps them pointing at the live state objects.
    eulaAccepted = rememberSaveable { mutableStateOf(false) }
    privacyPolicyAccepted = rememberSaveable { mutableStateOf(false) }

    // The system setting is read only once, when the state is first created; after that, only the
    // play/pause button changes the value.
    val animationEnabled = rememberSaveable {
        mutableStateOf(isAnimationEnabled(context))
    }

    // Act like the back button is disabled by consuming the event
    BackHandler(enabled = true) {}

    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        val maxDp = maxHeight
        var isScrollable by remember { mutableStateOf(false) }
        // Recomputed on every measure pass: true when the screen is wider than tall, for example
        // 800dp by 400dp in landscape, and false in portrait.
        isScrollable = maxWidth > maxDp

        // The second argument is true only for a branded app, in which case AnimatedBG shows the
        // branded image instead of the moving tiled pattern.
        AnimatedBG(animationEnabled.value, componentMyChart != null && componentMyChart.isBrandedApp())

        // The play/pause control appears only in the unbranded case, because only the tiled
        // pattern ever animates.
        if (componentMyChart == null || !componentMyChart.isBrandedApp()) {
            Box(
                modifier = Modifier.padding(8.dp).align(Alignment.TopEnd),
                contentAlignment = Alignment.TopEnd
            ) {
                // The icon and its spoken label show the action a tap will take: pause while
                // animating, play while paused. The 48dp size gives a full-size touch target.
                Image(
                    painter = painterResource(
                        if (animationEnabled.value) R.drawable.pause_in_circle else R.drawable.play_in_circle
                    ),
                    contentDescription = context.getString(
                        if (animationEnabled.value) R.string.wp_onboarding_pause_button
                        else R.string.wp_onboarding_play_button
                    ),
                    modifier = Modifier
                        .size(48.dp)
                        .clickable(onClick = remember(animationEnabled) { ToggleStateAction(animationEnabled) })
                )
            }
        }

        Column(
            modifier = Modifier
                .padding(horizontal = 24.dp)
                .fillMaxSize(1f),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // In landscape, where height is scarce, the top gap shrinks from 48dp to 16dp.
            Spacer(Modifier.height(if (isScrollable) 16.dp else 48.dp))

            // With the content weight fixed at 0.85, the logo gets 0.2 of the weighted space in
            // portrait and 0.25 in landscape.
            WelcomeScreenLogo(Modifier.weight(if (isScrollable) 0.25f else 0.2f))

            // Grouping for traversal keeps screen readers moving through the checkboxes and the
            // button as one unit before anything outside it.
            Column(modifier = Modifier.weight(0.85f).semantics { isTraversalGroup = true }) {
                Spacer(Modifier.padding(top = (if (isScrollable) 8 else 16).dp))

                // The panel height is capped at a share of the full height: with maxDp of 800dp in
                // portrait the cap is 400dp, and with 400dp in landscape it is 180dp. The 0.75
                // alpha white fill lets the background show through.
                Box(
                    modifier = Modifier
                        .width(416.dp)
                        .heightIn(0.dp, maxDp * (if (isScrollable) 0.45f else 0.5f))
                        .background(Color(1f, 1f, 1f, 0.75f), RoundedCornerShape(CornerSize(8.dp)))
                        .padding(4.dp)
                ) {
                    // Scrolls the checkbox text inside the capped panel when large fonts or long
                    // translations make it taller than the cap.
                    Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                        // The EULA row comes first and the privacy policy row second, separated by
                        // a 16dp gap.
                        DocumentCheckbox(
                            eulaAccepted,
                            DocumentType.EULA,
                            Modifier.semantics { traversalIndex = 1f },
                            ContextFirstAction(context)
                        )

                        Spacer(Modifier.height(16.dp))

                        DocumentCheckbox(
                            privacyPolicyAccepted,
                            DocumentType.PRIVACY_POLICY,
                            Modifier.semantics { traversalIndex = 2f },
                            ContextSecondAction(context)
                        )
                    }
                }

                Spacer(Modifier.padding(bottom = if (isScrollable) 8.dp else 16.dp))

                // A true showProgress shows a spinner in place of the button; null or false shows
                // the button.
                if (showProgress != null && showProgress) {
                    BoxWithConstraints(
                        modifier = Modifier
                            .height(48.dp)
                            .width(384.dp)
                            .background(Color.Transparent)
                            .align(Alignment.CenterHorizontally)
                    ) {
                        CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
                    }
                } else {
                    // The button is enabled only while both boxes are ticked. An absent component
                    // gives an empty brand name for the button text.
                    AccessButton(
                        eulaAccepted.value && privacyPolicyAccepted.value,
                        componentMyChart?.getBrandName(context) ?: "",
                        acceptAction,
                        Modifier
                            .width(384.dp)
                            .align(Alignment.CenterHorizontally)
                            .padding(horizontal = 8.dp)
                    )
                }
            }
        }
    }
}

@Composable
fun AccessButton(
    enabled: Boolean,
    brandName: String,
    action: () -> Unit,
    modifier: Modifier
) {
    // The factory builds the view-based CoreButton once. On recomposition the update block
    // refreshes only the disabled flag, so text, priority, tone and listener keep their factory
    // values.
    AndroidView(
        factory = { context ->
            CoreButton(context).apply {
                type = CoreButton.ButtonType.STANDARD
                text = context.getString(R.string.wp_onboarding_access_button, brandName)
                priority = ButtonPriority.PRIMARY
                tone = ButtonTone.POSITIVE
                setDisabled(!enabled)
                setOnClickListener(ClickListenerAdapter(action))
            }
        },
        modifier = modifier.semantics { liveRegion = LiveRegionMode.Polite },
        update = { button ->
            button.setDisabled(!enabled)
        },
    )
}

@Composable
fun AnimatedBG(isAnimationEnabled: Boolean, isScrollable: Boolean) {
    val componentMyChart =
        ComponentAPIProvider.getInstance()
            .getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)

    // rememberSaveable keeps the scroll offset across configuration changes, so the pattern does
    // not jump back to its start.
    val offSpeed = rememberSaveable { mutableStateOf(0.0) }

    // Keyed on the animation flag: flipping the flag cancels the running loop and starts a new
    // one. When the flag is false the loop does not run, the offset holds its value, and resuming
    // continues from there.
    LaunchedEffect(isAnimationEnabled) {
        // Scroll the tiled background while animation is on and no branded image is shown
        while (isAnimationEnabled && !isScrollable) {
            delay(33)
            // At about one tick every 33 ms (roughly 30 per second), the offset grows by about 7.5
            // units per second.
            offSpeed.value = offSpeed.value + 0.25
        }
    }

    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .clipToBounds()
    ) {
        var animating by remember { mutableStateOf(false) }
        animating = maxWidth > maxHeight

        if (isScrollable) {
            // The branded background is drawn cropped so that it fills the whole screen without
            // distortion.
            val backgroundImageBitmap = (componentMyChart?.getBrandedBackground() as BitmapDrawable).bitmap
            Image(
                bitmap = backgroundImageBitmap.asImageBitmap(),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        } else {
            // The tile bitmap, its pixel size and the offset state are handed to TiledImageDrawer,
            // which supplies the Canvas drawing lambda.
            val image = ImageBitmap.imageResource(R.drawable.onboarding_welcome_background)
            val imageSize = IntSize(image.width, image.height)
            Canvas(
                modifier = Modifier
                    .fillMaxSize()
                    .clipToBounds(),
                onDraw = TiledImageDrawer(offSpeed, imageSize, image)
            )
        }
    }
}

@Composable
fun WelcomeScreenLogo(
    modifier: Modifier
) {
    val componentMyChartApp =
        ComponentAPIProvider.getInstance()
            .getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
    val context = LocalContext.current

    val brandName = componentMyChartApp?.getBrandName(context)

    val brandImage = componentMyChartApp?.getBrandedLogo()

    Box(modifier = modifier) {
        // The branded logo is used only when the component exists, the app is branded and a logo
        // resource id is returned. Every other case falls back to the bundled logo with the same
        // spoken description.
        if (componentMyChartApp != null && componentMyChartApp.isBrandedApp() && brandImage != null) {
            Image(
                painter = painterResource(id = brandImage),
                contentDescription = context.getString(R.string.wp_onboarding_ax_welcome_logo, brandName),
                modifier = Modifier
                    .fillMaxSize(),
            )
        } else {
            Image(
                painter = painterResource(id = R.drawable.welcome_screen_logo),
                contentDescription = context.getString(R.string.wp_onboarding_ax_welcome_logo, brandName),
                modifier = Modifier
                    .fillMaxSize(),
            )
        }
    }
}

fun negate(value: Boolean): Boolean = !value

/**
 * Reads the system animator duration scale, with 1 as the default when it is unset. A scale of 0,
 * which means animations are switched off, gives false. Any other value gives true.
 */
fun isAnimationEnabled(context: Context): Boolean =
    Settings.Global.getFloat(
        context.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1f
    ) != 0f

/**
 * Ticks the EULA box through the shared state, so a live welcome view recomposes with it checked,
 * then finishes the context's activity.
 */
fun acceptEula(context: Context) {
    eulaAccepted.value = true
    finishActivity(context)
}

/**
 * Does the same as acceptEula for the privacy policy checkbox.
 */
fun acceptPrivacyPolicy(context: Context) {
    privacyPolicyAccepted.value = true
    finishActivity(context)
}

fun finishActivity(context: Context) {
    // The safe cast yields null for any context that is not itself an Activity, including a
    // wrapper around one, and in that case nothing is finished.
    val activity = context as? Activity
    if (activity != null) {
        activity.finish()
    }
}

@Composable
private fun DocumentCheckbox(
    checked: MutableState<Boolean>,
    documentType: DocumentType,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .semantics { isTraversalGroup = true },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        val context = LocalContext.current
        val componentMyChartApp =
            ComponentAPIProvider.getInstance()
                .getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
        val brand = componentMyChartApp?.getBrandName(context)
        val document = when (documentType) {
            DocumentType.EULA -> context.getString(R.string.wp_onboarding_eula_name)
            DocumentType.PRIVACY_POLICY -> context.getString(R.string.wp_onboarding_privacy_name)
        }
        val checkboxText = when (documentType) {
            // The placeholder token is passed as the first format argument so that the formatted
            // sentence can be split at the point where the document name belongs.
            DocumentType.EULA -> context.getString(R.string.wp_onboarding_welcome_eula_checkbox, "%SEPARATOR%", brand)
            DocumentType.PRIVACY_POLICY -> context.getString(R.string.wp_onboarding_welcome_privacy_checkbox, "%SEPARATOR%", brand)
        }

        val annotatedString = buildAnnotatedString {
            val checkboxTextSplit = checkboxText.split("%SEPARATOR%")

            append(checkboxTextSplit[0])

            // The tag marks the character range of the underlined name. The click handler below
            // checks only that the tag is present, so the empty annotation value is never read.
            pushStringAnnotation(tag = "linkArea", annotation = "")
            withStyle(
                style = SpanStyle(
                    textDecoration = TextDecoration.Underline
                )
            ) {
                append(document)
            }
            // Closes the annotation so that the trailing text does not carry the link tag.
            pop()

            // If the resource has no placeholder, the split yields one piece, and the underlined
            // name ends up after the full sentence.
            if (checkboxTextSplit.size > 1) append(checkboxTextSplit[1])
        }
        // Formats the same resource with the real document name in place of the token, which gives
        // the checkbox a plain spoken sentence.
        val descriptionText = when (documentType) {
            DocumentType.EULA -> context.getString(R.string.wp_onboarding_welcome_eula_checkbox, document, brand)
            DocumentType.PRIVACY_POLICY -> context.getString(R.string.wp_onboarding_welcome_privacy_checkbox, document, brand)
        }
        val linkDescriptionText = when (documentType) {
            DocumentType.EULA -> context.getString(R.string.wp_onboarding_ax_welcome_view_eula, document, brand)
            DocumentType.PRIVACY_POLICY -> context.getString(R.string.wp_onboarding_ax_welcome_view_privacy, document, brand)
        }

        val checkboxColorFocus = CheckboxDefaults.colors(
            checkedColor = Color(0xFF4080FF)
        )

        Checkbox(
            checked = checked.value,
            onCheckedChange = { checked.value = !checked.value },
            modifier = Modifier
                .scale(1.6f)
                .padding(end = 4.dp)
                .semantics {
                    this.contentDescription = descriptionText
                    this.role = Role.Checkbox
                    // Within the row's traversal group the checkbox has a lower index than the
                    // text's default of 0, so screen readers announce it first.
                    this.traversalIndex = -1f
                },
            colors = checkboxColorFocus
        )

        ClickableText(
            text = annotatedString,
            modifier = Modifier
                .semantics {
                    this.contentDescription = linkDescriptionText
                    this.role = Role.Button
                }
                .clickable { onClick() },
            onClick = { offset ->
                if (annotatedString.getStringAnnotations("linkArea", offset, offset).firstOrNull() != null) {
                    onClick()
                }
            }
        )
    }
}
