/*
 * Builds the header of the organization selection screen in Compose: a clipped, blurred-edge
 * background image, a title row with an overflow menu, a search field with voice input, a location
 * label, and a translucent cover shown while loading. All of it reads and writes the shared
 * `OrgSelectionActivity.orgModel`. Text typed into the field, or returned by speech recognition,
 * is written to `searchTerm`. A change there restarts the effect in `SearchBarRow`, which cancels
 * the search held in the file-level `pendingJob` before starting a new `refreshSearchResults` off
 * the main thread. The layout moves the search field into the title row in landscape and gives it
 * its own row in portrait.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.speech.RecognizerIntent
import android.util.TypedValue
import android.widget.TextView

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalViewConfiguration
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.constraintlayout.compose.ConstraintLayout

import com.brivitra.patientengagement.core.permissions.PermissionGroup
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.onboarding.R as OnboardingR

import epic.mychart.android.library.R
import epic.mychart.android.library.customactivities.MyChartActivity
import epic.mychart.android.library.prelogin.organizationSelection.OrgSelectionActivity
import epic.mychart.android.library.utilities.PermissionUtil

import java.util.Locale

import kotlin.math.max

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch

// Search started for the latest search text
private var pendingJob: Job? = null

/**
 * Stacks three layers in one `ConstraintLayout`: the curved background, the search header, and the
 * loading cover over both. `launchPrefsOnClick` is passed down to the overflow menu's single item.
 */
@Composable
fun OrgSelectionHeaderView(
    launchPrefsOnClick: () -> Unit
) {
    // Registered here, above the search bar, so that the result handler sets the model's search
    // term. Setting the term then starts a search through `SearchBarRow`'s effect, just as typing
    // does.
    val speechLauncher: ManagedActivityResultLauncher<Intent, ActivityResult> =
        rememberLauncherForActivityResult(contract = ActivityResultContracts.StartActivityForResult()) { activityResult ->
            if (activityResult.resultCode == Activity.RESULT_OK) {
                val results =
                    activityResult.data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                // A cancelled recognizer, an intent with no data, or an empty result list leaves
                // the search term unchanged. Otherwise only the first hypothesis is used.
                if (!results.isNullOrEmpty()) {
                    val VoiceText = results[0]
                    OrgSelectionActivity.orgModel.searchTerm.value = VoiceText
                }
            }
        }

    ConstraintLayout(
        modifier = Modifier
            .background(colorResource(id = R.color.wp_ExtremelyLightGrey))
    ) {
        val (HeaderBackground, SearchHeader, LoadingCover) = createRefs()
        Column(
            modifier = Modifier
                .constrainAs(HeaderBackground) {
                    top.linkTo(parent.top)
                    // The background's bottom is tied to the search header's bottom, so the curve
                    // follows the header's height rather than a fixed edge.
                    bottom.linkTo(SearchHeader.bottom)
                }
                .height(200.dp)
        ) {
            HeaderBackgroundView()
        }
        Column(
            modifier = Modifier
                .constrainAs(SearchHeader) {
                    top.linkTo(parent.top)
                }
        ) {
            SearchHeaderView(launchPrefsOnClick, speechLauncher)
        }
        // Declared last so it draws above the background and header and can intercept their taps.
        Column(
            modifier = Modifier
                .constrainAs(LoadingCover) {
                    top.linkTo(parent.top)
                    bottom.linkTo(parent.bottom)
                }
        ) {
            LoadingHeaderCover()
        }
    }
}

@Composable
private fun HeaderBackgroundView() {
    OrgSelectHeaderBezierCurve(modifier = Modifier.fillMaxSize())
}

@Composable
private fun LoadingHeaderCover() {
    // Shown while a search is running or before any organizations exist. Either condition alone is
    // enough to block the header.
    if (OrgSelectionActivity.orgModel.isSearching.value
        || OrgSelectionActivity.orgModel.organizationList.isEmpty()
    ) {
        // Covers the header and swallows clicks while loading
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight()
                .background(Color.LightGray.copy(alpha = 0.6f))
                .semantics { disabled() }
                .clickable(
                    interactionSource = MutableInteractionSource(),
                    indication = null
                ) { }
        )
    }
}

