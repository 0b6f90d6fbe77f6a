/*
 * Shows pregnancy progress in the feed: gestation age, due date, a size comparison text and its
 * icon. It asks for confirmation before an unenroll action runs. bindItem fills the views and
 * records whether the patient self-enrolled in a care plan, which handleMenuAction later uses to
 * pick the dialog message. The icon name comes from getSizeIconName, which maps numbered size keys
 * onto a fixed list of image names. A confirmed unenroll reaches FeedCell's handleMenuAction
 * through launchMenuItem, skipping the dialog this class adds.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView;
import com.brivitra.patientengagement.homepage.MenuImageFactory;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.PregnancyHubProgressFeedItem;
import com.brivitra.patientengagement.homepage.menu.MenuItem2;

public class PregnancyHubProgressFeedCell extends FeedCell {
    private ImageLoaderImageView sizeIcon;
    private TextView gestationAgeText;
    private TextView dueDateText;
    /**
     * Taken from the last bound item; chooses which confirmation message the unenroll dialog
     * shows.
     */
    private boolean selfEnrolledInCarePlan;

    public PregnancyHubProgressFeedCell(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public PregnancyHubProgressFeedCell(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Keys without the numbered size marker are used as the image name unchanged.
     */
    private String getSizeIconName(PregnancyHubProgressFeedItem item) {
        String iconNameFromService = item.getSizeComparisonIconKey();
        if (!iconNameFromService.contains("pregnancyhub_progresssizew")) {
            return iconNameFromService;
        }

        int fruitNum;
        try {
            // Takes the part after the 'w' separator. If that part is absent or not a number, the
            // exception is caught and an empty name is returned.
            fruitNum = Integer.parseInt(iconNameFromService.split("w")[1]);
        } catch (Exception ex) {
            return "";
        }

        final String[] fruitImages = {"smallerthanpoppyseed", "smallerthanpoppyseed", "smallerthanpoppyseed",
                "poppyseed", "sunflowerseed", "pea", "blueberry", "raspberry", "cherry", "strawberry", "lime",
                "plum", "peach", "lemon", "apple", "pear", "avocado", "bellpepper", "mango", "artichoke",
                "pomegranate", "grapefruit", "papaya", "rutabaga", "cauliflower", "lettuce", "acornsquash",
                "cabbage", "durian", "coconut", "jicama", "pineapple", "cantaloupe", "butternutsquash",
                "honeydewmelon", "celery", "wintermelon", "leek", "rhubarb", "pumpkin", "watermelon",
                "jackfruit"
        };

        // Numbers are 1-based, so valid values run from 1 to 42. For example, 12 selects index 11
        // and gives "pregnancyhub_plum", while 0 or 43 give an empty name.
        if (fruitNum < 1 || fruitNum > fruitImages.length) {
            return "";
        }

        return "pregnancyhub_" + fruitImages[fruitNum - 1];
    }

    /**
     * Positive-button handler for the unenroll alert; dialog and which are not used.
     */
    private static void confirmUnenroll(PregnancyHubProgressFeedCell cell, Context context, IPEPerson selectedPerson, MenuItem2 menuItem, DialogInterface dialog, int which) {
        cell.launchMenuItem(context, selectedPerson, menuItem);
    }

    /**
     * Calls FeedCell's handleMenuAction directly, because calling this class's override would open
     * the confirmation again for the same URI.
     */
    private void launchMenuItem(final Context context, final IPEPerson selectedPerson, final MenuItem2 menuItem) {
        super.handleMenuAction(context, selectedPerson, menuItem);
    }

    @Override
    public void handleMenuAction(final Context context, final IPEPerson selectedPerson, final MenuItem2 menuItem) {
        // Any launch URI containing UnenrollFromPregnancyHub is held behind an alert, while all
        // others launch at once. The cancel button has no listener, so it only closes the dialog.
        if (!menuItem.getLaunchUri().contains("UnenrollFromPregnancyHub")) {
            super.handleMenuAction(context, selectedPerson, menuItem);
        } else {
            final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext());
            alertBuilder.setTitle(R.string.wp_home_feed_pregnancyhub_stopalert_title);
            alertBuilder.setMessage(selfEnrolledInCarePlan ? R.string.wp_home_feed_pregnancyhub_stopalert_msg : R.string.wp_home_feed_pregnancyhub_stopalert_msg_nocareplan);
            alertBuilder.setPositiveButton(R.string.wp_home_feed_pregnancyhub_stopalert_confirm, (dialog, which) -> confirmUnenroll(this, context, selectedPerson, menuItem, dialog, which));
            alertBuilder.setNegativeButton(R.string.wp_home_feed_pregnancyhub_stopalert_cancel, null);
            AlertDialog unenrollPregnancyHubAlert = alertBuilder.create();
            unenrollPregnancyHubAlert.show();
        }
    }

    @Override
    public void bindItem(final AbstractFeedItem item) {
        super.bindItem(item);

        if (item instanceof PregnancyHubProgressFeedItem) {
            PregnancyHubProgressFeedItem progressFeedItem = (PregnancyHubProgressFeedItem) item;
            gestationAgeText.setText(progressFeedItem.getGestationAgeDisplayText());
            OrganizationContext organizationContext = ContextProvider.getInstance().getOrganizationContext();
            // The header text color is applied only when the organization and its theme are
            // present; otherwise the color is left as it was.
            if (organizationContext.getOrganization() != null && organizationContext.getOrganization().getTheme() != null) {
                gestationAgeText.setTextColor(organizationContext.getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
            }
            dueDateText.setText(progressFeedItem.getDueDateFormattedDisplayText());

            String formattedInfoTextAfterItemsToInfoTextView = progressFeedItem.getSizeComparisonDisplayText();
            displayText.setDisplayText(formattedInfoTextAfterItemsToInfoTextView);

            // The icon is looked up by the computed name through the health summary image factory,
            // including when that name is empty.
            IImageDataSource sizeIconImage = MenuImageFactory.getHealthSummaryImage(getContext(), getSizeIconName(progressFeedItem));
            sizeIcon.loadImage(sizeIconImage, null, null, null, null);

            selfEnrolledInCarePlan = progressFeedItem.getHasSelfEnrolledInCarePlan();
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        sizeIcon = findViewById(R.id.wp_pregnancy_hub_progress_size_icon);
        gestationAgeText = findViewById(R.id.wp_pregnancy_hub_progress_gestation_age);
        dueDateText = findViewById(R.id.wp_pregnancy_hub_progress_due_date_formatted);
    }
}
