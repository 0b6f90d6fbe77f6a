/*
 * Closes the fragment through the base manager's closeFragment as soon as the web view reports its
 * workflow complete; no other base behaviour is changed.
 */
package com.brivitra.patientengagement.authentication;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;

/**
 * Web view manager for the two-factor opt-in page opened with an access token: the page closes
 * once its workflow is complete.
 */
public class MyChartWebCompletionListener extends MyChartWebViewFragmentManager {

    @Override
    protected void onWorkflowComplete(MyChartWebViewFragment fragment) {
        closeFragment(fragment);
    }
}
