/*
 * Maps one linked organization from JSON and adds the payer name and logo to PEOrganizationInfo.
 * Logo bytes arrive as a list of Byte and become a Bitmap on the first request, which is then kept
 * in a transient cache. hasPayerNameAndLogo combines the name with that logo.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.linkedaccounts

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.brivitra.patientengagement.core.model.PEOrganizationInfo
import com.google.gson.annotations.SerializedName

data class LinkedOrganization(
    @SerializedName("CELocationId") val ceLocationId: String,
    @SerializedName("FallbackCELocationId") val fallbackCELocationId: String,
    @SerializedName("IsPayerOnly") val isPayerOnly: Boolean = false,
    @SerializedName("IsPayvider") val isPayvider: Boolean = false,
    @SerializedName("PayerCvgName") val payerCvgName: String?,
    @SerializedName("PayerCvgLogoData") val _payerCvgLogoData: List<Byte>?
) : PEOrganizationInfo() {
    /**
     * Marked transient so that Gson skips this cache when it reads or writes this object.
     */
    @Transient
    private var cachedPayerLogo : Bitmap? = null

    // Decodes the raw logo bytes once and caches the bitmap
    fun getPayerLogo(): Bitmap? {
        if (_payerCvgLogoData.isNullOrEmpty()) {
            return null
        }
        if (cachedPayerLogo == null) {
            val bytes = _payerCvgLogoData.toByteArray()
            // decodeByteArray returns null for bytes it cannot decode, so the cache stays null and
            // each later call tries again.
            cachedPayerLogo = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        }
        return cachedPayerLogo
    }

    override fun getPayerName(): String? {
        return payerCvgName
    }

    /**
     * A null or blank name short-circuits the check before getPayerLogo runs, so the logo is
     * decoded only when a name is present.
     */
    val hasPayerNameAndLogo: Boolean
        get() = payerCvgName?.isNotBlank() == true && getPayerLogo() != null
}
