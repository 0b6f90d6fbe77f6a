package epic.mychart.android.library.prelogin.organizationSelection

/**
 * The header's menu action: despite the name, this only opens the app preferences from the
 * activity.
 */
internal class CloseActivityAction(private val activity: OrgSelectionActivity) : () -> Unit {
    override fun invoke() {
        closeActivity()
    }
    
    private fun closeActivity() {
        activity.openPreferences()
    }
}
