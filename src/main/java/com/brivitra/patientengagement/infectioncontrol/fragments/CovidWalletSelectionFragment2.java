/*
 * Shows a page where the patient picks which COVID health cards (vaccinations, test results) to
 * export, then fetches the export and offers it through a share chooser. newInstance packs the
 * patient context, navigation flags, available card types, the two organizations and a CovidStatus
 * into arguments. onCreateView calls readArguments first, because banners, cards and strings all
 * depend on those fields. The action button runs startExport, and the web service result is
 * written to a cache file and shared. When that chooser returns anything other than cancel, the
 * page listener gets onFinish(true); Next and Back are forwarded to the same listener.
 */
package com.brivitra.patientengagement.infectioncontrol.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.onboarding.IOnboardingNavigationListener;
import com.brivitra.patientengagement.core.onboarding.IOnboardingPageFragmentListener;
import com.brivitra.patientengagement.core.onboarding.OnboardingHostFragment;
import com.brivitra.patientengagement.core.onboarding.OnboardingNavigationControlView;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority;
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.file.FileUtil;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatus;
import com.brivitra.patientengagement.infectioncontrol.models.GetCovidWalletExportResponse;
import com.brivitra.patientengagement.infectioncontrol.utilities.InfectionControlUtilities;
import com.brivitra.patientengagement.infectioncontrol.views.BannerCardView;
import com.brivitra.patientengagement.infectioncontrol.views.SelectableOptionCard;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashSet;

public class CovidWalletSelectionFragment2 extends Fragment implements IOnboardingNavigationListener
{
    private View rootView;
    private PatientContext patientContext;
    private boolean canGoBack;
    private boolean isLastPage;
    private IOnboardingPageFragmentListener pageListener;
    /**
     * Raw set of InfectionControlUtilities.HealthCardType values; a card type counts as available
     * only when it is in this set and its organization field is non-null.
     */
    private HashSet availableHealthCards;
    /**
     * Organization for the vaccine card; null makes vaccinations unavailable, and when the card is
     * selected its ID and external flag go into the export request.
     */
    private PEOrganizationInfo vaccineOrg;
    private PEOrganizationInfo testResultOrg;
    private CovidStatus covidStatus;
    private TextView titleText;
    private TextView descriptionText;
    private TextView disclaimerText;
    private BannerCardView vaccinationsBanner;
    private BannerCardView testResultsBanner;
    private SelectableOptionCard vaccinationsCard;
    private SelectableOptionCard testResultsCard;
    private OnboardingNavigationControlView navigationControl;
    private FrameLayout loadingFrame;

    /**
     * These defaults hold only until readArguments runs; when arguments are present both flags are
     * replaced, and a missing boolean key reads as false.
     */
    public CovidWalletSelectionFragment2()
    {
        canGoBack = true;
        isLastPage = false;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.covid_onboarding_wallet_selection_fragment, container, false);
        titleText = rootView.findViewById(R.id.covid_onboarding_wallet_selection_title);
        descriptionText = rootView.findViewById(R.id.covid_onboarding_wallet_selection_text);
        disclaimerText = rootView.findViewById(R.id.covid_onboarding_wallet_selection_personal_data_disclaimer);
        vaccinationsBanner = rootView.findViewById(R.id.covid_onboarding_wallet_selection_vaccinations_unavailable_banner);
        testResultsBanner = rootView.findViewById(R.id.covid_onboarding_wallet_selection_test_results_unavailable_banner);
        vaccinationsCard = rootView.findViewById(R.id.covid_onboarding_wallet_selection_vaccinations_card);
        testResultsCard = rootView.findViewById(R.id.covid_onboarding_wallet_selection_test_results_card);
        navigationControl = rootView.findViewById(R.id.covid_onboarding_wallet_selection_control);
        loadingFrame = rootView.findViewById(R.id.covid_onboarding_wallet_selection_loading_frame);

        // Falls back to the parent host's onboarding view when no listener was set, so Next, Back
        // and finish still reach the flow.
        if (pageListener == null && getParentFragment() instanceof OnboardingHostFragment) {
            setPageListener(((OnboardingHostFragment)getParentFragment()).getOnboardingView());
        }

        // initializeView must run before bind, because readArguments inside it sets the
        // patientContext that bind receives.
        initializeView();
        navigationControl.bind(patientContext, this);
        navigationControl.setPrimaryButton(getNavButtonType());

