/*
 * Hosts two-factor enrollment. onCreate reads the user context and two-factor information from the
 * launching intent, tints the status bar from the organization theme and shows a
 * TwoFactorEnrollmentFragment as the root screen. Fragments move through navigateTo and
 * pushFragment, which can stack a drill-down, reset the stack with a replacement or show a dialog.
 * Back pops stacked steps, and with none left it calls finishTwoFactor as a user cancel, which
 * broadcasts the outcome, sets it as the activity result and finishes.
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
import com.brivitra.patientengagement.authentication.fragments.TwoFactorEnrollmentFragment;
import com.brivitra.patientengagement.authentication.interfaces.IAuthenticationHost;
import com.brivitra.patientengagement.authentication.models.TwoFactorInformation;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.midlogin.MidLoginActivity;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

public class TwoFactorEnrollmentActivity extends MidLoginActivity implements IComponentHost, IAuthenticationHost {

    /**
     * Created enabled; once onCreate registers it, back no longer finishes the activity directly.
     */
    private final OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            // With an empty back stack, for example on the root screen or right after a
            // REPLACEMENT, back cancels the workflow; otherwise it undoes the latest drill-down.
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
        // Nothing happens for a null fragment.
        if (fragment == null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // An already added fragment leaves the transaction empty, so the isEmpty check below skips
        // the commit. Otherwise replace puts it in the single frame in place of the current
        // screen.
        if (!fragment.isAdded()) {
            transaction.replace(R.id.wp_fragment_frame, fragment);
            transaction.setTransition(4097);
            // Only entries added here can be popped by the back callback.
            if (addToBackStack) {
                transaction.addToBackStack(null);
            }
        }
        if (!transaction.isEmpty()) {
            transaction.commit();
        }
    }

    /**
     * Keys and extra types match what onCreate reads back: a Parcelable UserContext and a
     * Serializable TwoFactorInformation.
     */
    public static Intent createIntent(Context context, UserContext userContext, TwoFactorInformation twoFactorInformation) {
        Intent intent = new Intent(context, TwoFactorEnrollmentActivity.class);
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
     * Terminates two factor activities and sends a broadcast informing if the workflow was completed and if it was
     * cancelled by the user.
     * @param complete Whether the current two factor workflow is complete based on user action.
     * @param userCancelled Whether user cancelled the workflow.
     */
    @Override
    public void finishTwoFactor(boolean complete, boolean userCancelled) {
        // Broadcast receivers and the activity that started this one for a result get the same
        // intent and extras.
        Intent intent = new Intent("com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_TWO_FACTOR_COMPLETE");
        intent.putExtra("IAuthenticationComponentAPI#EXTRA_TWO_FACTOR_WORKFLOW_COMPLETE", complete);
        intent.putExtra("IAuthenticationComponentAPI#EXTRA_TWO_FACTOR_USER_CANCELED", userCancelled);
        BroadcastManager.sendBroadcast(this, intent);

        // Result 10000 marks completion, and 0 marks every other outcome, including the back-press
        // cancel.
        if (complete) {
            setResult(10000, intent);
        } else {
            setResult(0, intent);
        }
        finish();
    }

    @Override
    public void pushFragment(Fragment fragment, NavigationType transitionType) {
        // Types without a case here are ignored.
        switch (transitionType) {
            case REPLACEMENT:
                // Clear the whole back stack before showing the replacement
                getSupportFragmentManager().popBackStack(null, 1);
                // Added without a back-stack entry, the replacement becomes the new root, so a
                // later back press finishes the workflow instead of returning to earlier screens.
                addFragment(fragment, false);
                break;
            case DRILLDOWN:
                // Stacked, so back returns to the screen it replaced.
                addFragment(fragment, true);
                break;
            case ALERT:
                // A fragment sent as ALERT that is not a DialogFragment is dropped.
                if (fragment instanceof DialogFragment) {
                    DialogFragment alertFragment = (DialogFragment) fragment;
                    alertFragment.show(getSupportFragmentManager(), "");
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        UserContext userContext = intent.getParcelableExtra("userContext");
        TwoFactorInformation twoFactorInformation = (TwoFactorInformation) intent.getSerializableExtra("twoFactorInformation");
        // Missing intent data stops setup before the layout, back callback and root fragment
        // exist.
        if (userContext == null || twoFactorInformation == null) {
            return;
        }

        // The status bar is themed only when an organization and its theme are both set.
        if (userContext.getOrganization() != null && userContext.getOrganization().getTheme() != null) {
            IPETheme theme = userContext.getOrganization().getTheme();
            getWindow().setStatusBarColor(theme.getBrandedColor(this, IPETheme.BrandedColor.TINT_COLOR));
        }

        setContentView(R.layout.wp_two_factor_enrollment_activity);

        // The callback is registered on every creation, including after a recreation.
        getOnBackPressedDispatcher().addCallback(backPressedCallback);

        // On recreation the restored fragment manager already holds the screens and back stack, so
        // the root is added only on first creation.
        if (savedInstanceState != null) {
            return;
        }

        // The root is not back-stacked, so back on it cancels enrollment.
        addFragment(TwoFactorEnrollmentFragment.newInstance(userContext, twoFactorInformation), false);
    }
}
