package com.brivitra.patientengagement.core.webservice.processor

import com.brivitra.patientengagement.core.session.UserContext
import java.io.IOException
import java.io.InputStream

/**
 * Process web request response that returns data.
 *
 * @param <T>
 *     Object type the data is expected to be processed into.
 */
class DataResponseProcessor<T>(context: UserContext) : MyChartResponseProcessor<T>(context) {

    /**
     * Reads the whole body into memory and hands back the raw bytes.
     */
    @Throws(IOException::class)
    override fun getResponse(
        inputStream: InputStream?, headerFields: Map<String, List<String>>?
    ): T? {
        // Just read the bytes right now
        handleResponseHeaders(headerFields)
        // Unchecked cast: T must be ByteArray, or the mismatch surfaces at the caller's use; a
        // null stream returns null.
        return inputStream?.readBytes() as T
    }
}
