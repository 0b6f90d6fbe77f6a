/*
 * Maps a list index to a content type by applying contentTypeSelector to that item.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

class IndexedListItemTypeLambda(
    private val contentTypeSelector: (Any) -> Any,
    private val items: List<Any>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = contentTypeSelector(items[index])
}
