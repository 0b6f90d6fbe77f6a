/*
 * Shows a dialog that lists each tool tip name with a checkbox, filled from ToolTipManager's
 * enabled array. Toggling a box writes the new state straight back by index, so the name list must
 * keep the same order as the manager's tool tips. A change takes effect on the next updateToolTips
 * call. Closing the dialog does nothing else.
 */
package com.brivitra.patientengagement.core.utilities.tooltips;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.brivitra.patientengagement.core.R;

public class ToolTipSelectorFragment extends DialogFragment {



    public static ToolTipSelectorFragment newInstance(){
        return new ToolTipSelectorFragment();
    }

    private static void onToolTipToggled(DialogInterface dialog, int which, boolean isChecked){
        ToolTipManager.setEnabled(which, isChecked);
    }

    private static void onCloseClicked(DialogInterface dialog, int which){
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.wp_preferences_tool_tips_title)
                .setMultiChoiceItems(ToolTipManager.getToolTipNames(), ToolTipManager.getEnabled(), ToolTipSelectorFragment::onToolTipToggled)
               .setPositiveButton(R.string.wp_core_mychartweb_close, (dialog, id) -> onCloseClicked(dialog, id));

        return builder.create();
    }
}
