/*
 * Renders the organization-selection content area as one of four Compose states, picked from the
 * shared OrgSelectionActivity.orgModel: an empty prompt with a nearby-organizations button, a
 * loading spinner, a scrolling list of results, or a no-results message. OrgSelectionContentView
 * is the only public entry point. It reads the model's search term, applied location, searching
 * flag and result lists on each composition, so changing those model values is what moves the
 * screen from one state to another. hasResultsNotInList drives that choice and also the no-results
 * view's screen-reader scrolling. The results view relies on the choice having already ensured the
 * result list is not empty.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import android.content.res.Configuration
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.hideFromAccessibility
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.ui.buttons.CoreButton
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.StringUtilsKt
import epic.mychart.android.library.R
import epic.mychart.android.library.prelogin.organizationSelection.OrgSelectionActivity
import kotlinx.coroutines.launch

/**
 * Prompt shown before any search term or location is applied. The grey area scrolls vertically so
 * the graphic, help text and button stay reachable when the screen is short, as in landscape.
 */
@Composable
private fun BaseStateView(
    nearbyOrgsOnClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .background(colorResource(R.color.wp_ExtremelyLightGrey))
            .fillMaxSize()
            .padding(8.dp)
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Row {
                val imageSize = 200.dp
                // Color.Unspecified as the tint keeps the drawable's own colors. The empty
                // description plus hideFromAccessibility keeps this decorative graphic out of the
                // screen reader's path.
                Icon(
                    painter = painterResource(id = R.drawable.wp_globe_hospitalbuilding),
                    contentDescription = "",
                    modifier = Modifier
                        .height(imageSize)
                        .width(imageSize)
                        .semantics {
                            hideFromAccessibility()
                        },
                    tint = Color.Unspecified
                )
            }
            Row {
                Text(
                    text = LocalContext.current.getString(R.string.wp_org_selection_base_state_help_text),
                    fontSize = 16.sp,
                    textAlign = TextAlign.Center
                )
            }
            Row {
                // The factory runs only when the view is first created and there is no update
                // block, so the click listener keeps the nearbyOrgsOnClick from the first
                // composition.
                AndroidView(
                    factory = { context ->
                        val button = CoreButton(context).apply {
                            setIcon(R.drawable.wp_locationarrow)
                            text = context.getString(R.string.wp_org_selection_nearby_orgs_button_text)
                            type = CoreButton.ButtonType.STANDARD
                            priority = ButtonPriority.TERTIARY
                            tone = ButtonTone.NEUTRAL
                            putIconAfterText = false
                            setOnClickListener {
                                nearbyOrgsOnClick()
                            }
                        }
                        button
                    }
                )
            }
        }
    }
}

/**
 * Spinner shown while orgModel.isSearching is true, tinted with the branded tint color from the
 * activity's helper.
 */
