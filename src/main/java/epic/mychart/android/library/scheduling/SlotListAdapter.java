package epic.mychart.android.library.scheduling;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customadapters.CustomArrayAdapter;
import epic.mychart.android.library.utilities.ColorUtil;
import epic.mychart.android.library.utilities.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Row adapter for the slot list; each row shows one slot's time, department and provider, and the
 * selected row gets a highlight.
 */
public class SlotListAdapter extends CustomArrayAdapter {

    /**
     * -1 means no row is selected, so every row starts with the clear background.
     */
    private int selectedPosition = -1;

    /**
     * Creates the adapter for the given slots.
     * @param context the activity/fragment context of the adapter
     * @param slots a list of slots for creating rows
     */
    public SlotListAdapter(Context context, List slots) {
        super(context, R.layout.wp_sch_slot, slots);
    }

    @Override
    protected Object createViewHolder(View currentRow){
        // A recycled row may already carry its holder as a tag, so the view lookups only run for a
        // fresh row.
        SlotViewHolder viewHolder = (SlotViewHolder) currentRow.getTag();
        // A new holder is never stored with setTag here, so this lookup repeats unless the base
        // class tags the row.
        if (viewHolder == null) {
            viewHolder = new SlotViewHolder();
            viewHolder.cellView = currentRow.findViewById(R.id.Slot_Cell);
            viewHolder.departmentView = currentRow.findViewById(R.id.Slot_Department);
            viewHolder.providerView = currentRow.findViewById(R.id.Slot_Provider);
            viewHolder.timeView = currentRow.findViewById(R.id.Slot_Time);
        }
        return viewHolder;
    }

    @Override
    protected void bindViewHolder(int position, Object object, Object holder, Context context) {
        // Items are cast to Slot, so the list passed in must hold only Slot objects.
        bindSlot(position, (Slot) object, holder, context);
    }

    /**
     * Sets up the text and background for the slot list rows
     * @param position the position of the current row within the list ... should start at 0
     * @param slot the slot data for the current row
     * @param holder the view holder for the current row
     * @param context the context of the activity/fragment
     */
    protected void bindSlot(int position, Slot slot, Object holder, Context context) {
        SlotViewHolder viewHolder = (SlotViewHolder)holder;

        // Get the time, provider, and department of the slot
        String time = DateUtil.formatDateType(null, slot.getTime(), DateUtil.DateFormatType.TIME);
        // Empty defaults leave the department and provider text blank when any level of the slot
        // data is missing.
        String department = "";
        String provider = "";
        ArrayList appointments = slot.getAppointments();

        // Only the first appointment, then its first pool, then that pool's first option, supplies
        // the department and provider; any other entries are ignored.
        if(appointments != null && !appointments.isEmpty()){
            SlotAppointment slotAppointment = (SlotAppointment)slot.getAppointments().
                    get(0);

            if(slotAppointment != null){
                ArrayList pools = slotAppointment.getPools();

                if(pools != null && !pools.isEmpty()){
                    SlotAppointmentPool slotAppointmentPool = (SlotAppointmentPool)slotAppointment.getPools().
                            get(0);

                    if(slotAppointmentPool != null){
                        ArrayList options = slotAppointmentPool.getOptions();

                        if(options != null && !options.isEmpty()){
                            SlotAppointmentPoolOption slotAppointmentPoolOption = (SlotAppointmentPoolOption)slotAppointmentPool.getOptions().
                                    get(0);

                            if(slotAppointmentPoolOption != null){
                                // Only the levels above are null-checked; the resource, its
                                // department and its provider are used as returned.
                                Resource slotResource = slotAppointmentPoolOption.getResource();
                                department = slotResource.getDepartment().getName();
                                provider = slotResource.getProvider().getName();
                            }
                        }
                    }
                }
            }
        }

        // Set the text for the slot time (e.g. "4:00 pm"), department, and provider
        viewHolder.timeView.setText(time);
        viewHolder.departmentView.setText(department);
        viewHolder.providerView.setText(provider);

        // Set the background color based on selected position
        if (selectedPosition == position) {
            viewHolder.cellView.setBackgroundColor(ColorUtil.getColor(getContext(), R.color.wp_schedule_selected_time));
        } else {
            viewHolder.cellView.setBackgroundColor(ColorUtil.getColor(getContext(), R.color.wp_Clear));
        }

    }

    /**
     * Set the index of the selected row
     * @param position index of the row selected
     */
    public void setSelectedPosition(int position) {
        // The caller must refresh the list after changing this, since rows that are already bound
        // keep their old highlight.
        selectedPosition = position;
    }

    private class SlotViewHolder {
        public View cellView;
        public TextView timeView;
        public TextView departmentView;
        public TextView providerView;
    }
}
