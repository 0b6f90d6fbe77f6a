package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.alerts.IWPTodoTasksAlert;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.TextViewUtil;

/**
 * A class to represent a message to tell a patient how many ToDo tasks they have.
 *
 */
public class TodoTasksAlert extends BaseAlert implements IWPTodoTasksAlert {
    public TodoTasksAlert(DummyAlert dummyAlert) {
        super(dummyAlert);
    }

    @Override
    public boolean isActionable() {
        return true;
    }

    @Override
    public Intent getIntent(Context context) {
        // The patient comes from Session.getPatientAccess at this alert's index rather than from
        // getPatient().
        PatientContext patientContext = ContextProvider.getInstance().createPatientContext(Session.getServer(),
                Session.getAuthenticateResponse(), Session.getPatientAccess(getPatientIndex()));
        return BaseFeatureType.TODO.getComponentIntent(context, patientContext);
    }

    @Override
    public String getDisplayString(Context context) {
        String displayString = "";
        // The inherited count is the task count.
        int numTasks = getCount();
        if (TextViewUtil.isProxyPatient(getPatient())) {
            // The task count selects the plural form and is also the last format argument; for
            // example, 1 task selects the "one" form.
            displayString = context.getResources().getQuantityString(R.plurals.wp_alert_todo_proxy, numTasks, getPatient().getNickname(), numTasks);
        } else {
            displayString = context.getResources().getQuantityString(R.plurals.wp_alert_todo_pt, numTasks, numTasks);
        }
        return displayString;
    }

    @Override
    public Bitmap getBitmap() {
        return null;
    }

    @Override
    public int getIconResId() {
        return R.drawable.branding_springboard_todo;
    }

    @Override
    public boolean isBillingAlert() {
        return false;
    }

    @Override
    protected boolean isHiddenByPolicy() {
        return false;
    }
}
