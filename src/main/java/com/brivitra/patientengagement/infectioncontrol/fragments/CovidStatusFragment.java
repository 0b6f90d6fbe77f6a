/*
 * Shows one patient's COVID status screen and handles the actions offered from it. The status
 * comes from an activity-scoped view model: onViewCreated subscribes, each new value arrives in
 * onChanged, updateStatus stores it, and refreshDetails rebuilds the details view. clearStatus
 * drops the cached status, shows the loading view and asks the view model to reload. It runs after
 * onboarding returns, when the details view reports a null status, and when a
 * questionnaires-complete broadcast arrives. Callbacks from the details view open a share dialog,
 * a polled PDF download, wallet export, QR codes, deep links, or a dialog that adds, removes or
 * replaces a restricted prelogin access token.
 */
package com.brivitra.patientengagement.infectioncontrol.fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.component.ITestResultsComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption;
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam;
import com.brivitra.patientengagement.core.deeplink.IRemoteOrganizationSupport;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.onboarding.IOnboardingListener;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.interfaces.CovidStatusCallbacks;
import com.brivitra.patientengagement.infectioncontrol.models.CovidPdfInfo;
import com.brivitra.patientengagement.infectioncontrol.models.CovidPreviousScreening;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatus;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatusViewModel;
import com.brivitra.patientengagement.infectioncontrol.models.CovidTestResult;
import com.brivitra.patientengagement.infectioncontrol.models.GetCovidPDFResponse;
import com.brivitra.patientengagement.infectioncontrol.utilities.InfectionControlUtilities;
import com.brivitra.patientengagement.infectioncontrol.views.CovidStatusDetails;
import com.brivitra.patientengagement.infectioncontrol.webservice.InfectionControlWebServiceLocator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Observes CovidStatus values and also serves as the callback target for the details view, the
 * onboarding flow and restricted-token creation, so most of its public methods are entered from
 * those components rather than from the lifecycle.
 */
public class CovidStatusFragment extends Fragment implements CovidStatusCallbacks, IOnboardingListener, IAuthenticationComponentAPI.ICreateRestrictedAccessTokenListener, IRemoteOrganizationSupport, Observer<CovidStatus> {
    /**
     * Caps how many times a PDF still being generated is requested again. The first request plus
     * up to 10 retries spaced 1000 ms apart means about ten seconds of polling before the "taking
     * long" message is shown.
     */
    private static final int MAX_RETRIES = 10;
    private static final int RETRY_DELAY_MILLISECONDS = 1000;
    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String KEY_PATIENT_CONTEXT = ".infectioncontrol.CovidStatusFragment.KEY_PATIENT_CONTEXT";
    private static final String KEY_TITLE = ".infectioncontrol.CovidStatusFragment.KEY_TITLE";
    /**
     * Broadcast action that, once received, clears the shown status so it is loaded again with the
     * questionnaire results included.
     */
    private static final String ACTION_QUESTIONNAIRES_COMPLETE = "com.brivitra.patientengagement.questionnaires.broadcast.IQuestionnairesComponentAPI.ACTION_QUESTIONNAIRES_COMPLETE";

    /**
     * Status currently displayed; null while loading, after clearStatus, or when no status was
     * delivered.
     */
    private CovidStatus covidStatus;
    private CovidStatusViewModel viewModel;
    private PatientContext patientContext;
    /**
     * Recreated on every refreshDetails that has a status to bind, so it refers to the view
     * currently inside detailsHolder.
     */
    @Nullable private CovidStatusDetails statusDetails;
    /**
     * Set at the end of refreshDetails from the bound status and read by onShareSelected to decide
     * whether the wallet export button is offered.
     */
    private boolean canExportPdf;
    @Nullable private IComponentHost componentHost;
    private IPETheme theme;
    /**
     * Counts PDF retries; retryFetchPdf increments it and handlePdfInfo compares it with
     * MAX_RETRIES. It is set to zero in onCreate only when the patient-context argument is
     * present.
     */
    private int pdfRetryCount;
    /**
     * True until the first updateStatus completes, so the very first status never counts as a
     * transition.
     */
    private boolean firstLoad = true;
    /**
     * hasPendingPatientUpdate of the last non-null status, used to detect a change from not
     * pending to pending.
     */
    private boolean previousRestricted = false;
    /**
     * Passed to the details view on bind; updateStatus sets it true only on a not-pending to
     * pending change after the first load.
     */
    private boolean transitioning = false;
    /**
     * Decides whether declining onboarding in onComplete shows the "dismissed" toast: true when
     * onboarding was opened from "learn more", false when it was opened by the preview toggle.
     */
    private boolean pendingOnboardingReturn = true;
    private String title;

