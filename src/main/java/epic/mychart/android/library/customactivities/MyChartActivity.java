/*
 * Holds what every screen shares: the content lifecycle hooks, the toolbar and app bar, back and
 * menu handling, progress and message dialogs, the ViewActionHandler calls from hosted fragments,
 * and runtime permission requests. onCreate sets the back callback, the layout, the toolbar and
 * the intent extras before onInitialize(Bundle). onPostCreate runs the no-argument onInitialize
 * and the setup hooks, restores the retained or saved state, then calls loadContent. Later resumes
 * may call loadContent again. Most hooks do nothing by default, so a subclass overrides only what
 * it needs.
 */
package epic.mychart.android.library.customactivities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.brivitra.patientengagement.core.deeplink.IRemoteOrganizationSupport;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.google.android.material.appbar.AppBarLayout;

import epic.mychart.android.library.R;
import epic.mychart.android.library.custominterfaces.ViewActionHandler;
import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.dialogs.LoadingDialogBuilder;
import epic.mychart.android.library.fragments.HostedFragment;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.timer.IdleTimeoutManager;
import epic.mychart.android.library.utilities.PermissionUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StreamUtils;

/**
 * The base of the library's screens. It sets the content view from {@link #getLayoutResId()},
 * then, once the subclass has finished onCreate, runs the content lifecycle: onInitialize, the
 * retained or saved state, and {@link #loadContent()}, which shows content that is ready or asks
 * for it with {@link #onNoContent()}.
 */
public abstract class MyChartActivity extends AppCompatActivity implements AppBarLayout.OnOffsetChangedListener, IRemoteOrganizationSupport, ViewActionHandler {

    /**
     * Null until setupToolbarAndTitle runs, and still null then when the layout has no such view;
     * the code here checks for null before each use.
     */
    protected AppBarLayout appBarLayout;
    protected Toolbar toolbar;
    protected ActionBar actionBar;
    protected View titleContainer;
    /**
     * Whether the app bar is fully expanded.
     */
    protected boolean atTop = true;
    /**
     * Set once a subclass has collapsed or expanded the app bar by itself, so that it is done only once.
     */
    protected boolean suppressErrors = false;
    /**
     * Registered in onCreate and enabled from then on; onCreate shows how it passes back presses
     * on.
     */
    protected OnBackPressedCallback backPressedCallback;

