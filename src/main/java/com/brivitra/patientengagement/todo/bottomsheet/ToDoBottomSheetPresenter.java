package com.brivitra.patientengagement.todo.bottomsheet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.QuestionnaireSeries;

import java.util.ArrayList;
import java.util.List;

/**
 * The "more" sheet of the to-do screen: a switch to show finished tasks and links to the other
 * to-do screens. Choosing a link closes the sheet and tells the listener.
 */
public class ToDoBottomSheetPresenter {

    /**
     * Carries out the sheet's entries.
     */
    public interface ToDoBottomSheetListener {
        void onShowFinishedToggled(boolean isChecked);

        boolean isShowFinishedTasks();

        void onCreateTask();

        void onManageCreatedTasks();

        void onManageReminders();

        void onQuestionnaireSelected(QuestionnaireSeries.PersistentQuestionnaireSeriesType type);
    }

    /**
     * Told when the user closes the sheet.
     */
    public interface OnSheetHiddenListener {
        void onSheetHidden();
    }

    private final List<ToDoBottomSheetItem> items = new ArrayList<>();
    private final Context context;
    /**
     * Required: called without null checks when a row is bound or chosen.
     */
    private final ToDoBottomSheetListener listener;
    /**
     * Optional. Told on scrim taps and chosen links, not on hideSheet calls from outside.
     */
    private OnSheetHiddenListener hiddenListener;
    private View sheet;
    private View scrim;
    private RecyclerView recyclerView;
    /**
     * Set when the switch row is bound and null until then, so updateShowFinished is a no-op
     * before the first bind.
     */
    private CompoundButton finishedSwitch;

    public ToDoBottomSheetPresenter(List<ToDoBottomSheetItem.Identifier> identifiers, Context context, FragmentManager fragmentManager,
                                    ToDoBottomSheetListener listener) {
        // Rows keep the order of identifiers, duplicates included; only addItem checks for
        // repeats.
        for (ToDoBottomSheetItem.Identifier identifier : identifiers) {
            items.add(new ToDoBottomSheetItem(identifier));
        }
        this.context = context;
        this.listener = listener;
    }

    public void setListener(OnSheetHiddenListener hiddenListener) {
        this.hiddenListener = hiddenListener;
    }

    /**
     * Binds the sheet to the views of the screen, hidden.
     */
    public void bindViews(View mainView) {
        sheet = mainView.findViewById(R.id.wp_todo_bottom_sheet);
        scrim = mainView.findViewById(R.id.wp_todo_bottom_sheet_scrim);
        recyclerView = mainView.findViewById(R.id.wp_todo_bottom_sheet_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(new ItemAdapter());
        scrim.setOnClickListener(v -> {
            hideSheet();
            if (hiddenListener != null) {
                hiddenListener.onSheetHidden();
            }
        });
        // The sheet starts hidden, whatever the layout's own visibility.
        setVisible(false);
    }

    /**
     * Adds an entry once; it is shown the next time the sheet opens.
     */
    public void addItem(ToDoBottomSheetItem.Identifier identifier) {
        // Linear scan by identity: adding an identifier that is already present, e.g. CREATE_TASK
        // added twice, leaves the list unchanged.
        for (ToDoBottomSheetItem item : items) {
            if (item.getIdentifier() == identifier) {
                return;
            }
        }
        items.add(new ToDoBottomSheetItem(identifier));
        // Before bindViews there is no RecyclerView; the stored item shows up when bindViews sets
        // the adapter.
        if (recyclerView != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    public void updateShowFinished(boolean isShowingFinishedTasks) {
        if (finishedSwitch != null) {
            // The checked-change listener is attached at this point, so a change in value also
            // reaches onShowFinishedToggled.
            finishedSwitch.setChecked(isShowingFinishedTasks);
        }
    }

    private void setVisible(boolean visible) {
        if (sheet != null) {
            sheet.setVisibility(visible ? View.VISIBLE : View.GONE);
            // scrim is set alongside sheet in bindViews, so the sheet check covers both.
            scrim.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void showSheet() {
        setVisible(true);
    }

    public void hideSheet() {
        setVisible(false);
    }

    public boolean isShowing() {
        return sheet != null && sheet.getVisibility() == View.VISIBLE;
    }

    public void focusFirstItem() {
        if (recyclerView != null && recyclerView.getChildCount() > 0) {
            // Sends a focus accessibility event to the first row on screen; nothing happens until
            // rows are laid out.
            recyclerView.getChildAt(0).sendAccessibilityEvent(android.view.accessibility.AccessibilityEvent.TYPE_VIEW_FOCUSED);
        }
    }

    /**
     * A screen that starts again shows its tasks, not the sheet.
     */
    public void onScreenStarted() {
        hideSheet();
    }

    /**
     * Closes the sheet when the screen stops.
     */
    public void dispose() {
        hideSheet();
    }

    private void onItemChosen(ToDoBottomSheetItem.Identifier identifier) {
        // Hides and notifies before dispatching, so the sheet is already gone when the target
        // screen is asked to open.
        hideSheet();
        if (hiddenListener != null) {
            hiddenListener.onSheetHidden();
        }
        switch (identifier) {
            case CREATE_TASK:
                listener.onCreateTask();
                break;
            case MANAGE_CREATED_TASKS:
                listener.onManageCreatedTasks();
                break;
            case MANAGE_REMINDERS:
                listener.onManageReminders();
                break;
            case ANSWER_QUESTIONNAIRE:
                listener.onQuestionnaireSelected(QuestionnaireSeries.PersistentQuestionnaireSeriesType.GENERAL);
                break;
            case RECORD_SYMPTOM:
                listener.onQuestionnaireSelected(QuestionnaireSeries.PersistentQuestionnaireSeriesType.SYMPTOM_CHECK_IN);
                break;
            // SHOW_FINISHED_TASKS never reaches here, because switch rows get no click listener.
            default:
                break;
        }
    }

    private class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // View type 1 for the switch row and 0 for links. Separate types keep a recycled link
            // view, with its click listener, from becoming the switch row.
            return items.get(position).getIdentifier().isSwitch() ? 1 : 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Both layouts must contain the header text and icon IDs that onBindViewHolder looks
            // up; only the switch layout needs the switch ID.
            int layout = viewType == 1 ? R.layout.wp_todo_bottom_sheet_switch_item_view : R.layout.wp_todo_bottom_sheet_link_item_view;
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ToDoBottomSheetItem.Identifier identifier = items.get(position).getIdentifier();
            View view = holder.itemView;
            ((TextView) view.findViewById(R.id.wp_todo_bottomsheet_item_header_text)).setText(identifier.getTitle());
            ((ImageView) view.findViewById(R.id.wp_todo_bottomsheet_item_icon)).setImageResource(identifier.getIcon());
            if (identifier.isSwitch()) {
                finishedSwitch = view.findViewById(R.id.wp_todo_bottomsheet_switch);
                // Detached before setChecked, so restoring the state from isShowFinishedTasks
                // doesn't call onShowFinishedToggled back.
                finishedSwitch.setOnCheckedChangeListener(null);
                finishedSwitch.setChecked(listener.isShowFinishedTasks());
                finishedSwitch.setOnCheckedChangeListener((button, isChecked) -> listener.onShowFinishedToggled(isChecked));
            } else {
                // Set on every bind, so a recycled link row always opens the identifier it now
                // shows.
                view.setOnClickListener(v -> onItemChosen(identifier));
            }
        }
    }
}
