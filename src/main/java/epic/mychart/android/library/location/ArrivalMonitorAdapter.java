/*
 * Shows appointments watched for arrival as list rows exposing their raw region identifiers,
 * arrival window, csn and org id. onCreateViewHolder inflates one row layout, and the view holder
 * looks up its views once. onBindViewHolder casts each holder and hands it to bindAppointment,
 * which fills beacon or geofence labels and values and then the shared fields. The adapter keeps
 * the caller's list by reference and copies nothing.
 */
package epic.mychart.android.library.location;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;
import epic.mychart.android.library.utilities.LocationUtil;
import epic.mychart.android.library.utilities.StringValidator;

import java.util.List;

/**
 *  A RecyclerView Adapter for an ArrivalMonitorViewHolder
 */
public class ArrivalMonitorAdapter extends RecyclerView.Adapter {
    /**
     * Read on every count and bind; changes to it reach the screen only once RecyclerView is
     * notified.
     */
    private List<MonitoredForArrivalAppointment> appointments;

    public ArrivalMonitorAdapter(List<MonitoredForArrivalAppointment> appointments) {
        this.appointments = appointments;
    }

    /**
     * Shows "None" for any value StringValidator treats as empty.
     */
    private String valueOrNone(String value) {
        return StringValidator.isEmpty(value) ? "None" : value;
    }

    @Override
    public int getItemCount() {
        return appointments.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The adapter extends the raw RecyclerView.Adapter, so the holder arrives untyped. The
        // cast holds because onCreateViewHolder only creates ArrivalMonitorViewHolder.
        bindAppointment((ArrivalMonitorViewHolder)holder, position);
    }

    /**
     * Public so it can be called directly with a typed holder. Each early return leaves the
     * holder's views as they were, so a recycled row keeps whatever an earlier bind wrote.
     */
    public void bindAppointment(@NonNull ArrivalMonitorViewHolder holder, int position) {
        if(position >= appointments.size()) {
            return;
        }

        MonitoredForArrivalAppointment app = appointments.get(position);
        if(app == null) { return; }

        //Affect the UI based on the appointment type.
        if(LocationUtil.isBeaconAppointment(app)) {

            // Beacon appointments are tested before geofence ones, so an appointment accepted by
            // both checks shows beacon identifiers.
            holder.regionTypeIcon.setImageResource(R.drawable.wp_icon_bluetooth);
            holder.firstIdentifierLabel.setText("UUID");
            holder.secondIdentifierLabel.setText("Major Value");
            holder.thirdIdentifierLabel.setText("Minor Value");
            holder.firstIdentifierValue.setText(valueOrNone(app.getIBeaconUuid()));
            holder.secondIdentifierValue.setText(valueOrNone(app.getIBeaconMajor()));
            holder.thirdIdentifierValue.setText(valueOrNone(app.getIBeaconMinor()));

        } else if(LocationUtil.isGeofenceAppointment(app)) {
            // A geofence appointment with no geofence object is skipped entirely, common fields
            // included.
            if(app.getGeofence() == null) { return; }

            holder.regionTypeIcon.setImageResource(R.drawable.wp_icon_location);
            holder.firstIdentifierLabel.setText("Latitude");
            holder.secondIdentifierLabel.setText("Longitude");
            holder.thirdIdentifierLabel.setText("Radius");
            holder.firstIdentifierValue.setText(valueOrNone(String.valueOf(app.getGeofence().getLatitude())));
            holder.secondIdentifierValue.setText(valueOrNone(String.valueOf(app.getGeofence().getLongitude())));
            holder.thirdIdentifierValue.setText(valueOrNone(String.valueOf(app.getGeofence().getRadius())));

        } else {
            // Appointments of neither type get no binding at all.
            return;
        }

        //Set common values
        holder.windowStartTime.setText(valueOrNone(app.getArrivalWindowStartTime().toString()));
        holder.windowEndTime.setText(valueOrNone(app.getArrivalWindowEndTime().toString()));
        holder.csnValue.setText(valueOrNone(app.getCsn()));
        holder.orgIdValue.setText(valueOrNone(app.getOrgId()));
    }

    /**
     * viewType is ignored because every row uses the same layout. attachToRoot is false because
     * RecyclerView attaches the row itself.
     */
    @NonNull
    @Override
    public ArrivalMonitorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        ViewGroup rootView = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.wp_apt_monitoring_debug_list_item, parent, false);

        return new ArrivalMonitorViewHolder(rootView);

    }

    /**
     * Caches every row view at creation so binding needs no view lookups.
     */
    public static class ArrivalMonitorViewHolder extends RecyclerView.ViewHolder {
        ImageView regionTypeIcon;
        TextView firstIdentifierLabel;
        TextView firstIdentifierValue;
        TextView secondIdentifierLabel;
        TextView secondIdentifierValue;
        TextView thirdIdentifierLabel;
        TextView thirdIdentifierValue;
        TextView windowStartTime;
        TextView windowEndTime;
        TextView csnValue;
        TextView orgIdValue;

        public ArrivalMonitorViewHolder(@NonNull ViewGroup holder) {
            super(holder);
            regionTypeIcon = holder.findViewById(R.id.wp_regionmonitor_regiontypeicon);
            firstIdentifierLabel = holder.findViewById(R.id.wp_regionmonitor_firstidentifier_label);
            firstIdentifierValue = holder.findViewById(R.id.wp_regionmonitor_firstidentifier_value);
            secondIdentifierLabel = holder.findViewById(R.id.wp_regionmonitor_secondidentifier_label);
            secondIdentifierValue = holder.findViewById(R.id.wp_regionmonitor_secondidentifier_value);
            thirdIdentifierLabel = holder.findViewById(R.id.wp_regionmonitor_thirdidentifier_label);
            thirdIdentifierValue = holder.findViewById(R.id.wp_regionmonitor_thirdidentifier_value);

            windowStartTime = holder.findViewById(R.id.wp_regionmonitor_windowstarttime_value);
            windowEndTime = holder.findViewById(R.id.wp_regionmonitor_windowendime_value);
            csnValue = holder.findViewById(R.id.wp_regionmonitor_CSN_value);
            orgIdValue = holder.findViewById(R.id.wp_regionmonitor_orgid_value);
        }
    }

}
