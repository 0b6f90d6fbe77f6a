/*
 * Feed item for a premium bill. Gson fills the account status, amount due, auto-pay info,
 * coverage, delinquency, due date and invoice texts, and the getters return them exactly as
 * received for the premium billing layout.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.brivitra.patientengagement.homepage.R;
import com.google.gson.annotations.SerializedName;

public class PremiumBillingFeedItem extends FeedItem {
    @SerializedName("AccountStatusDisplayText")
    private String _accountStatusDisplayText;
    @SerializedName("AmountDueDisplayText")
    private String _amountDueDisplayText;
    /**
     * Auto-pay info is held as one string, like every other field here. A missing key leaves it
     * null, and the getter passes that null on.
     */
    @SerializedName("AutoPayInfo")
    private String _autoPayInfo;
    @SerializedName("CoverageDisplayText")
    private String _coverageDisplayText;
    @SerializedName("DelinquencyText")
    private String _delinquencyText;
    @SerializedName("DueDateDisplayText")
    private String _dueDateDisplayText;
    @SerializedName("InvoiceDisplayText")
    private String _invoiceDisplayText;

    public String getAccountStatusDisplayText() {
        return _accountStatusDisplayText;
    }

    public String getAmountDueDisplayText() {
        return _amountDueDisplayText;
    }

    public String getAutoPayInfo() {
        return _autoPayInfo;
    }

    public String getCoverageDisplayText() {
        return _coverageDisplayText;
    }

    public String getDelinquencyText() {
        return _delinquencyText;
    }

    public String getDueDateDisplayText() {
        return _dueDateDisplayText;
    }

    public String getInvoiceDisplayText() {
        return _invoiceDisplayText;
    }

    @Override
    public int getViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_premium_billing;
    }
}
