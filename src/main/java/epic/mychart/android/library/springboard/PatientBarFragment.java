/*
 * Builds and maintains a horizontal bar of patient tabs, one per PatientAccess copied from the
 * Session when the fragment is created, and lets the user switch the active patient by tapping a
 * tab. onCreateView restores the saved selection, sizes and inflates the tabs, and tags each tab
 * with its patient index and a PatientTabHolder, which later lookups read back. Selecting a tab
 * calls Session.switchUser, notifies the host through PatientSelectionListener, then restyles the
 * old and new tabs and records the new index in _ptIndex. While resumed, the fragment listens to
 * AlertManager and refreshes every tab's badge count and accessibility text when alerts arrive.
 */
package epic.mychart.android.library.springboard;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.alerts.AlertType;
import epic.mychart.android.library.alerts.AlertHelper;
import epic.mychart.android.library.alerts.models.BaseAlert;
import epic.mychart.android.library.customobjects.AvatarDrawable;
import epic.mychart.android.library.fragments.HostedFragment;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.general.PatientDisplayNames;
import epic.mychart.android.library.utilities.ActivityUtil;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.Session;

import java.util.ArrayList;
import java.util.List;

/**
 * A Fragment that shows a tab for each patient access in the session.
 */
@Keep
public class PatientBarFragment extends HostedFragment implements View.OnClickListener, AlertManager.AlertsListener {

    /**
     * Bundle key under which onSaveInstanceState stores the selected patient index and
     * restoreState reads it back.
     */
    private static final String KEY_STATE_PATIENTINDEX = ".springboard.WPBarFragment#_ptIndex";
    /**
     * Snapshot of the session's patient accesses, taken when the fragment is constructed. The
     * ArrayList copy means later additions or removals in Session are not seen here, while
     * didChangePatientNickname writes nickname updates into these same elements.
     */
    private final ArrayList<PatientAccess> _patients = new ArrayList<>(Session.getPatientAccesses());
    /**
     * Index of the selected patient. Tabs are added in patient order, so this is also the child
     * position of the selected tab inside _bar, which markActiveTab relies on to find the old tab.
     */
    private int _ptIndex = 0;
    /**
     * Read from a resource boolean in onCreateView; when true, the scroll view is moved to its
     * right end after layout.
     */
    private boolean _rightToLeft;

    /**
     * Holds one tab per patient and is null until onCreateView runs, which is why the alert and
     * image callbacks check it.
     */
    private ViewGroup _bar;
    private HorizontalScrollView _scrollView;

    /**
     * Host activity, set in onAttach and cleared in onDetach; onClick ignores taps while it is
     * null.
     */
    private PatientSelectionListener _listener;

    /**
     * Switches the interface to the patient at the provided index.
     * If the index matches the current patient, this method takes no action.
     * @param index Index of the patient we want to switch to.
     */
    public void switchToPatientAtIndex(int index) {
        // The loop has no break, so if several children carried the same index the last one would
        // win. When none matches, vTab stays null and markActiveTab only deselects the old tab and
        // records the new index.
        View vTab = null;
        // Match by the patient index tag associated with each view rather than the
        // position within the child list.
        for (int i = 0; i < _bar.getChildCount(); i++) {
            View v = _bar.getChildAt(i);
            Object vIndex = v.getTag(R.id.wp_key_tag_patientindex);
            // equals autoboxes the int index to Integer, so it matches the Integer tag set in
            // addPatientTabs; a tag of any other type never matches.
            if (vIndex != null && vIndex.equals(index)) {
                vTab = v;
            }
        }
        switchToPatientAtIndex(vTab, index);
    }

    private void switchToPatientAtIndex(View viewToClick, int index) {
        // Reselecting the current patient does nothing, so neither the session nor the host is
        // told of a switch.
        if (index != _ptIndex) {
            // The session switches first so the listener sees the new user. markActiveTab runs
            // last because it reads the old _ptIndex to find the tab to deselect before
            // overwriting it.
            Session.switchUser(getContext(), index);
            _listener.onPatientSelected(_patients, index);
            markActiveTab(viewToClick, index);
        }
    }

    private HorizontalScrollView getScrollView() {
        return _scrollView;
    }

    private int getPtIndex() {
        return _ptIndex;
    }

