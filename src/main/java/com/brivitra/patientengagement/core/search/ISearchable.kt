package com.brivitra.patientengagement.core.search

/**
 * Interface which exposes strings to be searched during a [StringSearchEngine] search.
 */
interface ISearchable {
    /**
     * Any number of strings to be searched.
     */
    val searchStrings: ArrayList<String>
}
