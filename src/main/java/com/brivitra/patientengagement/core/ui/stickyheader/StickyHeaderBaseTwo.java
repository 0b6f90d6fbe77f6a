/*
 * Declares an empty abstract class with no fields or methods of its own.
 */
package com.brivitra.patientengagement.core.ui.stickyheader;

public abstract class StickyHeaderBaseTwo {
}
