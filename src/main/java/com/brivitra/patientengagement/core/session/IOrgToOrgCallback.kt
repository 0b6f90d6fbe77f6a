/*
 * Receives a single boolean telling whether an org-to-org jump attempt can go ahead.
 */
package com.brivitra.patientengagement.core.session

interface IOrgToOrgCallback {
    fun onJumpResult(canJump: Boolean)
}
