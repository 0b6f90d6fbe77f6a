/*
 * Builds a fresh engine over three organizations for each check, then asserts which one a query
 * ranks first, including misspelled, padded, upper-case and over-long queries. It also checks that
 * a filter, or a configuration with nothing added, leaves an organization out of the results.
 */
package com.brivitra.patientengagement.core.search

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class StringSearchEngineTest {
    private class Org(vararg names: String) : ISearchable {
        override val searchStrings = arrayListOf(*names)
        override fun toString() = searchStrings.first()
    }

    private val mayo = Org("Mayo Clinic")
    /**
     * Carries an empty second search string, yet the prefix query in the first test must still
     * rank it first.
     */
    private val cleveland = Org("Cleveland Clinic", "")
    private val stanford = Org("Stanford Health Care")

    private fun engine() = StringSearchEngine(SearchConfiguration().apply {
        addSearchable(mayo)
        addSearchable(cleveland)
        addSearchable(stanford)
    })

    @Test
    fun theClosestNameComesFirstEvenWithATypo() {
        assertEquals(cleveland, engine().search("cleve").first().resultObject)
        assertEquals(stanford, engine().search("  Stanfrd   health ").first().resultObject)
        assertEquals(mayo, engine().search("MAYO").first().resultObject)
    }

    @Test
    fun aQueryWithMoreWordsThanTheNameStillFindsIt() {
        assertEquals(mayo, engine().search("Mayo Clinic Rochester").first().resultObject)
    }

    @Test
    fun filteredOrganizationsAndAnEmptyListGiveNoResults() {
        val engine = engine()
        // Any organization for which the lambda returns false, here only this one, is expected to
        // be missing from every result.
        engine.filter = { it !== cleveland }
        assertTrue(engine.search("cleveland clinic").none { it.resultObject === cleveland })
        assertTrue(StringSearchEngine().search("anything").isEmpty())
    }
}
