/*
 * Empty abstract class with no members; it cannot be instantiated directly.
 */
package com.brivitra.patientengagement.core.utilities;

public abstract class UtilityBase7{}
