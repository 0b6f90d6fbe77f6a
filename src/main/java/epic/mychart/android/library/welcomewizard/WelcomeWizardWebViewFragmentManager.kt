/*
 * Runs the welcome wizard web page and turns messages the page sends through onPageError into
 * actions. A phonebook request makes it run a script back into the page; any other message is read
 * as JSON carrying an auth code, central org id and jump URL, which are stored and followed by a
 * logout. onResume passes those stored values to handleJumpRequest, which either opens the jump
 * URL in an external app or fetches the phonebook and hands the result to PhonebookJumpListener.
 * The shared jumpPending flag is set by createLaunchIntent, cleared by the link-created message,
 * and read in onResume to decide whether to finish the logout.
 */
package epic.mychart.android.library.welcomewizard

import android.content.Context
import android.content.Intent
import android.net.Uri

import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import com.brivitra.patientengagement.core.model.PEOrganizationInfo
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.SupportedFeature
import com.brivitra.patientengagement.core.session.MyChartOrgToOrgJumpManager
import com.brivitra.patientengagement.core.utilities.guard
import com.brivitra.patientengagement.core.utilities.GsonUtil
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener
import com.google.gson.annotations.SerializedName
import com.google.gson.JsonSyntaxException

import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.utilities.CommunityUtil
import epic.mychart.android.library.utilities.SessionState

class WelcomeWizardWebViewFragmentManager : MyChartWebViewFragmentManager() {
    /**
     * Set on the first phonebook request, so the script runs at most once per manager instance;
     * later phonebook messages fall through to the JSON branch.
     */
    private var phonebookChecked = false
    /**
     * These three values are filled from parsed wizard state in onPageError and read by onResume.
     * While all are empty, no jump is attempted, because hasJumpUrl is false.
     */
    private var centralOrgId = ""
    private var authCode = ""
    private var jumpURL = ""

    /**
     * Returns true only for a URI whose last path segment is "home" in any case, unless its
     * workflow step is COMPLETE_AND_CLOSE.
     */
    private fun isHomeUri(uri: Uri): Boolean {
        val lastPathSegment = uri.lastPathSegment
        var currentWorkflowStep = MyChartWebWorkflowStep.NONE
        // A non-hierarchical URI keeps the NONE step, so it can still count as home when its last
        // segment is "home".
        if (uri.isHierarchical) {
            currentWorkflowStep = MyChartWebWorkflowStep.fromUrl(uri)
        }
        if (StringUtils.isBlank(lastPathSegment)) {
            return false
        }
        // Example: a path ending in "/Home" with step NONE gives true, while the same path with
        // step COMPLETE_AND_CLOSE gives false.
        return lastPathSegment.equals("home", ignoreCase = true) && currentWorkflowStep != MyChartWebWorkflowStep.COMPLETE_AND_CLOSE

    }

    /*
     * This function is called from the onPageError method
     * for checking if branded app and telling web server
     */
    private fun checkBrandedApp(fragment: MyChartWebViewFragment) {
        // The script calls the page's handler with true only if the page defines it, so a page
        // without the integration object is left unchanged.
        fragment.evaluateScript(
            "if (window.EpicPx && window.EpicPx.MobileIntegration && window.EpicPx.MobileIntegration.onIsBrandedAppResponse" +
                    ") { window.EpicPx.MobileIntegration.onIsBrandedAppResponse(true) }",
            { result: String -> onBrandedAppResponse(result) }
        )
    }

    /*
     * This function gets called with the result of the script run by
     * the checkBrandedApp method.
     */
    private fun onBrandedAppResponse(result: String) {
        //Nothing to do currently
    }

    /*
     * This function is called from the onPageError method
     * for checking if customer phonebook and telling web server
     */
    private fun checkCustomerPhonebook(fragment: MyChartWebViewFragment) {
        fragment.evaluateScript(
                "if(window.EpicPx && window.EpicPx.MobileIntegration " +
                        "&& window.EpicPx.MobileIntegration.onIsCustomerPhonebookResponse) { " +
                        "window.EpicPx.MobileIntegration.onIsCustomerPhonebookResponse(true) }"
        ) { result: String -> onCustomerPhonebookResponse(result) }
    }

    /*
     * This function gets called with the result of the script run by
     * the checkCustomerPhonebook method.
     */
    private fun onCustomerPhonebookResponse(result: String?) {
        //Nothing to do currently
    }

