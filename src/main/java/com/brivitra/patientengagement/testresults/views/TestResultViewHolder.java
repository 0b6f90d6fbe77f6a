/*
 * Fills one result row from a TestResult. The read flag chooses bold, primary-colored text for
 * unread rows and normal, secondary-colored text for read ones. The organization decides whether
 * the external icon shows, and the detail component API decides access; together with read state,
 * preview text and the hide flag, access gates the preview body and provider photo. The same facts
 * are folded into one content description for accessibility, and conditions set their views in
 * both branches, since a recycled holder may carry values from an earlier result.
 */
package com.brivitra.patientengagement.testresults.views;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.ITestResultDetailComponentAPI;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.ProviderImageView;
import com.brivitra.patientengagement.core.ui.UnreadIndicatorView;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.testresults.R;
import com.brivitra.patientengagement.testresults.interfaces.TestResultListener;
import com.brivitra.patientengagement.testresults.models.TestResult;

/**
 * The ViewHolder for the data item for the {@link RecyclerView}
 * in the testresults list screen.
 */

public class TestResultViewHolder extends RecyclerView.ViewHolder {

    /**
     * Same view as itemView; used for the Context and the content description.
     */
    private final View rootView;
    private final View separator;
    private final UnreadIndicatorView unreadIndicator;
    private final TextView titleText;
    private final ImageView abnormalIndicator;
    private final ImageView externalIcon;
    private final TextView subtitleText;
    private final TextView dateText;
    private final ProviderImageView providerPhoto;
    private final TextView previewBodyText;

    /**
     * Constructs a new instance of TestResultViewHolder with the given inflated view.
     * @param view The inflated view.
     */
    public TestResultViewHolder(@NonNull final View view) {
        super(view);
        rootView = view;

        separator = view.findViewById(R.id.wp_testresultslistitem_separator);
        unreadIndicator = view.findViewById(R.id.wp_testresultslistitem_unread_indicator);
        titleText = view.findViewById(R.id.wp_testresultslistitem_title);
        abnormalIndicator = view.findViewById(R.id.wp_testresultslistitem_abnormal_indicator);
        externalIcon = view.findViewById(R.id.wp_external_data_icon);
        subtitleText = view.findViewById(R.id.wp_testresultslistitem_subtitle);
        dateText = view.findViewById(R.id.wp_testresultslistitem_date);
        providerPhoto = view.findViewById(R.id.wp_testresultslistitem_photo);
        previewBodyText = view.findViewById(R.id.wp_testresultslistitem_previewbody);
    }

