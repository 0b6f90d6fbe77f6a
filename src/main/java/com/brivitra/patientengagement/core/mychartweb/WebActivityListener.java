/*
 * Declares a public interface with no methods for implementers to provide.
 */
package com.brivitra.patientengagement.core.mychartweb;

public interface WebActivityListener {}
