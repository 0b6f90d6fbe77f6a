/*
 * Models an alert about due or overdue preventive-care items, with an optional reminder name read
 * from the alert options at construction. getIntent picks a destination by checking component
 * access in a fixed order: preventive care first, then the to-do list when the home page is not
 * allowed, and the health advisories screen last. getDisplayString chooses one of four plural
 * strings by whether a name is present and whether the patient is a proxy, and it passes the count
 * to every one of them. The alert reports itself not actionable and is not hidden by policy.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.component.IPreventiveCareComponentAPI;
import com.brivitra.patientengagement.core.component.IToDoComponentAPI;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertInfo;
import epic.mychart.android.library.api.alerts.IWPHealthRemindersAlert;
import epic.mychart.android.library.healthadvisories.HealthAdvisoriesActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.TextViewUtil;

/**
 * A class to represent a message to tell a patient they are due or overdue for preventive care factors
 *  due to an update to a chart.
 *
 */
public class HealthRemindersAlert extends BaseAlert implements IWPHealthRemindersAlert {
    /**
     * Health reminder name. May be null.
     */
    private String healthReminderName;

    public HealthRemindersAlert(DummyAlert dummyAlert) {
        super(dummyAlert);

        // Taken from the NAME option and null when that option is absent; a blank or missing name
        // makes getDisplayString use the strings that have no name argument.
        healthReminderName = dummyAlert.getOptions().get(AlertInfo.AlertInfoKey.NAME);
    }

    @Override
    public boolean isActionable() {
        return false;
    }

    @Override
    public Intent getIntent(Context context) {
        // The session patient context may be null. The preventive-care branch needs it to be
        // non-null, but the home-page and to-do checks below receive it as is.
        PatientContext patientContext = Session.getPatientContext();
        IPreventiveCareComponentAPI component = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.PreventiveCare, IPreventiveCareComponentAPI.class);
        // Preventive care is chosen only when a context exists, the component is registered and
        // access is ACCESS_ALLOWED; all three must hold.
        if (patientContext != null && component != null
                && component.getPreventiveCareAccess(patientContext) == ComponentAccessResult.ACCESS_ALLOWED) {
            return BaseFeatureType.PREVENTIVE_CARE.getComponentIntent(context, patientContext);
        } else {
            IHomePageComponentAPI homePageComponent = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
            // The to-do list is tried only when a home-page component exists and denies access.
            // When the home page is allowed or has no component, control falls through to the
            // advisories screen.
            if (homePageComponent != null
                    && homePageComponent.getHomePageAccess(patientContext) != ComponentAccessResult.ACCESS_ALLOWED) {
                IToDoComponentAPI toDoComponent = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.ToDo, IToDoComponentAPI.class);
                if (toDoComponent != null
                        && toDoComponent.getToDoEligibility(patientContext) == ComponentAccessResult.ACCESS_ALLOWED) {
                    return BaseFeatureType.TODO.getComponentIntent(context, patientContext);
                }
            }
        }
        // Fallback for every path above that did not return a component intent, including a to-do
        // component that is missing or not eligible.
        return HealthAdvisoriesActivity.createLaunchIntent(context, this);
    }

    @Override
    public String getDisplayString(Context context) {
        String displayString = "";
        // The count both selects the plural form and fills the last format argument. For example,
        // a count of 3 selects the "other" form and prints 3.
        int count = getCount();

        if (!StringUtils.isBlank(getHealthReminderName())) {
            if (TextViewUtil.isProxyPatient(getPatient())) {
                // The proxy wording puts the patient's nickname first, followed by the reminder
                // name and the count.
                displayString = context.getResources().getQuantityString(R.plurals.wp_alert_healthadvisory_pt, count, getPatient().getNickname(), getHealthReminderName(), count);
            }
            else {
                displayString = context.getResources().getQuantityString(R.plurals.wp_alert_healthadvisory, count, getHealthReminderName(), count);
            }
        }
        else {
            if (TextViewUtil.isProxyPatient(getPatient())) {
                // With no name, the proxy form takes only the nickname and the count.
                displayString = context.getResources().getQuantityString(R.plurals.wp_alert_healthadvisory_pt_2010, count, getPatient().getNickname(), count);
            }
            else {
                // The count is passed twice: once as the plural selector and once as the only
                // format argument.
                displayString = context.getResources().getQuantityString(R.plurals.wp_alert_healthadvisory_2010, count, count);
            }
        }

        return displayString;
    }

    @Override
    public Bitmap getBitmap() {
        // Reuses the bitmap of the health reminders list feature, so the alert looks the same as
        // that feature.
        return BaseFeatureType.HEALTH_REMINDERS_LIST.getBitmap();
    }

    @Override
    public int getIconResId() {
        return R.drawable.branding_springboard_healthadvisories;
    }

    @Override
    public boolean isBillingAlert() {
        return false;
    }

    @Override
    protected boolean isHiddenByPolicy() {
        return false;
    }

    @Override
    public String getHealthReminderName() {
        return healthReminderName;
    }
}
