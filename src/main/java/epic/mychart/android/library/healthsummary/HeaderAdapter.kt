package epic.mychart.android.library.healthsummary

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import epic.mychart.android.library.R

/**
 * Adapter for a header row in the RecyclerView
 */
class HeaderAdapter(
    private val context: Context,
    private val title: Int,
    private val isReadOnly: Boolean
): RecyclerView.Adapter<HeaderViewHolder>() {

    /**
     * Getters
     */
    override fun getItemCount(): Int = if (isReadOnly) 0 else 1

    /**
     * Binds the header view holder with a title
     */
    override fun onBindViewHolder(holder: HeaderViewHolder, position: Int) {
        // The title is a string resource id, resolved inside the holder.
        holder.bindTitle(title)
    }

    /**
     * Inflates the layout for the header view holder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HeaderViewHolder {
        // The header is not attached to the parent here, because RecyclerView attaches the
        // returned view.
        val view = LayoutInflater.from(context).inflate(R.layout.wp_hsu_header, parent, false)
        return HeaderViewHolder(view)
    }
}
