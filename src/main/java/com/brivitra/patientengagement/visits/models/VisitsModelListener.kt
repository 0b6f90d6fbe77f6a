/*
 * One argument-free method, so the listener learns that loading failed but not why.
 */
package com.brivitra.patientengagement.visits.models

/**
 * Told by an AVS document fragment that its document could not be loaded or shown.
 */
interface VisitsModelListener {
    fun showError()
}
