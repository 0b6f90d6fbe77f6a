package com.brivitra.patientengagement.core.ui.buttons

/**
 * The sandbox cycles priorities by index in declaration order, wrapping after TERTIARY, so
 * reordering changes that sequence.
 */
enum class ButtonPriority {
    /**
     * A button with this priority should represent the most core functionality of the page or flow.
     */
    PRIMARY,

    /**
     * A button with this priority should represent secondary functionality related to
     * - Continuing to secondary items in a flow not represented by the primary action
     * - The primary action being unavailable
     */
    SECONDARY,

    /**
     * A button with this priority should represent options that exist on the periphery of the flow
     * and front-end in support of other usability items.
     */
    TERTIARY
}
