/*
 * Empty abstract base type with no fields or methods of its own.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.models;

public abstract class InpatientEventBase {}
