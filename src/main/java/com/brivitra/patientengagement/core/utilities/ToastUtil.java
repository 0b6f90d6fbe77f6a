package com.brivitra.patientengagement.core.utilities;

import android.content.Context;
import android.widget.Toast;

import com.brivitra.patientengagement.core.R;

/**
 * These factories only create the toast; callers still have to call show().
 */
public class ToastUtil {
    /**
     * Constructs a standard or 'make'-style toast
     *
     * @param context The application context
     * @param resId A resource id to the string for the toast
     * @param length How long to display the message
     */
    public static Toast makeToast(Context context, int resId, int length) {
        return makeToastFromResource(context, resId, length);
    }

    /**
     * Constructs a toast from a string
     *
     * @param context The application context
     * @param message The text for the toast
     * @param length How long to display the message
     */
    public static Toast makeToastFromText(Context context, CharSequence message, int length) {
        return makeToastFromCharSequence(context, message, length);
    }

    /**
     * Constructs a special toast for general server errors
     *
     * @param context The application context
     * @param length How long to display the message
     */
    public static Toast makeServerErrorToast(Context context, int length) {
        // Uses the shared generic server-error string resource.
        return makeToastFromResource(context, R.string.wp_generic_servererror, length);
    }

    public static Toast makeToastFromResource(Context context, int resId, int length) {
        return Toast.makeText(context, resId, length);
    }

    public static Toast makeToastFromCharSequence(Context context, CharSequence message, int length) {
        return Toast.makeText(context, message, length);
    }

    // The names below are the ones callers use for the factories above.

    public static Toast makeText(Context context, int resId, int length) {
        return makeToastFromResource(context, resId, length);
    }

    public static Toast makeText(Context context, CharSequence message, int length) {
        return makeToastFromCharSequence(context, message, length);
    }

    public static Toast makeTextRes(Context context, int resId, int length) {
        return makeToastFromResource(context, resId, length);
    }

    public static Toast toast(Context context, int resId, int length) {
        return makeToastFromResource(context, resId, length);
    }

    public static Toast makeErrorToast(Context context, CharSequence message, int length) {
        return makeToastFromCharSequence(context, message, length);
    }

    public static Toast makeConfirmationToast(Context context, CharSequence message, int length) {
        return makeToastFromCharSequence(context, message, length);
    }
}
