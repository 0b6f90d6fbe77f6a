/*
 * Declares an abstract base type with no members or behavior.
 */
package com.brivitra.patientengagement.mychartnow.fragments;

public abstract class NowWelcomeBase {

}
