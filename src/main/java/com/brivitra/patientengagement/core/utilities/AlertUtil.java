/*
 * Builds alert DialogFragments. Title, message, button titles, button colors and the left-to-right
 * flag live in the fragment's arguments Bundle, while click and cancel listeners live in plain
 * fields. create and createForOrganization both funnel into newInstance; callers then add buttons,
 * and onCreateDialog turns the stored values into an AlertDialog. Button colors and right-to-left
 * message direction are applied from a show listener. Button setters must run after creation and
 * before the dialog is built, because onCreateDialog reads the titles only at that point.
 */
package com.brivitra.patientengagement.core.utilities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.OrganizationContext;

/**
 * A helper class for creating an alert dialog
 */
public class AlertUtil {
    /**
     * Creates an AlertDialogFragment using the specified theme, title, text, and
     * cancellability.
     *
     * @param context The Context associated with the application.
     * @param theme The theme to assign to the dialog.
     * @param title the title of the dialog
     * @param text  the text of the dialog
     * @param cancelable  whether the dialog is cancelable
     * @return the new AlertDialogFragment
     */
    public static AlertDialogFragment create(Context context, IPETheme theme, CharSequence title, CharSequence text, Boolean cancelable) {
        // Passes false for alwaysInLTR, so the message may follow the right-to-left resource flag.
        return createWithOptions(context, theme, title, text, cancelable, false);
    }

    public static AlertDialogFragment createWithOptions(Context context, IPETheme theme, CharSequence title, CharSequence text, Boolean cancelable, Boolean alwaysInLTR) {
        // cancelable and alwaysInLTR are unboxed inside newInstance, so passing null throws a
        // NullPointerException.
        return AlertDialogFragment.newInstance(context, theme, title, text, cancelable, alwaysInLTR);
    }

    /**
     * Creates an AlertDialogFragment using the specified organization context,
     * title, text, and cancellability.
     *
     * @param context The Context associated with the application.
     * @param organizationContext The organization associated with the dialog.
     * @param title The title of the dialog.
     * @param text The text of the dialog.
     * @param cancelable Whether the dialog is cancelable.
     * @return the new AlertDialogFragment.
     */
    public static AlertDialogFragment createForOrganization(Context context, OrganizationContext organizationContext, CharSequence title, CharSequence text, Boolean cancelable) {
        // A null organization context or organization yields a null theme. No colors are then
        // stored, and the buttons keep their default colors.
        IPETheme theme = organizationContext != null && organizationContext.getOrganization() != null ? organizationContext.getOrganization().getTheme() : null;
        return create(context, theme, title, text, cancelable);
    }

    /**
     * A simple hosted fragment that opens a modal alert. Must be instantiated via create or createForOrganization
     */
    public static class AlertDialogFragment extends DialogFragment {
        /**
         * Listeners exist only in fields, not in the arguments Bundle. A fragment rebuilt from
         * saved state gets its titles back but has null listeners, so its buttons only dismiss.
         */
        private DialogInterface.OnCancelListener cancelListener;
        private DialogInterface.OnClickListener primaryClickListener;
        private DialogInterface.OnClickListener positiveClickListener;
        private DialogInterface.OnClickListener negativeClickListener;
        private DialogInterface.OnClickListener neutralClickListener;

        public void setPrimaryButton(String title, DialogInterface.OnClickListener onClickListener) {
            // The title is stored under buttonTitle. The listener is kept even without arguments,
            // but in that case no button is ever shown.
            Bundle arguments = getArguments();
            if (arguments != null) {
                arguments.putString("buttonTitle", title);
            }
            this.primaryClickListener = onClickListener;
        }

        public void setCancelListener(DialogInterface.OnCancelListener onCancelListener) {
            this.cancelListener = onCancelListener;
        }

        public void setNegativeButton(String title, DialogInterface.OnClickListener onClickListener) {
            Bundle arguments = getArguments();
            if (arguments != null) {
                arguments.putString("negativeButtonTitle", title);
            }
            this.negativeClickListener = onClickListener;
        }

        public void setNeutralButton(String title, DialogInterface.OnClickListener onClickListener) {
            Bundle arguments = getArguments();
            if (arguments != null) {
                arguments.putString("neutralButtonTitle", title);
            }
            this.neutralClickListener = onClickListener;
        }

        public void setOkButton(Context context, DialogInterface.OnClickListener onClickListener) {
            // Uses the generic OK string as the primary button title.
            setPrimaryButton(context.getString(R.string.wp_generic_ok), onClickListener);
        }

