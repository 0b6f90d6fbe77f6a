/*
 * A Gson model for a federated OIDC logout response, holding the mobile logout URL from
 * "MobileLogoutUrl".
 */
package com.brivitra.patientengagement.authentication.login.models

import com.google.gson.annotations.SerializedName

internal class GetOIDCFederatedLogoutResponse {
    @field:SerializedName("MobileLogoutUrl")
    var mobileLogoutUrl: String? = null
        private set
}
