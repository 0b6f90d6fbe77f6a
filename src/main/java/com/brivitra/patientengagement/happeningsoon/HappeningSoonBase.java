/*
 * Abstract class with no fields, methods or constructors of its own.
 */
package com.brivitra.patientengagement.happeningsoon;

public abstract class HappeningSoonBase {
}
