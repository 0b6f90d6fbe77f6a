/*
 * Builds the confirmation dialog that collects the accessor name and reports the outcome to one
 * TokenRequestListener. onCreateDialog assembles the alert from a layout. Its views are looked up
 * later through getDialog. In onStart, the request button is disabled, a text watcher is attached
 * that enables it only for non-blank input, and the field gets focus and the keyboard. Button
 * tinting waits for the dialog's show callback.
 */
package com.brivitra.patientengagement.shareeverywhere;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.CharacterSetInputFilter;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;

/**
 * An alert dialog that shows an edit text box where users can type in where the share token is being requested from.
 * If they press the positive button, the listener for the dialog will receive a call.
 */
public class ShareTokenRequestDialog extends DialogFragment {

    public interface TokenRequestListener {
        /**
         * User pressed cancel or back button.
         */
        void onCancelTokenRequest();

        /**
         * User clicked positive button.
         * @param accessorName the text entered by the user
         */
        void onConfirmTokenRequest(String accessorName);
    }

    /**
     * The listener is set after construction by setListener. Every callback checks it for null, so
     * a missing listener makes the buttons only close the dialog.
     */
    private TokenRequestListener listener;

    /**
     * Creates a new instance of the token request dialog.
     * @return ShareTokenRequestDialog
     */
    public static ShareTokenRequestDialog newInstance() {
        return new ShareTokenRequestDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getContext().getString(R.string.wp_share_everywhere_alert_title));
        builder.setMessage(getContext().getString(R.string.wp_share_everywhere_alert_message));

        // Define the custom view. Specifically, this contains the edittext
        // where then the user can enter where they are requesting the token.
        builder.setView(R.layout.wp_sew2_request_token_alert_fragment);

        // The text is read from the dialog's view at click time. If the edit text cannot be found,
        // the listener receives an empty string.
        builder.setPositiveButton(R.string.wp_share_everywhere_alert_button_request, (dialogInterface, i) -> {
            EditText editText = getEditText();
            String accessorName = editText != null ? editText.getText().toString() : "";
            if (listener != null) {
                listener.onConfirmTokenRequest(accessorName);
            }
        });

        // The cancel button and onCancel, for a dialog cancelled by back or an outside touch, both
        // end in onCancelTokenRequest.
        builder.setNegativeButton(R.string.wp_share_everywhere_alert_button_cancel, (dialogInterface, i) -> onCancelClicked(dialogInterface, i));

        // Create the dialog and register a listener for when it's completely shown.
        final AlertDialog dialog = builder.create();
        // Tinting waits until the dialog is shown because AlertDialog creates its buttons only
        // then, and getButton returns null before that.
        dialog.setOnShowListener(dialogInterface -> onDialogShown(dialog, dialogInterface));
        return dialog;
    }

    @Override
    public void onStart() {
        // DialogFragment shows the dialog during super.onStart, so the buttons and the edit text
        // can be looked up from here on.
        super.onStart();

        // Disable the "Request Token" button until text is entered into the editText.
        Button positiveButton = findPositiveButton();
        if (positiveButton != null) {
            // The field starts empty, so the request button starts disabled. The text watcher then
            // switches it on and off.
            positiveButton.setEnabled(false);
        }

        setupEditText();

        // Add focus to the edittext, then show the keyboard and announce the alert message.
        final EditText editText = getEditText();
        if (editText != null) {
            editText.requestFocus();
            // Posted so the keyboard request runs after the focus change has been processed.
            editText.post(() -> showKeyboard(editText));
        }
    }

    public void setListener(TokenRequestListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (listener != null) {
            listener.onCancelTokenRequest();
        }
    }

    private void tintDialogButtons(AlertDialog dialog) {
        IPETheme theme = ContextProvider.getCurrentTheme();
        // With no current theme the default button colours are kept. Otherwise both buttons get
        // the theme's tint colour.
        if (theme == null) {
            return;
        }

        int tintColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);
        TextView buttonPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (buttonPositive != null) {
            buttonPositive.setTextColor(tintColor);
        }
        TextView buttonNegative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (buttonNegative != null) {
            buttonNegative.setTextColor(tintColor);
        }
    }

    private void setupEditText() {
        EditText editText = getEditText();
        if (editText == null) {
            return;
        }

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Whitespace-only input counts as blank. For example, three spaces keep the
                // request button disabled.
                boolean enableButton = !StringUtils.isBlank(editable);
                Button positiveButton = findPositiveButton();
                if (positiveButton != null) {
                    positiveButton.setEnabled(enableButton);
                }
            }
        };
        editText.addTextChangedListener(textWatcher);
        // setFilters replaces the whole filter array, so the character-set filter is the only one
        // applied to the field.
        editText.setFilters(new InputFilter[]{new CharacterSetInputFilter(getContext())});

        // The field's background is tinted only when a theme is present, matching the check in
        // tintDialogButtons.
        if (ContextProvider.getCurrentTheme() != null) {
            UiUtil.tintWithThemeColor(getContext(), editText.getBackground());
        }
    }

    private EditText getEditText() {
        AlertDialog dialog = (AlertDialog) getDialog();
        // getDialog is null before onCreateDialog has run or after the dialog is gone. Callers
        // then skip their work.
        if (dialog == null) {
            return null;
        }
        return dialog.findViewById(R.id.wp_share_everywhere_alert_edittext);
    }

    private Button findPositiveButton() {
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog == null) {
            return null;
        }
        return dialog.getButton(DialogInterface.BUTTON_POSITIVE);
    }

    private void onCancelClicked(DialogInterface dialogInterface, int i) {
        if (listener != null) {
            listener.onCancelTokenRequest();
        }
    }

    private void onDialogShown(AlertDialog dialog, final DialogInterface dialogInterface) {
        tintDialogButtons(dialog);
    }

    private void showKeyboard(final EditText editText) {
        Activity activity = getActivity();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        // The alert message is announced for screen readers when the keyboard is requested, so the
        // prompt is heard along with the focused field.
        editText.announceForAccessibility(getContext().getString(R.string.wp_share_everywhere_alert_message));
    }
}