    /**
     * Builds the MyChart Patient bar
     * @param inflater Inflater
     * @param container Container view
     * @param patientAccesses List of PatientAccess's logged into MyChart
     * @param currentPt Index of the currently selected patient
     * @param tabWidth Width of each MyChart Patient tab
     */
    private void addPatientTabs(final LayoutInflater inflater, final ViewGroup container, final ArrayList<PatientAccess> patientAccesses,
                                int currentPt, final int tabWidth) {
        // Counts tabs as they are added and becomes each tab's patient index tag, so tags run 0,
        // 1, 2, and so on in list order.
        int patientCounter = 0;
        for (PatientAccess acc : patientAccesses) {
            // First inflate the layout to create the "pill"
            View v = inflater.inflate(R.layout.wp_spr_main_bar_item_fragment, container, false);
            // The index tag lets later lookups find a tab by patient rather than by child
            // position.
            v.setTag(R.id.wp_key_tag_patientindex, patientCounter);
            // Every tab gets the same width, computed by the caller from the screen width and the
            // patient count.
            v.getLayoutParams().width = tabWidth;
            // Constructing the holder also stores it in the view's viewholder tag, so
            // markActiveTab and getViewHolder can fetch it later.
            PatientTabHolder vHolder = new PatientTabHolder(v);

            // Without a current theme, the indicator and Now icon keep their layout colors.
            IPETheme currTheme = ContextProvider.getCurrentTheme();
            if (currTheme != null) {
                vHolder.indicator.setBackgroundColor(currTheme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
            }

            // For "me" patient accesses, set the nickname
            if (patientCounter == 0 && !Session.isSelfAccount() && !(acc.hasAllowedServiceAreas())) {
                vHolder.textView.setText(R.string.wp_fragment_bar_me);
            } else if (acc.hasAllowedServiceAreas()) {
                vHolder.textView.setText(PatientDisplayNames.getRefusalText(getContext(), acc, true));
            } else {
                vHolder.textView.setText(acc.getNickname());
            }

            // Load the patient's image
            boolean isCurrentPt = patientCounter == _ptIndex;
            // The selected tab gets a full-color avatar, the expand animation and a background
            // tinted from the account color. The others get a desaturated avatar, the contract
            // animation and no background.
            if (isCurrentPt) {
                setPatientImage(vHolder, acc, true);
                expandPtImage(vHolder);
                selectBackground(vHolder, ActivityUtil.getAccountColor(getContext(), acc.getAccountId()));
            } else {
                setPatientImage(vHolder, acc, false);
                contractPtImage(vHolder);
                unselectBackground(vHolder);
            }

            IMyChartNowComponentAPI nowAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
            if (currTheme != null) {
                vHolder.nowIcon.setColorFilter(currTheme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
            }
            // The icon appears only when the patient has a non-blank Now context id and the
            // MyChartNow API lookup returned non-null. Otherwise the icon and its end spacer are
            // GONE, so they take no space.
            if (!StringUtils.isBlank(acc.getNowContextId()) && nowAPI != null) {
                int newRecipesCount = nowAPI.getUnreadCount(acc.getNowContextId());
                vHolder.nowIcon.setImageResource(newRecipesCount);
                vHolder.nowIcon.setVisibility(View.VISIBLE);
                vHolder.nowEndSpacer.setVisibility(View.VISIBLE);
            } else {
                vHolder.nowIcon.setVisibility(View.GONE);
                vHolder.nowEndSpacer.setVisibility(View.GONE);
            }
            // Shift the notification badge past the end edge by a third of its width.
            RelativeLayout.LayoutParams notificationParams = ((RelativeLayout.LayoutParams)vHolder.notificationBadge.getLayoutParams());
            // For example, a badge 30 px wide gets a margin end of -10 px, so a third of it hangs
            // past the tab's end edge.
            notificationParams.setMarginEnd(-(notificationParams.width / 3));
            vHolder.notificationBadge.setLayoutParams(notificationParams);

            // Add the listener and configure the view
            v.setOnClickListener(this);
            // Tabs are appended in patient order, so child position equals the index tag as long
            // as the container started empty; onAlertsUpdated and markActiveTab depend on that.
            container.addView(v);
            // The first badge is computed from the whole list returned by AlertManager;
            // onAlertsUpdated later recomputes each tab from alerts filtered by its patient index.
            List<BaseAlert> alerts = AlertManager.getInstance().getAllAlerts();
            displayAlerts(vHolder, alerts);
            updateAccessibilityText(v, vHolder, getAlertBadgeNumber(alerts));

            patientCounter++;
        }
        // Because currentPt equals _ptIndex here, markActiveTab skips the deselect branch. It only
        // restyles the selected tab with ActivityUtil.getPatientColor, scrolls toward it and
        // reassigns the index.
        markActiveTab(container.getChildAt(currentPt), currentPt);
    }

    /**
     * Method to position the current patient bar tab at the center of the scrollview
     * @param scrollView a reference to the HorizontalScrollView container
     * @param child the PatientTabHolder rootview which we want to position the scrollview to
     */
    private void centerScrollViewToChild(HorizontalScrollView scrollView, View child) {
        // Scrolls so the child's center lines up with the viewport's center. For example, child
        // left 600, width 200 and scroll view width 400 give 600 + (200 - 400) / 2 = 500, which
        // puts the child's center at 700 = 500 + 400 / 2.
        int scrollAmount = (child.getLeft() + (child.getWidth() - scrollView.getWidth()) / 2);
        // A child near the start would need a negative offset; for example, left 0, width 200 and
        // viewport 400 give -100, which is clamped to 0.
        if (scrollAmount < 0) {
            scrollAmount = 0;
        }
        scrollView.smoothScrollTo(scrollAmount, 0);
    }

    private void contractPtImage(PatientTabHolder holder) {
        Animation contract = AnimationUtils.loadAnimation(getContext(), R.anim.wp_contract);
        // Fill-after keeps the final shrunken frame once the animation ends instead of snapping
        // back to the layout size.
        contract.setFillEnabled(true);
        contract.setFillAfter(true);
        holder.patientImage.startAnimation(contract);
    }

    private void displayAlerts(PatientTabHolder holder, List<BaseAlert> alerts) {
        AlertHelper.removeDismissed(alerts);

        int alertCount = getAlertBadgeNumber(alerts);
        if (alertCount > 0) {
            // Formats the count with the locale from LocaleUtil.getFormatterJavaLocale rather than
            // the default locale.
            holder.notificationBadge.setText(String.format(LocaleUtil.getFormatterJavaLocale(), "%1$d", alertCount));
            holder.notificationBadge.setVisibility(View.VISIBLE);
        } else {
            // Hide the badge but keep its space in the layout.
            holder.notificationBadge.setVisibility(View.INVISIBLE);
        }
    }

    private void expandPtImage(PatientTabHolder holder) {
        Animation expand = AnimationUtils.loadAnimation(getContext(), R.anim.wp_expand);
        expand.setFillEnabled(true);
        expand.setFillAfter(true);
        // An OvershootInterpolator with tension 4 runs past the end scale and settles back, a
        // stronger bounce than the default tension of 2.
        expand.setInterpolator(new OvershootInterpolator(4));
        holder.patientImage.startAnimation(expand);
    }

    /**
     * Computes the tab badge number. Take UPCOMING_APPOINTMENT with count 2, TELEMEDICINE with
     * count 1, two ordinary billing alerts, one NEW_INSURANCE_INVOICE billing alert and one
     * suppressed alert. The loop sums 2 + 1 = 3, dropping telemedicine because appointments exist
     * leaves 2, and adding one for billing and one for the invoice gives 4.
     */
    private int getAlertBadgeNumber(List<BaseAlert> alerts) {
        int alertCount = 0;
        // A null or empty list yields 0.
        if (alerts != null && !alerts.isEmpty()) {
            int telemedicineAlertsCount = 0;
            int upcomingAppointmentAlertsCount = 0;
            boolean shouldAddBillingAlert = false;
            boolean shouldAddNewInsuranceInvoiceAlert = false;
            for (BaseAlert alert : alerts) {
                // Ignore proxy access expiration and suppressed alerts in the alert count.
                if (alert.getAlertType().equals(AlertType.PROXY_ACCESS_EXPIRATION) || alert.isSuppressed()) {
                    continue;
                }

                // Billing alerts set flags instead of adding their counts, so any number of them
                // adds at most 2 to the total: one generic and one invoice.
                if (alert.isBillingAlert()) {
                    // Only want to add one generic billing alert to the alert count.
                    // Any billing alert that is a NewInsuranceInvoice is counted separately.
                    if(alert.getAlertType() == AlertType.NEW_INSURANCE_INVOICE) {
                        shouldAddNewInsuranceInvoiceAlert = true;
                    } else {
                        shouldAddBillingAlert = true;
                    }
                    continue;
                }

                // UpdateNotificationPreferences alerts do not contribute to the alert count.
                if (alert.getAlertType().equals(AlertType.UPDATE_NOTIFICATION_PREFERENCES)) {
                    continue;
                }

                // A count of -1 is counted as a single alert.
                int thisAlertCount = alert.getCount();
                if (thisAlertCount == -1) {
                    thisAlertCount = 1;
                }

                // Telemedicine and appointment counts are tracked on their own while also being
                // added to the total, so they can be compared and subtracted below.
                if (alert.getAlertType().equals(AlertType.TELEMEDICINE)) {
                    telemedicineAlertsCount += thisAlertCount;
                }
                if (alert.getAlertType().equals(AlertType.UPCOMING_APPOINTMENT)) {
                    upcomingAppointmentAlertsCount += thisAlertCount;
                }
                alertCount += thisAlertCount;
            }

            // Exclude Telemedicine alerts when there are Upcoming Appointment alerts present.
            if (upcomingAppointmentAlertsCount > 0 && telemedicineAlertsCount > 0) {
                // Subtracting the tracked telemedicine sum removes exactly what the loop added for
                // those alerts; without appointment alerts they stay in the total.
                alertCount -= telemedicineAlertsCount;
            }

            if(shouldAddBillingAlert) {
                alertCount++;
            }
            if(shouldAddNewInsuranceInvoiceAlert) {
                alertCount++;
            }
        }

        return alertCount;
    }

    /**
     * Returns null when the bar has not been built or when no child carries an Integer tag equal
     * to index.
     */
    private View getViewForPatientIndex(int index) {
        if (_bar != null) {
            // Match children by their patient index tag
            for (int i = 0; i < _bar.getChildCount(); i++) {
                Object vIndex = _bar.getChildAt(i).getTag(R.id.wp_key_tag_patientindex);
                if (vIndex != null && vIndex instanceof Integer && ((Integer)vIndex) == index) {
                    return _bar.getChildAt(i);
                }
            }
        }
        return null;
    }

    /**
     * Reuses the holder cached in the viewholder tag. A newly built holder registers itself in
     * that tag, so later calls get the same instance.
     */
    private PatientTabHolder getViewHolder(View v) {
        PatientTabHolder holder = (PatientTabHolder)v.getTag(R.id.wp_key_tag_viewholder);
        if (holder == null) {
            holder = new PatientTabHolder(v);
        }
        return holder;
    }

    /**
     * Caches the child views of one tab. Its constructor stores the holder on the root view under
     * wp_key_tag_viewholder, which markActiveTab casts back and dereferences directly, so every
     * tab must be wrapped in one before it is activated or deactivated.
     */
    private class PatientTabHolder {
        final View rootView;
        final TextView textView;
        final View indicator;
        final ImageView patientImage;
        final TextView notificationBadge;
        final View foreground;
        final ImageView nowIcon;
        final View nowEndSpacer;

        PatientTabHolder(View rootView) {
            this.rootView = rootView;
            textView = (TextView)rootView.findViewById(R.id.wp_fragment_main_bar_item_text);
            indicator = rootView.findViewById(R.id.wp_fragment_main_bar_item_indicator);
            patientImage = (ImageView)rootView.findViewById(R.id.wp_fragment_main_bar_item_pt);
            notificationBadge = (TextView)rootView.findViewById(R.id.wp_fragment_main_bar_item_notification);
            foreground = rootView.findViewById(R.id.wp_fragment_main_bar_item_foreground);
            nowIcon = rootView.findViewById(R.id.wp_fragment_main_bar_item_now_icon);
            nowEndSpacer = rootView.findViewById(R.id.wp_fragment_main_bar_item_now_end_spacer);

            rootView.setTag(R.id.wp_key_tag_viewholder, this);
        }
    }

    /**
     * Create a new instance of PatientBarFragment
     * @return Newly constructed PatientBarFragment
     */
    public static PatientBarFragment newInstance() {
        // The fragment takes no arguments; its patients come from the Session snapshot in the
        // field initializer.
        return new PatientBarFragment();
    }

    /**
     * Pull any relevant values if present in the savedInstanceState
     * @param savedInstanceState The Bundle of data to pull values from
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // A missing key keeps the current _ptIndex, which is 0 for a new instance, as the
            // default.
            _ptIndex = savedInstanceState.getInt(KEY_STATE_PATIENTINDEX, _ptIndex);
        }
    }

    /**
     * When index differs from the stored selection, the old tab, found by child position _ptIndex,
     * loses its indicator, shrinks, gets a desaturated avatar and loses its background. Then the
     * new tab, if given, is colored with the patient color, centered and expanded. _ptIndex is
     * updated last so the first step still sees the old value.
     */
    private void markActiveTab(View viewToClick, int index) {
        if (index != getPtIndex()) {
            View oldView = _bar.getChildAt(getPtIndex());
            PatientTabHolder holder = (PatientTabHolder)oldView.getTag(R.id.wp_key_tag_viewholder);
            holder.indicator.setVisibility(View.INVISIBLE);
            contractPtImage(holder);
            // Replaces the drawable with a freshly built, desaturated avatar rather than filtering
            // the existing one.
            setPatientImage(holder, Session.getPatientAccess(getPtIndex()), false);
            unselectBackground(holder);
        }

        if (viewToClick != null) {
            PatientTabHolder holder = (PatientTabHolder)viewToClick.getTag(R.id.wp_key_tag_viewholder);
            int color = ActivityUtil.getPatientColor(viewToClick.getContext(), index);
            holder.indicator.setBackgroundColor(color);
            holder.indicator.setVisibility(View.VISIBLE);
            centerScrollViewToChild(_scrollView, holder.rootView);
            expandPtImage(holder);
            selectBackground(holder, color);

            // Clear the color filter on the selected patient's image.
            ((AvatarDrawable)holder.patientImage.getDrawable()).setImageColorFilter(null);
        }

        // Assigned even when viewToClick is null, so the selection moves even if no tab was found.
        _ptIndex = index;
    }

    private void selectBackground(PatientTabHolder holder, int color) {
        Resources r = getContext().getResources();
        // The alpha comes from an integer resource and is combined with the given color by
        // ActivityUtil.getAlphaColor for a translucent overlay on the foreground view.
        int alpha = r.getInteger(R.integer.wp_fragment_bar_pt_selected_alpha);
        int newColor = ActivityUtil.getAlphaColor(alpha, color);
        ColorDrawable colorBG = new ColorDrawable(newColor);

        holder.foreground.setBackground(colorBG);
    }

    private void setPatientImage(PatientTabHolder holder, PatientAccess acc, boolean isSelected) {
        // A new AvatarDrawable is built on each call; only the unselected path sets a filter on
        // it.
        final AvatarDrawable patientAvatarDrawable = ActivityUtil.getPatientAvatar(getContext(), acc, null);

        if (!isSelected) {
            ColorMatrix cm = new ColorMatrix();
            if (patientAvatarDrawable.getImage() != null) {
                // Saturation 0 turns the avatar image grayscale; avatars with no image get no
                // filter.
                cm.setSaturation(0);
                ColorFilter filter = new ColorMatrixColorFilter(cm);
                patientAvatarDrawable.setImageColorFilter(filter);
            }
        }

        holder.patientImage.setImageDrawable(patientAvatarDrawable);
    }

    private void unselectBackground(PatientTabHolder holder) {
        // Removing the background drops the selected tint overlay.
        holder.foreground.setBackground(null);
    }

    private void updateAccessibilityText(final View itemView, final PatientTabHolder holder, final int unreadCount) {
        // Setting a delegate replaces any earlier one on the tab, so calling this again after
        // alerts update swaps in the new unread count.
        ViewCompat.setAccessibilityDelegate(itemView, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // The text is built when accessibility services request node info, so the selected
                // state is read fresh from getPtIndex at that moment, while unreadCount stays
                // fixed from when the delegate was set.
                Object vIndex = itemView.getTag(R.id.wp_key_tag_patientindex);
                String accessibilityText;

                // The first tab reads as the myrecord string when the account is not a self
                // account and the current session patient has no allowed service areas; other tabs
                // use the subject string filled with the tab's visible label.
                if (vIndex.equals(0) && !Session.isSelfAccount() && !Session.getCurrentPatientAccess().hasAllowedServiceAreas()) {
                    accessibilityText = getString(R.string.wp_springboard_patientbar_myrecord_accessibility_text);
                } else {
                    accessibilityText = getString(R.string.wp_springboard_patientbar_subject_accessibility_text, holder.textView.getText().toString());
                }

                if (vIndex.equals(getPtIndex())) {
                    // Puts the selected text on its own line ahead of the label, so the order is
                    // selected state, then label, then notifications.
                    accessibilityText = getString(R.string.wp_generic_selected_accessibility_text) + "\n" + accessibilityText;
                }

                // Adds new notification text if alerts greater than 0, or a generic text if the count is -1
                if (unreadCount > 0) {
                    // Uses the plural resource so the count picks the matching quantity form, such
                    // as 1 versus 3.
                    accessibilityText = accessibilityText + "\n" + getContext().getResources()
                            .getQuantityString(R.plurals.wp_springboard_new_notifications_accessibility_text, unreadCount, unreadCount);
                } else if (unreadCount == -1) {
                    accessibilityText = accessibilityText + "\n" + getString(R.string.wp_springboard_new_notifications_no_count_accessibility_text);
                }

                info.setContentDescription(accessibilityText);
            }
        });
    }

