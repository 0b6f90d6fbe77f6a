/*
 * Models one account row in the linked-accounts pager: an organization reached through an active
 * or failed link, or a favorited phonebook entry with no link yet. One of the constructors builds
 * an item, and updateFromActiveLink or updateFromFailedLink then enriches it in place as more
 * subjects report the same organization. Those updates merge subject ids, alerts and sign-up
 * state. getSecondaryAction turns the resulting state into one redirect action, or none. The home
 * action's label is secondaryLabel, which updateSubtitle fills.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.linkedaccounts

import android.content.Context

import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.component.IH2GManageMyAccountComponentAPI
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import com.brivitra.patientengagement.core.session.IPEPerson
import com.brivitra.patientengagement.core.utilities.isNullOrStubbedSplit
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.homepage.R
import com.brivitra.patientengagement.homepage.auxiliary.getCurrentUserContext
import com.brivitra.patientengagement.homepage.itemfeed.viewholders.viewpager.FeedPagerGroupFeedCell
import com.brivitra.patientengagement.homepage.itemfeed.views.FeedActionButtonsControl
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.Action

class LinkedAccountItem : FeedPagerGroupFeedCell.PagerItem, FeedActionButtonsControl.ActionButtonListener {

    var linkedOrganization: LinkedOrganization? = null
        private set

    private var name: String = ""

    /**
     * Payer-style items show the payer coverage name, but only when the organization has both a
     * payer name and a logo. Without a linkedOrganization, as for phonebook items, the plain name
     * is used. payerCvgName is read with !!, so it must be set whenever hasPayerNameAndLogo is
     * true.
     */
    val displayName: String
        get() = linkedOrganization?.let { org ->
            if ((isPayviderPayer || org.isPayerOnly) && org.hasPayerNameAndLogo) {
                org.payerCvgName!!
            } else {
                name
            }
        } ?: name

    var imageUrl: String? = null
        private set

    var altLogoUrl: String? = null
        private set

    var subjectIds = ArrayList<String>()
        private set

    var isFailed = false
        private set

    private var signupAllowed = false

    val needsSignUp: Boolean
        get() = canSignUp || signupAllowed

    var isPayviderPayer = false
        private set

    val isPayerOrPayviderPayer: Boolean
        get() = isPayviderPayer || linkedOrganization?.isPayerOnly ?: false

    private var canSignUp = false

    var orgId: String? = null
        private set

    /**
     * Returns the working link's organizationId first. A failed link that allows sign-up but
     * cannot launch it yields null. Anything else falls back to orgId. For example, a failed link
     * with signupAllowed true and canSignUp false gives null even when orgId is set; with
     * canSignUp true it gives orgId.
     */
    val resolvedId: String?
        get() {
            if (!StringUtils.isBlank(organizationId) && !isFailed) {
                return organizationId
            } else if (isFailed && !canSignUp && signupAllowed) {
                // Sign up is allowed but the sign-up workflow can't be launched
                return null
            } else if (!StringUtils.isBlank(orgId)) {
                return orgId
            }

            return null
        }

    private var organizationId: String? = null

    var ceLocationId: String? = null
        private set

    private var logoutLabel: String? = null

    private var signUpLabel: String? = null

    private var secondaryLabel: String? = null

    var hasAlerts = false
        private set

    var phoneNumber: String? = null
        private set


    /**
     * orgId is resolved by matching the organization's location ids against the reference API's
     * linked orgs. A null subjectId leaves subjectIds empty.
     */
    constructor(organization: LinkedOrganization, subjectId: String?) {
        linkedOrganization = organization
        ceLocationId = organization.ceLocationId
        organizationId = organization.organizationID
        name = organization.organizationName
        imageUrl = organization.imageURL

        if (subjectId != null) {
            subjectIds.add(subjectId)
        }

        orgId = resolveOrgId(organization)
    }

    constructor(activeLink: ActiveLink, subjectId: String?) : this(activeLink.organization, subjectId) {
        hasAlerts = activeLink.hasAlerts
        isFailed = false
    }

    /**
     * checkSignUp runs after delegation, so the orgId it matches against is already resolved.
     */
    constructor(context: Context, failedLink: FailedLink, subjectId: String?) : this(failedLink.organization, subjectId) {
        hasAlerts = false
        isFailed = true
        checkSignUp(context, failedLink)
    }

    /**
     * Builds a placeholder for a favorited phonebook entry. linkedOrganization and organizationId
     * stay null, and the login URL is stored as ceLocationId, so later links with that location
     * merge into this item. Only this constructor sets canLogout.
     */
    constructor(orgEntry: IAuthenticationComponentAPI.IPhonebookEntry, context: Context) {
        // Make an empty link item from the phonebook entry
        orgId = orgEntry.orgId
        ceLocationId = orgEntry.loginUrl
        organizationId = null
        name = orgEntry.myChartBrandName
        canLogout = true
        logoutLabel = context.resources.getString(R.string.wp_switch_accounts_go_to_login)
        secondaryLabel = null
        hasAlerts = false
        phoneNumber = orgEntry.supportPhone
        altLogoUrl = orgEntry.imageUrl
        isFailed = false
    }

    /**
     * signUpLabel is set whatever the outcome. canSignUp ends true only when sign-up is allowed
     * and a reference entry with this orgId can launch the sign-up workflow.
     */
    private fun checkSignUp(context: Context, failedLink: FailedLink) {
        signUpLabel = context.resources.getString(R.string.wp_switch_accounts_go_to_sign_up)
        signupAllowed = failedLink.isSignupAllowed
        if (!signupAllowed) {
            this.canSignUp = false
            return
        }

        this.canSignUp = false

        val refApi = ComponentAPIProvider.getInstance().getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java)
        refApi?.linkedOrgs?.let { refOrgs ->
            refOrgs.firstOrNull { it.orgId == this.orgId }?.let { entry ->
                if (refApi.canLaunchSignUpWorkflow(entry)) {
                    this.canSignUp = true
                }
            }
        }
    }

    /**
     * Fills only fields that are still null, so the first organization keeps its image, location
     * and id. name always takes the latest organization's name. Each subject id is added once.
     */
    private fun mergeOrganization(organization: LinkedOrganization, subjectId: String?) {
        if (imageUrl == null) {
            imageUrl = organization.imageURL
        }

        if (ceLocationId == null) {
            ceLocationId = organization.ceLocationId
        }

        if (organizationId == null) {
            organizationId = organization.organizationID
        }

        if (linkedOrganization == null) {
            linkedOrganization = organization
        }

        if (subjectId != null && !subjectIds.contains(subjectId)) {
            subjectIds.add(subjectId)
        }

        name = organization.organizationName
    }

    fun updateFromFailedLink(context: Context, failedLink: FailedLink, subjectId: String?) {
        mergeOrganization(failedLink.organization, subjectId)
        isFailed = true
        checkSignUp(context, failedLink)
    }

    /**
     * hasAlerts is only ever raised, so the item shows alerts if any merged active link had them.
     */
    fun updateFromActiveLink(activeLink: ActiveLink, subjectId: String?) {
        mergeOrganization(activeLink.organization, subjectId)
        if (activeLink.hasAlerts) {
            hasAlerts = true
        }
    }

    /**
     * Returns a separate copy flagged as the payer twin. It shares ceLocationId with its source,
     * and indexOfLink tells the two apart by isPayviderPayer.
     */
    fun asPayviderPayer(): LinkedAccountItem {
        val payer = LinkedAccountItem(this)
        payer.isPayviderPayer = true
        return payer
    }

    /**
     * Requires otherItem.linkedOrganization to be non-null. The delegated constructor's fields are
     * then overwritten with otherItem's values. canLogout is not copied and stays false.
     */
    constructor(otherItem: LinkedAccountItem) : this(otherItem.linkedOrganization!!, null) {
        orgId = otherItem.orgId
        ceLocationId = otherItem.ceLocationId
        organizationId = otherItem.organizationId
        name = otherItem.name
        logoutLabel = otherItem.logoutLabel
        secondaryLabel = otherItem.secondaryLabel
        signUpLabel = otherItem.signUpLabel
        hasAlerts = otherItem.hasAlerts
        imageUrl = otherItem.imageUrl
        altLogoUrl = otherItem.altLogoUrl
        phoneNumber = otherItem.phoneNumber
        subjectIds = otherItem.subjectIds
        isFailed = otherItem.isFailed
        canSignUp = otherItem.canSignUp
        signupAllowed = otherItem.signupAllowed
        isPayviderPayer = otherItem.isPayviderPayer
    }

    /**
     * The subject label wins when currentUser is one of the subjects but not the logged-in user,
     * or when the logged-in user is not among the subjects. For example, subjectIds [A] with A
     * logged in and currentUser A gives the self label.
     */
    fun updateSubtitle(context: Context, currentUser: IPEPerson?) {
        // A non-null result clears the label and skips the rest.
        isNullOrStubbedSplit(subjectIds.size > 0)?.let {
            secondaryLabel = ""
            return
        }

        val userId = getCurrentUserContext()?.user?.identifier

        secondaryLabel = context.resources.getString(R.string.wp_switch_accounts_go_to_self_account)

        if (currentUser != null && subjectIds.contains(currentUser.identifier) && currentUser.identifier != userId) {
            secondaryLabel = context.resources.getString(R.string.wp_switch_accounts_go_to_subject_account)
        } else if (!subjectIds.contains(userId)) {
            secondaryLabel = context.resources.getString(R.string.wp_switch_accounts_go_to_subject_account)
        }
    }

    private var canLogout = false
    /**
     * Returns the current logged in subject if currentUser is null or not in subjectIds, the given user otherwise
     */
    fun resolveUser(currentUser: IPEPerson?): IPEPerson {
        return if (currentUser != null && subjectIds.contains(currentUser.identifier)) {
            currentUser
        } else {
            getCurrentUserContext()?.user as IPEPerson
        }
    }

    override fun getPrimaryAction(): Action? = null

    /**
     * Branches are checked in order, so a working link always beats sign-up and logout. A failed
     * link that allows sign-up but cannot launch it gets the community action only when the
     * component reports a linked account; otherwise it returns null and never reaches logout.
     */
    override fun getSecondaryAction(): Action? {
            if (!StringUtils.isBlank(organizationId) && !isFailed) {
                // The query carries isPayviderPayer, so the payer twin and its source produce
                // different URIs.
                return Action("epichttp://" + "home?isPayviderPayer=$isPayviderPayer", secondaryLabel, Action.ActionUriType.REDIRECT)
            } else if (isFailed && canSignUp) {
                return Action("epichttp://gotosignup", signUpLabel, Action.ActionUriType.REDIRECT)
            } else if (isFailed && signupAllowed) {
                // Community link action for H2G users
                val h2gMma = ComponentAPIProvider.getInstance().getApi(ComponentAPIKey.HappyTogether, IH2GManageMyAccountComponentAPI::class.java)
                if (h2gMma?.hasLinkedAccount() == true) {
                    return Action("epichttp://communitylinked", signUpLabel, Action.ActionUriType.REDIRECT)
                }
            } else if (!StringUtils.isBlank(orgId) && canLogout) {
                return Action("epichttp://logout", logoutLabel, Action.ActionUriType.REDIRECT)
            }

            return null
        }

    override fun getTertiaryAction(): Action? = null

    companion object {
        /**
         * Matches ceLocationId against each entry's loginUrl, then tries fallbackCELocationId. The
         * inner return leaves on the first match even if its orgId is null, so the fallback is
         * searched only when nothing matches.
         */
        fun resolveOrgId(org: LinkedOrganization): String? {
            val orgs = ComponentAPIProvider.getInstance().getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java)?.linkedOrgs ?: return null

            return orgs.firstOrNull {
                it.loginUrl == org.ceLocationId
            }?.let { return it.orgId }
                    ?: orgs.firstOrNull {
                        it.loginUrl == org.fallbackCELocationId
                    }?.orgId
        }
    }

}
