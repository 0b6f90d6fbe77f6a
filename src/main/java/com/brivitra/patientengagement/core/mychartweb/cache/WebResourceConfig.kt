/*
 * Records a loaded web response (its URL, status, headers, id and ISO load time) and derives
 * caching decisions from its Cache-Control header. expirationDate adds max-age seconds to the load
 * time, and cacheType maps the directives to a CacheType. toJson serializes the record, and
 * toWebResourceResponse rebuilds a response around a given body.
 */
package com.brivitra.patientengagement.core.mychartweb.cache

import android.webkit.WebResourceResponse
import com.brivitra.patientengagement.core.utilities.DateUtil
import com.brivitra.patientengagement.core.utilities.GsonUtil
import java.util.Calendar
import java.util.Date

internal data class WebResourceConfig(
    val forRequestUrl: String,
    val mimeType: String,
    val encoding: String,
    val code: Int,
    val message: String,
    val headers: Map<String, String>,
    val guid: String,
    val loadedResourceISO: String
) {
    /**
     * Null when the header is missing, has no max-age entry, or its value is not a positive
     * integer. Example: a resource loaded at 10:00:00 with "public, max-age=600" expires at
     * 10:10:00.
     */
    val expirationDate: Date?
        get() {
            // Get Cache-Control header
            val cacheControlVal = headers["Cache-Control"] ?: return null
            val cacheControlValues = cacheControlVal.split(",")

            // max-age=2331234
            val maxAgeStr = cacheControlValues.firstOrNull {
                it.trim().contains("max-age")
            } ?: return null

            // The value is not trimmed, so "max-age= 600" fails toIntOrNull and yields null.
            val maxAgeValue = maxAgeStr.split("=")
            if (maxAgeValue.size != 2) return null

            // Cache duration in seconds
            val maxAge = maxAgeValue[1].toIntOrNull() ?: return null
            if (maxAge <= 0) return null

            // Create timestamp of web request + cache duration
            val calendar = Calendar.getInstance()
            calendar.time = DateUtil.parseISODate(loadedResourceISO)
            calendar.add(Calendar.SECOND, maxAge)

            return calendar.time
        }

    /**
     * A missing header means NoCache. no-cache and no-store are checked before private, so
     * "private, no-store" gives NoCache and "private, max-age=60" gives PrivateRAMOnly; any other
     * header gives FullCache.
     */
    val cacheType: CacheType
        get() {
            // Get Cache-Control header
            val cacheControlVal = headers["Cache-Control"] ?: return CacheType.NoCache
            val cacheControlValues = cacheControlVal.split(",")

            return when {
                cacheControlValues.any { it.trim() == "no-cache" } -> {
                    CacheType.NoCache
                }
                cacheControlValues.any { it.trim() == "no-store" } -> {
                    CacheType.NoCache
                }
                // Resource can be cached, but only on a private user level
                cacheControlValues.any { it.trim() == "private" } -> {
                    CacheType.PrivateRAMOnly
                }
                else -> {
                    CacheType.FullCache
                }
            }
        }

    fun toJson(): String {
        return GsonUtil.createGson().toJson(this)
    }

    /**
     * byteInputStream encodes the body as UTF-8 bytes, while the MIME type, encoding, status,
     * message and headers come from this config.
     */
    fun toWebResourceResponse(bodyString: String): WebResourceResponse {
        val inputStream = bodyString.byteInputStream()
        return WebResourceResponse(mimeType, encoding, code, message, headers, inputStream)
    }
}