    /**
     * Only recolors the indicator of the matching tab, and only when the index is in range of both
     * the fragment snapshot and the live session; background and avatar are left unchanged.
     */
    public void didChangePatientColor(int patientIndex) {
        if (_patients.size() > patientIndex && Session.getPatientAccessCount() > patientIndex) {
            View v = getViewForPatientIndex(patientIndex);
            if (v != null) {
                PatientTabHolder holder = getViewHolder(v);
                int color = ActivityUtil.getPatientColor(v.getContext(), patientIndex);
                holder.indicator.setBackgroundColor(color);
            }
        }
    }

    public void didChangePatientImage(int patientIndex) {
        // Selection is judged against _ptIndex, so the selected tab keeps a full-color avatar and
        // any other tab gets a grayscale one.
        if (_bar != null && _patients.size() > patientIndex) {
            View v = getViewForPatientIndex(patientIndex);
            if (v != null) {
                PatientTabHolder holder = getViewHolder(v);
                PatientAccess pAccess = _patients.get(patientIndex);
                setPatientImage(holder, pAccess, patientIndex == getPtIndex());
            }
        }
    }

    public void didChangePatientNickname(int patientIndex) {
        // The snapshot's nickname is updated only when the index is in range of both lists; the
        // tab lookup below runs regardless and yields null when no tab has that index.
        if (_patients.size() > patientIndex && Session.getPatientAccessCount() > patientIndex) {
            _patients.get(patientIndex).setNickname(Session.getPatientNickname(patientIndex));
        }

        View v = getViewForPatientIndex(patientIndex);
        if (v != null) {
            PatientTabHolder holder = getViewHolder(v);
            PatientAccess acc = Session.getPatientAccess(patientIndex);
            // Same three-way label rule as addPatientTabs, but reading the access and nickname
            // from Session.
            if (patientIndex == 0 && !Session.isSelfAccount() && !acc.hasAllowedServiceAreas()) {
                holder.textView.setText(R.string.wp_fragment_bar_me);
            } else if (acc.hasAllowedServiceAreas()) {
                holder.textView.setText(PatientDisplayNames.getRefusalText(getContext(), acc, true));
            } else {
                holder.textView.setText(Session.getPatientNickname(patientIndex));
            }
        }
    }

