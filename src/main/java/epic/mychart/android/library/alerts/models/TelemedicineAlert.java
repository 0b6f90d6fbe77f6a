/*
 * Models an upcoming video-visit alert built from alert options: appointment date, provider,
 * appointment ID, remote organization name and ID, and a DESCRIPTION value that marks on-demand or
 * cross-organization visits. getIntent sends cross-organization visits to remote appointment
 * details when telehealth and the appointment feature allow it, and to nothing otherwise. Local
 * visits open a single appointment's details or fall back to the appointment list.
 * getDisplayString branches first on cross-organization, then on proxy, on-demand and whether the
 * visit is today.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertFormattedDate;
import epic.mychart.android.library.alerts.AlertInfo;
import epic.mychart.android.library.api.alerts.IWPFormattedDate;
import epic.mychart.android.library.api.alerts.IWPTelemedicineAlert;
import epic.mychart.android.library.appointments.AppointmentListFragment;
import epic.mychart.android.library.appointments.FutureAppointmentFragment;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.telemedicine.TelemedicineUtil;
import epic.mychart.android.library.utilities.TextUtils2;
import epic.mychart.android.library.utilities.TextViewUtil;

/**
 * A class to represent a message to tell a patient that they have an upcoming video visit
 */
public class TelemedicineAlert extends BaseAlert implements IWPTelemedicineAlert {

    /**
     * Both keys are compared against the same DESCRIPTION option, so isOnDemand and
     * crossOrganization are never true together.
     */
    private final String onDemandKey = "ondemand";
    private final String crossOrgKey = "xorg";

    private AlertFormattedDate appointmentDate;
    private String providerName;
    private String appointmentId;
    private boolean isOnDemand;
    private boolean crossOrganization;
    private String remoteOrganizationName;
    private String remoteOrganizationId;

    public TelemedicineAlert(Context context, DummyAlert dummyAlert) {
        super(dummyAlert);

        appointmentDate = AlertFormattedDate.create(context, dummyAlert);
        providerName = dummyAlert.getOptions().getProviderName();
        appointmentId = dummyAlert.getOptions().get(AlertInfo.AlertInfoKey.KEY);
        String options = dummyAlert.getOptions().get(AlertInfo.AlertInfoKey.DESCRIPTION);
        // equals is called on the constant, so a null DESCRIPTION option leaves both flags false
        // instead of throwing.
        isOnDemand = onDemandKey.equals(options);
        crossOrganization = crossOrgKey.equals(options);
        remoteOrganizationName = dummyAlert.getOptions().get(AlertInfo.AlertInfoKey.VIDEO_VISIT_REMOTE_ORGANIZATION_NAME);
        remoteOrganizationId = dummyAlert.getOptions().get(AlertInfo.AlertInfoKey.VIDEO_VISIT_REMOTE_ORGANIZATION_ID);
    }

    @Override
    public boolean isActionable() {
        return true;
    }

    @Override
    public Intent getIntent(Context context) {
        Intent intent = null;

        // Cross-organization visits always return in this block: remote details when both checks
        // pass, otherwise null. They never reach the local single-appointment or list paths.
        if (crossOrganization) {
            if (TelemedicineUtil.isTelehealthEnabled() && FutureAppointmentFragment.isFeatureEnabledWithOption(getPatientIndex())) {
                // Only the remote organization ID is supplied to OrganizationInfo; the second
                // argument is null.
                OrganizationInfo organizationInfo = new OrganizationInfo(remoteOrganizationId, null, true);
                return FutureAppointmentFragment.createIntentWithDetails(context, getAppointmentId(), true, organizationInfo, null, null);
            } else {
                return null;
            }
        }

        //If there is only one appointment, jump to that appointment.
        if(getCount() == 1 && FutureAppointmentFragment.isFeatureEnabledWithOption(getPatientIndex())) {
            intent = FutureAppointmentFragment.createIntentWithDetails(context, getAppointmentId(), false, null, null, null);
        }

        //If we didn't create an intent, try opening the list view.
        if (intent == null && AppointmentListFragment.isPatientFeatureEnabled(getPatientIndex())){
            intent = AppointmentListFragment.createIntent(context);
        }

        return intent;
    }

