/*
 * Declares no members, so it holds no constants.
 */
package com.brivitra.patientengagement.todo.models;

public class ToDoConstants {
}
