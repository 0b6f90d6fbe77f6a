package epic.mychart.android.library.messages;

import android.app.Activity;
import android.view.View;

import epic.mychart.android.library.customviews.SingleChoiceSelector;

/**
 * Click listener that forwards clicks to a SingleChoiceSelector together with an activity
 */
public class ActivityClickListener implements View.OnClickListener {
    // The SingleChoiceSelector object containing the behavior to do on click
    private SingleChoiceSelector clickAction;

    // The Activity instance
    private Activity activity;

    /**
     * Constructor for the ActivityClickListener class
     *
     * @param activity The activity instance
     * @param clickAction The SingleChoiceSelector object containing the behavior to perform on click
     */
    public ActivityClickListener(Activity activity, SingleChoiceSelector clickAction) {
        // Both references are stored as given. The activity is passed on every click so the
        // selector can show its dialog there.
        this.clickAction = clickAction;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        clickAction.showDialog(activity, v);
    }
}
