/*
 * Declares the bind and click contract shared by the to-do change list's row holders.
 */
package com.brivitra.patientengagement.todo.changes;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base class for todo changes view holders.
 */
public abstract class ChangeBaseViewHolder extends RecyclerView.ViewHolder {

    public ChangeBaseViewHolder(View view) {
        super(view);
    }

    public abstract void bind(Object item);

    /**
     * Does nothing by default; rows with a clickable area override it.
     */
    public void setClickListener(View.OnClickListener listener) {; }

}
