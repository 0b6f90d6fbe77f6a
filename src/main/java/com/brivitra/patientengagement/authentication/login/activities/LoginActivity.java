/*
 * Hosts the login screen. onCreate reads deep-link and launch flags from the intent, places a
 * single LoginFragment in the frame, checks whether onboarding must run first, and configures the
 * LoginLiveModel with the org and sign-up choices before asking it to load organizations. When
 * onboarding is launched it runs as a result-returning activity, and onActivityResult repeats the
 * check and tells the model the org changed once it passes. setPreselectedOrgId forwards to the
 * fragment, so it has effect only after onCreate has set _loginFragment.
 */
package com.brivitra.patientengagement.authentication.login.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.login.fragments.LoginFragment;
import com.brivitra.patientengagement.authentication.login.models.LoginLiveModel;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI;
import com.brivitra.patientengagement.core.utilities.StringUtils;

/**
 * Activity for login workflow.
 */
public class LoginActivity extends PreloginActivity {

    /**
     * Request code for the onboarding activity; onActivityResult uses it to tell the onboarding
     * result apart from others delivered to this activity.
     */
    private final int ONBOARDING_REQUEST = 1;

    private LoginFragment _loginFragment;
    private LoginLiveModel _loginModel;

    /**
     * Initializes the view and gives data to it
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wp_login_activity);

        // These defaults apply when the activity is started without an intent or without the
        // matching extras.
        boolean autoStartOrgSelection = false;
        boolean signUp = false;
        String preselectedOrgUId = null;
        String orgId = null;
        boolean warnUponSwitching = false;
        boolean shouldShowOrgNotFoundPopup = false;

        Intent intent = getIntent();
        if (intent != null) {
            autoStartOrgSelection = intent.getBooleanExtra("OrgSelectionScreen", false);
            orgId = intent.getStringExtra("OrgSelected");
            signUp = intent.getBooleanExtra("SignUp", false);
            warnUponSwitching = intent.getBooleanExtra("IAuthenticationComponentAPI#EXTRA_WARN_UPON_SWITCHING", false);

            // The presence of the extra, not its value, sets the popup flag; the org ID itself may
            // still be null or blank.
            if (intent.hasExtra("IAuthenticationComponentAPI#EXTRA_ORG_SELECT_ORG_ID")) {
                shouldShowOrgNotFoundPopup = true;
                preselectedOrgUId = intent.getStringExtra("IAuthenticationComponentAPI#EXTRA_ORG_SELECT_ORG_ID");
            }
        }

        // A fragment restored after recreation is kept; addFragment skips one that is added.
        _loginFragment = (LoginFragment) getSupportFragmentManager().findFragmentById(R.id.wp_fragment_frame);
        if (_loginFragment == null) {
            _loginFragment = LoginFragment.getInstance();
        }
        // Passing false keeps this transaction off the back stack.
        addFragment(_loginFragment, false);

        // Runs before the model is set up, so an onboarding activity may be started while the rest
        // of onCreate still configures the login model.
        checkOnboardingAndLaunchIfRequired(shouldShowOrgNotFoundPopup, preselectedOrgUId);
        // The deep-link extra was present but carried no usable org ID, for example an empty
        // string; the fragment is then told to show its org-not-found popup once onboarding
        // completes.
        if (shouldShowOrgNotFoundPopup && StringUtils.isBlank(preselectedOrgUId)) {
            _loginFragment.setShouldShowOrgNotFoundPopupAfterOnboardingCompleted(true);
        }

        // ViewModelProvider returns the same LoginLiveModel across configuration changes for this
        // activity, so after recreation the settings below are applied again to the existing
        // model.
        _loginModel = new ViewModelProvider(this).get(LoginLiveModel.class);

        _loginModel.setAutoStartOrgSelection(autoStartOrgSelection);
        // An explicit OrgSelected extra wins; the deep-link ID fills in only when that is absent
        // or blank, e.g. orgId null and preselected "42" gives orgId "42".
        if (!StringUtils.isBlank(preselectedOrgUId) && StringUtils.isBlank(orgId)) {
            orgId = preselectedOrgUId;
        }

        _loginModel.setAutoStartLogin(this, orgId, signUp);

        _loginModel.setWarnUponSwitching(warnUponSwitching);
        // The org to warn about is recorded only when warnings are on, and it may be null if
        // neither extra supplied an org.
        if (warnUponSwitching) {
            _loginModel.setOrgIdToWarnUponSwitching(orgId);
        }

        // Organizations are requested only after every model setting above has been applied.
        _loginModel.getOrganizations(this);
    }

    /**
     * Null fragments are ignored. A fragment that is already added produces an empty transaction,
     * which is not committed, so a fragment restored after recreation is not replaced.
     */
    private void addFragment(Fragment fragment, boolean addToBackStack) {
        if (fragment == null) {
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (!fragment.isAdded()) {
            transaction.replace(R.id.wp_fragment_frame, fragment);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

            if (addToBackStack) {
                transaction.addToBackStack(null);
            }
        }

        if (!transaction.isEmpty()) {
            transaction.commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ONBOARDING_REQUEST) {
            // Onboarding is checked again for every result code, including cancellation; passing
            // false means no deep-link extras are attached if onboarding is launched again.
            boolean onboardingCompleted = checkOnboardingAndLaunchIfRequired(false, "");
            if (onboardingCompleted) {
                _loginModel.notifyOrgChanged();
            }
        }
    }

    /**
     * Checks if onboarding is required and launches prelogin activity if necessary
     * @param fromOrgSelectDeeplink Boolean value indicating whether this call originated from a deep link.
     * @param deeplinkOrgId If fromOrgSelectDeeplink is set to true, this value should be the org ID found in the deep link.
     * @return false if the prelogin activity was launched or the component APIs are unavailable, true otherwise
     */
    private boolean checkOnboardingAndLaunchIfRequired(boolean fromOrgSelectDeeplink, final String deeplinkOrgId) {
        // Either API may be unavailable, in which case no onboarding is launched and false is
        // returned.
        IMyChartRefComponentAPI myChartRef = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        IOnboardingComponentAPI onboarding = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Onboarding, IOnboardingComponentAPI.class);
        if (myChartRef != null && onboarding != null) {
            // The app-lock state alone decides the branch: when it is false the pre-login activity
            // is started, and that same false is returned.
            boolean needsOnboarding = myChartRef.isAppLockEnabled(this);
            if (!needsOnboarding) {
                Intent startIntent = onboarding.getPreLoginActivityIntent(this);
                // Only for a deep-link call does the pre-login intent carry the pending org-select
                // flag and the deep-link org ID.
                if (fromOrgSelectDeeplink) {
                    startIntent.putExtra("PendingOrgSelectDeeplink", true);
                    startIntent.putExtra("IAuthenticationComponentAPI#EXTRA_ORG_SELECT_ORG_ID", deeplinkOrgId);
                }
                startActivityForResult(startIntent, ONBOARDING_REQUEST);
            }
            return needsOnboarding;
        }
        return false;
    }

    /**
     * Allows a preselected org ID to be passed into the org select screen.
     * @param preselectedId the org ID to preselect in the org select screen.
     */
    public void setPreselectedOrgId(String preselectedId) {
        // Before onCreate assigns _loginFragment, the ID is dropped without effect.
        if (_loginFragment == null) {
            return;
        }
        _loginFragment.setPreselectedOrgId(preselectedId);
    }
}
