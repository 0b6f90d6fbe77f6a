package epic.mychart.android.library.messages;

import epic.mychart.android.library.R;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;


import java.util.ArrayList;

/**
 * DialogFragment that displays viewers and allows a user to select who gets a copy of a message
 */
public class ViewerSelectionDialogFragment extends DialogFragment {
    //region Member Variables
    private ArrayList displayedViewers;

    /**
     * Parallel to displayedViewers: index i holds whether displayedViewers[i] is checked, so both
     * must keep the same length and order.
     */
    private boolean[] selectedFlags;
    private CharSequence[] viewerNames;

    private GetMessageViewersResponse.ConfidentialitySetting confidentialitySetting;
    private ViewerSelectionListener listener;
    //endregion

    //region Listeners
    public interface ViewerSelectionListener {
        void onViewersSelected(ArrayList selectedViewers);
    }
    //endregion

    //region Lifecycle Methods
    @Override
    public void onAttach(Context context) {
        // The listener must come from the host context; attaching to anything else fails at once
        // rather than on the later OK click.
        if(context instanceof ViewerSelectionListener) {
            listener = (ViewerSelectionListener)context;
        } else {
            throw new ClassCastException(context.toString() + " must implement " + ViewerSelectionListener.class.getName());
        }
        super.onAttach(context);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The key read here is "displayableViewers", which matches the key newInstance writes, so
        // both must be renamed together.
        displayedViewers = getArguments().getParcelableArrayList("displayableViewers");
        confidentialitySetting = GetMessageViewersResponse.ConfidentialitySetting.toConfidentialitySetting(getArguments().getInt("confidentialitySetting"));
        // Selected viewers not among the displayed ones are dropped, because flags exist only for
        // displayed positions.
        selectedFlags = computeSelectedFlags(getArguments().getParcelableArrayList("selectedViewers"), displayedViewers);
        viewerNames = MessageUtil.toNameArray(displayedViewers);

        androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());

        // With confidentiality NO the names are shown as a plain list with no click handler, so
        // selectedFlags never changes and OK returns the initially selected viewers.
        if (confidentialitySetting == GetMessageViewersResponse.ConfidentialitySetting.NO) {
            dialogBuilder.setTitle(getString(R.string.wp_messages_viewers_title_non_selectable));
            dialogBuilder.setItems(viewerNames, null);
        } else {
            dialogBuilder.setTitle(getString(R.string.wp_message_viewers_alert_title));

            ListView list = new ListView(getActivity());

            // A custom getView is used so that check state comes from selectedFlags rather than
            // from the ListView, and so row 0 can be shown disabled.
            ArrayAdapter adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_multiple_choice, viewerNames) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    CheckedTextView listItem;

                    if (convertView == null) {
                        LayoutInflater inflater = getActivity().getLayoutInflater();
                        View view = inflater.inflate(android.R.layout.simple_list_item_multiple_choice, null);

                        listItem = (CheckedTextView) view.findViewById(android.R.id.text1);
                    } else {
                        listItem = (CheckedTextView) convertView;
                    }

                    // Row 0 is always drawn disabled, which matches onItemToggled ignoring clicks
                    // on position 0. Both checks must stay together.
                    if (position == 0) {
                        listItem.setEnabled(false);
                    } else {
                        listItem.setEnabled(true);
                    }
                    listItem.setText(viewerNames[position]);
                    // The flag is reapplied on every bind, because recycled rows keep the check
                    // state of the previous position.
                    listItem.setChecked(selectedFlags[position]);

                    return listItem;
                }
            };


            list.setAdapter(adapter);
            list.setOnItemClickListener((parent, view, position, id) -> {
                onItemToggled(adapter, parent, view, position, id);
            });

            dialogBuilder.setView(list);
        }

        dialogBuilder.setPositiveButton(R.string.wp_generic_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((ViewerSelectionListener) getActivity()).onViewersSelected(collectSelectedViewers());
                dismiss();
            }
        });

        return dialogBuilder.create();
    }
    //endregion

    //region Custom Methods
    /**
     * Create a boolean array the same size as `viewers` and set the flag to true if the viewer is selected.
     *
     * @param selectedViewers The viewers that are selected.
     * @param viewers All of the viewers.
     *
     * @return Returns a boolean array containing a flag mapping to all of the viewers.
     */
    private boolean[] computeSelectedFlags(ArrayList selectedViewers, ArrayList viewers) {
        // If there are no viewers the result is an empty array, and OK then reports an empty list.
        boolean[] checkedItems = new boolean[viewers.size()];

        //Constrain/culling of selected viewers based on legal list of display viewers
        for(int i = 0; i < viewers.size(); ++i) {
            // contains() relies on the viewer type's equals(). With identity equality, parcelled
            // copies would never match and nothing would be checked.
            checkedItems[i] = selectedViewers.contains(viewers.get(i));
        }

        return checkedItems;
    }

    /**
     * Gets an ArrayList of all of the selected viewers.
     *
     * @return An ArrayList of all of the selected MessageViewers.
     */
    private ArrayList collectSelectedViewers() {
        ArrayList selected = new ArrayList();

        // Order follows displayedViewers, not the order of the incoming selected list.
        for(int i = 0; i < displayedViewers.size(); ++i) {
            if(selectedFlags[i]) {
                selected.add(displayedViewers.get(i));
            }
        }

        return selected;
    }

    /**
     * On item selected toggle the button item to checked or not checked.  Notify the adapter of the listener being modified.
     *
     * @param adapter The adapter used with the list view.
     * @param parent The AdapterView where the click happened.
     * @param view The view within the AdapterView that was clicked (this will be a view provided by the adapter)
     * @param position The position of the view in the adapter.
     * @param id The row id of the item that was clicked.
     */
    private void onItemToggled(ArrayAdapter adapter, AdapterView<?> parent, View view, int position, long id) {
        // Index 0 stays fixed in whatever state computeSelectedFlags gave it.
        if (position == 0) {
            // The first item can't be toggled
            return;
        }

        view.setSelected(!selectedFlags[position]);
        selectedFlags[position] = !selectedFlags[position];
        // The adapter is refreshed so that getView redraws the check mark from the updated flag.
        adapter.notifyDataSetChanged();
    }
    //endregion

    /**
     * Returns a new instance of ViewerSelectionDialogFragment.
     *
     * @param displayableViewers The candidate viewers that should be displayed as options for the user to select.
     * @param selectedViewers The viewers that are already selected and shown checked by default.
     * @param confidentialitySetting The confidentiality setting of this message.  If set to ConfidentialitySetting.NO, displayableViewers will be displayed read-only with no option to check viewers.
     * @return Returns a ViewerSelectionDialogFragment with the displayableViewers populated.
     */
    public static ViewerSelectionDialogFragment newInstance(ArrayList displayableViewers, ArrayList selectedViewers, GetMessageViewersResponse.ConfidentialitySetting confidentialitySetting) {
        ViewerSelectionDialogFragment fragment = new ViewerSelectionDialogFragment();

        Bundle arguments = new Bundle();
        arguments.putParcelableArrayList("displayableViewers", displayableViewers);
        arguments.putParcelableArrayList("selectedViewers", selectedViewers);
        // Only the numeric type is stored. onCreateDialog rebuilds the enum with
        // toConfidentialitySetting.
        arguments.putInt("confidentialitySetting", confidentialitySetting.getType());

        fragment.setArguments(arguments);

        return fragment;
    }
}
