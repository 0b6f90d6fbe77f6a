/*
 * Declares an empty abstract base type with no members of its own.
 */
package com.brivitra.patientengagement.mychartnow.models;

public abstract class BaseNowModel {
}
