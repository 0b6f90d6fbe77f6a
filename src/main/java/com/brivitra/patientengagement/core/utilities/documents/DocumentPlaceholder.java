package com.brivitra.patientengagement.core.utilities.documents;

/**
 * Abstract placeholder class for document type.
 */
public abstract class DocumentPlaceholder {
}
