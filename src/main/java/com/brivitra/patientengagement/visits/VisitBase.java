/*
 * An abstract class with no members, so subclasses inherit nothing from it beyond a shared
 * supertype.
 */
package com.brivitra.patientengagement.visits;

public abstract class VisitBase {

}
