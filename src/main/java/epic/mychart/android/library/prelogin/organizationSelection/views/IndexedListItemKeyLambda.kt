/*
 * Maps a list index to a key by applying keySelector to the item there.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

class IndexedListItemKeyLambda(
    private val keySelector: (Any) -> Any,
    private val items: List<Any>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = keySelector(items[index])
}
