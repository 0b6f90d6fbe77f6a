/*
 * Shared RecyclerView holder base for the medication rows; its package-private constructor limits
 * subclasses to this package.
 */
package com.brivitra.patientengagement.medications.views;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class MedicationsBaseHolder extends RecyclerView.ViewHolder {
    MedicationsBaseHolder(View itemView) {
        super(itemView);
    }
}
