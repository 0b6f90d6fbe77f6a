/*
 * Declares an abstract class with no fields, methods or constructors.
 */
package com.brivitra.patientengagement.core.mychartweb;

public abstract class WebSchemeHelper {

}
