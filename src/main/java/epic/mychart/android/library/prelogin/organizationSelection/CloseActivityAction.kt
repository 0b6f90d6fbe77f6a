package epic.mychart.android.library.prelogin.organizationSelection

/**
 * Despite the name, this only forwards to invokeRefresh on the activity.
 */
internal class CloseActivityAction(private val activity: OrgSelectionActivity) : () -> Unit {
    override fun invoke() {
        closeActivity()
    }
    
    private fun closeActivity() {
        activity.invokeRefresh()
    }
}
