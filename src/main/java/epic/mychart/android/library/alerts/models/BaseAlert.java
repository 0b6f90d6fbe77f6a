/*
 * Holds the state shared by every patient alert here: type, count, patient index and priority, all
 * copied from a parsed DummyAlert. Each subclass supplies its own icon, intent, display text and
 * hiding policy. Consumers read the alert through two interfaces. getType maps the internal
 * AlertType onto the engagement library's PEAlertType, and getPatient resolves the stored index
 * through Session. isSuppressed joins the subclass policy with the count, so an alert with nothing
 * to report stays hidden.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.brivitra.patientengagement.core.alerts.IPEAlert;

import epic.mychart.android.library.alerts.AlertType;
import epic.mychart.android.library.api.alerts.IWPAlert;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.utilities.Session;

public abstract class BaseAlert implements IWPAlert, IPEAlert {
    AlertType alertType;
    int count;
    int patientIndex;
    int priority;

    public BaseAlert(DummyAlert alert) {
        super();
        // A null source leaves the fields at Java defaults: a null type and zeros. With a zero
        // count, isSuppressed reports the alert as hidden.
        if (alert != null) {
            this.patientIndex = alert.getPatientIndex();
            this.alertType = alert.getAlertType();
            this.count = alert.getCount();
            this.priority = alert.getPriority();
        }
    }

    public abstract Intent getIntent(Context context);

    public AlertType getAlertType() {
        return alertType;
    }

    public abstract Bitmap getBitmap();

    public abstract int getIconResId();

    @Override
    public PatientAccess getPatient() {
        // The index is resolved through Session on every call rather than cached in the alert.
        return Session.getPatientAccess(patientIndex);
    }

    public abstract boolean isBillingAlert();

    public int getPatientIndex() {
        return patientIndex;
    }

    public abstract boolean isActionable();

    protected abstract boolean isHiddenByPolicy();

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public IPEAlert.PEAlertType getType() {
        switch (getAlertType()) {
            case TODO_TASKS:
                return IPEAlert.PEAlertType.ALERT_TYPE_TASK;
            case TODO_CHANGE_TASKS:
                return IPEAlert.PEAlertType.ALERT_TYPE_TASK_CHANGES;
            case HEALTH_REMINDERS:
                return IPEAlert.PEAlertType.ALERT_TYPE_HEALTH_REMINDER;
            case NEW_LABS:
            case NEW_OUTPATIENT_LAB:
                // Both the generic and the outpatient new-lab types report as the outpatient lab
                // type.
                return IPEAlert.PEAlertType.ALERT_TYPE_NEW_OUTPATIENT_LAB;
            case NEW_INPATIENT_LAB:
                return IPEAlert.PEAlertType.ALERT_TYPE_NEW_INPATIENT_LAB;
            // Any AlertType not listed above falls through to ALERT_TYPE_UNKNOWN.
            default:
                break;
        }

        return IPEAlert.PEAlertType.ALERT_TYPE_UNKNOWN;
    }

    public boolean isSuppressed() {
        // Policy is checked first. A zero count hides the alert even when the policy would show
        // it.
        return isHiddenByPolicy() || getCount() == 0;
    }
}
