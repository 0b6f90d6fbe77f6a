/*
 * Pairs one matched ISearchable with its score, the matched phrase and the per-character match
 * flags.
 */
package com.brivitra.patientengagement.core.search

class SearchResult(
    val resultObject: ISearchable,
    val resultConfidence: Float,
    val termMatched: String,
    val termMatchedFlags: BooleanArray
) {
    /**
     * Equality uses only the contents of termMatchedFlags; object, confidence and term are
     * ignored, so results with equal flags compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as SearchResult
        if (!termMatchedFlags.contentEquals(other.termMatchedFlags)) return false
        return true
    }

    override fun hashCode(): Int {
        return termMatchedFlags.contentHashCode()
    }

    /**
     * contentToString prints each flag instead of the array reference.
     */
    override fun toString(): String {
        return "SearchResult(resultObject=$resultObject, resultConfidence=$resultConfidence, termMatched=$termMatched, termMatchedFlags=${termMatchedFlags.contentToString()})"
    }
}
