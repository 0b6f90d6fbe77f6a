package epic.mychart.android.library.appointments.Models

import com.brivitra.patientengagement.core.utilities.DateUtil
import com.google.gson.annotations.SerializedName

import java.util.Date

/**
 * A class which contains details of an appointment request, such as when it was ordered, its status, and other fields.
 */
data class AppointmentRequest(@SerializedName("AppointmentRequestName") val name: String?,
                              @SerializedName("OrderedDateISO") private val orderedDateISO: String?,
                              @SerializedName("AppointmentRequestStatus") val status: String?,
                              @SerializedName("RequestResponsiblePhone") val responsiblePhone: String?,
                              @SerializedName("AdditionalActions") val fdiID: String?,
                              @SerializedName("OrderID") val orderID: String?){
    /**
     * Parsed again on every read from the raw ISO string; null when the string is missing or
     * cannot be parsed, so callers must handle a null date.
     */
    val orderedDate : Date?
        get() = DateUtil.parseIsoDate(orderedDateISO)
}
