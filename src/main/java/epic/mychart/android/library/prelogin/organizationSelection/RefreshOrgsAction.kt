/*
 * Refresh callback that forwards to the activity's requestLocationPermission with the argument
 * true.
 */
package epic.mychart.android.library.prelogin.organizationSelection

internal class RefreshOrgsAction(private val activity: OrgSelectionActivity) : () -> Unit {
    override fun invoke() {
        refreshOrgs()
    }
    
    private fun refreshOrgs() {
        activity.requestLocationPermission(true)
    }
}