    /**
     * Binds the correct data to the view.
     */
    public void bind(final TestResult item, final PatientContext patientContext,
                     final int position, final TestResultListener listener) {
        final Context context = rootView.getContext();

        // Computed once and reused for the icon, the preview gate and the accessibility text.
        boolean isExternal = item.getOrganization() != null && item.getOrganization().isExternal();

        // Resolved from theme attributes on each bind, so the date and subtitle colors follow the
        // current theme.
        int primaryTextColor = UiUtil.resolveColor(context, android.R.attr.textColorPrimary);
        int secondaryTextColor = UiUtil.resolveColor(context, android.R.attr.textColorSecondary);

        // Hide divider if first view
        separator.setVisibility(position > 0 ? View.VISIBLE : View.GONE);

        titleText.setText(item.getName());

        // Read rows are normal weight and unread rows bold; the date and subtitle repeat this and
        // add color.
        if (item.getRead()) {
            titleText.setTypeface(null, Typeface.NORMAL);
        } else {
            titleText.setTypeface(null, Typeface.BOLD);
        }

        dateText.setText(DateUtil.formatDate(item.getResultDate(), DateUtil.DateFormatStyle.SHORT_MONTH_DATE_YEAR));
        if (item.getRead()) {
            dateText.setTextColor(secondaryTextColor);
            dateText.setTypeface(null, Typeface.NORMAL);
        } else {
            dateText.setTextColor(primaryTextColor);
            dateText.setTypeface(null, Typeface.BOLD);
        }

        // A blank ordering provider falls back to a placeholder string, but the accessibility text
        // below then leaves the provider out.
        if (!StringUtils.isBlank(item.getOrderedBy())) {
            subtitleText.setText(item.getOrderedBy());
        } else {
            subtitleText.setText(R.string.wp_test_results_no_ordering_provider);
        }

        if (item.getRead()) {
            subtitleText.setTextColor(secondaryTextColor);
            subtitleText.setTypeface(null, Typeface.NORMAL);
        } else {
            subtitleText.setTextColor(primaryTextColor);
            subtitleText.setTypeface(null, Typeface.BOLD);
        }

        // Unread indicator
        unreadIndicator.setUnread(!item.getRead());

        // Without a result type the indicator uses the lab result style.
        if (item.getResultType() != null) {
            unreadIndicator.setStyle(item.getResultType().getUnreadIndicatorStyle());
        } else {
            unreadIndicator.setStyle(UnreadIndicatorView.UnreadIndicatorStyle.LAB_RESULT);
        }

        // Abnormal indicator
        abnormalIndicator.setVisibility(item.getIsAbnormal() ? View.VISIBLE : View.INVISIBLE);

        // External icon
        if (isExternal) {
            // The external icon uses GONE to free its space, unlike the abnormal indicator, which
            // uses INVISIBLE and keeps it.
            externalIcon.setVisibility(View.VISIBLE);
            // The listener is captured at bind time; if it was null the tap does nothing.
            externalIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (listener != null) {
                        listener.onExternalIconTapped(item);
                    }
                }
            });
        } else {
            externalIcon.setVisibility(View.GONE);
        }

        // Looked up on every bind; if no API is registered, access counts as denied, so no preview
        // shows.
        ITestResultDetailComponentAPI testResultDetailComponentAPI =
                ComponentAPIProvider.getDefaultInstance().
                        getApi(ComponentAPIKey.TestResultDetail, ITestResultDetailComponentAPI.class);
        boolean doesUserHaveAccess = testResultDetailComponentAPI != null && testResultDetailComponentAPI.getTestResultAccess(patientContext, item.getOrganization()) == ComponentAccessResult.ACCESS_ALLOWED;
        // All five conditions must hold. Example: an unread, internal result with preview text,
        // access allowed and details not hidden shows the preview; marking it read alone turns it
        // off.
        boolean showPreview = !item.getRead() && !StringUtils.isBlank(item.getPreviewBody()) && doesUserHaveAccess && !item.getHideDetails() && !isExternal;
        // Each later string takes the previous announcement as an argument, so the parts nest in
        // this order. Example: an abnormal unread result gives unread(abnormal(name and date)),
        // before provider, organization and preview wrapping are added.
        String accessibilityAnnouncement = context.getString(R.string.wp_test_results_accessibility_name_date,
                item.getName(), DateUtil.formatDate(item.getResultDate(), DateUtil.DateFormatStyle.SHORT_MONTH_DATE_YEAR));
        if (item.getIsAbnormal()) {
            accessibilityAnnouncement = context.getString(R.string.wp_test_results_accessibility_abnormal,
                    accessibilityAnnouncement);
        }
        if (!item.getRead()) {
            accessibilityAnnouncement = context.getString(R.string.wp_test_results_accessibility_unread,
                    accessibilityAnnouncement);
        }
        if (!StringUtils.isBlank(item.getOrderedBy())) {
            accessibilityAnnouncement = context.getString(R.string.wp_test_results_accessibility_ordering_provider,
                    accessibilityAnnouncement, item.getOrderedBy());
        }
        if (isExternal) {
            // getOrganization is non-null here because isExternal required it.
            accessibilityAnnouncement = context.getString(R.string.wp_test_results_accessibility_cell_external,
                    accessibilityAnnouncement, item.getOrganization().getOrganizationName());
        }
        if (showPreview) {
            accessibilityAnnouncement = context.getString(R.string.wp_test_results_accessibility_preview_text,
                    accessibilityAnnouncement, item.getPreviewBody());
        }
        rootView.setContentDescription(accessibilityAnnouncement);

        // Preview Body
        if (showPreview) {
            previewBodyText.setText(item.getPreviewBody());
            previewBodyText.setVisibility(View.VISIBLE);
        } else {
            // Text is cleared as well as hidden, so a recycled row keeps no earlier preview.
            previewBodyText.setText("");
            previewBodyText.setVisibility(View.GONE);
        }

        // Preview photo
        if (showPreview && !StringUtils.isBlank(item.getPreviewName())) {
            // The photo needs a shown preview and a non-blank preview name; loadDefaultImage gets
            // the whole item along with that name.
            providerPhoto.setVisibility(View.VISIBLE);
            providerPhoto.loadDefaultImage(item, item.getPreviewName(), patientContext);
        } else {
            providerPhoto.setVisibility(View.GONE);
        }
    }
}
