/*
 * Hosts the patient's medication list. At start-up it chooses between a web page fragment and a
 * native MedicationsFragment, and places the choice under a single tag in the layout's constraint
 * container; later lookups by that tag drive back handling, error exits and page reloads. A
 * broadcast receiver registered in onInitialize(Bundle) and removed in onDestroy reloads the web
 * page when a medications refill or a community connection update is announced. That includes the
 * refill broadcast MedicationsWebViewManager sends when its fragment closes. Static helpers build
 * the launching intents, carrying the refill mode and prescription id extras that onInitialize
 * reads back.
 */
package epic.mychart.android.library.medications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Pair;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.core.component.IComponentFragment;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastGlobalsKt;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.google.android.material.appbar.AppBarLayout;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.models.BaseAlert;
import epic.mychart.android.library.alerts.models.RxRefillsDueAlert;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.SessionState;

import java.util.ArrayList;
import java.util.List;

/**
 * An activity for displaying a WebView of a patients medications
 */
public class MedicationsActivity extends TitledMyChartActivity implements IComponentHost {

    /**
     * Tag under which the one content fragment is added; every lookup in this class uses it, so
     * after recreation the existing fragment is found instead of a second one being added.
     */
    private static final String MED_ACTIVITY_FRAGMENT_TAG = "MED_ACTIVITY_FRAGMENT_TAG";
    /**
     * Found in onInitialize(); its bottom margin follows the app bar offset in onOffsetChanged.
     */
    private ConstraintLayout mMedsConstraintLayout;

    @Override
    protected void onInitialize() {
        setTitle(BaseFeatureType.MEDICATIONS_LIST.getName(this));
        mMedsConstraintLayout = findViewById(R.id.wp_med_activity_constraint_layout);
    }

    @Override
    protected boolean onRetainedState(Object previousState) {
        return false;
    }

    @Override
    protected Object getRetainedState() {
        return null;
    }

    @Override
    public void onInitialize(Bundle savedInstanceState) {
        super.onInitialize(savedInstanceState);
        FragmentManager manager = getSupportFragmentManager();
        // Non-null after recreation, when the fragment manager has restored the earlier fragment;
        // the instanceof checks below then skip adding another.
        Fragment medsFragment = manager.findFragmentByTag(MED_ACTIVITY_FRAGMENT_TAG);

        // When web medications are enabled but cannot be loaded, no fragment is added at all.
        if (SessionState.isWebMedicationsEnabled()) {
            if (SessionState.canLoadWebMedications()) {
                String widgetMode = getIntent().getStringExtra("MED_REFILL_MODE");
                String rxId = getIntent().getStringExtra("MED_REFILL_RXID");

                // The prescription id is always passed, and it is null when the extra is absent.
                // rx=1 is added only for the mode medrefill, compared ignoring case, so the
                // default medslist mode from getRefillIntent does not add it.
                List<Parameter> args = new ArrayList<>();
                args.add(new Parameter("selectedPrescriptionIDs", rxId));
                if ("medrefill".equalsIgnoreCase(widgetMode)) {
                    args.add(new Parameter("rx", "1"));
                }

                if (!(medsFragment instanceof MyChartWebViewFragment)) {
                    FragmentTransaction transaction = manager.beginTransaction();

                    UserContext userContext = ContextProvider.get().getUserContext(SessionState.getOrganization(), SessionState.getUser());
                    PatientContext patientContext = ContextProvider.get().getPatientContext(SessionState.getOrganization(), SessionState.getUser(), SessionState.getPatient(SessionState.getCurrentPatientIndex()));
                    // Without a user context nothing is added and the container stays empty; the
                    // patient context is passed as it is, even when null.
                    if (userContext != null) {
                        // Links inside the page are routed through a MedicationsWebViewManager,
                        // and no title is given.
                        MyChartWebViewFragment webViewFragment = MyChartWebViewFragment.newInstance(
                                new MyChartWebArgs(userContext, patientContext, "medslist", args),
                                new MedicationsWebViewManager(),
                                null, MyChartWebViewFragment.ButtonStyle.CLOSE);
                        transaction.add(R.id.wp_med_activity_constraint_layout, webViewFragment, MED_ACTIVITY_FRAGMENT_TAG);
                        transaction.commit();
                    }
                }
            }
        } else {
            if (!(medsFragment instanceof MedicationsFragment)) {
                FragmentTransaction transaction = manager.beginTransaction();
                MedicationsFragment fragment = MedicationsFragment.newInstance();
                transaction.add(R.id.wp_med_activity_constraint_layout, fragment, MED_ACTIVITY_FRAGMENT_TAG);
                transaction.commit();
            }
        }
        // One receiver covers both refill and connection updates; onDestroy unregisters the same
        // instance.
        BroadcastManager.registerReceiver(this, refillReceiver, createRefreshFilter());
    }

