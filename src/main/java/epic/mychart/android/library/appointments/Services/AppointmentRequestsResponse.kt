/*
 * Gson maps a response's "Requests" array to AppointmentRequest items and "NumSchedulableRequest"
 * to a count through the SerializedName keys.
 */
package epic.mychart.android.library.appointments.Services

import com.google.gson.annotations.SerializedName

import epic.mychart.android.library.appointments.Models.AppointmentRequest

import java.util.ArrayList

data class AppointmentRequestsResponse(@SerializedName("Requests") val appointmentRequests: ArrayList<AppointmentRequest>,
                                       @SerializedName("NumSchedulableRequest") val numSchedulableRequest: Int)
