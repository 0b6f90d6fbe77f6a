package com.brivitra.patientengagement.problemlist.models;

/**
 * Abstract base for Problem List models.
 */
public abstract class ProblemListModelBase
{

}