    @Override
    public void onNoContent() {

    }

    @Override
    public void showMessage(String message) {

    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        super.onOffsetChanged(appBarLayout, verticalOffset);
        //Set the constraint layout's bottom margin to appBarLayout.getMeasuredHeight() + verticalOffset
        if (mMedsConstraintLayout != null && appBarLayout != null) {
            // Example: with a 168-pixel app bar, a verticalOffset of 0 (fully expanded) gives a
            // bottom margin of 168, and -168 (fully collapsed) gives 0.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mMedsConstraintLayout.getLayoutParams();
            params.setMargins(0, 0, 0, appBarLayout.getMeasuredHeight() + verticalOffset);
            mMedsConstraintLayout.requestLayout();
        }
    }

    @Override
    public boolean shouldFinishOnBack() {
        // A fragment with pending changes returns true at once, leaving the back stack untouched
        // and skipping the exit hook.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(MED_ACTIVITY_FRAGMENT_TAG);
        if (fragment instanceof IComponentFragment) {
            if (((IComponentFragment) fragment).hasPendingChanges()) {
                return true;
            }
        }

        // At the root of the back stack, let the base class handle back.
        if (this.getSupportFragmentManager().getBackStackEntryCount() == 0) {
            // SessionState is told the medications screen is being left before the base class
            // decides on finishing.
            SessionState.onMedicationsExit();
            return super.shouldFinishOnBack();
        } else {
            // Deeper in the stack, back pops only one entry and reports it handled.
            this.getSupportFragmentManager().popBackStack();
            return true;
        }
    }

    @Override
    public void setProgressVisible(boolean visible) {
        // Acts only when the requested state differs from atTop and suppressErrors is unset.
        // suppressErrors is set first, so later calls skip this block until that flag is cleared.
        if (appBarLayout != null && visible != atTop && !suppressErrors) {
            suppressErrors = true;
            setFullscreen(true);
            appBarLayout.setExpanded(visible, true);
        }
    }

    @Override
    public boolean handleServiceFailure(WebServiceFailedException exception) {
        return false;
    }

