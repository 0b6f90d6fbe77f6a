package epic.mychart.android.library.healthsummary

import android.view.View
import android.widget.TextView
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPETheme
import epic.mychart.android.library.R

/**
 * The ViewHolder for a health summary header
 */
class HeaderViewHolder(view: View): HealthSummaryViewHolder(view) {

    private val headerView: TextView = view.findViewById(R.id.wp_hsu_header)

    /**
     * Takes a string resource id and applies the appropriate header styling
     */
    fun bindTitle(titleResId: Int) {
        headerView.setText(titleResId)
        // Without a current theme the header keeps the colour from the layout.
        ContextProvider.getCurrentTheme()?.apply {
            val headerTextColor: Int =
                getBrandedColor(headerView.context, IPETheme.BrandedColor.HEADER_TEXT_COLOR)
            headerView.setTextColor(headerTextColor)
        }
    }
}
