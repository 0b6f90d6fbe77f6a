/*
 * Declares an empty abstract type with no fields or methods of its own.
 */
package com.brivitra.patientengagement.todo.ptcreatedtasks;

public abstract class PatientCreatedTaskBase {
}
