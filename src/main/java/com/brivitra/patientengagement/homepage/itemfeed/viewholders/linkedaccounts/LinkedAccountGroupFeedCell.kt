/*
 * Shows the organizations of a LinkedAccountsFeedItem as a pager with one page per organization,
 * using LinkedAccountViewHolder for each page and this cell as each page's menu handler. A weak
 * reference holds the last LinkedAccountItem that was bound or whose button was tapped.
 * onLinkSelected uses that item to resolve which person a linked-account link applies to.
 * onFeedAction logs an audit metric for a known button action. onLinkSelected sends logout and
 * sign-up links to application navigation and passes linked-account links to the homepage helper.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders.linkedaccounts

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.images.IImageDataSource
import com.brivitra.patientengagement.core.images.LocalImageDataSource
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPEPerson
import com.brivitra.patientengagement.core.session.OrganizationContext
import com.brivitra.patientengagement.core.session.SupportedFeature
import com.brivitra.patientengagement.core.utilities.AuditUtil
import com.brivitra.patientengagement.core.utilities.AuditUtil.FeatureTrackingMetric
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.anyFalse
import com.brivitra.patientengagement.homepage.MenuActionHandler
import com.brivitra.patientengagement.homepage.R
import com.brivitra.patientengagement.homepage.itemfeed.viewholders.viewpager.FeedPagerGroupFeedCell
import com.brivitra.patientengagement.homepage.itemfeed.views.FeedActionButtonsControl
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.Action
import com.brivitra.patientengagement.homepage.itemfeed.webservice.linkedaccounts.LinkedAccountItem
import com.brivitra.patientengagement.homepage.itemfeed.webservice.linkedaccounts.LinkedAccountsFeedItem
import com.brivitra.patientengagement.homepage.menu.MenuItem2
import java.lang.ref.WeakReference
import java.net.URI

class LinkedAccountGroupFeedCell : FeedPagerGroupFeedCell, MenuActionHandler {

    /**
     * The linked account whose button was tapped (else the most recently bound), used to resolve
     * the person when a link is selected
     */
    private var linkedAccountRef: WeakReference<LinkedAccountItem>? = null

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : super(context, attrs)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

    /**
     * Forwards to the homepage helper. The !! throws if the cell is not attached to a container
     * view holder.
     */
    override fun handleMenuAction(
        context: Context?,
        person: IPEPerson?,
        menuItem: MenuItem2?
    ) {
        getContainerViewHolder()!!.getHomepageHelper()
            .handleMenuAction(context, person, menuItem)
    }

    override fun getItemLayoutId(): Int {
        return R.layout.wp_hmp_linked_account_item
    }

    /**
     * The cast to LinkedAccountViewHolder holds because createViewHolder only ever builds that
     * type. Each bind replaces the stored reference, so after several pages are bound it points to
     * the last page bound.
     */
    override fun bindPageItem(viewHolder: FeedPagerGroupFeedCell.PagerViewHolder, item: FeedPagerGroupFeedCell.PagerItem) {
        // Remember the bound linked account so onLinkSelected can resolve the person for it
        if (item is LinkedAccountItem) {
            linkedAccountRef = WeakReference(item)
        }
        val holder: LinkedAccountViewHolder = viewHolder as LinkedAccountViewHolder
        holder.bind(item, getContainerViewHolder()?.person)
    }

    override fun createViewHolder(view: View): FeedPagerGroupFeedCell.PagerViewHolder {
        return LinkedAccountViewHolder(view, this)
    }

    override fun getPageCount(item: AbstractFeedItem): Int {
        // The feed item must be a LinkedAccountsFeedItem; any other type, or null, throws here.
        return (item as LinkedAccountsFeedItem).orgs.size
    }

    /**
     * Must return the same list whose size getPageCount reports, so pages and page count stay in
     * step.
     */
    override fun getPageItems(item: AbstractFeedItem): List<FeedPagerGroupFeedCell.PagerItem> {
        return (item as LinkedAccountsFeedItem).orgs
    }

    /**
     * Returns the same switch-organization icon whatever the item is.
     */
    override fun getImageSource(item: AbstractFeedItem): IImageDataSource? {
        return LocalImageDataSource(context, R.drawable.wp_switch_org_icon)
    }

    /**
     * Returns the fixed switch-accounts title. The item is ignored, so null is accepted.
     */
    override fun getTitle(item: AbstractFeedItem?): String? {
        return context.resources.getString(R.string.wp_switch_accounts_title)
    }

    override fun onFeedAction(
        listener: FeedActionButtonsControl.ActionButtonListener?,
        action: Action?
    ) {
        // The parent's handling runs before the reference update and the audit logging below.
        super.onFeedAction(listener, action)
        // The tapped page's account, which the link handler that follows resolves the person from
        if (listener is LinkedAccountItem) linkedAccountRef = WeakReference(listener)

        // Create an org context for auditing from the current organization and its first user
        val userContext: OrganizationContext? =
            ContextProvider.getInstance().createUserContext(
                ContextProvider.getInstance().getOrganizationContext()!!.organization!!,
                ContextProvider.getInstance().getOrganizationContext()!!.users!!.get(0)
            )

        // The organization context, its organization, its users list and the created user context
        // are all dereferenced with !!. A missing one, or an empty users list at get(0), throws
        // before this check runs. Logging stops here when anyFalse returns non-null for these two
        // checks: a non-null action, and feature usage logging being available to the
        // organization.
        if (anyFalse(
                action != null,
                userContext!!.organization!!.isFeatureAvailable(SupportedFeature.FEATURE_USAGE_LOGGING)
            ) != null
        ) {
            return
        }
        // The first identifier that matches picks the metric. The action's full uri is compared
        // here, without the query stripping that onLinkSelected applies.
        var metric: FeatureTrackingMetric = FeatureTrackingMetric.UNKNOWN;
        if (StringUtils.schemeInsensitiveCompare(action?.uri, DeepLinkFeatureIdentifier.LOGOUT.featureString)) {
            metric = FeatureTrackingMetric.MOBILE_GO_TO_LOGIN_PAGE
        } else if (StringUtils.schemeInsensitiveCompare(
                action?.uri,
                DeepLinkFeatureIdentifier.GOTO_SIGNUP.featureString
            )
        ) {
            metric = FeatureTrackingMetric.MOBILE_GO_TO_SIGNUP
        } else if (StringUtils.schemeInsensitiveCompare(
                action?.uri,
                DeepLinkFeatureIdentifier.MYCHART_HOME.featureString
            )
        ) {
            metric = FeatureTrackingMetric.MOBILE_JUMP_TO_ACCOUNT
        }
        // A uri matching none of the three identifiers logs nothing.
        if (metric != FeatureTrackingMetric.UNKNOWN) {
            AuditUtil.logFeatureMetric(metric)
        }
    }

    /**
     * Handles logout, sign-up and linked account links; other links are ignored
     */
    override fun onLinkSelected(
        context: Context?,
        person: IPEPerson?,
        link: String?,
        module: String?
    ) {
        val uri: Uri = Uri.parse(link)
        val normalized: String =
            URI(uri.scheme, uri.host, uri.path, null, null).toString()

        if (StringUtils.schemeInsensitiveCompare(
                normalized,
                DeepLinkFeatureIdentifier.LOGOUT.featureString
            )
        ) {
            val applicationComponentAPI: IApplicationComponentAPI? =
                ComponentAPIProvider.getInstance()
                    .getApi(
                        ComponentAPIKey.Application,
                        IApplicationComponentAPI::class.java
                    )
            // If no application component API is registered, the safe call skips navigation.
            // Logout and sign-up differ only in the two boolean flags passed.
            applicationComponentAPI?.navigateToPath(
                getContext(),
                module,
                false,
                false
            )
        } else if (StringUtils.schemeInsensitiveCompare(
                normalized,
                DeepLinkFeatureIdentifier.GOTO_SIGNUP.featureString
            )
        ) {
            val applicationComponentAPI: IApplicationComponentAPI? =
                ComponentAPIProvider.getInstance()
                    .getApi(
                        ComponentAPIKey.Application,
                        IApplicationComponentAPI::class.java
                    )
            applicationComponentAPI?.navigateToPath(
                getContext(),
                module,
                true,
                true
            )
        } else if (StringUtils.schemeInsensitiveCompare(
                normalized,
                DeepLinkFeatureIdentifier.MYCHART_HOME.featureString
            ) || StringUtils.schemeInsensitiveCompare(
                normalized,
                DeepLinkFeatureIdentifier.COMMUNITY_MANAGE_LINKED.featureString
            )
        ) {
            // The outer check matched the normalized link. This one compares the raw link, query
            // included. A link whose extra parameters make it differ from the identifier skips
            // account resolution and goes to the helper with the person passed in, below.
            if (StringUtils.schemeInsensitiveCompare(
                    link,
                    DeepLinkFeatureIdentifier.MYCHART_HOME.featureString
                ) || StringUtils.schemeInsensitiveCompare(
                    link,
                    DeepLinkFeatureIdentifier.COMMUNITY_MANAGE_LINKED.featureString
                )
            ) {
                // The referent is read once into a local so it cannot be cleared between the check
                // and its use. The method returns silently when no account was stored or the item
                // has already been collected.
                val linkedAccount = linkedAccountRef?.get()
                if (anyFalse(linkedAccountRef != null, linkedAccount != null) != null) {
                    return
                }

                // Resolve the person for the tapped linked account
                val linkedPerson = linkedAccount!!.resolveUser(person)
                // The helper gets the person resolved from the tapped linked account, not the
                // person passed in.
                getContainerViewHolder()!!.getHomepageHelper()
                    .onLinkSelected(context, linkedPerson, link, module)
                // Returning here keeps the helper from also receiving the link with the passed-in
                // person.
                return
            }

            //Let the parent handle the dynamic link
            getContainerViewHolder()!!.getHomepageHelper()
                .onLinkSelected(context, person, link, module)
        }
    }
}
