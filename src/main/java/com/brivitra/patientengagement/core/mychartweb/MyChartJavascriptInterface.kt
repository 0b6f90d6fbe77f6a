// The page scripts answer through isTruthy, so every value is a Boolean.
@file:Suppress("UNCHECKED_CAST")

package com.brivitra.patientengagement.core.mychartweb

import com.brivitra.patientengagement.core.webview.WebViewGlobals
import kotlinx.coroutines.Deferred

/**
 * Each function passes a bound reference to one of the interface's query functions to
 * WebViewGlobals.getValueFromWebFunctionCallbackAsync and casts the Deferred it returns. The cast
 * checks only that the object is a Deferred, because the Boolean type argument is erased; a
 * non-Boolean value would fail only where a caller uses the awaited result.
 */
suspend fun MyChartJavascriptInterface.awaitCancelExists(): Deferred<Boolean> {
    return WebViewGlobals.getValueFromWebFunctionCallbackAsync(::queryCancelWorkflowVisible) as Deferred<Boolean>
}

suspend fun MyChartJavascriptInterface.awaitLegacyMobileBackImplemented(): Deferred<Boolean> {
    return WebViewGlobals.getValueFromWebFunctionCallbackAsync(::queryMobileBackEventBound) as Deferred<Boolean>
}

suspend fun MyChartJavascriptInterface.awaitMobileBackImplemented(): Deferred<Boolean> {
    return WebViewGlobals.getValueFromWebFunctionCallbackAsync(::queryMobileBackAvailable) as Deferred<Boolean>
}

suspend fun MyChartJavascriptInterface.awaitPopupExists(): Deferred<Boolean> {
    return WebViewGlobals.getValueFromWebFunctionCallbackAsync(::queryPopupCount) as Deferred<Boolean>
}

suspend fun MyChartJavascriptInterface.awaitPreviousStepExists(): Deferred<Boolean> {
    return WebViewGlobals.getValueFromWebFunctionCallbackAsync(::queryPreviousStepVisible) as Deferred<Boolean>
}
