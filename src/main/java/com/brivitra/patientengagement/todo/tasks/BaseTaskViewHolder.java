/*
 * Abstract RecyclerView row holder; each subclass fills its row from an untyped item and the group
 * model that item belongs to.
 */
package com.brivitra.patientengagement.todo.tasks;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.todo.models.ListItemModel;

public abstract class BaseTaskViewHolder extends RecyclerView.ViewHolder {

    public BaseTaskViewHolder(View taskView)
    {
        super(taskView);
    }

    public abstract void bind(Object item, ListItemModel groupModel);
}
