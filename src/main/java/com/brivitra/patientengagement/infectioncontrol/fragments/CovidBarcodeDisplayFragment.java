/*
 * Shows a patient's COVID vaccination and test-result QR codes, with a patient header, status
 * lines, banners and links to outside organizations. newInstance packs the patient context,
 * status, expected card set and both organizations into the arguments; onViewCreated binds the
 * views, shows the loading view and calls refreshContent. refreshContent reads those arguments
 * into fields, fills the static parts of the screen, then starts a web request. The request's
 * success callback builds one barcode view per returned image and swaps the loading view for the
 * scroll view, while failure shows an error dialog that leaves the screen when confirmed.
 */
package com.brivitra.patientengagement.infectioncontrol.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.PersonImageView;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.models.CovidResourceLink;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatus;
import com.brivitra.patientengagement.infectioncontrol.models.CovidTestResult;
import com.brivitra.patientengagement.infectioncontrol.models.CovidTestingStatus;
import com.brivitra.patientengagement.infectioncontrol.models.CovidVaccineStatus;
import com.brivitra.patientengagement.infectioncontrol.models.GetCovidBarcodeResponse;
import com.brivitra.patientengagement.infectioncontrol.utilities.CovidStatusFormatter;
import com.brivitra.patientengagement.infectioncontrol.utilities.InfectionControlUtilities;
import com.brivitra.patientengagement.infectioncontrol.views.BannerCardView;
import com.brivitra.patientengagement.infectioncontrol.views.CovidBarcodeView;

import java.util.HashSet;

/**
 * Every refresh step depends on the fields set by readArguments, so refreshContent must call it
 * first; the view fields are only valid after onViewCreated has run.
 */
public class CovidBarcodeDisplayFragment extends Fragment {
    // Key constants
    private final static String KEY_PATIENT_CONTEXT =
            ".infectioncontrol.CovidBarcodeDisplayFragment.KEY_PATIENT_CONTEXT";
    private final static String KEY_AVAILABLE_HEALTH_CARDS =
            ".infectioncontrol.CovidBarcodeDisplayFragment.KEY_AVAILABLE_HEALTH_CARDS";
    private final static String KEY_VACCINE_ORG =
            ".infectioncontrol.CovidBarcodeDisplayFragment.KEY_VACCINE_ORG";
    private final static String KEY_TEST_RESULT_ORG =
            ".infectioncontrol.CovidBarcodeDisplayFragment.KEY_TEST_RESULT_ORG";
    private final static String KEY_COVID_STATUS =
            ".infectioncontrol.CovidBarcodeDisplayFragment.KEY_COVID_STATUS";

    // Data
    private PatientContext patientContext;
    /**
     * Raw set filled by InfectionControlUtilities.getHealthCardTypes; it is checked for
     * HealthCardType.VACCINE and HealthCardType.TEST_RESULT to decide which cards should appear.
     */
    private HashSet availableHealthCards;
    /**
     * Null when the status has no vaccine organization, which makes hasVaccineCard false even if
     * the card type is in the set.
     */
    private PEOrganizationInfo vaccineOrg;
    private PEOrganizationInfo testResultOrg;
    private CovidStatus covidStatus;

    // Layout
    private NestedScrollView scrollView;
    private View rootView;
    private View patientPhotoContainer;
    private PersonImageView patientPhoto;
    private TextView patientNameText;
    private TextView patientDobText;
    private TextView introText;
    private CoreButton onboardingLinkButton;

    private ImageView vaccinationStatusIcon;
    private BannerCardView vaccinationBanner;
    private CardView vaccinationCard;
    private LinearLayout vaccinationBarcodeContainer;
    private TextView vaccinationStatusText;
    private ImageView externalVaccineIcon;

    private ImageView testResultStatusIcon;
    private BannerCardView testResultBanner;
    private CardView testResultCard;
    private LinearLayout testResultBarcodeContainer;
    private TextView testResultStatusText;
    private ImageView externalTestIcon;

    /**
     * Shown while the barcode request is in flight; displayBarcodes or onBarcodeRequestFailed
     * hides it again.
     */
    private View loadingView;

