/*
 * Lists the messaging modes, each tied to the string it writes to a Parcel, and rebuilds a mode
 * from that string when it is read back.
 */
package com.brivitra.patientengagement.messaging

import android.os.Parcel
import android.os.Parcelable

// Messaging modes used by the conversation web view fragment managers
enum class MessagingMode constructor(val value: String) : Parcelable {
    LIST("commcenter"),
    DETAILS("conversation"),
    COMPOSE("askquestion"),
    MEDICAL_ADVICE("medicaladvice"),
    CUSTOMER_SERVICE("customerservice"),
    BILLING_CUSTOMER_SERVICE("billingcustsvc"),
    EDUCATION_QUESTION("educationquestion"),
    PRESCRIPTION("prescriptionmessage");

    override fun describeContents(): Int = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeString(value)

    companion object CREATOR : Parcelable.Creator<MessagingMode> {
        override fun createFromParcel(parcel: Parcel): MessagingMode {
            val value = parcel.readString() ?: ""
            // The lookup uses the string, not the ordinal. A string that matches no mode makes
            // first throw NoSuchElementException.
            return values().first { it.value == value }
        }
        override fun newArray(size: Int) = arrayOfNulls<MessagingMode>(size)
    }
}
