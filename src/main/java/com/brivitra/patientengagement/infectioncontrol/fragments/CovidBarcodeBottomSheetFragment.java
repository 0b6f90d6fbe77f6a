/*
 * Shows a bottom sheet that hosts a CovidBarcodeDisplayFragment for one patient and COVID status.
 * newInstance packs both into the arguments, onCreate copies them into fields, and onCreateView
 * inflates the sheet, wires the close button and applies the organization theme. onCreateView also
 * registers a show listener that expands the sheet. onViewCreated adds the display fragment as a
 * child, passing it the same patient and status.
 */
package com.brivitra.patientengagement.infectioncontrol.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatus;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class CovidBarcodeBottomSheetFragment extends BottomSheetDialogFragment {


    /**
     * Set only in onCreateView, and only when the patient context, its organization and that
     * organization's theme are all non-null; otherwise it stays null and the layout's own colors
     * remain.
     */
    private IPETheme theme;
    private PatientContext patientContext;
    private CovidStatus covidStatus;

    /**
     * Creates a new CovidBarcodeBottomSheetFragment with arguments.
     *
     * @param status Covid status.
     * @param userContext User Context.
     * @return The new fragment.
     */
    public static CovidBarcodeBottomSheetFragment newInstance(@NonNull CovidStatus status, @NonNull PatientContext userContext) {
        CovidBarcodeBottomSheetFragment instance = new CovidBarcodeBottomSheetFragment();
        Bundle args = new Bundle();
        // These key strings must match the ones onCreate reads, or the fields stay null.
        args.putSerializable("COVID_STATUS", status);
        args.putParcelable("PATIENT_CONTEXT", userContext);
        instance.setArguments(args);

        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status is read only when the patient context key is present; newInstance always
        // writes that key, so a fragment built there gets both values.
        if (getArguments() != null && getArguments().containsKey("PATIENT_CONTEXT")) {
            patientContext = getArguments().getParcelable("PATIENT_CONTEXT");
            covidStatus = (CovidStatus)getArguments().getSerializable("COVID_STATUS");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout is built without attaching it to the
        // container that onCreateView receives.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.covid_barcode_bottom_sheet_fragment, null);

        // Add close click listener
        CoreButton closeButton = rootView.findViewById(R.id.wp_covid_barcode_bottom_sheet_hide_button);
        closeButton.setOnClickListener(v -> onHideButtonClick(v));

        if (patientContext != null && patientContext.getOrganization() != null && patientContext.getOrganization().getTheme() != null) {
            theme = patientContext.getOrganization().getTheme();
        }

        // Set theme
        if (theme != null) {
            rootView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            closeButton.setThemeOverride(theme);

        }


        // The sheet is expanded on show rather than here, because the bottom sheet container can
        // only be found once the dialog is showing; setting this listener replaces any earlier
        // show listener on the dialog.
        getDialog().setOnShowListener(dialog -> onSheetShow(dialog));
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FragmentManager fm = getChildFragmentManager();
        // After recreation the child fragment manager already holds the display fragment, so
        // returning here avoids adding a second copy.
        if (fm.findFragmentById(R.id.wp_covid_barcode_bottom_sheet_content) != null) {
            return;
        }
        CovidBarcodeDisplayFragment fragment = CovidBarcodeDisplayFragment.newInstance(patientContext, covidStatus);
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.wp_covid_barcode_bottom_sheet_content, fragment);
        ft.commit();
    }

    private void onHideButtonClick(View view) {
        dismiss();
    }

    private void onSheetShow(DialogInterface dialog) {
        // The cast relies on BottomSheetDialogFragment creating a BottomSheetDialog as its dialog.
        BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialog;
        expandBottomSheet(bottomSheetDialog);
    }

    /**
     * Expands the bottom sheet.
     *
     * @param bsd Bottom sheet.
     */
    private void expandBottomSheet(BottomSheetDialog bsd) {
        // design_bottom_sheet is the Material library's sheet container; setting STATE_EXPANDED
        // opens the sheet to full height instead of stopping at its peek height.
        FrameLayout layout = bsd.findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior behavior = BottomSheetBehavior.from(layout);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }
}
