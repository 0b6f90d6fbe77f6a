/*
 * Declares an empty abstract base class holding no state or behaviour.
 */
package com.brivitra.patientengagement.testresults.models;

public abstract class ResultTrackerBase {
}
