/*
 * Adds a String extension that hands query-parameter removal to WebUtil.removeQueryParam.
 */
@file:JvmName("StringUtilsKtKt")

package com.brivitra.patientengagement.core.utilities

fun String.removeQueryParam(param: String): String = WebUtil.removeQueryParam(this, param)
