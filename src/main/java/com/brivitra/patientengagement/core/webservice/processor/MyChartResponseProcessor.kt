package com.brivitra.patientengagement.core.webservice.processor

import android.os.Handler
import android.os.Looper
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.webservice.annotation.TokenType

/**
 * Processes a MyChart web request response.
 */
abstract class MyChartResponseProcessor<T>(private var userContext: UserContext? = null) : IWebResponseProcessor<T> {
    /**
     * Parse the headers sent from the server to determine what token to use as the MyChart authenticator.
     * The token is saved to the user on the main thread.
     *
     * @param headerFields The map of header fields.
     */
    fun handleResponseHeaders(headerFields: Map<String, List<String>>?) {
        // Headers are handled before the body so a refreshed token is picked up even when body
        // reading fails.
        val token = extractAuthenticatorToken(headerFields)
        // Blank tokens are ignored, so an empty header never overwrites the stored token.
        if (!StringUtils.isBlank(token) && userContext != null && userContext!!.user != null) {
            val responseProcessor: MyChartResponseProcessor<*> = this
            // Token saving is posted to the main thread; the user is checked again there because
            // it may be gone by then.
            Handler(Looper.getMainLooper()).post { saveTokenToUser(responseProcessor, token) }
        }
    }

    /**
     * Takes only the first value of the header; a missing key, null list or empty list yields
     * null.
     */
    private fun extractAuthenticatorToken(headerFields: Map<String, List<String>>?): String? {
        return if (headerFields != null && headerFields.containsKey("X-Epic-Authenticator")
                    && headerFields["X-Epic-Authenticator"] != null && headerFields["X-Epic-Authenticator"]!!.isNotEmpty()
        ) {
            headerFields["X-Epic-Authenticator"]!![0]
        } else null
    }

    companion object {
        const val maxCount: Int = 8

        /**
         * Repeats the null checks since the user context can change between posting and running.
         */
        private fun saveTokenToUser(responseProcessor: MyChartResponseProcessor<*>, token: String?) {
            if (responseProcessor.userContext != null && responseProcessor.userContext!!.user != null) {
                responseProcessor.userContext!!.user!!.setToken(token, TokenType.MyChart)
            }
        }
    }
}
