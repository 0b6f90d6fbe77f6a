package com.brivitra.patientengagement.core.mychartweb.cache

import android.webkit.WebResourceRequest
import com.brivitra.patientengagement.core.okhttp.OkHttpClientSingleton
import com.brivitra.patientengagement.core.utilities.DateUtil
import java.util.Calendar
import java.util.Date
import java.util.UUID
import java.util.concurrent.Executors
import okhttp3.Request

/**
 * Loads queued resources one at a time on a background thread, only after no new request has
 * arrived for 2 seconds.
 */
internal class WebResourceLoader {
    companion object {
        private val loadingLock = LockBoolean(false)
        /**
         * Keyed by the request object, so re-enqueueing the same request before it loads replaces
         * its callback, and only the latest one is invoked.
         */
        private val pendingRequests = mutableMapOf<WebResourceRequest, ((WebResource?) -> Unit)>()

        private var lastRequestTime = Date()

        private fun isRequestIdle(): Boolean {
            val now = Date()
            var idle = false
            // If time between requests longer than 2 seconds
            synchronized(lastRequestTime) {
                // Example: with the last enqueue at 0 ms, a check at 2100 ms is idle and one at
                // 1900 ms is not.
                idle = ((now.time - lastRequestTime.time) > 2000)
            }
            return idle
        }

        private fun startLoadingThread() {
            // A new executor is created only when the flag was off, so one loader thread runs
            // while loadingLock is set.
            val executor = Executors.newSingleThreadExecutor()

            executor.execute {
                // Loop until there are no items left to process
                while (true) {
                    val nextReq: WebResourceRequest?
                    synchronized(pendingRequests) {
                        // mutableMapOf keeps insertion order, so the oldest pending request is
                        // loaded first.
                        nextReq = pendingRequests.keys.firstOrNull()

                        // If no pending requests
                        if (nextReq == null) {
                            // Stop requesting, clear lock, and exit loading thread. The flag is
                            // cleared while the queue is still locked, so a request enqueued after
                            // this check starts a new loader thread.
                            clearLoadingFlag()
                            return@execute
                        }
                    }

                    // Wait until no new request has arrived for a while
                    while (true) {
                        if (isRequestIdle()) {
                            break
                        }
                        // Polls every 100 ms. A steady stream of requests less than 2 seconds
                        // apart delays every load.
                        Thread.sleep(100)
                    }

                    // Load next request
                    val request = nextReq!!
                    val webResource = loadResource(request)

                    synchronized(pendingRequests) {
                        // Notify that we've loaded a resource
                        val onLoadedResource = pendingRequests[request]
                        // The callback runs on the loader thread with the queue locked. A null
                        // argument means the load failed.
                        onLoadedResource?.invoke(webResource)

                        // Done processing, remove from the queue
                        // Allows other requests for the same URL to complete
                        pendingRequests.remove(request)
                    }

                }
            }
        }

        private fun clearLoadingFlag() {
            synchronized(loadingLock) {
                loadingLock.lock = false
            }
        }

        /**
         * Returns null on any exception, or when the body or its content type is missing. Non-2xx
         * responses are still returned with their code.
         */
        fun loadResource(request: WebResourceRequest): WebResource? {
            val client = OkHttpClientSingleton.getClient()
            val userClientBuilder = Request.Builder()

            // Set URL
            userClientBuilder.url(request.url.toString())

            // Copy all headers of the original request
            for ((headerName, headerVal) in request.requestHeaders) {
                userClientBuilder.addHeader(headerName, headerVal)
            }

            // Make network request
            val userClientRequest = userClientBuilder.build()
            return try {
                val response = client.newCall(userClientRequest).execute()
                val responseBody = response.body ?: return null
                val respMediaType = responseBody.contentType()?.toString() ?: return null

                // Extract headers
                val webResHeaders = mutableMapOf<String, String>()
                for (h in response.headers) {
                    // Repeated header names keep only their last value.
                    webResHeaders[h.first] = h.second
                }

                // Build the config of the loaded resource
                val now = Calendar.getInstance()
                now.time = Date()
                // The load time is stored so expirationDate can add max-age to it.
                val dateTimeStr = DateUtil.formatISODate(now.time)

                val webRes = WebResourceConfig(
                    request.url.toString(),
                    respMediaType,
                    "utf-8",
                    response.code,
                    response.message,
                    webResHeaders,
                    UUID.randomUUID().toString(),
                    dateTimeStr
                )
                // Reads the whole body into memory. The encoding is always recorded as "utf-8",
                // whatever the response charset.
                val respBodyString = responseBody.string()
                WebResource(webRes, respBodyString)
            } catch (e: Exception) {
                null
            }
        }

        fun enqueueRequest(request: WebResourceRequest, onLoadedResource: (WebResource?) -> Unit) {
            synchronized(pendingRequests) {
                pendingRequests[request] = onLoadedResource
            }
            synchronized(lastRequestTime) {
                lastRequestTime = Date()
            }

            synchronized(loadingLock) {
                // Only the first enqueue after the flag clears starts a thread. Later ones only
                // add to the map.
                if (!loadingLock.lock) {
                    loadingLock.lock = true
                    startLoadingThread()
                }
            }
        }
    }
}
