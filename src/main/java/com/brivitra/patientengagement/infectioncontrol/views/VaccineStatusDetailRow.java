/*
 * Drives the COVID vaccine row of a status list: bindStatus picks the label, icon, date subtitles
 * and per-dose subtexts from a CovidStatus, then refreshBanner chooses which informational banner
 * to draw under the row. Two back-end paths exist, chosen by the organization's H2G vaccine sync
 * feature: a combined query-and-sync service that returns QueryAndSyncInfo, and a registry query
 * that returns QueryInfo. Banner buttons start these requests, and an InProgress reply schedules a
 * repeat request on a Handler, counted in the pollAttempts field, until the status settles or the
 * count reaches ten. Replies write the new info back into the stored CovidStatus, redraw the
 * banner and move screen-reader focus, while CompleteNewData hands off to the callback instead.
 * bindStatus must run first, since most other methods read the covidStatus it stores.
 */
package com.brivitra.patientengagement.infectioncontrol.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.fragments.VaccineSyncLearnMoreDialogFragment;
import com.brivitra.patientengagement.infectioncontrol.interfaces.CovidStatusCallbacks;
import com.brivitra.patientengagement.infectioncontrol.models.CovidAdministeredVaccine;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatus;
import com.brivitra.patientengagement.infectioncontrol.models.QueryAndSyncExternalCovidVaccinesResponse;
import com.brivitra.patientengagement.infectioncontrol.models.QueryAndSyncInfo;
import com.brivitra.patientengagement.infectioncontrol.models.QueryImmunizationRegistryResponse;
import com.brivitra.patientengagement.infectioncontrol.models.QueryInfo;
import com.brivitra.patientengagement.infectioncontrol.utilities.CovidStatusFormatter;
import com.brivitra.patientengagement.infectioncontrol.utilities.InfectionControlUtilities;
import com.brivitra.patientengagement.infectioncontrol.webservice.InfectionControlWebServiceLocator;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Builds on StatusDetailRow, whose fields (patientContext, callback, isH2G, icon, primaryText,
 * infoBannerTitle) and banner and content methods this class uses.
 */
public class VaccineStatusDetailRow extends StatusDetailRow {

    /**
     * Set only by bindStatus, then changed in place by onSyncInfoUpdated and onQueryInfoUpdated
     * through its setters, so later banner choices see the newest poll result.
     */
    private CovidStatus covidStatus;
    /**
     * Shared by both polling loops; only a user-started request (allowPolling true) resets it, and
     * each scheduled poll adds one before sending again.
     */
    private int pollAttempts = 0;
    /**
     * A field rather than a local, so bindStatus only overwrites it in some branches and otherwise
     * passes on the value it already holds to setContent.
     */
    private int iconRes = R.drawable.syringe;
    /**
     * When true, refreshBanner shows the success-styled "request submitted" banner ahead of every
     * other banner choice.
     */
    private boolean requestSubmittedOnly = false;

    /**
     * Set by addVaccineSubtexts when any dose is reconciled yet still pending; no line here sets
     * it back to false, and refreshBanner skips the status banners while it is true.
     */
    private boolean hasPendingReconciliation = false;

    public VaccineStatusDetailRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VaccineStatusDetailRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The constructor used when building the row in code; isH2G makes refreshBanner return without
     * drawing anything.
     */
    public VaccineStatusDetailRow(Context context, PatientContext patientContext, CovidStatusCallbacks callback, boolean isH2G) {
        super(context, patientContext, callback, isH2G);
    }

    /**
     * Needs only the registry-query permission on QueryAndSyncInfo; without it the current
     * query-and-sync banner is redrawn instead of sending a request. covidStatus is read without a
     * null check, so bindStatus must have run.
     */
    private void onQueryAndSyncClick(View v) {
        if (covidStatus.getQueryAndSyncInfo() != null
                && covidStatus.getQueryAndSyncInfo().getCanQueryRegistry()) {
            requestQueryAndSync(true);
        } else {
            showQueryAndSyncBanner();
        }
    }

    /**
     * Retry needs canQueryOrSyncVaccines rather than the query permission alone; on failure of any check the current banner is
     * redrawn.
     */
    private void onQueryAndSyncRetryClick(View v) {
        if (getContext() != null
                && patientContext != null
                && covidStatus != null
                && covidStatus.getQueryAndSyncInfo() != null
                && covidStatus.getQueryAndSyncInfo().canQueryOrSyncVaccines()) {
            requestQueryAndSync(true);
        } else {
            showQueryAndSyncBanner();
        }
    }

    /**
     * Handlers from here to onDefaultDetailsClick differ only in which banner wires them: each
     * "details" handler opens the vaccine questionnaire through the callback, and each learn-more
     * handler passes (syncSuccessful, showEnterDetails) to showLearnMoreSheet.
     */
    private void onEnterDetailsNoDataClick(View v) {
        callback.onVaccineQuestionnaireSelected();
    }

    private void onLearnMoreNoDataClick(View v) {
        showLearnMoreSheet(false, true);
    }

    private void onEnterDetailsNoQueryClick(View v) {
        callback.onVaccineQuestionnaireSelected();
    }

    private void onContactProviderClick(View v) {
        showLearnMoreSheet(false, false);
    }

    private void onLearnMoreFailedClick(View v) {
        showLearnMoreSheet(false, false);
    }

    private void onEnterDetailsFailedClick(View v) {
        callback.onVaccineQuestionnaireSelected();
    }

    private void onLearnMoreQueryClick(View v) {
        showLearnMoreSheet(false, true);
    }

    private void onEnterDetailsQueryClick(View v) {
        callback.onVaccineQuestionnaireSelected();
    }

