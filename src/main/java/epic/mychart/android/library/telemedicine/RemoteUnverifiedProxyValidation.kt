package epic.mychart.android.library.telemedicine

import com.google.gson.annotations.SerializedName

/**
 * Gson mapping of an unverified proxy validation result: success and access flags, a nullable jump
 * URL, and a token-expired flag.
 */
data class RemoteUnverifiedProxyValidation(
    @SerializedName("Success") val success: Boolean,
    @SerializedName("HasAccess") val hasAccess: Boolean,
    @SerializedName("JumpUrl") val jumpUrl: String?,
    @SerializedName("TokenExpired") val tokenExpired: Boolean
)
