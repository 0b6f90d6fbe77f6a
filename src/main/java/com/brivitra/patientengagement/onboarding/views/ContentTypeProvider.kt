package com.brivitra.patientengagement.onboarding.views

// Maps an item index in the row to the content type of that item.
class ContentTypeProvider(
    val keyProvider: (Any?) -> Any?,
    val items: List<Any?>
) : (Int) -> Any? {
    /**
     * The index must be within items, or the list lookup throws.
     */
    override fun invoke(index: Int) = keyProvider(items[index])
}
