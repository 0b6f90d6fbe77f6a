package com.brivitra.patientengagement.core.utilities.color;

/**
 * A group of colors intended for a given use case.
 */
@SuppressWarnings({"PMD.EmptyClass", "PMD.EmptyMethodInAbstractClassShouldBeAbstract"})

public abstract class ColorSchemeBase {

}
