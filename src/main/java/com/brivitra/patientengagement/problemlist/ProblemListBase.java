package com.brivitra.patientengagement.problemlist;

/**
 * ProblemListBase class with no methods
 */
public abstract class ProblemListBase {}
