/*
 * Hosts one component fragment, rebuilt from the class and argument bundle in its launch intent,
 * in a single frame under one shared tag. navigateTo is the central router. It opens a new
 * activity, with a shared element transition when elements are passed, or it replaces or drills
 * down inside this activity's fragment stack. It can also open a popover as a popup activity on
 * large screens, or show a dialog fragment. Failures and error codes pop one back stack entry, or
 * finish the activity when the stack is empty, with a transition finish when the intent asked for
 * animations. The intent extras also drive the title bar modes, and app bar offsets reshape the
 * content frame.
 */
package epic.mychart.android.library.components;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.core.component.IComponentFragment;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.deeplink.IRemoteOrganizationSupport;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.google.android.material.appbar.AppBarLayout;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;

/**
 * This activity holds a single fragment and is used to navigate between fragments in the Components framework.
 */
public class ComponentActivity extends TitledMyChartActivity implements IComponentHost {

    /**
     * Set while a shared element launch is pending, and cleared in onActivityResult, so only one
     * transition runs at a time.
     */
    private boolean transitionInProgress = false;

    /**
     * Written only by setLoading and read by canNavigateBack, so passing false to setLoading
     * blocks back navigation.
     */
    private boolean appBarEnabled = true;

    /**
     * Adds an argument to an Intent with a key of {@code key} and a value of {@code value}.
     * The intent should already have arguments.
     * @param intent The intent to add the argument to
     * @param key The key for the argument
     * @param value The value for the argument
     * @return The intent with the new argument added.
     */
    public static Intent putFragmentArgument(Intent intent,
                                             String key, String value) {
        // Changes the intent only when it already carries a fragment bundle; otherwise the intent
        // comes back unchanged and the value is dropped. For example, an intent built by
        // createIntent gains the key, while a bare intent does not.
        if (intent.hasExtra("fragmentArguments")) {
            Bundle arguments = intent.getBundleExtra("fragmentArguments");
            arguments.putString(key, value);
            intent.removeExtra("fragmentArguments");
            intent.putExtra("fragmentArguments", arguments);
        }
        return intent;
    }

