/*
 * Feed item that carries the display strings for an account summary card, each read through a
 * plain getter. Gson fills the fields from the JSON keys named in the SerializedName annotations.
 * Nothing is defaulted, so callers must handle null for any string the data did not set. The only
 * behavior beyond data access is choosing the account summary layout in place of FeedItem's base
 * layout.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.brivitra.patientengagement.homepage.R;
import com.google.gson.annotations.SerializedName;

public class AccountSummaryFeedItem extends FeedItem {
    @SerializedName("AccountStatusDisplayText")
    private String _accountStatusDisplayText;

    @SerializedName("AmountDueDisplayText")
    private String _amountDueDisplayText;

    @SerializedName("BillingSystemDisplayText")
    private String _billingSystemDisplayText;

    @SerializedName("GuarantorDisplayText")
    private String _guarantorDisplayText;

    @SerializedName("RecentPaymentDisplayText")
    private String _recentPaymentDisplayText;

    @SerializedName("ServiceAreaDisplayText")
    private String _serviceAreaDisplayText;

    /**
     * The service area logo comes two ways side by side, as an icon key and as a URL, and this
     * class does not choose between them.
     */
    @SerializedName("ServiceAreaLogoIconKey")
    private String _serviceAreaLogoIconKey;

    @SerializedName("ServiceAreaLogoUrl")
    private String _serviceAreaLogoUrl;

    public String getAccountStatusDisplayText() {
        return _accountStatusDisplayText;
    }

    public String getAmountDueDisplayText() {
        return _amountDueDisplayText;
    }

    public String getBillingSystemDisplayText() {
        return _billingSystemDisplayText;
    }

    public String getGuarantorDisplayText() {
        return _guarantorDisplayText;
    }

    public String getRecentPaymentDisplayText() {
        return _recentPaymentDisplayText;
    }

    public String getServiceAreaDisplayText() {
        return _serviceAreaDisplayText;
    }

    public String getServiceAreaLogoIconKey() {
        return _serviceAreaLogoIconKey;
    }

    public String getServiceAreaLogoUrl() {
        return _serviceAreaLogoUrl;
    }

    @Override
    public int getViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_account_summary;
    }
}
