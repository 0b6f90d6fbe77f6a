package epic.mychart.android.library.healthlinks

import android.content.Context

// Orders record types by their row names
class ContextIntComparator(private val context: Context): Comparator<Int> {
    /**
     * Equal row names compare as equal, so sorting keeps such types in their input order.
     */
    override fun compare(item1: Int, item2: Int) = compareValues(HealthConnectMapper.getRowName(item1, context), HealthConnectMapper.getRowName(item2, context))
}
