/*
 * Declares an empty abstract base type with no fields or methods.
 */
package com.brivitra.patientengagement.authentication.login.models;

public abstract class ModelBase {
}