        public void setPositiveButton(String title, DialogInterface.OnClickListener onClickListener) {
            Bundle arguments = getArguments();
            if (arguments != null) {
                arguments.putString("positiveButtonTitle", title);
            }
            this.positiveClickListener = onClickListener;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // Forwards cancellation of the dialog to the optional listener; with none set,
            // cancelling does nothing extra.
            if (cancelListener != null) {
                cancelListener.onCancel(dialog);
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            // Without arguments there is nothing to show, so a bare dialog is returned and no show
            // listener is attached.
            if (getArguments() == null) {
                return alertDialogBuilder.create();
            }
            CharSequence title = getArguments().getCharSequence("title");
            CharSequence text = getArguments().getCharSequence("message");
            String buttonTitle = getArguments().getString("buttonTitle");
            String positiveButtonTitle = getArguments().getString("positiveButtonTitle");
            String negativeButtonTitle = getArguments().getString("negativeButtonTitle");
            String neutralButtonTitle = getArguments().getString("neutralButtonTitle");
            boolean alwaysInLTR = getArguments().getBoolean("alwaysInLTR");

            alertDialogBuilder.setTitle(title);
            alertDialogBuilder.setMessage(text);
            // Blank titles leave a button out. The primary and positive titles both fill the
            // positive slot. Because the positive one is set second, its title and listener take
            // the slot when both are given.
            if (!StringUtils.isBlank(buttonTitle)) {
                alertDialogBuilder.setPositiveButton(buttonTitle, primaryClickListener);
            }
            if (!StringUtils.isBlank(positiveButtonTitle)) {
                alertDialogBuilder.setPositiveButton(positiveButtonTitle, positiveClickListener);
            }
            if (!StringUtils.isBlank(negativeButtonTitle)) {
                alertDialogBuilder.setNegativeButton(negativeButtonTitle, negativeClickListener);
            }
            if (!StringUtils.isBlank(neutralButtonTitle)) {
                alertDialogBuilder.setNeutralButton(neutralButtonTitle, neutralClickListener);
            }
            final AlertDialog alertDialog = alertDialogBuilder.create();
            // Dialog buttons can be fetched reliably only once the dialog is shown, so styling
            // runs from the show listener.
            alertDialog.setOnShowListener(dialog -> onDialogShown(alertDialog, alwaysInLTR, dialog));
            return alertDialog;
        }

        private void onDialogShown(AlertDialog alertDialog, boolean alwaysInLTR, DialogInterface dialog) {
            applyButtonColors(alertDialog);
            // Only the message text is forced right-to-left. Title and buttons keep their default
            // direction.
            if (getContext() != null && !alwaysInLTR && getContext().getResources().getBoolean(R.bool.wp_is_right_to_left)) {
                TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
                if (textView != null) {
                    textView.setTextDirection(View.TEXT_DIRECTION_RTL);
                }
            }
        }

        /*package*/ static AlertDialogFragment newInstance(Context context, IPETheme theme, CharSequence title, CharSequence text, Boolean cancelable, Boolean alwaysInLTR) {
            AlertDialogFragment fragment = new AlertDialogFragment();
            Bundle arguments = new Bundle();
            arguments.putCharSequence("title", title);
            arguments.putCharSequence("message", text);
            arguments.putBoolean("alwaysInLTR", alwaysInLTR);
            if (theme != null) {
                // Primary, positive and neutral buttons share the tint color, while the negative
                // button uses the theme's negative text color.
                int tintColor = theme.getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR);
                arguments.putInt("buttonColor", tintColor);
                arguments.putInt("positiveButtonColor", tintColor);
                arguments.putInt("neutralButtonColor", tintColor);
                arguments.putInt("negativeButtonColor", theme.getBrandedColor(context, IPETheme.BrandedColor.NEGATIVE_TEXT_COLOR));
            }
            fragment.setArguments(arguments);
            // setCancelable on the fragment also decides whether back press and outside touches
            // dismiss the dialog.
            fragment.setCancelable(cancelable);
            return fragment;
        }

        private void applyButtonColors(AlertDialog alertDialog) {
            if (getArguments() == null) {
                return;
            }
            // Keys that were never stored read back as 0, and 0 is treated as no color, so a
            // dialog without a theme keeps its default button colors.
            int buttonColor = getArguments().getInt("buttonColor");
            int positiveButtonColor = getArguments().getInt("positiveButtonColor");
            int negativeButtonColor = getArguments().getInt("negativeButtonColor");
            int neutralButtonColor = getArguments().getInt("neutralButtonColor");

            TextView primaryButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            if (primaryButton != null && buttonColor != 0) {
                primaryButton.setTextColor(buttonColor);
            }

            // Fetches the same positive button as above. Since newInstance stores the tint under
            // both keys, this second call sets the same color again.
            TextView positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            if (positiveButton != null && positiveButtonColor != 0) {
                positiveButton.setTextColor(positiveButtonColor);
            }

            TextView negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (negativeButton != null && negativeButtonColor != 0) {
                negativeButton.setTextColor(negativeButtonColor);
            }

            TextView neutralButton = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            if (neutralButton != null && neutralButtonColor != 0) {
                neutralButton.setTextColor(neutralButtonColor);
            }
        }
    }
}
