package epic.mychart.android.library.healthsummary

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import epic.mychart.android.library.R

/**
 * Adapter for the RecyclerView for patient goals
 */
class  PatientGoalsAdapter(private val context: Context,
                           private val notesInfo: PersonalNotesInfo?,
                           private val isReadOnly: Boolean): RecyclerView.Adapter<PatientGoalsViewHolder>() {

    /**
     * Getters
     */
    override fun getItemCount(): Int = if (notesInfo != null && !isReadOnly) 1 else 0

    /**
     * Binds the current holder with given position along with the patient goals entered
     */
    override fun onBindViewHolder(holder: PatientGoalsViewHolder, position: Int) {
        // The notes info is passed even when empty; the holder then falls back to the add button.
        holder.bindNotes(notesInfo)
    }

    /**
     * Inflates the layout for the provided viewHolder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PatientGoalsViewHolder {
        // The parent is passed for layout parameters but not attached, since RecyclerView adds the
        // view itself.
        val view = LayoutInflater.from(context).inflate(R.layout.wp_patient_goals, parent, false)
        return PatientGoalsViewHolder(view, context)
    }
}
