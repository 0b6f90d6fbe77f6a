/*
 * Holds one questionnaire row: it caches the title TextView and turns a tap on the whole row into
 * an ItemClickListener call with the row's current adapter position.
 */
package com.brivitra.patientengagement.todo.questionnaires;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.todo.R;

public class QuestionnaireViewHolder extends RecyclerView.ViewHolder {

    private TextView titleText;

    public QuestionnaireViewHolder(@NonNull View itemView, final QuestionnaireListAdapter.ItemClickListener listener) {
        super(itemView);

        titleText = itemView.findViewById(R.id.wp_todo_questionnaires_list_task_title_text);

        itemView.setOnClickListener(view -> onItemClicked(listener, view));
    }

    private void onItemClicked(QuestionnaireListAdapter.ItemClickListener listener, View view) {
        // NO_POSITION comes back while the item is being removed or before layout, so such taps
        // are dropped rather than reported as an invalid index.
        int position = getAdapterPosition();
        if (position != RecyclerView.NO_POSITION) {
            listener.onItemClick(position);
        }
    }

    public void setTitle(String taskTitle) {
        titleText.setText(taskTitle);
    }
}
