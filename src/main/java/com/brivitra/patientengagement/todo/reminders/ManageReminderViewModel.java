/*
 * Holds one flag, false until set, recording whether the reminder schedule changed, kept across
 * configuration changes.
 */
package com.brivitra.patientengagement.todo.reminders;

import androidx.lifecycle.ViewModel;

public class ManageReminderViewModel extends ViewModel {

    private boolean scheduleChanged = false;

    public boolean isScheduleChanged() {
        return scheduleChanged;
    }

    public void setScheduleChanged(boolean scheduleChanged) {
        this.scheduleChanged = scheduleChanged;
    }

}
