package com.brivitra.patientengagement.core.utilities.file

/**
 * An interface defining callbacks for the lifecycle of a file download operation.
 */
interface IOnDownloadFileListener {
    /**
     * Called when the download process has begun.
     */
    fun onStart()

    /**
     * Called when the file has been successfully downloaded and is ready for use.
     */
    fun onSuccess()

    /**
     * Called when the download fails.
     */
    fun onFailure()
}
