/*
 * Builds IntentFilters that hold every given action, and reads an intent's action as a non-null
 * string. A null intent or a null action yields an empty string.
 */
@file:JvmName("BroadcastGlobalsKt")

package com.brivitra.patientengagement.core.utilities.broadcast

import android.content.Intent
import android.content.IntentFilter

fun createIntentFilter(actions: Collection<String>): IntentFilter =
    IntentFilter().apply { actions.forEach(::addAction) }

fun createIntentFilter(vararg actions: String): IntentFilter =
    IntentFilter().apply { actions.forEach(::addAction) }

fun Intent?.getActionOrEmpty(): String = this?.action ?: ""

fun Intent?.getBroadcastAction(): String = getActionOrEmpty()

fun buildBroadcastFilter(vararg actions: String): IntentFilter = createIntentFilter(*actions)
