/*
 * Shows a COVID status summary in a modal bottom sheet that opens fully expanded. A caller builds
 * the sheet with newInstance, which puts the status, patient context and pre-login flag into the
 * fragment arguments. onCreate copies them into fields. onCreateDialog then inflates the layout,
 * fills it with a CovidStatusDetails view bound to those fields and the organization's theme, and
 * wires the hide button to dismiss the dialog. Expansion waits for the dialog's show event, when
 * setupBottomSheet finds the sheet container and sets its behavior.
 */
package com.brivitra.patientengagement.infectioncontrol.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatus;
import com.brivitra.patientengagement.infectioncontrol.views.CovidStatusDetails;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class CovidStatusBottomSheet extends BottomSheetDialogFragment {

    private PatientContext patientContext;
    private boolean isPreLogin;
    private CovidStatus covidStatus;
    /**
     * Set in onCreateDialog only when the patient context, its organization and that
     * organization's theme are all non-null; otherwise it stays null and no theming is applied.
     */
    private IPETheme theme;

    /* Dismisses the sheet when the hide button is tapped */
    private static void dismissSheet(BottomSheetDialog sheet, View view) {
        sheet.dismiss();
    }

    private void onSheetShown(final DialogInterface dialog) {
        setupBottomSheet((BottomSheetDialog) dialog);
    }

    /**
     * Values go in the argument Bundle rather than a constructor so the system can recreate the
     * fragment with the same values; the status travels as Serializable and the patient context as
     * Parcelable.
     */
    public static CovidStatusBottomSheet newInstance(CovidStatus covidStatus, PatientContext patientContext, boolean isPreLogin) {
        CovidStatusBottomSheet f = new CovidStatusBottomSheet();
        Bundle bundle = new Bundle();
        bundle.putSerializable("COVID_STATUS", covidStatus);
        bundle.putParcelable("PATIENT_CONTEXT", patientContext);
        bundle.putBoolean("IS_PRELOGIN", isPreLogin);
        f.setArguments(bundle);
        return f;
    }

    private void setupBottomSheet(BottomSheetDialog modalBottomSheet) {
        // design_bottom_sheet is the Material library's container that BottomSheetDialog wraps the
        // content view in, so the behavior is taken from that container, not from rootView.
        BottomSheetBehavior<FrameLayout> bottomSheetBehavior = BottomSheetBehavior.from((FrameLayout) modalBottomSheet.findViewById(R.id.design_bottom_sheet));

        // The state and skip-collapsed flag are applied once the dialog is shown, so the sheet's behavior exists by then;
        // the sheet opens fully expanded rather than at its peek height.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        bottomSheetBehavior.setSkipCollapsed(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // All three values are read only when the patient context key is present; without it the
        // fields keep null, null and false.
        if (arguments != null && arguments.containsKey("PATIENT_CONTEXT")) {
            patientContext = arguments.getParcelable("PATIENT_CONTEXT");
            covidStatus = (CovidStatus) arguments.getSerializable("COVID_STATUS");
            isPreLogin = arguments.getBoolean("IS_PRELOGIN");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        BottomSheetDialog modal = new BottomSheetDialog(getContext());

        // Inflated with no parent because the dialog's container does not exist yet, so the root
        // layout parameters in the XML are not applied.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.covid_status_bottom_sheet_fragment, null);
        ViewGroup covidBottomSheetLayout = rootView.findViewById(R.id.wp_covid_status_bottom_sheet_details);

        CoreButton hideButton = rootView.findViewById(R.id.wp_covid_status_bottom_sheet_hide_button);
        hideButton.setOnClickListener(view -> dismissSheet(modal, view));

        CovidStatusDetails covidStatusDetails = new CovidStatusDetails(getContext());
        if (patientContext != null && patientContext.getOrganization() != null && patientContext.getOrganization().getTheme() != null) {
            theme = patientContext.getOrganization().getTheme();
        }
        covidStatusDetails.bind(covidStatus, patientContext, theme, isPreLogin, null, false, null);
        covidBottomSheetLayout.addView(covidStatusDetails);

        modal.setContentView(rootView);

        // Theme colors are applied after setContentView and only when a theme was found; without
        // one the layout keeps its own background and the button its default look.
        if (theme != null) {
            rootView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            hideButton.setThemeOverride(theme);
        }

        modal.setOnShowListener(this::onSheetShown);
        return modal;
    }
}
