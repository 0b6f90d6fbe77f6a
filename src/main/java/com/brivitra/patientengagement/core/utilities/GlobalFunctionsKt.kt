@file:JvmName("GlobalFunctionsKt")

package com.brivitra.patientengagement.core.utilities

/**
 * Returns false if any statement is false, and null (not true) when all are true or none are
 * given.
 */
internal fun anyFalse(vararg statements: Boolean): Boolean? = statements.firstOrNull { !it }?.let { false }
