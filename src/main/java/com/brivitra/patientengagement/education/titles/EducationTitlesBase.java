/*
 * Declares an abstract base class that has no fields or methods.
 */
package com.brivitra.patientengagement.education.titles;

abstract public class EducationTitlesBase {

}
