/*
 * Declares an abstract base type for medications components that has no members.
 */
package com.brivitra.patientengagement.medications;

public abstract class MedicationsComponentBase {

}
