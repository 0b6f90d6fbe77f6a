/*
 * Collects ISearchable candidates in insertion order; the search engine scans this list each
 * search.
 */
package com.brivitra.patientengagement.core.search

class SearchConfiguration {
    val searchables: ArrayList<ISearchable> = ArrayList<ISearchable>()
    fun addSearchable(searchableObject: ISearchable) {
        searchables.add(searchableObject)
    }
}
