/*
 * Declares an empty abstract base type with no members.
 */
package com.brivitra.patientengagement.testresults;

public abstract class TestResultsBase {
}
