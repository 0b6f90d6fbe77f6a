/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient;

public abstract class AbstractInpatientTimeline {
}