@Composable
private fun LoadingSearchResultsView() {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colorResource(R.color.wp_ExtremelyLightGrey))
            .padding(start = 8.dp, end = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The weights split the height 1:3 between this row and the spacer, so the spinner
            // sits centered in the top quarter. For example, in an 800dp-tall area the row is
            // 200dp and the spinner's center is about 100dp from the top.
            Row(
                modifier = Modifier
                    .weight(0.25f),
                verticalAlignment = Alignment.CenterVertically
            ) {
                CircularProgressIndicator(
                    color = Color(
                        OrgSelectionActivity.helper.getBrandedColor(
                            LocalContext.current,
                            IPETheme.BrandedColor.TINT_COLOR
                        )
                    )
                )
            }
            Spacer(
                modifier = Modifier
                    .weight(0.75f)
            )
        }
    }
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun NoResultsView() {
    val density = LocalDensity.current
    val context = LocalContext.current
    val interactionSource = remember { BringIntoViewRequester() }
    val coroutineScope = rememberCoroutineScope()
    // Holds the latest orientation copied in by the effect below. Because isLandscape reads this
    // state, the view recomposes when the orientation changes.
    val lastRequestedPosition = remember { mutableIntStateOf(1) }
    val configuration = LocalConfiguration.current
    val isLandscape = lastRequestedPosition.intValue == Configuration.ORIENTATION_LANDSCAPE

    // Keyed on the configuration, so each new Configuration instance restarts the collection and
    // copies its orientation into the state.
    LaunchedEffect(configuration) {
        snapshotFlow { configuration.orientation }
            .collect { lastRequestedPosition.intValue = it }
    }

    Row(
        modifier = Modifier
            .background(colorResource(R.color.wp_ExtremelyLightGrey))
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(32.dp)
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(32.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Row {
                val iconSize = 130.dp
                Image(
                    painter = painterResource(id = R.drawable.wp_magnifying_glass_grayscale),
                    contentDescription = "",
                    modifier = Modifier
                        .height(iconSize)
                        .width(iconSize)
                        .semantics {
                            hideFromAccessibility()
                        }
                        .drawBehind {
                            // drawCircle centers on the image by default. The radius is the icon
                            // size in pixels divided by 1.5. At density 2 that is 260px / 1.5 ≈
                            // 173px, more than the image's 130px half-width, so the white disc
                            // spills past the image bounds.
                            drawCircle(
                                color = Color.White,
                                radius = with(density) { iconSize.toPx() } / 1.5f
                            )
                        },
                    alpha = 0.7f
                )
            }
            Row {
                // An empty search term means the results came from an applied location alone, so
                // the message names the location label instead.
                val searchText = if (OrgSelectionActivity.orgModel.searchTerm.value == "") {
                    OrgSelectionActivity.orgModel.getLocationLabel(context)
                } else {
                    OrgSelectionActivity.orgModel.searchTerm.value
                }

                // The lambda formats the no-results string around a placeholder, and searchText is
                // passed with a bold SpanStyle for the inserted part.
                val noResultsText = StringUtilsKt.buildAnnotatedPlaceholder(
                    { placeholder -> context.getString(R.string.wp_org_selection_no_results, placeholder) },
                    searchText,
                    SpanStyle(fontWeight = FontWeight.Bold)
                )

                // The focus requester lives on the model, so code outside this view can move focus
                // onto the message. focusable makes the Text a valid focus target.
                Text(
                    text = noResultsText,
                    modifier = Modifier
                        .focusRequester(OrgSelectionActivity.orgModel.noResultsFocusRequester)
                        .focusable(),
                    fontSize = 14.sp,
                    textAlign = TextAlign.Center
                )
            }
            // With a screen reader in landscape, bring the message into view once results are hidden from the list
            if (AccessibilityUtil.isScreenReaderActive(context) && isLandscape) {
                Spacer(
                    modifier = Modifier
                        .height(16.dp)
                        .fillMaxWidth()
                        .bringIntoViewRequester(interactionSource)
                        .onGloballyPositioned {
                            // This runs on every placement of the spacer and reads the model at
                            // that moment. bringIntoView is suspending, so it is launched in the
                            // composition's scope rather than called from the layout callback.
                            if (hasResultsNotInList()) {
                                coroutineScope.launch {
                                    interactionSource.bringIntoView()
                                }
                            }
                        }
                )
            }
        }
    }
}

/**
 * Picks the state in a fixed order. A blank term with no applied location always gives the prompt,
 * even while a search runs. After that comes loading, then results, and anything left falls to the
 * no-results message.
 */
@Composable
fun OrgSelectionContentView(
    nearbyOrgsOnClick: () -> Unit
) {
    val orgModel = OrgSelectionActivity.orgModel


    // Example: term "clinic" with searching done and three results, all already in
    // preferredOrganizations. hasResultsNotInList is false, so NoResultsView is shown rather than
    // the list.
    if (StringUtils.isBlank(orgModel.searchTerm.value) && orgModel.appliedLocation.value == null) {
        BaseStateView(nearbyOrgsOnClick)
    } else if (orgModel.isSearching.value){
        LoadingSearchResultsView()
    } else if (hasResultsNotInList()) {
        SearchResultsView()
    }
    else {
        NoResultsView()
    }
}

