/*
 * Builds the linked-accounts feed item from the feed's subjects. fromSubjects starts with
 * placeholder items for favorited phonebook orgs other than the current one. It merges every
 * subject's active links into those placeholders by location id and orders the list by favorites,
 * then merges failed links; new failed-link items land after the sorted ones. Each payvider
 * organization also gets a separate payer item. If no subject has any link, a welcome-wizard
 * broadcast may be sent, and an empty list yields no feed item at all.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.linkedaccounts

import android.content.Context

import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.SupportedFeature
import com.brivitra.patientengagement.core.utilities.isNullOrStubbedSplit
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import com.brivitra.patientengagement.homepage.R
import com.brivitra.patientengagement.homepage.itemfeed.webservice.Subject
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem

class LinkedAccountsFeedItem(val orgs: List<LinkedAccountItem> = listOf()) : AbstractFeedItem() {

    override fun shouldShowSideBar() = false

    override fun getViewHolderLayoutId() = R.layout.wp_hmp_linked_accounts_group

    companion object {

        fun fromSubjects(context: Context, subjects: List<Subject>): LinkedAccountsFeedItem? {
            val applicationApi = ComponentAPIProvider.getInstance().getApi(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
            // A non-null result ends the build with no feed item.
            isNullOrStubbedSplit(applicationApi?.shouldSkipSplash() != true)?.let {
                return null
            }

            val orgs: MutableList<LinkedAccountItem> = mutableListOf()

            var favoriteOrgs: List<IAuthenticationComponentAPI.IPhonebookEntry> = ArrayList()
            val authenticationApi = ComponentAPIProvider.getInstance().getApi(ComponentAPIKey.Authentication, IAuthenticationComponentAPI::class.java)
            if (authenticationApi != null) {
                favoriteOrgs = authenticationApi.favoritedOrgs
            }
            for (org in favoriteOrgs) {
                // Skips the favorite matching the organization the user is currently in.
                if (org.orgId != ContextProvider.getInstance().organizationContext?.organization?.identifier) {
                    orgs.add(LinkedAccountItem(org, context)) // empty linked account item with the same org id
                }
            }

            var added = false

            for (subject in subjects) {
                val activeLinks = subject.linkedAccounts?.activeLinks
                if (activeLinks != null) {
                    for (activeLink in activeLinks) {
                        // index ends up pointing at the item just updated or created, because the
                        // payer twin below is copied from it.
                        var index = indexOfLink(activeLink.organization, orgs, false)
                        if (index != -1) {
                            orgs[index].updateFromActiveLink(activeLink, subject.accountId)
                        } else {
                            orgs.add(LinkedAccountItem(activeLink, subject.accountId))
                            index = orgs.lastIndex
                        }
                        // The payer twin is looked up separately with isPayer true. When it is
                        // new, it is copied after the update, so it carries the same subject ids
                        // and alerts.
                        if (activeLink.organization.isPayvider) {
                            // Add a payer as well
                            val payerIndex = indexOfLink(activeLink.organization, orgs, true)
                            if (payerIndex != -1) {
                                orgs[payerIndex].updateFromActiveLink(activeLink, subject.accountId)
                            } else {
                                orgs.add(orgs[index].asPayviderPayer())
                            }
                        }
                        // Set for every link, merged or new, so it means some subject has at least
                        // one link.
                        added = true
                    }
                }
            }

            // Ranks each item by its favorite index when it has a linked organization. A
            // placeholder without a link gets its favorite index plus 1000, and an item with no
            // favorite gets its list position plus 10000. With favorites [X, Y], a linked Y ranks
            // 1, an unlinked X placeholder ranks 1000 and an unmatched item at position 4 ranks
            // 10004. A placeholder that received a link ranks as linked.
            if (orgs.size > 1) {
                orgs.sortWith(comparator = Comparator { o1, o2 ->
                    // Sort by position in the favorited orgs list
                    var hyper1 = favoriteOrgs.indexOfFirst { it.orgId == o1.orgId}
                    var active1 = orgs.indexOf(o1) // For items without a matching favorited org
                    val order1: Int
                    if (hyper1 != -1) {
                        if (o1.linkedOrganization == null) {
                            // Place after the linked items of this favorited org
                            order1 = hyper1 + 1000
                        } else {
                            order1 = hyper1
                        }
                    } else {
                        order1 = active1 + 10000
                    }

                    var hyper2 = favoriteOrgs.indexOfFirst { it.orgId == o2.orgId}
                    var active2 = orgs.indexOf(o2) // For items without a matching favorited org
                    val order2: Int
                    if (hyper2 != -1) {
                        if (o2.linkedOrganization == null) {
                            // Place after the linked items of this favorited org
                            order2 = hyper2 + 1000
                        } else {
                            order2 = hyper2
                        }
                    } else {
                        order2 = active2 + 10000
                    }

                    order1.compareTo(order2)
                })
            }

            // Runs after sorting, so items created here are appended in arrival order. Failed
            // links that match an existing item update it in place.
            for (subject in subjects) {
                val failedLinks = subject.linkedAccounts?.failedLinks
                if (failedLinks != null) {
                    for (failedLink in failedLinks) {
                        var index = indexOfLink(failedLink.organization, orgs, false)
                        if (index != -1) {
                            orgs[index].updateFromFailedLink(context, failedLink, subject.accountId)
                        } else {
                            orgs.add(LinkedAccountItem(context, failedLink, subject.accountId))
                            index = orgs.lastIndex
                        }
                        if (failedLink.organization.isPayvider) {
                            // Add a payer as well
                            val payerIndex = indexOfLink(failedLink.organization, orgs, true)
                            if (payerIndex != -1) {
                                orgs[payerIndex].updateFromFailedLink(context, failedLink, subject.accountId)
                            } else {
                                orgs.add(orgs[index].asPayviderPayer())
                            }
                        }
                        added = true
                    }
                }
            }

            if (!added) {
                // Ask for the welcome wizard when no subject has any linked account
                val isAppletOrgContext = ContextProvider.getInstance().organizationContext?.organization?.isFeatureAvailable(SupportedFeature.MYCHART_CENTRAL) ?: false
                val isTesting = ContextProvider.getInstance().organizationContext?.organization?.isFeatureAvailable(SupportedFeature.MYCHART_CENTRAL_DTC) ?: false
                // The broadcast is sent only when the first feature is on and the second is off.
                // Both checks are false when there is no organization context.
                if (isAppletOrgContext && !isTesting) {
                    BroadcastManager.sendBroadcastAction(context, "com.brivitra.patientengagement.homepage.broadcast.HomePageComponentAPI#ACTION_SHOULD_LAUNCH_WELCOME_WIZARD_FOR_UNLINKED")
                }
            }

            return if (orgs.size > 0) LinkedAccountsFeedItem(orgs) else null
        }

        /**
         * Matches on ceLocationId and payer flag only, and the first match wins. Phonebook
         * placeholders carry their login URL as ceLocationId, which is how links join them.
         */
        private fun indexOfLink(link: LinkedOrganization, orgs: List<LinkedAccountItem>, isPayer: Boolean): Int {
            return orgs.indexOfFirst {
                it.ceLocationId == link.ceLocationId && it.isPayviderPayer == isPayer
            }
        }

    }
}
