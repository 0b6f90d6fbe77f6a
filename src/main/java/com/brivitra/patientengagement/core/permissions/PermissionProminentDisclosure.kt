/*
 * Maps each kind of prominent disclosure to the runtime permissions it covers and to the localized
 * text shown before requesting them, and records per disclosure whether the user has accepted it.
 * Callers find a disclosure from a permission string with fromPermission, ask
 * getProminentDisclosure for its text (null once accepted), and call
 * markProminentDisclosureAccepted after acceptance. Acceptance flags live in one private
 * SharedPreferences file, keyed by a prefix plus the constant's name. Permission arrays are
 * rebuilt on every read and depend on the device's API level.
 */
package com.brivitra.patientengagement.core.permissions

import android.Manifest
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI

enum class PermissionProminentDisclosure {
    /**
     * Location prominent disclosure
     */
    LOCATION {
        // Background location is added only when running on exactly API 29 (Q); on every other
        // level only fine and coarse location are listed.
        override val permissions: Array<String>
            get() =
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q)
                    arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                else
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

        // The app label from the application component API is formatted into the string resource;
        // when getApi returns null, the safe call passes null as the format argument.
        override fun getProminentDisclosureString(context: Context) =
            context.resources.getString(R.string.wp_permissions_prominent_disclosures_location,
                ComponentAPIProvider.getApi<IApplicationComponentAPI>(
                    ComponentAPIKey.Application)?.getAppLabel(context))
    },
    /**
     * Camera prominent disclosure
     */
    CAMERA {
        override val permissions: Array<String>
            get() = arrayOf(Manifest.permission.CAMERA)

        override fun getProminentDisclosureString(context: Context) =
            context.resources.getString(R.string.wp_permissions_prominent_disclosures_camera,
                ComponentAPIProvider.getApi<IApplicationComponentAPI>(ComponentAPIKey.Application)?.getAppLabel(context))
    },
    /**
     * Microphone prominent disclosure
     */
    MICROPHONE {
        override val permissions: Array<String>
            get() = arrayOf(Manifest.permission.RECORD_AUDIO)

        override fun getProminentDisclosureString(context: Context) =
            context.resources.getString(R.string.wp_permissions_prominent_disclosures_microphone,
                ComponentAPIProvider.getApi<IApplicationComponentAPI>(ComponentAPIKey.Application)?.getAppLabel(context))
    },
    /**
     * Storage prominent disclosure
     */
    STORAGE {
        override val permissions: Array<String>
            get() = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

        override fun getProminentDisclosureString(context: Context) =
            context.resources.getString(R.string.wp_permissions_prominent_disclosures_storage,
                ComponentAPIProvider.getApi<IApplicationComponentAPI>(ComponentAPIKey.Application)?.getAppLabel(context))
    },
    /**
     * Phone call prominent disclosure
     */
    PHONE {
        override val permissions: Array<String>
            get() = arrayOf(Manifest.permission.CALL_PHONE)

        override fun getProminentDisclosureString(context: Context): String {
            return context.resources.getString(R.string.wp_permissions_prominent_disclosures_call_phone,
                ComponentAPIProvider.getApi<IApplicationComponentAPI>(ComponentAPIKey.Application)?.getAppLabel(context))
        }
    },
    /**
     * Bluetooth prominent disclosure
     */
    BLUETOOTH {
        override val permissions: Array<String>
        get() =
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R)
                // SDK_INT greater than R means API 31 and up, where the split scan and connect
                // permissions replace the legacy BLUETOOTH permission.
                arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
            else
                arrayOf(Manifest.permission.BLUETOOTH)

        override fun getProminentDisclosureString(context: Context) : String =
            context.resources.getString(R.string.wp_permissions_prominent_disclosures_bluetooth,
                ComponentAPIProvider.getApi<IApplicationComponentAPI>(ComponentAPIKey.Application)?.getAppLabel(context))
    },
    /**
     * Notification prominent disclosure
     */
    NOTIFICATION {
        override val permissions: Array<String>
            get() =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    // Below API 33 the array is empty, so fromPermission never maps any permission
                    // string to NOTIFICATION on those devices.
                    arrayOf(Manifest.permission.POST_NOTIFICATIONS)
                else
                    emptyArray()

        override fun getProminentDisclosureString(context: Context) : String =
            context.resources.getString(R.string.wp_permissions_prominent_disclosures_notifications,
                ComponentAPIProvider.getApi<IApplicationComponentAPI>(ComponentAPIKey.Application)?.getAppLabel(context))
    };

    /**
     * List of permissions for this prominent disclosure
     */
    abstract val permissions: Array<String>

    /**
     * Gets the prominent disclosure string for only this permission item
     */
    fun getProminentDisclosure(context: Context): String? =
        if (context.getSharedPreferences(PD_PREFS_KEY, Context.MODE_PRIVATE).getBoolean(PD_PREFS_GROUP_KEY + this, false))
            /**
             * Once the flag is set, for example key "Group_CAMERA" stored as true, no text is
             * returned, so callers can skip showing that disclosure again.
             */
            null
        else
            getProminentDisclosureString(context)

    /**
     * Helper method to translate the permission group into the permission string
     */
    abstract fun getProminentDisclosureString(context: Context) : String

    /**
     * Sets that this prominent disclosure has been accepted
     */
    fun markProminentDisclosureAccepted(context: Context) {
        // This must open the same preferences file in the same mode as getProminentDisclosure, or
        // the flag written here would never be read back.
        val prefs: SharedPreferences = context.getSharedPreferences(PD_PREFS_KEY, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        // The key is the prefix plus the enum name, for example "Group_LOCATION"; no method here
        // clears it.
        editor.putBoolean(PD_PREFS_GROUP_KEY + this, true)
        // apply updates the in-memory preferences immediately and writes to disk asynchronously,
        // so a following getProminentDisclosure already sees the flag.
        editor.apply()
    }

    /**
     * fromPermission walks entries in declaration order and returns the first whose current
     * permissions contain the string, so ACCESS_FINE_LOCATION gives LOCATION; an unmatched string
     * gives null.
     */
    companion object {
        private const val PD_PREFS_KEY = ""
        /**
         * This prefix is shared by the read in getProminentDisclosure and the write in
         * markProminentDisclosureAccepted, so both build identical keys.
         */
        private const val PD_PREFS_GROUP_KEY = "Group_"

        /**
         * Returns the permission group that the permission belongs to
         */
        internal fun fromPermission(permissionString: String): PermissionProminentDisclosure? = PermissionProminentDisclosure.entries.firstOrNull { permissionString in it.permissions }
    }
}
