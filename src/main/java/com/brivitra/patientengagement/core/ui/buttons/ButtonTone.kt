package com.brivitra.patientengagement.core.ui.buttons

/**
 * The sandbox cycles tones by index and skips the last entry, so CUSTOM must stay last to stay out
 * of that cycle.
 */
enum class ButtonTone {
    /**
     * A button of this type signifies a positive action.
     */
    POSITIVE,
    
    /**
     * A button of this type signifies a negative action.
     */
    NEGATIVE,

    /**
     * A button of this type represents an action which does not require confirmation, and is generally used
     * when the button launches an interactive experience or new screen.
     */
    NEUTRAL,

    /**
     * A button of this type represents a button that doesn't have specific color requirements.
     */
    CUSTOM
}