    /**
     * Reached with messages posted by the web page. The checks run in a fixed order: the
     * link-created notice first, then phonebook requests, then a JSON parse of anything else.
     */
    override fun onPageError(fragment: MyChartWebViewFragment, error: String?) {
        // The link was created on the web side, so no jump is pending anymore
        if (error != null && error.lowercase() == "myccH2GLinkCreated".lowercase()) {
            jumpPending = false
            return
        }
        // The comparison with true also lets this branch run when there is no server. Servers with
        // MYCHART_CENTRAL skip both the phonebook and the JSON handling.
        if (SessionState.getServer()?.isFeatureAvailable(SupportedFeature.MYCHART_CENTRAL) != true) { // Check if we need customer phonebook
            if (error?.lowercase()?.contains("isCustomerPhonebookRequest".lowercase()) == true && !phonebookChecked) {
                // The flag is set before the script is posted, so a repeat message arriving in the
                // meantime cannot post the script again.
                phonebookChecked = true
                //checking if branded app, run the script on the UI thread
                if (MyChartManager.isBrandedApp()) {
                    // A branded app gets the branded-app script instead of the phonebook script.
                    // If the fragment has no activity, neither script runs.
                    fragment.activity?.runOnUiThread { checkBrandedApp(fragment) }
                } else {
                    fragment.activity?.runOnUiThread { checkCustomerPhonebook(fragment) }
                }
                return
            } else { // attempt to parse json from error string. this may include data for jumping
                try {
                    val g = GsonUtil.createGson()
                    // Gson builds the object through its no-argument constructor, so keys absent
                    // from the JSON keep their empty defaults.
                    val welcomeWizardState = g.fromJson(error, WelcomeWizardState::class.java)
                    authCode = welcomeWizardState.authCode
                    centralOrgId = welcomeWizardState.centralOrgId
                    jumpURL = welcomeWizardState.jumpURL
                    // The parsed values are stored before the logout. A message that is not valid
                    // JSON is swallowed here and changes nothing.
                    fragment.onLogout()
                } catch (ignored: JsonSyntaxException) {
                }
            }
        }
    }

    private fun handleJumpRequest(
        fragment: MyChartWebViewFragment,
        context: Context?,
        incomingAuthCode: String?,
        incomingCentralOrgID: String?,
        incomingJumpURL: String?
    ) {
        val refComponentAPI = ComponentAPIProvider.getProvider()
            .getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java)
        val applicationComponentAPI = ComponentAPIProvider.getProvider()
            .getApi(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
        // Example: with an empty central org id, skip-splash on and a jump URL set, the result is
        // true. With the central org id set, it is true whatever the splash setting.
        val hasJumpUrl =
            !StringUtils.isNullOrEmpty(incomingCentralOrgID) || (applicationComponentAPI?.shouldSkipSplash() == true &&
                    !StringUtils.isNullOrEmpty(incomingJumpURL))
        // True when there is no server or the server lacks MYCHART_CENTRAL, which is the same
        // condition onPageError uses to accept jump data.
        val missingParams = SessionState.getServer()?.isFeatureAvailable(SupportedFeature.MYCHART_CENTRAL)?.not() ?: true

        // Stop unless every requirement for the jump is met
        guard(
            refComponentAPI != null,
            applicationComponentAPI != null,
            context != null,
            hasJumpUrl,
            missingParams
        )?.let { return }

        // With skip-splash on, the jump URL opens in an external app and a logout is scheduled for
        // the next resume. Otherwise the phonebook is fetched and the listener jumps using the
        // central org id.
        if (applicationComponentAPI?.shouldSkipSplash() == true) {
            fragment.openExternalApp(Uri.parse(incomingJumpURL), true)
            MyChartManager.logoutOnResume()
        } else {
            refComponentAPI?.fetchWebServiceData(
                context,
                PhonebookJumpListener(
                    incomingAuthCode, context, incomingCentralOrgID
                )
            )
        }
    }

    override fun allowsNavigation() = true

    /**
     * Kotlin turns a null uri into the text "null" here rather than throwing.
     */
    override fun shouldHandleUri(uri: Uri?) = CommunityUtil.isErrorUrl(uri.toString())

    /**
     * The initial URI is never intercepted. Later URIs log out at the home page or at a plain
     * logged-out page; all other URIs go to the parent handler.
     */
    override fun handleWorkflowUri(fragment: MyChartWebViewFragment, uri: Uri?, isInitialUri: Boolean): Boolean {
        if (!isInitialUri && uri != null) {
            // Logout past Welcome Wizard as well
            if (isHomeUri(uri)) {
                //we hit Home
                fragment.onLogout()
                return true
            } else if (uri.lastPathSegment.equals("bye.asp", ignoreCase = true)) {
                val pLogoutMode = uri.getQueryParameter("postlogoutmode")
                val pLoginMode = uri.getQueryParameter("postloginmode")
                // Example: "bye.asp" with no query logs out, while "bye.asp?postlogoutmode=1" is
                // passed to the parent handler.
                if (pLogoutMode.isNullOrEmpty() && pLoginMode.isNullOrEmpty()) {
                    //we hit logged out page
                    fragment.onLogout()
                    return true
                }
            }
        }
        return super.handleWorkflowUri(fragment, uri, isInitialUri)
    }

