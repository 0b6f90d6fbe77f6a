/*
 * Reading directions; PELocale.getTextAlignment returns its language's value.
 */
package com.brivitra.patientengagement.core.locales

enum class TextAlignment {
    LEFTTORIGHT, RIGHTTOLEFT
}