    /**
     * popOnClose is true for a failed request, so confirming the dialog leaves the screen. It is
     * false when only one expected card is missing, so the rest of the content stays visible.
     * Without an attached context nothing is shown.
     */
    private void showQrErrorDialog(final boolean popOnClose) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        // The dialog is shown through the child fragment manager, so its lifetime is tied to this
        // fragment.
        final AlertUtil.AlertDialogFragment dialogFrag = AlertUtil.create(
                context,
                ContextProvider.getCurrentTheme(),
                getResources().getString(R.string.wp_infection_control_qr_error_title),
                getResources().getString(R.string.wp_infection_control_qr_error_body),
                false
        );

        // When this is dismissed, optionally pop off of back stack.
        dialogFrag.setOkButton(context, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                onQrErrorDialogDismissed(dialogFrag, popOnClose, dialogInterface, i);
            }
        });

        // Show
        dialogFrag.show(getChildFragmentManager(), null);
    }

    /**
     * Returns null when the patient context or its organization is missing; callers treat that as
     * "keep layout defaults" or, in displayBarcodes, as a reason to stop.
     */
    @Nullable
    private IPETheme getOrganizationTheme() {
        if (patientContext != null && patientContext.getOrganization() != null) {
            return patientContext.getOrganization().getTheme();
        }
        return null;
    }

    /**
     * Hides cards that are not expected and fills the banner matching each status banner type. A
     * card that is not expected is hidden even if its banner is configured, because the banner is
     * set up independently of the card's visibility.
     */
    private void updateBanners() {
        // Disable onboarding link by default.
        onboardingLinkButton.setVisibility(View.GONE);

        // Vaccination card:
        if (!hasVaccineCard()) {
            vaccinationCard.setVisibility(View.GONE);
        }
        // NoBanner leaves the banner as laid out. The four Unavailable and Unreconciled cases use
        // the warning style, and the "All" variants use the "not available" description while the
        // "Some" variants use "not included".
        switch (covidStatus.getVaccinationHealthCardBannerType()) {
            case NoBanner:
                break;
            case OrgUnsupportedBanner:
                // With no organization or organization name there is no text to insert, so the
                // banner is left untouched rather than shown with an empty name.
                if (vaccineOrg != null && vaccineOrg.getOrganizationName() != null) {
                    String vaccBannerText = getString(R.string.wp_infection_control_vaccination_qr_unavailable_banner_text,
                            vaccineOrg.getOrganizationName());
                    configureInfoBanner(vaccinationBanner, vaccBannerText);
                }
                break;
            case AllUnavailableBanner:
                String vaccBannerTitle = getString(R.string.wp_infection_control_vaccination_all_unsupported_banner_title);
                String vaccBannerDesc = getString(R.string.wp_infection_control_vaccination_banner_description_barcodes_not_available);
                configureUnavailableBanner(vaccinationBanner, vaccBannerTitle, vaccBannerDesc);
                break;
            case SomeUnavailableBanner:
                vaccBannerTitle = getString(R.string.wp_infection_control_vaccination_partial_unsupported_banner_title);
                vaccBannerDesc = getString(R.string.wp_infection_control_vaccination_banner_description_barcodes_not_included);
                configureUnavailableBanner(vaccinationBanner, vaccBannerTitle, vaccBannerDesc);
                break;
            case AllUnreconciledBanner:
                vaccBannerTitle = getString(R.string.wp_infection_control_vaccination_all_unreconciled_banner_title);
                vaccBannerDesc = getString(R.string.wp_infection_control_vaccination_banner_description_barcodes_not_available);
                configureUnavailableBanner(vaccinationBanner, vaccBannerTitle, vaccBannerDesc);
                break;
            case SomeUnreconciledBanner:
                vaccBannerTitle = getString(R.string.wp_infection_control_vaccination_partial_unreconciled_banner_title);
                vaccBannerDesc = getString(R.string.wp_infection_control_vaccination_banner_description_barcodes_not_included);
                configureUnavailableBanner(vaccinationBanner, vaccBannerTitle, vaccBannerDesc);
                break;
        }

        // Test result card:
        if (!hasTestResultCard()) {
            testResultCard.setVisibility(View.GONE);
        }
        // Only NoBanner and OrgUnsupportedBanner are handled for test results, so any other banner
        // type leaves the test result banner as laid out.
        switch (covidStatus.getTestResultHealthCardBannerType()) {
            case NoBanner:
                break;
            case OrgUnsupportedBanner:
                if (testResultOrg != null && testResultOrg.getOrganizationName() != null) {
                    String testResultBannerText = getString(R.string.wp_infection_control_test_result_qr_unavailable_banner_text,
                            testResultOrg.getOrganizationName());
                    configureInfoBanner(testResultBanner, testResultBannerText);
                }
                break;
        }
    }

    /**
     * Popping the parent fragment manager's back stack removes the top entry there, which returns
     * the user from this screen after a failed load.
     */
    private void onQrErrorDialogDismissed(AlertUtil.AlertDialogFragment dialogFragment, boolean popOnClose, DialogInterface dialogInterface, int i) {
        // Dismiss the dialog, remove from back stack if requested.
        dialogFragment.dismiss();
        // dismiss runs first so the dialog is closed even when the back stack is not popped.
        if (popOnClose) {
            getParentFragmentManager().popBackStack();
        }
    }

    /**
     * The web callback can arrive after the fragment has been detached. Without a context,
     * getString and view creation would fail, so the response is dropped.
     */
    private void onBarcodeResponse(GetCovidBarcodeResponse getBarcodeResponse) {
        // This check skips rendering entirely, so a late response never touches the views or the
        // onboarding link.
        if (getContext() == null) {
            return;
        }
        displayBarcodes(getBarcodeResponse);
        setupOnboardingLink(getBarcodeResponse.getLearnMoreLink());
    }

    /**
     * The exception is not inspected; every failure leads to the same dialog, with popOnClose set
     * so confirming it leaves the screen.
     */
    private void onBarcodeRequestFailed(WebServiceFailedException exception) {
        loadingView.setVisibility(View.GONE);
        showQrErrorDialog(true);
    }

    /**
     * Receives the clicked view only to fit the click listener; the organization comes from the
     * vaccineOrg field.
     */
    private void openVaccineOrg(android.view.View view) {
        InfectionControlUtilities.showInfectionControlInfo(getContext(), vaccineOrg);
    }

    private void openTestResultOrg(android.view.View view) {
        InfectionControlUtilities.showInfectionControlInfo(getContext(), testResultOrg);
    }

    /**
     * Derives the expected card types and both organizations here, once, so the fragment only has
     * to read them back from the arguments. Putting them in the bundle lets them be restored with
     * the fragment.
     */
    public static CovidBarcodeDisplayFragment newInstance(PatientContext context, CovidStatus status) {
        CovidBarcodeDisplayFragment instance = new CovidBarcodeDisplayFragment();

        // Arguments passed via bundle
        HashSet availableCards = InfectionControlUtilities.getHealthCardTypes(status, context);
        // Either organization may be null. readArguments then reads back null, and the matching
        // card is treated as absent.
        PEOrganizationInfo vacOrg = InfectionControlUtilities.getVaccineOrganization(status);
        PEOrganizationInfo testOrg = InfectionControlUtilities.getTestResultOrganization(status);
        // Each value uses its own key, and readArguments relies on KEY_PATIENT_CONTEXT being
        // present before it reads any of the others.
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_PATIENT_CONTEXT, context);
        bundle.putSerializable(KEY_AVAILABLE_HEALTH_CARDS, availableCards);
        bundle.putParcelable(KEY_VACCINE_ORG, vacOrg);
        bundle.putParcelable(KEY_TEST_RESULT_ORG, testOrg);
        bundle.putSerializable(KEY_COVID_STATUS, status);
        instance.setArguments(bundle);
        return instance;
    }

    /**
     * The button appears only when the link, its name and its URL are all present and non-blank. A
     * null link or a whitespace-only name or URL hides it.
     */
    private void setupOnboardingLink(final CovidResourceLink resourceLink) {
        // The button is hidden explicitly in this branch as well, because updateBanners hiding it
        // earlier does not cover a later response with no link.
        if (resourceLink == null || StringUtils.isBlank(resourceLink.getName()) || StringUtils.isBlank(resourceLink.getUrl())) {
            onboardingLinkButton.setVisibility(View.GONE);
        } else {
            onboardingLinkButton.setVisibility(View.VISIBLE);
            String linkName = resourceLink.getName();
            onboardingLinkButton.setText(linkName);
            onboardingLinkButton.setContentDescription(
                    getString(R.string.wp_infection_control_external_onboarding_link_accessibility_note, linkName));
            onboardingLinkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WebUtil.openExternalLink(getActivity(), resourceLink.getUrl());
                }
            });
        }
    }

    /**
     * Stops at once without a patient. It also stops after the photo and gradient when there is no
     * COVID status, which leaves the name and date-of-birth text as laid out.
     */
    private void populatePatientHeader() {
        if (patientContext == null || patientContext.getPatient() == null) {
            return;
        } else {
            // Patient photo:
            IPEPerson patient = patientContext.getPatient();
            // The number passed with the person is handed to PersonImageView unchanged.
            patientPhoto.setPerson(patient, 76);

            // Patient photo container gradient background:
            GradientDrawable gd = new GradientDrawable();
            // The gradient is drawn in the patient's own color behind the photo, fading to
            // transparent at the edge.
            gd.setGradientType(GradientDrawable.RADIAL_GRADIENT);
            // patient.getColor supplies the base color, and the fully transparent end color reuses
            // its RGB with alpha 0 so the fade does not shift hue.
            final int innerColor = patient.getColor(getContext());
            final int outerColor = ColorUtils.setAlphaComponent(innerColor, 0);
            // GradientDrawable spreads the seven colors evenly along the radius, at steps of one
            // sixth. The fourth opaque entry therefore sits at half the 54dp radius, about 27dp,
            // after which alpha drops to 128, then 40, then 0 at 54dp.
            gd.setColors(new int[] {
                    // Keep inner color opaque as possible, then begin to fully transparent color at the end.
                    innerColor,
                    innerColor,
                    innerColor,
                    innerColor,
                    ColorUtils.setAlphaComponent(innerColor, 128),
                    ColorUtils.setAlphaComponent(innerColor, 40),
                    outerColor });
            // The radius is given in dp and converted to pixels so the glow has the same size on
            // every screen density.
            gd.setGradientRadius(UiUtil.dpToPx(getContext(), 54));
            gd.setDither(true);
            patientPhotoContainer.setBackground(gd);

            // The photo styling above needs only the patient, but the name and date of birth below
            // come from the COVID status.
            if (covidStatus == null) {
                return;
            }

            // Patient name:
            patientNameText.setText(covidStatus.getPatientDisplayName());
            patientNameText.setTextColor(patient.getTextColor(getContext()));

            // A missing date of birth hides the line entirely instead of showing the label with no
            // date.
            if (covidStatus.getPatientDob() != null) {
                // Patient DOB:
                String dobString = DateUtil.formatDate(covidStatus.getPatientDob(), DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR);
                patientDobText.setText(getResources().getString(R.string.wp_infection_control_dateofbirth_label, dobString));
                patientDobText.setContentDescription(getResources().getString(R.string.wp_infection_control_dateofbirth_accessibility_label, dobString));
            } else {
                patientDobText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Turns the banner into a one-line informational notice: the information icon with the
     * message, no title, and spoken text for the icon.
     */
    private void configureInfoBanner(BannerCardView bannerCard, String message) {
        // The drawable is loaded with a null theme, so it is not tinted by the activity theme.
        bannerCard.setSubtext(message, ResourcesCompat.getDrawable(getResources(), R.drawable.information_circle_with_outline, null));
        bannerCard.hideTitle();
        bannerCard.setupIconAx(getString(R.string.wp_infection_control_information_banner_icon_accessibility_text));

        // Apply the banner colors:
        IPETheme theme = getOrganizationTheme();
        // Without an organization theme, the layout's colors stay in place.
        if (theme != null) {
            bannerCard.setBannerColors(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.INFORMATIONAL_BACKGROUND_COLOR), theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }
        // Set the banner visible:
        bannerCard.setVisibility(View.VISIBLE);
    }

    /**
     * Delegates the styling and text to InfectionControlUtilities.showWarningBanner, passing the
     * organization theme or null when there is none. Nothing happens while the fragment is
     * detached.
     */
    private void configureUnavailableBanner(BannerCardView bannerCard, String title, String body) {
        // getContext is checked here because the utility receives it directly.
        if (getContext() != null) {
            InfectionControlUtilities.showWarningBanner(
                    getContext(),
                    bannerCard,
                    title,
                    body,
                    (patientContext != null && patientContext.getOrganization() != null) ? patientContext.getOrganization().getTheme() : null
            );
        }
    }

    /**
     * True only when the test-result type is in the expected set and a test-result organization
     * exists; both conditions are needed because either can be absent on its own.
     */
    private boolean hasTestResultCard() {
        return availableHealthCards.contains(InfectionControlUtilities.HealthCardType.TEST_RESULT) && testResultOrg != null;
    }

    /**
     * Also gates the vaccine organization ID and external flag sent in loadBarcodes, and whether a
     * missing vaccine barcode is reported as an error.
     */
    private boolean hasVaccineCard() {
        return availableHealthCards.contains(InfectionControlUtilities.HealthCardType.VACCINE) && vaccineOrg != null;
    }

    /**
     * Without an organization theme, the background from the layout is kept.
     */
    protected void applyThemeBackground() {
        IPETheme theme = getOrganizationTheme();
        if (theme == null) {
            return;
        }

        rootView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));

    }

    /**
     * Without arguments or a patient context key, every field keeps its previous value, which is
     * null on the first pass.
     */
    public void readArguments(){
        // Only the patient context key is checked; if it is present, the other four keys are read,
        // and any that are missing come back as null.
        if (getArguments() == null || !getArguments().containsKey(KEY_PATIENT_CONTEXT)) {
            return;
        }
        // Each argument is read back into a field here; later steps use these fields and not the
        // bundle.
        patientContext = getArguments().getParcelable(KEY_PATIENT_CONTEXT);
        availableHealthCards = (HashSet)getArguments().getSerializable(
                KEY_AVAILABLE_HEALTH_CARDS);
        vaccineOrg = getArguments().getParcelable(KEY_VACCINE_ORG);
        testResultOrg = getArguments().getParcelable(KEY_TEST_RESULT_ORG);
        covidStatus = (CovidStatus) getArguments().getSerializable(KEY_COVID_STATUS);
    }

    /**
     * Rebuilds both barcode lists from the response, sets the intro text, reveals the content, and
     * flags any expected card whose barcodes are absent. Without a theme or a root view nothing
     * changes, so the loading view stays shown.
     */
    protected void displayBarcodes(GetCovidBarcodeResponse getBarcodeResponse) {
        // Get the appropriate theme object:
        IPETheme theme = getOrganizationTheme();
        if (theme == null) {
            return;
        }

        // rootView is set in onCreateView, so this guards against a response arriving before or
        // without a view.
        if (this.rootView == null) {
            return;
        }

        // Clear out any results from a prior view
        vaccinationBarcodeContainer.removeAllViews();
        testResultBarcodeContainer.removeAllViews();

        // cardSetNumberText stays null when a list holds only one barcode, so a single card shows
        // no "n of m" label.
        String cardSetNumberText = null;
        int barcodeCount = 0;
        // setNumber is 1-based for the label. With three vaccine barcodes the labels get
        // ("1","3"), ("2","3") and ("3","3").
        int setNumber = 1;
        // Generate the Vaccine Bitmaps and add a BarcodeView to the Linear Layout for each:
        for (byte[] barcodeByte : getBarcodeResponse.getVaccineBarcodes()) {
            Bitmap cardBitmap = GetCovidBarcodeResponse.decodeBarcodeBitmap(barcodeByte);
            CovidBarcodeView barcodeView = new CovidBarcodeView(getContext());
            // The list size is read again on each pass; it decides whether a set label is needed
            // and provides its total.
            if (getBarcodeResponse.getVaccineBarcodes().size() > 1) {
                cardSetNumberText = getString(R.string.wp_infection_control_qr_display_vaccination_set_number,
                        String.valueOf(setNumber),
                        String.valueOf(getBarcodeResponse.getVaccineBarcodes().size())
                                                 );
            }
            // Each barcode view gets the same organization theme and accessibility label; only the
            // bitmap and set label differ.
            barcodeView.setBarcode(cardBitmap, cardSetNumberText);
            barcodeView.applyTheme(theme);
            barcodeView.setAccessibilityText(getString(R.string.wp_infection_control_qr_display_vaccination_barcode_accessibility_label));
            vaccinationBarcodeContainer.addView(barcodeView);
            // barcodeCount carries across both loops, so two vaccine barcodes and one test barcode
            // give 3 for the intro plural.
            setNumber++;
            barcodeCount++;
        }
        // Reset the count for the Test Result Cards:
        cardSetNumberText = null;
        // Without these resets, the test labels would continue from the vaccine numbering, and a
        // single test barcode would inherit the last vaccine label.
        setNumber = 1;
        // Generate the Test Result Bitmaps and add a BarcodeView to the Linear Layout for each:
        for (byte[] barcodeByte : getBarcodeResponse.getTestResultBarcodes()) {
            Bitmap cardBitmap = GetCovidBarcodeResponse.decodeBarcodeBitmap(barcodeByte);
            CovidBarcodeView barcodeView = new CovidBarcodeView(getContext());
            if (getBarcodeResponse.getTestResultBarcodes().size() > 1) {
                cardSetNumberText = getString(R.string.wp_infection_control_qr_display_test_result_set_number,
                        String.valueOf(setNumber),
                        String.valueOf(getBarcodeResponse.getTestResultBarcodes().size())
                                                 );
            }
            barcodeView.setBarcode(cardBitmap, cardSetNumberText);
            barcodeView.applyTheme(theme);
            barcodeView.setAccessibilityText(getString(R.string.wp_infection_control_qr_display_test_result_barcode_accessibility_label));
            testResultBarcodeContainer.addView(barcodeView);
            setNumber++;
            barcodeCount++;
        }

        // The intro plural is chosen from the total number of barcodes shown, including zero when
        // both lists are empty.
        introText.setText(getResources().getQuantityString(R.plurals.wp_infection_control_qr_display_intro_text_with_personal_data_disclaimer,
                barcodeCount));

        // Forces invalidation and redrawing of linear layout.
        vaccinationBarcodeContainer.invalidate();
        testResultBarcodeContainer.invalidate();

        // Show the full scrollview and hide the initial loading view
        loadingView.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);

        // A card counts as missing only when it was expected (hasVaccineCard) and the response has
        // a null or empty list. An unexpected card with no barcodes is not an error.
        boolean missingVaccCard = hasVaccineCard()
                && (getBarcodeResponse.getVaccineBarcodes() == null || getBarcodeResponse.getVaccineBarcodes().isEmpty());
        boolean missingTestResultCard = hasTestResultCard()
                && (getBarcodeResponse.getTestResultBarcodes() == null || getBarcodeResponse.getTestResultBarcodes().isEmpty());

        // If either card that should be present is missing, show an error.
        if (missingVaccCard || missingTestResultCard) {
            showQrErrorDialog(false);
        }
    }

    /**
     * The request asks only for the expected cards. For a card that is not expected, the
     * organization ID is null and the external flag is false.
     */
    public void loadBarcodes() {
        // hasVaccineCard is checked first, so vaccineOrg is never dereferenced when it is null.
        boolean isExternalVacc = hasVaccineCard() && vaccineOrg.isExternal();
        String vaccOrgId = hasVaccineCard() ? vaccineOrg.getOrganizationID() : null;
        boolean isExternalTestResult = hasTestResultCard() && testResultOrg.isExternal();
        String testResultOrgId = hasTestResultCard() ? testResultOrg.getOrganizationID() : null;
        // The service is built with the patient context and both organization selections; the
        // listeners must be set before run so the outcome reaches this fragment.
        WebService<GetCovidBarcodeResponse> getBarcodeDataWebService = GetCovidBarcodeResponse.createBarcodeWebService(
                patientContext,
                isExternalVacc,
                vaccOrgId,
                isExternalTestResult,
                testResultOrgId);

        // onBarcodeResponse renders the barcodes and the onboarding link, while the error listener
        // hides the loading view and shows a dialog that leaves the screen.
        getBarcodeDataWebService.setCompleteListener(response -> onBarcodeResponse(response));

        getBarcodeDataWebService.setErrorListener(exception -> onBarcodeRequestFailed(exception));
        getBarcodeDataWebService.run();
    }

    /**
     * Shows a tappable organization icon on each card whose organization is marked external;
     * otherwise it hides that icon.
     */
    public void setupExternalOrgIcons() {

        // Vaccine Card:
        if (hasVaccineCard() && vaccineOrg.isExternal()) {
            // The organization logo is loaded only when ImageLoader.shouldUseOrgLogo allows it for
            // the current organization context. The icon is still shown and clickable without it.
            if (ImageLoader.shouldUseOrgLogo(ContextProvider.getInstance().getOrganizationContext()) && getContext() != null) {
                ImageLoader.loadCircularPortrait(getContext(), vaccineOrg, externalVaccineIcon);
            }
            // vaccineOrg is already known to be non-null here, because hasVaccineCard requires it.
            if (vaccineOrg != null) {
                externalVaccineIcon.setContentDescription(getResources().getString(R.string.wp_community_outside_organization_name_label, vaccineOrg.getOrganizationName()));
            }
            // The click opens the organization info through openVaccineOrg, which reads the
            // vaccineOrg field.
            externalVaccineIcon.setVisibility(View.VISIBLE);
            externalVaccineIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openVaccineOrg(view);
                }
            });
        } else {
            externalVaccineIcon.setVisibility(View.GONE);
        }

        // Test Result Card:
        if (hasTestResultCard() && testResultOrg.isExternal()) {
            if (ImageLoader.shouldUseOrgLogo(ContextProvider.getInstance().getOrganizationContext()) && getContext() != null) {
                ImageLoader.loadCircularPortrait(getContext(), testResultOrg, externalTestIcon);
            }
            if (testResultOrg != null) {
                externalTestIcon.setContentDescription(getResources().getString(R.string.wp_community_outside_organization_name_label, testResultOrg.getOrganizationName()));
            }
            externalTestIcon.setVisibility(View.VISIBLE);
            externalTestIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openTestResultOrg(view);
                }
            });
        } else {
            externalTestIcon.setVisibility(View.GONE);
        }
    }

    /**
     * The order matters: readArguments fills the fields every other step reads, and loadBarcodes
     * comes last because its callback is what reveals the content.
     */
    public void refreshContent() {
        // Each call re-reads the arguments, so the fields always match the bundle given to
        // newInstance.
        readArguments();
        setupExternalOrgIcons();
        populatePatientHeader();
        populateStatusText();
        applyThemeBackground();
        updateBanners();
        // Starts the asynchronous request; the screen keeps showing the loading view until a
        // callback hides it.
        loadBarcodes();
    }

    /**
     * Fills the bold status lines for both cards. Green is applied only when the vaccination is
     * complete and the status allows the green light, and red only when a test result is Detected.
     */
    protected void populateStatusText() {

        // When the vaccine banner type reports partial generation, the count of wallet-reconciled
        // vaccines fills the skew text. For example, a count of 2 picks the plural form for 2 and
        // inserts 2 into it.
        if (covidStatus.getVaccinationHealthCardBannerType().isPartialGeneration()) {
            // Display skew message if the vaccine cards were only partially generated:
            int whitelistedVaccsCount = covidStatus.countWalletReconciledVaccines();
            // Format the skew text.
            String statusText = getResources().getQuantityString(
                    R.plurals.wp_infection_control_qr_display_vaccination_skew_status,
                    whitelistedVaccsCount,
                    whitelistedVaccsCount);
            vaccinationStatusText.setText(statusText);
        } else {
            String statusText = CovidStatusFormatter.getVaccineStatusText(
                    getContext(),
                    covidStatus.getVaccineStatus(),
                    covidStatus.getVaccineDosesAdministered(),
                    false);
            vaccinationStatusText.setText(statusText);

            // If Complete and green light, set to green and display green icon
            if (covidStatus.getVaccineStatus() == CovidVaccineStatus.Completed && covidStatus.showVaccineGreenLight()) {
                vaccinationStatusText.setTextColor(InfectionControlUtilities.SUCCESS_GREEN_COLOR);
                vaccinationStatusIcon.setImageResource(R.drawable.wp_icon_circle_check);
            }
        }
        vaccinationStatusText.setTypeface(vaccinationStatusText.getTypeface(), Typeface.BOLD);

        // The first supporting test result is used as the most recent one; an empty list passes
        // null to the formatter.
        CovidTestResult recentTestResult =
                covidStatus.getSupportingTestResults().isEmpty() ?
                        null :
                        covidStatus.getSupportingTestResults().get(0);

        // Test Result text:
        String status = CovidStatusFormatter.getTestingStatusSummary(getContext(), covidStatus.getTestingStatus(), recentTestResult);
        testResultStatusText.setText(status);

        // No other testing status changes the text color or the icon tint here, so the layout's
        // colors remain.
        if (covidStatus.getTestingStatus() == CovidTestingStatus.Detected) {
            testResultStatusText.setTextColor(InfectionControlUtilities.WARNING_RED_COLOR);
            testResultStatusIcon.setColorFilter(InfectionControlUtilities.WARNING_RED_COLOR);
        }
        testResultStatusText.setTypeface(testResultStatusText.getTypeface(), Typeface.BOLD);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Keeps the inflated view in rootView, which every later lookup and displayBarcodes use.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.covid_barcode_display_fragment, container, false);
        return rootView;
    }

    /**
     * Binds every view field before refreshContent runs, because each refresh step writes to these
     * views.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Scroll view:
        scrollView = (NestedScrollView)rootView.findViewById(R.id.covid_qr_display_scrollview);

        // Find Views by ID:
        patientPhotoContainer = rootView.findViewById(R.id.covid_qr_display_patient_photo_container);
        patientPhoto = (PersonImageView)rootView.findViewById(R.id.wp_covid_qr_display_patient_photo);
        patientNameText = (TextView)rootView.findViewById(R.id.wp_covid_qr_display_patient_name);
        patientDobText = (TextView)rootView.findViewById(R.id.wp_covid_qr_display_patient_dob);
        introText = (TextView)rootView.findViewById(R.id.covid_qr_display_intro_text);
        // The onboarding link button is bound to the view with id covid_qr_display_vci_container.
        onboardingLinkButton = (CoreButton)rootView.findViewById(R.id.covid_qr_display_vci_container);

        // Vaccine report card
        vaccinationStatusIcon = rootView.findViewById(R.id.covid_qr_display_vaccination_status_icon);
        vaccinationBanner = rootView.findViewById(R.id.covid_qr_display_vaccination_banner_card);
        vaccinationCard = rootView.findViewById(R.id.covid_qr_display_vaccination_card);
        vaccinationBarcodeContainer = (LinearLayout)rootView.findViewById(R.id.covid_qr_display_vaccination_barcode_container);
        vaccinationStatusText = (TextView)rootView.findViewById(R.id.covid_qr_display_vaccination_status);
        externalVaccineIcon = (ImageView)rootView.findViewById(R.id.covid_qr_display_external_vacc_icon);

        // Test Result report card
        testResultStatusIcon = rootView.findViewById(R.id.covid_qr_display_test_results_status_icon);
        testResultBanner = rootView.findViewById(R.id.covid_qr_display_test_result_banner_card);
        testResultCard = rootView.findViewById(R.id.covid_qr_display_test_result_card);
        testResultBarcodeContainer = (LinearLayout)rootView.findViewById(R.id.covid_qr_display_test_result_barcode_container);
        testResultStatusText = (TextView)rootView.findViewById(R.id.covid_qr_display_test_result_status);
        externalTestIcon = (ImageView)rootView.findViewById(R.id.covid_qr_display_external_test_icon);

        // Show the loading view until the barcodes arrive
        loadingView = rootView.findViewById(R.id.covid_qr_loadingview);
        // Content stays hidden until displayBarcodes makes the scroll view visible. A failed
        // request hides the loading view but leaves the content hidden.
        loadingView.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);

        // Runs on each view creation, so a recreated view is filled again and issues a new barcode
        // request.
        refreshContent();
    }
}
