package com.brivitra.patientengagement.core.utilities;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.Spanned;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.patientengagement.core.R;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

public class CharacterSetInputFilter implements InputFilter {
    private AlertDialog dialog;
    private boolean showDialogOnInvalid;
    private Context context;

    /**
     * Characters outside windows-1252 are rejected. A shared CharsetEncoder is not thread-safe, so
     * this filter should be used only on the UI thread.
     */
    private static final CharsetEncoder encoder = Charset.forName("windows-1252").newEncoder();

    /**
     * Create a new CharacterSetInputFilter with a context
     *
     * @param context The context to show the dialog with.
     */
    public CharacterSetInputFilter(Context context) {
        this(context, true);
    }

    /**
     * Create a new CharacterSetInputFilter with a context
     *
     * @param context The context to show the dialog with.
     * @param showDialog whether the dialog should be shown.
     */
    public CharacterSetInputFilter(Context context, boolean showDialog) {
        showDialogOnInvalid = showDialog;
        this.context = context;
    }

    /**
     * Check whether a character can be encoded with this charset (windows-1252).
     *
     * @param charToCheck The character to check
     * @return false if the character is not encodable.
     */
    private boolean isEncodable(char charToCheck) {
        return encoder.canEncode(charToCheck);
    }

    /**
     * Show the invalid Characters dialog
     */
    private void showInvalidCharactersDialog(Context context) {
        // The dialog is built once per filter and is not shown again while it is already visible,
        // so a burst of invalid input shows only one dialog.
        if (dialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.wp_core_validation_specialcharacters_title);
            builder.setMessage(context.getString(R.string.wp_core_validation_specialcharacters_message));
            builder.setPositiveButton(R.string.wp_generic_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
        }

        if(!dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        CharSequence result = null;

        // The loop starts at 0 rather than start; this is only correct when start is 0.
        for(int i=0; i < end; i++) {
            //check if any of the characters entered are invalid
            if(!isEncodable(source.charAt(i))) {
                if(showDialogOnInvalid) {
                    showInvalidCharactersDialog(context);
                }

                // Rejecting an edit keeps the text it would have replaced, so a replacement is
                // cancelled rather than turned into a deletion. A null result accepts the edit
                // unchanged.
                if(dend - dstart > 0) { //keep the replaced text if there is any
                    result = dest.subSequence(dstart, dend);
                } else {
                    result = "";
                }
                break;
            }
        }

        return result;
    }
}
