/*
 * Shows up to three action buttons for a feed item and routes their clicks to a MenuActionHandler.
 * bind finds the child views on its first call, then for each of the primary, secondary and
 * tertiary slots shows the button only when its action exists and has a non-empty URI; otherwise
 * it hides the button and clears its click listener. The whole control is hidden when no button
 * ends up shown. A click goes through handleAction, which reports the action to the handler and
 * then dispatches on the action type, wrapping it in one of the small MenuItem2 classes at the end
 * of the file or opening it as a link.
 */
package com.brivitra.patientengagement.homepage.itemfeed.views;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView;
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.homepage.MenuActionHandler;
import com.brivitra.patientengagement.homepage.MenuImageFactory;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.Action;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FeedItem;
import com.brivitra.patientengagement.homepage.menu.MenuItem2;

/**
 * WP Action Button Control
 */

public class FeedActionButtonsControl extends LinearLayout {
    /**
     * Set by each bind and read only when a button is clicked, so listeners always use the handler
     * from the most recent bind.
     */
    private MenuActionHandler handler;

    private CoreButton primaryButton;
    private CoreButton secondaryButton;
    private CoreButton tertiaryButton;

    private View divider;

    public FeedActionButtonsControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedActionButtonsControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Every action is first reported through onFeedAction; the switch then picks the follow-up.
     * Types with no case get only that report. The three post types wrap the item, URI and type in
     * an ActionUriMenuItem. REDIRECT and FDI open the URI with buttonTitle, which is the launch
     * text given to bind, not the button's own text.
     */
    private void handleAction(ActionButtonListener feedItem, Action action, IPEPerson person, String buttonTitle) {
        handler.onFeedAction(feedItem, action);
        switch (action.getType()) {
            case HARD_POST:
            case SOFT_POST:
            case INVISIBLE_POST:
                handler.handleMenuAction(getContext(), person, new ActionUriMenuItem(feedItem, action.getUri(), action.getType()));
                break;
            case REDIRECT:
            case FDI:
                handler.onLinkSelected(getContext(), person, action.getUri(), buttonTitle);
                break;
            case PATIENT_SWITCH:
                handler.handleMenuAction(getContext(), person, new DismissAction());
                break;
            case RELOAD:
                handler.handleMenuAction(getContext(), person, new ActionButtonMenuItem());
                break;
        }
    }

    /**
     * Looks the buttons up in this layout's children, so it needs the layout to be inflated
     * already. Priorities set here are set again on every bind.
     */
    private void findViews()
    {
        primaryButton = (CoreButton) findViewById(R.id.wp_feed_primary_button);
        primaryButton.setPriority(ButtonPriority.PRIMARY);
        secondaryButton = (CoreButton) findViewById(R.id.wp_feed_secondary_button);
        secondaryButton.setPriority(ButtonPriority.SECONDARY);
        tertiaryButton = (CoreButton) findViewById(R.id.wp_feed_tertiary_button);
        divider = findViewById(R.id.wp_divider);
    }

