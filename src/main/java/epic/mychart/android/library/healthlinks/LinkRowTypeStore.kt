package epic.mychart.android.library.healthlinks

import com.brivitra.patientengagement.core.utilities.StringUtils
import epic.mychart.android.library.utilities.AppPreferences
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet

class LinkRowTypeStore {

    companion object {
        private fun removeRowTypeSet(linkId: String) {
            val rowTypeSetKey = getRowTypeSetKey(linkId)
            AppPreferences.remove(rowTypeSetKey)
        }

        /**
         * Keys are plain concatenation with no separator. Link "a1" with row type 5 gives
         * "a1ChangesToken5", so link IDs that end in digits can produce keys that overlap.
         */
        private fun getChangesTokenKey(linkId: String, rowType: Int): String {
            return "${linkId}ChangesToken$rowType"
        }

        private fun getRowTypeSetKey(linkId: String): String {
            return "${linkId}RowTypeSet"
        }

        private fun getRowTypeSet(linkId: String): HashSet<String>? {
            val rowTypeSetKey = getRowTypeSetKey(linkId)
            @Suppress("UNCHECKED_CAST")
            return AppPreferences.getStringSet(rowTypeSetKey) as HashSet<String>?
        }

        private fun saveRowTypeSet(linkId: String, rowTypeSet: Set<String>) {
            val rowTypeSetKey = getRowTypeSetKey(linkId)
            AppPreferences.putStringSet(rowTypeSetKey, rowTypeSet)
        }

        /**
         * Removes the row type set and changes tokens saved for the [linkId].
         */
        @JvmStatic
        fun clearLinkData(linkId: String) {
            // Read in all the row types for the given link and remove data associated with each one.
            val rowTypeSet = getRowTypeSet(linkId)
            // When no set is stored, no tokens are removed, even if token keys exist for this
            // link.
            if (rowTypeSet != null) {
                val rowTypeIntList: MutableList<Int> = ArrayList()
                for (rowType in rowTypeSet) {
                    // Set entries that are not integers are skipped. Their preferences are not
                    // removed by the loop below, but the set itself is still deleted.
                    val rowTypeInt: Int? = rowType.toIntOrNull()
                    if (rowTypeInt != null) {
                        rowTypeIntList.add(rowTypeInt)
                    }
                }

                for (rowType in rowTypeIntList) {
                    val key = getChangesTokenKey(linkId, rowType)
                    AppPreferences.remove(key) // Remove the changes token for this row type
                }

                // Delete the row type set itself after everything is already cleared out
                removeRowTypeSet(linkId)
            }
        }

        /**
         * Returns a map of all the stored changes tokens for the given [enabledRowTypes]. If a new row type is
         * encountered, there will be no changes token for it and so it won't be included in the resulting map.
         */
        fun getChangesTokens(linkId: String, enabledRowTypes: IntArray): Map<Int /* rowType */, String /* changesToken */> {
            val changesTokens = HashMap<Int, String>()
            for (rowType in enabledRowTypes) {
                val changesTokenKey = getChangesTokenKey(linkId, rowType)

                // Put the changes token for this row type in the map if it's not blank. Leave out the row type if not.
                val changesToken = AppPreferences.getString(changesTokenKey, "")
                // A blank stored token is treated the same as a missing one, so that row type is
                // left out of the map.
                if (!StringUtils.isBlank(changesToken)) {
                    changesTokens[rowType] = changesToken
                }
            }
            return changesTokens
        }

        @JvmStatic
        fun saveChangesToken(linkId: String, rowType: Int, changesToken: String?) {
            // The token is written before the set is updated, so a token is stored even when the
            // set is not changed below.
            AppPreferences.putString(getChangesTokenKey(linkId, rowType), changesToken)

            // Update Stored Row Types
            val savedRowTypes = getRowTypeSet(linkId)
            // The set is extended only when one is already stored and lacks this row type. A null
            // set is not created here.
            if (savedRowTypes != null && !savedRowTypes.contains(rowType.toString())) {
                savedRowTypes.add(rowType.toString())
                saveRowTypeSet(linkId, savedRowTypes)
            }
        }
    }
}
