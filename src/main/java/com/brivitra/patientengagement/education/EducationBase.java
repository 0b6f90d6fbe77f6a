/*
 * Declares an empty abstract base type with no members.
 */
package com.brivitra.patientengagement.education;

public abstract class EducationBase {}
