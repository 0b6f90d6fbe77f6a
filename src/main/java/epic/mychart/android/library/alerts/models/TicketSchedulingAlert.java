/*
 * Models an alert prompting the patient to schedule an appointment ticket. Visibility depends on
 * shouldUseWebTicketScheduling: the alert is hidden by policy unless mobile-optimized web is
 * available and Session.isAccountAt is false for MOBSCHED and true for TKTSCHED. getIntent always
 * builds a scheduling web-view intent, choosing ticket scheduling when the 2017 ticket feature is
 * present and general scheduling otherwise. The alert reports itself not actionable.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.alerts.IWPSchedulingTicketAlert;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.scheduling.SchedulingWebViewFragmentManager;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.TextViewUtil;
import epic.mychart.android.library.webapp.LoginTokenHelper;

/**
 * A class to represent a message to tell a patient that they have an appointment ticket to schedule.
 *
 */
public class TicketSchedulingAlert extends BaseAlert implements IWPSchedulingTicketAlert {
    public TicketSchedulingAlert(DummyAlert dummyAlert) {
        super(dummyAlert);
    }

    @Override
    public boolean isActionable() {
        return false;
    }

    /**
     * Returns true if the web ticket scheduling should be used
     * @return true if the web ticket scheduling should be used
     */
    private boolean shouldUseWebTicketScheduling() {
        // All three conditions must hold. For example, with web available, MOBSCHED false and
        // TKTSCHED true the result is true; flipping any one of them makes it false and hides the
        // alert.
        return LoginTokenHelper.isMobileOptimizedWebAvailable() && !Session.isAccountAt("MOBSCHED", getPatientIndex())
            && Session.isAccountAt("TKTSCHED", getPatientIndex());
    }


    @Override
    public Intent getIntent(Context context) {
        Intent intent = null;

        // Both branches pass null for the last two arguments; only the scheduling type differs.
        if(Session.hasFeatures2017(AuthenticateResponse.Available2017Features.TICKET_SCHEDULING)) {
            intent = SchedulingWebViewFragmentManager.buildIntent(context, SchedulingWebViewFragmentManager.SchedulingType.TicketScheduling, null, null);
        } else {
            intent = SchedulingWebViewFragmentManager.buildIntent(context, SchedulingWebViewFragmentManager.SchedulingType.Scheduling, null, null);
        }

        return intent;
    }

    @Override
    public String getDisplayString(Context context) {
        String displayString = "";

        // The proxy wording takes the nickname as its only argument, and the self wording takes
        // none.
        if (TextViewUtil.isProxyPatient(getPatient())) {
            displayString = context.getString(R.string.wp_alert_schedulingticket_pt, getPatient().getNickname());
        }
        else {
            displayString = context.getString(R.string.wp_alert_schedulingticket);
        }

        return displayString;
    }

    @Override
    public Bitmap getBitmap() {
        return BaseFeatureType.SCHEDULE_APPOINTMENT.getBitmap();
    }

    @Override
    public int getIconResId() {
        return R.drawable.branding_springboard_appointments;
    }

    @Override
    public boolean isBillingAlert() {
        return false;
    }

    @Override
    protected boolean isHiddenByPolicy() {
        // Inverts the web check, so the alert is hidden whenever web ticket scheduling does not
        // apply.
        return !shouldUseWebTicketScheduling();
    }
}
