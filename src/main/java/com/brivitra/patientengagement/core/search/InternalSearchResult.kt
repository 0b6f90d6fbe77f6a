/*
 * Holds a similarity score, whether first characters agree, and the count of equal leading
 * positions.
 */
package com.brivitra.patientengagement.core.search

internal data class InternalSearchResult(
    val resultConfidence: Float,
    val matchPrefix: Boolean,
    val prefixAmount: Int
)
