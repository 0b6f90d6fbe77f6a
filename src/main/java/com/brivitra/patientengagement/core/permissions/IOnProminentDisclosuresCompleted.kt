package com.brivitra.patientengagement.core.permissions

/**
 * Callback for when a list of prominent disclosures have finished being displayed.
 */
interface IOnProminentDisclosuresCompleted {
    /**
     * Called when a prominent disclosure has been accepted
     */
    fun onAccepted()

    /**
     * Called when a prominent disclosure has been declined
     */
    fun onDeclined()

    /**
     * Called when the user has either accepted or declined a prominent disclosure
     */
    fun onCompleted() {}
}