@Composable
private fun LocationRow() {
    // Converted to pixels up front because the `TextView` below is sized with `COMPLEX_UNIT_PX`,
    // not in sp.
    val textSizePx = with(LocalDensity.current) { 14.sp.toPx() }
    BoxWithConstraints {
        val context = LocalContext.current
        val maxTextEms = 72
        Row(
            modifier = Modifier
                .padding(start = 8.dp, top = 8.dp, end = 8.dp),
            verticalAlignment = Alignment.Bottom
        ) {
            val locationText = OrgSelectionActivity.orgModel.getLocationLabel(context)
            val viewConfiguration = LocalViewConfiguration.current
            // `factory` runs once and sets the first label. `update` re-reads the label on later
            // recompositions, so the view stays current when the model changes.
            AndroidView(
                factory = { interopContext ->
                    TextView(interopContext).apply {
                        text = locationText
                        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx)
                        maxEms = maxTextEms
                        // Converts the touch-target height from dp to pixels; for example, 48 dp
                        // at density 2.0 gives a `minHeight` of 96 px.
                        minHeight = (viewConfiguration.minimumTouchTargetSize.height.value *
                            resources.displayMetrics.density).toInt()
                    }
                },
                modifier = Modifier
                    .focusable(),
                update = { textView ->
                    textView.text = OrgSelectionActivity.orgModel.getLocationLabel(context)
                }
            )
        }
    }
}

@Composable
private fun OrgSelectHeaderBezierCurve(
    modifier: Modifier
) {
    // Draws the background image inside a shape whose lower edge is a downward curve, with a
    // blurred gray stroke of the same curve underneath as an edge shadow.
    val bitmap: Bitmap = BitmapFactory.decodeResource(
        LocalContext.current.resources,
        OnboardingR.drawable.onboarding_icon_background
    )
    val backgroundImage = bitmap.asImageBitmap()
    // The corner radius is in pixels, for example 32 px at density 2.0.
    val cornerRadius = 16 * LocalContext.current.resources.displayMetrics.density
    Box {
        Canvas(modifier = modifier.blur(4.dp)) {
            val canvasHeight = size.height
            val canvasWidth = size.width

            val path = Path()
            // The curve runs from the left edge at `height - cornerRadius` to the same height on
            // the right. Its control point sits below the canvas bottom. With height 400 and
            // radius 32, the ends are at y=368 and the control point is at y=410, so the curve's
            // midpoint dips to 0.25·368 + 0.5·410 + 0.25·368 = 389.
            path.moveTo(0f, canvasHeight - cornerRadius)
            path.quadraticBezierTo(
                canvasWidth / 2,
                cornerRadius / 2 + canvasHeight - 6,
                canvasWidth,
                canvasHeight - cornerRadius
            )

            drawPath(
                path = path,
                color = Color.Gray,
                style = Stroke(width = max(density * 2f, 4f))
            )
        }
        // This canvas is drawn after the blurred one, so the sharp image covers the inner half of
        // the blurred stroke and leaves a soft edge below the curve.
        Canvas(modifier = modifier) {
            val canvasHeight = size.height
            val canvasWidth = size.width

            // The closed path goes down the left side, along the curve, up the right side and back
            // to the origin. Only the region above the curve keeps the image.
            val path = Path()
            path.moveTo(0f, 0f)
            path.lineTo(0f, canvasHeight - cornerRadius)
            path.quadraticBezierTo(
                canvasWidth / 2,
                cornerRadius / 2 + canvasHeight - 6,
                canvasWidth,
                canvasHeight - cornerRadius
            )
            path.lineTo(canvasWidth, 0f)
            path.close()

            clipPath(path) {
                // Square image that covers the whole canvas
                val imageSize = (if (canvasWidth > canvasHeight) canvasWidth else canvasHeight).toInt()
                drawImage(
                    image = backgroundImage,
                    dstSize = IntSize(imageSize, imageSize)
                )
            }
        }
    }
}

