package com.brivitra.patientengagement.core.ui.buttons

/**
 * ActionStripButton defaults to HORIZONTAL, and the sandbox switch sets VERTICAL when checked.
 */
enum class ButtonOrientation {
    /**
     * The button will stack with an icon on top of the text horizontally centered.
     */
    VERTICAL,

    /**
     * The button will appear with text on one side and an icon on the other side.
     */
    HORIZONTAL
}