    //region Views
    private FrameLayout loadingFrame;
    private View loadingView;
    private View errorView;
    private ViewGroup detailsHolder;
    //endregion

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IComponentHost) {
            componentHost = (IComponentHost) context;
        }
    }

    /**
     * LiveData entry point; each value the view model publishes is handed to updateStatus.
     */
    @Override
    public void onChanged(@Nullable CovidStatus status) {
        updateStatus(status);
    }

    /**
     * Reads the arguments set by newInstance and registers the broadcast receiver. The receiver
     * stays registered until onDestroy, so it outlives any recreation of the view.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey(KEY_PATIENT_CONTEXT)) {
            patientContext = getArguments().getParcelable(KEY_PATIENT_CONTEXT);
            title = getArguments().getString(KEY_TITLE);
            pdfRetryCount = 0;
        }
        // The receiver is registered only when a context is available.
        Optional.ofNullable(getContext()).ifPresent(c -> {
            BroadcastManager.registerReceiverForAction(c, restrictedTokenReceiver, ACTION_QUESTIONNAIRES_COMPLETE);
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.covid_status_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        Optional.ofNullable(getContext()).ifPresent(c -> {
            BroadcastManager.unregisterReceiver(c, restrictedTokenReceiver);
        });
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Makes sure the action bar is visible whenever this screen resumes inside an AppCompat
        // activity.
        if (getContext() instanceof AppCompatActivity && getContext() != null) {
            AppCompatActivity activity = (AppCompatActivity) getContext();
            if (activity.getSupportActionBar() != null) {
                activity.getSupportActionBar().show();
            }
        }
    }

    /**
     * Rebuilds the details from the cached status each time the fragment starts again, for example
     * after returning from a pushed screen.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (covidStatus != null) {
            refreshDetails();
        }
    }

    /**
     * Restricted-token creation succeeded (requested in onComplete): confirms with a toast and
     * shows the preview toggle as on.
     */
    @Override
    public void onSuccess() {
        ToastUtil.makeToastFromCharSequence(
                getContext(),
                getString(R.string.wp_infection_control_prelogin_covid_enabled),
                Toast.LENGTH_SHORT).show();
        statusDetails.setPreviewChecked(true);
    }

    /**
     * Sets the title, finds the views, shows the loading view with details hidden, applies the
     * theme background, then subscribes to the status.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() != null && !StringUtils.isEmptyOrWhitespace(title)){
            getActivity().setTitle(title);
        }

        loadingView = view.findViewById(R.id.wp_covid_status_loadingview);
        loadingFrame = view.findViewById(R.id.wp_covid_status_loading_frame);
        errorView = view.findViewById(R.id.wp_covid_status_errortext);
        detailsHolder = view.findViewById(R.id.wp_covid_status_details_holder);
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        if (detailsHolder != null) {
            detailsHolder.setVisibility(View.GONE);
        }

        theme = ContextProvider.getCurrentTheme();
        if (theme != null) {
            detailsHolder.setBackgroundColor(theme.getBrandedColor(
                getContext(),
                IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        // Scoping the view model to the activity lets the loaded status survive recreation of this
        // fragment. Observing with the view lifecycle owner ties the subscription to this view.
        viewModel = new ViewModelProvider(getActivity()).get(CovidStatusViewModel.class);
        viewModel.getCovidStatus(patientContext).observe(getViewLifecycleOwner(), this);
    }

    /**
     * Result of the prelogin onboarding flow. On true it asks the authentication component to
     * create a PreloginCovidStatus token for the current user, and the answer comes back through
     * onSuccess or onCreateError. On false it shows the dismissed toast only when onboarding was
     * opened from "learn more".
     */
    @Override
    public void onComplete(boolean value) {
        if (value) {
            IAuthenticationComponentAPI api = ComponentAPIProvider
                .getDefaultInstance()
                .getApi(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
            IPEUser user = patientContext.getUser();
            if (api != null && user != null) {
                api.createRestrictedAccessToken(
                    getContext(),
                    patientContext,
                    IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus,
                    user.getUsername(),
                    this);
            }
        } else {
            if (pendingOnboardingReturn) {
                ToastUtil.makeToastFromCharSequence(
                    getContext(),
                    getString(
                        R.string.wp_infection_control_prelogin_onboarding_dismissed_toast,
                        ContextProvider
                            .getInstance()
                            .getOrganizationContext()
                            .getOrganization()
                            .getCustomString(
                                getContext(),
                                IPEOrganization.OrganizationCustomString
                                    .COVID_ACTIVITY_TITLE)),
                    Toast.LENGTH_LONG).show();
            }
        }
        // Both outcomes reload the status so the screen reflects any token change.
        clearStatus();
    }

    /**
     * Records through the utility that the prelogin prompt was acted on, then shows a toast built
     * from the organization's custom COVID activity title.
     */
    @Override
    public void onPreloginBannerDismissed() {
        Context context = getContext();
        InfectionControlUtilities.markPreloginOnboardingActed(patientContext);

        ToastUtil.makeToastFromCharSequence(
            context,
            context.getString(
                R.string.wp_infection_control_prelogin_onboarding_dismissed_toast,
                ContextProvider
                    .getInstance()
                    .getOrganizationContext()
                    .getOrganization()
                    .getCustomString(
                        getContext(),
                        IPEOrganization.OrganizationCustomString
                            .COVID_ACTIVITY_TITLE)),
            Toast.LENGTH_LONG).show();
    }

    /**
     * Builds the share dialog from two flags. If both download and wallet export apply, positive
     * is download and negative is wallet. If only download applies, positive is download. If only
     * wallet export applies, positive is wallet. If neither applies, only the neutral cancel
     * button remains.
     */
    @Override
    public void onShareSelected() {
        if (covidStatus == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(
            getString(R.string.wp_infection_control_status_share_title))
            .setNeutralButton(
                getString(R.string.wp_infection_control_status_share_cancel),
                null);

        // Download eligibility is computed now from the status and patient, while wallet
        // eligibility was cached at the last refreshDetails.
        boolean canDownload = InfectionControlUtilities.canViewCovidPdf(covidStatus, patientContext);
        if (canDownload && canExportPdf) {
            builder.setPositiveButton(
                getString(R.string.wp_infection_control_download_record_button_text),
                (dialog, which) -> onShareDownloadClick(dialog, which));
            builder.setNegativeButton(
                getString(R.string.wp_infection_control_wallet_export_button),
                (dialog, which) ->onWalletExportNegativeClick(dialog, which));
        } else if (canDownload) {
            builder.setPositiveButton(
                getString(R.string.wp_infection_control_download_record_button_text),
                (dialog, which) -> onDownloadClick(dialog, which));
        } else if (canExportPdf) {
            builder.setPositiveButton(
                getString(R.string.wp_infection_control_wallet_export_button),
                (dialog, which) -> onWalletExportClick(dialog, which));
        }

        AlertDialog dialog = builder.create();
        dialog.show();
        // Buttons can only be fetched after show(); positive and negative may be absent depending
        // on the branch above, hence the null checks.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(false);
        Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (positive != null) {
            positive.setAllCaps(false);
        }
        Button negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (negative != null) {
            negative.setAllCaps(false);
        }
    }

    /**
     * Pushes an alert fragment with an empty title through the host. A blank message, a missing
     * host or a detached fragment means nothing is shown.
     */
    private void showAlert(String messageContent) {
        if (StringUtils.isEmptyOrWhitespace(messageContent)) {
            return;
        }

        Context context = getContext();
        if (componentHost != null && context != null) {
            AlertUtil.AlertDialogFragment alert = AlertUtil.create(
                context, theme, "", messageContent, true);
            alert.setOkButton(context, null);
            componentHost.pushFragment(alert, NavigationType.ALERT);
        }
    }

    /**
     * Opens the PDF directly when a document id is already cached on the status; otherwise it
     * requests one from the server.
     */
    private void openOrFetchPdf() {
        if (covidStatus.getVaccinePdfInfo() != null
            && !StringUtils.isEmptyOrWhitespace(
                covidStatus.getVaccinePdfInfo().getDocumentId())) {
            openPdfDeepLink(covidStatus.getVaccinePdfInfo().getDocumentId());
        } else {
            fetchPdf();
        }
    }

    /**
     * Requests the vaccine PDF for the status's vaccine organization, passing its external flag
     * and id. The loading view is shown before run(), and the response goes to onPdfResponse or
     * onPdfFailure. A missing organization fails at once with the download error.
     */
    private void fetchPdf() {
        PEOrganizationInfo org = covidStatus.getVaccineStatusOrganizationInfo();
        WebService<GetCovidPDFResponse> requester;
        if (org == null) {
            showError(getString(R.string.wp_infection_control_download_failed));
            return;
        }
        requester = (WebService<GetCovidPDFResponse>) InfectionControlWebServiceLocator
            .getInstance()
            .getCovidPdf(
                patientContext,
                org.isExternal(),
                org.getOrganizationID());
        requester.setCompleteListener(r -> onPdfResponse(r));
        requester.setErrorListener(e -> onPdfFailure(e));
        showLoading();
        requester.run();
    }

    /**
     * Acts on the server's document state. A generated document with an id is cached and opened. A
     * document still generating is polled again after a delay. Any other state, a missing id or a
     * null info ends in the download-failed alert.
     */
    private void handlePdfInfo(@Nullable CovidPdfInfo pdfInfo) {
        if (getContext() == null) {
            return;
        }

        if (pdfInfo == null) {
            showError(getString(R.string.wp_infection_control_download_failed));
            return;
        }

        switch (pdfInfo.getDocumentStatus()) {
            case DocumentGenerated:
                if (!StringUtils.isEmptyOrWhitespace(pdfInfo.getDocumentId())) {
                    // Caching the info makes the next share skip the request, because
                    // openOrFetchPdf finds the document id.
                    covidStatus.setVaccinePdfInfo(pdfInfo);
                    openPdfDeepLink(pdfInfo.getDocumentId());
                    hideLoading();
                } else {
                    showError(getString(R.string.wp_infection_control_download_failed));
                }
                break;
            // Example: with pdfRetryCount 9, one more retry is posted and raises it to 10; if that
            // response is still generating, 10 < 10 is false and the "taking long" alert is shown
            // instead.
            case GeneratingDocument:
                if (pdfRetryCount < MAX_RETRIES) {
                    // The no-argument Handler posts to the looper of the thread delivering this
                    // response.
                    new Handler().postDelayed(
                        () -> retryFetchPdf(),
                        RETRY_DELAY_MILLISECONDS);
                } else {
                    showError(getString(R.string.wp_infection_control_download_taking_long));
                }
                break;
            default:
                showError(getString(R.string.wp_infection_control_download_failed));
        }
    }

    /**
     * Every failure path ends here, so the loading overlay is always removed before the alert
     * appears.
     */
    private void showError(String errorMessage) {
        hideLoading();
        showAlert(errorMessage);
    }

    private void hideLoading() {
        if (loadingView != null && loadingFrame != null) {
            loadingView.setVisibility(View.GONE);
            loadingFrame.setVisibility(View.GONE);
        }
    }

    /**
     * A null response is ignored; otherwise its PDF info goes to handlePdfInfo.
     */
    private void onPdfResponse(GetCovidPDFResponse response) {
        if (response != null) {
            handlePdfInfo(response.getCovidPdfInfo());
        }
    }

    private void onPdfFailure(WebServiceFailedException e) {
        showError(getString(R.string.wp_infection_control_download_failed));
    }

    /**
     * Increments before fetching, so the count equals the number of retries already sent.
     */
    private void retryFetchPdf() {
        pdfRetryCount++;
        fetchPdf();
    }

    /**
     * Wallet export when it is the only share option, shown as the positive button.
     */
    private void onWalletExportClick(DialogInterface dialog, int which) {
        openWalletExport();
    }

    /**
     * Download when both options are offered, shown as the positive button.
     */
    private void onShareDownloadClick(DialogInterface dialog, int which) {
        openOrFetchPdf();
    }

    /**
     * Wallet export when both options are offered, where it sits on the negative button.
     */
    private void onWalletExportNegativeClick(DialogInterface dialog, int which) {
        openWalletExport();
    }

    private void onDownloadClick(DialogInterface dialog, int which) {
        openOrFetchPdf();
    }

    /**
     * Confirmed turning the preview off: deletes the token on the device and on the server, then
     * shows the toggle as off.
     */
    private void onRemoveTokenConfirmed(
        IPEOrganization org,
        DialogInterface dialog,
        int which) {
        removeRestrictedAccessToken(org, true);
        statusDetails.setPreviewChecked(false);
    }

    /**
     * Confirmed replacing a token that belongs elsewhere: only the device copy is removed. If
     * other organizations were onboarded their alert is shown, then onboarding starts so
     * onComplete can create a token for this organization.
     */
    private void onReplaceTokenConfirmed(
        IPEOrganization org,
        boolean hasOtherOrgs,
        DialogInterface dialog,
        int which) {
        removeRestrictedAccessToken(org, false);
        if (hasOtherOrgs) {
            showMyChartRef();
        }
        openPreloginOnboarding();
    }

    /**
     * Builds an OPEN_ATTACHMENT deep link. Example: document id "d1" at an internal organization
     * gives params dcsId=d1 and dcsExt=PDF; an external organization also adds org=<its id>. The
     * link is routed with the patient's id, when present, and the SwitchPersonContext option.
     */
    private void openPdfDeepLink(@NonNull String dcsIdentifier) {
        if (getContext() == null) {
            return;
        }
        IDeepLinkComponentAPI deepLinkComponent = ComponentAPIProvider
            .getDefaultInstance()
            .getApi(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);

        if (deepLinkComponent != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("dcsId", dcsIdentifier);
            params.put("dcsExt", "PDF");
            if (covidStatus.getVaccineStatusOrganizationInfo() != null
                && covidStatus.getVaccineStatusOrganizationInfo().isExternal()) {
                params.put("org", covidStatus.getVaccineStatusOrganizationInfo().getOrganizationID());
            }

            String deepLinkUrl = deepLinkComponent.createDeepLink(
                DeepLinkFeatureIdentifier.OPEN_ATTACHMENT,
                params).getUrl();

            Map<DeepLinkParam, Object> deepLinkParams = new HashMap<>();
            if (patientContext.getPatient() != null) {
                deepLinkParams.put(
                    DeepLinkParam.WprId,
                    patientContext.getPatient().getWPRID());
            }
            Set<DeepLinkOption> deepLinkOptions = new HashSet<>();
            deepLinkOptions.add(DeepLinkOption.SwitchPersonContext);

            deepLinkComponent.routeDeepLink(
                getContext(),
                deepLinkUrl,
                deepLinkParams,
                deepLinkOptions);
        }
    }

    /**
     * Opens onboarding from the toggle path. Clearing pendingOnboardingReturn suppresses the
     * dismissed toast if the user declines. The pushed fragment gets this fragment as its target,
     * with this fragment's id as the request code.
     */
    private void openPreloginOnboarding() {
        pendingOnboardingReturn = false;
        Fragment preloginOnboardingFragment =
            CovidWalletHostFragment.newInstance(patientContext);
        preloginOnboardingFragment.setTargetFragment(this, getId());
        componentHost.pushFragment(
            preloginOnboardingFragment,
            NavigationType.DRILLDOWN);
    }

    /**
     * Pushes the wallet selection screen with the health card types and the vaccine and
     * test-result organizations derived from the current status.
     */
    private void openWalletExport() {
        CovidWalletSelectionFragment walletSelectionFragment =
            CovidWalletSelectionFragment.newInstance(
                patientContext,
                InfectionControlUtilities.getHealthCardTypes(
                    covidStatus,
                    patientContext),
                InfectionControlUtilities.getVaccineOrganization(covidStatus),
                InfectionControlUtilities.getTestResultOrganization(covidStatus),
                    covidStatus);
        componentHost.pushFragment(walletSelectionFragment, NavigationType.DRILLDOWN);
    }

    /**
     * Builds the fragment with the patient context and title as arguments; onCreate reads the
     * title only when the patient context is present.
     */
    public static CovidStatusFragment newInstance(PatientContext patientContext, String title) {
        CovidStatusFragment f = new CovidStatusFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        args.putString(KEY_TITLE, title);
        f.setArguments(args);
        return f;
    }

    /**
     * Removes the restricted access token from the device and optionally the server.
     *
     * @param organization      the organization the token belongs to
     * @param removeFromServer  flag indicating whether the token should also remove from the server,
     *                          if false just removes from the device
     */
    private void removeRestrictedAccessToken(IPEOrganization organization, boolean removeFromServer) {
        IAuthenticationComponentAPI api = ComponentAPIProvider
            .getDefaultInstance()
            .getApi(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
        if (api == null) {
            return;
        }
        if (removeFromServer) {
            IPEUser user = patientContext.getUser();
            UserContext userContext = ContextProvider
                .getInstance()
                .createUserContext(organization, user);
            api.removeRestrictedAccessTokenFromDeviceAndServer(
                IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus,
                userContext);
        } else {
            api.removeRestrictedAccessTokenFromDevice(
                IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus);
        }
    }

    /**
     * Asks that component to show its alert message with no listener; does nothing when the
     * component is not registered.
     */
    private void showMyChartRef() {
        IMyChartRefComponentAPI myChartRefAPI = ComponentAPIProvider
            .getDefaultInstance()
            .getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (myChartRefAPI == null) {
            return;
        }
        myChartRefAPI.showAlertMessage(getContext(), null);
    }

    /**
     * Shows the loading overlay and announces the download-in-progress string for accessibility
     * services.
     */
    private void showLoading() {
        if (loadingView != null && loadingFrame != null) {
            loadingView.setVisibility(View.VISIBLE);
            loadingFrame.setVisibility(View.VISIBLE);
        }
        if (getContext() != null) {
            AccessibilityUtil.announceResource(
                getContext(),
                R.string.wp_infection_control_download_record_in_progress);
        }
    }

    /**
     * Hides the loading view. A null status shows the error text and hides the details. Otherwise
     * the holder is emptied before a fresh details view is added, so repeated refreshes never
     * stack views.
     */
    private void refreshDetails() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (covidStatus == null) {
            if (errorView != null) {
                errorView.setVisibility(View.VISIBLE);
            }
            if (detailsHolder != null) {
                detailsHolder.setVisibility(View.GONE);
            }
            return;
        }

        if (detailsHolder == null) {
            return;
        }

        detailsHolder.removeAllViews();
        statusDetails = new CovidStatusDetails(getContext());
        statusDetails.bind(covidStatus, patientContext, theme, false, this, transitioning, this);
        detailsHolder.addView(statusDetails);
        detailsHolder.setVisibility(View.VISIBLE);

        // Computed after binding; onShareSelected reads it to decide which share buttons to offer.
        canExportPdf = InfectionControlUtilities.hasHealthCardData(covidStatus, patientContext);
    }

    /**
     * Any broadcast with the registered action clears and reloads the status; the intent contents
     * are not read.
     */
    private final BroadcastReceiver restrictedTokenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            clearStatus();
        }
    };

    /**
     * Same navigation as openPreloginOnboarding, but with pendingOnboardingReturn set to true so
     * that declining shows the dismissed toast.
     */
    @Override
    public void onPreloginLearnMore() {
        pendingOnboardingReturn = true;
        Fragment preloginOnboardingFragment = CovidWalletHostFragment.newInstance(patientContext);
        preloginOnboardingFragment.setTargetFragment(this, getId());
        componentHost.pushFragment(preloginOnboardingFragment, NavigationType.DRILLDOWN);
    }

    /**
     * Handles the preview toggle, which needs the authentication and onboarding components plus
     * the patient's organization and user, otherwise it returns. It picks one of three paths:
     * start onboarding, offer to remove a matching token, or offer to replace a token or another
     * onboarding.
     */
    @Override
    public void onPreloginPreviewToggled() {
        IAuthenticationComponentAPI authenticationAPI =
            ComponentAPIProvider
                .getDefaultInstance()
                .getApi(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
        IMyChartRefComponentAPI myChartRefAPI =
            ComponentAPIProvider
                .getDefaultInstance()
                .getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        IPEOrganization org = patientContext.getOrganization();
        IPEUser user = patientContext.getUser();

        if (authenticationAPI == null || org == null || myChartRefAPI == null || user == null) {
            return;
        }

        String orgId = org.getIdentifier();
        IAuthenticationComponentAPI.IRestrictedAccessToken token =
            authenticationAPI.getRestrictedAccessToken(
                IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus);
        // A token object without values counts as no token.
        boolean hasToken = token != null && token.hasValues();
        // True when the other component reports its onboarding as complete, meaning another
        // organization may already be using the prelogin login.
        boolean hasOtherOrgs = myChartRefAPI.isOnboardingComplete();
        String message;
        String positiveButtonTitle;
        String negativeButtonTitle;
        String alertTitle;
        DialogInterface.OnClickListener pos;

        // No token and no other onboarding: go straight to onboarding with no dialog.
        if (!hasToken && !hasOtherOrgs) {
            openPreloginOnboarding();
            return;
        } else if (hasToken
            && StringUtils.equalsNullSafe(token.getOrgId(), orgId)
            && StringUtils.equalsNullSafe(token.getUsername(), user.getUsername())) {
            alertTitle =
                getString(R.string.wp_infection_control_prelogincovid_toggle_off_alert_title);
            message =
                getString(R.string.wp_infection_control_prelogincovid_toggle_off_alert_message);
            positiveButtonTitle = getString(R.string.wp_core_generic_yes);
            negativeButtonTitle = getString(R.string.wp_core_generic_no);
            pos = (dialog, which) -> onRemoveTokenConfirmed(org, dialog, which);
        } else {
            alertTitle =
                getString(R.string.wp_infection_control_prelogincovid_overwrite_alert_title);
            if (hasOtherOrgs) {
                List<IMyChartRefComponentAPI.SecondaryLoginMethod> secondaryMethods =
                    myChartRefAPI.getRecentOrgs(getContext());
                String orgName = org.getMyChartBrandName();

                // The message names biometrics only if biometric is among the recent secondary
                // login methods; otherwise it uses the passcode wording.
                if (secondaryMethods.contains(IMyChartRefComponentAPI.SecondaryLoginMethod.BIOMETRIC)) {
                    message = getString(
                        R.string.wp_infection_control_prelogincovid_inuse_message_and_secondarylogin,
                        getString(R.string.wp_core_biometrics_label),
                        orgName);
                } else {
                    message = getString(
                        R.string.wp_infection_control_prelogincovid_inuse_message_and_passcode,
                        orgName);
                }
            } else {
                message =
                    getString(R.string.wp_infection_control_prelogincovid_overwrite_alert_message);
            }
            positiveButtonTitle =
                getString(R.string.wp_infection_control_prelogincovid_overwrite_alert_replace_button);
            negativeButtonTitle = getString(R.string.wp_generic_cancel);
            pos = (dialog, which) -> onReplaceTokenConfirmed(org, hasOtherOrgs, dialog, which);
        }

        // Uses the host cast to a Context and the organization's theme; this cast relies on
        // componentHost being the activity assigned in onAttach.
        AlertUtil.AlertDialogFragment fragment = AlertUtil.create(
            (Context) componentHost,
            org.getTheme(),
            alertTitle,
            message,
            true);
        fragment.setPositiveButton(positiveButtonTitle, pos);
        fragment.setNegativeButton(negativeButtonTitle, null);
        fragment.show(getParentFragmentManager(), null);

    }

    /**
     * Reads the field into a local once, then opens the barcode screen for that status; it does
     * nothing while no status is loaded.
     */
    @Override
    public void onQrCodesSelected() {
        CovidStatus status = covidStatus;
        if (status == null) {
            return;
        }

        CovidBarcodeDisplayFragment df =
            CovidBarcodeDisplayFragment.newInstance(
                patientContext,
                status);
        componentHost.pushFragment(df, NavigationType.DRILLDOWN);
    }

    /**
     * Routes the screening's own URL with the patient's id and the person-context switch option;
     * it does nothing if the URL is blank or the deep-link component is missing.
     */
    @Override
    public void onPreviousScreeningSelected(CovidPreviousScreening screening) {
        IDeepLinkComponentAPI deepLinkComponent = ComponentAPIProvider
            .getDefaultInstance()
            .getApi(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);

        if (deepLinkComponent == null || StringUtils.isEmptyOrWhitespace(
            screening.getScreeningEpicHttp())) {
            return;
        }

        Map<DeepLinkParam, Object> params = new HashMap<>();
        if (patientContext.getPatient() != null) {
            params.put(
                DeepLinkParam.WprId,
                patientContext.getPatient().getWPRID());
        }
        Set<DeepLinkOption> deepLinkOptions = new HashSet<>();
        deepLinkOptions.add(DeepLinkOption.SwitchPersonContext);

        deepLinkComponent.routeDeepLink(
            getContext(),
            screening.getScreeningEpicHttp(),
            params,
            deepLinkOptions);
    }

    /**
     * Always reports that remote organizations are supported.
     */
    @Override
    public boolean isRemoteOrganizationSupported() {
        return true;
    }

    /**
     * Token creation failed; the toast is the same resource-built message used when onboarding is
     * dismissed.
     */
    @Override
    public void onCreateError(String errorMessage) {
        ToastUtil.makeToastFromCharSequence(
            getContext(),
            getString(
                R.string.wp_infection_control_prelogin_onboarding_dismissed_toast,
                ContextProvider
                    .getInstance()
                    .getOrganizationContext()
                    .getOrganization()
                    .getCustomString(
                        getContext(),
                        IPEOrganization.OrganizationCustomString.COVID_ACTIVITY_TITLE)),
            Toast.LENGTH_LONG).show();
    }

    /**
     * Unlike the routed links, the screening URL is passed to handleDeepLink as is, without
     * patient parameters or options.
     */
    @Override
    public void onScreeningLinkSelected() {
        IDeepLinkComponentAPI deepLinkComponent = ComponentAPIProvider
            .getDefaultInstance()
            .getApi(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        Context context = getContext();
        if (deepLinkComponent != null && context != null && !StringUtils.isEmptyOrWhitespace(
            covidStatus.getScreeningEpicHttp())) {
            deepLinkComponent.handleDeepLink(context, covidStatus.getScreeningEpicHttp());
        }
    }

    /**
     * Opens the vaccine questionnaire URL the same way, if it is not blank.
     */
    @Override
    public void onVaccineQuestionnaireSelected() {
        IDeepLinkComponentAPI deepLinkComponent = ComponentAPIProvider
            .getDefaultInstance()
            .getApi(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        Context context = getContext();
        if (deepLinkComponent != null && context != null && !StringUtils.isEmptyOrWhitespace(covidStatus.getVaccineQuestionnaireEpicHttp())) {
            deepLinkComponent.handleDeepLink(context, covidStatus.getVaccineQuestionnaireEpicHttp());
        }
    }

    /**
     * A loaded status is published through the view model, which returns it to onChanged and then
     * updateStatus. A null status triggers a reload instead.
     */
    @Override
    public void onStatusLoaded(CovidStatus status) {
        if (status != null) {
            viewModel.updateCovidStatus(status);
        } else {
            clearStatus();
        }
    }

    /**
     * Example: statuses A (not pending), B (pending), C (pending). A is the first load, so
     * transitioning is false. B turns it true because previousRestricted was false. C leaves it
     * false because previousRestricted is now true. A null status resets transitioning but keeps
     * previousRestricted.
     */
    public void updateStatus(CovidStatus status) {
        covidStatus = status;
        transitioning = false;
        if (covidStatus != null) {
            if (!firstLoad && !previousRestricted && covidStatus.hasPendingPatientUpdate()) {
                transitioning = true;
            } else {
                transitioning = false;
            }
            previousRestricted = covidStatus.hasPendingPatientUpdate();
        }

        refreshDetails();
        // Re-registers the home page with its component on every status update, if both the
        // component and a context exist.
        IHomePageComponentAPI api = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
        Context context = getContext();
        if (context != null && api != null) {
            api.registerHomePage(context);
        }
        // Cleared last so that the transition check above sees the first call as the first load.
        firstLoad = false;
    }

    /**
     * Opens a test result's detail page. The result's own organization is used if set, otherwise
     * the status's. Its id is passed only if that organization is external, both as a link
     * parameter under the component's name and as the RemoteOrgId host parameter.
     */
    @Override
    public void onTestResultSelected(CovidTestResult testResult) {
        IDeepLinkComponentAPI deepLinkComponent = ComponentAPIProvider
                                                      .getDefaultInstance()
                                                      .getApi(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        PEOrganizationInfo currentOrganization = testResult.getOrganizationInfo() != null ? testResult.getOrganizationInfo() : covidStatus.getOrganizationInfo();
        ITestResultsComponentAPI testResultsComponent = ComponentAPIProvider
                                                            .getDefaultInstance()
                                                            .getApi(ComponentAPIKey.TestResults, ITestResultsComponentAPI.class);
        String remoteOrganization = currentOrganization.isExternal() ? currentOrganization.getOrganizationID() : null;
        if (deepLinkComponent == null || testResultsComponent == null) {
            return;
        }
        Map<String, String> feature2DeepLinkParams = new HashMap<>();
        feature2DeepLinkParams.put("orderId", testResult.getId());
        // The order id is always sent as the plain id with the encryption flag "false".
        feature2DeepLinkParams.put("isOrderIdEncrypted", "false");

        // When canShowH2GDetailsLocally is true, the link also carries page mode "1" and the
        // result's key, using parameter names taken from the test results component.
        if (testResult.canShowH2GDetailsLocally()) {
            feature2DeepLinkParams.put(testResultsComponent.getPageModeParamName(), "1");
            feature2DeepLinkParams.put(testResultsComponent.getOrderIdParamName(), testResult.getKey());
        }
        Map<DeepLinkParam, Object> feature2HostQueryParams = new HashMap<>();
        if (patientContext.getPatient() != null){
            feature2HostQueryParams.put(DeepLinkParam.WprId, patientContext.getPatient().getWPRID());
        }
        if (!StringUtils.isEmptyOrWhitespace(remoteOrganization)) {
            feature2DeepLinkParams.put(testResultsComponent.getOrgIdParamName(), remoteOrganization);
            feature2HostQueryParams.put(DeepLinkParam.RemoteOrgId, remoteOrganization);
        }
        String feature2Url = deepLinkComponent.createDeepLink(DeepLinkFeatureIdentifier.TEST_RESULT_DETAIL2, feature2DeepLinkParams).getUrl();

        Set<DeepLinkOption> deepLinkOptions = new HashSet<>();
        deepLinkOptions.add(DeepLinkOption.SwitchPersonContext);
        deepLinkComponent.routeDeepLink(getContext(), feature2Url, feature2HostQueryParams, deepLinkOptions);
    }

    /**
     * Returns the screen to loading and asks the view model to reload for this patient; the next
     * value it publishes reaches updateStatus. It reads viewModel, which is only set in
     * onViewCreated.
     */
    public void clearStatus() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        if (detailsHolder != null) {
            detailsHolder.setVisibility(View.GONE);
        }
        covidStatus = null;
        viewModel.reloadCovidStatus(patientContext);
    }
}
