package com.brivitra.patientengagement.core.utilities

import android.content.Context
import android.location.LocationManager

import androidx.core.location.LocationManagerCompat

object LocationUtil {
    /**
     * This method determines if location is enabled at the system level.
     * @return true if location is on, false otherwise.
     */
    @JvmStatic
    fun isLocationEnabled(context: Context): Boolean {
        // The system service is looked up on every call, so the result reflects the current
        // setting.
        val locationManager: LocationManager =
            context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // LocationManagerCompat gives one check that works across platform API levels.
        return LocationManagerCompat.isLocationEnabled(locationManager)
    }
}
