/*
 * Shows a list of title strings as rows in a RecyclerView, inflating one link-item layout per row
 * and giving each row a QuestionnaireViewHolder that reports taps back through the shared
 * ItemClickListener by adapter position. Items are held in a raw list and each is cast to String
 * when bound, so an element of any other type fails at bind time.
 */
package com.brivitra.patientengagement.todo.questionnaires;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.todo.R;

import java.util.List;

public class QuestionnaireListAdapter extends RecyclerView.Adapter {

    /**
     * Kept by reference, so the row count and titles follow whatever list the caller passed in.
     */
    private List items;
    private QuestionnaireListAdapter.ItemClickListener listener;

    public QuestionnaireListAdapter(List items, QuestionnaireListAdapter.ItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // The cast relies on onCreateViewHolder, which here only ever builds
        // QuestionnaireViewHolder instances.
        bindTitle((QuestionnaireViewHolder) viewHolder, position);
    }

    public void bindTitle(@NonNull QuestionnaireViewHolder viewHolder, int position) {
        String title = (String) items.get(position);
        viewHolder.setTitle(title);
    }

    @NonNull
    @Override
    public QuestionnaireViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View taskView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.wp_todo_questionnaires_list_link_item, parent, false);

        return new QuestionnaireViewHolder(taskView, listener);
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }
}
