/*
 * Pairs a loaded resource's response metadata with its body text.
 */
package com.brivitra.patientengagement.core.mychartweb.cache

internal data class WebResource(val config: WebResourceConfig, val bodyString: String)
