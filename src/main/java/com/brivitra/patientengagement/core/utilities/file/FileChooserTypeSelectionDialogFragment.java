package com.brivitra.patientengagement.core.utilities.file;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.utilities.file.FileUtil.FileChooserTypeSelectionListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * A {@link DialogFragment} providing a user interface for the user to
 * select a {@link FileChooserType}.
 */
public class FileChooserTypeSelectionDialogFragment extends DialogFragment {

    /**
     * This key stores the allowed types as integer values, since a Bundle keeps integer lists
     * rather than enums.
     */
    private static final String ALLOWED_TYPES_KEY = "FileChooserChooserDialogFragment.ALLOWED_TYPES_KEY";

    private List<FileChooserType> getAllowedTypes() {
        List<FileChooserType> types = new ArrayList<>();
        if(getArguments() != null) {
            List<Integer> foundTypes = getArguments().getIntegerArrayList(ALLOWED_TYPES_KEY);
            if(foundTypes != null) {
                // Sorting by value fixes the dialog order to the enum's numbering whatever order
                // the set iterated in. The list in the arguments is sorted in place.
                Collections.sort(foundTypes);
                for(Integer typeVal : foundTypes){
                    FileChooserType type = FileChooserType.fromValue(typeVal);
                    if(type != null) {
                        types.add(type);
                    }
                }
            }
        }
        return types;
    }

    /**
     * The target fragment is used only when it implements the listener; otherwise this returns
     * null so the activity is tried.
     */
    private Fragment getTargetListener() {
        Fragment frag = getTargetFragment();
        if(frag instanceof FileChooserTypeSelectionListener){
            return frag;
        } else {
            return null;
        }
    }

    private FragmentActivity getActivityListener() {
        FragmentActivity activity = getActivity();
        if(activity instanceof FileChooserTypeSelectionListener){
            return activity;
        } else {
            return null;
        }
    }

    /**
     * Create a new instance that has been initialized with the allowed types.
     *
     * @param allowedTypes The set of types that the user can select.
     * @return A new instance that has been initialized with the allowed types.
     */
    public static FileChooserTypeSelectionDialogFragment newInstance(Set<FileChooserType> allowedTypes) {
        // allowedTypes must not be null. An empty set yields a dialog with no items, leaving only
        // cancel.
        Bundle args = new Bundle();
        final ArrayList<Integer> allowedTypesIntArray = new ArrayList<>();
        for (FileChooserType type : allowedTypes) {
            allowedTypesIntArray.add(type.getValue());
        }
        args.putIntegerArrayList(ALLOWED_TYPES_KEY, allowedTypesIntArray);
        FileChooserTypeSelectionDialogFragment fragment = new FileChooserTypeSelectionDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Create a new instance that has been initialized with the allowed types, and also has set a
     * target {@link Fragment}. If that target fragment implements {@link FileChooserTypeSelectionListener}
     * it will receive the callbacks from the dialog instead of the host {@link FragmentActivity}
     *
     * @param allowedTypes The set of types that the user can select.
     * @param target An implementor of {@link FileChooserTypeSelectionListener} instead of the host {@link FragmentActivity}
     * @return A new instance that has been initialized with the allowed types.
     */
    public static FileChooserTypeSelectionDialogFragment newInstanceWithTarget(Set<FileChooserType> allowedTypes, Fragment target) {
        FileChooserTypeSelectionDialogFragment fragment = newInstance(allowedTypes);
        // setTargetFragment with request code 0 is deprecated in newer AndroidX fragment
        // libraries.
        fragment.setTargetFragment(target, 0);
        return fragment;
    }

    //region Notify Callbacks
    private void notifySelected(FileChooserType selectedType) {

        // A listening target fragment takes precedence over the activity. If neither listens, the
        // selection is dropped.
        if (getTargetListener() != null) {
            FileUtil.chooseTypeOrRequestPermissionsForFragment(getTargetListener(), selectedType);
        } else if (getActivityListener() != null) {
            FileUtil.chooseTypeOrRequestPermissionsForActivity(getActivityListener(), selectedType);
        }
    }

    private void notifyUserCanceled() {
        // Cancellation follows the same precedence as selection: target fragment first, then
        // activity.
        if (getTargetListener() != null) {
            ((FileChooserTypeSelectionListener) getTargetListener()).onUserCanceledTypeSelection();
        } else if (getActivityListener() != null) {
            ((FileChooserTypeSelectionListener) getActivityListener()).onUserCanceledTypeSelection();
        }
    }
    //endregion

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final List<FileChooserType> allowedTypes = getAllowedTypes();
        List<String> items = new ArrayList<>();

        for (FileChooserType type : allowedTypes) {
            items.add(getString(type.getButtonText()));
        }
        CharSequence[] dialogItemsCharArray = items.toArray(new CharSequence[0]);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.wp_core_filechooser_attachmenttitle)
                .setItems(dialogItemsCharArray,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The bound check guards against an index outside the list, since
                                // the items were built from the same allowedTypes list in the same
                                // order.
                                if (which >= 0 && which < allowedTypes.size()) {
                                    FileChooserType selectedType = allowedTypes.get(which);
                                    selectType(FileChooserTypeSelectionDialogFragment.this ,selectedType);
                                }
                            }
                        })
                .setNegativeButton(R.string.wp_generic_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The cancel button notifies directly. The dialog also runs onCancel for
                        // back presses, so each path reports cancellation once.
                        cancelSelection(FileChooserTypeSelectionDialogFragment.this);
                    }
                });
        Dialog dialog = builder.create();
        // Touches outside are ignored so that dismissal only happens through a choice, cancel, or
        // back.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        notifyUserCanceled();
    }

    static void selectType(FileChooserTypeSelectionDialogFragment fragment, FileChooserType selectedType) {
        fragment.notifySelected(selectedType);
    }

    static void cancelSelection(FileChooserTypeSelectionDialogFragment fragment) {
        fragment.notifyUserCanceled();
    }
}
