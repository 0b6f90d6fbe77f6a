/*
 * Keeps the share warning body as a composable lambda in a nested object's property. The lambda is
 * created once when the object initializes and is then reused by every caller.
 */
package com.brivitra.patientengagement.core.compose.alert

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.brivitra.patientengagement.core.R

internal object ComposableSingletons {
    object ShareWarningAlertKt {
        // Body text of the file share warning alert.
        val `shareWarningContent`: @Composable () -> Unit = {
            Text(stringResource(R.string.wp_generic_file_share_warning, getWarningText()))
        }
    }
}
