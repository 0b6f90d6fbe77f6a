/*
 * Extends the AlertDialog builder to show a layout with a message and a progress bar in place of
 * the standard message area. The builder stores the message and the indeterminate flag itself and
 * applies them to the inflated views in create.
 */
package epic.mychart.android.library.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import epic.mychart.android.library.R;

/**
 * Builder for an alert dialog that shows a progress bar and a message.
 */
public class LoadingDialogBuilder extends AlertDialog.Builder {
	private CharSequence message;
	/**
	 * Default spinner mode; setIndeterminate2 changes it and must be called before create to take
	 * effect.
	 */
	private boolean indeterminate = true;

	public LoadingDialogBuilder(Context context) {
		super(context, R.style.WP_Compat_Dialog_Light_NoMinWidth);
	}

	/**
	 * The text is kept in a field instead of being passed to the base builder, so it appears only
	 * in the layout's TextView and not in the standard message area.
	 */
	@Override
	public LoadingDialogBuilder setMessage(int stringResource) {
		this.message = getContext().getString(stringResource);
		return this;
	}

	@Override
	public LoadingDialogBuilder setMessage(CharSequence message) {
		this.message = message;
		return this;
	}

	@Override
	public AlertDialog create() {
		AlertDialog dialog = super.create();

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		FrameLayout v = new FrameLayout(getContext());
		// Inflating against a throwaway FrameLayout with attach set to false gives the root its
		// layout parameters without adding it to that parent.
		View layout = inflater.inflate(R.layout.wp_loading_dialog, v, false);
		dialog.setView(layout);
		TextView messageView = (TextView) layout.findViewById(R.id.wp_loading_message);
		messageView.setText(message);
		ProgressBar spinner = (ProgressBar) layout.findViewById(R.id.Loading_Progress);
		spinner.setIndeterminate(indeterminate);
		return dialog;
	}

	public LoadingDialogBuilder setIndeterminate2(boolean indeterminate) {
		this.indeterminate = indeterminate;
		return this;
	}
}
