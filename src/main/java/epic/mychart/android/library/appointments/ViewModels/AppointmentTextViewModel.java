/*
 * Wraps one DisplayText as an ItemMarker list item and turns it into a string against a Context
 * only when getText is called.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import epic.mychart.android.library.customobjects.DisplayText;

public class AppointmentTextViewModel implements ItemMarker {
    private DisplayText text;

    public AppointmentTextViewModel(DisplayText text) {
        this.text = text;
    }
    public String getText(Context ctx) {
        return this.text.getText(ctx);
    }
}