@Composable
private fun SearchResultsView() {
    val orgModel = OrgSelectionActivity.orgModel
    // toList takes a copy, so the item keys and row content of this composition all read one fixed
    // list.
    val results = OrgSelectionActivity.orgModel.organizationSearchResultList.toList()
    val context = LocalContext.current

    Column(
        modifier = Modifier
            .background(colorResource(R.color.wp_ExtremelyLightGrey))
            .padding(top = 8.dp)
            .fillMaxSize()
    ) {
        val listState = rememberLazyListState()
        var isScrollingToTop = false
        val keyboardController = LocalSoftwareKeyboardController.current
        val scope = rememberCoroutineScope()
        val isScrollingUp = isScrollingUp(listState)
        // Safe only because SearchResultsView is composed just when hasResultsNotInList found at
        // least one result. An empty list would throw here.
        val searchResult = results[0].resultObject
        val country = orgModel.appliedLocation.value

        // Restarts when the first result object or the applied country code changes, so a new
        // search or location jumps the list back to the help-text item at index 0.
        LaunchedEffect(key1 = searchResult, key2 = country?.countryCode) {
            isScrollingToTop = true
            listState.scrollToItem(0)
            isScrollingToTop = false
        }

        // Hide the keyboard when the user scrolls the list
        if (listState.isScrollInProgress && !isScrollingToTop) {
            keyboardController?.hide()
        }

        LazyColumn(
            modifier = Modifier
                .padding(start = 16.dp, end = 16.dp)
                .fillMaxSize()
                .pointerInput(Unit) {
                    detectTapGestures(
                        onDoubleTap = {
                            keyboardController?.hide()
                        },
                        onTap = {
                            keyboardController?.hide()
                        }
                    )
                },
            state = listState,
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The first item is the help text with the result count, so result rows start at
            // index 1 and scrollToItem(0) lands on it.
            item(content = SearchResultsItemContent(context, results) as @Composable LazyItemScope.() -> Unit)
            // Keys come from the result object's hashCode, so rows keep their identity when the
            // list is reordered. Each row is the organization's card with its checkbox.
            items(results.size, key = { results[it].resultObject.hashCode() },
                itemContent = SearchResultListItemContent(results, scope, false, context, listState)
                        as @Composable LazyItemScope.(Int) -> Unit)
            // Trailing item adds 8dp below the last row, on top of the 8dp spacing the arrangement
            // puts between items.
            item {
                Spacer(
                    modifier = Modifier
                        .height(8.dp)
                )
            }
        }
    }
}

/**
 * Reports whether the list last moved toward its top. It compares the current first visible index
 * and offset against the values stored at the previous evaluation.
 */
@Composable
private fun isScrollingUp(listState: LazyListState): Boolean {
    var previousIndex by remember(listState) { mutableIntStateOf(listState.firstVisibleItemIndex) }
    var previousScrollOffset by remember(listState) { mutableIntStateOf(listState.firstVisibleItemScrollOffset) }
    return remember(listState) {
        derivedStateOf {
            // The item index wins when it differs. Example: previous index 3, now 2, gives true.
            // With the same index, previous offset 40 and now 10 gives true, and so do equal
            // offsets.
            if (previousIndex != listState.firstVisibleItemIndex) {
                previousIndex > listState.firstVisibleItemIndex
            } else {
                previousScrollOffset >= listState.firstVisibleItemScrollOffset
            }.also {
                // Stores the current position after each evaluation, so the next comparison is
                // against this one, not against the first position.
                previousIndex = listState.firstVisibleItemIndex
                previousScrollOffset = listState.firstVisibleItemScrollOffset
            }
        }
    }.value
}

/**
 * Returns true as soon as any search result's object is missing from the organizations already
 * added (preferredOrganizations). It returns
 * false when searchResults is empty or every result is already selected.
 */
private fun hasResultsNotInList(): Boolean {

    for (result in OrgSelectionActivity.orgModel.organizationSearchResultList) {
        // contains compares resultObject with the elements of preferredOrganizations using their
        // equality, so one non-matching result is enough to return true.
        if (!OrgSelectionActivity.orgModel.preferredOrganizations.contains(result.resultObject)) {
            return true;
        }
    }
    return false;
}
