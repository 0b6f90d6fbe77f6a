/*
 * Hosts the login two-factor workflow. onCreate reads the user context and two-factor information
 * that createIntent put into the launching intent, tints the status bar from the organization
 * theme, and shows the fragment that TwoFactorFragmentFactory builds for the LOGIN workflow as the
 * root screen. Fragments then navigate through navigateTo and pushFragment: drill-downs go onto
 * the back stack and alerts are shown as dialogs. Back pops those steps, and once none are left it
 * ends the workflow as user-cancelled through finishTwoFactor, which broadcasts the outcome,
 * returns it as the activity result and finishes.
 */
package com.brivitra.patientengagement.authentication.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow;
import com.brivitra.patientengagement.authentication.interfaces.IAuthenticationHost;
import com.brivitra.patientengagement.authentication.models.TwoFactorInformation;
import com.brivitra.patientengagement.authentication.utilities.TwoFactorFragmentFactory;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.midlogin.MidLoginActivity;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

public class TwoFactorAuthenticationActivity extends MidLoginActivity implements IComponentHost, IAuthenticationHost {
    /**
     * Created enabled, so once onCreate registers it, back presses come here instead of the
     * default finish.
     */
    private final OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            // Back only ends the workflow when no fragment transaction is left on the back stack;
            // otherwise it pops one step.
            if (getSupportFragmentManager().getBackStackEntryCount() <= 0) {
                finishTwoFactor(false, true);
            } else {
                getSupportFragmentManager().popBackStack();
            }
        }
    };

    /**
     * This adds the given fragment to the activity's fragment manager.
     *
     * @param fragment      The fragment to add.
     * @param addToBackStack Whether or not the added view should be added to the back stack.
     */
    private void addFragment(Fragment fragment, boolean addToBackStack) {
        // Null input is ignored and the current screen stays in place.
        if (fragment == null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // An already added fragment is not replaced again; the transaction then stays empty and
        // nothing is committed. replace swaps out whatever fragment holds the frame, so the frame
        // shows one screen at a time.
        if (!fragment.isAdded()) {
            transaction.replace(R.id.wp_fragment_frame, fragment);
            transaction.setTransition(4097);
            // Only back-stacked transactions can be undone by the back callback's popBackStack.
            // The root fragment from onCreate passes false, so back on it finishes the workflow.
            if (addToBackStack) {
                transaction.addToBackStack(null);
            }
        }
        // Committing only non-empty transactions avoids a no-op commit when the fragment was
        // already added.
        if (!transaction.isEmpty()) {
            transaction.commit();
        }
    }

    /**
     * The extra keys must match the ones onCreate reads. userContext is read back as a Parcelable
     * and twoFactorInformation as a Serializable, so both must be put in those forms.
     */
    public static Intent createIntent(Context context, UserContext userContext, TwoFactorInformation twoFactorInformation) {
        Intent intent = new Intent(context, TwoFactorAuthenticationActivity.class);
        intent.putExtra("userContext", userContext);
        intent.putExtra("twoFactorInformation", twoFactorInformation);
        return intent;
    }

    @Override
    public boolean handleServiceFailure(WebServiceFailedException exception) {
        return false;
    }

    @Override
    public void setLoading(boolean isLoading) {

    }

    @Override
    public void showMessage(String message) {

    }

    @Override
    public boolean shouldRetryServiceError(WebServiceFailedException exception) {
        return false;
    }

    @Override
    public void showErrorCode(int errorCode) {

    }

    @Override
    public void navigateTo(Fragment fragment, NavigationType navigationType, Pair[] pairs) {
        pushFragment(fragment, navigationType);
    }

    /**
     * Reports busy once the fragment manager has saved its state, because a transaction committed
     * after that point throws IllegalStateException.
     */
    @Override
    public boolean isHostBusy() {
        return getSupportFragmentManager().isStateSaved();
    }

    /**
     * Terminates two factor activities and sends a broadcast informing if the workflow was completed and if it was
     * cancelled by the user.
     * @param complete Whether the current two factor workflow is complete based on user action.
     * @param userCancelled Whether user cancelled the workflow.
     */
    @Override
    public void finishTwoFactor(boolean complete, boolean userCancelled) {
        // The same intent is both broadcast and set as the activity result, so receivers and the
        // launching activity read identical complete and cancelled extras.
        Intent intent = new Intent("com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_TWO_FACTOR_COMPLETE");
        intent.putExtra("IAuthenticationComponentAPI#EXTRA_TWO_FACTOR_WORKFLOW_COMPLETE", complete);
        intent.putExtra("IAuthenticationComponentAPI#EXTRA_TWO_FACTOR_USER_CANCELED", userCancelled);
        BroadcastManager.sendBroadcast(this, intent);

        // A completed workflow returns result code 10000; anything else, including the cancel from
        // the back callback, returns 0.
        if (complete) {
            setResult(10000, intent);
        } else {
            setResult(0, intent);
        }
        // finish runs after setResult, so the caller receives the result set above.
        finish();
    }

    @Override
    public void pushFragment(Fragment fragment, NavigationType transitionType) {
        // DRILLDOWN stacks the new screen so back returns to the previous one. ALERT shows the
        // fragment as a dialog only when it is a DialogFragment, and otherwise shows nothing.
        switch (transitionType) {
            case DRILLDOWN:
                addFragment(fragment, true);
                break;
            case ALERT:
                if (fragment instanceof DialogFragment) {
                    DialogFragment alertFragment = (DialogFragment) fragment;
                    alertFragment.show(getSupportFragmentManager(), "");
                }
                break;
            case REPLACEMENT:
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Without the intent or either extra, the method returns before any layout, back callback
        // or fragment is set, so launches should go through createIntent.
        if (intent == null) {
            return;
        }

        UserContext userContext = intent.getParcelableExtra("userContext");
        TwoFactorInformation twoFactorInformation = (TwoFactorInformation) intent.getSerializableExtra("twoFactorInformation");
        if (userContext == null || twoFactorInformation == null) {
            return;
        }

        // The status bar keeps its default color unless both an organization and its theme are
        // present.
        if (userContext.getOrganization() != null && userContext.getOrganization().getTheme() != null) {
            IPETheme theme = userContext.getOrganization().getTheme();
            getWindow().setStatusBarColor(theme.getBrandedColor(this, IPETheme.BrandedColor.TINT_COLOR));
        }

        setContentView(R.layout.wp_two_factor_authentication_activity);

        // The back callback is registered on every creation, including after a recreation.
        getOnBackPressedDispatcher().addCallback(backPressedCallback);

        // After recreation the fragment manager restores the previous fragments and back stack
        // itself, and adding the root again would replace the restored screen.
        if (savedInstanceState != null) {
            return;
        }

        // The root fragment is not back-stacked, so back from it ends the workflow as cancelled.
        addFragment(TwoFactorFragmentFactory.createFragment(userContext, TwoFactorWorkflow.LOGIN, twoFactorInformation), false);
    }
}
