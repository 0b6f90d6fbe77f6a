package epic.mychart.android.library.telemedicine

import com.google.gson.annotations.SerializedName

/**
 * Gson wrapper whose single field maps the "RemoteUnverifiedProxyValidation" JSON object.
 */
data class GetUnverifiedProxyUrlResponse(
    @SerializedName("RemoteUnverifiedProxyValidation") var remoteUnverifiedProxyValidation: RemoteUnverifiedProxyValidation
)
