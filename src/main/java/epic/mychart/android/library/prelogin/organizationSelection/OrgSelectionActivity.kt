package epic.mychart.android.library.prelogin.organizationSelection

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentSender
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material.BottomSheetScaffold
import androidx.compose.material.BottomSheetValue
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.rememberBottomSheetScaffoldState
import androidx.compose.material.rememberBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.unit.dp

import com.brivitra.patientengagement.authentication.login.utilities.PreloginDeeplinkManager
import com.google.android.gms.common.api.ResolvableApiException
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.permissions.PermissionGroup
import com.brivitra.patientengagement.core.search.SearchConfiguration
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager

import epic.mychart.android.library.R
import epic.mychart.android.library.customactivities.PreLoginMyChartActivity
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.customobjects.ServerList
import epic.mychart.android.library.customobjects.ServerResponse
import epic.mychart.android.library.general.DefaultTheme
import epic.mychart.android.library.location.LocationGoogleApiBridge
import epic.mychart.android.library.location.interfaces.GoogleLocationCallbacks
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.prelogin.WebServerPreferences
import epic.mychart.android.library.prelogin.organizationSelection.models.LocationOption
import epic.mychart.android.library.prelogin.organizationSelection.models.OrgSelectionStateModel
import epic.mychart.android.library.preferences.PreferencesFragmentActivity
import epic.mychart.android.library.prelogin.phonebook.PhonebookCache
import epic.mychart.android.library.utilities.PermissionUtil
import epic.mychart.android.library.utilities.StringValidator

import java.util.ArrayList
import java.util.Locale

