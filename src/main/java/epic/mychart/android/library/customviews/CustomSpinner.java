/*
 * Spinner that reports every call to setSelection to an extra listener, even when the selected
 * position does not change.
 */
package epic.mychart.android.library.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatSpinner;

public class CustomSpinner extends AppCompatSpinner {
	/**
	 * Kept apart from the standard OnItemSelectedListener and set through
	 * setOnItemSelectedEvenIfUnchangedListener.
	 */
	AdapterView.OnItemSelectedListener selectedListener;
	private boolean clickPerformed = false;

	public CustomSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean performClick() {
		clickPerformed = true;
		return super.performClick();
	}

	public void setOnItemSelectedEvenIfUnchangedListener(
			AdapterView.OnItemSelectedListener listener) {
		selectedListener = listener;
	}

	@Override
	public void setSelection(int position) {
		super.setSelection(position);
		if (selectedListener != null) {
			// Called after super updates the selection, with a null parent, a null view and an id
			// of 0, so the listener can rely only on position.
			selectedListener.onItemSelected(null, null, position, 0);
		}
	}

	public void setSpinnerEventsListener(SpinnerEventsListener listener) {

	}

	public interface SpinnerEventsListener{

	}
}
