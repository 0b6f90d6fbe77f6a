package com.brivitra.patientengagement.core.permissions

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.webkit.PermissionRequest
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.whenResumed
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.utilities.AlertUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Permission utility class that handles retrieving, requesting, and arbitrating runtime permissions
 */
class PermissionUtil {

    companion object {
        /**
         * Static method to check permission exists in app's android manifest file
         *
         * @param context application context
         * @param permission one of the permission enum of declared permission type to check
         * @return boolean represent if permission exist true or not false
         */
        fun hasPermissionGroupInManifest(context: Context, permission: PermissionGroup): Boolean {
            // A missing package throws and is caught, and so does a null requestedPermissions
            // array (an app that requests no permissions). Either way the result is false.
            try {
                val packageInfo = context.packageManager.getPackageInfo(
                    context.packageName,
                    PackageManager.GET_PERMISSIONS
                )
                val requestedPermissions = packageInfo.requestedPermissions
                // This is true if any one permission of the group is requested in the manifest,
                // not all of them.
                for (androidPermission: String in permission.permissions) {
                    if (requestedPermissions.contains(androidPermission)) return true
                }
            } catch (e: Exception) { }

            return false
        }

        /**
         * Static method to check whether a runtime permission is granted or not. Returns false if the permission string is blank
         *
         * @param context application context
         * @param permission string represent the permission defined in the Manifest/context to check whether it is allowed or not
         * @return boolean represent whether permission is granted in app settings true or not false
         */
        @JvmStatic
        fun isPermissionGranted(context: Context, permission: String): Boolean {

            return if (permission.isBlank()) false
            else ContextCompat.checkSelfPermission(
                context,
                permission
            ) == PackageManager.PERMISSION_GRANTED
        }

        /**
         * Static method to check if all permissions are granted or not
         *
         * @param permissionMap mapping of permission string to boolean result if permission is granted on the app or not
         * @return boolean represent if all permissions are granted on the app true or not false (false for an empty map)
         */
        @JvmStatic
        fun areAllGranted(permissionMap: Map<String, Boolean>): Boolean {
            return if(permissionMap.isEmpty()) false
            else {
                // This is true only when every value is true.
                !permissionMap.values.any { granted ->
                    !granted
                }
            }
        }

        /**
         * Converts a list of webkit permissions to a list of platform permissions.
         * @param webkitPermissions List of webkit permissions.
         * @return List of platform permissions.
         */
        @JvmStatic
        fun getAndroidPermissions(webkitPermissions: Array<String>): List<String> {
            // Order is kept and unsupported resources are dropped. For example, [VIDEO_CAPTURE,
            // AUDIO_CAPTURE] gives [CAMERA, RECORD_AUDIO].
            return getResourcePermissionPairs(webkitPermissions).map { it.second }
        }

        /**
         * Pairs each supported webkit resource with the permission it needs.
         * @param webkitPermissions List of webkit permissions.
         * @return List of webkit resource and permission pairs.
         */
        fun getResourcePermissionPairs(webkitPermissions: Array<String>): List<Pair<String, String>> {
            val resourcePermissions = mutableListOf<Pair<String, String>>()
            webkitPermissions.forEach {
                // Resources not listed below are skipped, and duplicates are not removed, so a
                // repeated resource yields a repeated pair.
                when (it) {
                    PermissionRequest.RESOURCE_VIDEO_CAPTURE -> resourcePermissions.add(
                        Pair(
                            PermissionRequest.RESOURCE_VIDEO_CAPTURE,
                            Manifest.permission.CAMERA
                        )
                    )
                    PermissionRequest.RESOURCE_AUDIO_CAPTURE -> resourcePermissions.add(
                        Pair(
                            PermissionRequest.RESOURCE_AUDIO_CAPTURE,
                            Manifest.permission.RECORD_AUDIO
                        )
                    )
                    // Protected media and MIDI sysex have no manifest permission here, so the
                    // webkit resource string itself is passed on as the permission to check and
                    // request.
                    PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID -> resourcePermissions.add(
                        Pair(
                            PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID,
                            PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID
                        )
                    )
                    PermissionRequest.RESOURCE_MIDI_SYSEX -> resourcePermissions.add(
                        Pair(
                            PermissionRequest.RESOURCE_MIDI_SYSEX,
                            PermissionRequest.RESOURCE_MIDI_SYSEX
                        )
                    )
                }
            }
            return resourcePermissions
        }

        /**
         * Handles a webkit permission request.
         * @param activity Activity where the WebView is hosted.
         * @param permissionRequest Permission request that is proposed by Webkit.
         * @param launcher Activity Result Launcher to handle a permission request if needed.
         * @return Returns the desired permission handler.
         */
        @JvmStatic
        fun handleWebkitPermissionRequest(
            activity: AppCompatActivity,
            permissionRequest: PermissionRequest,
            launcher: ActivityResultLauncher<Array<String>>
        ): WebkitPermissionRequestHandler {
            // Launching the request does not answer the webkit request. The caller keeps the
            // handler and calls grantOrDeny once the launcher reports its result.
            val permissionRequestHandler = WebkitPermissionRequestHandler(activity, permissionRequest)
            val androidPermissions = getAndroidPermissions(permissionRequest.resources)
            requestPermission(activity, androidPermissions.toTypedArray(), launcher)
            return permissionRequestHandler
        }

        /**
         * Grants or denies the permission request.
         * Grants the webkit resources whose android permissions are granted, or denies the request if there are none.
         * @param activity Activity where the WebView is hosted.
         * @param request Permission request that is proposed by Webkit.
         */
        @JvmStatic
        fun grantOrDenyWebkitRequest(
            activity: AppCompatActivity,
            request: PermissionRequest
        ) {
            val grantedWebkitPermissions = getGrantedWebkitPermissions(activity, request.resources)
            // Webkit gets a partial grant of only the resources whose permissions are held now.
            // When none are held, the whole request is denied.
            if (grantedWebkitPermissions.isNotEmpty()) {
                request.grant(grantedWebkitPermissions)
            } else {
                request.deny()
            }
        }

        /**
         * Gets the list of granted webkit permissions.
         * @param activity Activity where the WebView is hosted.
         * @param webkitPermissions Array of requested webkit resources.
         * @return Array of granted webkit permissions.
         */
        private fun getGrantedWebkitPermissions(
            activity: AppCompatActivity,
            webkitPermissions: Array<String>
        ): Array<String> {
            val permissions = mutableListOf<String>()
            getResourcePermissionPairs(webkitPermissions).forEach {
                if (isPermissionGranted(activity, it.second)) {
                    permissions.add(it.first)
                }
            }
            return permissions.toTypedArray()
        }

        /**
         * Request a specific permission group.
         * This will show the prominent disclosure if necessary
         *
         * @param context application context
         * @param permission permission group being requested
         * @param launcher launcher for the actual system permission request
         */
        fun requestPermissionGroup(context: Context, permission: PermissionGroup,
                                   launcher: ActivityResultLauncher<Array<String>>) {
            requestPermission(context, permission.permissions, launcher)
        }

        /**
         * Request specific array of permission values from user
         *
         * @param context application context
         * @param permissions array of permissions being asked from system for user approval to allow/deny
         * @param launcher launcher for the actual system permission request
         */
        fun requestPermission(context: Context, permissions: Array<String>,
                              launcher: ActivityResultLauncher<Array<String>>) {
            // Here onAccepted means the disclosure was skipped, and it reports an empty result
            // without showing a system dialog. onDeclined is the path that actually asks the
            // system.
            showProminentDisclosures(context, permissions, false, object:
                IOnProminentDisclosuresCompleted {
                override fun onAccepted() {
                    // report an empty result instead of requesting the permissions
                    launcher.launch(arrayOf())
                }

                override fun onDeclined() {
                    launcher.launch(permissions)
                }

            })

        }

        /**
         * Request specific array of permission values from user
         *
         * This function should only be called from within an activity
         *
         * @param activity application activity
         * @param permissions array of permissions being asked from system for user approval to allow/deny
         * @param requestCode request code passed back with the permission results
         */
        fun requestPermissionForActivity(activity: FragmentActivity, permissions: Array<String>,
                              requestCode: Int) {
            showProminentDisclosures(activity, permissions, false, object:
                    IOnProminentDisclosuresCompleted {
                override fun onAccepted() {
                    // report an empty result instead of requesting the permissions
                    activity.onRequestPermissionsResult(requestCode, permissions, intArrayOf())
                }

                override fun onDeclined() {
                    ActivityCompat.requestPermissions(
                        activity,
                        permissions,
                        requestCode
                    )
                }

            })

        }

        /**
         * Request specific array of permission values from user
         *
         * This function should only be called from within a fragment
         *
         * @param fragment requesting fragment
         * @param permissions array of permissions being asked from system for user approval to allow/deny
         * @param requestCode request code passed back with the permission results
         */
        fun requestPermissionForFragment(fragment: Fragment, permissions: Array<String>,
                              requestCode: Int) {
            // This throws if the fragment is not attached to a context.
            val contextObj = fragment.context!!
            showProminentDisclosures(contextObj, permissions, false, object:
                    IOnProminentDisclosuresCompleted {
                override fun onAccepted() {
                    // report an empty result instead of requesting the permissions
                    fragment.onRequestPermissionsResult(requestCode, permissions, intArrayOf())
                }

                override fun onDeclined() {
                    fragment.requestPermissions(
                        permissions,
                        requestCode
                    )
                }
            })

        }

        /**
         * Shows the alert once the activity is resumed.
         */
        private fun resumeShowAlert(context: Context, alertDialog: AlertUtil.AlertDialogFragment, tag: String) {
            CoroutineScope(Dispatchers.Main).launch {
                // A context that is not an AppCompatActivity never shows the dialog.
                if (context is AppCompatActivity) {
                    // This suspends until the activity reaches RESUMED, then shows the dialog on
                    // the main thread.
                    context.whenResumed {
                        alertDialog.show(context.supportFragmentManager, tag)
                    }
                }
            }
        }

        /**
         * Request to show prominent disclosures popup for the given permissions array values
         *
         * @param context application context
         * @param permissionStrings array of permissions being asked from system for user approval to allow/deny
         * @param skipProminentDisclosure skips the prominent disclosure popup
         * @param callback call back to receive the result of the prominent disclosures
         */
        fun showProminentDisclosures(context: Context, permissionStrings: Array<String>,
                                     skipProminentDisclosure: Boolean,
                                     callback: IOnProminentDisclosuresCompleted) {
            val disclosureStrings = arrayListOf<String>()
            val disclosureTypes = arrayListOf<PermissionProminentDisclosure>()

            // Grab all the prominent disclosures associated to the set of permissions provided
            for (permission: String in permissionStrings) {
                val disclosure = PermissionProminentDisclosure.fromPermission(permission)
                // Disclosures are deduplicated by type, so several permissions sharing one
                // disclosure produce a single paragraph. A type whose text is null is still
                // tracked and marked accepted when the user agrees.
                if (disclosure != null && !disclosureTypes.contains(disclosure)) {
                    disclosureTypes.add(disclosure)
                    context.let {
                        val disclosureString = disclosure.getProminentDisclosure(it)
                        if (disclosureString != null){
                            disclosureStrings.add(disclosureString)
                        }
                    }

                }
            }

            // Let the MyChart reference component handle the disclosures if it can
            val myChartRefAPI = ComponentAPIProvider.getInstance().getApi(
                ComponentAPIKey.MyChartRef,
                IMyChartRefComponentAPI::class.java)

            // When the reference component returns true it owns the whole flow. Its decline path
            // marks every disclosure accepted before proceeding to the system request.
            if (myChartRefAPI != null
                && myChartRefAPI.requestPermissionsWithDisclosure(
                    context,
                    permissionStrings,
                    object: IOnProminentDisclosuresCompleted {
                        override fun onAccepted() {
                            callback.onAccepted()

                        }

                        override fun onDeclined() {
                            disclosureTypes.forEach { disclosure ->
                                disclosure.markProminentDisclosureAccepted(context)
                            }
                            callback.onDeclined()
                        }
                    })
            ) {
                // Handle case where API was able to show prominent disclosures
                return
            } else if (skipProminentDisclosure) {
                // Handle case where prominent disclosure override is set
                callback.onDeclined()
                return
            }

            // With no disclosure text, the flow goes straight to the system request without a
            // dialog.
            if (disclosureStrings.size > 0) {
                val promProminentDisclosuresMsg = StringBuilder()
                // Paragraphs are joined by a blank line. For example, three disclosures give two
                // separators, and the share-info paragraph then follows after one more blank line.
                for (i in disclosureStrings.indices) {
                    val line = disclosureStrings[i]
                    promProminentDisclosuresMsg.append(line)
                    if (i + 1 < disclosureStrings.size) {
                        promProminentDisclosuresMsg.append("\n\n")
                    }
                }
                val applicationAPI = ComponentAPIProvider.getInstance().getApi(
                    ComponentAPIKey.Application,
                    IApplicationComponentAPI::class.java)
                val appLabel: String? = applicationAPI?.getAppLabel(context)
                promProminentDisclosuresMsg.append("\n\n").append(context.resources.getString(R.string.wp_permissions_prominent_disclosures_share_info, appLabel))
                // The organization theme wins, then the application theme, and the result may
                // still be null.
                val theme = ContextProvider.getInstance().organizationContext?.organization?.theme
                ?: applicationAPI?.theme
                // The plural title is chosen by the number of disclosure paragraphs, not the
                // number of permissions.
                val disclosureDialog = AlertUtil.create(context, theme, context.resources.getQuantityString(R.plurals.wp_permissions_prominent_disclosures_title, disclosureStrings.size, appLabel), promProminentDisclosuresMsg.toString(), false)
                // Agree marks the disclosures accepted first, then continues to the system request
                // through onDeclined.
                disclosureDialog.setPositiveButton(context.resources.getString(R.string.wp_permissions_prominent_disclosures_agree)) { _, _ ->
                    // Handle - on accept
                    disclosureTypes.forEach { disclosure ->
                        disclosure.markProminentDisclosureAccepted(context)
                    }

                    callback.onDeclined()
                }
                // Skip neither marks anything nor requests permissions. It reports through
                // onAccepted, which yields an empty result.
                disclosureDialog.setNegativeButton(context.resources.getString(R.string.wp_permissions_prominent_disclosures_skip)) { _, _ ->
                    // Handle - on dismiss
                    callback.onAccepted()
                }

                // Show the disclosure dialog now if possible, otherwise once the activity is resumed
                val activity = context as? AppCompatActivity
                // Showing a dialog fragment after state is saved throws IllegalStateException. In
                // that case, or when the manager is destroyed, the dialog is deferred until
                // resume.
                if (activity != null && !activity.supportFragmentManager.isStateSaved && !activity.supportFragmentManager.isDestroyed) {
                    disclosureDialog.show(activity.supportFragmentManager, "PD_POPUP")
                } else {
                    resumeShowAlert(context, disclosureDialog, "PD_POPUP")
                    // When deferred, the callback gets onCompleted right away. The button handlers
                    // above still fire if the dialog is shown later.
                    callback.onCompleted()
                }
            } else {
                callback.onDeclined()
            }
        }
    }
}
