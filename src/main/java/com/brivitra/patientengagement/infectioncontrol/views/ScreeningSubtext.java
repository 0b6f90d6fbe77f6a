package com.brivitra.patientengagement.infectioncontrol.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.interfaces.CovidStatusCallbacks;
import com.brivitra.patientengagement.infectioncontrol.models.CovidPreviousScreening;

import java.util.ArrayList;
import java.util.List;

/**
 * The ScreeningSubtext is a custom subtext section that is used to replace the normal subtext under
 * the primary text of each screening state section.
 * The ScreeningSubtext is divided into several subsections. The main screening message appears at
 * the top and informs the user of their current screening state. The middle section is an optional
 * link that opens the most recent previous screening. The bottom section is the history section,
 * which optionally displays the remaining previous screenings.
 */
public class ScreeningSubtext extends LinearLayout {

    private LinearLayout viewLinkLayout;
    private LinearLayout historyLayout;
    private LinearLayout historyList;

    private TextView viewLinkText;

    private TextView subtextView;
    private TextView screeningsHeader;
    private ImageView viewLinkIcon;
    private TextView historyDisclaimer;
    private TextView historyHeader;

    private CovidStatusCallbacks listener;

    public ScreeningSubtext(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ScreeningSubtext(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public ScreeningSubtext(Context context, CovidStatusCallbacks listener) {
        super(context);
        this.listener = listener;
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(getLayoutId(), this );

        screeningsHeader = root.findViewById(R.id.wp_covid_status_screenings_header);
        subtextView = root.findViewById(R.id.wp_covid_status_screening_subtext);
        viewLinkLayout = root.findViewById(R.id.wp_covid_status_view_screening_link);
        viewLinkText = root.findViewById(R.id.wp_covid_status_view_screening_link_text);
        viewLinkIcon = root.findViewById(R.id.wp_covid_status_view_screening_link_icon);
        historyLayout = root.findViewById(R.id.wp_covid_status_hx_screenings);
        historyHeader = root.findViewById(R.id.wp_covid_status_hx_screenings_header);
        historyList = root.findViewById(R.id.wp_covid_status_hx_screenings_list);
        historyDisclaimer = root.findViewById(R.id.wp_covid_status_hx_screenings_disclaimer);

    }

    /**
     * The link opens only the first entry, which is the most recent screening; populate wires this
     * up only while a listener is set.
     */
    private void onViewAllClick(List<CovidPreviousScreening> previousScreeningSubmissions, View v) {

        if (!previousScreeningSubmissions.isEmpty()) {
            listener.onPreviousScreeningSelected(previousScreeningSubmissions.get(0));
        }

    }

    private void onPreviousScreeningClick(CovidPreviousScreening previousScreening, View v) {
        if (listener != null) {
            listener.onPreviousScreeningSelected(previousScreening);
        }
    }

    /**
     * Only completed screening states produce history rows; NotScreened and unknown entries are
     * skipped without leaving a placeholder.
     */
    private void addHistoryRows(List<CovidPreviousScreening> previousScreeningSubmissions) {

        if (previousScreeningSubmissions.isEmpty()) {
            return;
        }

        for (final CovidPreviousScreening hxScreening : previousScreeningSubmissions) {
            switch (hxScreening.getStatus()) {
                case ScreenedLowRisk:
                case ScreenedMediumRisk:
                case ScreenedHighRisk:
                case ScreenedPositiveTest:
                case ScreenedNoScore:
                    HxScreeningStatusRow row = new HxScreeningStatusRow(getContext());
                    row.bindScreening(hxScreening);
                    // hxScreening is final, so each lambda captures its own entry.
                    row.setOnClickListener(v -> onPreviousScreeningClick(hxScreening, v));
                    historyList.addView(row);
                    break;
                case NotScreened:
                default:
                    break;
            }
        }

    }

    /**
     * Called after inflation, this method will update the layout such that it fits within the context
     * of the status card.
     * @param previousScreeningSubmissions A list of the most recent screenings conducted by the
     *                                     current user.
     * @param subtext The section of the overall status text describing the current state
     *                of screening for the current user.
     * @param showView If true, the "View previous screenings" button may be displayed.
     * @param theme The IPETheme for the organization
     * @param isH2G If true, the "View previous screenings" button is hidden.
     */
    public void populate(@NonNull final List<CovidPreviousScreening> previousScreeningSubmissions, final String subtext, final boolean showView, IPETheme theme, boolean isH2G) {
        // Without the view link the header is hidden, and it is hidden again below when no history
        // remains.
        if (!showView) {
            screeningsHeader.setVisibility(GONE);
        }

        int tintColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);
        screeningsHeader.setTextColor(tintColor);
        historyHeader.setTextColor(tintColor);

        subtextView.setText(subtext);

        // The link is shown only when it is wanted, is not in low-contrast mode and a listener
        // exists to receive the click; otherwise it is removed from the layout.
        if (!isH2G && showView && this.listener != null) {
            int linkColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.LINK_COLOR);
            viewLinkText.setTextColor(linkColor);
            viewLinkIcon.setColorFilter(linkColor);

            viewLinkLayout.setOnClickListener( v -> onViewAllClick(previousScreeningSubmissions, v));
        } else {
            viewLinkLayout.setVisibility(GONE);
        }

        // The copy keeps the caller's list unchanged for the click handler and the size check
        // below.
        List<CovidPreviousScreening> sublist = new ArrayList<>(previousScreeningSubmissions);

        // When the link is shown it already represents the first entry, so that entry is dropped
        // from history, e.g. 4 submissions give 3 history rows.
        if (!isH2G && showView && this.listener != null && !sublist.isEmpty()) {
            sublist.remove(0);
        }

        if (!sublist.isEmpty()) {
            addHistoryRows(sublist);
        } else {
            historyLayout.setVisibility(GONE);
            screeningsHeader.setVisibility(GONE);
        }

        // The disclaimer compares the full list size, before the first entry is removed; five or
        // more submissions select the full notice.
        if (previousScreeningSubmissions.size() >= 5) {
            historyDisclaimer.setText(getContext().getString(R.string.wp_infection_control_covid_hx_screenings_full_notice));
        } else {
            historyDisclaimer.setText(getContext().getString(R.string.wp_infection_control_covid_hx_screenings_notice_only_recent));
        }

    }

    /**
     * Package-private, so a subclass in this package can supply a different layout with the same
     * view ids.
     */
    int getLayoutId() {
        return R.layout.covid_status_screening_subtext;
    }
}
