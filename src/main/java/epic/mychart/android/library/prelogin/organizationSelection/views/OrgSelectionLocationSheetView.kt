/*
 * Draws the organization location filter: a header with a title, a cancel button and a nearby
 * organizations button, then area and country dropdowns, then set and clear buttons. The dropdowns
 * start from the applied location in OrgSelectionActivity.orgModel and keep the user's pending
 * pick in Compose state. On every composition that pick is written into the top-level
 * unsavedLocation so code outside the composition can read it. The top-level lastLocation records
 * which applied location last seeded the dropdowns, so a pending pick is overwritten only when the
 * applied value changes. Buttons are Android views built by factories and embedded through
 * AndroidView.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.constraintlayout.compose.ConstraintLayout
import com.brivitra.patientengagement.core.session.IPETheme
import epic.mychart.android.library.R
import epic.mychart.android.library.prelogin.organizationSelection.OrgSelectionActivity
import epic.mychart.android.library.prelogin.organizationSelection.models.LocationOption
import kotlinx.coroutines.delay

/**
 * Shows the location filter view.
 *
 * @param nearbyOrgsOnClick invoked when the nearby organizations button is clicked so the caller can
 * respond appropriately.
 */
@Composable
fun OrgSelectionLocationFiltersView(
    nearbyOrgsOnClick: () -> Unit
) {
    // Vertical scrolling wraps the whole stack, so content taller than the available height can be
    // scrolled rather than cut off.
    Column(
        Modifier
            .padding(start = 8.dp, end = 8.dp)
            .verticalScroll(rememberScrollState())
    ) {
        // The caller's callback is passed to the header, which hands it to the nearby
        // organizations button factory.
        FiltersHeaderView(nearbyOrgsOnClick)
        // LocationFilterDropDowns assigns unsavedLocation during composition, before ButtonView is
        // composed in the same pass.
        LocationFilterDropDowns()
        Spacer(modifier = Modifier.height(16.dp))
        ButtonView()
    }
}

/**
 * AndroidView calls a factory only when it first creates the view, so later recompositions reuse
 * the same button views rather than building new ones.
 */
@Composable
private fun ButtonView() {
    Column(Modifier) {
        // Applies whatever LocationFilterDropDowns last stored in unsavedLocation and hides the
        // sheet.
        AndroidView(
            factory = SetLocationButtonFactory,
            modifier = Modifier
                .padding(top = 8.dp, bottom = 8.dp)
                .fillMaxWidth()
        )

        // The clear button appears only while a location filter is applied. It is read during
        // composition, so it shows or hides only when this composable recomposes.
        if (OrgSelectionActivity.orgModel.appliedLocation.value != null) {
            AndroidView(
                factory = ClearLocationButtonFactory,
                modifier = Modifier
                    .padding(bottom = 8.dp)
                    .fillMaxWidth()
            )
        }
    }
}

@Composable
private fun FiltersHeaderView(onExitClick: () -> Unit) {
    // Remembered so the same requester stays attached to the title's modifier across
    // recompositions.
    val focusRequester = remember { FocusRequester() }
    // Remembers the state object rather than its value, so the effect key below reads the live
    // flag on each composition.
    val isFiltersViewInitiallyShown = remember { OrgSelectionActivity.orgModel.showLocationFilters }
    // Moves focus to the title once the filters view is shown
    LaunchedEffect(isFiltersViewInitiallyShown.value) {
        // Keying on the flag's value restarts the effect each time the value changes, and only a
        // change to true moves focus. If the flag changes again during the 200 ms wait, the
        // running effect is cancelled and started again.
        if (OrgSelectionActivity.orgModel.showLocationFilters.value) {
            delay(200)
            focusRequester.requestFocus()
        }
    }
    ConstraintLayout(
        modifier = Modifier
            .fillMaxWidth()
    ) {
        val context = LocalContext.current
        // The exit button is pinned to the top end and the title to the top start. The nearby
        // organizations button is placed by AnchoredConstraints relative to the title.
        val (header, exit, nearbyOrgs) = createRefs()

        AndroidView(
            factory = CancelButtonFactory(context),
            modifier = Modifier
                .padding(8.dp)
                .constrainAs(exit) {
                    top.linkTo(parent.top)
                    end.linkTo(parent.end)
                }
        )

        val title = context.getString(R.string.wp_org_selection_location_sheet_title)
        // The title is the focus target. focusable() lets it take focus, which requestFocus above
        // needs. Its color is the branded tint from the helper.
        Text(
            text = title,
            modifier = Modifier
                .padding(8.dp)
                .constrainAs(header) {
                    top.linkTo(parent.top)
                    start.linkTo(parent.start)
                }
                .focusRequester(focusRequester)
                .focusable(),
            color = Color(
                OrgSelectionActivity.helper
                    .getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR)
            ),
            fontSize = 24.sp
        )

        // The constraint set is remembered per header reference, so it is not rebuilt on every
        // recomposition.
        AndroidView(
            factory = NearbyOrgsButtonFactory(context, onExitClick),
            modifier = Modifier
                .fillMaxWidth()
                .constrainAs(nearbyOrgs, remember(header) { AnchoredConstraints(header) })
        )
    }
}

