/*
 * Declares an empty internal class; PerformanceLogger keeps a current instance and a list of them.
 */
package com.brivitra.patientengagement.core.utilities

internal class PerformanceLog
