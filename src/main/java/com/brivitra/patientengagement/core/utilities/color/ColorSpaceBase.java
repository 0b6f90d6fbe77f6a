package com.brivitra.patientengagement.core.utilities.color;

/**
 * Represents a group of colors in a color space.
 */
@SuppressWarnings({"PMD.EmptyClass", "PMD.EmptyMethodInAbstractClassShouldBeAbstract"})

public abstract class ColorSpaceBase {

}