    /**
     * actionSource supplies the three actions and feedItem is what gets reported to the handler;
     * the two are separate arguments and may be different objects.
     */
    public void bind(final ActionButtonListener actionSource, final String actLinkLaunchText, final IPEPerson person, final MenuActionHandler actionHandler, final ActionButtonListener feedItem, boolean isPrimaryClickable) {

        // Child lookup is keyed on primaryButton alone, so it runs once, on the first bind.
        if (primaryButton == null)
        {
            findViews();
        }
        // Reapplied on each bind, which undoes any priority change made through getSecondaryButton
        // since the last bind.
        primaryButton.setPriority(ButtonPriority.PRIMARY);
        secondaryButton.setPriority(ButtonPriority.SECONDARY);

        handler = actionHandler;
        // Becomes true once any slot is shown; it alone decides the control's final visibility at
        // the end.
        boolean mustShowButtons = false;

        if (actionSource.getPrimaryAction() != null && !StringUtils.isNullOrEmpty(actionSource.getPrimaryAction().getUri())) {
            setVisibility(VISIBLE);
            primaryButton.setVisibility(VISIBLE);
            primaryButton.setText(actionSource.getPrimaryAction().getDisplayText());
            // The listener asks actionSource for the action again at click time instead of keeping
            // the value seen during bind.
            primaryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleAction(feedItem, actionSource.getPrimaryAction(), person, actLinkLaunchText);
                }
            });
            mustShowButtons = true;
        } else {
            // The listener is cleared as well as hidden, so a reused control cannot fire an action
            // from a previous bind.
            primaryButton.setVisibility(GONE);
            primaryButton.setOnClickListener(null);
        }

        if (actionSource.getSecondaryAction() != null && !StringUtils.isNullOrEmpty(actionSource.getSecondaryAction().getUri())) {
            secondaryButton.setVisibility(VISIBLE);
            secondaryButton.setText(actionSource.getSecondaryAction().getDisplayText());
            secondaryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleAction(feedItem, actionSource.getSecondaryAction(), person, actLinkLaunchText);
                }
            });
            mustShowButtons = true;
        } else {
            secondaryButton.setVisibility(GONE);
            secondaryButton.setOnClickListener(null);
        }

        // The tertiary button is shown with a divider and a tinted icon
        if (actionSource.getTertiaryAction() != null && !StringUtils.isNullOrEmpty(actionSource.getTertiaryAction().getUri())) {
            // The divider is shown and hidden together with the tertiary button.
            divider.setVisibility(VISIBLE);
            tertiaryButton.setVisibility(VISIBLE);

            // One theme tint colours both the tertiary text and its icon; this needs an
            // organization context from ContextProvider.
            int tintColor = ContextProvider.getInstance().getOrganizationContext().getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);

            tertiaryButton.setText(actionSource.getTertiaryAction().getDisplayText());
            tertiaryButton.setTextColorOverride(tintColor);

            IImageDataSource tertiaryIconSource = MenuImageFactory.getHealthSummaryImage(getContext(), actionSource.getTertiaryAction().getIconKey());
            if (tertiaryIconSource != null) {
                // The processor applies the tint to the loaded bitmap and returns that same
                // drawable.
                tertiaryButton.setImageSource(tertiaryIconSource, false, new ImageLoaderImageView.IImageProcessor() {
                    @Override
                    public Drawable process(BitmapDrawable drawable) {
                        UiUtil.applyColorFilter(drawable, tintColor);
                        return drawable;
                    }
                });

            }

            tertiaryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleAction(feedItem, actionSource.getTertiaryAction(), person, actLinkLaunchText);
                }
            });
            mustShowButtons = true;
        } else {
            divider.setVisibility(GONE);
            tertiaryButton.setVisibility(GONE);
            tertiaryButton.setOnClickListener(null);
        }

        // For example, with only a valid secondary action, the primary and tertiary slots are GONE
        // and the control is VISIBLE; with no valid action the whole control is GONE.
        setVisibility(mustShowButtons ? VISIBLE : GONE);
    }

    /**
     * Any of the three actions may be null; a null action or one with an empty URI hides its
     * button.
     */
    public interface ActionButtonListener {
        Action getPrimaryAction();
        Action getSecondaryAction();
        Action getTertiaryAction();
    }

    /** Menu item launched for a patient switch action */
    public static class DismissAction implements MenuItem2 {
        @Override public String getId() { return null; }
        @Override public CharSequence getDisplayText() { return null; }
        @Override public String getLaunchUri() { return null; }
        @Override public IImageDataSource getIcon(Context context) { return null; }
        @Override public String[] getSynonyms() { return new String[0]; }
    }
    /**
     * Built for the three post action types; it carries the URI and type so the handler can act on
     * them.
     */
    public static class ActionUriMenuItem implements MenuItem2 {
        private ActionButtonListener source;
        private String launchUri;
        private Action.ActionUriType actionType;

        public ActionUriMenuItem(ActionButtonListener source, String launchUri, Action.ActionUriType actionType) {
            this.source = source;
            this.launchUri = launchUri;
            this.actionType = actionType;
        }

        /**
         * Returns null when the action source is not a FeedItem.
         */
        public FeedItem getFeedItem() { return source instanceof FeedItem ? (FeedItem) source : null; }
        public Action.ActionUriType getActionType() { return actionType; }
        @Override public String getId() { return null; }
        @Override public CharSequence getDisplayText() { return null; }
        @Override public String getLaunchUri() { return launchUri; }
        @Override public IImageDataSource getIcon(Context context) { return null; }
        @Override public String[] getSynonyms() { return new String[0]; }
    }
    /**
     * Built for the RELOAD action; every getter returns null and the synonyms are empty.
     */
    public static class ActionButtonMenuItem implements MenuItem2 {
        @Override public String getId() { return null; }
        @Override public CharSequence getDisplayText() { return null; }
        @Override public String getLaunchUri() { return null; }
        @Override public IImageDataSource getIcon(Context context) { return null; }
        @Override public String[] getSynonyms() { return new String[0]; }
    }

    /**
     * Returns null until the first bind has looked up the views.
     */
    public CoreButton getSecondaryButton(){
        return secondaryButton;
    }
}
