/*
 * Maps each feature need to the Android runtime permissions to ask for it. Each permissions getter
 * builds a new array on every read and picks its contents by the running SDK level. The same group
 * can therefore yield different permissions on different devices.
 */
package com.brivitra.patientengagement.core.permissions

import android.Manifest
import android.os.Build

/**
 * Groups of Android permissions that features request together.
 */
enum class PermissionGroup {
    /**
     * Asks for fine and coarse together; APPROXIMATE_LOCATION below asks for coarse alone.
     */
    LOCATION {
        override val permissions: Array<String>
            get() = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    },
    APPROXIMATE_LOCATION {
        override val permissions: Array<String>
            get() = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION)
    },
    BACKGROUND_LOCATION {
        override val permissions: Array<String>
            get() = arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
    },
    /**
     * Location for appointment arrival: foreground location, and from API 29 background location too.
     */
    APPOINTMENT_ARRIVAL_LOCATION {
        // Fine and coarse come first in both branches; only the trailing background entry depends
        // on the SDK level.
        override val permissions: Array<String>
            get() =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                else
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    },
    CAMERA {
        override val permissions: Array<String>
            get() = arrayOf(Manifest.permission.CAMERA)
    },
    AUDIO {
        override val permissions: Array<String>
            get() = arrayOf(Manifest.permission.RECORD_AUDIO)
    },
    STORAGE {
        override val permissions: Array<String>
            get() =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    // From API 33 (TIRAMISU) only image read access is asked, instead of the broad
                    // storage read and write pair used below it.
                    arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
                else
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    },
    /**
     * Scanning for nearby devices.
     */
    BLUETOOTH {
        // The test is greater than R, so API 31 (S) and later get BLUETOOTH_SCAN, and API 30 and
        // below get the older BLUETOOTH permission.
        override val permissions: Array<String>
            get() =
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R)
                    arrayOf(Manifest.permission.BLUETOOTH_SCAN)
                else
                    arrayOf(Manifest.permission.BLUETOOTH)
    },
    /**
     * Scanning for and connecting to devices.
     */
    BLUETOOTH_ALL {
        // Same API 31 split as BLUETOOTH; below it, BLUETOOTH and BLUETOOTH_ADMIN are asked
        // instead of scan and connect.
        override val permissions: Array<String>
            get() =
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R)
                    arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
                else
                    arrayOf(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN)
    },
    /**
     * Below API 33 the array is empty, as there is no notification permission to request, so
     * callers must accept an empty array.
     */
    NOTIFICATION {
        override val permissions: Array<String>
            get() =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    arrayOf(Manifest.permission.POST_NOTIFICATIONS)
                else
                    emptyArray()
    };

    /**
     * The Android permissions of this group.
     */
    abstract val permissions: Array<String>
}
