/*
 * Extends the AlertDialog builder so that create() inflates a date picker layout into the dialog,
 * starts it at the initial date and keeps picks within optional bounds measured in whole days.
 * setMinDate and setMaxDate normalise their argument to the start and to the last millisecond of
 * that day. Both the picker's own limits and the checks in the change handler use these bounds.
 * The change handler snaps an out-of-range day back to the nearest bound and forwards only
 * in-range changes to the listener from setOnDateChangedListener. setInitialDate must be called
 * before create, since create reads that date.
 */
package epic.mychart.android.library.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.LocaleUtil;

import java.util.Calendar;

/**
 * Builder for an alert dialog that shows a date picker, optionally limited to a minimum and maximum date.
 */
public class DatePickerDialogBuilder extends AlertDialog.Builder {
	private Calendar initialDate;
	private OnDateChangedListener dateChangedListener;
	private Calendar minDate;
	private Calendar maxDate;

	public DatePickerDialogBuilder(Context context) {
		super(context);
	}

	/**
	 * True when day is on or after minDate; the bound is midnight and picked days are also built
	 * at midnight, so the bound day itself passes.
	 */
	protected boolean isWithinMinDate(Calendar day) {
		if (minDate != null) {
			return !minDate.after(day);
		}
		return true;
	}

	protected boolean isWithinMaxDate(Calendar day) {
		if (maxDate != null) {
			return !maxDate.before(day);
		}
		return true;
	}

	public void setInitialDate(Calendar initialDate) {
		this.initialDate = initialDate;
	}

	public void setMaxDate(Calendar date) {
		if (date != null) {
			// The maximum is the last millisecond of the given day.
			maxDate = Calendar.getInstance(date.getTimeZone(), LocaleUtil.getFormatterJavaLocale());
			// clear() drops the time of day and every other field before the date is set, so the
			// day starts exactly at midnight.
			maxDate.clear();
			maxDate.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DATE));
			// Example: a bound of 10 June becomes 10 June 00:00, then 11 June 00:00, then 10 June
			// 23:59:59.999, so a pick of 10 June passes and a pick of 11 June fails.
			maxDate.add(Calendar.DATE, 1);
			maxDate.add(Calendar.MILLISECOND, -1);
		} else {
			maxDate = null;
		}
	}

	public void setMinDate(Calendar date) {
		if (date != null) {
			// Same normalisation as setMaxDate, but the bound stays at the start of the day.
			minDate = Calendar.getInstance(date.getTimeZone(), LocaleUtil.getFormatterJavaLocale());
			minDate.clear();
			minDate.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DATE));
		} else {
			minDate = null;
		}
	}

	/**
	 * The listener of the dialog's buttons also hears a cancel (back press or touch outside), as
	 * the negative button.
	 */
	public void setDialogListener(final android.content.DialogInterface.OnClickListener listener) {
		// Only cancellation is wired here; the buttons keep whatever listeners were given to the
		// builder directly.
		setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(android.content.DialogInterface dialog) {
				if (listener != null) {
					listener.onClick(dialog, android.content.DialogInterface.BUTTON_NEGATIVE);
				}
			}
		});
	}

	public void setOnDateChangedListener(OnDateChangedListener listener) {
		dateChangedListener = listener;
	}

	@Override
	public AlertDialog create() {
		AlertDialog dialog = super.create();

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		FrameLayout v = new FrameLayout(getContext());
		View layout = inflater.inflate(R.layout.wp_date_picker_dialog, v, false);
		dialog.setView(layout);

		DatePicker datePicker = (DatePicker) layout.findViewById(R.id.wp_datepickerdialog_datepicker);
		// initialDate has no default, so it must already be set; the handler rebuilds each picked
		// day at midnight in initialDate's time zone before comparing it with the bounds.
		datePicker.init(initialDate.get(Calendar.YEAR), initialDate.get(Calendar.MONTH), initialDate.get(Calendar.DAY_OF_MONTH), new OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
				Calendar selectedDate = Calendar.getInstance(initialDate.getTimeZone(), LocaleUtil.getFormatterJavaLocale());
				selectedDate.clear();
				selectedDate.set(year, monthOfYear, dayOfMonth);
				if (!isWithinMinDate(selectedDate)) {
					// An out-of-range pick is moved to the nearest bound instead of being
					// reported, so only in-range days reach dateChangedListener.
					datePicker.updateDate(minDate.get(Calendar.YEAR), minDate.get(Calendar.MONTH), minDate.get(Calendar.DATE));
				} else if (!isWithinMaxDate(selectedDate)) {
					datePicker.updateDate(maxDate.get(Calendar.YEAR), maxDate.get(Calendar.MONTH), maxDate.get(Calendar.DATE));
				} else {
					if (dateChangedListener != null) {
						dateChangedListener.onDateChanged(datePicker, year, monthOfYear, dayOfMonth);
					}
				}
			}
		});
		// The picker's own limits are also applied, after init, using the same normalised instants
		// as the handler.
		if (minDate != null)
			datePicker.setMinDate(minDate.getTimeInMillis());

		if (maxDate != null)
			datePicker.setMaxDate(maxDate.getTimeInMillis());

		return dialog;
	}
}
