/*
 * Sorts the device's current local hour into one of three TimeOfDay buckets, reading the clock
 * again on each access.
 */
package com.brivitra.patientengagement.workflowstep.utilities

import java.util.Calendar

object WorkflowStepUtils {

    @JvmStatic
    val timeOfDay: TimeOfDay
        get() {
            val c = Calendar.getInstance()
            val hour = c[Calendar.HOUR_OF_DAY]
            // Hours 18–23 and 0–4 fall through to Evening.
            return if (hour in 5..9) {
                TimeOfDay.Morning
            } else if (hour in 10..17) {
                TimeOfDay.Afternoon
            } else TimeOfDay.Evening
        }

    enum class TimeOfDay {
        Morning,
        Afternoon,
        Evening
    }
}
