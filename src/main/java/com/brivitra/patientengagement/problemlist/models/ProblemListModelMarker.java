package com.brivitra.patientengagement.problemlist.models;

/**
 * Abstract marker type for Problem List models.
 * @see ProblemListModelBase
 */
public abstract class ProblemListModelMarker
{
}
