/*
 * Holds one arrival audit event, serialized by Gson under the given field names, and defines the
 * integer codes used as its eventType.
 */
package epic.mychart.android.library.location.models

import com.google.gson.annotations.SerializedName
import java.util.Date

internal data class ArrivalEvent(
    @SerializedName("ArrivalEventType")
    val eventType: Int,
    @SerializedName("ArrivalEventTime")
    val eventTime: Date,
    @SerializedName("CSN")
    val csn: String,
    @SerializedName("PatientIndex")
    val patientIndex: Int,
    @SerializedName("SelfArrivalMechanism")
    val SelfArrivalMechanism: Int) {

    /**
     * These codes are the values ArrivalEventType maps to and from.
     */
    companion object {
        const val visitArrivalDeclined = 14
        const val visitArrivalSnoozed = 13
        const val visitArrivalPromptDisplayed = 12
        const val visitArrivalNotificationDisplayed = 11
        const val visitArrivalTrackingBegun = 10
    }
}
