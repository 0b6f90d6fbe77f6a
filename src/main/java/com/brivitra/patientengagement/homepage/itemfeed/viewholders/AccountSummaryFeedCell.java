/*
 * Shows an account-summary feed item: a status headline, the amount due, optional recent-payment
 * and billing-system lines, the service area, the guarantor, a logo and an optional watermark.
 * bindItem fills these views from an AccountSummaryFeedItem and ignores every other item type,
 * while initViews looks the views up once. Because cells are reused across items, each optional
 * element sets its visibility in both branches, and the logo sets its padding in both branches, so
 * nothing carries over from the item shown before.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivitra.patientengagement.core.images.ICacheableImageDataSource;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.homepage.MenuImageFactory;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AccountSummaryFeedItem;

public class AccountSummaryFeedCell extends FeedCell {

    /**
     * Assigned in initViews, which AbstractFeedCell.bindItem runs on the first bind.
     */
    private TextView amountView, recentPaymentView, serviceAreaView, billingSystemView, guarantorView;
    private ImageLoaderImageView logoView;
    private ImageView watermarkView;

    public AccountSummaryFeedCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AccountSummaryFeedCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void bindItem(AbstractFeedItem item) {
        // Kept first so that, through the base class, initViews has assigned the view fields
        // before they are used below.
        super.bindItem(item);
        // Items of any other type leave the views as they were.
        if (item instanceof AccountSummaryFeedItem) {
            final AccountSummaryFeedItem summaryItem = (AccountSummaryFeedItem) item;
            displayText.setSemiBoldText(summaryItem.getAccountStatusDisplayText());
            amountView.setText(summaryItem.getAmountDueDisplayText());
            // A blank text hides the line. The payment color is applied only when an organization
            // is loaded; otherwise the text keeps whatever color it already had.
            if (StringUtils.isBlank(summaryItem.getRecentPaymentDisplayText())) {
                recentPaymentView.setVisibility(View.GONE);
            } else {
                recentPaymentView.setVisibility(View.VISIBLE);
                recentPaymentView.setText(summaryItem.getRecentPaymentDisplayText());
                if (ContextProvider.getInstance().getOrganizationContext() != null && ContextProvider.getInstance().getOrganizationContext().getOrganization() != null) {
                    final IPETheme theme = ContextProvider.getInstance().getOrganizationContext().getOrganization().getTheme();
                    recentPaymentView.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR));
                }
            }
            serviceAreaView.setText(summaryItem.getServiceAreaDisplayText());
            // Same rule as the recent-payment line: a blank billing-system text hides the view.
            if (StringUtils.isBlank(summaryItem.getBillingSystemDisplayText())) {
                billingSystemView.setVisibility(View.GONE);
            } else {
                billingSystemView.setVisibility(View.VISIBLE);
                billingSystemView.setText(summaryItem.getBillingSystemDisplayText());
            }
            guarantorView.setText(summaryItem.getGuarantorDisplayText());
            final IImageDataSource dataSource;
            final ImageLoaderImageView.IImageProcessor imageProcessor;
            // Without a logo URL, a built-in icon tinted with the theme color is used, and
            // negative padding enlarges it within its bounds. The tint is applied only when an
            // organization is available when the image loads.
            if (StringUtils.isBlank(summaryItem.getServiceAreaLogoUrl())) {
                dataSource = MenuImageFactory.getHealthSummaryImage(getContext(), summaryItem.getServiceAreaLogoIconKey());
                imageProcessor = new ImageLoaderImageView.IImageProcessor() {
                    @Override
                    public Drawable process(BitmapDrawable drawable) {
                        if (ContextProvider.getInstance().getOrganizationContext() != null && ContextProvider.getInstance().getOrganizationContext().getOrganization() != null) {
                            UiUtil.applyColorFilter(drawable, ContextProvider.getInstance().getOrganizationContext().getOrganization().getTheme().getBrandedColor(AccountSummaryFeedCell.this.getContext(), IPETheme.BrandedColor.TINT_COLOR));
                        }
                        return drawable;
                    }
                };
                logoView.setPadding(-20, -20, -20, -20);
            } else {
                // Remote logo: the loader reads the URL from the item on request, and no tint
                // processor is used.
                dataSource = new ICacheableImageDataSource() {
                    @Override
                    public String getImageURL() {
                        return summaryItem.getServiceAreaLogoUrl();
                    }
                };
                // Reset to zero so that a reused view which last showed a built-in icon does not
                // keep the negative padding.
                logoView.setPadding(0, 0, 0, 0);
                imageProcessor = null;
            }
            logoView.loadImage(dataSource, null, null, null, imageProcessor);
            // Visibility is set in both directions on every bind so a reused cell does not keep
            // the previous item's watermark state.
            if (!summaryItem.shouldShowWatermark()) {
                watermarkView.setVisibility(View.GONE);
            } else {
                watermarkView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void initViews() {
        // Runs the base setup first so base views such as displayText exist before these lookups.
        super.initViews();
        amountView = findViewById(R.id.wp_amount);
        recentPaymentView = findViewById(R.id.wp_recent_payment);
        serviceAreaView = findViewById(R.id.wp_service_area_name);
        billingSystemView = findViewById(R.id.wp_billing_system);
        guarantorView = findViewById(R.id.wp_guarantor_number);
        logoView = findViewById(R.id.wp_service_area_icon);
        watermarkView = findViewById(R.id.wp_watermark);
    }
}
