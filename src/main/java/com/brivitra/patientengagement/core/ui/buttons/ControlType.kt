package com.brivitra.patientengagement.core.ui.buttons

/**
 * Picks whether a tap acts on the current page or moves to a new one.
 */
enum class ControlType {
    /**
     * Buttons represent implied actions taken on the current page.
     * On tap, something happens on the current page.
     */
    BUTTON,

    /**
     * Links represent implied actions taken which move the user to a different page.
     * On tap, the current page switches out to a new page.
     */
    LINK
}
