/*
 * Turns callback-based WebView value APIs into suspending calls and shows a crash toast.
 */
package com.brivitra.patientengagement.core.webview

import android.content.Context
import android.webkit.ValueCallback
import android.widget.Toast
import com.brivitra.patientengagement.core.R
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

object WebViewGlobals {
    @JvmStatic
    suspend fun awaitValueCallback(function: (ValueCallback<Any>) -> Unit): Any {
        return suspendCoroutine {
            // Resumes with whatever the callback delivers; a second invocation would throw
            // IllegalStateException, since a continuation resumes only once.
            function(ValueCallback { result ->
                it.resume(result)
            })
        }
    }

    @JvmStatic
    suspend fun getValueFromWebFunctionCallbackAsync(function: (ValueCallback<Any>) -> Unit) = coroutineScope {
        async {
            awaitValueCallback(function)
        }
    }

    @JvmStatic
    fun showGenericCrashToast(context: Context) {
        Toast.makeText(context, R.string.wp_web_view_generic_crash_message, Toast.LENGTH_LONG).show()
    }
}
