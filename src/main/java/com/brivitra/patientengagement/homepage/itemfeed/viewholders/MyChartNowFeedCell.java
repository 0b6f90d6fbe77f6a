/*
 * Renders a MyChartNow item as a themed feed card and launches its home screen from it. bindItem
 * stores the item's now-context id and styles the header from a theme fetched through the
 * component API. It also fills the problem, department and dates, plus an optional what's-new
 * line. onLinkSelected writes that stored id onto the selected patient before launching, so
 * bindItem must run first. Without a screen reader, launching goes through a MyChartNowCellAction
 * offering four shared views. While the cell is attached to an Activity, a listener on the
 * window's shared-element reenter transition fades the text and details back in.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

import android.app.Activity;
import android.content.Context;
import android.transition.Transition;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.MyChartNowFeedItem;
import com.brivitra.patientengagement.homepage.menu.MenuItem2;

import java.lang.ref.WeakReference;

/**
 * This class represents the MyChartNow Cell in the ItemFeed.
 */

public class MyChartNowFeedCell extends FeedCell {

    private ImageView headerBackground;
    private ImageView headerStartIcon;
    private ImageView headerEndIcon;
    private CardView cardView;
    private LinearLayout details;
    private TextView primaryProblemText;
    private TextView startDateText;
    private TextView endDateText;
    private TextView whatsNewText;
    private TextView departmentText;
    private View whatsNewContainer;
    private ImageView whatsNewIcon;
    private ImageView locationIcon;
    private ImageView startDateIcon;
    private ImageView endDateIcon;
    private LinearLayout endDateContainer;
    /**
     * Registered on the Activity window's shared-element reenter transition while attached, and
     * set back to null on detach.
     */
    private FadeInTransitionListener transitionListener;
    /**
     * Now-context id from the last bound MyChartNowFeedItem, copied onto the selected patient when
     * the card is tapped; null until such an item is bound.
     */
    private String nowContextId;

