package com.brivitra.patientengagement.todo.changes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.ToDoChange;
import com.brivitra.patientengagement.todo.models.service.GetToDoChangesServiceResponse;
import com.brivitra.patientengagement.todo.tasks.TaskDateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ToDoChangesAdapter extends RecyclerView.Adapter {

    private List items;

    private PatientContext patientContext;

    private ChangeClickListener changeListener;


    /**
     * View types shown in the ToDo changes list
     */
    public enum ToDoChangeViewType{
        /**
         * A placeholder type used when the type is unknown
         */
        UNKNOWN(0),
        /**
         * Header text explaining what the user is viewing
         */
        INFORMATION_HEADER(1),
        /**
         * Section of the list for displaying the current date text
         */
        HEADER(2),
        /**
         * An item representing a change in the ToDo list
         */
        TO_DO_CHANGE_ITEM(3);

        private final int value;

        ToDoChangeViewType(int value){
            this.value = value;
        }

        public int getValue(){
            return this.value;
        }

        /**
         * Gets the view type from the int value of the enum
         * @param value Integer value of the view type
         * @return the matching view type, or UNKNOWN
         */
        public static ToDoChangeViewType fromInt(int value){
            for(ToDoChangeViewType viewType : ToDoChangeViewType.values()){
                if(viewType.getValue() == value){
                    return viewType;
                }
            }

            return ToDoChangeViewType.UNKNOWN;
        }

    }

    public ToDoChangesAdapter(Context context, PatientContext patientContext){
        this.patientContext = patientContext;
        // Starts with only the information header, so the list shows it before any changes arrive.
        items = new ArrayList<>();
        items.add(context.getResources().getString(R.string.wp_todo_changes_header));
    }

    @Override
    public int getItemCount() {
        // A null list still reports one row for the information header.
        return (items == null) ? 1 : items.size();
    }
    @Override
    public int getItemViewType(int position) {
        // Position 0 is the information header even though it is a String, so this check must come
        // before the String test.
        if (position == 0) {
            return ToDoChangeViewType.INFORMATION_HEADER.value;

        } else if (items.get(position) instanceof String) {
            return ToDoChangeViewType.HEADER.value;

        } else if (items.get(position) instanceof ToDoChange) {
            return ToDoChangeViewType.TO_DO_CHANGE_ITEM.value;

        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ChangeBaseViewHolder) holder, position);
    }

    /**
     * Sets the changes to the change's widgets
     *
     * @param holder The ChangeBaseViewHolder whose widgets are to be set
     * @param position The position of the change in the list
     */
    public void bindHolder(ChangeBaseViewHolder holder, final int position) {
        // The listener captures position at bind time; onClick reads items at that index, so it
        // relies on the list being rebound after updateChanges replaces it.
        holder.bind(items.get(position));
        holder.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (items.get(position) instanceof ToDoChange && changeListener != null) {
                    ToDoChange change = (ToDoChange) items.get(position);

                    changeListener.onChangeClicked(change);
                    // Redraws only the clicked row, e.g. so a viewed state set by the listener
                    // shows.
                    notifyItemChanged(position);

                }
            }
        });
    }

    @Override
    public ChangeBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ChangeBaseViewHolder holder = null;

        LayoutInflater inflater;
        View view;

        // An unknown view type matches no case and returns a null holder.
        switch (ToDoChangeViewType.fromInt(viewType)) {
            case INFORMATION_HEADER:
                inflater = LayoutInflater.from(parent.getContext());
                view = inflater.inflate(R.layout.wp_todo_changes_info_header, parent, false);
                holder = new HeaderViewHolder(view);
                break;

            case HEADER:
                inflater = LayoutInflater.from(parent.getContext());
                view = inflater.inflate(R.layout.wp_todo_day_header, parent, false);
                holder = new ToDoChangeHeaderViewHolder(view, patientContext);
                break;

            case TO_DO_CHANGE_ITEM:
                inflater = LayoutInflater.from(parent.getContext());
                view = inflater.inflate(R.layout.wp_todo_change_item, parent, false);
                holder = new ChangeViewHolder(view, patientContext);
                break;

        }

        return holder;
    }

    /**
     * Updates the changes list
     *
     * @param response The response from the server
     */
    public void updateChanges(Context context, GetToDoChangesServiceResponse response) {

        if (context == null) {
            return;
        }

        items = new ArrayList<>();

        // add the top header text
        items.add(context.getResources().getString(R.string.wp_todo_changes_header));

        if(response != null && response.getToDoChanges() != null){
            Date date = null;

            for (int i=0; i<response.getToDoChanges().size(); i++) {
                //if the current change is on a different day then the one in the date variable, the day's text is added
                if(date == null || !DateUtil.isSameDay(date, ((ToDoChange) response.getToDoChanges().get(i)).getChangeInstant())){

                    // Stores the start of the day so later changes are compared against that day,
                    // not the exact instant.
                    date = DateUtil.getStartOfDay(((ToDoChange) response.getToDoChanges().get(i)).getChangeInstant());
                    String headerText = TaskDateUtils.getDateHeaderText(context, date);

                    items.add(headerText);
                }

                items.add(response.getToDoChanges().get(i));
            }
        }

        // Notifies after the full rebuild because headers shift every position.
        notifyDataSetChanged();
    }

    public void setChangeListener(ChangeClickListener listener){
        this.changeListener = listener;
    }

    interface ChangeClickListener{
        void onChangeClicked(ToDoChange change);
    }
}