        // On the last page the button shows the close title, and onNextClicked then calls
        // onFinish(false) instead of next().
        if (isLastPage) {
            navigationControl.setNextTitle(getCloseButtonTitle());
        } else {
            navigationControl.setNextTitle(getNextButtonTitle());
        }

        if (!canGoBack) {
            navigationControl.hideBackButton();
        }

        if (!StringUtils.isBlank(getActionButtonTitle()))
        {
            navigationControl.setActionTitle(getActionButtonTitle());
            navigationControl.showActionButton();
        }

        return rootView;
    }

    protected void setViewStrings()
    {
        titleText.setText(getString(R.string.wp_infection_control_wallet_export_selection_title));
        // The description switches to the no-choice text whenever at most one card type is
        // available.
        if (hasNoChoice()) {
            descriptionText.setText(getString(R.string.wp_infection_control_wallet_export_selection_description_no_choice));
        } else {
            descriptionText.setText(getString(R.string.wp_infection_control_wallet_export_selection_description_choice));
        }
        disclaimerText.setText(getString(R.string.wp_infection_control_wallet_export_selection_personal_data_disclaimer));

        rootView.requestLayout();
    }

    public void initializeView()
    {
        // readArguments must come first: showBanners needs covidStatus and the organizations, and
        // setupCards and setViewStrings need the available set.
        readArguments();
        showBanners();
        setupCards();
        setViewStrings();
        applyTheme();
    }

    public void setupCards()
    {
        if (!isVaccineAvailable()) {
            vaccinationsCard.setVisibility(View.GONE);
        }

        if (!isTestResultAvailable()) {
            testResultsCard.setVisibility(View.GONE);
        }

        String vaccineCardTitle = getString(R.string.wp_infection_control_wallet_export_selection_vaccination_card_title);
        String vaccineCardSubtext = getString(R.string.wp_infection_control_wallet_export_selection_vaccination_card_subtext);
        vaccinationsCard.bind(vaccineCardTitle, vaccineCardSubtext, ResourcesCompat.getDrawable(getResources(), R.drawable.syringe, null));

        String testResultCardTitle = getString(R.string.wp_infection_control_wallet_export_selection_test_result_card_title);
        String testResultCardSubtext = getString(R.string.wp_infection_control_wallet_export_selection_test_result_card_subtext);
        testResultsCard.bind(testResultCardTitle, testResultCardSubtext, ResourcesCompat.getDrawable(getResources(), R.drawable.status_test_result, null));

        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null) {
            vaccinationsCard.applyTheme(theme);
            testResultsCard.applyTheme(theme);
        }

        // With a choice, a click toggles each card; without one, the remaining card cannot be
        // changed and shows no checkmark. Example: vaccines are available but testResultOrg is
        // null, so hasNoChoice is true, the test card is hidden and the vaccine card is fixed;
        // export then includes vaccinations only.
        if (!hasNoChoice()) {
            vaccinationsCard.setOnClickListener(this::onVaccineCardClicked);
            testResultsCard.setOnClickListener(this::onTestResultCardClicked);
        } else {
            vaccinationsCard.hideCheckmark();
            testResultsCard.hideCheckmark();
        }

        // Each card is toggled once after binding, hidden cards included; a hidden card's
        // selection is ignored at export because isVaccineSelected and isTestResultSelected also
        // require availability.
        vaccinationsCard.toggle();
        testResultsCard.toggle();
    }

    public void showBanners()
    {
        String vaccinationExportDescription = getString(R.string.wp_infection_control_vaccination_banner_description_export);
        // OrgUnsupportedBanner shows an information banner naming vaccineOrg. The other
        // unavailable and unreconciled types show a warning banner with the shared export
        // description, and NoBanner leaves the banner as laid out.
        switch (covidStatus.getVaccinationHealthCardBannerType()) {
            case OrgUnsupportedBanner:
                String orgUnsupportedTitle = getString(R.string.wp_infection_control_wallet_vaccination_export_unavailable_banner_text, vaccineOrg.getOrganizationName());
                showInformationBanner(vaccinationsBanner, orgUnsupportedTitle);
                break;
            case AllUnavailableBanner:
                String allUnavailableTitle = getString(R.string.wp_infection_control_vaccination_all_unsupported_banner_title);
                showUnsupportedBanner(vaccinationsBanner, allUnavailableTitle, vaccinationExportDescription);
                break;
            case SomeUnavailableBanner:
                String someUnavailableTitle = getString(R.string.wp_infection_control_vaccination_partial_unsupported_banner_title);
                showUnsupportedBanner(vaccinationsBanner, someUnavailableTitle, vaccinationExportDescription);
                break;
            case AllUnreconciledBanner:
                String allUnreconciledTitle = getString(R.string.wp_infection_control_vaccination_all_unreconciled_banner_title);
                showUnsupportedBanner(vaccinationsBanner, allUnreconciledTitle, vaccinationExportDescription);
                break;
            case SomeUnreconciledBanner:
                String someUnreconciledTitle = getString(R.string.wp_infection_control_vaccination_partial_unreconciled_banner_title);
                showUnsupportedBanner(vaccinationsBanner, someUnreconciledTitle, vaccinationExportDescription);
                break;
            case NoBanner:
                // No banner here
                break;
        }

        // Only OrgUnsupportedBanner shows a test-result banner, naming testResultOrg; every other
        // value, listed here or not, leaves the banner untouched.
        switch (covidStatus.getTestResultHealthCardBannerType()) {
            case OrgUnsupportedBanner:
                String orgUnsupportedTitle = getString(R.string.wp_infection_control_wallet_test_result_export_unavailable_banner_text, testResultOrg.getOrganizationName());
                showInformationBanner(testResultsBanner, orgUnsupportedTitle);
                break;
            case AllUnavailableBanner:
            case SomeUnavailableBanner:
            case AllUnreconciledBanner:
                // No other banners for test results
                break;
            case NoBanner:
                // No banner here
                break;
        }
    }

    public void readArguments()
    {
        // Keys must match those written by newInstance. With no arguments every field keeps its
        // default, so the later steps that read covidStatus or availableHealthCards rely on
        // arguments having been set.
        Bundle arguments = getArguments();
        if (arguments != null)
        {
            patientContext = arguments.getParcelable("Onboarding_PatientContext");
            canGoBack = arguments.getBoolean("Onboarding_CanGoBack");
            isLastPage = arguments.getBoolean("Onboarding_IsLast");
            availableHealthCards = (HashSet) arguments.getSerializable(KEY_AVAILABLE_HEALTH_CARDS);
            vaccineOrg = arguments.getParcelable(KEY_VACCINE_ORG);
            testResultOrg = arguments.getParcelable(KEY_TEST_RESULT_ORG);
            covidStatus = (CovidStatus) arguments.getSerializable(KEY_COVID_STATUS);
        }
    }

    public void setPageListener(@NonNull IOnboardingPageFragmentListener listener)
    {
        pageListener = listener;
    }

    /**
     * Applies the current theme to this page.
     */
    protected void applyTheme() {
        // Without a current theme the layout's own colors stay, and the next button style is left
        // unchanged as well.
        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme == null)
        {
            return;
        }

        rootView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        titleText.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        navigationControl.setNextButtonStyle(ButtonPriority.SECONDARY, ButtonTone.POSITIVE);
    }

    /**
     * Override this method to provide an action button title.
     * @return The title of the action button to be displayed.
     */
    @Nullable
    protected String getActionButtonTitle()
    {
        // Used as the action button label; onCreateView shows the action button only when this
        // title is not blank.
        return getString(R.string.wp_infection_control_wallet_export_selection_export_button);
    }
    @Override
    public void onPlayVideoClicked()
    {
        // No video on this page.
    }

    protected String getCloseButtonTitle() {
        return getResources().getString(R.string.wp_infection_control_wallet_export_selection_close_button);
    }

    protected String getNextButtonTitle()
    {
        return getString(com.brivitra.patientengagement.core.R.string.wp_core_onboarding_next);
    }

    protected OnboardingNavigationControlView.OnboardingNavButtonType getNavButtonType()
    {
        return OnboardingNavigationControlView.OnboardingNavButtonType.ACTION;
    }

    @Override
    public void onNextClicked()
    {
        // Does nothing when no listener was set or found on the parent host.
        if (pageListener != null)
        {
            if (isLastPage)
            {
                pageListener.onFinish(false);
            }
            else
            {
                pageListener.next();
            }
        }
    }

    @Override
    public void onBackClicked()
    {
        if (pageListener != null)
        {
            pageListener.onBack();
        }
    }

    @Override
    public void onActionClicked()
    {
        // Export needs at least one card that is both available and selected; otherwise only a
        // short toast appears.
        if (!isVaccineSelected() && !isTestResultSelected()) {
            Toast.makeText(getContext(), getString(R.string.wp_infection_control_wallet_export_selection_no_options_selected), Toast.LENGTH_SHORT).show();
        } else {
            startExport();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the chooser started by shareExportFile is handled here, and any result other than
        // cancel counts as saved, so the flow finishes with true.
        if (requestCode == REQUEST_CODE_SAVE_HEALTH_CARDS) {
            if (resultCode != Activity.RESULT_CANCELED) {
                if (pageListener != null) {
                    pageListener.onFinish(true);
                }
            }
        }
    }

    private void onVaccineCardClicked(View view)
    {
        vaccinationsCard.toggle();
    }

    private void onTestResultCardClicked(View view)
    {
        testResultsCard.toggle();
    }

    private boolean hasNoChoice() {
        // True when either card type is unavailable, including when both are.
        return !isVaccineAvailable() || !isTestResultAvailable();
    }

    private void startExport()
    {
        // The loading frame stays visible until onExportSucceeded or onExportFailed hides it.
        showLoading();

        boolean includeVaccinationsCard = isVaccineSelected();
        boolean isVaccineExternal = false;
        String vaccineOrgID = null;
        // The org ID and external flag are read only for a selected card, and an unselected type
        // is sent as false and null. Example: with only test results selected, the call gets
        // false, null, testResultOrg.isExternal() and its ID.
        if (includeVaccinationsCard) {
            isVaccineExternal = vaccineOrg.isExternal();
            vaccineOrgID = vaccineOrg.getOrganizationID();
        }

        boolean includeTestResultsCard = isTestResultSelected();
        boolean isTestResultsExternal = false;
        String testResultOrgID = null;
        if (includeTestResultsCard) {
            isTestResultsExternal = testResultOrg.isExternal();
            testResultOrgID = testResultOrg.getOrganizationID();
        }

        WebService<GetCovidWalletExportResponse> webService = GetCovidWalletExportResponse.createWalletExportWebService(patientContext, isVaccineExternal, vaccineOrgID, isTestResultsExternal, testResultOrgID);
        // The response goes to onExportSucceeded and errors go to onExportFailed, and both paths
        // hide the loading frame.
        webService.setCompleteListener((response) -> onExportSucceeded(response));
        webService.setErrorListener((wsException) -> onExportFailed(wsException));
        webService.run();
    }

    private boolean isTestResultSelected()
    {
        return isTestResultAvailable() && testResultsCard.isSelected();
    }

    private boolean isVaccineSelected()
    {
        return isVaccineAvailable() && vaccinationsCard.isSelected();
    }

    private void onExportSucceeded(GetCovidWalletExportResponse response)
    {
        hideLoading();
        // getContext() can be null if the fragment was detached while the request ran.
        // shareExportFile checks both rootView and the context.
        shareExportFile(getContext(), response.getJsonWrappedHealthCards());
    }

    private void onExportFailed(WebServiceFailedException e)
    {
        // Returns before hiding the loading frame when detached, since the toast and getString
        // both need a context.
        if (getContext() == null) return;
        Toast.makeText(getContext(), getString(R.string.wp_infection_control_wallet_export_failed), Toast.LENGTH_SHORT).show();
        hideLoading();
    }

    private void shareExportFile(Context context, String jsonWrappedHealthCards) {
        // Returns when the view was never created or was released, or the fragment has no context,
        // so no share sheet opens for a page that is gone.
        if (rootView == null || context == null) return;

        // The file name is fixed in the internal cache, so each export replaces the previous file;
        // FileWriter without append truncates it.
        File file = FileUtil.getFile(context, FileUtil.FileType.MYCHART_INTERNAL_CACHE, "DigitalWalletExport.smart-health-card");

        FileWriter fileWriter;
        try {
            fileWriter = new FileWriter(file.getAbsoluteFile());
            BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
            bufferedWriter.write(jsonWrappedHealthCards);
            // Closing the BufferedWriter flushes the JSON and closes the underlying FileWriter.
            bufferedWriter.close();
        } catch (IOException ex) {
            // On a write failure the same export-failed toast appears and no chooser opens.
            Toast.makeText(context, context.getString(R.string.wp_infection_control_wallet_export_failed), Toast.LENGTH_SHORT).show();
            return;
        }

        // The content URI plus FLAG_GRANT_READ_URI_PERMISSION lets the chosen app read the cache
        // file through the file provider.
        Uri exportFileUri = FileProvider.getUriForFile(context, FileUtil.getFileProviderAuthority(context), file);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("application/smart-health-card");
        shareIntent.putExtra(Intent.EXTRA_STREAM, exportFileUri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Intent chooserIntent = Intent.createChooser(shareIntent, context.getString(R.string.wp_infection_control_wallet_export_chooser_title));
        // The request code ties the chooser's result back to onActivityResult.
        startActivityForResult(chooserIntent, REQUEST_CODE_SAVE_HEALTH_CARDS);
    }

    private void showInformationBanner(@NonNull BannerCardView bannerView, @NonNull String text) {
        // Information banners use the information icon with accessibility text, hide the title,
        // and take colors from the current theme when one exists.
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.information_circle_with_outline, null);
        bannerView.setSubtext(text, drawable);
        bannerView.setupIconAx(getString(R.string.wp_infection_control_information_banner_icon_accessibility_text));
        bannerView.hideTitle();
        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null) {
            bannerView.setBannerColors(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.INFORMATIONAL_BACKGROUND_COLOR),
                    theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }
        bannerView.setVisibility(View.VISIBLE);
    }

    private void showUnsupportedBanner(@NonNull BannerCardView bannerView, @NonNull String title, @NonNull String body) {
        if (getContext() != null) {
            IPETheme theme = null;
            // Uses the patient's organization theme rather than ContextProvider's current theme,
            // and passes null when the patient context or organization is missing.
            if (patientContext != null && patientContext.getOrganization() != null) {
                theme = patientContext.getOrganization().getTheme();
            }

            InfectionControlUtilities.showWarningBanner(getContext(), bannerView, title, body, theme);
        }
    }

    private boolean isTestResultAvailable()
    {
        // Available only when the type is in the set and an organization is present, so a null
        // testResultOrg hides the card even when the type is listed.
        return availableHealthCards.contains(InfectionControlUtilities.HealthCardType.TEST_RESULT) && testResultOrg != null;
    }

    private boolean isVaccineAvailable()
    {
        // Same rule for vaccines: the VACCINE type must be listed and vaccineOrg must be non-null.
        return availableHealthCards.contains(InfectionControlUtilities.HealthCardType.VACCINE) && vaccineOrg != null;
    }

    private void showLoading() { loadingFrame.setVisibility(View.VISIBLE); }

    private void hideLoading() { loadingFrame.setVisibility(View.GONE); }

    /**
     * availableHealthCards and covidStatus must be non-null, because readArguments casts them back
     * and the availability checks and showBanners use them directly.
     */
    public static CovidWalletSelectionFragment2 newInstance(PatientContext patientContext, boolean canGoBack, boolean isLast, @NonNull HashSet availableHealthCards, @Nullable PEOrganizationInfo vaccineOrg, @Nullable PEOrganizationInfo testResultOrg, @NonNull CovidStatus covidStatus)
    {
        CovidWalletSelectionFragment2 covidWalletSelectionFragment2 = new CovidWalletSelectionFragment2();
        Bundle args = new Bundle();
        args.putParcelable("Onboarding_PatientContext", patientContext);
        args.putBoolean("Onboarding_CanGoBack", canGoBack);
        args.putBoolean("Onboarding_IsLast", isLast);
        args.putSerializable(KEY_AVAILABLE_HEALTH_CARDS, availableHealthCards);
        args.putParcelable(KEY_VACCINE_ORG, vaccineOrg);
        args.putParcelable(KEY_TEST_RESULT_ORG, testResultOrg);
        args.putSerializable(KEY_COVID_STATUS, covidStatus);
        covidWalletSelectionFragment2.setArguments(args);
        return covidWalletSelectionFragment2;
    }

    /**
     * Request code for the share chooser, checked in onActivityResult.
     */
    private static final int REQUEST_CODE_SAVE_HEALTH_CARDS = 3205;
    /**
     * Argument keys shared by newInstance and readArguments; the patient context and navigation
     * flags use inline keys instead.
     */
    private static final String KEY_AVAILABLE_HEALTH_CARDS = ".infectioncontrol.CovidWalletSelectionFragment.KEY_AVAILABLE_HEALTH_CARDS";
    private static final String KEY_VACCINE_ORG = ".infectioncontrol.CovidWalletSelectionFragment.KEY_VACCINE_ORG";
    private static final String KEY_TEST_RESULT_ORG = ".infectioncontrol.CovidWalletSelectionFragment.KEY_TEST_RESULT_ORG";
    private static final String KEY_COVID_STATUS = ".infectioncontrol.CovidWalletSelectionFragment.KEY_COVID_STATUS";
}