    public MyChartNowFeedCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyChartNowFeedCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Looks up the card's views after FeedCell's own; bindItem, the cell action and the fade
     * listener all read these fields.
     */
    @Override
    public void initViews() {
        super.initViews();
        cardView = findViewById(R.id.wp_feed_mychart_now_cardview);
        headerBackground = findViewById(R.id.wp_feed_mychart_now_header_background);
        headerStartIcon = findViewById(R.id.wp_feed_mychart_now_header_background_start);
        headerEndIcon = findViewById(R.id.wp_feed_mychart_now_header_background_end);
        primaryProblemText = findViewById(R.id.wp_feed_mychart_now_primary_problem_text);
        details = findViewById(R.id.wp_feed_mychart_now_details);
        departmentText = findViewById(R.id.wp_feed_mychart_now_location_text);
        startDateText = findViewById(R.id.wp_feed_mychart_now_start_date_text);
        endDateText = findViewById(R.id.wp_feed_mychart_now_end_date_text);
        whatsNewContainer = findViewById(R.id.wp_feed_mychart_now_whats_new_container);
        whatsNewText = findViewById(R.id.wp_feed_mychart_now_whats_new_text);
        whatsNewIcon = findViewById(R.id.wp_feed_mychart_now_whats_new_icon);
        locationIcon = findViewById(R.id.wp_feed_mychart_now_location_icon);
        startDateIcon = findViewById(R.id.wp_feed_mychart_now_start_date_icon);
        endDateIcon = findViewById(R.id.wp_feed_mychart_now_end_date_icon);
        endDateContainer = findViewById(R.id.wp_feed_mychart_now_end_date_container);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Only an Activity context has a window to hook, so in any other context no listener is
        // created and the fade never runs.
        if (getContext() instanceof Activity) {
            transitionListener = new FadeInTransitionListener();
            ((Activity) getContext()).getWindow()
                    .getSharedElementReenterTransition().addListener(transitionListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the listener before detaching stops the window's transition from holding this
        // cell and from fading views of a detached card. The null check skips cells that were
        // attached without an Activity.
        if (getContext() instanceof Activity && transitionListener != null) {
            ((Activity) getContext()).getWindow()
                    .getSharedElementReenterTransition().removeListener(transitionListener);
            transitionListener = null;
        }

        super.onDetachedFromWindow();
    }

    @Override
    public void bindItem(AbstractFeedItem item) {
        super.bindItem(item);

        // Other item types get only FeedCell's binding and leave this card's fields, including
        // nowContextId, as they were.
        if (!(item instanceof MyChartNowFeedItem)) {
            return;
        }

        MyChartNowFeedItem mychartNowItem = (MyChartNowFeedItem) item;

        nowContextId = mychartNowItem.getNowContextId();

        // The theme is looked up by the item's now-context id. If the MyChartNow component API is
        // not registered or returns no theme, the header colors and icons are left unchanged.
        IMyChartNowComponentAPI myChartNowApi = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
        IMyChartNowComponentAPI.IMyChartNowItemFeedTheme theme = null;
        if (myChartNowApi != null) {
            theme = myChartNowApi.getItemFeedTheme(mychartNowItem.getNowContextId());
        }

        if (theme != null) {
            headerBackground.setBackgroundColor(theme.getDividerColor(getContext()));
            headerBackground.setImageDrawable(theme.getBackgroundDrawable(getContext()));
            primaryProblemText.setTextColor(theme.getHeaderColor(getContext()));
            headerStartIcon.setImageResource(theme.getAccentColor());
            headerEndIcon.setImageResource(theme.getTitleColor());
            locationIcon.setImageResource(theme.getElevation());
            startDateIcon.setImageResource(theme.getSubtitleColor());
            endDateIcon.setImageResource(theme.getCornerRadius());
        }

        // The what's-new icon is tinted with the color of the person owning the containing view
        // holder, and only when that holder, its person and a context all exist.
        if (getContainerViewHolder() != null && getContainerViewHolder().getPerson() != null && getContext() != null) {
            whatsNewIcon.setColorFilter(getContainerViewHolder().getPerson().getColor(getContext()));
        }

        primaryProblemText.setText(mychartNowItem.getEncounterReasonDisplayText());
        startDateText.setText(mychartNowItem.getStartDateDisplayText());
        endDateText.setText(mychartNowItem.getEndDateDisplayText());
        departmentText.setText(mychartNowItem.getDepartmentDisplayText());

        // A blank what's-new string hides the whole row; its text is set only on the branch that
        // shows it.
        if (StringUtils.isBlank(mychartNowItem.getWhatsNewDisplayText())) {
            whatsNewContainer.setVisibility(View.GONE);
        } else {
            whatsNewText.setText(mychartNowItem.getWhatsNewDisplayText());
            whatsNewContainer.setVisibility(View.VISIBLE);
        }

        // The end date text is always set, but its container with the icon is hidden when that
        // text is blank.
        if (StringUtils.isBlank(mychartNowItem.getEndDateDisplayText())) {
            endDateContainer.setVisibility(View.GONE);
        } else {
            endDateContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLinkSelected(Context context, final IPEPerson selectedPerson,
                               final String link,
                               final String screenTitle) {
        // Stores the bound now-context id on the patient so it is already set when the screen is
        // launched below; persons that are not patients are passed on unchanged.
        if (selectedPerson instanceof IPEPatient) {
            ((IPEPatient) selectedPerson).setNowContextId(nowContextId);
        }

        boolean accessibiltyEnabled = AccessibilityUtil.isScreenReaderActive(getContext());

        // Without a screen reader, the card opens through MyChartNowCellAction, which carries a
        // fixed launch URI and the shared views for the transition. With one, FeedCell's own
        // handling of the given link and title is used instead.
        if (!accessibiltyEnabled) {
            handleMenuAction(context, selectedPerson, new MyChartNowCellAction());
        } else {
            super.onLinkSelected(context, selectedPerson, link, screenTitle);
        }

    }

    /**
     * Menu item created by this cell, with a fixed id and launch URI, no display text or icon, an
     * empty synonym list, and the cell's views as shared elements.
     */
    public class MyChartNowCellAction implements MenuItem2 {

        /**
         * Weak so that a held action does not keep the cell and its views from being collected.
         */
        private final WeakReference cellRef;

        private MyChartNowCellAction() {
            this.cellRef = new WeakReference(MyChartNowFeedCell.this);
        }

        @Override
        public CharSequence getDisplayText() {
            return null;
        }

        /**
         * Pairs the card, header background and both header icons with their transition names.
         * Returns null instead of a partial array when the cell has been collected or any of the
         * four views is missing.
         */
        public Pair<View, String>[] getSharedElements() {
            MyChartNowFeedCell cell = (MyChartNowFeedCell) this.cellRef.get();
            return cell != null && cell.cardView != null && cell.headerBackground != null && cell.headerStartIcon != null && cell.headerEndIcon != null ? new Pair[]{new Pair(cell.cardView, "myChartNowCardExpansion"), new Pair(cell.headerBackground, "myChartNowHeaderBackgroundTransition"), new Pair(cell.headerStartIcon, "myChartNowHeaderStartImageTransition"), new Pair(cell.headerEndIcon, "myChartNowHeaderEndImageTransition")} : null;
        }

        @Override
        public String getId() {
            return "mychart_now_home_id";
        }

        @Override
        public String[] getSynonyms() {
            return new String[0];
        }

        @Override
        public IImageDataSource getIcon(Context context) {
            return null;
        }

        @Override
        public String getLaunchUri() {
            return "epichttp://MyChartNow/Home";
        }
    }

    /**
     * When the reenter transition starts, fades the problem text, details and FeedCell's action
     * buttons from 0 to full alpha over 150 ms. If any of the three is null, none is faded, and
     * the other callbacks do nothing.
     */
    private class FadeInTransitionListener implements Transition.TransitionListener {
        @Override
        public void onTransitionStart(Transition transition) {
            // Fade the problem text, details and action buttons in
            // as the shared element reenter transition starts.
            if (primaryProblemText != null && details != null && actionButtons != null) {
                primaryProblemText.setAlpha(0);
                primaryProblemText.animate().alpha(1).setDuration(150);
                details.setAlpha(0);
                details.animate().alpha(1).setDuration(150);
                actionButtons.setAlpha(0);
                actionButtons.animate().alpha(1).setDuration(150);
            }
        }

        @Override
        public void onTransitionEnd(Transition transition) {

        }

        @Override
        public void onTransitionCancel(Transition transition) {

        }

        @Override
        public void onTransitionPause(Transition transition) {

        }

        @Override
        public void onTransitionResume(Transition transition) {

        }
    }
}