    override fun onResume(fragment: MyChartWebViewFragment) {
        // The jump is attempted with the stored state before the parent resume logic runs.
        handleJumpRequest(
            fragment,
            fragment.context,
            authCode,
            centralOrgId,
            jumpURL
        )
        super.onResume(fragment)
        // True when the launch intent asked for logout on resume and the page has not yet reported
        // the link as created.
        if (jumpPending) {
            //a jump was requested, so we want to complete logout if web did not do so already
            super.logout(fragment)
        } else {
            val authComponentAPI = ComponentAPIProvider.getProvider().getApi(
                ComponentAPIKey.Authentication,
                IAuthenticationComponentAPI::class.java
            )
            val applicationComponentAPI = ComponentAPIProvider.getProvider().getApi(
                ComponentAPIKey.Application,
                IApplicationComponentAPI::class.java
            )
            val currentActiveActivity = applicationComponentAPI?.context
            // With no current context from the application API, the full-feature access lookup is
            // skipped.
            currentActiveActivity?.let { authComponentAPI?.getFullFeatureAccessInformation(it, null) }
        }
    }

    //This listener is used by the phonebook fetch call
    //It jumps to the phonebook entry matching the central org id, with the auth code when there is one
    class PhonebookJumpListener(private val oauthToken: String?, private val context: Context?, private val centralOrgId: String?) :
        OnWebServiceCompleteListener<List<IAuthenticationComponentAPI.IPhonebookEntry>> {

        override fun onWebServiceComplete(list: List<IAuthenticationComponentAPI.IPhonebookEntry>?) {
            val applicationComponentAPI = ComponentAPIProvider.getProvider().getApi(ComponentAPIKey.Application,
                IApplicationComponentAPI::class.java)
            // The entry is matched by comparing its login URL with the central org id. The first
            // match wins, and a null or empty list gives no entry.
            val phonebookEntry = list?.firstOrNull { entry -> entry.loginUrl == centralOrgId }

            guard(phonebookEntry != null, applicationComponentAPI != null)?.let {
                return
            }

            if (StringUtils.isBlank(oauthToken) || StringUtils.isBlank(phonebookEntry?.orgId)) {
                if (!StringUtils.isBlank(phonebookEntry?.orgId) && applicationComponentAPI != null) {
                    applicationComponentAPI.navigateToPath(context, phonebookEntry?.orgId, false, false)
                }
            } else {
                if (applicationComponentAPI != null) {
                    applicationComponentAPI.navigateToPath(context, null, false, false)
                }
                MyChartOrgToOrgJumpManager
                    .setJumpUrl("epichttp://tokenlogin?oauthtoken=$oauthToken&orgid=" + phonebookEntry?.orgId)
            }
        }
    }

    /**
     * Receives the JSON the wizard page sends through onPageError. Each serialized name matches
     * its property name, and the setters are private so only Gson fills them.
     */
    private class WelcomeWizardState {
        @SerializedName(value = "authCode")
        var authCode = ""
            private set
        @SerializedName(value = "centralOrgId")
        var centralOrgId = ""
            private set
        @SerializedName(value = "jumpURL")
        var jumpURL = ""
            private set
    }

    companion object {
        /**
         * Lives in the companion, so every manager instance shares one flag.
         */
        private var jumpPending = false

        @JvmStatic
        fun createLaunchIntent(context: Context, logoutWhenResume: Boolean, zipcodes: List<String>?): Intent {
            // Uses the first user of the organization context. A missing context, organization or
            // user list throws, and so does an empty list.
            val rightUser = ContextProvider.getInstance().createUserContext(
                ContextProvider.getInstance().organizationContext!!.organization!!,
                ContextProvider.getInstance().organizationContext!!.users!![0]
            )
            val rightPatient = ContextProvider.getInstance().createPatientContext(
                SessionState.getServer(),
                SessionState.getAuthenticateResponse(),
                SessionState.getAuthenticateResponse()?.patient
            )

            val url = PEOrganizationInfo()
            val args = MyChartWebArgs(
                rightUser!!, rightPatient,
                "welcomewizard",
                zipcodes,
                url
            )

            val frag = MyChartWebViewFragment.newInstance(
                args,
                WelcomeWizardWebViewFragmentManager(),
                "",
                MyChartWebViewFragment.ButtonStyle.CLOSE,
                true
            )
            // Set only after the fragment is built, so a failure above leaves the previous flag
            // value unchanged.
            jumpPending = logoutWhenResume
            return ComponentActivity.makeIntent(context, frag)
        }
    }
}
