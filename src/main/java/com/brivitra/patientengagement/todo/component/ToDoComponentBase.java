/*
 * Declares an empty abstract base type with no members or behavior.
 */
package com.brivitra.patientengagement.todo.component;

@SuppressWarnings("WeakerAccess, unused")
public abstract class ToDoComponentBase {
}
