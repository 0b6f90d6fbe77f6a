/*
 * Holds a session ticket string. When the method is AES128 the string is stored encrypted with a
 * shared key, otherwise as given. It passes through a Parcel in that stored form.
 */
package com.brivitra.patientengagement.authentication.models

import android.os.Parcel
import android.os.Parcelable
import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse.TicketEncryptionMethod
import com.brivitra.patientengagement.core.utilities.EncryptionUtil
import com.brivitra.patientengagement.core.utilities.StringUtils

class SessionTicket: Parcelable {

    var value: String? = null
        private set
    var encryptionMethod: TicketEncryptionMethod = TicketEncryptionMethod.NO_ENCRYPTION
        private set

    /**
     * A blank value leaves value null. A null method falls back to no encryption, and it is set
     * before updateTicket runs so that the encryption choice applies.
     */
    constructor(value: String?, encryptionMethod: TicketEncryptionMethod?) {
        this.encryptionMethod = encryptionMethod ?: TicketEncryptionMethod.NO_ENCRYPTION
        if (!StringUtils.isBlank(value)) {
            updateTicket(value)
        }
    }

    constructor(parcel: Parcel) {
        // The parcelled value is already in its stored form, so it is restored as is.
        val storedValue = parcel.readString()
        this.encryptionMethod = TicketEncryptionMethod.getEnum(parcel.readInt()) ?: TicketEncryptionMethod.NO_ENCRYPTION
        this.value = storedValue
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Takes the plain ticket and replaces the stored value. Under AES128, value then holds the
     * output of encryptWithKey, not the text passed in.
     */
    fun updateTicket(value: String?) {
        this.value = if (encryptionMethod == TicketEncryptionMethod.AES128_ENCRYPTION) {
            EncryptionUtil.encryptWithKey(value, EncryptionUtil.keyMaterial)
        } else {
            value
        }
    }

    /**
     * The write order, string then int, must match the read order in the Parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(value)
        parcel.writeInt(encryptionMethod.value)
    }

    companion object CREATOR : Parcelable.Creator<SessionTicket> {
        override fun createFromParcel(parcel: Parcel): SessionTicket {
            return SessionTicket(parcel)
        }

        override fun newArray(size: Int): Array<SessionTicket?> {
            return arrayOfNulls(size)
        }
    }
}