    @Override
    public void showErrorCode(int errorCode) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(MED_ACTIVITY_FRAGMENT_TAG);
        // Acts only when errorCode equals the tagged fragment's id. It then leaves one back-stack
        // level or, at the root, exits medications and finishes the activity.
        if (fragment != null && fragment.getId() == errorCode) {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
            } else {
                SessionState.onMedicationsExit();
                finish();
            }
        }
    }

    @Override
    public void pushFragment(Fragment fragment, NavigationType navigationType) {
        // Only NEW_WORKFLOW is handled, by starting a ComponentActivity that hosts the fragment;
        // every other navigation type is ignored.
        switch (navigationType) {
            case NEW_WORKFLOW:
                this.startActivity(ComponentActivity.createIntent(this, fragment));
                break;
            default:
                break;
        }
    }

    @Override
    public void navigateTo(Fragment fragment, NavigationType navigationType, Pair... tags) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration at the end of onInitialize(Bundle).
        BroadcastManager.unregisterReceiver(this, refillReceiver);
    }

    @Override
    public boolean shouldRetryServiceError(WebServiceFailedException e) {
        return false;
    }

    @Override
    public boolean isRemoteOrganizationSupported() {
        // Follows the same flag that chose the web fragment in onInitialize(Bundle).
        return SessionState.isWebMedicationsEnabled();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.wp_med_activity;
    }

    @Override
    protected boolean hasRequiredData() {
        return true;
    }

    @Override
    protected boolean isContentReady() {
        return false;
    }

    @Override
    protected void onContentReady() {

    }

    @Override
    protected void onSaveContent(Bundle outState) {

    }

    @Override
    protected void onRestoreContent(Bundle savedInstanceState) {

    }

    @Override
    public void setLoading(boolean loading) {

    }

    /**
     * Will return the correct intent to show the medications for the current user, or null if the medications are
     * not applicable
     * @param context a valid context
     * @return the correct intent to show the medications for the current user, or null if the user is not allowed to
     * see the medications
     */
    public static Intent getMedicationsIntent(Context context, int orgIndex) {
        // Gated by the MEDSREVIEW feature for the given index; callers must handle the null
        // result.
        if (!SessionState.isFeatureAvailable("MEDSREVIEW", orgIndex)) {
            return null;
        }
        return new Intent(context, MedicationsActivity.class);
    }

    /**
     * Package-level entry to the private refreshWebFragment, used by refillReceiver.
     */
    static void reloadFragment(MedicationsActivity medicationsActivity) {
        medicationsActivity.refreshWebFragment();
    }

    public static Intent getRefillIntent(Context context, BaseAlert baseAlert) {
        // The alert's patient index is what getMedicationsIntent receives as its orgIndex
        // argument.
        Intent medicationsIntent = getMedicationsIntent(context, baseAlert.getPatientIndex());
        if (medicationsIntent != null) {
            // The prescription id extra is added only for a refills-due alert while refill
            // selection is enabled; otherwise onInitialize reads a null id.
            if (SessionState.isRefillSelectionEnabled() && baseAlert instanceof RxRefillsDueAlert) {
                medicationsIntent.putExtra("MED_REFILL_RXID", ((RxRefillsDueAlert) baseAlert).getRxId());
            }
            // The mode defaults to medslist, which onInitialize does not treat as a refill.
            medicationsIntent.putExtra("MED_REFILL_MODE", "medslist");
        }
        return medicationsIntent;
    }

    public static Intent getRefillIntentWithMode(Context context, BaseAlert baseAlert, String mode) {
        // Returns null when getRefillIntent does. Otherwise the given mode replaces medslist, so
        // passing medrefill makes onInitialize add rx=1.
        Intent refillIntent = getRefillIntent(context, baseAlert);
        if (refillIntent != null) {
            refillIntent.putExtra("MED_REFILL_MODE", mode);
        }
        return refillIntent;
    }

    private void refreshWebFragment() {
        Fragment fragment = this.getSupportFragmentManager().findFragmentByTag(MED_ACTIVITY_FRAGMENT_TAG);
        // A native MedicationsFragment, or no fragment at all, is left as it is.
        if (fragment instanceof MyChartWebViewFragment) {
            ((MyChartWebViewFragment) fragment).reloadPage();
        }
    }

    private final BroadcastReceiver refillReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both actions trigger the same reload; any other action is ignored.
            switch (BroadcastGlobalsKt.getBroadcastAction(intent)) {
                case "epic.mychart.android.library.broadcast.CommunityUtil#ACTION_COMMUNITY_MEDICATIONS_REFILL":
                    reloadFragment(MedicationsActivity.this);
                    break;
                case "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_COMMUNITY_CONNECTION_UPDATE":
                    reloadFragment(MedicationsActivity.this);
                    break;
            }
        }
    };

    private IntentFilter createRefreshFilter() {
        // Lists the same two actions the receiver switches on, so a new action has to be added in
        // both places.
        List<String> actions = new ArrayList<>();
        actions.add("epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_COMMUNITY_CONNECTION_UPDATE");
        actions.add("epic.mychart.android.library.broadcast.CommunityUtil#ACTION_COMMUNITY_MEDICATIONS_REFILL");
        return BroadcastGlobalsKt.createIntentFilter(actions);
    }
}
