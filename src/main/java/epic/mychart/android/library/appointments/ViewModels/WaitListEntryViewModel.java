/*
 * Exposes a wait-list entry's offer status as text. The text is produced by
 * AppointmentDisplayManager with whatever Context getText receives, so the entry is read again
 * each time the text is requested.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.WaitListEntry;
import epic.mychart.android.library.customobjects.DisplayText;

public class WaitListEntryViewModel implements ItemMarker {
    private DisplayText text;

    public WaitListEntryViewModel(final WaitListEntry entry) {
        text = new DisplayText.CompositeText(new DisplayText.CompositeText.CompositeTextPart() {
            @Override
            public String getText(Context context) {
                return AppointmentDisplayManager.getWaitListOfferStatusText(context, entry);
            }
        });
    }

    public String getText(Context context) {
        return text == null ? null : text.getText(context);
    }
}
