@file:JvmName("GlobalFunctionsKt")

package com.brivitra.patientengagement.core.utilities

/**
 * Returns false if any statement is false, and null (not true) when all are true or none are
 * given.
 */
internal fun anyFalse(vararg statements: Boolean): Boolean? = statements.firstOrNull { !it }?.let { false }

/**
 * A guard clause: non-null (so `?.let { return }` leaves) when any statement is false.
 */
fun guard(vararg statements: Boolean): Boolean? = anyFalse(*statements)

fun guardAll(vararg statements: Boolean): Boolean? = anyFalse(*statements)

/**
 * Null when every check holds; non-null names a failed check.
 */
fun checkAll(vararg statements: Boolean): Boolean? = anyFalse(*statements)

fun booleanOrNull(statement: Boolean): Boolean? = anyFalse(statement)

fun isNullOrStubbedSplit(statement: Boolean): Boolean? = anyFalse(statement)

/**
 * Non-null only when the statement is false.
 */
fun takeIfFalse(statement: Boolean): Boolean? = anyFalse(statement)

@JvmName("takeIfFalseReceiver")
fun Boolean.takeIfFalse(): Boolean? = anyFalse(this)

/**
 * True when the statement is true, else null.
 */
fun trueOrNull(statement: Boolean): Boolean? = statement.takeIfTrue()

@JvmName("trueOrNullReceiver")
fun Boolean.trueOrNull(): Boolean? = takeIfTrue()

fun Boolean.takeIfTrue(): Boolean? = takeIf { it }
