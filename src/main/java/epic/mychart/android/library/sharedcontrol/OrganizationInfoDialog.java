/*
 * Shows a list of organization names in an alert dialog with a single OK button. newInstance
 * reduces the organizations to their names and stores them, with the title, in the fragment
 * arguments. onCreateDialog reads them back from there, so the fragment manager can recreate the
 * dialog with the same content.
 */
package epic.mychart.android.library.sharedcontrol;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import epic.mychart.android.library.R;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the organizations that an item's information came from.
 */
public class OrganizationInfoDialog extends DialogFragment {
    private static final String ARG_NAMES = "OrganizationInfoDialog#names";
    private static final String ARG_TITLE = "OrganizationInfoDialog#title";

    /**
     * Each item of the raw list is cast to OrganizationInfo. A null list gives a dialog with no
     * items.
     */
    public static OrganizationInfoDialog newInstance(List organizations, String organizationName) {
        ArrayList<String> names = new ArrayList<>();
        if (organizations != null) {
            for (Object organization : organizations) {
                names.add(((OrganizationInfo) organization).getOrganizationName());
            }
        }
        Bundle args = new Bundle();
        args.putStringArrayList(ARG_NAMES, names);
        args.putString(ARG_TITLE, organizationName);
        OrganizationInfoDialog dialog = new OrganizationInfoDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ArrayList<String> names = requireArguments().getStringArrayList(ARG_NAMES);
        return new AlertDialog.Builder(requireContext())
                .setTitle(requireArguments().getString(ARG_TITLE))
                .setItems(names.toArray(new String[0]), null)
                .setPositiveButton(R.string.wp_generic_ok, null)
                .create();
    }
}