    /**
     * The only caller that passes syncSuccessful true; it is wired by the success banner when the
     * last-queried organization list is not empty.
     */
    private void onLearnMoreSyncClick(View v) {
        showLearnMoreSheet(true, false);
    }

    /**
     * The registry-only counterpart of onQueryAndSyncClick, checked against QueryInfo; without
     * permission it shows the failed-query banner.
     */
    private void onRegistryQueryClick(View v) {
        if (covidStatus.getQueryInfo() != null
                && covidStatus.getQueryInfo().getCanQueryRegistry()) {
            requestQuery(true);
        } else {
            showQueryFailedBanner();
        }
    }

    /**
     * Both sync handlers go to performSync, which picks the service by the organization's H2G sync
     * feature, not by which banner is on screen.
     */
    private void onSecondarySyncClick(View v) {
        performSync();
    }

    private void onRecordDetailsClick(View v) {
        callback.onVaccineQuestionnaireSelected();
    }

    private void onSyncButtonClick(View v) {
        performSync();
    }

    private void onReconDetailsClick(View v) {
        callback.onVaccineQuestionnaireSelected();
    }

    private void onReconLearnMoreClick(View v) {
        showLearnMoreSheet(false, true);
    }

    private void onDefaultDetailsClick(View v) {
        callback.onVaccineQuestionnaireSelected();
    }

