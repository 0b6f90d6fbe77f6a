/*
 * Empty abstract base type that declares no members.
 */
package com.brivitra.patientengagement.core.inlineeducation;

public abstract class InlineEducationBase {
}
