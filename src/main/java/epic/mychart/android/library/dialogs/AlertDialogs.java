/*
 * Builds and shows modal alert dialogs from either string resource IDs or plain strings, with one
 * OK-style button or a positive/negative pair. The resource-ID entry points turn each ID into a
 * string, and most treat 0 as absent; they then delegate to showOneButtonDialog or
 * showCancelableYesNoDialog, which do all the building. Those builders leave out empty parts, fall
 * back to the library's OK, Yes or No labels, and forward each button click and the dismiss event
 * to an optional callback. Each dialog is shown before it is returned, and the builders return
 * null instead of a dialog when the context is null.
 */
package epic.mychart.android.library.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;

/**
 * Helpers that build and show simple alert dialogs with one or two buttons.
 */
public final class AlertDialogs {

	private AlertDialogs() {
	}

	/**
	 * Resolves the resource to text and shows it with no title and the default OK button; unlike
	 * showDialogWithButton, the ID is resolved directly and is not read as optional when 0.
	 */
	public static AlertDialog showMessage(Context context, int messageResID) {
		String message = context.getString(messageResID);
		return showMessageText(context, message);
	}

	public static AlertDialog showDialogWithButton(Context context, int titleResID, int messageResID, int buttonResID, final SingleButtonCallback callback) {
		if (context == null)
			return null;
		// A resource ID of 0 becomes null, which showOneButtonDialog treats as absent: no title,
		// no message, or the default OK label. For example, showMessageWithCallback passes 0 for
		// the title and the button, which gives an untitled dialog with an OK button.
		String title = (titleResID == 0 ? null : context.getString(titleResID)), message = (messageResID == 0 ? null : context.getString(messageResID)), button = (buttonResID == 0 ? null : context.getString(buttonResID));

		return showOneButtonDialog(context, title, message, button, callback);
	}

	/** Same as {@link #showDialogWithButton}; a title of 0 means none. */
	public static AlertDialog showAlert(Context context, int titleResID, int messageResID, int buttonResID, SingleButtonCallback callback) {
		return showDialogWithButton(context, titleResID, messageResID, buttonResID, callback);
	}

	public static AlertDialog showMessageWithCallback(Context context, int messageResID, final SingleButtonCallback callback) {
		return showDialogWithButton(context, 0, messageResID, 0, callback);
	}

	public static AlertDialog showMessageText(Context context, String message) {
		return showOneButtonDialog(context, null, message, null, null);
	}