    /**
     * Moves screen-reader focus to the banner title; showRequestSubmittedSuccess posts it with a
     * delay so it runs after the banner has been drawn.
     */
    private void restoreAccessibilityFocus() {
        infoBannerTitle.performAccessibilityAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_ACCESSIBILITY_FOCUS.getId(), null);
    }

    /**
     * Performs the same focus action as restoreAccessibilityFocus; showSyncSuccessBanner is the
     * one that posts it.
     */
    private void restoreAccessibilityFocusLater() {
        infoBannerTitle.performAccessibilityAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_ACCESSIBILITY_FOCUS.getId(), null);
    }

    /**
     * Sends one combined query-and-sync request. If any needed piece is missing it returns quietly
     * and the banner on screen stays as it was.
     */
    private void requestQueryAndSync(boolean allowPolling) {
        if (getContext() == null || patientContext == null || patientContext.getUser() == null
                || covidStatus == null || covidStatus.getQueryAndSyncInfo() == null) {
            return;
        }
        // allowPolling true marks a user-started request: the poll counter starts again at zero
        // and the loading banner appears. Scheduled polls pass false, so the count keeps rising
        // and the loading banner stays up.
        if (allowPolling) {
            pollAttempts = 0;
            showQueryLoadingBanner();
        }

        QueryAndSyncInfo queryAndSyncInfo = covidStatus.getQueryAndSyncInfo();
        // Passes false first, then the H2G-sync and registry-query permissions from
        // QueryAndSyncInfo, allowPolling, and the organization lists held by covidStatus.
        WebService<QueryAndSyncExternalCovidVaccinesResponse> queryAndSyncExternalCovidVaccines = ((WebService<QueryAndSyncExternalCovidVaccinesResponse>) InfectionControlWebServiceLocator.getInstance().queryAndSyncExternalCovidVaccines(
                patientContext,
                false, queryAndSyncInfo.getCanSyncH2GVaccines(), queryAndSyncInfo.getCanQueryRegistry(),
                allowPolling, covidStatus.getVaccineSyncEnabledOrgs(), covidStatus.hasVaccineSyncDisabledOrgs())
        );
        // The listeners are set before run(), so every reply or failure reaches
        // onExternalQueryResponse or onExternalQueryError.
        queryAndSyncExternalCovidVaccines.setCompleteListener(this::onExternalQueryResponse);
        queryAndSyncExternalCovidVaccines.setErrorListener(this::onExternalQueryError);
        queryAndSyncExternalCovidVaccines.run();
    }

    /**
     * The registry-only request; unlike requestQueryAndSync it does not check covidStatus before
     * sending.
     */
    private void requestQuery(boolean allowPolling) {
        if (getContext() == null || patientContext == null || patientContext.getUser() == null) {
            return;
        }
        if (allowPolling) {
            pollAttempts = 0;
            showQueryLoadingBanner();
        }
        // The false flag marks a query; performSync sends the same service with true for a sync.
        WebService<QueryImmunizationRegistryResponse> queryImmunizationRegistry = ((WebService<QueryImmunizationRegistryResponse>) InfectionControlWebServiceLocator.getInstance().queryImmunizationRegistry(
                patientContext, false));
        queryImmunizationRegistry.setCompleteListener(this::onRegistryQueryResponse);
        queryImmunizationRegistry.setErrorListener(this::onRegistryQueryError);
        queryImmunizationRegistry.run();

    }

    /**
     * Draws a row for each dose below the card and expands the subtext when a dose
     * is unreconciled or awaiting reconciliation.
     */
    private void addVaccineSubtexts(List<CovidAdministeredVaccine> administeredVaccines, IPETheme theme) {
        if (administeredVaccines == null || administeredVaccines.isEmpty() || patientContext == null || covidStatus == null || theme == null) {
            return;
        }
        // All dose rows go into one vertical container, which becomes the row's custom subtext in
        // a single call after the loop.
        LinearLayout subtitleContainer = new LinearLayout(getContext());
        subtitleContainer.setOrientation(LinearLayout.VERTICAL);
        boolean hasNonReconciledVaccine = false;
        for (CovidAdministeredVaccine administeredVaccine : administeredVaccines) {
            // Each dose row gets the same health-card check result, computed from covidStatus and
            // patientContext.
            VaccineDoseSubtext administeredDoseRow = new VaccineDoseSubtext(getContext(), patientContext, covidStatus, callback);
            administeredDoseRow.bind(administeredVaccine, InfectionControlUtilities.hasHealthCardData(covidStatus, patientContext), theme, isH2G);
            subtitleContainer.addView(administeredDoseRow);
            // A dose counts here only when both reconciled and pending. For example, reconciled
            // true and pending true sets both flags, while reconciled false sets only
            // hasNonReconciledVaccine.
            if (administeredVaccine.isReconciled() && administeredVaccine.hasPendingReconciliation()) {
                hasPendingReconciliation = true;
            }
            if (!administeredVaccine.isReconciled() || administeredVaccine.hasPendingReconciliation()) {
                hasNonReconciledVaccine = true;
            }
        }
        super.setCustomSubtext(subtitleContainer);
        IPEOrganization org = patientContext.getOrganization();
        // Java gives && priority over ||, so the subtext expands either when the organization has
        // the reconciliation feature and covidStatus reports an unreconciled vaccine, or whenever
        // any dose was non-reconciled, with or without the feature.
        if (org != null && org.isFeatureAvailable(SupportedFeature.COVID_VACCINE_RECONCILIATION) && covidStatus.hasUnreconciledVaccine() || hasNonReconciledVaccine) {
            super.expandSubtext(false);
        }
    }

    /**
     * Once the row is past the H2G and feature checks, the order of the tests sets which banner
     * wins: a submitted-only request first, then a pending patient update, then status-driven
     * banners, and the last only when no vaccine is reconciled and none is pending.
     */
    private void refreshBanner() {
        // H2G rows skip every banner, including the automatic restart of an
        // in-progress query.
        if (isH2G) {
            return;
        }
        // With no organization, no registry-query feature or no bound status, no banner is drawn.
        if (patientContext == null
                || patientContext.getOrganization() == null
                || !patientContext.getOrganization().isFeatureAvailable(SupportedFeature.COVID_REGISTRY_QUERY)
                || covidStatus == null) {
            return;
        }
        IPEOrganization queryOrg = patientContext.getOrganization();
        // Picks the path: with H2G sync the QueryAndSyncInfo status drives the banner, otherwise
        // the registry QueryInfo status does.
        boolean handledWithAdvancedSync = queryOrg.isFeatureAvailable(SupportedFeature.H2G_COVID_VACCINE_SYNC);
        QueryInfo queryInfo = covidStatus.getQueryInfo();
        QueryAndSyncInfo queryAndSyncInfo = covidStatus.getQueryAndSyncInfo();
        // Each half is checked only for its own path. With advanced sync on, QueryAndSyncInfo must
        // be present and allow the update banner, and QueryInfo is ignored; with it off, QueryInfo
        // must be present and allow the query banner. For example, advanced sync on with
        // canShowUpdateBanner false draws nothing at all.
        if ((!handledWithAdvancedSync || queryAndSyncInfo != null && queryAndSyncInfo.getCanShowUpdateBanner()) && (handledWithAdvancedSync || queryInfo != null && queryInfo.getCanShowQueryBanner())) {
            if (requestSubmittedOnly) {
                showRequestSubmittedSuccess();
            } else if (covidStatus.hasPendingPatientUpdate()) {
                showRequestSubmittedBanner();
            } else if (!covidStatus.hasReconciledVaccine() && !hasPendingReconciliation) {
                if (handledWithAdvancedSync) {
                    // queryAndSyncInfo is sure to be non-null here, because the condition above
                    // demanded it on this path.
                    switch (queryAndSyncInfo.getQueryAndSyncStatus()) {
                        case InProgress:
                            // An InProgress status found while binding resumes polling, as if the
                            // user had started the request.
                            requestQueryAndSync(true);
                            break;
                        case CompleteNewData:
                            showSyncSuccessBanner(true);
                            break;
                        case CompleteNoData:
                            showQueryAndSyncBanner();
                            break;
                        case Disabled:
                            showNoDataReconBanner();
                            break;
                        default:
                            handleSyncInfo(queryAndSyncInfo);
                            break;
                    }
                } else {
                    // QueryInfo is non-null on this path for the same reason: the entry condition
                    // required it when advanced sync is off.
                    switch (covidStatus.getQueryInfo().getRegistryQueryStatus()) {
                        case InProgress:
                            requestQuery(true);
                            break;
                        case CompleteNewData:
                            // Don't show the learn more button if this is a non-H2G page.
                            showSyncSuccessBanner(false);
                            break;
                        case CompleteNoData:
                            showQueryFailedBanner();
                            break;
                        case Disabled:
                            showNoDataReconBanner();
                            break;
                        default:
                            showDefaultQueryBanner();
                            break;
                    }
                }
            }
        }
    }

    /**
     * Chooses the idle banner by permissions. For example, canQueryRegistry true with
     * canSyncH2GVaccines true gives the query-then-sync message; query allowed, sync not, and a
     * non-external organization gives the plain query banner; any other mix gives the sync-only
     * message.
     */
    private void handleSyncInfo(QueryAndSyncInfo syncInfo) {
        if (covidStatus == null || syncInfo == null || !syncInfo.getCanShowUpdateBanner()) {
            return;
        }

        if (syncInfo.getCanQueryRegistry() && syncInfo.getCanSyncH2GVaccines()) {
            showDefaultQueryAndSyncBanner(true);
        } else if (syncInfo.getCanQueryRegistry() && !covidStatus.getOrganizationInfo().isExternal()) {
            showDefaultQueryBanner();
        } else {
            showDefaultQueryAndSyncBanner(false);
        }
    }

    /**
     * Needs a FragmentActivity context to reach the support FragmentManager; with any other
     * context, or no patient or status, the sheet is simply not shown.
     */
    private void showLearnMoreSheet(boolean syncSuccessful, boolean showEnterDetails) {
        if (!(getContext() instanceof FragmentActivity) || patientContext == null || covidStatus == null) {
            return;
        }
        FragmentManager fragmentManager = ((FragmentActivity) getContext()).getSupportFragmentManager();
        VaccineSyncLearnMoreDialogFragment helpSheet = VaccineSyncLearnMoreDialogFragment.newInstance(
                patientContext, covidStatus, syncSuccessful, showEnterDetails);
        // The sheet's learn-more click removes the sheet through the same FragmentManager that
        // showed it.
        helpSheet.setLearnMoreClickListener(v -> onLearnMoreSheetClick(fragmentManager, helpSheet, v));
        helpSheet.show(fragmentManager, "covidVaccineSyncLearnMoreBottomSheet");
    }

    /**
     * Static, so it reads nothing from the row; the removal commits as an ordinary transaction.
     */
    private static void onLearnMoreSheetClick(FragmentManager fragmentManager, VaccineSyncLearnMoreDialogFragment helpSheet, View v) {
        fragmentManager.beginTransaction().remove(helpSheet).commit();

    }

    /**
     * The loading banner used while a user-started query runs; scheduled polls leave it in place.
     */
    private void showQueryLoadingBanner() {
        super.showBannerWithLoading(
                getContext().getString(R.string.wp_infection_control_loading_query_title),
                getContext().getString(R.string.wp_infection_control_loading_query_message),
                null, null, StatusDetailRow.BannerStyle.INFORMATIONAL, true);
    }

    /**
     * The primary button depends on the H2G feature: the combined query-and-sync click when
     * present, the registry query otherwise. The secondary button always triggers performSync.
     * patientContext is read without a null check.
     */
    private void showDefaultQueryBanner() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        IPEOrganization org = patientContext.getOrganization();

        View.OnClickListener primaryClickCallback;

        if (org != null && org.isFeatureAvailable(SupportedFeature.H2G_COVID_VACCINE_SYNC)) {
            primaryClickCallback = this::onQueryAndSyncClick;
        } else {
            primaryClickCallback = this::onRegistryQueryClick;
        }

        super.showBannerWithTwoButtons(
                context.getString(R.string.wp_infection_control_default_query_title),
                context.getString(R.string.wp_infection_control_default_query_message),
                context.getString(R.string.wp_infection_control_query_primary_button_text),
                primaryClickCallback,
                context.getString(R.string.wp_infection_control_query_secondary_button_text),
                this::onSyncButtonClick, StatusDetailRow.BannerStyle.INFORMATIONAL);
    }

    /**
     * Picks one of eight banners from three yes/no tests: whether the last request timed out,
     * whether any organizations were last queried (learn-more button), and whether a questionnaire
     * link exists (details button). A null text and listener pair marks a button that this banner
     * does not offer.
     */
    private void showQueryAndSyncBanner() {
        Context context = getContext();
        if (covidStatus == null || context == null) {
            return;
        }
        QueryAndSyncInfo queryAndSyncInfo = covidStatus.getQueryAndSyncInfo();
        if (queryAndSyncInfo == null) {
            return;
        }

        // A blank questionnaire link removes the "enter details" button in every branch below.
        boolean showQuestionnaireButton = !StringUtils.isBlank(covidStatus.getVaccineQuestionnaireEpicHttp());
        String screeningQuestionnaireButtonText = context.getString(R.string.wp_infection_control_enter_vaccine_details_button_text);
        // An empty list is treated the same as a missing one: no learn-more button.
        boolean showLearnMoreButton = queryAndSyncInfo.getLastQueriedOrganizations() != null && queryAndSyncInfo.getLastQueriedOrganizations().size() > 0;
        String learnMoreButtonText = context.getString(R.string.wp_infection_control_learn_more_button);

        // For example, a timeout with organizations but no questionnaire link gives the
        // failed-sync title, the failed-query message and only a learn-more button.
        if (queryAndSyncInfo.getQueryAndSyncTimedOut()) {
            if (showLearnMoreButton) {
                if (showQuestionnaireButton) {
                    super.showBannerWithTwoButtons(
                            context.getString(R.string.wp_infection_control_failed_sync_title),
                            context.getString(R.string.wp_infection_control_failed_sync_try_again_or_enter_details),
                            screeningQuestionnaireButtonText, this::onEnterDetailsQueryClick,
                            learnMoreButtonText, this::onLearnMoreQueryClick, StatusDetailRow.BannerStyle.INFORMATIONAL);
                } else {
                    super.showBannerWithTwoButtons(
                            context.getString(R.string.wp_infection_control_failed_sync_title),
                            context.getString(R.string.wp_infection_control_failed_query_message),
                            null, null, learnMoreButtonText, this::onLearnMoreFailedClick, StatusDetailRow.BannerStyle.INFORMATIONAL);
                }
            } else { //showLearnMoreButton == false
                if (showQuestionnaireButton) {
                    super.showBannerWithTwoButtons(
                            context.getString(R.string.wp_infection_control_failed_query_title),
                            context.getString(R.string.wp_infection_control_failed_sync_try_again_or_enter_details),
                            screeningQuestionnaireButtonText,
                            this::onEnterDetailsFailedClick,
                            null, null, StatusDetailRow.BannerStyle.INFORMATIONAL);
                } else {
                    super.showBannerWithTwoButtons(
                            context.getString(R.string.wp_infection_control_failed_query_title),
                            context.getString(R.string.wp_infection_control_failed_query_message),
                            null, null, null, null, StatusDetailRow.BannerStyle.INFORMATIONAL);
                }
            }
        } else { //queryAndSyncInfo.getQueryAndSyncTimedOut() == false
            if (showLearnMoreButton) {
                if (showQuestionnaireButton) {
                    super.showBannerWithTwoButtons(
                            context.getString(R.string.wp_infection_control_no_data_sync_title),
                            context.getString(R.string.wp_infection_control_no_data_sync_enter_details),
                            screeningQuestionnaireButtonText, this::onEnterDetailsNoDataClick, learnMoreButtonText,
                            this::onLearnMoreNoDataClick, StatusDetailRow.BannerStyle.INFORMATIONAL);
                } else {
                    super.showBannerWithTwoButtons(
                            context.getString(R.string.wp_infection_control_no_data_sync_title),
                            context.getString(R.string.wp_infection_control_no_data_sync_contact_provider),
                            null, null, learnMoreButtonText, this::onContactProviderClick, StatusDetailRow.BannerStyle.INFORMATIONAL);
                }
            } else { //showLearnMoreButton == false
                if (showQuestionnaireButton) {
                    super.showBannerWithTwoButtons(
                            context.getString(R.string.wp_infection_control_no_data_query_title),
                            context.getString(R.string.wp_infection_control_no_data_sync_enter_details),
                            screeningQuestionnaireButtonText,
                            this::onEnterDetailsNoQueryClick,
                            null, null, StatusDetailRow.BannerStyle.INFORMATIONAL);
                } else {
                    super.showBannerWithTwoButtons(
                            context.getString(R.string.wp_infection_control_no_data_query_title),
                            context.getString(R.string.wp_infection_control_no_data_sync_contact_provider),
                            null, null, null, null, StatusDetailRow.BannerStyle.INFORMATIONAL);
                }
            }
        }
    }

    private void showDefaultQueryAndSyncBanner(boolean queryThenSync) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        String defaultMessage = queryThenSync ?
                context.getString(R.string.wp_infection_control_default_query_and_sync_message) :
                context.getString(R.string.wp_infection_control_default_sync_message);
        super.showBannerWithTwoButtons(
                context.getString(R.string.wp_infection_control_default_query_title),
                defaultMessage,
                context.getString(R.string.wp_infection_control_query_primary_button_text),
                this::onQueryAndSyncRetryClick,
                context.getString(R.string.wp_infection_control_query_secondary_button_text),
                this::onSecondarySyncClick, StatusDetailRow.BannerStyle.INFORMATIONAL);

    }

    /**
     * Offers the record-details button only when a questionnaire link exists; covidStatus is read
     * without a null check.
     */
    private void showQueryFailedBanner() {
        if (StringUtils.isBlank(covidStatus.getVaccineQuestionnaireEpicHttp())) {
            super.showBannerWithButton(
                    getContext().getString(R.string.wp_infection_control_failed_query_title),
                    getContext().getString(R.string.wp_infection_control_failed_query_message),
                    null,
                    null,
                    StatusDetailRow.BannerStyle.INFORMATIONAL);
        } else {
            super.showBannerWithButton(
                    getContext().getString(R.string.wp_infection_control_failed_query_title),
                    getContext().getString(R.string.wp_infection_control_failed_query_try_again_or_enter_details),
                    getContext().getString(R.string.wp_infection_control_enter_vaccine_details_button_text),
                    this::onRecordDetailsClick, StatusDetailRow.BannerStyle.INFORMATIONAL);
        }
    }

    /**
     * Shown when the status is Disabled. No banner call is made when the questionnaire link is
     * blank, and with a blank link and a non-empty organization list nothing is drawn at all.
     */
    private void showNoDataReconBanner() {
        Context context = getContext();
        if (covidStatus == null || context == null) {
            return;
        }
        QueryAndSyncInfo queryAndSyncInfo = covidStatus.getQueryAndSyncInfo();
        // With no QueryAndSyncInfo, as on the registry path, only the single details button can
        // appear.
        if (queryAndSyncInfo == null) {
            if (!StringUtils.isBlank(covidStatus.getVaccineQuestionnaireEpicHttp())) {
                super.showBannerWithButton(
                        context.getString(R.string.wp_infection_control_default_query_title),
                        context.getString(R.string.wp_infection_control_recon_enter_details),
                        context.getString(R.string.wp_infection_control_enter_vaccine_details_button_text),
                        this::onDefaultDetailsClick, StatusDetailRow.BannerStyle.INFORMATIONAL);
            }
            return;
        }
        // Non-empty last-queried organizations add a learn-more button beside the details button.
        List<?> queryAndSyncEvents = queryAndSyncInfo.getLastQueriedOrganizations();
        if (queryAndSyncEvents == null || queryAndSyncEvents.size() <= 0) {
            if (!StringUtils.isBlank(covidStatus.getVaccineQuestionnaireEpicHttp())) {
                super.showBannerWithButton(
                        context.getString(R.string.wp_infection_control_default_query_title),
                        context.getString(R.string.wp_infection_control_recon_enter_details),
                        context.getString(R.string.wp_infection_control_enter_vaccine_details_button_text),
                        this::onDefaultDetailsClick, StatusDetailRow.BannerStyle.INFORMATIONAL);
            }
        } else if (!StringUtils.isBlank(covidStatus.getVaccineQuestionnaireEpicHttp())) {
            super.showBannerWithTwoButtons(
                    context.getString(R.string.wp_infection_control_default_query_title),
                    context.getString(R.string.wp_infection_control_recon_enter_details),
                    context.getString(R.string.wp_infection_control_enter_vaccine_details_button_text),
                    this::onReconDetailsClick,
                    getContext().getString(R.string.wp_infection_control_learn_more_button),
                    this::onReconLearnMoreClick, StatusDetailRow.BannerStyle.INFORMATIONAL);
        }
    }

    /**
     * Informational style, used when covidStatus reports a pending patient update.
     */
    private void showRequestSubmittedBanner() {
        super.showBannerWithButton(
                getContext().getString(R.string.wp_infection_control_vaccine_request_submitted_title),
                getContext().getString(R.string.wp_infection_control_vaccine_request_submitted_message),
                null, null, StatusDetailRow.BannerStyle.INFORMATIONAL);
    }

    /**
     * The same text in success style, shown when bindStatus received requestSubmittedOnly true.
     */
    private void showRequestSubmittedSuccess() {
        super.showBannerWithButton(
                getContext().getString(R.string.wp_infection_control_vaccine_request_submitted_title),
                getContext().getString(R.string.wp_infection_control_vaccine_request_submitted_message),
                null, null, StatusDetailRow.BannerStyle.SUCCESS);
        // The 500 ms delay lets the banner be laid out before focus is moved to its title.
        infoBannerTitle.postDelayed(this::restoreAccessibilityFocus, 500);
    }


    /**
     * Requires QueryInfo on both paths, including the H2G path that never reads it.
     */
    private void performSync() {
        if (patientContext == null || patientContext.getOrganization() == null
                || covidStatus == null || covidStatus.getQueryInfo() == null) {
            return;
        }
        // The H2G path sends a sync-only request: every query and polling flag is false and the
        // organization list is empty.
        if (patientContext.getOrganization().isFeatureAvailable(SupportedFeature.H2G_COVID_VACCINE_SYNC)) {
            WebService<QueryAndSyncExternalCovidVaccinesResponse> queryAndSyncExternalCovidVaccines = ((WebService<QueryAndSyncExternalCovidVaccinesResponse>) InfectionControlWebServiceLocator.getInstance().queryAndSyncExternalCovidVaccines(
                    patientContext, true, false, false,
                    false, new ArrayList<>(), false));
            queryAndSyncExternalCovidVaccines.setCompleteListener(this::onExternalSyncResponse);
            queryAndSyncExternalCovidVaccines.setErrorListener(this::onExternalSyncError);
            queryAndSyncExternalCovidVaccines.run();
        } else {
            // Outside H2G, the registry service with true does the sync; on success the banner
            // hides and focus moves to the main text.
            WebService<QueryImmunizationRegistryResponse> queryImmunizationRegistry = ((WebService<QueryImmunizationRegistryResponse>) InfectionControlWebServiceLocator.getInstance().queryImmunizationRegistry(
                    patientContext, true));
            queryImmunizationRegistry.setCompleteListener(this::onRegistrySyncResponse);
            queryImmunizationRegistry.setErrorListener(this::onRegistrySyncError);
            queryImmunizationRegistry.run();
        }
    }

    /**
     * Gives a learn-more button only on the advanced path and only when organizations were last
     * queried; otherwise a single-button success banner.
     */
    private void showSyncSuccessBanner(boolean handledWithAdvancedSync) {

        //if the query and sync info is not null and has events, show learn more button
        QueryAndSyncInfo queryAndSyncInfo;
        List<?> events;
        // The assignments inside the condition run left to right, so events is read only after
        // queryAndSyncInfo was found non-null.
        if (handledWithAdvancedSync && (queryAndSyncInfo = covidStatus.getQueryAndSyncInfo()) != null
                && (events = queryAndSyncInfo.getLastQueriedOrganizations()) != null && events.size() > 0) {
            super.showBannerWithTwoButtons(
                    getContext().getString(R.string.wp_infection_control_success_query_title),
                    getContext().getString(R.string.wp_infection_control_success_query_message),
                    null,
                    null, getContext().getString(R.string.wp_infection_control_learn_more_button),
                    this::onLearnMoreSyncClick, StatusDetailRow.BannerStyle.SUCCESS);
        } else {
            super.showBannerWithButton(
                    getContext().getString(R.string.wp_infection_control_success_query_title),
                    getContext().getString(R.string.wp_infection_control_success_query_message),
                    null,
                    null, StatusDetailRow.BannerStyle.SUCCESS);
        }
        infoBannerTitle.postDelayed(this::restoreAccessibilityFocusLater, 500);
    }

    /**
     * Formats the date in the medium month-date-year style and drops it into the string resource's
     * format argument; the two helpers below differ only in the resource they use.
     */
    private String formatLastDoseSubtitle(Date lastDoseDate) {
        Object[] formatParams = {DateUtil.formatDate(lastDoseDate, DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR)};
        return getResources().getString(
                R.string.wp_infection_control_covid_vaccine_status_last_dose_subtitle,
                formatParams
        );
    }

    private String formatNextBoosterSubtitle(Date nextBoosterDate) {
        Object[] formatParams = {DateUtil.formatDate(nextBoosterDate, DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR)};
        return getResources().getString(
                R.string.wp_infection_control_covid_vaccine_status_next_booster_subtitle,
                formatParams
        );
    }

    private String formatNextDoseSubtitle(Date nextDoseDate) {
        Object[] formatParams = {DateUtil.formatDate(nextDoseDate, DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR)};
        return getResources().getString(
                R.string.wp_infection_control_covid_vaccine_status_next_dose_subtitle,
                formatParams
        );
    }

    /**
     * Formats the status text shown on the main row.
     */
    private static String buildStatusLabel(Context context, CovidStatus covidStatus) {
        return CovidStatusFormatter.getVaccineStatusText(context,
                covidStatus.getVaccineStatus(), covidStatus.getVaccineDosesAdministered(), false);
    }

    /**
     * Applies one query-and-sync reply. A null reply is ignored, which also ends any polling
     * chain, since only the InProgress branch schedules another poll.
     */
    private void onSyncInfoUpdated(QueryAndSyncInfo syncInfo) {
        if (syncInfo == null) {
            return;
        }
        // Read before the setter below replaces the stored info, so it compares the old status
        // with the new one; focus moves only on a change. The stored QueryAndSyncInfo is read
        // without a null check.
        boolean showAccessibilityFocus = covidStatus.getQueryAndSyncInfo().getQueryAndSyncStatus() != syncInfo.getQueryAndSyncStatus();
        covidStatus.setQueryAndSyncInfo(syncInfo);
        switch (syncInfo.getQueryAndSyncStatus()) {
            // Trace: a click resets the count to 0; each InProgress reply below 10 schedules
            // pollQueryAndSync, which adds one and resends. After the tenth poll the count is 10,
            // so the next InProgress reply shows the fallback banner and forces focus to it.
            case InProgress:
                // Polling stops after 10 attempts; at 3000 ms apart that is about 30 seconds of
                // InProgress before the fallback banner is shown. pollAttempts is shared with the
                // registry poll and is reset when a user-started request begins.
                if (pollAttempts < 10) {
                    new Handler().postDelayed(this::pollQueryAndSync, 3000);
                } else {
                    showQueryAndSyncBanner();
                    infoBannerTitle.performAccessibilityAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_ACCESSIBILITY_FOCUS.getId(), null);
                    return;
                }
                break;
            // New data returns before any focus move, passing null to onStatusLoaded, and draws no
            // banner here.
            case CompleteNewData:
                if (callback != null) {
                    callback.onStatusLoaded(null);
                }
                return;
            // NotStarted is treated as "no data" and gets the same banner as CompleteNoData.
            case CompleteNoData:
            case NotStarted:
                showQueryAndSyncBanner();
                break;
            // Any other status falls back to the permission-based idle banner.
            default:
                handleSyncInfo(syncInfo);
                break;
        }
        if (!showAccessibilityFocus) {
            return;
        }
        infoBannerTitle.performAccessibilityAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_ACCESSIBILITY_FOCUS.getId(), null);
    }

    /**
     * The registry counterpart of onSyncInfoUpdated, with the same compare-then-store order for
     * the focus decision and the same rule that only InProgress keeps polling.
     */
    private void onQueryInfoUpdated(QueryInfo queryInfo) {
        if (queryInfo == null) {
            return;
        }
        boolean showAccessibilityFocus = covidStatus.getQueryInfo().getRegistryQueryStatus() != queryInfo.getRegistryQueryStatus();
        covidStatus.setQueryInfo(queryInfo);
        switch (queryInfo.getRegistryQueryStatus()) {
            case InProgress:
                // Polls every 2000 ms, so ten attempts cover about 20 seconds, and the
                // pollAttempts field is shared with the query-and-sync loop.
                if (pollAttempts < 10) {
                    new Handler().postDelayed(this::pollRegistryQuery, 2000);
                } else {
                    showQueryFailedBanner();
                    infoBannerTitle.performAccessibilityAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_ACCESSIBILITY_FOCUS.getId(), null);
                    return;
                }
                break;
            case CompleteNewData:
                if (callback != null) {
                    callback.onStatusLoaded(null);
                }
                return;
            case CompleteNoData:
            case NotStarted:
                showQueryFailedBanner();
                break;
            default:
                showDefaultQueryBanner();
                break;
        }
        if (!showAccessibilityFocus) {
            return;
        }
        infoBannerTitle.performAccessibilityAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_ACCESSIBILITY_FOCUS.getId(), null);
    }

    /**
     * Sync success only hides the banner; the response body is not read, and focus moves to the
     * row's main text.
     */
    private void onExternalSyncResponse(QueryAndSyncExternalCovidVaccinesResponse syncResponse) {
        super.hideInfoBanner();
        primaryText.performAccessibilityAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_ACCESSIBILITY_FOCUS.getId(), null);
    }

    /**
     * On sync failure the idle banner is redrawn from the QueryAndSyncInfo already stored, which
     * the failed call did not change.
     */
    private void onExternalSyncError(WebServiceFailedException error) {
        if (covidStatus != null) {
            handleSyncInfo(covidStatus.getQueryAndSyncInfo());
        }
    }

    private void onRegistrySyncResponse(QueryImmunizationRegistryResponse queryResponse) {
        super.hideInfoBanner();
        primaryText.performAccessibilityAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_ACCESSIBILITY_FOCUS.getId(), null);
    }

    /**
     * Registry sync failure brings back the default query banner so the user can try again.
     */
    private void onRegistrySyncError(WebServiceFailedException error) {
        showDefaultQueryBanner();
    }

    /**
     * Runs on the Handler after the delay; it adds one to the count before sending, so the tenth
     * poll leaves pollAttempts at 10.
     */
    private void pollQueryAndSync() {
        pollAttempts += 1;
        requestQueryAndSync(false);
    }

    private void pollRegistryQuery() {
        pollAttempts += 1;
        requestQuery(false);
    }

    /**
     * A null reply or a missing QueryAndSyncInfo ends polling and shows the query-and-sync banner
     * from the stored info.
     */
    private void onExternalQueryResponse(QueryAndSyncExternalCovidVaccinesResponse response) {
        if (response == null || response.getQueryAndSyncInfo() == null) {
            if (covidStatus != null) {
                showQueryAndSyncBanner();
            }
        } else {
            onSyncInfoUpdated(response.getQueryAndSyncInfo());
        }
    }

    private void onExternalQueryError(WebServiceFailedException error) {
        if (covidStatus != null) {
            showQueryAndSyncBanner();
        }
    }

    /**
     * A null reply or missing QueryInfo ends polling and shows the failed-query banner.
     */
    private void onRegistryQueryResponse(QueryImmunizationRegistryResponse response) {
        if (response == null || response.getQueryInfo() == null) {
            showQueryFailedBanner();
        } else {
            onQueryInfoUpdated(response.getQueryInfo());
        }
    }

    private void onRegistryQueryError(WebServiceFailedException error) {
        showQueryFailedBanner();
    }

    /**
     * The entry point that must run before any banner click or poll: it stores the status and the
     * submitted flag, fills the row and picks the banner.
     */
    public void bindStatus(CovidStatus covidStatus, IPETheme theme, boolean requestSubmittedOnly) {
        super.setTheme(theme);
        String statusLabel;
        String nextDoseSubtitle = null;
        String lastDoseSubtitle = null;
        String bannerMessage = null;

        // Stored before the switch, because addVaccineSubtexts and refreshBanner read the fields
        // rather than the parameters.
        this.covidStatus = covidStatus;
        this.requestSubmittedOnly = requestSubmittedOnly;

        Context context = getContext();
        // The status decides the content; Unknown draws a fixed warning banner and skips
        // refreshBanner, and any other value hides the row.
        switch (covidStatus.getVaccineStatus()) {
            case NotStarted:
                statusLabel = buildStatusLabel(context, covidStatus);
                // With no administered doses, a banner message naming the organization takes the
                // place of the dose rows.
                if (covidStatus.getAdministeredVaccines().size() > 0) {
                    // just tack it on to the subtitle...
                    addVaccineSubtexts(covidStatus.getAdministeredVaccines(), theme);
                } else {
                    bannerMessage = getContext().getString(R.string.wp_infection_control_covid_vaccine_status_not_started_subtext_with_org,
                            covidStatus.getOrganizationName());
                }
                // Each branch adds the dose rows before calling refreshBanner, so
                // hasPendingReconciliation is already updated when the banner is chosen.
                refreshBanner();
                break;
            case InProgress:
                statusLabel = buildStatusLabel(context, covidStatus);
                // The next-due date uses the booster wording when the next vaccine is a booster,
                // else the next-dose wording.
                if (covidStatus.getNextVaccineDueDate() != null) {
                    nextDoseSubtitle = covidStatus.isNextVaccineBooster() ? formatNextBoosterSubtitle(covidStatus.getNextVaccineDueDate()) : formatNextDoseSubtitle(covidStatus.getNextVaccineDueDate());
                }
                if (covidStatus.getLastDoseReceivedDate() != null) {
                    lastDoseSubtitle = formatLastDoseSubtitle(covidStatus.getLastDoseReceivedDate());
                }
                addVaccineSubtexts(covidStatus.getAdministeredVaccines(), theme);
                // An unreconciled vaccine under the reconciliation feature switches to the warning
                // icon and gives it the warning accessibility text.
                if (patientContext != null && patientContext.getOrganization() != null
                        && patientContext.getOrganization().isFeatureAvailable(SupportedFeature.COVID_VACCINE_RECONCILIATION) && covidStatus.hasUnreconciledVaccine()) {
                    this.iconRes = R.drawable.syringe_yield;
                    icon.setContentDescription(getResources().getString(R.string.wp_infection_control_warning_banner_icon_accessibility_text));
                }

                refreshBanner();

                break;
            case Completed:
                statusLabel = buildStatusLabel(context, covidStatus);
                addVaccineSubtexts(covidStatus.getAdministeredVaccines(), theme);
                if (patientContext != null && patientContext.getOrganization() != null
                        && patientContext.getOrganization().isFeatureAvailable(SupportedFeature.COVID_VACCINE_RECONCILIATION) && covidStatus.hasUnreconciledVaccine()) {
                    this.iconRes = R.drawable.syringe_yield;
                    icon.setContentDescription(getResources().getString(R.string.wp_infection_control_warning_banner_icon_accessibility_text));
                }

                // Runs after the reconciliation check, so the green light overrides it: a
                // completed status with both an unreconciled vaccine and the green light ends with
                // the check icon and no content description.
                if (covidStatus.showVaccineGreenLight()) {
                    primaryText.setTextColor(InfectionControlUtilities.SUCCESS_GREEN_COLOR);
                    iconRes = R.drawable.wp_icon_circle_check;
                    icon.setContentDescription(null);
                }
                if (covidStatus.getNextVaccineDueDate() != null) {
                    nextDoseSubtitle = covidStatus.isNextVaccineBooster() ? formatNextBoosterSubtitle(covidStatus.getNextVaccineDueDate()) : formatNextDoseSubtitle(covidStatus.getNextVaccineDueDate());
                }
                if (covidStatus.getLastDoseReceivedDate() != null) {
                    lastDoseSubtitle = formatLastDoseSubtitle(covidStatus.getLastDoseReceivedDate());
                }
                refreshBanner();
                break;
            // No dose rows or date subtitles are built for Unknown, and refreshBanner is not
            // called here.
            case Unknown:
                statusLabel = buildStatusLabel(context, covidStatus);
                bannerMessage = getResources().getString(R.string.wp_infection_control_covid_vaccine_status_unknown_subtext);
                super.showBanner(
                        getResources().getString(R.string.wp_infection_control_covid_vaccine_status_incomplete_banner_text),
                        StatusDetailRow.BannerStyle.WARNING);
                break;
            // Returns before setContent and setOrg, so a hidden row keeps whatever content it
            // showed before.
            default:
                this.setVisibility(View.GONE);
                return;
        }
        // iconRes is the field, so it carries the syringe default or a value from this or an
        // earlier bind.
        super.setContent(statusLabel, nextDoseSubtitle, lastDoseSubtitle, bannerMessage, iconRes, null);
        super.setOrg(covidStatus.getOrganizationInfo());
    }

}
