package epic.mychart.android.library.dialogs;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.patientengagement.core.locales.FormatterUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.ColorUtil;

/**
 * Builder for an alert dialog that shows a time picker, optionally limited to a minimum and maximum time.
 */
public class TimePickerDialogBuilder extends AlertDialog.Builder {
	/**
	 * -1 marks an unset value; a limit counts only when both its hour and minute are set.
	 */
	private int minHour = -1;
	private int minMinute = -1;
	private int maxHour = -1;
	private int maxMinute = -1;
	private int hour = -1;
	private int minute = -1;

	/**
	 * Set while the time is changed programmatically, so that the limits are not enforced then.
	 */
	private boolean suppressCallbacks = false;

	private OnTimeChangedListener timeChangedListener;

	public TimePickerDialogBuilder(Context context) {
		super(context);
	}

	/**
	 * Checks whether the selected time is between the min and max time (if available).
	 * If it isn't, we will reset the selected time to the minimum or maximum time (depending on which limit was crossed).
	 * Otherwise, we will forward the event to the user's TimeChangedListener.
	 *
	 * @param timePicker the time picker whose time changed
	 * @param hour       the newly selected hour
	 * @param minute     the newly selected minute
	 */
	private void enforceTimeLimits(TimePicker timePicker, int hour, int minute) {
		// Hour and minute are compared lexicographically, so 9:59 is before a 10:00 minimum.
		// Changes made while suppressed are passed straight to the listener.
		if (!suppressCallbacks && hasMinTime() && (hour < minHour || hour == minHour && minute < this.minMinute)) {
			clampToMinTime(timePicker);
		} else if (!suppressCallbacks && hasMaxTime() && (hour > maxHour || hour == maxHour && minute > this.maxMinute)) {
			clampToMaxTime(timePicker);
		} else {
			if (timeChangedListener != null) {
				timeChangedListener.onTimeChanged(timePicker, hour, minute);
			}
		}
	}

	/**
	 * The flag stops the change caused by moving the picker from being checked again, and it still
	 * reaches the caller's listener.
	 */
	public void clampToMinTime(TimePicker timePicker) {
		if (hasMinTime()) {
			suppressCallbacks = true;
			ColorUtil.setTime(timePicker, this.minHour, this.minMinute);
			suppressCallbacks = false;
		}
	}

	private void clampToMaxTime(TimePicker timePicker) {
		if (hasMaxTime()) {
			suppressCallbacks = true;
			ColorUtil.setTime(timePicker, this.maxHour, this.maxMinute);
			suppressCallbacks = false;
		}
	}

	/**
	 * Returns true if this dialog has a maximum time limit.
	 */
	public boolean hasMaxTime() {
		return maxHour != -1 && maxMinute != -1;
	}

	/**
	 * Returns true if this dialog has a minimum time limit.
	 */
	public boolean hasMinTime() {
		return minHour != -1 && minMinute != -1;
	}

	/**
	 * Sets the time displayed on the dialog.
	 *
	 * @param hour   the new hour
	 * @param minute the new minute
	 */
	public void setTime(int hour, int minute) {
		this.hour = hour;
		this.minute = minute;
	}

	/**
	 * Sets the maximum time allowed to be selected on the dialog.
	 *
	 * @param hour   the maximum hour
	 * @param minute the maximum minute
	 */
	public void setMaxTime(int hour, int minute) {
		maxHour = hour;
		maxMinute = minute;
	}

	/**
	 * Sets the minimum time allowed to be selected on the dialog.
	 *
	 * @param hour   the minimum hour
	 * @param minute the minimum minute
	 */
	public void setMinTime(int hour, int minute) {
		minHour = hour;
		minMinute = minute;
	}

	/**
	 * Sets the callback listener for time changed events.
	 *
	 * @param listener the time changed listener
	 */
	public void setOnTimeChangedListener(OnTimeChangedListener listener) {
		timeChangedListener = listener;
	}

	@Override
	public AlertDialog create() {
		AlertDialog dialog = super.create();

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		FrameLayout v = new FrameLayout(getContext());
		View layout = inflater.inflate(R.layout.wp_time_picker_dialog, v, false);
		dialog.setView(layout);

		TimePicker timePicker = (TimePicker) layout.findViewById(R.id.wp_timepickerdialog_timepicker);
		// The listener is attached before the initial time is set so that setting it reaches the
		// caller's listener, with the limits skipped.
		timePicker.setOnTimeChangedListener(new OnTimeChangedListener() {

			@Override
			public void onTimeChanged(TimePicker timePicker, int hour, int minute) {
				enforceTimeLimits(timePicker, hour, minute);
			}
		});

		suppressCallbacks = true;
		// With the default -1 values, no initial time has been chosen by setTime.
		ColorUtil.setTime(timePicker, hour, minute);
		// Arabic locales always use the 24-hour view; elsewhere the device setting decides.
		timePicker.setIs24HourView(FormatterUtil.isArabicLocale() || DateFormat.is24HourFormat(getContext()));
		suppressCallbacks = false;
		return dialog;
	}
}