@Composable
private fun LocationFilterDropDowns() {
    val context = LocalContext.current
    // Has no key, so the list is read once when this composable enters composition. Later changes
    // to the model's list are not seen until it leaves and re-enters.
    val locationList = remember { OrgSelectionActivity.orgModel.availableLocationModel.locationOptionsList }

    // With an empty list nothing is drawn and this call does not assign unsavedLocation.
    if (locationList.isNotEmpty()) {
        val isCountryExpanded = remember { mutableStateOf(false) }

        // Read during composition, so a change to the applied location recomposes this function.
        val selectedLocation = OrgSelectionActivity.orgModel.appliedLocation.value

        // Name shown in the country field, falling back to the first available location
        val selectedCountryName = remember(selectedLocation?.country) {
            // Keyed on the applied country, so this state is rebuilt whenever that country
            // changes. With nothing applied, it takes the first list entry's country.
            // selectedCountry below is keyed on this state object, so it resets at the same
            // moments, to the applied location or the first entry.
            mutableStateOf(
                selectedLocation?.country ?: locationList[0].country
            )
        }

        // Default State
        val selectedCountry = remember(selectedCountryName) { mutableStateOf(selectedLocation ?: locationList[0]) }

        // Stores the selected area for use
        val selectedAreaName = remember {
            // Has no key, so it is computed once: the pick's selected area, else its first area,
            // else an empty string. After that it changes only through the block below, the area
            // menu or onValueChange.
            mutableStateOf(
                selectedCountry.value.selectedState
                    ?: selectedCountry.value.states?.firstOrNull()
                    ?: ""
            )
        }

        if (selectedLocation != null) {
            // Simplified way that shows the correct selected location in the UI.
            if (selectedLocation != lastLocation) {
                // Remembering the last applied applied location means the dropdown state is
                // overwritten only when the live data changes. Without this check, every
                // recomposition would reset a country the user picked but has not applied yet.
                lastLocation = selectedLocation
                // The pending pick becomes the applied object itself, not a copy, so later writes
                // such as a default area change that object too.
                selectedCountry.value = selectedLocation

                if (selectedLocation.selectedState != null) {
                    // An explicit area on the applied location takes precedence over the first
                    // listed area.
                    selectedAreaName.value = selectedLocation.selectedState!!
                } else {
                    // Without an explicit area, the country's first area is used. A country with
                    // no areas leaves the previous area name unchanged.
                    if (!selectedCountry.value.states.isNullOrEmpty()) {
                        selectedAreaName.value = selectedCountry.value.states!![0]
                    }
                }
            }
        }
        // Assigned on every composition. This is the same object as selectedCountry.value, so area
        // defaults written into it below also show through unsavedLocation.
        unsavedLocation = selectedCountry.value

        // The arrow points up while the country menu is open.
        val icon = if (isCountryExpanded.value) {
            Icons.Filled.KeyboardArrowUp
        } else {
            Icons.Filled.KeyboardArrowDown
        }

        Column(
            modifier = Modifier
                .fillMaxWidth(),
        ) {
            // Area drop down, only for locations that have areas
            if (!selectedCountry.value.states.isNullOrEmpty()) {
                // When a location has areas but no selectedState, its first listed area is stored
                // on the object itself. That object can be a list entry or the applied location,
                // so the default stays on it after this composition.
                if (selectedCountry.value.selectedState == null) {
                    selectedCountry.value.selectedState = selectedCountry.value.states!![0]
                    unsavedLocation.selectedState = selectedCountry.value.selectedState
                }

                // Remembered inside the conditional block, so it resets to closed whenever the
                // area block leaves and re-enters composition.
                val expandedState = remember { mutableStateOf(false) }
                val iconState = if (expandedState.value) {
                    Icons.Filled.KeyboardArrowUp
                } else {
                    Icons.Filled.KeyboardArrowDown
                }

                Text(text = context.getString(R.string.wp_org_selection_location_sheet_state_label))

                // Merging descendants, with the area name as the description, makes accessibility
                // services read the field as one element announcing the current area. A click
                // toggles the menu.
                Column(
                    modifier = Modifier
                        .semantics(mergeDescendants = true) {
                            contentDescription = selectedAreaName.value
                        }
                        .clickable { expandedState.value = !expandedState.value }) {
                    // Being disabled and read-only, the field accepts no typing. Clicks reach the
                    // clickable modifiers instead. The disabled colors keep it drawn as black text
                    // with a gray border.
                    OutlinedTextField(
                        value = selectedAreaName.value,
                        onValueChange = { selectedAreaName.value = it },
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { expandedState.value = !expandedState.value }
                            .semantics { contentDescription = "Value" },
                        enabled = false,
                        readOnly = true,
                        trailingIcon = {
                            Icon(iconState, "")
                        },
                        colors = TextFieldDefaults.outlinedTextFieldColors(
                            disabledTextColor = Color.Black,
                            backgroundColor = Color.Transparent,
                            disabledBorderColor = Color.Gray
                        )
                    )

                    // Dismissing the menu only closes it and leaves the area unchanged.
                    DropdownMenu(
                        expanded = expandedState.value,
                        onDismissRequest = { expandedState.value = false })
                    {
                        // The non-null assertion holds because this block runs only when states is
                        // non-empty.
                        for (area in selectedCountry.value.states!!) {
                            // Each item's handler is remembered per area name state, area and
                            // expanded state, so recompositions reuse it.
                            DropdownMenuItem(
                                onClick = remember(selectedAreaName, area, expandedState) {
                                    SetLocationAction(selectedAreaName, area, expandedState)
                                },
                                content = LocationItemText(area)
                            )
                        }
                    }
                }
            }

            // Country Drop Down
            Text(text = context.getString(R.string.wp_org_selection_location_sheet_country_label))

            // Follows the same pattern as the area field, driven by the country name and
            // isCountryExpanded.
            Column(
                modifier = Modifier
                    .semantics(mergeDescendants = true) {
                        contentDescription = selectedCountryName.value
                    }
                    .clickable { isCountryExpanded.value = !isCountryExpanded.value }) {
                OutlinedTextField(
                    value = selectedCountryName.value,
                    onValueChange = { selectedCountryName.value = it },
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { isCountryExpanded.value = !isCountryExpanded.value }
                        .semantics { contentDescription = "Value" },
                    enabled = false,
                    readOnly = true,
                    trailingIcon = {
                        Icon(icon, "")
                    },
                    colors = TextFieldDefaults.outlinedTextFieldColors(
                        disabledTextColor = Color.Black,
                        backgroundColor = Color.Transparent,
                        disabledBorderColor = Color.Gray
                    )
                )

                DropdownMenu(
                    expanded = isCountryExpanded.value,
                    onDismissRequest = { isCountryExpanded.value = false })
                {
                    // Lists every entry from the list read at first composition. Unlike the area
                    // items, each handler here is built anew on every recomposition.
                    for (item in locationList) {
                        DropdownMenuItem(
                            onClick = SelectLocationAction(
                                selectedCountry,
                                item,
                                selectedCountryName,
                                isCountryExpanded
                            ),
                            content = LocationItemContent(item)
                        )
                    }
                }
            }
        }
    }
}

/**
 * Top-level, so it is shared by all uses of these composables and outlives them. It is assigned
 * only inside LocationFilterDropDowns, and reading it before the first assignment throws
 * UninitializedPropertyAccessException.
 */
lateinit var unsavedLocation: LocationOption

// Last applied location applied to the dropdown state
private var lastLocation: LocationOption? = OrgSelectionActivity.orgModel.appliedLocation.value
