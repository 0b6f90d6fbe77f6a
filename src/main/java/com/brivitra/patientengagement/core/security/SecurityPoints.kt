/*
 * Declares an empty singleton object with no members, state or behavior.
 */
package com.brivitra.patientengagement.core.security

object SecurityPoints
