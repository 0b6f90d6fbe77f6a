package com.brivitra.patientengagement.onboarding.views

// Default content type of an item in the row: none.
object NoKeyProvider : (Any?) -> Nothing? {
    /**
     * Returning null for every item means no item carries a content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
