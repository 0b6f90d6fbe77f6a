/*
 * Models an alert about changes to the patient's to-do tasks, using the inherited count as the
 * number of changed tasks. getIntent builds a patient context from the session for this alert's
 * patient index. If the to-do component is registered, it wraps that component's to-do fragment in
 * a ComponentActivity intent; otherwise it returns null. The display text is a plural message
 * based on the change count, and the proxy variant adds the nickname.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IToDoComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.alerts.IWPToDoChangeTaskAlert;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.TextViewUtil;

/**
 * A class to represent a message to tell a patient they have changes to their list of ToDo tasks
 */
public class TodoChangesAlert extends BaseAlert implements IWPToDoChangeTaskAlert {

    public TodoChangesAlert(DummyAlert dummyAlert) {
        super(dummyAlert);
    }

    @Override
    public boolean isActionable() {
        return true;
    }

    @Override
    public Intent getIntent(Context context) {
        // The context is built before the component lookup, so it is created even when no
        // component is registered and null is returned.
        PatientContext patientContext = ContextProvider.getInstance().createPatientContext(Session.getServer(),
                Session.getAuthenticateResponse(), Session.getPatientAccess(getPatientIndex()));
        IToDoComponentAPI component = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.ToDo, IToDoComponentAPI.class);
        if (component != null) {
            // The to-do fragment is hosted inside ComponentActivity rather than started as its own
            // activity.
            return ComponentActivity.createIntent(context, component.getToDoFragment(patientContext, context, true));
        } else {
            return null;
        }
    }

    @Override
    public String getDisplayString(Context context) {
        // The change count selects the plural form and fills the text; for example, 2 changes
        // select the "other" form and print 2.
        int numChanges = getTaskChangeCount();
        if (TextViewUtil.isProxyPatient(getPatient())) {
            return context.getResources().getQuantityString(R.plurals.wp_alert_todo_change_proxy,
                    numChanges, getPatient().getNickname(), numChanges);
        } else {
            return context.getResources().getQuantityString(R.plurals.wp_alert_todo_change_pt,
                    numChanges, numChanges);
        }
    }

    @Override
    public int getTaskChangeCount() {
        // Alias for the inherited count, so getTaskChangeCount and the display text always agree.
        return getCount();
    }

    @Override
    public Bitmap getBitmap() {
        // Returns no bitmap; only a drawable ID is supplied, through getIconResId.
        return null;
    }

    @Override
    public int getIconResId() {
        return R.drawable.branding_springboard_todo_changes;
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
