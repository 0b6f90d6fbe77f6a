/*
 * Pre-login widget that shows a patient's COVID status. After initialize it inflates its layout,
 * then either adopts a supplied PreloginCovidStatusViewModel or builds one, and redraws whenever
 * the model's change listener fires. refreshLoadingState maps the model's loading status onto
 * three mutually exclusive displays: the loading view, the error text, or the content. On success,
 * showLoadedStatus binds either a testing headline or a vaccine headline. The details and barcode
 * buttons open bottom sheets, but after a user timeout they reset the model and set a pending flag
 * instead; the next successful load clears that flag and opens the sheet.
 */
package com.brivitra.patientengagement.infectioncontrol.views;

import android.app.Application;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.model.LiveModel;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.fragments.CovidBarcodeBottomSheetFragment;
import com.brivitra.patientengagement.infectioncontrol.fragments.CovidStatusBottomSheet;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatus;
import com.brivitra.patientengagement.infectioncontrol.models.CovidTestingStatus;
import com.brivitra.patientengagement.infectioncontrol.models.CovidVaccineStatus;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatusViewModel;
import com.brivitra.patientengagement.infectioncontrol.models.PreloginCovidStatusViewModel;
import com.brivitra.patientengagement.infectioncontrol.utilities.CovidStatusFormatter;
import com.brivitra.patientengagement.infectioncontrol.utilities.InfectionControlUtilities;

import java.util.Optional;

public class PreloginCovidStatusWidget extends FrameLayout implements LiveModel.ILiveModelHolder {
    /**
     * Stored by initialize; the resume observer uses it, and it is passed to a newly built view
     * model.
     */
    private LifecycleOwner lifecycleOwner;
    private ViewGroup rootView;
    private ViewGroup contentView;
    private View loadingView;
    private TextView loadingMessage;
    private TextView statusText;
    private TextView nameText;
    private TextView errorText;
    private ImageView statusIcon;
    private CoreButton showDetailsButton;
    private CoreButton showBarcodesButton;
    private PreloginCovidStatusViewModel viewModel;
    private CovidStatusViewModel covidStatusViewModel;
    /**
     * Dependencies kept only so initViewModel can build a view model when none is supplied.
     */
    private IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry;
    private IPETheme theme;
    /**
     * Defaults saved from the layout at inflation; bindStatus restores the color and description
     * on every bind, and restores the icon on the vaccine path.
     */
    private ColorStateList defaultStatusTextColors;
    private Drawable defaultStatusIcon;
    private CharSequence defaultStatusIconDescription;

    /**
     * Set when a sheet is requested while the user is timed out. showLoadedStatus clears and
     * honors it after the next successful load, and details win if both flags are set.
     */
    private boolean pendingDetailsOpen;
    private boolean pendingBarcodesOpen;


    public PreloginCovidStatusWidget(Context context) {
        super(context);
    }

    public PreloginCovidStatusWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreloginCovidStatusWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Static accessor through which the anonymous resume observer reads the widget's current view
     * model.
     */
    static PreloginCovidStatusViewModel getViewModel(PreloginCovidStatusWidget widget) {
        return widget.viewModel;
    }

