/*
 * Mapper that returns each string unchanged, typed as a CharSequence.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

internal object StringIdentityMapper : ((String) -> CharSequence) {
    override fun invoke(it: String): CharSequence {
        return it
    }
}
