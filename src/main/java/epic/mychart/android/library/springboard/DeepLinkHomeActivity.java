/*
 * Receives an IDeepLink through an intent extra, runs it through DeepLinkManager on each resume,
 * and then hands off to the main activity. onCreate records the current user index and wraps the
 * serialized link. onResume reacts to the execution result: pending security keeps the link so the
 * next resume retries it, and success clears it so the next resume opens the main activity. The
 * unsupported result shows an alert whose dismissal opens the main activity, and any other result,
 * or no link at all, opens it directly. mDeepLinkLaunched is saved and restored so a recreated
 * activity does not re-read the link, and it also picks the home page overlay type.
 */
package epic.mychart.android.library.springboard;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.enums.WPAPIDeepLinkExecuteResult;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.dialogs.AlertDialogs;
import epic.mychart.android.library.general.DeepLink;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.utilities.PatientAccessUtil;

/**
 * Entry point for an incoming deep link: executes the deep link and then opens the main activity.
 */
public class DeepLinkHomeActivity extends TitledMyChartActivity {
    /**
     * Bundle key under which onSaveContent stores mDeepLinkLaunched and onRestoreContent reads it
     * back.
     */
    private static String launchedStateKey = "DeepLinkMainActivity_launched";

    /**
     * The key for retrieving the IDeepLink serializable in an Intent, if one was set when creating that Intent.
     */
    public static String launchDeepLinkKey = "DeepLinkMainActivity_launchDeepLink";

    private DeepLink mDeepLink;
    /**
     * User index captured in onCreate; launchMainActivity switches back to it before starting the
     * main activity.
     */
    private int mLockMode;
    /**
     * When true, the main activity opens with overlay type NONE instead of the default overlay
     * logic.
     */
    private boolean mDeepLinkLaunched = false;
    /**
     * Set when execution returns ExecutePendingUpdatedSecurity; onCreate strips the AwaitSecurity
     * option from the link when this is true.
     */
    private boolean mAwaitingSecurity = false;

    /**
     * Switches back to the recorded user and launches the main activity.
     */
    private void launchMainActivity() {
        // Clearing the link keeps a later onResume from executing it again.
        mDeepLink = null;
        // Patient access is read before switchUser, so the intent carries the access that was
        // current before switching.
        PatientAccess currentPatientAccess = PatientAccessUtil.getCurrentPatientAccess();
        PatientAccessUtil.switchUser(this, mLockMode);
        Intent intent = MyChartManager.getMainActivityIntentInternal(
                this, mDeepLinkLaunched ? IHomePageComponentAPI.HomepageOverlayType.NONE : IHomePageComponentAPI.HomepageOverlayType.USE_DEFAULT_LOGIC,
                currentPatientAccess);
        startActivity(intent);
        finish();
    }

    /**
     * Redirects to the main activity.
     * @param activity The deep link home activity.
     */
    static void proceedToMainActivity(DeepLinkHomeActivity activity) {
        // Static entry point used by the alert's dismiss callback to reach the private
        // launchMainActivity.
        activity.launchMainActivity();
    }

    /**
     * @see TitledMyChartActivity#getLayoutResId()
     */
    @Override
    protected int getLayoutResId() {
        return R.layout.wp_web_view;
    }

    /**
     * @see TitledMyChartActivity#getRetainedState()
     */
    @Override
    protected Object getRetainedState() {
        return null;
    }

    /**
     * @see TitledMyChartActivity#hasCustomTitleBar()
     */
    @Override
    protected boolean hasCustomTitleBar() {
        return false;
    }

    /**
     * @see TitledMyChartActivity#hasRequiredData()
     */
    @Override
    protected boolean hasRequiredData() {
        return false;
    }

    /**
     * @see TitledMyChartActivity#isContentReady()
     */
    @Override
    protected boolean isContentReady() {
        return false;
    }

    /**
     * @see TitledMyChartActivity#onContentReady()
     */
    @Override
    protected void onContentReady() {
    }

    /**
     * @see TitledMyChartActivity#onInitialize()
     */
    @Override
    protected void onInitialize() {
    }

    /**
     * @see TitledMyChartActivity#onNoContent()
     */
    @Override
    protected void onNoContent() {
    }

    /**
     * @see TitledMyChartActivity#onRestoreContent(Bundle)
     */
    @Override
    protected void onRestoreContent(Bundle savedInstanceState) {
        mDeepLinkLaunched = savedInstanceState.getBoolean(launchedStateKey);
    }

    /**
     * @see TitledMyChartActivity#onRetainedState(Object)
     */
    @Override
    protected boolean onRetainedState(Object retainedState) {
        return false;
    }

    /**
     * @see TitledMyChartActivity#onSaveContent(Bundle)
     */
    @Override
    protected void onSaveContent(Bundle outState) {
        outState.putBoolean(launchedStateKey, mDeepLinkLaunched);
    }

    /**
     * @see TitledMyChartActivity#shouldSetupToolbar()
     */
    @Override
    protected boolean shouldSetupToolbar() {
        return false;
    }

    /**
     * @see TitledMyChartActivity#canNavigateBack() 
     */
    @Override
    public boolean canNavigateBack() {
        return false;
    }

    /**
     * Initializes the activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLockMode = PatientAccessUtil.getCurrentUserIndex();

        Intent intent = getIntent();
        // Once the link has been executed, a recreated activity does not read it from the intent
        // again.
        if (intent != null && !mDeepLinkLaunched) {
            mDeepLink = DeepLink.fromDeepLink((IDeepLink) intent.getSerializableExtra(launchDeepLinkKey));

            if (mAwaitingSecurity && mDeepLink != null) {
                mDeepLink.getOptions2().remove(DeepLinkOption.AwaitSecurity);
            }
        }
    }

    /**
     * @see TitledMyChartActivity#onPointerCaptureChanged(boolean)
     */
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Resumes any deep link execution as necessary.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mDeepLink != null) {
            // Execution is attempted on every resume while mDeepLink is set, so a pending-security
            // result is retried on the next resume.
            WPAPIDeepLinkExecuteResult result = DeepLinkManager.executeDeepLink(this, mDeepLink);
            if (result == WPAPIDeepLinkExecuteResult.ExecutePendingUpdatedSecurity) {
                mAwaitingSecurity = true;
            } else if (result == WPAPIDeepLinkExecuteResult.ExecuteSuccess) {
                mDeepLinkLaunched = true;
                // The main activity is not opened here; the next onResume finds no link and opens
                // it then.
                mDeepLink = null;
            } else if (result == WPAPIDeepLinkExecuteResult.ExecuteFailedH2GUnsupported) {
                mDeepLink.getOptions2().remove(DeepLinkOption.SuppressH2GUnsupportedAlert);

                DeepLinkManager.showH2GUnsupportedAlert(this, mDeepLink, new AlertDialogs.SingleButtonCallback() {
                    @Override
                    public void onPositiveClick(DialogInterface dialog, int which) {
                    }

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Only dismissal of the alert moves on to the main activity; the positive
                        // click itself does nothing.
                        DeepLinkHomeActivity.proceedToMainActivity(DeepLinkHomeActivity.this);
                    }

                });
            } else {
                launchMainActivity();
            }
        } else {
            launchMainActivity();
        }
    }
}