    /**
     * Both the arguments and the class name extras are required; without them the activity
     * finishes and no fragment is returned.
     */
    private Fragment createFragmentFromIntent() {
        Intent currentIntent = getIntent();
        boolean intentHasExtras = currentIntent != null && getIntent().hasExtra("fragmentArguments") &&
                getIntent().hasExtra("fragmentClassName");
        if (intentHasExtras) {
            Fragment fragment = null;
            Bundle bundle = getIntent().getBundleExtra("fragmentArguments");
            // The class came from fragment.getClass() in createIntentWithOptions, so the unchecked
            // cast matches what was stored.
            @SuppressWarnings("unchecked")
            Class<Fragment> fragmentClass =
                    (Class<Fragment>) getIntent().getSerializableExtra("fragmentClassName");
            // newInstance needs a public no-argument constructor; if it fails, the stack trace is
            // printed and null is returned without finishing, so onInitialize adds nothing.
            try {
                fragment = fragmentClass.newInstance();
                fragment.setArguments(bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return fragment;
        }
        //Something went wrong
        finish();
        return null;
    }

    /**
     * Every fragment this activity places in the frame or shows as a dialog uses this tag, so the
     * lookup always finds the current one.
     */
    private Fragment findCurrentFragment() {
        return getSupportFragmentManager().findFragmentByTag("fragmentTag");
    }

    /**
     * True only when the intent was built with the animations flag, which is what navigateTo's
     * shared element path sets.
     */
    private boolean hasTransitionAnimations() {
        return getIntent() != null && getIntent().getBooleanExtra("hasTransitionAnimations", false);
    }

    /** Same as {@link #createIntent(Context, Fragment)}. */
    public static Intent makeIntent(Context packageContext, Fragment fragment) {
        return createIntent(packageContext, fragment);
    }

    /**
     * Creates a ComponentActivity intent with {@code fragment}.
     *
     * @param packageContext The context to use to make the intent
     * @param fragment The fragment to show in the new ComponentActivity
     * @return The new intent containing {@code fragment}
     */
    public static Intent createIntent(Context packageContext,
                                      Fragment fragment) {
        return createIntentWithOptions(packageContext, fragment, false, false, false);
    }

    /**
     * A null fragment returns null instead of an intent. The three flags are read later by
     * isPatientAccessMode, isPatientlessMode and hasTransitionAnimations.
     */
    public static Intent createIntentWithOptions(Context packageContext, Fragment fragment,
                                                 boolean showUserInfo, boolean hidePhoto, boolean hasTransitionAnimations) {
        if (fragment == null) return null;
        Intent intent = new Intent(packageContext, ComponentActivity.class);
        intent.putExtra("fragmentArguments", fragment.getArguments());
        intent.putExtra("fragmentClassName", fragment.getClass());
        intent.putExtra("showUserInfoInTitleBar", showUserInfo);
        intent.putExtra("hidePhotoInTitleBar", hidePhoto);
        intent.putExtra("hasTransitionAnimations", hasTransitionAnimations);

        // The support flag is added only for fragments that implement the interface; other intents
        // leave it unset.
        if (fragment instanceof IRemoteOrganizationSupport) {
            IRemoteOrganizationSupport remoteOrganizationSupportFragment = (IRemoteOrganizationSupport) fragment;
            boolean hasH2GSupport = remoteOrganizationSupportFragment.isRemoteOrganizationSupported();
            intent.putExtra("hasH2GSupported", hasH2GSupport);
        }
        return intent;
    }

    @Override
    public boolean isHostBusy() {
        // True once the fragment manager has saved its state, the point after which committing
        // transactions throws.
        return getSupportFragmentManager().isStateSaved();
    }

    @Override
    protected void onContentReady() {

    }

    @Override
    protected void onRestoreContent(Bundle savedState) {

    }

    @Override
    protected void onNoContent() {

    }

    @Override
    public void showMessage(String message) {
        setTitle(message);
    }

    @Override
    protected boolean isContentReady() {
        // Always false; this activity does not keep content of its own, because the hosted
        // fragment holds it.
        return false;
    }

    @Override
    public void setLoading(boolean enabled) {
        // The flag is stored in appBarEnabled, where it gates canNavigateBack.
        appBarEnabled = enabled;
    }

    @Override
    protected boolean hasRequiredData() {
        return true;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.wp_com_component_activity;
    }

    @Override
    protected Object getRetainedState() {
        return null;
    }

    @Override
    public void setFullscreen(boolean isFullscreen) {
        // Does nothing until the app bar view exists.
        if (appBarLayout != null) {
            if (isFullscreen) {
                appBarLayout.setVisibility(View.VISIBLE);
            } else {
                appBarLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected boolean onRetainedState(Object retained) {
        return false;
    }

    @Override
    protected boolean isPatientlessMode() {
        // Driven by the hidePhotoInTitleBar extra; an intent without it gives false.
        if (getIntent() != null && getIntent().hasExtra("hidePhotoInTitleBar")) {
            return getIntent().getBooleanExtra("hidePhotoInTitleBar", false);
        }
        return false;
    }

    @Override
    protected boolean isPatientAccessMode() {
        // The explicit extra takes priority; only when it is missing are the query parameters
        // searched.
        if (getIntent() != null && getIntent().hasExtra("showUserInfoInTitleBar")) {
            return getIntent().getBooleanExtra("showUserInfoInTitleBar", false);
        } else {
            ArrayList<Parameter> returnedParameters = getIntent().getParcelableArrayListExtra("queryparameters");
            if (returnedParameters == null) {
                return false;
            }
            // The name match ignores case, but the value must be exactly "1". For example,
            // showuserinfointitlebar=1 gives true, while a value of "true" gives false.
            for (Parameter param : returnedParameters) {
                if ("showUserInfoInTitleBar".equalsIgnoreCase(param.getName())) {
                    if (param.getValue().equals("1")) {
                        return true;
                    }
                }
            }
            return false;
        }

    }

    @Override
    public void navigateTo(Fragment componentFragment, NavigationType type, Pair[] sharedElements) {
        // Navigation types not listed here are ignored.
        switch (type) {
            case NEW_WORKFLOW:
                // Without shared elements a plain startActivity is used, with no result and no
                // transition flag.
                if (sharedElements == null || sharedElements.length == 0) {
                    // Shared elements are required to make an activity animate
                    // So if we do not have any then we should just call startActivity
                    startActivity(createIntent(this, componentFragment));
                }
                else {
                    //Prevents overlapping shared element transitions
                    if (!transitionInProgress) {
                        // The flag is set before the launch; any further shared element requests
                        // are dropped until onActivityResult clears it.
                        transitionInProgress = true;
                        Intent transitionIntent = createIntentWithOptions(this, componentFragment,
                                false, false, true);
                        // Launching for a result with request code 1 is what makes
                        // onActivityResult run when the child closes, and that call resets the
                        // flag.
                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this, sharedElements);
                        //The flag is reset in onActivityResult
                        startActivityForResult(transitionIntent, 1, options.toBundle());

                    }
                }
                break;
            case REPLACEMENT:
                // Pops every back stack entry, then falls through so the new fragment replaces the
                // frame. Because the back stack is not used for REPLACEMENT, back does not return
                // to the earlier screens.
                getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                //Falls through to DRILLDOWN
            case DRILLDOWN:
                // Create new fragment and transaction
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                // Replace the contents of the container with the new fragment
                fragmentTransaction.replace(R.id.wp_component_frame, componentFragment, "fragmentTag");
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

                // Add the transaction to the back stack
                if (type == NavigationType.DRILLDOWN) {
                    // Only DRILLDOWN records the step, so back returns to the previous fragment.
                    fragmentTransaction.addToBackStack(null);
                }

                // Commit the transaction
                fragmentTransaction.commit();
                break;
            case INFORMATION_POPOVER:
                // The mask keeps only the screen size bits. LARGE and XLARGE both pass the check
                // and get the popup activity, while smaller screens get a full ComponentActivity.
                int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
                if (screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
                    startActivity(ComponentPopupActivity.createIntent(this, componentFragment));
                } else {
                    startActivity(createIntent(this, componentFragment));
                }
                break;
            case ALERT:
                // Fragments that are not dialog fragments are silently ignored in this case.
                if (componentFragment instanceof DialogFragment) {
                    DialogFragment dialogFragment = (DialogFragment) componentFragment;
                    dialogFragment.show(getSupportFragmentManager(), "fragmentTag");
                }
                break;
        }
    }

    @Override
    public void pushFragment(Fragment componentFragment,
                             NavigationType type) {
        navigateTo(componentFragment, type, null);
    }

    @Override
    public boolean shouldRetryServiceError(WebServiceFailedException e) {
        return false;
    }

    @Override
    protected void onSaveContent(Bundle outSaveState) {

    }

    @Override
    public boolean handleServiceFailure(WebServiceFailedException e) {
        // Handling goes one step back: pop a back stack entry if there is one, otherwise close the
        // activity.
        try {
            FragmentManager fm = getSupportFragmentManager();
            if (fm != null && fm.getBackStackEntryCount() > 0) {
                fm.popBackStackImmediate();
            } else {
                if (hasTransitionAnimations()) {
                    supportFinishAfterTransition();
                } else {
                    finish();
                }
            }
        } catch (IllegalStateException exception) {
            // Popping after the state has been saved throws IllegalStateException; in that case
            // the activity is closed instead.
            if (hasTransitionAnimations()) {
                supportFinishAfterTransition();
            } else {
                finish();
            }
        }
        // Always reports the failure as handled, so callers do no further handling of their own.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result, for any request code, clears the transition guard set in navigateTo.
        transitionInProgress = false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Fragment fragment = findCurrentFragment();
        // Lets the current component fragment prepare for being unloaded after a configuration
        // change.
        if (fragment instanceof IComponentFragment) {
            ((IComponentFragment) fragment).prepareUnload();
        }
    }

    @Override
    public void showErrorCode(int fragmentId) {
        Fragment fragment = findCurrentFragment();
        // Errors from a fragment that is not the current one are ignored.
        if (fragment != null && fragment.getId() == fragmentId) {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStackImmediate();
            } else {
                if (hasTransitionAnimations()) {
                    supportFinishAfterTransition();
                } else {
                    finish();
                }
            }
        }
    }

    @Override
    protected void onInitialize() {
        // Stored for onOffsetChanged, which does nothing until this has run.
        contentFrame = (FrameLayout) findViewById(R.id.wp_component_frame);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // After a recreation the fragment manager restores the tagged fragment; reusing it keeps a
        // second copy from being built from the intent.
        Fragment currentFragment = manager.findFragmentByTag("fragmentTag");
        if (currentFragment == null) {
            currentFragment = createFragmentFromIntent();
        }

        // A null fragment means the intent was unusable; createFragmentFromIntent has already
        // finished the activity in that case, except when instantiation failed.
        if (currentFragment == null) {
            return;
        }
        if (!currentFragment.isAdded()) {
            transaction.add(R.id.wp_component_frame, currentFragment, "fragmentTag");

        }
        // commitNow applies the add at once when transitions are on; otherwise commit schedules
        // it.
        if (!transaction.isEmpty()) {
            if (hasTransitionAnimations()) {
                transaction.commitNow();
            } else {
                transaction.commit();
            }
        }
    }
    /**
     * The frame that holds the hosted fragment, whose bottom margin tracks the app bar offset.
     */
    private FrameLayout contentFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //Setup enabling the transitions
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);

        //Disable shared element screen overlay, which happens when shared elements overlap the bounds of an ActionBar or StatusBar
        getWindow().setSharedElementsUseOverlay(false);
        // The content transitions feature has to be requested before any content is added to the
        // window, so it comes before super.onCreate.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onOffsetChanged(AppBarLayout offsetLayout, int verticalOffset) {
        super.onOffsetChanged(offsetLayout, verticalOffset);
        //Offset the web frame so we show the whole screen regardless of AppBar positioning.
        if (contentFrame != null && offsetLayout != null) {
            // The frame's bottom margin is set to the app bar height plus its offset. For example,
            // a 56 px bar fully expanded (offset 0) gives a margin of 56, and fully collapsed
            // (offset -56) gives 0.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) contentFrame.getLayoutParams();
            params.setMargins(0, 0, 0, offsetLayout.getMeasuredHeight() + verticalOffset);
            contentFrame.requestLayout();
        }
    }

    @Override
    public boolean canNavigateBack() {
        // Back navigation needs both the base class's permission and appBarEnabled, which
        // setLoading controls.
        return super.canNavigateBack() && appBarEnabled;
    }

    @Override
    public void setProgressVisible(boolean isProgressVisible) {
        // Acts only when the app bar exists, the requested value differs from atTop, and
        // suppressErrors is false. This method sets suppressErrors to true, so it never clears it.
        if (appBarLayout != null && isProgressVisible != atTop && !suppressErrors) {
            suppressErrors = true;
            setFullscreen(true);
            //if value is changing, animate it
            appBarLayout.setExpanded(isProgressVisible, true);
        }
    }

    @Override
    public boolean shouldFinishOnBack() {
        // A component fragment with pending changes makes back finish the activity outright;
        // otherwise the base class decides.
        Fragment fragment = findCurrentFragment();
        if (fragment instanceof IComponentFragment) {
            if (((IComponentFragment) fragment).hasPendingChanges()) {
                return true;
            }
        }
        return super.shouldFinishOnBack();
    }

    @Override
    public void onHostResumed() {
        // The location check on resume runs only when back navigation is allowed.
        if (canNavigateBack()) {
            onResumeLocationCheck();
        }
    }
}
