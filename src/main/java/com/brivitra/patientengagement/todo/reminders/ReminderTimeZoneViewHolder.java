/*
 * Binds the reminder settings row that shows the notification time zone and the "alert when time
 * zone differs" switch. bind fills both rows from a TimeZoneSetting, colors and enables each row
 * by the patient's personalization rights, and decides whether spinners or values show.
 * showTimeZone and updateAlertSwitch later replace a spinner with a result. Taps go to the
 * ScheduleDataHost, which also reports whether a save is running and holds the current setting
 * used to open the picker.
 */
package com.brivitra.patientengagement.todo.reminders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.TimeZoneInfo;
import com.brivitra.patientengagement.todo.models.TimeZoneSetting;
import com.brivitra.patientengagement.todo.utilities.ToDoUtils;

//Time Zone View Holder that shows the current time zone and allows the user to update it
public class ReminderTimeZoneViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private LinearLayout timeZoneRow;
    private LinearLayout alertRow;
    /**
     * Receives the row actions and supplies the save-in-progress flag and the current
     * TimeZoneSetting.
     */
    private ManageScheduleDataFragment.ScheduleDataHost host;
    /**
     * Decides the proxy wording and which of the two rows the user may change.
     */
    private PatientContext patientContext;
    private TextView timeZoneText;
    private Switch alertSwitch;
    private ProgressBar alertLoading;
    private ProgressBar timeZoneLoading;
    private View rootView;
    private TextView alertLabel;
    private TextView alertFooter;
    private ImageView alertIcon;

    /**
     * The host supplies the save-in-progress state, the current time zone setting and the callbacks that save
     * alerts or open the picker.
     */
    public ReminderTimeZoneViewHolder(View itemView, ManageScheduleDataFragment.ScheduleDataHost host, PatientContext patientContext) {
        super(itemView);
        this.rootView = itemView;
        this.host = host;
        this.patientContext = patientContext;
        timeZoneRow = (LinearLayout) itemView.findViewById(R.id.wp_notification_time_zone_row);
        timeZoneText = (TextView) itemView.findViewById(R.id.wp_notification_time_zone_textview);
        timeZoneLoading = (ProgressBar) itemView.findViewById(R.id.wp_notification_time_zone_loading_icon);
        alertRow = (LinearLayout) itemView.findViewById(R.id.wp_alert_when_time_zone_differs_row);
        alertSwitch = (Switch) itemView.findViewById(R.id.wp_alert_when_time_zone_differs_switch);
        alertLabel = (TextView) itemView.findViewById(R.id.wp_alert_when_time_zone_differs_label);
        alertFooter = (TextView) itemView.findViewById(R.id.wp_todo_toggle_alertwhentimezonediffers_footer);
        alertLoading = (ProgressBar)itemView.findViewById(R.id.wp_alert_when_time_zone_differs_switch_loading_icon);
        alertIcon = (ImageView) itemView.findViewById(R.id.wp_alert_when_time_zone_differs_switch_icon);
    }

    private Context getContext(){
        return itemView.getContext();
    }

    /**
     * Swaps the zone text for its spinner; showTimeZone, or a bind with showTimeZoneLoading false,
     * swaps them back.
     */
    public void showLoading(){
        timeZoneLoading.setVisibility(View.VISIBLE);
        timeZoneText.setVisibility(View.INVISIBLE);
    }

    public void bind(TimeZoneSetting timeZoneSetting, boolean showTimeZoneLoading){
        // Theme is null when the organization context or organization is missing, and a null theme
        // leaves both rows disabled below even when the rights checks pass.
        IPETheme theme = ContextProvider.getInstance().getOrganizationContext() != null && ContextProvider.getInstance().getOrganizationContext().getOrganization() != null ? ContextProvider.getInstance().getOrganizationContext().getOrganization().getTheme() : null;
        // timeZoneSetting must be non-null; the label is the city followed by the short name in
        // parentheses.
        TimeZoneInfo timeZoneInfo = new TimeZoneInfo(timeZoneSetting.getNotificationTimeZoneTitle());
        String titleText = timeZoneInfo.getCity() + " (" + timeZoneInfo.getShortName() + ")";

        timeZoneText.setText(titleText);

        //Bind alert when time zone switch
        alertSwitch.setChecked(timeZoneSetting.isAlertWhenTimeZoneDiffers());

        // For a proxy, the label and footer are reworded with the patient's nickname; otherwise
        // the layout's own wording stays.
        if(patientContext.isPatientProxy()){
            alertFooter.setText(String.format(getContext().getString(R.string.wp_todo_toggle_alertwhentimezonediffers_footer_subject), patientContext.getPatient().getNickname()));
            alertLabel.setText(String.format(getContext().getString(R.string.wp_todo_toggle_alertwhentimezonediffers_subject), patientContext.getPatient().getNickname()));
        }

        //If personalization is enabled, enable interaction with time zone row
        if(ToDoUtils.canPersonalizeAssignedTaskTime(patientContext) && theme != null) {
            // The tint color marks the row as tappable, while the grey branch below marks it as
            // read-only.
            timeZoneText.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
            timeZoneRow.setOnClickListener(this);
            timeZoneRow.setEnabled(true);
        } else {
            timeZoneText.setTextColor(getContext().getResources().getColor(R.color.wp_Grey));
            timeZoneRow.setClickable(false);
            timeZoneText.setEnabled(false);
        }

        //If personalization is enabled as proxy, enable alert time zone switch
        if(ToDoUtils.canPersonalizeAssignedTaskTimeAsProxy(patientContext) && theme != null) {
            // The alert row is gated by the proxy rule, which is a separate check from the time
            // zone row's rule.
            alertRow.setEnabled(true);
            alertRow.setOnClickListener(this);
        } else {
            alertLabel.setEnabled(false);
            alertRow.setClickable(false);
        }

        //Always hide alert loading bar when bound
        alertLoading.setVisibility(View.INVISIBLE);
        alertIcon.setVisibility(View.VISIBLE);


        // showTimeZoneLoading lets a rebind keep the spinner in place of the zone text.
        if(!showTimeZoneLoading){
            timeZoneLoading.setVisibility(View.INVISIBLE);
            timeZoneText.setVisibility(View.VISIBLE);
        } else {
            timeZoneLoading.setVisibility(View.VISIBLE);
            timeZoneText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets the switch to the given value and undoes the spinner that an alert-row tap shows.
     */
    public void updateAlertSwitch(boolean checked){
        alertSwitch.setChecked(checked);
        alertLoading.setVisibility(View.INVISIBLE);
        alertIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the same label format as bind, and also ends the spinner started by showLoading.
     */
    public void showTimeZone(String timeZoneTitle){
        TimeZoneInfo timeZoneInfo = new TimeZoneInfo(timeZoneTitle);
        String titleText = timeZoneInfo.getCity() + " (" + timeZoneInfo.getShortName() + ")";

        timeZoneText.setText(titleText);
        timeZoneLoading.setVisibility(View.INVISIBLE);
        timeZoneText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // A save in progress blocks both rows even if they were enabled at bind time.
        if(host.isSaveInProgress())
            return;

        //Check for patient or proxy access to alert / time zone functionality

        if(v.getId() == R.id.wp_alert_when_time_zone_differs_row){
            // Rights are checked again at tap time because a listener set during an earlier bind
            // stays attached to the row.
            if(!ToDoUtils.canPersonalizeAssignedTaskTimeAsProxy(patientContext))
                return;

            // The switch is flipped before the host call so the host receives the new state; the
            // spinner replaces the icon until updateAlertSwitch or a rebind hides it.
            alertLoading.setVisibility(View.VISIBLE);
            alertIcon.setVisibility(View.INVISIBLE);
            alertSwitch.setChecked(!alertSwitch.isChecked());

            host.setAlertWhenTimeZoneDiffers(alertSwitch.isChecked());
        } else if(v.getId() == R.id.wp_notification_time_zone_row){
            if(!ToDoUtils.canPersonalizeAssignedTaskTime(patientContext))
                return;

            // The picker opens at the host's current setting, not at the title captured during
            // bind.
            host.openTimeZonePicker(host.getTimeZoneSetting().getNotificationTimeZoneTitle());
        }
    }
}
