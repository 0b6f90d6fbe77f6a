/*
 * Fills a premium billing card from its feed item with the account status in semi-bold, the amount
 * due and the coverage. It also shows optional due date, invoice, delinquency and autopay lines,
 * and a watermark. Each optional line is hidden when its text is blank and shown with that text
 * otherwise. Every branch sets visibility explicitly, so binding a new item never keeps what the
 * previous one hid or showed.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.PremiumBillingFeedItem;

public class PremiumBillingFeedCell extends FeedCell {
    private TextView premiumAmountText;
    private TextView coverageText;
    private TextView invoiceText;
    private TextView dueDateText;
    private TextView delinquencyText;
    private TextView autoPayText;
    private ImageView autoPayIcon;
    private ImageView watermarkIcon;

    public PremiumBillingFeedCell(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public PremiumBillingFeedCell(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void bindItem(final AbstractFeedItem item) {
        super.bindItem(item);

        if (item instanceof PremiumBillingFeedItem) {
            PremiumBillingFeedItem billingItem = (PremiumBillingFeedItem) item;

            // displayText belongs to FeedCell and is filled through its semi-bold setter.
            displayText.setSemiBoldText(billingItem.getAccountStatusDisplayText());

            premiumAmountText.setText(billingItem.getAmountDueDisplayText());

            // Blank covers both empty and missing due date text; the text is set only on the
            // branch that shows the view.
            if (StringUtils.isBlank(billingItem.getDueDateDisplayText())) {
                dueDateText.setVisibility(View.GONE);
            } else {
                dueDateText.setVisibility(View.VISIBLE);
                dueDateText.setText(billingItem.getDueDateDisplayText());
            }

            coverageText.setText(billingItem.getCoverageDisplayText());

            if (StringUtils.isBlank(billingItem.getInvoiceDisplayText())) {
                invoiceText.setVisibility(View.GONE);
            } else {
                invoiceText.setVisibility(View.VISIBLE);
                invoiceText.setText(billingItem.getInvoiceDisplayText());
            }

            if (StringUtils.isBlank(billingItem.getDelinquencyText())) {
                delinquencyText.setVisibility(View.GONE);
            } else {
                delinquencyText.setVisibility(View.VISIBLE);
                delinquencyText.setText(billingItem.getDelinquencyText());
            }

            // The local name shadows the field, so the views are reached through this; the autopay
            // icon and text are shown or hidden together.
            String autoPayText = billingItem.getAutoPayInfo();
            if (StringUtils.isBlank(autoPayText)) {
                this.autoPayText.setVisibility(View.GONE);
                this.autoPayIcon.setVisibility(View.GONE);
            } else {
                this.autoPayText.setVisibility(View.VISIBLE);
                this.autoPayIcon.setVisibility(View.VISIBLE);
                this.autoPayText.setText(autoPayText);
            }

            // The watermark depends only on the item's flag, not on any text.
            if (!billingItem.shouldShowWatermark()) {
                watermarkIcon.setVisibility(GONE);
            } else {
                watermarkIcon.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        premiumAmountText = findViewById(R.id.wp_premium_amount);
        coverageText = findViewById(R.id.wp_coverage);
        invoiceText = findViewById(R.id.wp_invoice);
        dueDateText = findViewById(R.id.wp_due_date);
        delinquencyText = findViewById(R.id.wp_delinquency);
        autoPayText = findViewById(R.id.wp_feed_autopay_display_string);
        autoPayIcon = findViewById(R.id.wp_feed_autopay_icon);
        watermarkIcon = findViewById(R.id.wp_watermark);
    }
}