	/**
	 * A null or empty title or message is simply not set, and a null or empty label becomes the
	 * generic OK string; a given label is used as is, without trimming.
	 */
	public static AlertDialog showOneButtonDialog(Context context, String title, String message, String buttonLabel, final SingleButtonCallback callback) {
		if (context == null)
			return null;

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (!StringUtils.isNullOrEmpty(title))
			builder.setTitle(title);
		if (!StringUtils.isNullOrEmpty(message))
			builder.setMessage(message);
		// The click handler and the dismiss listener forward to the callback only when one was
		// given, so a null callback yields a dialog that just closes.
		builder.setPositiveButton(StringUtils.isNullOrEmpty(buttonLabel) ? context.getString(R.string.wp_generic_ok) : buttonLabel, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (callback != null) {
					callback.onPositiveClick(dialog, which);
				}
			}
		}).setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (callback != null) {
					callback.onDismiss(dialog);
				}
			}
		});
		// The dialog is shown here, so callers get an already visible dialog and can dismiss or
		// adjust it through the returned reference.
		AlertDialog dialog = builder.create();
		dialog.show();
		return dialog;
	}

	/**
	 * Both IDs are resolved directly, so neither may be 0 here, and the shown dialog is not
	 * returned.
	 */
	public static void showTitledMessage(Context context, int titleResID, int messageResID) {
		String title = context.getString(titleResID), message = context.getString(messageResID);
		showTitledMessageText(context, title, message);
	}

	public static void showTitledMessageText(Context context, String title, String message) {
		showOneButtonDialog(context, title, message, null, null);
	}

	/**
	 * Each ID of 0 becomes null and falls back to no title, no message or the Yes/No labels; the
	 * dialog stays cancelable, as with showYesNoDialog.
	 */
	public static AlertDialog showYesNoDialogRes(Context context, int title, int message, int yes, int no, final TwoButtonCallback callback) {
		if (context == null)
			return null;
		String t = (title == 0 ? null : context.getString(title));
		String msg = (message == 0 ? null : context.getString(message));
		String p = (yes == 0 ? null : context.getString(yes));
		String n = (no == 0 ? null : context.getString(no));
		return showYesNoDialog(context, t, msg, p, n, callback);
	}

	/**
	 * Same resolution as showYesNoDialogRes, but the cancelable flag is passed through to the
	 * dialog.
	 */
	public static AlertDialog showCancelableYesNoDialogRes(Context context, int title, int message, int yes, int no, boolean cancelable, final TwoButtonCallback callback) {
		if (context == null)
			return null;
		String t = (title == 0 ? null : context.getString(title));
		String msg = (message == 0 ? null : context.getString(message));
		String p = (yes == 0 ? null : context.getString(yes));
		String n = (no == 0 ? null : context.getString(no));
		return showCancelableYesNoDialog(context, t, msg, p, n, cancelable, callback);
	}

	public static AlertDialog showYesNoDialog(Context context, String title, String message, String positive, String negative, final TwoButtonCallback callback) {
		// Cancelable by default, so a back press or a touch outside can close it without a button
		// tap; the callback then hears only onDismiss.
		return showCancelableYesNoDialog(context, title, message, positive, negative, true, callback);
	}

	public static AlertDialog showCancelableYesNoDialog(Context context, String title, String message, String positive, String negative, boolean cancelable, final TwoButtonCallback callback) {
		if (context == null)
			return null;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (!StringUtils.isNullOrEmpty(title))
			builder.setTitle(title);
		if (!StringUtils.isNullOrEmpty(message))
			builder.setMessage(message);
		// Empty labels fall back to the generic Yes and No strings; given labels are trimmed, so "
		// Delete " is shown as "Delete".
		positive = StringUtils.isNullOrEmpty(positive) ? context.getString(R.string.wp_generic_yes) : positive.trim();
		negative = StringUtils.isNullOrEmpty(negative) ? context.getString(R.string.wp_generic_no) : negative.trim();
		builder.setPositiveButton(positive, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (callback != null) {
					callback.onPositiveClick(dialog, which);
				}
			}
		}).setNegativeButton(negative, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (callback != null) {
					callback.onNegativeClick(dialog, which);
				}
			}
		}).setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (callback != null) {
					callback.onDismiss(dialog);
				}
			}
		});
		AlertDialog dialog = builder.create();
		// Cancelability is set on the built dialog; with false, the dialog closes only by a button
		// tap or a call to dismiss.
		dialog.setCancelable(cancelable);
		dialog.show();
		return dialog;
	}

	/**
	 * Interface for the callback used with {@link #showDialogWithButton(Context, int, int, int, SingleButtonCallback)}
	 */
	public interface SingleButtonCallback {
		/**
		 * Called when a dialog is dismissed.
		 */
		void onDismiss(DialogInterface dialogInterface);

		/**
		 * Called when a dialog detects a positive button click.
		 *
		 * @param dialogInterface The associated dialog.
		 * @param i               The button that was clicked.
		 */
		void onPositiveClick(DialogInterface dialogInterface, int i);
	}

	/**
	 * Interface for the callback used with {@link #showCancelableYesNoDialog(Context, String, String, String, String, boolean, TwoButtonCallback)}
	 */
	public interface TwoButtonCallback {
		/**
		 * Called when a dialog is dismissed.
		 */
		void onDismiss(DialogInterface dialogInterface);

		/**
		 * Called when a dialog detects a negative button click.
		 *
		 * @param dialogInterface The associated dialog.
		 * @param i               The button that was clicked.
		 */
		void onNegativeClick(DialogInterface dialogInterface, int i);

		/**
		 * Called when a dialog detects a positive button click.
		 *
		 * @param dialogInterface The associated dialog.
		 * @param i               The button that was clicked.
		 */
		void onPositiveClick(DialogInterface dialogInterface, int i);
	}
}
