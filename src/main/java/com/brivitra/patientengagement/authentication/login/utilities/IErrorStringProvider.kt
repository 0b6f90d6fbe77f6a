package com.brivitra.patientengagement.authentication.login.utilities

import android.content.Context
import android.content.Intent
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin

/**
 * Interface which provides an error string based off of an intent
 */
internal fun interface IErrorStringProvider {
    /**
     * Builds the message text to show for an error described by the given intent and organization.
     */
    fun getErrorString(context: Context, org: OrganizationLogin, intent: Intent?): String
}
