package com.brivitra.patientengagement.core.file

import androidx.compose.runtime.DisposableEffectResult
import java.io.File

class FileViewFileViewInvokeInlinedOnDisposeClosure1x1(private val directory: Lazy<File>) : DisposableEffectResult {

    /**
     * Reading the lazy value here resolves it if it was never used, so deletion runs on every
     * dispose.
     */
    override fun dispose() {
        // When the FileView is disposed, delete the lazily resolved file along with anything beneath it
        directory.value.deleteRecursively()
    }
}
