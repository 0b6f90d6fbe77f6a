/*
 * Web fragment manager for the shortcut personalization page; on each resume it asks the home page
 * component to reload the menus and invalidate the feed.
 */
package com.brivitra.patientengagement.homepage;

import android.content.Context;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;

// Overriding this class so we can refresh the HomePage menu on a return to the view
public class HomePageRefreshManager extends MyChartWebViewFragmentManager {

    @Override
    public boolean isRemoteOrganizationSupported() {
        return false;
    }

    @Override
    public void onResume(MyChartWebViewFragment mychartwebFragment) {
        // The base resume runs first; the refresh is skipped if the fragment has no context (not
        // attached) or no home page component is registered.
        super.onResume(mychartwebFragment);
        // Trigger a homepage refresh. 
        IHomePageComponentAPI component = ComponentAPIProvider.getInstance()
                .getComponentAPI(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
        Context context = mychartwebFragment.getContext();
        if (context != null && component != null) {
            component.refreshHomePage(context);
            component.registerHomePage(context);
        }
    }
}