    /**
     * Can run before inflateViews, because each view is null-checked.
     */
    private void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(VISIBLE);
            loadingMessage.setText(getContext().getString(R.string.wp_infection_control_prelogin_covid_loading_text));
        }
        if (contentView != null) {
            contentView.setVisibility(GONE);
        }
        if (errorText != null) {
            errorText.setVisibility(GONE);
        }
    }

    /**
     * Uses the views without null checks, so it may only run after inflateViews.
     */
    private void showError(String message) {
        errorText.setText(message);
        loadingView.setVisibility(GONE);
        contentView.setVisibility(GONE);
        errorText.setVisibility(VISIBLE);
    }

    private void showGeneralError() {
        showError(getContext().getString(R.string.wp_infection_control_prelogin_covid_general_loading_error));
    }

    /**
     * A supplied model is reused: it gets this widget's listener and the current state is drawn at
     * once. Otherwise the loading view is shown and a new model is built from the fields
     * initialize stored. If the Application API is missing, or its application is null, an
     * IllegalStateException is thrown.
     */
    private void initViewModel() {
        // Every model change is redrawn through refreshLoadingState.
        PreloginCovidStatusViewModel.ChangeListener changeListener = () -> this.refreshLoadingState();
        if (viewModel != null) {
            viewModel.setChangeListener(changeListener);
            refreshLoadingState();
        } else {
            showLoading();
            Application application =
                    Optional.ofNullable(ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Application, IApplicationComponentAPI.class))
                            .map(api -> api.getApplication())
                            .orElseThrow(() -> applicationNullException());
            viewModel = new PreloginCovidStatusViewModel(application, lifecycleOwner, covidStatusViewModel, phonebookEntry, theme,
                    changeListener);
        }
    }

    /**
     * Saves the default status color, icon and description before any binding changes them, then
     * starts in the loading state. The buttons are themed with the theme field, so initialize must
     * set it first. The barcode button gets its click listener only later, in setupBarcodesButton.
     */
    private void inflateViews() {
        rootView = (ViewGroup) View.inflate(getContext(), R.layout.prelogin_covid_fragment, this);
        loadingView = rootView.findViewById(R.id.wp_covid_status_loadingview);
        loadingMessage = loadingView.findViewById(R.id.wp_loading_message);
        contentView = rootView.findViewById(R.id.wp_prelogin_covid_status_content);
        statusIcon = rootView.findViewById(R.id.wp_prelogin_covid_status_icon);
        statusText = rootView.findViewById(R.id.wp_prelogin_covid_status_text);
        nameText = rootView.findViewById(R.id.wp_prelogin_covid_name_text);
        showDetailsButton = rootView.findViewById(R.id.wp_prelogin_covid_show_details_button);
        showBarcodesButton = rootView.findViewById(R.id.wp_prelogin_covid_show_barcodes_button);
        errorText = rootView.findViewById(R.id.wp_prelogin_covid_status_errortext);
        defaultStatusTextColors = statusText.getTextColors();
        defaultStatusIcon = statusIcon.getDrawable();
        defaultStatusIconDescription = statusIcon.getContentDescription();
        showLoading();
        this.showDetailsButton.setOnClickListener(v -> onDetailsClick(v));
        this.showDetailsButton.setThemeOverride(theme);
        this.showBarcodesButton.setThemeOverride(theme);
    }

    private static IllegalStateException applicationNullException() {
        return new IllegalStateException("Application is null!");
    }

    private void onDetailsClick(View view) {
        openDetailsSheet();
    }

    private void onBarcodesClick(View view) {
        openBarcodeSheet();
    }

    /**
     * Resets color and description first, so red or green and a warning description from an
     * earlier bind don't carry over. The testing path runs only when the vaccine status is neither
     * InProgress nor Completed and the testing status is Pending, Detected or NotDetected. Any
     * other combination takes the vaccine path; for example, Completed with Detected shows the
     * vaccine text.
     */
    private void bindStatus(CovidStatus status, PatientContext context) {
        nameText.setText(getResources().getString(R.string.wp_infection_control_prelogin_covid_primary_text, status.getPatientDisplayName()));
        statusText.setTextColor(defaultStatusTextColors);
        statusIcon.setContentDescription(defaultStatusIconDescription);
        boolean vaccineActionNeeded = false;
        boolean testActionNeeded = false;
        switch (status.getVaccineStatus()) {
            case InProgress:
            case Completed:
                vaccineActionNeeded = true;
                break;
        }
        switch (status.getTestingStatus()) {
            case Pending:
            case Detected:
            case NotDetected:
                testActionNeeded = true;
                break;
        }
        if (!vaccineActionNeeded && testActionNeeded) {
            // De-emphasis needs both the flag and a positive day count. Example: flag true with 0
            // days is not de-emphasized, so a Detected result gets the critical beaker and red
            // text.
            boolean deEmphasizeResult = status.shouldDeEmphasizeMostRecentResult() && status.getDaysToEmphasizeMostRecentResult() > 0;
            if (status.getTestingStatus() == CovidTestingStatus.Detected && !deEmphasizeResult) {
                statusIcon.setImageResource(R.drawable.beakerwithcritical_emblem);
                statusText.setTextColor(InfectionControlUtilities.WARNING_RED_COLOR);
            } else {
                statusIcon.setImageResource(R.drawable.beaker_emblem);
            }
            String testStatusText = CovidStatusFormatter.getTestingStatusLabel(getContext(), status.getTestingStatus(), deEmphasizeResult);
            // A null label switches to the error view, and showLoadedStatus checks for that
            // afterwards.
            if (testStatusText == null) {
                showGeneralError();
            } else {
                statusText.setText(testStatusText);
            }
        } else {
            IPEOrganization organization = context.getOrganization();
            // Starts from the layout's icon. Later checks may replace it: first the
            // unreconciled-vaccine warning, then the green check, which applies last and wins when
            // both conditions hold.
            statusIcon.setImageDrawable(defaultStatusIcon);
            // A null organization, a missing reconciliation feature or no unreconciled vaccine
            // each skip the warning icon.
            if (organization != null && organization.isFeatureAvailable(SupportedFeature.COVID_VACCINE_RECONCILIATION) && status
                    .hasUnreconciledVaccine()) {
                statusIcon.setImageResource(R.drawable.syringe_emblem_yield);
                statusIcon.setContentDescription(getResources()
                        .getString(R.string.wp_infection_control_warning_banner_icon_accessibility_text));
            }
            if (status.getVaccineStatus() == CovidVaccineStatus.Completed && status.showVaccineGreenLight()) {
                statusIcon.setImageResource(R.drawable.wp_icon_circle_check);
                statusText.setTextColor(InfectionControlUtilities.SUCCESS_GREEN_COLOR);
            }
            String vaccineStatusText = CovidStatusFormatter.getVaccineStatusText(getContext(), status.getVaccineStatus(),
                    status.getVaccineDosesAdministered(), true);
            if (vaccineStatusText == null) {
                showGeneralError();
            } else {
                statusText.setText(vaccineStatusText);
            }
        }
    }

    /**
     * Called only from showLoadedStatus, when health card data exists; each call replaces the
     * earlier listener.
     */
    private void setupBarcodesButton() {
        showBarcodesButton.setOnClickListener(v -> onBarcodesClick(v));
    }

    /**
     * Does nothing until the model has a patient context. When the user has timed out, it records
     * the request and shows loading. Otherwise it builds the barcode sheet from the current status
     * and patient context, and shows it only if the context is a FragmentActivity.
     */
    private void openBarcodeSheet() {
        if (viewModel == null || viewModel.getPatientContext() == null) {
            return;
        }
        if (viewModel.isUserTimedOut()) {
            // Reload first; the sheet opens once loading succeeds.
            pendingBarcodesOpen = true;
            showLoading();
            viewModel.reset();
            return;
        }
        DialogFragment dialog =
                CovidBarcodeBottomSheetFragment.newInstance(viewModel.getCovidStatus(), viewModel.getPatientContext());
        FragmentActivity activity = getContext() instanceof FragmentActivity ? (FragmentActivity) getContext() : null;
        FragmentManager fragmentManager = activity != null ? activity.getSupportFragmentManager() : null;
        if (fragmentManager != null) {
            dialog.show(fragmentManager, "covidBarcodeBottomSheet");
        }
    }

    /**
     * Same guard and timeout handling as openBarcodeSheet, but it opens the status bottom sheet
     * under its own tag.
     */
    private void openDetailsSheet() {
        if (viewModel == null || viewModel.getPatientContext() == null) {
            return;
        }
        if (viewModel.isUserTimedOut()) {
            // Reload first; the sheet opens once loading succeeds.
            pendingDetailsOpen = true;
            showLoading();
            viewModel.reset();
            return;
        }
        DialogFragment dialog = CovidStatusBottomSheet
                .newInstance(viewModel.getCovidStatus(), viewModel.getPatientContext(), true);
        FragmentActivity activity = getContext() instanceof FragmentActivity ? (FragmentActivity) getContext() : null;
        FragmentManager fragmentManager = activity != null ? activity.getSupportFragmentManager() : null;
        if (fragmentManager != null) {
            dialog.show(fragmentManager, "covidBottomSheet");
        }
    }

    /**
     * LOADING and UNSPECIFIED show loading. FAILURE shows the model's access message, or the
     * general error when that message is null or empty. Any status without its own case also shows
     * the general error.
     */
    private void refreshLoadingState() {
        if (viewModel == null) {
            return;
        }
        switch (viewModel.getLoadingStatus()) {
            case LOADING:
            case UNSPECIFIED:
                showLoading();
                break;
            case FAILURE:
                if (!StringUtils.isNullOrEmpty(viewModel.getAccessMessage())) {
                    showError(viewModel.getAccessMessage());
                } else {
                    showGeneralError();
                }
                break;
            case SUCCESS:
                showLoadedStatus();
                break;
            default:
                showGeneralError();
                break;
        }
    }

    /**
     * Hides loading and error first; a missing model or status leads to the general error.
     */
    private void showLoadedStatus() {
        if (loadingView != null) {
            loadingView.setVisibility(GONE);
        }
        if (errorText != null) {
            errorText.setVisibility(GONE);
        }
        if (viewModel == null || viewModel.getCovidStatus() == null) {
            showGeneralError();
            return;
        }

        CovidStatus status = viewModel.getCovidStatus();
        // Hidden on every load and shown again only when there is a patient context and health
        // card data for it.
        showBarcodesButton.setVisibility(GONE);
        if (viewModel.getPatientContext() != null && InfectionControlUtilities.hasHealthCardData(status, viewModel.getPatientContext())) {
            this.setupBarcodesButton();
            showBarcodesButton.setVisibility(VISIBLE);
        }

        // bindStatus may switch to the error view; content is then left hidden.
        bindStatus(status, viewModel.getPatientContext());
        if (errorText.getVisibility() == VISIBLE) {
            return;
        }

        // Pending requests are served only here, after content has been drawn. Each flag is
        // cleared before its sheet opens, so another timeout can set it again. If both flags are
        // set, the barcodes request waits for a later successful load.
        contentView.setVisibility(VISIBLE);
        if (pendingDetailsOpen) {
            pendingDetailsOpen = false;
            openDetailsSheet();
        } else if (pendingBarcodesOpen) {
            pendingBarcodesOpen = false;
            openBarcodeSheet();
        }
    }

    /**
     * Null until initialize supplied a model or initViewModel created one.
     */
    @Override
    public LiveModel getLiveModel() {
        return viewModel;
    }

    /**
     * On each ON_RESUME the observer resets the model, but only when a status has loaded and the
     * authentication API exists with no current restricted-access session. With no lifecycle owner
     * nothing is registered, and each call adds one more observer.
     */
    public void registerResumeReload() {
        if (lifecycleOwner != null) {
            lifecycleOwner.getLifecycle().addObserver(new LifecycleObserver() {
                @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
                public void reloadCovidStatusIfNecessary() {
                    if (getViewModel(PreloginCovidStatusWidget.this) != null && getViewModel(PreloginCovidStatusWidget.this).getCovidStatus() != null) {
                        final IAuthenticationComponentAPI authenticationAPI =
                                ComponentAPIProvider.getDefaultInstance().getApi(
                                        ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);

                        if (authenticationAPI != null && !authenticationAPI.hasCurrentRestrictedAccessSession()) {
                            getViewModel(PreloginCovidStatusWidget.this).reset();
                        }
                    }
                }
            });
        }
    }

    /**
     * Must run before the widget is used, and the order matters: inflateViews reads theme,
     * initViewModel needs the views and the stored dependencies, and the first draw comes from
     * initViewModel. Pass a null viewModel to have one created.
     */
    public void initialize(LifecycleOwner lifecycleOwner, CovidStatusViewModel covidStatusViewModel, IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry, IPETheme theme,
                           PreloginCovidStatusViewModel viewModel) {
        this.lifecycleOwner = lifecycleOwner;
        this.covidStatusViewModel = covidStatusViewModel;
        this.phonebookEntry = phonebookEntry;
        this.theme = theme;
        this.viewModel = viewModel;
        // Registered before inflation; the observer acts only once a status has loaded, by which
        // point the views exist.
        registerResumeReload();
        inflateViews();
        initViewModel();
    }
}
