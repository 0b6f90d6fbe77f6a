/*
 * Shows a warning dialog before a file share and lets the user proceed, proceed while turning off
 * future warnings, or cancel. When the MyChart reference component reports that the warning should
 * not be shown, no dialog appears and the share proceeds at once. The caller owns
 * isPresentedState, and every exit path here sets it to false. getWarningText supplies the warning
 * wording from the application component.
 */
package com.brivitra.patientengagement.core.compose.alert

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.AlertDialog
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.component.util.getApplicationComponentAPI
import com.brivitra.patientengagement.core.component.util.getMyChartRefComponentAPI
import com.brivitra.patientengagement.core.compose.button.CoreButton
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone

@Composable
fun ShareWarningAlert(
    isPresentedState: MutableState<Boolean>,
    theme: IPETheme?,
    onAllowShare: () -> Unit
) {
    // When the warning is disabled, the flag is cleared and onAllowShare runs during composition,
    // so the share continues without any dialog.
    if (!shouldShowWarning()) {
        isPresentedState.value = false
        onAllowShare()
        return
    }
    AlertDialog(
        onDismissRequest = { onDismiss(isPresentedState) },
        buttons = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // This is the only button that passes allowFileSharing = true, which triggers the
                // extra dismissDownloadWarning call in onShareChoice.
                CoreButton(
                    onClick = { onShareChoice(onAllowShare, isPresentedState, allowFileSharing = true) },
                    modifier = Modifier
                        .padding(2.dp),
                    text = stringResource(id = R.string.wp_generic_file_share_warning_yes_dont_ask_again),
                    priority = ButtonPriority.TERTIARY,
                    tone = ButtonTone.NEUTRAL,
                    theme = theme
                )
                // The plain "yes" shares this once without calling dismissDownloadWarning, so
                // shouldShowWarning still decides whether the dialog appears next time.
                CoreButton(
                    onClick = {
                        onShareChoice(
                            onAllowShare,
                            isPresentedState,
                            allowFileSharing = false
                        )
                    },
                    modifier = Modifier
                        .padding(2.dp),
                    text = stringResource(id = R.string.wp_core_generic_yes),
                    priority = ButtonPriority.TERTIARY,
                    tone = ButtonTone.NEUTRAL,
                    theme = theme
                )
                // "No" only closes the dialog, the same as tapping outside it through
                // onDismissRequest, and onAllowShare is never called.
                CoreButton(
                    onClick = { onDismiss(isPresentedState) },
                    modifier = Modifier
                        .padding(2.dp),
                    text = stringResource(id = R.string.wp_core_generic_no),
                    priority = ButtonPriority.TERTIARY,
                    tone = ButtonTone.NEGATIVE,
                    theme = theme
                )
            }
        },
        text = ComposableSingletons.ShareWarningAlertKt.shareWarningContent
    )
}

/**
 * Only clears the flag, so the share action passed by the caller is abandoned.
 */
private fun onDismiss(isPresentedState: MutableState<Boolean>) {
    isPresentedState.value = false
}

// Shows the warning unless the MyChart component says otherwise; defaults to showing it.
private fun shouldShowWarning(): Boolean {
    val myChartRefAPI = getMyChartRefComponentAPI()
    return myChartRefAPI?.shouldShowDownloadWarning() ?: true
}

private fun onShareChoice(
    onAllowShare: () -> Unit,
    isPresentedState: MutableState<Boolean>,
    allowFileSharing: Boolean
) {
    // Both share choices close the dialog and call onAllowShare. The true path also dismisses the
    // download warning first, before the callback.
    if (allowFileSharing) {
        // If the component API is null, no preference is stored, but the share still goes ahead
        // below.
        getMyChartRefComponentAPI()?.dismissDownloadWarning()
    }
    // The flag is cleared before the callback, so onAllowShare runs with the dialog already marked
    // closed.
    isPresentedState.value = false
    onAllowShare()
}

internal fun getWarningText(): String {
    val applicationAPI = getApplicationComponentAPI()
    // The application API is looked up a second time to get the context. If the API is null, the
    // result falls back to an empty string.
    return applicationAPI?.getFileShareWarningText(getApplicationComponentAPI()?.getApplicationContext()) ?: ""
}

/**
 * Uses a remembered flag set to true, a null theme and a share callback that does nothing. If the
 * warning is disabled, it renders no dialog and only clears the flag.
 */
@Composable
fun ShareWarningAlertPreview() {
    ShareWarningAlert(isPresentedState = remember { mutableStateOf(true) }, theme = null, {})
}
