package com.brivitra.patientengagement.todo.progress;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Any information related to the adapter for this view will be placed within a concrete implementation
 */
public abstract class ToDoProgressViewHolder extends RecyclerView.ViewHolder
{
    /**
     * Base class for the header and cell holders so the adapter can bind either through bind.
     */
    public ToDoProgressViewHolder(View parentView)
    {
        super(parentView);
    }

    /**
     * The method which the adapter calls
     * @param progressObject Information regarding the progress, can be any class.
     */
    public abstract void bind(Object progressObject);
}
