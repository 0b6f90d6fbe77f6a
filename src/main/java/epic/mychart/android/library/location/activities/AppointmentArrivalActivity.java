/*
 * Hosts a sign-in-gated appointment arrival workflow, using a single fragment frame that
 * subclasses fill through four hooks. onCreate reads the intent extras first, then sets the shared
 * layout and tints the header from the user's organization theme. Then, on a fresh start only, it
 * adds the subclass's first fragment as the root. Later screens arrive through the IComponentHost
 * navigation calls, which add, replace or show fragments in that frame. When Back is pressed with
 * an empty back stack, the subclass is told the workflow was cancelled.
 */
package epic.mychart.android.library.location.activities;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.PostLoginMyChartActivity;

/// The base class for activities that will host the appointment arrival onboarding and check in workflows.
public abstract class AppointmentArrivalActivity extends PostLoginMyChartActivity implements IComponentHost {
    /// Creates the main repeatable fragment or workflow that this Activity will host.
    /**
     * The content view is set in onCreate, after the intent extras are read.
     */
    @Override
    protected int getLayoutResId() {
        return 0;
    }

    /**
     * Called once per fresh start from onCreate, after readIntentExtras, so subclasses can build
     * the fragment from the extras they stored; a null result leaves the frame empty.
     */
    public abstract Fragment createFragment();

    /// Parses the provided Intent for the extras necessary to execute the workflow.
    public abstract void readIntentExtras(Intent intent);

    /// Provides the UserContext associated with the current workflow.
    public abstract UserContext getUserContext();

    /// Callback for determining what the Activity should do if the workflow is cancelled.
    public abstract void onWorkflowCancelled();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without an intent, no extras are read and neither layout nor fragment is set up.
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        // Must run before getUserContext and createFragment, since subclasses fill the fields
        // those calls return here.
        readIntentExtras(intent);

        // All activities that extend this class will use this layout
        setContentView(R.layout.wp_apt_arrival_setup_activity);

        // The theme is applied only when the context, its organization and that organization's
        // theme are all present; otherwise the default header colors stay.
        UserContext userContext = getUserContext();
        if (userContext != null &&
            userContext.getOrganization() != null &&
            userContext.getOrganization().getTheme() != null) {
            applyHeaderTheme(userContext.getOrganization().getTheme());
        }

        // If we have saved instance state, we should return.  The Fragment is automatically re-added for us
        if (savedInstanceState != null) {
            // On recreation the fragment manager restores the fragment stack itself, so adding the
            // first fragment again would stack a duplicate.
            return;
        }

        // We start with the activity-specific fragment
        Fragment mainFragment = createFragment();
        // The first fragment is not put on the back stack, so a back stack count of zero means the
        // root screen is showing, which shouldFinishOnBack relies on.
        addFragment(mainFragment, false);
    }

    private void applyHeaderTheme(IPETheme theme) {
        int titleBarBackgroundColor = getResources().getColor(R.color.wp_Black);

        // Blend the branded header color with the titlebar color
        final float opacity = 0.2f;
        // blendARGB weights the first color by 1 - 0.2 and black by 0.2; a header of 0xFF0000FF
        // becomes 0xFF0000CC, keeping 80% of each channel.
        int opaqueColor = ColorUtils.blendARGB(theme.getBrandedColor(this, IPETheme.BrandedColor.HEADER_BACKGROUND_COLOR), titleBarBackgroundColor, opacity);

        // The status bar and the action bar get the same blended color.
        getWindow().setStatusBarColor(opaqueColor);

        // Update the titlebar color
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(opaqueColor));
        }
    }

    /**
     * The content-loading hooks below do nothing or report no data, since the screen's content
     * comes only from the hosted fragments.
     */
    @Override
    protected boolean onRetainedState(Object retainedState) {
        return false;
    }

    @Override
    protected void onNoContent() {

    }

    @Override
    protected void onContentReady() {

    }

    @Override
    protected void onRestoreContent(Bundle savedState) {

    }

    @Override
    protected void onSaveContent(Bundle stateToSave) {

    }

    @Override
    protected boolean hasRequiredData() {
        return false;
    }

    @Override
    protected boolean isContentReady() {
        return false;
    }

    @Override
    protected Object getRetainedState() {
        return null;
    }

    @Override
    protected void onInitialize() {
    }

    @Override
    protected boolean hasCustomTitleBar() {
        return true;
    }

    /**
     * Left empty because applyHeaderTheme does the header coloring from onCreate.
     */
    @Override
    protected void setupActionBar(IPETheme iTheme) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No options
        return false;
    }

    @Override
    public void setLoading(boolean isLoading) { }

    @Override
    public void showErrorCode(int code) { }

    @Override
    public void setFullscreen(boolean fullscreen) {
        if (appBarLayout != null) {
            if (fullscreen) {
                appBarLayout.setVisibility(View.VISIBLE);
            }
            else {
                appBarLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showMessage(String message) {
        // Does nothing when the activity has no support action bar.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }

        // Turns the title on and hides the up and home icons, so the message is the only content
        // of the bar.
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);

        setTitle(message);
    }

    @Override
    public void navigateTo(Fragment fragment, NavigationType navigationType, Pair[] sharedElements) {
        // The shared elements are ignored; navigation goes only through pushFragment.
        pushFragment(fragment, navigationType);
    }

    @Override
    public void pushFragment(Fragment fragment, NavigationType navigationType) {
        switch (navigationType) {
            case DRILLDOWN:
                // Drill-downs go on the back stack, so Back returns to the previous screen.
                addFragment(fragment, true);
                break;
            case REPLACEMENT:
                // A null name with POP_BACK_STACK_INCLUSIVE pops every back stack entry, so the
                // new fragment becomes the root with a count of zero.
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                addFragment(fragment, false);
                break;
            case ALERT:
                // An ALERT that is not a DialogFragment is dropped without being shown.
                if (fragment instanceof DialogFragment) {
                    DialogFragment dialogFragment = (DialogFragment)fragment;
                    dialogFragment.show(getSupportFragmentManager(), "");
                }
                break;
        }
    }

    /**
     * Puts the fragment in the single frame, replacing whatever is there; a null fragment is
     * ignored.
     */
    private void addFragment(Fragment fragment, boolean toBackStack) {
        if (fragment == null) {
            return;
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // A fragment already added gets no operations, so the transaction stays empty.
        if (!fragment.isAdded()) {
            ft.replace(R.id.wp_fragment_frame, fragment);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

            if (toBackStack) {
                ft.addToBackStack(null);
            }
        }
        // An empty transaction is not committed.
        if (!ft.isEmpty()) {
            ft.commit();
        }
    }

    @Override
    public boolean shouldRetryServiceError(WebServiceFailedException e) {
        return false;
    }

    @Override
    public boolean handleServiceFailure(WebServiceFailedException e) {
        return false;
    }

    @Override
    public boolean canNavigateBack() {
        return false;
    }

    @Override
    public boolean shouldFinishOnBack() {
        // Zero entries means the root fragment is showing, so this Back leaves the workflow and
        // the subclass is notified before the base class decides.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            onWorkflowCancelled();
        }
        return super.shouldFinishOnBack();
    }
}
