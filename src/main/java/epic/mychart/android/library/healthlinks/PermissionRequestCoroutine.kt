/*
 * Checks which Health Connect permissions are already granted and shares them with a
 * HealthLinksFragment host. It then either passes them straight to the result callback or launches
 * the request for the full requested set. The callback and launcher both come from the caller, so
 * one callback can handle the result of either path.
 */
package epic.mychart.android.library.healthlinks

import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import androidx.health.connect.client.HealthConnectClient
import kotlinx.coroutines.CoroutineScope

internal class PermissionRequestCoroutine(
        private val healthConnectClient: HealthConnectClient,
        private val fragment: Fragment,
        private val permissions: HashSet<String>,
        private val onPermissionsResult: ActivityResultCallback<Set<String>>,
        private val permissionResultLauncher: ActivityResultLauncher<Set<String>>) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Look up the permissions that are already granted
        val existingPermissions = healthConnectClient.permissionController.getGrantedPermissions()
        if (existingPermissions.isNotEmpty()) {
            // Only a HealthLinksFragment is told about partial grants. Other fragments skip this
            // sync.
            if (fragment is HealthLinksFragment) {
                fragment.syncPermissions(existingPermissions, false)
            }
        }

        // If permissions is empty, containsAll is true and the callback runs. If {A,B} is
        // requested and only {A} is granted, the launcher is sent the whole set {A,B}, not just B.
        if (existingPermissions.containsAll(permissions)) { // All permissions granted already!
            // Report the granted permissions directly
            onPermissionsResult.onActivityResult(existingPermissions)
        } else {
            // Launch the Health Connect permission request
            permissionResultLauncher.launch(permissions)
        }
    }
}
