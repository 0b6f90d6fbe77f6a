package com.brivitra.patientengagement.core.model;

/**
 * Marker class for models.
 */
public abstract class ModelMarker {
}
