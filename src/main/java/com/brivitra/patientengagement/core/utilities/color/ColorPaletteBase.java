package com.brivitra.patientengagement.core.utilities.color;

/**
 * A group of colors resulting from a color generation method, such as a triad or tetrad.
 */
@SuppressWarnings("PMD.EmptyClass")

public abstract class ColorPaletteBase {

}
