/*
 * Empty abstract base type with no members or behavior.
 */
package com.brivitra.patientengagement.core.extensibility.interfaces;

public abstract class ExtensibilityInterfaceBase {
}
