/*
 * Shows a fast-pass offer in two sections, the newly offered visit and the current visit. Each
 * section has a header, action buttons and visit details, and the cell also has a divider, a
 * loading overlay and a collapse animation. initViews must run before bindItem. bindItem resets
 * any collapse, fills each section from the FastPassFeedItem, then sets up the buttons and the
 * loading state. Taps come back through handleMenuAction, which posts the response through the
 * item stored by the last bind. A hard post shows the loading overlay, while a soft post marks the
 * item hidden and shrinks the cell to zero height.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority;
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.views.FeedActionButtonsControl;
import com.brivitra.patientengagement.homepage.itemfeed.views.FeedDisplayTextControl;
import com.brivitra.patientengagement.homepage.itemfeed.views.FeedVisitDetailsControl;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.Action;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FastPassFeedItem;
import com.brivitra.patientengagement.homepage.menu.MenuItem2;

public class FastPassFeedCell extends FeedCell {

    /**
     * Item from the last bind. handleMenuAction posts responses through it, so a FastPassFeedItem
     * must be bound before a HARD_POST or SOFT_POST arrives.
     */
    private FastPassFeedItem fastPassItem;
    /**
     * Kept so that a rebind can cancel a collapse still running from a soft post.
     */
    private ValueAnimator collapseAnimator;

    private TextView newOfferHeader;
    private FeedActionButtonsControl newOfferButtons;
    private FeedVisitDetailsControl newOfferVisitDetails;

    private TextView currentHeader;
    private FeedActionButtonsControl currentButtons;
    private FeedVisitDetailsControl currentVisitDetails;

    /**
     * Overlay shown while a response post is pending. It is hidden by hideLoading, or by a rebind
     * once no request is in flight.
     */
    private View loadingContainer;

    private View divider;

    public FastPassFeedCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FastPassFeedCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initViews() {
        super.initViews();

        // Both containers hold buttons and visit-details views with the same ids, so each lookup
        // is scoped to its own container to get two separate instances.
        LinearLayout newOfferContainer = (LinearLayout) findViewById(R.id.wp_new_offer_container);
        newOfferHeader = (TextView) newOfferContainer.findViewById(R.id.wp_new_offer_header);
        newOfferButtons = (FeedActionButtonsControl) newOfferContainer.findViewById(R.id.wp_feed_buttons_control);
        newOfferVisitDetails = (FeedVisitDetailsControl) newOfferContainer.findViewById(R.id.wp_hmp_visit_display);

        LinearLayout currentContainer = (LinearLayout) findViewById(R.id.wp_current_container);
        currentHeader = (TextView) currentContainer.findViewById(R.id.wp_current_header);
        currentButtons = (FeedActionButtonsControl) currentContainer.findViewById(R.id.wp_feed_buttons_control);
        currentVisitDetails = (FeedVisitDetailsControl) currentContainer.findViewById(R.id.wp_hmp_visit_display);

        loadingContainer = findViewById(R.id.wp_loading_container);

        divider = findViewById(R.id.wp_fast_pass_divider);
    }

    /**
     * The actions are split across the two sections only when the offer is ACTIVE and an existing
     * appointment is present. In that case the new-offer buttons get just the primary action and
     * the current buttons get just the secondary one. Otherwise the new-offer buttons are bound to
     * the item itself and the current buttons are hidden.
     */
    private void configureButtons(final FastPassFeedItem feedItem) {
        if (feedItem.getOfferStatus() == FastPassFeedItem.OfferStatus.ACTIVE &&
                (feedItem.getOfferStatus() != FastPassFeedItem.OfferStatus.ACTIVE || feedItem.getExistingAppointment() != null)) {
            newOfferButtons.bind(new FeedActionButtonsControl.ActionButtonListener() {
                @Override
                public Action getPrimaryAction() {
                    return feedItem.getPrimaryAction();
                }

                @Override
                public Action getSecondaryAction() {
                    return null;
                }

                @Override
                public Action getTertiaryAction() {
                    return null;
                }
            }, (feedItem.getCareEverywhereInformation() != null) ?
                    feedItem.getCareEverywhereInformation()._organizationId : null, getContainerViewHolder().getPerson(), this, feedItem, false);

            currentButtons.bind(new FeedActionButtonsControl.ActionButtonListener() {
                @Override
                public Action getPrimaryAction() {
                    return null;
                }

                @Override
                public Action getSecondaryAction() {
                    return feedItem.getSecondaryAction();
                }

                @Override
                public Action getTertiaryAction() {
                    return null;
                }
            }, (feedItem.getCareEverywhereInformation() != null) ?
                    feedItem.getCareEverywhereInformation()._organizationId : null, getContainerViewHolder().getPerson(), this, feedItem, false);

            // Gives the current section's single button secondary priority and a neutral tone.
            currentButtons.getSecondaryButton().setPriority(ButtonPriority.SECONDARY);
            currentButtons.getSecondaryButton().setTone(ButtonTone.NEUTRAL);

            // Needed because the else branch sets these buttons to GONE, and a cell bound through
            // that branch earlier would keep them hidden.
            currentButtons.setVisibility(VISIBLE);
        } else {
            newOfferButtons.bind(feedItem, (feedItem.getCareEverywhereInformation() != null) ?
                    feedItem.getCareEverywhereInformation()._organizationId : null, getContainerViewHolder().getPerson(), this, feedItem, false);
            currentButtons.setVisibility(GONE);
        }
    }

    private void showLoading() {
        loadingContainer.setVisibility(VISIBLE);
    }

    /**
     * Only ActionUriMenuItem taps are handled. Any other menu item is ignored here, whereas
     * FeedCell forwards it.
     */
    @Override
    public void handleMenuAction(Context context, IPEPerson person, MenuItem2 action) {
        if (action instanceof FeedActionButtonsControl.ActionUriMenuItem) {
            FeedActionButtonsControl.ActionUriMenuItem buttonInfo = (FeedActionButtonsControl.ActionUriMenuItem) action;
            switch (buttonInfo.getActionType()) {
                // Delegates to FeedCell, which asks the feed view to perform the item action.
                case INVISIBLE_POST:
                    super.handleMenuAction(context, person, action);
                    break;
                // The overlay stays up until hideLoading runs or a rebind finds no request in
                // flight.
                case HARD_POST:
                    showLoading();
                    fastPassItem.respondToOffer(context, person, buttonInfo.getLaunchUri(), getContainerViewHolder().getResponseListener());
                    break;
                // Marking the item hidden makes every later bind keep the cell GONE, so it does
                // not reappear after the collapse.
                case SOFT_POST:
                    fastPassItem.respondToOffer(context, person, buttonInfo.getLaunchUri(), getContainerViewHolder().getResponseListener());
                    fastPassItem.setHidden(true);
                    animateCollapse();
                    break;
            }
        }
    }

    /**
     * Animates the layout height from the current height down to 0 px over 300 ms, rewriting it on
     * each frame. The cell is made INVISIBLE first so its contents do not show while it shrinks,
     * and it becomes GONE when the animation ends.
     */
    private void animateCollapse() {
        setVisibility(INVISIBLE);

        collapseAnimator = ValueAnimator.ofInt(getHeight(), 0);
        collapseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                layoutParams.height = value.intValue();
                setLayoutParams(layoutParams);
            }
        });
        collapseAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Also runs when bindItem cancels the animation, because ValueAnimator.cancel
                // notifies onAnimationEnd.
                setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        collapseAnimator.setDuration(300);
        collapseAnimator.start();
    }

    @Override
    public void bindItem(AbstractFeedItem item) {
        // Runs first, so the steps below can override the text, the description and the buttons
        // that FeedCell sets.
        super.bindItem(item);

        if (!(item instanceof FastPassFeedItem)) {
            return;
        } else {
            fastPassItem = (FastPassFeedItem) item;
        }

        // Cancelling fires onAnimationEnd, which sets GONE, so the cancel must come before the
        // visibility is chosen below.
        if (collapseAnimator != null && collapseAnimator.isRunning()) {
            collapseAnimator.cancel();
        }

        collapseAnimator = null;

        // A collapse leaves a fixed pixel height, down to 0, in the layout params. Restoring
        // WRAP_CONTENT lets the cell size to its content again.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        setLayoutParams(layoutParams);

        // An item that was soft-posted stays hidden on every later bind.
        if (fastPassItem.isHidden()) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }

        newOfferHeader.setText(fastPassItem.getNewHeaderDisplayText());
        newOfferHeader.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));

        // The current-visit header is hidden when the existing header text is blank.
        if (StringUtils.isBlank(fastPassItem.getExistingHeaderDisplayText())) {
            currentHeader.setVisibility(GONE);
        } else {
            currentHeader.setVisibility(VISIBLE);
            currentHeader.setText(fastPassItem.getExistingHeaderDisplayText());
            currentHeader.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        }

        displayText.setDisplayAndSubtext(fastPassItem.getHeaderDisplayText(), fastPassItem.getDetailsDisplayText());

        // SUCCESS uses the success style. FAILURE uses neutral while the offer is still ACTIVE and
        // warning otherwise. Every other status is neutral.
        switch (fastPassItem.getPostResponseStatus()) {
            case SUCCESS:
                displayText.setStyle(FeedDisplayTextControl.HeaderStyle.SUCCESS);
                break;
            case FAILURE:
                if (fastPassItem.getOfferStatus() == FastPassFeedItem.OfferStatus.ACTIVE) {
                    displayText.setStyle(FeedDisplayTextControl.HeaderStyle.NEUTRAL);
                } else {
                    displayText.setStyle(FeedDisplayTextControl.HeaderStyle.WARNING);
                }
                break;
            default:
                displayText.setStyle(FeedDisplayTextControl.HeaderStyle.NEUTRAL);
                break;
        }

        // The offered visit's date and time take the positive-button color, and the existing visit
        // below takes the tint color.
        if (fastPassItem.getOfferedAppointment() != null) {
            newOfferVisitDetails.setVisibility(VISIBLE);
            newOfferVisitDetails.setAppointment(fastPassItem.getOfferedAppointment());
            int color = ContextProvider.getInstance().getOrganizationContext().getOrganization().getTheme().
                    getBrandedColor(getContext(), IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR);
            newOfferVisitDetails.setVerticalDateStackTextColor(color);
            newOfferVisitDetails.setTimeTextColor(color);

            // Called after setAppointment, so the form that includes the year replaces the plain
            // one.
            if (fastPassItem.shouldForceYear()) {
                newOfferVisitDetails.setAppointmentWithYear(fastPassItem.getOfferedAppointment());
            }
        } else {
            newOfferVisitDetails.setVisibility(GONE);
        }

        if (fastPassItem.getExistingAppointment() != null) {
            currentVisitDetails.setVisibility(VISIBLE);
            currentVisitDetails.setAppointment(fastPassItem.getExistingAppointment());
            int color = ContextProvider.getInstance().getOrganizationContext().getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);
            currentVisitDetails.setVerticalDateStackTextColor(color);
            currentVisitDetails.setTimeTextColor(color);

            if (fastPassItem.shouldForceYear()) {
                currentVisitDetails.setAppointmentWithYear(fastPassItem.getExistingAppointment());
            }

        } else {
            currentVisitDetails.setVisibility(GONE);
        }

        // Shown only when both an offered and an existing appointment are present.
        divider.setVisibility((fastPassItem.getOfferedAppointment() != null && fastPassItem.getExistingAppointment() != null) ? VISIBLE : GONE);

        // With blank item text, the cell carries one combined description: the display string, the
        // subtext, both accessible texts, then the description set earlier. Otherwise the cell
        // keeps its description, and each visit-details view becomes focusable with its own
        // description.
        if (StringUtils.isBlank(fastPassItem.getDisplayText())) {
            setContentDescription(displayText.getDisplayStringTextView().getText() +
                    "\n" + displayText.getSubtextTextView().getText() +
                    "\n" + fastPassItem.getNewAccessibleText() +
                    "\n" + fastPassItem.getExistingAccessibleText() +
                    "\n" + getContentDescription());
        } else {
            setContentDescription(getContentDescription());
            newOfferVisitDetails.setFocusable(true);
            newOfferVisitDetails.setContentDescription(fastPassItem.getNewAccessibleText());
            currentVisitDetails.setFocusable(true);
            currentVisitDetails.setContentDescription(fastPassItem.getExistingAccessibleText());
        }

        // Runs after the sections are filled, and reads the offer status and the existing
        // appointment to choose the button layout.
        configureButtons(fastPassItem);

        // A rebind while a response post is pending keeps the overlay up. Otherwise any overlay
        // left from an earlier hard post is cleared.
        if (fastPassItem.isPostRequestInFlight()) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    /**
     * Public, unlike showLoading, so it can be called from outside this cell.
     */
    public void hideLoading() {
        loadingContainer.setVisibility(GONE);
    }
}
