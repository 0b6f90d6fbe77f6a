package com.brivitra.patientengagement.core.model;

/**
 * Base class for models.
 */
public abstract class ModelBase {
}
