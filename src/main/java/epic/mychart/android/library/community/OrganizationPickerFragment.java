/*
 * Shows a dialog listing organizations, each row with a logo and a name, and reports the row the
 * user taps to a listener. newInstance saves the list and title in the fragment arguments,
 * onCreate reads them back, and onCreateDialog inflates one row per entry. Each row is tagged with
 * its list index, so a tap can be mapped back to its organization. The listener is set separately
 * and is not saved in the arguments.
 */
package epic.mychart.android.library.community;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import epic.mychart.android.library.R;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.CommunityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays a dialog fragment allowing the patient to choose an organization to select.
 */
public class OrganizationPickerFragment extends DialogFragment {
    /**
     * Read from the arguments in onCreate, so the values come back when the fragment is recreated.
     */
    private String title;
    private List<OrganizationInfo> organizations;
    /**
     * Not kept in the arguments: after the fragment is recreated it is null until setListener is
     * called again, and taps until then do nothing.
     */
    private OnOrganizationSelectedListener listener;

    /**
     * Creates a new viewer
     * @param organizations The organizations to display
     * @param title The dialog title
     * @return The new organizations viewer
     */
    public static OrganizationPickerFragment newInstance(List<OrganizationInfo> organizations, String title) {
        Bundle args = new Bundle();
        // The cast requires the caller to pass an ArrayList; any other List type throws a
        // ClassCastException here.
        args.putParcelableArrayList("ARG_ORGINFO", (ArrayList<? extends Parcelable>) organizations);
        args.putString("ARG_TITLE", title);
        OrganizationPickerFragment fragment = new OrganizationPickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets the listener
     * @param listener The listener
     */
    public void setListener(OnOrganizationSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * A missing arguments bundle leaves organizations null, which onCreateDialog would then fail
     * on; instances should therefore come from newInstance.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            organizations = args.getParcelableArrayList("ARG_ORGINFO");
            title = args.getString("ARG_TITLE");
        }
    }

    /**
     * Defines a listener to an organization being selected in this dialog.
     */
    public interface OnOrganizationSelectedListener {
        /**
         * Fired when an organization is selected
         * @param organization The org selected
         */
        void onOrganizationSelected(OrganizationInfo organization);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View fragmentView = getActivity().getLayoutInflater().inflate(R.layout.wp_community_datasource_fragment, null, false);
        ((TextView)fragmentView.findViewById(R.id.wp_community_datasource_title)).setText(title);

        // Populate list of orgs
        LinearLayout listRoot = fragmentView.findViewById(R.id.wp_community_datasource_listroot);
        // Each row is tagged with its position, so one click handler can find its organization
        // without keeping a reference to the row.
        for (int i = 0; i < organizations.size(); i++) {
            LinearLayout view = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.wp_community_datasource_item, listRoot, false);
            view.setTag(i);

            // Logo and name
            ImageView logo = view.findViewById(R.id.wp_community_datasource_logo);
            // The logo is loaded into the row's ImageView through the shared community helper.
            CommunityUtil.loadOrganizationLogo(getContext(),
                    organizations.get(i), // no null check here
                    logo);
            ((TextView)view.findViewById(R.id.wp_community_datasource_name)).setText(organizations.get(i).getOrganizationName());

            // A tap reports the selection but does not close the dialog; closing is up to the
            // listener or the button.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The tag was stored as an int and comes back as an Integer, so the cast
                        // unboxes it to the list index. For example, the third row gives index 2.
                        listener.onOrganizationSelected(organizations.get((Integer) v.getTag()));
                    }
                }
            });

            listRoot.addView(view);
        }

        // Create/return the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The only button uses the cancel label and just dismisses the dialog, without calling the
        // listener.
        builder.setPositiveButton(R.string.wp_generic_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.setView(fragmentView);
        return builder.create();
    }
}
