/*
 * Mutable boolean holder; synchronizing on the instance guards its flag.
 */
package com.brivitra.patientengagement.core.mychartweb.cache

internal data class LockBoolean(var lock: Boolean)