    @Override
    public void onAlertsFailed(PatientAccess patientAccess) {
        // no-op for failure.
    }

    @Override
    public void onAlertsUpdated(PatientAccess patientAccess, List<BaseAlert> newAlerts) {
        // Ignores the patient and alerts passed in, reading the full list from AlertManager and
        // splitting it per tab.
        List<BaseAlert> alerts = AlertManager.getInstance().getAllAlerts();

        // There is nothing to update before onCreateView has built the tabs, or when no tabs
        // exist.
        if (_bar == null || _bar.getChildCount() <= 0) {
            return;
        }

        for (int ii = 0; ii < _bar.getChildCount(); ii++) {
            View v = _bar.getChildAt(ii);

            PatientTabHolder holder = getViewHolder(v);

            List<BaseAlert> alertsToDisplay = new ArrayList<>();
            for (BaseAlert a : alerts) {
                // Matches alerts by child position ii, which equals the patient index because tabs
                // were added in order.
                if (a.getPatientIndex() == ii) {
                    alertsToDisplay.add(a);
                }
            }

            displayAlerts(holder, alertsToDisplay);
            updateAccessibilityText(v, holder, getAlertBadgeNumber(alertsToDisplay));
        }
    }

    /**
     * Received when the fragment is attached to the Activity. Tests to ensure that
     * the Fragment's host implements the callback interface
     *
     * @param context The {@link Context} that this fragment is attached to
     * @throws ClassCastException If the context does not implement the callback interface correctly
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Throwing here makes a host without the interface fail at attach time rather than on the
        // first tap.
        if (!(context instanceof PatientSelectionListener)) {
            throw new ClassCastException(context.toString() + " must implement " + PatientSelectionListener.class.getName());
        } else {
            _listener = (PatientSelectionListener)context;
        }
    }

    @Override
    public void onClick(View v) {
        // Only taps on a tab root are handled; this fragment is the click listener of every tab
        // set up in addPatientTabs.
        if (_listener != null && v.getId() == R.id.wp_fragment_main_bar_item_root) {
            // Index tags are Integer; a tab without one is skipped.
            Integer index = (Integer)v.getTag(R.id.wp_key_tag_patientindex);
            if (index != null) {
                switchToPatientAtIndex(v, index);
            }
        }
    }

    /**
     * Build View for Fragment
     *
     * @param inflater LayoutInflater
     * @param container View's container
     * @param savedInstanceState Saved Instance State
     * @return The built View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restores the selection before building tabs, so the right tab starts out selected.
        restoreState(savedInstanceState);

        _rightToLeft = getResources().getBoolean(R.bool.wp_is_right_to_left);
        ViewGroup fragmentView = (ViewGroup)inflater.inflate(R.layout.wp_spr_main_bar_fragment, container, false);
        _bar = (LinearLayout)fragmentView.findViewById(R.id.wp_main_bar);
        _scrollView = (HorizontalScrollView)fragmentView.findViewById(R.id.wp_main_bar_scroll);

        int patientAccesses = _patients.size();
        Context context = getContext();
        Resources resources = context.getResources();
        int screenWidth = resources.getDisplayMetrics().widthPixels;
        float itemWidth = context.getResources().getDimension(R.dimen.wp_main_pt_bar_item_width);
        // Tab width depends on screen width, nominal item width and patient count, and is rounded
        // to whole pixels when passed on.
        float tabWidth = ActivityUtil.calculateTabWidth(screenWidth, itemWidth, patientAccesses, true);

        addPatientTabs(inflater, _bar, _patients, _ptIndex, Math.round(tabWidth));

        if (_rightToLeft) {
            // Posted so it runs after the pending layout pass, when the scroll view knows its
            // content width, and then jumps to the right end.
            _scrollView.post(new Runnable() {
                @Override
                public void run() {
                    getScrollView().fullScroll(View.FOCUS_RIGHT);
                }
            });
        }

        return fragmentView;
    }

    /**
     * Method to capture a detach of the activity
     *
     */
    @Override
    public void onDetach() {
        super.onDetach();

        // Dropping the reference keeps onClick from calling into a detached host.
        _listener = null;
    }

    /**
     * Stops listening for alert updates
     *
     */
    @Override
    public void onPause() {
        super.onPause();

        // Paired with addListener in onResume so alert results do not update a paused fragment.
        AlertManager.getInstance().removeListener(this);
    }

    /**
     * Starts listening for alert updates and requests alerts
     *
     */
    @Override
    public void onResume() {
        super.onResume();

        AlertManager.getInstance().addListener(this);
        // Asks for fresh alerts on every resume, passing this fragment as the listener for the
        // result.
        AlertManager.getInstance().requestAlerts(getContext(), this);
    }

    /**
     * Save the instance state
     * @param savedInstanceState The bundle to add relevant values to
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Only the selected index is saved; the patient list is rebuilt from Session when the
        // fragment is recreated.
        savedInstanceState.putInt(KEY_STATE_PATIENTINDEX, _ptIndex);
    }

    /**
     * This interface represents a callback to the host activity
     * notifying of a change in the selected Patient
     */
    interface PatientSelectionListener {
        /**
         * Called after Session.switchUser with the fragment's patient snapshot and the newly
         * selected index.
         */
        void onPatientSelected(List<PatientAccess> patients, int position);
    }
}
