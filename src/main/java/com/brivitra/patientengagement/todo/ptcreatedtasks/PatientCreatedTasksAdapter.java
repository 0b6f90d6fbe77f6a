/*
 * Backs a RecyclerView with a raw list of PatientCreatedTask objects and passes edit and delete
 * taps, as positions, from each row holder to the AdapterCallbacks owner. The list stays null
 * until setTasks is first called. isLoaded reports that state, and getItemCount counts it as zero
 * rows. Each row is inflated from the cell layout with this adapter as its holder listener.
 */
package com.brivitra.patientengagement.todo.ptcreatedtasks;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.PatientCreatedTask;

import java.util.List;

public class PatientCreatedTasksAdapter extends RecyclerView.Adapter implements PatientCreatedTaskViewHolder.ViewHolderListener {

    /**
     * Null means nothing has been loaded yet, which differs from a loaded empty list.
     */
    private List tasks;
    private final AdapterCallbacks callbacks;

    PatientCreatedTasksAdapter(AdapterCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public int getItemCount() {
        return tasks != null ? tasks.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTask((PatientCreatedTaskViewHolder) holder, position);
    }

    /**
     * Expects a loaded list and a position in range; later rows move up one position.
     */
    public void removeTask(int position) {
        tasks.remove(position);
        notifyItemRemoved(position);
    }

    public PatientCreatedTask getTask(int position) {
        // Out-of-range positions such as -1 or size() give null instead of throwing.
        return (position >= 0 && position < tasks.size()) ? (PatientCreatedTask) tasks.get(position) : null;
    }

    public boolean isLoaded() {
        return tasks != null;
    }

    /**
     * Skips binding when no list is set or the position is out of range, leaving the holder's old
     * texts.
     */
    public void bindTask(PatientCreatedTaskViewHolder holder, int position) {
        if (tasks != null &&
                position >= 0 &&
                position < tasks.size()) {
            PatientCreatedTask task = (PatientCreatedTask) tasks.get(position);
            holder.bind(task);
        }
    }

    @Override
    public PatientCreatedTaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_pct_cell, parent, false);
        return new PatientCreatedTaskViewHolder(v, this);
    }

    @Override
    public void onEditClicked(int position) {
        if (callbacks != null) {
            callbacks.onEditRequested(position);
        }
    }

    @Override
    public void onDeleteClicked(int position) {
        if (callbacks != null) {
            callbacks.onDeleteRequested(position);
        }
    }

    public void setTasks(List tasks) {
        // The list reference is kept as given, so removeTask edits the caller's list.
        this.tasks = tasks;
        this.notifyDataSetChanged();
    }

    interface AdapterCallbacks {
        void onEditRequested(int position);
        void onDeleteRequested(int position);
    }
}
