/*
 * Declares an empty abstract base type with no members or behavior.
 */
package com.brivitra.patientengagement.core.ui.tutorials;

public abstract class TutorialLayoutBase {

}