    @Override
    public IWPFormattedDate getAppointmentDate() {
        return appointmentDate;
    }

    @Override
    public String getAppointmentId() {
        return appointmentId;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public String getDisplayString(Context context) {
        String displayString = "";

        if (crossOrganization) {

            // Both labels are built before the choice is made. The non-blank label formats
            // remoteOrganizationName even when it is blank, but that result is kept only when the
            // name is non-blank.
            String emptyOrgLabel = "";
            String nonBlankOrgLabel = "";

            // Telehealth availability chooses between the enabled and the disabled
            // cross-organization wording.
            if (TelemedicineUtil.isTelehealthEnabled()) {
                emptyOrgLabel = context.getString(R.string.wp_alert_cross_org_telemedicine_no_org_name);
                nonBlankOrgLabel = context.getString(R.string.wp_alert_cross_org_telemedicine, remoteOrganizationName);
            } else {
                emptyOrgLabel = context.getString(R.string.wp_alert_cross_org_disabled_telemedicine_no_org_name);
                nonBlankOrgLabel = context.getString(R.string.wp_alert_cross_org_disabled_telemedicine, remoteOrganizationName);
            }

            boolean hasOrgName = !StringUtils.isBlank(remoteOrganizationName);
            displayString = hasOrgName ? nonBlankOrgLabel : emptyOrgLabel;

            return displayString;
        }

        // Non-cross-organization text needs both a date and a provider; without either, the empty
        // string is returned.
        if (getAppointmentDate() != null && !TextUtils2.isEmpty(getProviderName())) {

            if (TextViewUtil.isProxyPatient(getPatient())) {
                // On-demand is checked before isToday, so on-demand visits ignore the date. Today
                // shows only the time, and other days show date and time. Each proxy variant adds
                // the nickname as its first argument.
                if (isOnDemand){
                    displayString = context.getString(R.string.wp_alert_telemedicine_pt_ondemand, getPatient().getNickname(), getProviderName());
                } else if (getAppointmentDate().isToday()) {
                    displayString = context.getString(R.string.wp_alert_telemedicine_pt_today, getPatient().getNickname(), getAppointmentDate().getFormattedTime(), getProviderName());
                } else {
                    displayString = context.getString(R.string.wp_alert_telemedicine_pt, getPatient().getNickname(), getAppointmentDate().getFormattedDate(), getAppointmentDate().getFormattedTime(), getProviderName());
                }
            }
            else {
                // On-demand visits show only the provider
                if (isOnDemand){
                    displayString = context.getString(R.string.wp_alert_telemedicine_ondemand, getProviderName());
                } else if (getAppointmentDate().isToday()) {
                    displayString = context.getString(R.string.wp_alert_telemedicine_today, getAppointmentDate().getFormattedTime(), getProviderName());
                } else {
                    displayString = context.getString(R.string.wp_alert_telemedicine, getAppointmentDate().getFormattedDate(), getAppointmentDate().getFormattedTime(), getProviderName());
                }
            }
        }

        return displayString;
    }

    @Override
    public Bitmap getBitmap() {
        return BaseFeatureType.APPOINTMENTS_LIST.getBitmap();
    }

    @Override
    public int getIconResId() {
        return R.drawable.branding_springboard_appointments;
    }

    @Override
    public String getProviderName() {
        return providerName;
    }

    @Override
    public boolean isBillingAlert() {
        return false;
    }

    @Override
    protected boolean isHiddenByPolicy() {
        return false;
    }

    public boolean isCrossOrganization() {
        return crossOrganization;
    }
}
