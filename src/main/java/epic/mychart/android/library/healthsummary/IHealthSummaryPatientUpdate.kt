package epic.mychart.android.library.healthsummary

/**
 * An interface used for items that are able to report the status of a pending patient update
 */
interface IHealthSummaryPatientUpdate {
    /**
     * An enum representing the status of a pending patient update
     */
    enum class UpdateStatus(val status: Int) {

        /**
         * This item was selected/deselected to sync up with patient records
         */
        RECONCILED(0),

        /**
         * This item was added in response to a patient update
         */
        ADDED(1),

        /**
         * This item was removed in response to a patient update
         */
        REMOVED(3);

        /**
         * Lookup is by the stored status value, not by ordinal; REMOVED is 3, so ordinal-based
         * lookup would give the wrong answer. Values 2 and any other unlisted number throw.
         */
        companion object {
            /**
             * Throws NoSuchElementException when no status matches
             */
            @JvmStatic
            fun fromInt(status: Int) = values().first { it.status == status }
        }
    }

    /**
     * Getters
     */
    fun getUpdateStatus(): UpdateStatus?
}
