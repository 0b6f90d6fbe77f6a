/*
 * Closes the web workflow by calling onLogout when a loaded URI reaches the Medications List page,
 * either with a query string or at the very end of the URI. Every other URI is passed to the base
 * manager. MedicationsWebManager attaches this manager to the web views it opens after a workflow
 * starts.
 */
package epic.mychart.android.library.medications;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;

public class MedicationsListWebManager extends MyChartWebViewFragmentManager {

    @Override
    public boolean handleWorkflowUri(@NonNull MyChartWebViewFragment webViewFragment,
                                     @NonNull Uri uri,
                                     boolean isNavigatingBack) {
        String uriString = uri.toString();
        // A redirect to the Medications List page ends this workflow
        if (uriString.contains("Medications/List?") || uriString.endsWith("Medications/List")) {
            webViewFragment.onLogout();
            return true;
        }
        return super.handleWorkflowUri(webViewFragment, uri, isNavigatingBack);
    }
}
