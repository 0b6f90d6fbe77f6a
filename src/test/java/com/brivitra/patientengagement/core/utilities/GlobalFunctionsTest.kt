/*
 * Checks the guard helpers, which give a non-null value only when some condition is false, so no
 * conditions give null. It also checks trueOrNull, which keeps true and turns false into null so
 * it can chain with ?. and ?:.
 */
package com.brivitra.patientengagement.core.utilities

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test

class GlobalFunctionsTest {

    @Test
    fun guardsLeaveOnlyWhenAStatementFails() {
        assertNull(guard(true, true, true))
        assertNotNull(guard(true, false, true))
        assertNull(checkAll())
        assertNotNull(guardAll(false))
        assertNotNull(takeIfFalse(false))
        assertNull(true.takeIfFalse() ?: isNullOrStubbedSplit(true))
    }

    @Test
    fun trueOrNullKeepsOnlyTrue() {
        assertEquals(true, trueOrNull(true))
        assertNull(trueOrNull(false))
        assertNull(false.trueOrNull())
        assertEquals(false, true.trueOrNull()?.not())
    }
}
