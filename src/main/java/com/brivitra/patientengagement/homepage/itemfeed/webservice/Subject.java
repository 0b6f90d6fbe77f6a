package com.brivitra.patientengagement.homepage.itemfeed.webservice;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.exploremore.ExploreMoreGroupItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.linkedaccounts.LinkedAccountsResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Represents a subject in the ItemFeed web service response.
 */
public class Subject {

    @SerializedName("AccountID")
    private String _accountId;
    @SerializedName("FeedItems")
    private List<FeedItem> _feedItems;
    @SerializedName("LinkedAccounts")
    private LinkedAccountsResponse _linkedAccounts;
    @SerializedName("ExploreMoreGroupItem")
    private ExploreMoreGroupItem _exploreMoreItem;
    @SerializedName("ZeroStateIconKey")
    private String _zeroStateIconKey;

    public Subject(String accountID, List<FeedItem> feedItems) {
        _accountId = accountID;
        _feedItems = feedItems;
    }
    /**
     * The no-argument constructor leaves every field null until Gson fills it.
     */
    public Subject() {}

    public String getAccountId() {
        return _accountId;
    }
    public ExploreMoreGroupItem getExploreMoreItem() {
        return _exploreMoreItem;
    }
    public List<FeedItem> getFeedItems() {
        return _feedItems;
    }
    public LinkedAccountsResponse getLinkedAccounts() { return _linkedAccounts; }

    /**
     * Finds the person matching this subject's account; the current user when no account is set.
     */
    public IPEPerson findPerson(UserContext context) {
        // A null context yields null before the account id is examined.
        if (context == null) {
            return null;
        } else if (_accountId == null) {
            return context.getUser();
        } else if (context.getPersonList() != null) {
            for (IPEPerson person : context.getPersonList()) {
                if (person.getIdentifier().equalsIgnoreCase(_accountId)) {
                    return person;
                }
            }
        }
        return null;
    }

    /**
     * Gets the key to the image retrieved from the server that represents the image to display when
     * proxied or zero state.
     * @return The key to the image to display when proxied or zero state.
     */
    public String getZeroStateIconKey() {
        return _zeroStateIconKey;
    }
}
