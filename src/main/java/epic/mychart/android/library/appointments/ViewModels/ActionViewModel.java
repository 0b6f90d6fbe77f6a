/*
 * Holds one observable ActionState per action section. Subclasses fill it in load from an
 * Appointment, and reset returns an existing state to its expanded, empty form without replacing
 * the object. Views read the subtitle and header through a Context so that resource-backed
 * DisplayText can resolve.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;

import java.util.ArrayList;
import java.util.List;

public abstract class ActionViewModel {

    public final PEChangeObservable stateObservable = new PEChangeObservable<>(null);

    /**
     * Does nothing before any state has been published. Otherwise it expands the section, clears
     * the subtitle and items, keeps the header, and publishes the same object again.
     */
    public void reset() {
        ActionState state = (ActionState) stateObservable.getValue();
        if (state == null) return;
        state.setExpanded(true);
        state.setSubtitle(null);
        state.setItems(new ArrayList());
        stateObservable.setValue(state);
    }

    public abstract void load(Appointment appointment);

    public static final class ActionState {
        private boolean expanded;
        private DisplayText subtitle;
        private DisplayText header;
        private List items = new ArrayList<>();

        public List getItems() { return items; }
        public String getSubtitle(Context context) { return subtitle == null ? null : subtitle.getText(context); }
        public String getHeader(Context context) { return header == null ? null : header.getText(context); }

        public boolean isExpanded() { return expanded; }
        public void setExpanded(boolean value) { expanded = value; }
        public void setItems(List value) { items = value; }
        public void setSubtitle(DisplayText value) { subtitle = value; }
        public void setHeader(DisplayText value) { header = value; }
    }
}
