package com.brivitra.patientengagement.core.utilities.color;

/**
 * Representing a color in a cylindrical coordinate system
 */
@SuppressWarnings("PMD.EmptyClass")

public abstract class ColorModelBase {

}
