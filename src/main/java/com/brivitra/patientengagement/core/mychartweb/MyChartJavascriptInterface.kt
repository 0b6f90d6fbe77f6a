package com.brivitra.patientengagement.core.mychartweb

import com.brivitra.patientengagement.core.webview.WebViewGlobals
import kotlinx.coroutines.Deferred

suspend fun MyChartJavascriptInterface.awaitCancelExists(): Deferred<Boolean> {
    // Each helper hands the matching check function to the web callback bridge and returns a
    // Deferred; callers must await it for the answer.
    return WebViewGlobals.getValueFromWebFunctionCallbackAsync(::checkIfCancelExists)
}

suspend fun MyChartJavascriptInterface.awaitLegacyMobileBackImplemented(): Deferred<Boolean> {
    return WebViewGlobals.getValueFromWebFunctionCallbackAsync(::checkIfLegacyMobileBackImplemented)
}

suspend fun MyChartJavascriptInterface.awaitMobileBackImplemented(): Deferred<Boolean> {
    return WebViewGlobals.getValueFromWebFunctionCallbackAsync(::checkIfMobileBackImplemented)
}

suspend fun MyChartJavascriptInterface.awaitPopupExists(): Deferred<Boolean> {
    return WebViewGlobals.getValueFromWebFunctionCallbackAsync(::checkIfPopupExists)
}

suspend fun MyChartJavascriptInterface.awaitPreviousStepExists(): Deferred<Boolean> {
    return WebViewGlobals.getValueFromWebFunctionCallbackAsync(::checkIfPreviousStepExists)
}