    /**
     * Tracks at most one loading dialog, because showProgressDialog closes the old one first.
     */
    private AlertDialog progressDialog;
    /** The callback of the permission request under way (one at a time). */
    private PermissionUtil.PermissionCallback permissionCallback;
    /**
     * Registered as a field initializer because result launchers must be registered before the
     * activity is started.
     */
    private final ActivityResultLauncher<String[]> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onPermissionsResult);
    /**
     * Lets onResume skip the first resume.
     */
    private boolean resumedOnce = false;

    //region Content lifecycle
    protected abstract int getLayoutResId();

    /**
     * Runs at the end of onCreate, after the layout, the toolbar and the intent extras are set.
     */
    protected void onInitialize(Bundle savedInstanceState) {
    }

    /**
     * Runs first in onPostCreate, once the subclass's onCreate is done.
     */
    protected void onInitialize() {
    }

    /**
     * @return Whether the state kept across a configuration change restored the content.
     */
    protected boolean onRetainedState(Object retainedState) {
        return false;
    }

    /**
     * @return The state to keep across a configuration change.
     */
    protected Object getRetainedState() {
        return null;
    }

    protected void onRestoreContent(Bundle savedInstanceState) {
    }

    protected void onSaveContent(Bundle outState) {
    }

    protected void onRestoreState(Bundle savedInstanceState) {
    }

    protected void onSaveState(Bundle outState) {
    }

    /**
     * Together with isContentReady, this decides what loadContent does. Both default to false, so
     * by default loadContent only calls onNoContent.
     */
    protected boolean hasRequiredData() {
        return false;
    }

    protected boolean isContentReady() {
        return false;
    }

    protected void onContentReady() {
    }

    /**
     * Expected to fetch the data and then show it, because loadContent does not call
     * onContentReady afterwards.
     */
    protected void onNoContent() {
    }

    protected void handleBundle(Bundle extras) {
    }

    protected void onAfterSetup() {
    }

    protected void onBeforeContentSet() {
    }

    protected void setUpFragment() {
    }

    protected void onAfterContentSet() {
    }

    protected Object getFragmentState() {
        return null;
    }

    protected boolean isFragmentReady(Object fragmentState) {
        return false;
    }

    /**
     * Shows the content if its data is there and it is not shown yet; otherwise asks for the data.
     */
    protected void loadContent() {
        // For example, data that is present but not shown calls onContentReady, and data that is
        // present and shown does nothing. With no data, onNoContent runs even if something is
        // already shown.
        if (hasRequiredData()) {
            if (!isContentReady()) {
                onContentReady();
            }
        } else {
            onNoContent();
        }
    }

    protected boolean isRefreshEnabled() {
        return true;
    }

    /**
     * By default, refreshing and reloading on resume both follow isRefreshEnabled, which is true,
     * so each resume after the first calls loadContent.
     */
    protected boolean shouldRefreshOnResume() {
        return isRefreshEnabled();
    }

    /**
     * @return Whether {@link #loadContent()} runs again when the screen comes back.
     */
    protected boolean shouldReloadOnResume() {
        return shouldRefreshOnResume();
    }
    //endregion

    //region Title bar
    protected boolean hasCustomTitleBar() {
        return false;
    }

    protected boolean shouldSetupToolbar() {
        return false;
    }

    protected boolean shouldShowTitle() {
        return true;
    }

    protected boolean shouldShowHeader() {
        return true;
    }

    protected boolean isPatientAccessMode() {
        return false;
    }

    protected boolean isPatientlessMode() {
        return false;
    }

    protected boolean shouldPrefixRefusalTitle() {
        return true;
    }

    protected boolean isCloseButtonEnabled() {
        return false;
    }

    /**
     * Finds the app bar and toolbar of the layout and makes the toolbar the action bar.
     */
    protected void setupToolbarAndTitle() {
        appBarLayout = findViewById(R.id.appBarLayout);
        toolbar = findViewById(R.id.toolbar);
        titleContainer = findViewById(R.id.wp_title_container);
        if (appBarLayout != null) {
            // Removed first, so calling this again does not register the listener twice.
            appBarLayout.removeOnOffsetChangedListener(this);
            appBarLayout.addOnOffsetChangedListener(this);
        }
        if (toolbar != null) {
            // Without a toolbar in the layout, getSupportActionBar returns whatever action bar the
            // theme provides, which may be none.
            setSupportActionBar(toolbar);
        }
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(shouldShowTitle());
            // The up button shows when going back is allowed or a close button is wanted, and
            // onOptionsItemSelected treats it as back.
            actionBar.setDisplayHomeAsUpEnabled(canNavigateBack() || isCloseButtonEnabled());
        }
        // Without a current theme, the toolbar keeps the layout's colors.
        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null) {
            setupActionBar(theme);
        }
    }

    /**
     * Colors the toolbar with the theme's bar colors.
     */
    protected void setupActionBar(IPETheme theme) {
        if (toolbar != null) {
            toolbar.setBackgroundColor(theme.getBrandedColor(this, IPETheme.BrandedColor.BAR_TINT_COLOR));
            toolbar.setTitleTextColor(theme.getBrandedColor(this, IPETheme.BrandedColor.BAR_TEXT_COLOR));
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        onAppBarOffsetChanged(appBarLayout, verticalOffset);
    }

    /**
     * The app bar moved; subclasses adjust their content to it. The screen is at the top when the
     * bar is fully shown.
     */
    public void onAppBarOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // verticalOffset is 0 when the bar is fully expanded and negative as it collapses, so any
        // collapse of the bar clears atTop.
        atTop = verticalOffset == 0;
    }
    //endregion

    //region Navigation
    /**
     * @return Whether the up button is shown.
     */
    public boolean canNavigateBack() {
        return true;
    }

    /**
     * @return True if this screen has handled the back press itself, false to go back as usual.
     */
    public boolean shouldFinishOnBack() {
        return false;
    }

    protected boolean isStandardWebView() {
        return true;
    }

    /**
     * @return Whether logout and organization switch are done here rather than passed to
     * {@link #onUnhandledMenuItem(MenuItem)}.
     */
    protected boolean shouldHandleMenuLocally() {
        return isStandardWebView();
    }

    protected void onUnhandledMenuItem(MenuItem item) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Goes through the dispatcher, so backPressedCallback and shouldFinishOnBack apply to
            // the up button too.
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        // Both menu items are always consumed here, whether they are handled locally or passed on.
        if (id == R.id.myc_postloginmenu_logout || id == R.id.LoginMenu_ServerSelect) {
            if (!shouldHandleMenuLocally()) {
                onUnhandledMenuItem(item);
            } else if (id == R.id.myc_postloginmenu_logout) {
                logout();
            } else {
                switchOrganization();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void logout() {
        StreamUtils.logout(this, false, false);
    }

    public void switchOrganization() {
        StreamUtils.logout(this, false, false);
    }

    /**
     * Gives the result of an activity started for a result to {@link #onActivityResultHandled}.
     */
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
        onActivityResultHandled(requestCode, resultCode, data);
    }

    protected void onActivityResultHandled(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Lets the appointment arrival monitoring check the patient's location.
     */
    protected void onResumeLocationCheck() {
        // Monitoring resumes only while an authenticate response is held in the session.
        if (Session.getAuthenticateResponse() != null) {
            AppointmentLocationManager.resumeMonitoring(this);
        }
    }
    //endregion

    //region Messages and progress
    public void showProgressDialog(String message, String title, boolean cancelable,
                                   DialogInterface.OnCancelListener cancelListener, boolean blocking) {
        // Closes any shown dialog first, so only one dialog is tracked and later dismissed.
        dismissProgressDialog();
        LoadingDialogBuilder builder = new LoadingDialogBuilder(this);
        builder.setMessage(message);
        if (title != null) {
            builder.setTitle(title);
        }
        // A blocking dialog is cancelable only when asked, while a non-blocking one always is, and
        // only non-blocking dialogs close on an outside touch. For example, a blocking dialog with
        // cancelable false cannot be closed by the user at all.
        builder.setCancelable(cancelable || !blocking);
        builder.setOnCancelListener(cancelListener);
        progressDialog = builder.create();
        progressDialog.setCanceledOnTouchOutside(!blocking);
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    /**
     * Shows a message with an OK button; when finishOnDismiss is set, closing it closes the screen.
     */
    public void showErrorMessage(String title, String message, final boolean finishOnDismiss) {
        // A finishing screen gets no dialog, so finishOnDismiss has no effect then.
        if (isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.wp_generic_ok, null)
                .setOnDismissListener(dialog -> {
                    // Any dismissal, whether by OK, back or an outside touch, closes the screen
                    // when asked.
                    if (finishOnDismiss) {
                        finish();
                    }
                });
        if (title != null) {
            builder.setTitle(title);
        }
        builder.show();
    }

    public void showMessage(int messageResId) {
        showErrorMessage(null, getString(messageResId), false);
    }

    public void showWarning(int messageResId) {
        showErrorMessage(getString(R.string.wp_generic_warning), getString(messageResId), false);
    }

    public void showFailureMessage(int messageResId) {
        showErrorMessage(null, getString(messageResId), true);
    }

    public void showFormattedMessage(int messageResId, int titleResId, boolean finishOnDismiss) {
        // A title resource of 0 means no title.
        showErrorMessage(titleResId == 0 ? null : getString(titleResId), getString(messageResId), finishOnDismiss);
    }

    /**
     * Tells the user that a request failed: that the network could not be reached if the request
     * got no response, otherwise that the server had an error.
     */
    public void showNetworkError(boolean noResponse, ServerResponse response, boolean finishOnDismiss) {
        // The response itself is not read here; only noResponse picks between the two generic
        // messages.
        showErrorMessage(null, getString(noResponse ? R.string.wp_generic_networkerror : R.string.wp_generic_servererror), finishOnDismiss);
    }

    public void showServerError(ServerResponse response) {
        // A negative status code counts as no response, and a null response gets the server error
        // message.
        showNetworkError(response != null && response.getStatusCode() < 0, response, false);
    }

    public void handleServerError(ServerResponse response, boolean canDismissActivity) {
        onDeviceLoadFailed(response, canDismissActivity);
    }

    /**
     * Called when a request for this screen failed: tells the user and, if canDismissActivity is
     * set, closes the screen once the message is closed.
     */
    public void onDeviceLoadFailed(ServerResponse response, boolean canDismissActivity) {
        // A failed load ends any loading dialog before the message is shown.
        dismissProgressDialog();
        showNetworkError(response != null && response.getStatusCode() < 0, response, canDismissActivity);
    }

    //region ViewActionHandler: what a hosted fragment asks of its screen
    /** Fragments pass the message first, then the title. */
    @Override
    public void showMessage(String message, String title, boolean finishOnDismiss) {
        showErrorMessage(title, message, finishOnDismiss);
    }

    /** An OK alert from string resources: the message, then the title (0 for none), then format arguments. */
    @Override
    public void sendCommand(int messageResId, int titleResId, boolean finishOnDismiss, Object... formatArgs) {
        // The format arguments fill only the message.
        showErrorMessage(titleResId == 0 ? null : getString(titleResId), getString(messageResId, formatArgs), finishOnDismiss);
    }

    @Override
    public void onRefresh() {
        dismissProgressDialog();
    }

    /** The hosted fragment is done, and so is its screen. */
    @Override
    public void onFragmentSelected(HostedFragment fragment) {
        finish();
    }

    /** A request of a hosted fragment failed; the user is told when displayAlert is set. */
    @Override
    public void onItemChosen(ServerResponse response, boolean displayAlert) {
        // With displayAlert unset, the loading dialog just closes and no message is shown.
        if (displayAlert) {
            onDeviceLoadFailed(response, false);
        } else {
            dismissProgressDialog();
        }
    }

    /** A hosted fragment's loading message: shown in the loading dialog until onRefresh. */
    @Override
    public void onTitleChanged(String title) {
        // The dialog is blocking and not cancelable, so the user waits until onRefresh or a
        // failure dismisses it.
        showProgressDialog(title, null, false, null, true);
    }
    //endregion

    /**
     * Shows a two-button dialog whose answer comes to {@link #onAlertPositiveClicked()},
     * {@link #onAlertNegativeClicked()} or {@link #onAlertCancelled()}. The format arguments fill
     * both texts.
     */
    protected void showOptionsDialog(int titleResId, int messageResId, int positiveResId, int negativeResId, Object... formatArgs) {
        // The cancel listener fires on back or an outside touch, not on either button.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(getString(titleResId, formatArgs))
                .setPositiveButton(positiveResId, (dialog, which) -> onAlertPositiveClicked())
                .setNegativeButton(negativeResId, (dialog, which) -> onAlertNegativeClicked())
                .setOnCancelListener(dialog -> onAlertCancelled());
        // A message resource of 0 gives a dialog with a title and no message.
        if (messageResId != 0) {
            builder.setMessage(getString(messageResId, formatArgs));
        }
        builder.show();
    }

    public void onAlertPositiveClicked() {
    }

    public void onAlertNegativeClicked() {
    }

    protected void onAlertCancelled() {
    }
    //endregion

    //region Activity lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // When shouldFinishOnBack returns true, the press is consumed here. Otherwise this
                // callback turns itself off and re-dispatches, so the next callback or the default
                // back runs. It then turns itself back on for the next press.
                if (!shouldFinishOnBack()) {
                    // Go back as usual: pop the fragment back stack or close the screen.
                    setEnabled(false);
                    getOnBackPressedDispatcher().onBackPressed();
                    setEnabled(true);
                }
            }
        };
        getOnBackPressedDispatcher().addCallback(this, backPressedCallback);

        // A layout id of 0 leaves setting the content view to the subclass.
        int layoutResId = getLayoutResId();
        if (layoutResId != 0) {
            setContentView(layoutResId);
        }
        // Runs after the content view is set, because setupToolbarAndTitle looks up views in it.
        if (shouldSetupToolbar()) {
            setupToolbarAndTitle();
        }
        handleBundle(getIntent() != null ? getIntent().getExtras() : null);
        // Before the screen starts: its onStart may use what this reads (CampaignDetailActivity's campaign).
        onInitialize(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        onInitialize();
        // Set-up ends once the subclass has made its parts in onInitialize.
        onAfterSetup();
        // The setup hooks run in this order on each creation: onBeforeContentSet, then
        // setUpFragment, then onAfterContentSet.
        onBeforeContentSet();
        setUpFragment();
        onAfterContentSet();
        // Retained state wins. When onRetainedState restores from the object kept across a
        // configuration change, the saved bundle is ignored. Otherwise a saved bundle restores the
        // content first, then the state.
        if (!onRetainedState(getLastCustomNonConfigurationInstance()) && savedInstanceState != null) {
            onRestoreContent(savedInstanceState);
            onRestoreState(savedInstanceState);
        }
        // Skipped if one of the hooks above has already called finish.
        if (!isFinishing()) {
            loadContent();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume follows onPostCreate, which has just loaded the content.
        if (resumedOnce && shouldReloadOnResume() && !isFinishing()) {
            loadContent();
        }
        resumedOnce = true;
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Any touch or key press restarts the idle timeout.
        IdleTimeoutManager.resetTimer();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Content is saved before state, in the same order they are restored.
        onSaveContent(outState);
        onSaveState(outState);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Read back through getLastCustomNonConfigurationInstance in onPostCreate.
        return getRetainedState();
    }

    @Override
    protected void onDestroy() {
        // Closes the dialog so it does not outlive the screen, and detaches the offset listener
        // added in setupToolbarAndTitle.
        dismissProgressDialog();
        if (appBarLayout != null) {
            appBarLayout.removeOnOffsetChangedListener(this);
        }
        super.onDestroy();
    }
    //endregion

    /**
     * Asks the system for the permissions and reports the answer to the callback: all granted,
     * some denied, some denied for good (the system will not ask again), or cancelled (no answer).
     */
    public void requestPermissions(String[] permissions, PermissionUtil.PermissionCallback callback) {
        // A new request replaces the callback of a request still under way, and that earlier
        // callback then gets no answer.
        permissionCallback = callback;
        permissionLauncher.launch(permissions);
    }

    private void onPermissionsResult(java.util.Map<String, Boolean> results) {
        PermissionUtil.PermissionCallback callback = permissionCallback;
        // Cleared before calling back, so the callback can start a new request.
        permissionCallback = null;
        if (callback == null) {
            return;
        }
        // An empty or null result is taken as cancelled, with no answer given.
        if (results == null || results.isEmpty()) {
            callback.onCancelled();
            return;
        }
        boolean allGranted = true;
        boolean deniedForGood = false;
        for (java.util.Map.Entry<String, Boolean> result : results.entrySet()) {
            if (!Boolean.TRUE.equals(result.getValue())) {
                allGranted = false;
                // After a denial, shouldShowRequestPermissionRationale returning false means the
                // system will no longer ask.
                if (!shouldShowRequestPermissionRationale(result.getKey())) {
                    deniedForGood = true;
                }
            }
        }
        // One permission denied for good outweighs the rest. For example, camera granted and
        // location denied for good gives onPermanentlyDenied.
        if (allGranted) {
            callback.onGranted();
        } else if (deniedForGood) {
            callback.onPermanentlyDenied();
        } else {
            callback.onDenied();
        }
    }
}