@Composable
private fun SearchHeaderView(
    launchPrefsOnClick: () -> Unit,
    speechLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Starts in portrait, so the first frame uses the portrait layout until the effect below
        // records the real orientation.
        val currentOrientation = remember { mutableIntStateOf(Configuration.ORIENTATION_PORTRAIT) }
        val configuration = LocalConfiguration.current
        val isLandscape = currentOrientation.intValue == Configuration.ORIENTATION_LANDSCAPE
        // Keyed on the `Configuration` object, so the effect restarts whenever a new configuration
        // arrives and copies that configuration's orientation into state.
        LaunchedEffect(configuration) {
            val orientationCollector = snapshotFlow {
                configuration.orientation
            }
            orientationCollector.collect { orientation ->
                currentOrientation.intValue = orientation
            }
        }
        TitleRow(isLandscape, launchPrefsOnClick, speechLauncher)
        // In landscape, `TitleRow` hosts the search bar in place of the title, so a second one is
        // not added here.
        if (!isLandscape) {
            SearchBarRow(false, speechLauncher)
        }
        LocationRow()
    }
}

/**
 * `requestFocus` lets the caller decide whether this field may take the model's shared focus
 * requester. Only the landscape placement passes `true`.
 */
@Composable
@OptIn(ExperimentalMaterialApi::class)
private fun SearchBarRow(
    requestFocus: Boolean,
    speechLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>
) {
    val context = LocalContext.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 8.dp, end = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Keyed on the search term, so each edit restarts the effect. `pendingJob` is file-level,
        // so whichever search started last is the one cancelled, even if a different composable
        // started it.
        LaunchedEffect(OrgSelectionActivity.orgModel.searchTerm.value) {
            // The previous search is stopped before a new one starts
            pendingJob?.cancelAndJoin()
            pendingJob = launch(Dispatchers.Default) {
                OrgSelectionActivity.orgModel.refreshSearchResults()
            }
        }
        BasicTextField(
            value = OrgSelectionActivity.orgModel.searchTerm.value,
            onValueChange = { OrgSelectionActivity.orgModel.searchTerm.value = it },
            modifier = Modifier
                .weight(1f)
                .wrapContentHeight()
                .semantics {
                    contentDescription =
                        context.getString(R.string.wp_org_selection_search_bar_content_description)
                }
                .then(
                    if (OrgSelectionActivity.orgModel.organizationSearchResultList.isEmpty() && requestFocus &&
                        StringUtils.isNullOrEmpty(OrgSelectionActivity.orgModel.searchTerm.value)
                    ) {
                        Modifier
                            .focusRequester(OrgSelectionActivity.orgModel.mainViewFocusRequester)
                            .focusable()
                    } else {
                        Modifier
                    }
                ),
            singleLine = true,
            maxLines = 1,
            decorationBox = { innerTextField ->
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Color.White, RoundedCornerShape(8.dp))
                        .border(1.dp, Color.Black, RoundedCornerShape(8.dp))
                ) {
                    // Material's decoration supplies the placeholder, the search icon, and the mic
                    // button around the raw field. Zero padding keeps the text tight inside the
                    // custom white, bordered box.
                    TextFieldDefaults.TextFieldDecorationBox(
                        value = OrgSelectionActivity.orgModel.searchTerm.value,
                        innerTextField = { innerTextField() },
                        enabled = true,
                        singleLine = true,
                        visualTransformation = VisualTransformation.None,
                        interactionSource = MutableInteractionSource(),
                        isError = false,
                        label = null,
                        placeholder = {
                            Text(
                                text = context.getString(R.string.wp_org_selection_search_bar_placeholder_text),
                                color = Color.Gray
                            )
                        },
                        leadingIcon = {
                            Icon(
                                imageVector = Icons.Filled.Search,
                                contentDescription = null
                            )
                        },
                        trailingIcon = {
                            IconButton(onClick = { requestMicrophonePermission(context, speechLauncher) }) {
                                Icon(
                                    imageVector = Icons.Filled.Mic,
                                    contentDescription = context.getString(R.string.wp_org_selection_search_bar_microphone_content_description)
                                )
                            }
                        },
                        contentPadding = TextFieldDefaults.textFieldWithoutLabelPadding(
                            start = 0.dp,
                            top = 0.dp,
                            end = 0.dp,
                            bottom = 0.dp
                        )
                    )
                }
            }
        )
    }
}

