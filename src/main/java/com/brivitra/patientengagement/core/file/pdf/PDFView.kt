/*
 * Hosts a PdfViewerFragment inside Compose through a view binding, loads the given URI into it,
 * and asks it to refresh when the device orientation changes. The fragment found in the binding's
 * container is kept in remembered state so the orientation effect can reach it. Until the binding
 * update has run once, that state is null and a refresh is skipped.
 */
package com.brivitra.patientengagement.core.file.pdf

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.viewinterop.AndroidViewBinding

import com.brivitra.patientengagement.core.databinding.WpPdfFragmentContainerViewBinding
import com.brivitra.patientengagement.pdfviewer.PdfViewerFragment

@Composable
fun PDFView(pdfUri: Uri) {
    val configuration = LocalConfiguration.current
    var fragment by remember {
        mutableStateOf<PdfViewerFragment?>(null)
    }
    // Refresh the viewer whenever the orientation changes
    LaunchedEffect(configuration) {
        // The flow emits the current orientation right away and again on each change, so the
        // fragment is refreshed once per emission.
        snapshotFlow { configuration.orientation }
            .collect { _ ->
                fragment?.refreshView()
            }
    }
    AndroidViewBinding(
        WpPdfFragmentContainerViewBinding::inflate,
        modifier = Modifier.background(Color.White)
    ) {
        // This block reruns whenever the binding is updated, disabling the snackbar and reloading
        // the file each time.
        val pdfFragment = container.getFragment<PdfViewerFragment>().apply {
            disableSnackbar()
            reloadPdfFile(pdfUri)
        }
        fragment = pdfFragment
    }
}
