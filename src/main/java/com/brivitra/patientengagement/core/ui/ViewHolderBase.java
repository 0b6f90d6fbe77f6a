/*
 * Declares an empty abstract class with no fields or methods for subclasses.
 */
package com.brivitra.patientengagement.core.ui;

public abstract class ViewHolderBase
{
}
