/*
 * Empty abstract base type that declares no members or behavior.
 */
package com.brivitra.patientengagement.core.images;

public abstract class ImageBase {
}
