/*
 * Reloads the web views for the fragment's context each time the fragment resumes, skipping the
 * reload when the fragment has no context, and then runs the base resume handling.
 */
package epic.mychart.android.library.healthsummary;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;
import com.brivitra.patientengagement.core.mychartweb.WebViewUtil;

import java.util.Optional;

public class MyChartWebFragmentManager extends MyChartWebViewFragmentManager {

    @Override
    public void onResume(MyChartWebViewFragment fragment) {
        Optional.ofNullable(
                fragment.getContext()
        ).ifPresent(WebViewUtil::reloadWebViews);

        super.onResume(fragment);
    }
}