@Composable
private fun ThreeDotMenu(
    modifier: Modifier,
    launchPrefsOnClick: () -> Unit
) {
    val context = LocalContext.current
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Receives the same modifier as the left spacer slot in `TitleRow`. In portrait, both
        // sides therefore carry weight 0.1.
        Spacer(modifier = modifier)
        val expanded = remember { mutableStateOf(false) }
        // The dropdown is declared inside the button content so that it anchors to the button.
        // `expanded` is remembered per menu and toggles on each tap.
        IconButton(onClick = { expanded.value = !expanded.value }) {
            Icon(
                imageVector = Icons.Filled.MoreVert,
                contentDescription = context.getString(R.string.wp_org_selection_three_dot_menu_content_description)
            )
            DropdownMenu(
                expanded = expanded.value,
                onDismissRequest = { expanded.value = false }
            ) {
                DropdownMenuItem(
                    onClick = {
                        expanded.value = false
                        launchPrefsOnClick()
                    }
                ) {
                    Text(
                        text = context.getString(R.string.wp_org_selection_three_dot_menu_share_content_description)
                    )
                }
            }
        }
    }
}

@Composable
private fun TitleRow(
    isLandscape: Boolean,
    launchPrefsOnClick: () -> Unit,
    speechLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>
) {
    Row(
        modifier = Modifier
            .padding(start = 8.dp, top = 8.dp, end = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // In portrait, each side slot gets weight 0.1 against the title's 1. Each side then takes
        // 0.1/1.2, about 8.3% of the row, and the title stays centered between two equal slots. In
        // landscape, the sides keep their natural width and the search bar takes the rest.
        val sideModifier = if (isLandscape) {
            Modifier
        } else {
            Modifier.weight(0.1f)
        }
        Row(modifier = sideModifier) {
            Spacer(modifier = sideModifier)
        }
        if (isLandscape) {
            Column(
                modifier = Modifier.weight(1f)
            ) {
                SearchBarRow(true, speechLauncher)
            }
        } else {
            // In portrait with no search results, the title takes the model's focus requester.
            // Where the model requests focus, it then lands on the screen heading.
            val titleModifier = Modifier
                .weight(1f)
                .semantics { heading() }
                .then(
                    if (OrgSelectionActivity.orgModel.organizationSearchResultList.isEmpty()) {
                        Modifier
                            .focusRequester(OrgSelectionActivity.orgModel.mainViewFocusRequester)
                            .focusable()
                    } else {
                        Modifier
                    }
                )
            val OrangeTitleText = LocalContext.current.getString(R.string.wp_org_selection_title)
            Text(
                text = OrangeTitleText,
                modifier = titleModifier,
                color = Color.DarkGray,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.h6
            )
        }
        ThreeDotMenu(sideModifier, launchPrefsOnClick)
    }
}

/**
 * `context` must be a `MyChartActivity`, because it is cast directly. When permission is granted,
 * this builds a free-form recognition intent in the device's default locale and launches it
 * through `speechLauncher`. The recognized text comes back in `OrgSelectionHeaderView`'s result
 * handler.
 */
internal fun requestMicrophonePermission(
    context: Context,
    speechLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>
) {
    PermissionUtil.requestPermission(
        (context as MyChartActivity),
        PermissionGroup.AUDIO,
        PermissionUtil.DeniedPermissionBehaviorEnum.SHOW_IF_NEVER_ASK_AGAIN,
        R.string.wp_permissions_microphone_error_title,
        R.string.wp_permissions_microphone_error_message, object : PermissionUtil.PermissionCallback {
            // A denial does nothing here. `SHOW_IF_NEVER_ASK_AGAIN` together with the title and
            // message resources passed above decides whether `PermissionUtil` shows the microphone
            // error.
            override fun onDenied() {}
            override fun onPermanentlyDenied() {}

            override fun onGranted() {
                val MicrophoneIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                MicrophoneIntent.putExtra(
                    RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                MicrophoneIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault())
                speechLauncher.launch(MicrophoneIntent)
            }
        }
    )
}
