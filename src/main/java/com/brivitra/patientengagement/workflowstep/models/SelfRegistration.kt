package com.brivitra.patientengagement.workflowstep.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A class containing information about a self-registration
 */
class SelfRegistration() : Parcelable {
    /**
     * The Title of the of the Button (front-end component)
     *
     * Nullability:  Non-null
     */
    @SerializedName("Title")
    var title: String = ""
        private set

    /**
     * The Url associated with the the Button
     *
     * Nullability:  Non-null
     */
    @SerializedName("URL")
    var url: String = ""
        private set

    /**
     * Whether or not self-registration is in progress.
     * True -> person is unregistered, registration in progress
     */
    @SerializedName("InProgress")
    var inProgress: Boolean? = false
        private set

    // region Parcelable
    constructor(parcel: Parcel) : this() {
        // Fields must be read in the same order writeToParcel writes them: url, then title, then
        // inProgress.
        url = parcel.readString() ?: ""
        title = parcel.readString() ?: ""
        // Any value other than 1 reads back as false, so a null inProgress survives a round trip
        // as false.
        inProgress =  if (parcel.readInt() == 1) true else false
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeString(title)
        // A null inProgress is written as 0, the same as false.
        parcel.writeInt(if (inProgress == true) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<SelfRegistration> {
        override fun createFromParcel(parcel: Parcel): SelfRegistration {
            return SelfRegistration(parcel)
        }

        override fun newArray(size: Int): Array<SelfRegistration?> {
            return arrayOfNulls(size)
        }
    }
    // endregion
}