import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class OrgSelectionActivity : PreLoginMyChartActivity(), GoogleLocationCallbacks, DialogInterface.OnClickListener,
    DialogInterface.OnCancelListener {

    internal var pendingReload = false

    private val phonebookChangedBroadcastReceiver: BroadcastReceiver by lazy {
        OrgSelectionActivityPhonebookChangedBroadcastReceiverClosure2x1(this)
    }
    private lateinit var countryCodeMap: Map<String, String>

    var locationBridge: LocationGoogleApiBridge? = null
        private set

    private fun selectCountry(country: String) {
        orgModel.applyLocationFilter(orgModel.availableLocationModel.getLocationOptionByCountryCode(country))
    }

    // Android country code provided in locale can be edited in Settings, and so may not be location based
    // If selectedCountry is found in availableLocationOptionModel, it is applied as a filter immediately
    // If not found, machine is not in search configuration, display error to user
    private fun selectDeviceCountry() {
        // The locale country may have been set by the user in Settings, so it is only a fallback
        // after location detection.
        val country = Locale.getDefault().country
        val searchableCountries = orgModel.availableLocationModel
        if (searchableCountries.containsCountryCode(country)) {
            selectCountry(country)
        } else {
            showLocationError()
        }
    }

    // Android Geocoder provides map from latitude/longitude to country and state
    // If obtained country code matches available model, it is applied as a filter immediately
    // If the geocoder lookup fails, display error to user
    // This method should only be called if the location services are available
    private fun detectCountryFromLocation() {
        // Without a stored location there is nothing to geocode, so only the progress dialog is
        // closed and no filter changes.
        if (lastLocation == null) {
            dismissProgressDialog()
            return
        }

        try {
            val addressList = Geocoder(this, Locale.getDefault())
                .getFromLocation(lastLocation!!.latitude, lastLocation!!.longitude, 1)
            // Asking for at most one result, so index 0 is the only candidate; an empty or null
            // list throws here and ends in the catch block's location error.
            val address = addressList!![0]
            if (address != null) {
                // Check if detected location is part of available orgs to search
                // If not, fallback to system locale
                val addressLocation = orgModel.availableLocationModel.getLocationOptionByCountryCode(address.countryCode)
                // US servers are filtered by state, so a US result also needs an admin area; other
                // countries are matched by country code alone.
                if (address.countryCode == "US") {
                    if (!StringValidator.isEmpty(address.adminArea)) {
                        // District of Columbia is mapped to Maryland before matching, so a device
                        // located there is filtered by the Maryland state option.
                        val state = if (
                            address.adminArea == "District of Columbia"
                        ) "Maryland" else address.adminArea

                        // firstOrNull leaves selectedState null when the detected state is not
                        // among the offered states, so the filter then applies to the whole
                        // country.
                        addressLocation.selectedState = addressLocation.states?.firstOrNull { it == state }
                        orgModel.applyLocationFilter(addressLocation)
                    } else {
                        showLocationError()
                    }
                } else {
                    // Falls back to the device locale when the detected country has no
                    // organizations, rather than applying an empty filter.
                    if (orgModel.availableLocationModel.containsCountryCode(address.countryCode)) {
                        orgModel.applyLocationFilter(addressLocation)
                    } else {
                        // If detected location does not match with available organizations, fallback to system locale
                        selectDeviceCountry()
                    }
                }
            } else {
                selectDeviceCountry()
            }
            dismissProgressDialog()
        } catch (_: Exception) {
            // The error toast is posted to the UI thread, so this path is safe to reach from
            // whichever thread the geocoder call ran on.
            runOnUiThread { showLocationError() }
        }
    }

    override fun onLocationChanged(location: Location?) {
        lastLocation = location

        if (location != null) {
            detectCountryFromLocation()
        } else {
            showLocationError()
        }
    }

    /** The location service could not give a location. */
    fun onLocationUnavailable() {
        showLocationError()
    }

    override fun onCancel(di: DialogInterface?) {
        showLocationError()
    }

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (which) {
            AlertDialog.BUTTON_POSITIVE -> {
                // Try to open Android Settings location source page
                val settingsIntent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                // The settings screen is started in a new task; when no activity handles the
                // intent a message is shown instead of crashing.
                settingsIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                try {
                    startActivity(settingsIntent)
                } catch (e: ActivityNotFoundException) {
                    showMessage(R.string.wp_webserver_nosettings)
                }

                dialog.dismiss()
            }

            // Declining to open settings is treated as a location failure so the progress dialog
            // is closed.
            AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE -> {
                showLocationError()
            }
        }
    }

    @OptIn(ExperimentalMaterialApi::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Hide title bar
        supportActionBar?.hide()

        // Step 1: Initialize Location Bridge to call location services
        locationBridge = LocationGoogleApiBridge.getInstance(this)

        // Step 2: Register the callback that handles the back button press
        onBackPressedDispatcher.addCallback(backPressCallback)
        // The callback is also created enabled; it stays enabled so back presses always go through
        // the preferred-organization check.
        backPressCallback.isEnabled = true

        // Step 3: Build model to hold state while activity is open
        orgModel = OrgSelectionStateModel()

        // Step 4: Build lookup table mapping country code to country name
        countryCodeMap = mapOf(
            "US" to getString(R.string.wp_org_selection_location_us),
            "AE" to getString(R.string.wp_org_selection_location_ae),
            "AU" to getString(R.string.wp_org_selection_location_au),
            "BE" to getString(R.string.wp_org_selection_location_be),
            "CA" to getString(R.string.wp_org_selection_location_ca),
            "CH" to getString(R.string.wp_org_selection_location_ch),
            "DK" to getString(R.string.wp_org_selection_location_dk),
            "FI" to getString(R.string.wp_org_selection_location_fi),
            "GB" to getString(R.string.wp_org_selection_location_gb),
            "IE" to getString(R.string.wp_org_selection_location_ie),
            "LB" to getString(R.string.wp_org_selection_location_lb),
            "NL" to getString(R.string.wp_org_selection_location_nl),
            "NO" to getString(R.string.wp_org_selection_location_no),
            "SA" to getString(R.string.wp_org_selection_location_sa),
            "SG" to getString(R.string.wp_org_selection_location_sg)
        )

        // Step 5: Initialize phonebook changes receiver
        BroadcastManager.registerReceiver(
            this,
            phonebookChangedBroadcastReceiver,
            "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_INTERNAL_PHONEBOOK_CHANGED")

        // Step 6: Build combined screen only after model and receiver have been initialized
        loadServers()
        setContent {
            val coroutineScope = rememberCoroutineScope()
            // Step 7: Actions for closing the Activity and refreshing the phonebook
            val closeActivity = CloseActivityAction(this@OrgSelectionActivity)
            val refreshOrgs = RefreshOrgsAction(this@OrgSelectionActivity)
            val focusRequester = remember { orgModel.mainViewFocusRequester }
            val filterSheetVisible = remember { orgModel.showLocationFilters }
            val scaffoldState = rememberBottomSheetScaffoldState(
                bottomSheetState = rememberBottomSheetState(BottomSheetValue.Collapsed)
            )
            LaunchedEffect(Unit, SheetVisibilityEffect(scaffoldState))
            LaunchedEffect(filterSheetVisible.value, DelayedHideEffect(filterSheetVisible, focusRequester))
            LaunchedEffect(orgModel.showLocationFilters.value, LaunchSheetToggle(coroutineScope, scaffoldState))
            // The sheet and page bodies are compiled composable lambdas (FunctionN taking the
            // composer), passed where composable lambdas are expected.
            BottomSheetScaffold(
                sheetContent = BottomSheetContent(refreshOrgs) as @Composable ColumnScope.() -> Unit,
                scaffoldState = scaffoldState,
                sheetPeekHeight = 0.dp,
                content = FocusableContainer(focusRequester, closeActivity, refreshOrgs) as @Composable (PaddingValues) -> Unit
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Registered in onCreate, so unregistering here keeps the receiver paired with the
        // activity lifetime.
        BroadcastManager.unregisterReceiver(this, phonebookChangedBroadcastReceiver)
        backPressCallback.remove()
    }

    override fun onResume() {
        super.onResume()
        // Close this screen when the deep link component already holds a value
        val deeplinkManager = ComponentAPIProvider.getInstance().
            getApi(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI::class.java)
        // A pending deep link scheme means another flow takes over, so this screen closes before
        // doing any reload.
        if (deeplinkManager != null && !StringUtils.isBlank(deeplinkManager.deepLinkScheme)) {
            finish()
            return
        }

        // Reload the phonebook when a reload has been requested
        if (pendingReload) {
            pendingReload = false

            // Clear any existing state to start fresh
            orgModel.organizationList.clear()
            orgModel.organizationSearchResultList.clear()
            orgModel.searchTerm.value = ""
            orgModel.availableLocationModel.locationOptionsList.clear()
            orgModel.appliedLocation.value = null

            loadServers()
        }
    }

    internal fun loadPhonebook() {
        // Query the contents of the phonebook
        PhonebookCache.loadPhonebook(this, object : PhonebookCache.PhonebookCallback {
            override fun onPhonebookLoaded(
                phonebook: ServerList<WebServer>,
                isCached: Boolean
            ) {
                // Step 1: Load the saved org IDs and reset the current lists
                val preferredOrgIds = WebServerPreferences.getWebServers()

                // Both lists are cleared on every callback, so a cached result followed by a fresh
                // one replaces rather than duplicates entries.
                orgModel.organizationList.clear()
                orgModel.preferredOrganizations.clear()

                // Step 2: Branding is configured, add our Web Server to supported orgs or add all of the returned Web Servers
                if (MyChartManager.isBrandedApp()) {
                    // Only the entry whose org ID equals the branding org ID is swapped for the
                    // locally loaded server; every other phonebook entry is kept as is, so the
                    // list length matches the phonebook.
                    val phonebookList = phonebook.objectList as ArrayList<WebServer>
                    val webServer = WebServer.loadServer(this@OrgSelectionActivity)
                    for (webServer1 in phonebookList) {
                        if (webServer1.orgId == getString(R.string.Branding_OrganizationID)) {
                            orgModel.organizationList.add(webServer!!)
                        } else {
                            orgModel.organizationList.add(webServer1)
                        }
                    }
                } else {
                    val tempServers = phonebook.objectList
                    orgModel.organizationList.addAll(tempServers)
                }

                // Step 3: Sort all WebServer objects by org name
                if (orgModel.organizationList.size > 1) {
                    orgModel.organizationList.sortWith(OrgNameComparator())
                }

                // Step 4: Check for current org selections and store them in the UI model
                orgModel.preferredOrganizations.addAll(
                    phonebook.objectList.filter { preferredOrgIds.contains(it.orgId) }
                )

                // Step 5: Build the search configuration and the country list for the filter modal
                buildSearchConfiguration()
                buildCountryList()
            }

            override fun onPhonebookFailed(info: ServerResponse) {
                showServerError(info)
            }
        })
    }

    private fun loadServers() {
        // Query the phonebook from a coroutine
        CoroutineScope(Dispatchers.Main).launch {
            // The continuation is never resumed, so this coroutine stays suspended; results arrive
            // only through the phonebook callback.
            suspendCoroutine<Unit> {
                loadPhonebook()
            }
        }
    }

    private var lastLocation: Location? = null

    /**
     * Clearing lastLocation makes a later detection start from a new location rather than a stale
     * one.
     */
    private fun showLocationError() {
        Toast.makeText(this, R.string.wp_org_selection_location_failure_message, Toast.LENGTH_LONG).show()
        lastLocation = null
        dismissProgressDialog()
    }

    private val intentSenderLauncher =
        registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) {
            handleSettingsResult(it)
        }

    override fun onConnected() {}

    override fun onConnectionFailed(result: ResolvableApiException?) {
        if (result != null) {
            // Show settings dialog to enable location services, result handled in handleSettingsResult
            val intentSender: IntentSender = result.resolution.intentSender
            // The resolution result returns through handleSettingsResult, which asks for
            // permission again on success.
            intentSenderLauncher.launch(IntentSenderRequest.Builder(intentSender).build())
        }
    }

    private fun handleSettingsResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            // false means a permanently denied permission is not shown as an error after the user
            // has just enabled location.
            requestLocationPermission(false)
        } else {
            showLocationError()
        }
    }

    internal fun requestLocationPermission(showIfNeverAskAgain: Boolean) {
        PermissionUtil.requestPermission(
            this,
            PermissionGroup.APPROXIMATE_LOCATION,
            if (showIfNeverAskAgain) PermissionUtil.DeniedPermissionBehaviorEnum.SHOW_IF_NEVER_ASK_AGAIN
            else PermissionUtil.DeniedPermissionBehaviorEnum.NEVER_SHOW_ERROR,
            R.string.wp_permissions_location_error_title,
            R.string.wp_permissions_location_error_message,
            object : PermissionUtil.PermissionCallback {
                override fun onDenied() {}

                override fun onPermanentlyDenied() {}

                // Denial does nothing, so progress is shown only once permission is
                // granted and a location is requested.
                override fun onGranted() {
                    // Show progress while the current location is requested
                    showProgressDialog(
                        getString(R.string.wp_webserver_findinglocation),
                        null,
                        true,
                        this@OrgSelectionActivity,
                        true
                    )
                    locationBridge?.refreshLocationWithListener(this@OrgSelectionActivity, this@OrgSelectionActivity)
                }
            })
    }

    internal fun buildCountryList() {
        // Build mutables for data gathering before passing to location model
        val stateCodeSet = HashSet<String>()
        val countryCodeSet = HashSet<String>()
        var stateOptions: LocationOption? = null

        for (server: WebServer in orgModel.organizationList) {
            // US servers contribute their states instead of a country entry unless they list at
            // least one state; a US server with an empty state list is skipped entirely.
            if (server.country == "US") {
                // US servers without states are skipped
                val states = server.locationsArray
                if (states.isNotEmpty()) {
                    stateCodeSet.addAll(
                        states
                    )
                } else {
                    continue
                }
            }
            countryCodeSet.add(server.country)
        }

        // States are sorted alphabetically so the filter sheet lists them in a stable order
        // regardless of the set's iteration order.
        val stateOptionsList = stateCodeSet.sorted().toMutableList()
        // Country options other than the US
        val countryOptions: MutableList<LocationOption> = mutableListOf()

        countryCodeSet.forEach { countryCode ->
            countryCodeMap[countryCode]?.let {
                if (countryCode != "US") {
                    countryOptions.add(LocationOption(it, countryCode))
                } else {
                    stateOptions = LocationOption(it, countryCode, stateOptionsList)
                }
            }
        }

        // Sort the list by country name, then put the US entry first
        countryOptions.sortWith(CountryComparator())

        // The US option is inserted at index 0 after sorting, so it always heads the list whenever
        // any US server has states.
        if (stateOptions != null) {
            countryOptions.add(0, stateOptions!!)
        }

        orgModel.availableLocationModel.addLocationOptions(countryOptions)
    }

    internal fun buildSearchConfiguration() {
        val searchConfiguration = SearchConfiguration().apply {
            orgModel.organizationList.forEach(this::addSearchable)
        }
        orgModel.searchEngine.searchConfiguration = searchConfiguration
    }

    companion object {
        /**
         * Held in the companion object, so the model outlives any one activity instance and is
         * shared by every instance; onCreate replaces it with a fresh model each time the activity
         * is created.
         */
        @JvmStatic
        var orgModel: OrgSelectionStateModel = OrgSelectionStateModel.getEmpty()
            private set

        /** The theme the screen's colors come from. */
        @JvmStatic
        val helper: DefaultTheme = DefaultTheme()

        /**
         * Creates the Intent used to start this Activity.
         *
         * @param targetContext A context to construct the Intent with
         * @return An Intent which can be used to construct a new OrgSelectionActivity
         */
        @JvmStatic
        fun createIntent(targetContext: Context): Intent {
            val retval = Intent(targetContext, OrgSelectionActivity::class.java)
            // SINGLE_TOP reuses an instance already on top instead of stacking a second copy.
            retval.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP

            return retval
        }

        fun openOrgDeeplink(context: Context, orgId: String) {
            // Builds the org-select deep link with the org ID as its single query parameter, then
            // hands it to the deep link manager.
            val deeplinkString = PreloginDeeplinkManager.EpicHttpPrefix +
                    DeepLinkFeatureIdentifier.ORG_SELECT.featureString +
                    "?" + PreloginDeeplinkManager.OrgIdParameter + "=" + orgId

            PreloginDeeplinkManager.handleOrgSelectDeeplink(context, deeplinkString, false)
        }

        @JvmStatic
        fun openCamera(context: Context) {
            (context as Activity).startActivity(
                Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA)
            )
        }
    }
    //region Not Implemented Methods
    /** The screen is built with Compose in onCreate, so there is no layout resource. */
    override fun getLayoutResId(): Int = 0

    override fun onNoContent() {
    }

    fun onContentLoaded() {
    }

    override fun onRefresh() {
    }

    override fun onSaveContent(outState: Bundle?) {
    }

    override fun onRestoreContent(savedInstanceState: Bundle) {
    }

    /**
     * Content is built in setContent, so the base class is told the data is always ready.
     */
    override fun isContentReady(): Boolean {
        return true
    }

    override fun hasRequiredData(): Boolean {
        return true
    }

    override fun onRetainedState(data: Any?): Boolean {
        return true
    }

    override fun getRetainedState(): Any? {
        return null
    }
    //endregion
    //region Location and Error Callbacks
    override fun onConnectionSuspended() {}
    /** Opens the app preferences (the custom server and phonebook settings). */
    internal fun openPreferences() {
        startActivity(Intent(this, PreferencesFragmentActivity::class.java))
    }

    override fun showServerError(errorInfo: ServerResponse) {
        // Only a custom phonebook server offers to open preferences; dismissing the dialog in any
        // other way closes the activity.
        if (WebServer.getCustomServerType() == WebServer.CustomServerType.CUSTOM_SERVER_PHONEBOOK) {
            val builder = AlertDialog.Builder(this)
            builder.setMessage(R.string.wp_splash_customphonebook)
                .setTitle(R.string.wp_alert_customphonebook_error_load_title)
                .setPositiveButton(R.string.wp_generic_yes) { dialog, id -> openPreferences() }
                .setNegativeButton(R.string.wp_generic_no) { dialog, id -> finish() }
                .setOnCancelListener { dialog: DialogInterface? -> finish() }
            builder.create().show()
        } else {
            onDeviceLoadFailed(errorInfo, true)
        }
    }
    //endregion

    private val backPressCallback = object : OnBackPressedCallback(true /* enabled by default */) {
        override fun handleOnBackPressed() {
            // Block the back button until a preferred organization exists
            if (orgModel.preferredOrganizations.isEmpty()) {
                return
            }
            finish()
        }
    }
}
