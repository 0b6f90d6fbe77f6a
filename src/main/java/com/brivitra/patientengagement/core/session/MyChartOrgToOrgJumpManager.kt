/*
 * Holds one process-wide pending deep-link URL and decides whether a login-token response can
 * become a jump to another org. tryToJumpToRemoteOrg checks the response, the web args and two
 * component APIs, then fetches phonebook entries asynchronously. On a match it navigates, stores a
 * tokenlogin URL through setJumpUrl and reports true through the callback; every other path
 * reports false. The stored URL is read once through takePendingJumpUri, which clears it, while
 * hasPendingJumpUrl only checks it.
 */
package com.brivitra.patientengagement.core.session

import android.content.Context
import android.net.Uri
import android.util.Log
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI.IPhonebookEntry
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import com.brivitra.patientengagement.core.mychartweb.GetLoginTokenResponse
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.checkAll
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener

class MyChartOrgToOrgJumpManager {
    companion object {

        /**
         * Shared companion state; null or blank means no jump is pending.
         */
        private var pendingJumpUrl: String? = null

        @JvmStatic
        fun takePendingJumpUri(): Uri? {
            // A null or blank URL returns null and leaves the field unchanged. Otherwise the URL
            // is parsed and the field is cleared, so each pending jump is taken at most once.
            return if (!StringUtils.isNullOrWhiteSpace(pendingJumpUrl)) {
                val uri = Uri.parse(pendingJumpUrl)
                pendingJumpUrl = null
                uri
            } else null
        }

        @JvmStatic
        fun hasPendingJumpUrl(): Boolean = !StringUtils.isNullOrWhiteSpace(pendingJumpUrl)

        /**
         * Sets a URL that is currently pending a jump to a remote org.
         * @param deepLinkUrl The URL that will be jumped to.
         */
        @JvmStatic
        fun setJumpUrl(deepLinkUrl: String) {
            val parsedUrl = Uri.parse(deepLinkUrl)
            // The host is compared ignoring case, so a host of TokenLogin also counts as
            // tokenlogin.
            val isTokenLoginUrl = parsedUrl.host.equals("tokenlogin", ignoreCase = true)
            // A non-null result from checkAll only logs an error; the URL below is stored either
            // way.
            if (checkAll(isTokenLoginUrl) != null) {
                Log.e(
                    "MyChart",
                    "setJumpToken: illegal jump uri format send to jump manager"
                )
            }
            pendingJumpUrl = deepLinkUrl
        }

        private fun extractToken(redirectUrl: String): String? {
            val redirectUri = Uri.parse(redirectUrl)
            // Returns the decoded token query parameter, or null when it is absent; for example, a
            // URL ending in ?token=abc gives abc.
            return redirectUri.getQueryParameter("token")
        }

        @JvmStatic
        fun tryToJumpToRemoteOrg(
            context: Context,
            response: GetLoginTokenResponse?,
            args: MyChartWebArgs?,
            callback: IOrgToOrgCallback
        ) {
            // A missing response reports false at once, before any API lookup.
            if (response == null) {
                callback.onJumpResult(false)
                return
            }
            val myChartRefApi = ComponentAPIProvider.getProvider()
                .getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java)
            val applicationApi = ComponentAPIProvider.getProvider()
                .getApi(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
            val token = extractToken(response.redirectUrl)
            val epicHttpParam = args?.parameters?.firstOrNull {
                it.name == "epichttp" && it.value.startsWith("epichttp://home")
            }
            // All conditions go to checkAll together. A non-null result reports false and returns
            // before the phonebook fetch starts.
            if (checkAll(
                    args != null,
                    myChartRefApi != null,
                    applicationApi != null,
                    applicationApi?.shouldSkipSplash() != true,
                    response.canUseMobileTokenJump(),
                    args?.url == "handleepichttp",
                    epicHttpParam != null,
                    !StringUtils.isNullOrWhiteSpace(token)
                ) != null
            ) {
                callback.onJumpResult(false)
                return
            }
            // The result arrives later through the listener, so on this path the callback fires
            // asynchronously, and the application API is looked up again inside it.
            myChartRefApi?.fetchWebServiceData(context, object :
                OnWebServiceCompleteListener<List<IPhonebookEntry>> {
                override fun onWebServiceComplete(phonebookEntries: List<IPhonebookEntry>?) {
                    val applicationApi2 = ComponentAPIProvider.getProvider()
                        .getApi(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
                    // The org is matched by comparing each entry's loginUrl with the response's
                    // ceLocationId; a null list gives no match.
                    val orgEntry = phonebookEntries?.firstOrNull { entry: IPhonebookEntry ->
                        entry.loginUrl == response.ceLocationId
                    }
                    if (checkAll(
                            orgEntry != null,
                            applicationApi2 != null
                        ) != null
                    ) {
                        callback.onJumpResult(false)
                        return
                    }
                    // Navigation is requested with a null path and both flags false before the
                    // jump URL is stored.
                    applicationApi2?.navigateToPath(context, null, false, false)
                    setJumpUrl("epichttp://tokenlogin?oauthtoken=$token&orgid=${orgEntry?.orgId}")
                    callback.onJumpResult(true)
                }
            })
        }
    }
}
