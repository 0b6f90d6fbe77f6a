package com.brivitra.patientengagement.onboarding.views

/**
 * Same index-to-item adapter as ListItemKeyMapper, used here to look up content types.
 */
class ListItemTypeMapper: Function1<Int, Any?> {
  private val keySelector: Function1<Any?, Any?>

  private val items: List<Any?>

  constructor(keySelector: Function1<Any?, Any?>, items: List<Any?>) {
    this.keySelector = keySelector
    this.items = items
  }

  // Maps a lazy list index to the value derived from the item at that index
  fun mapItem(index: Int): Any? = keySelector(items.get(index))

  override operator fun invoke(p1: Int): Any? = mapItem(p1)
}
