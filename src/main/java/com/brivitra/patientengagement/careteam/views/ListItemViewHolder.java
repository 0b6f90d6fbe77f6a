/*
 * Abstract base for care-team list rows: each subclass binds an untyped item along with the
 * patient context and checks the item's type itself.
 */
package com.brivitra.patientengagement.careteam.views;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.PatientContext;

public abstract class ListItemViewHolder extends RecyclerView.ViewHolder {

    ListItemViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(Object object, PatientContext patientContext);

}
