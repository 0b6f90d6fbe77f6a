/*
 * Shows VaccineSyncLearnMoreFragment inside a bottom sheet dialog. onCreate reads the four
 * arguments, and onViewCreated passes them to a child fragment it creates, or it reuses a child
 * the child FragmentManager has restored. When the dialog is shown, the sheet is forced fully
 * open. A close listener given before the child exists is held and handed over once the child is
 * created or restored.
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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatus;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * A bottom sheet dialog fragment wrapping VaccineSyncLearnMoreFragment.
 */
public class VaccineSyncLearnMoreDialogFragment extends BottomSheetDialogFragment {

    /**
     * These mirror the arguments and are used only to build the child fragment.
     */
    private PatientContext patientContext;
    private CovidStatus covidStatus;
    private boolean updateSuccessful;
    private boolean canEnterDetails;
    private VaccineSyncLearnMoreFragment learnMoreFragment;
    /**
     * Holds a close listener until learnMoreFragment exists.
     */
    private View.OnClickListener clickListener;

    /**
     * Create the VaccineSyncLearnMoreDialogFragment
     * @param patientContext the PatientContext to bind to
     * @return the VaccineSyncLearnMoreDialogFragment
     */
    public static VaccineSyncLearnMoreDialogFragment newInstance(PatientContext patientContext, CovidStatus covidStatus, boolean updateSuccessful, boolean canEnterDetails){
        VaccineSyncLearnMoreDialogFragment fragment = new VaccineSyncLearnMoreDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("PATIENT_CONTEXT", patientContext);
        args.putSerializable("COVID_STATUS", covidStatus);
        args.putBoolean("UPDATE_SUCCESSFUL", updateSuccessful);
        args.putBoolean("CAN_ENTER_DETAILS", canEnterDetails);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The cast holds because BottomSheetDialogFragment creates a BottomSheetDialog.
     */
    private void onShow(final DialogInterface dialogInterface) {
        expandBottomSheet((BottomSheetDialog) dialogInterface);
    }

    private void expandBottomSheet(BottomSheetDialog dialog){
        // design_bottom_sheet is the Material library's sheet container. Setting STATE_EXPANDED
        // opens it fully instead of at its peek height.
        FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior<FrameLayout> bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Set the callback to be invoked when the "close" button is clicked.
     * @param clickListener The callback that will run
     */
    public void setLearnMoreClickListener(View.OnClickListener clickListener) {
        // Once the child exists, the listener goes straight to it; before that, it is kept for
        // onViewCreated.
        if (learnMoreFragment != null) {
            learnMoreFragment.setCloseClickListener(clickListener);
        } else {
            this.clickListener = clickListener;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // Reading the arguments in onCreate makes them ready before onViewCreated builds the
            // child.
            patientContext = (PatientContext) arguments.getParcelable("PATIENT_CONTEXT");
            covidStatus = (CovidStatus) arguments.getSerializable("COVID_STATUS");
            updateSuccessful = arguments.getBoolean("UPDATE_SUCCESSFUL");
            canEnterDetails = arguments.getBoolean("CAN_ENTER_DETAILS");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(getContext())
                .inflate(R.layout.vaccine_sync_learn_more_bottom_sheet_fragment, container, false);
        if(getDialog() != null) {
            // getDialog is null when the fragment is not shown as a dialog, and then no
            // expand-on-show behaviour is set up.
            getDialog().setOnShowListener(this::onShow);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FragmentManager fm = getChildFragmentManager();
        // After recreation, the child FragmentManager has already restored the child. Reusing it
        // avoids adding a second copy. Click listeners are not saved with fragment state, so the
        // pending one is attached again.
        Fragment restored = fm.findFragmentById(R.id.covid_vaccine_sync_learn_more_content);
        if (restored instanceof VaccineSyncLearnMoreFragment) {
            learnMoreFragment = (VaccineSyncLearnMoreFragment) restored;
            if (clickListener != null) {
                learnMoreFragment.setCloseClickListener(clickListener);
            }
            return;
        }
        // The new child gets the same patient context, status and flags that this dialog received.
        learnMoreFragment = VaccineSyncLearnMoreFragment.newInstance(patientContext, covidStatus, updateSuccessful, canEnterDetails);
        if (clickListener != null) {
            learnMoreFragment.setCloseClickListener(clickListener);
        }

        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.covid_vaccine_sync_learn_more_content, learnMoreFragment);
        ft.commit();
    }
}
