/*
 * Hosts the health-links screen in a single fragment container and passes the auto sign-in and
 * auto permission-request flags from the launching intent into a new HealthLinksFragment. It
 * reloads web views on finish when asked, and on back it can start a sync in place of the base
 * back handling.
 */
package epic.mychart.android.library.healthlinks;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.brivitra.patientengagement.core.mychartweb.WebViewUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;

public class HealthLinksActivity extends TitledMyChartActivity
{
    private boolean shouldCloseWebView;
    private boolean shouldAutoSignIn;
    private boolean shouldAutoRequestPermissions;
    private HealthLinksFragment fragment;

    public void setShouldCloseWebView(boolean shouldCloseWebView)
    {
        this.shouldCloseWebView = shouldCloseWebView;
    }

    @Override
    public void finish() {
        // Web views are reloaded only if setShouldCloseWebView(true) was called before finishing.
        if (shouldCloseWebView) WebViewUtil.reloadWebViews(this);
        super.finish();
    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.wp_general_fragment_container;
    }

    @Override
    protected boolean hasRequiredData()
    {
        return false;
    }

    @Override
    protected void onNoContent()
    {
    }

    @Override
    protected void onInitialize()
    {
        setTitle(R.string.wp_health_links_title);

        FragmentManager fm = getSupportFragmentManager();
        // Reuses a fragment already in the container, such as one restored by the fragment
        // manager, so a second copy is not created or added.
        fragment = (HealthLinksFragment)fm.findFragmentById(R.id.wp_general_fragment_container);

        if (fragment == null)
        {
            fragment = HealthLinksFragment.newInstance(shouldAutoSignIn, shouldAutoRequestPermissions);
        }

        if (!fragment.isAdded())
        {
            fm.beginTransaction()
              .add(R.id.wp_general_fragment_container, fragment)
              .commit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Both flags default to false when the intent lacks them; they matter only when
        // onInitialize creates a new fragment.
        shouldAutoSignIn = intent.getBooleanExtra("extras_health_links_should_auto_sign_in", false);
        shouldAutoRequestPermissions = intent.getBooleanExtra("extras_health_links_should_auto_request_permissions", false);
    }

    @Override
    protected Object getRetainedState()
    {
        return null;
    }

    @Override
    protected void onContentReady()
    {
    }

    @Override
    protected boolean isContentReady()
    {
        return false;
    }

    @Override
    protected void onRestoreContent(Bundle savedInstanceState)
    {
    }

    @Override
    protected boolean onRetainedState(Object retainedState)
    {
        return false;
    }

    @Override
    protected void onSaveContent(Bundle bundle)
    {
    }

    @Override
    public boolean shouldFinishOnBack() {
        GoogleFitSyncJobManager googleFitSyncJobManager = new GoogleFitSyncJobManager(this);
        // Back calls syncNow(true) and returns true only when the fragment is attached, the Google
        // Fit sync job belongs to the current account and the initial sync is done; otherwise the
        // base class decides.
        if (fragment != null && fragment.isAdded() && googleFitSyncJobManager.isCurrentAccount() && fragment.isInitialSyncDone()) {
            fragment.syncNow(true);
            return true;
        }
        return super.shouldFinishOnBack();
    }
}
