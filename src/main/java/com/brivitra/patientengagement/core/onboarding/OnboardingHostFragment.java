/*
 * Fragment that hosts the onboarding flow inside a component host. It reads an optional user
 * context from its arguments, inflates an OnboardingView, and hides the activity's action bar and
 * the host's progress indicator. It then fills the view's adapter and hands the view the user
 * context, itself and the child fragment manager. A target fragment that implements
 * IOnboardingListener is registered on the view as a listener. On completion it sets an OK result
 * on the activity carrying the error flag.
 */
package com.brivitra.patientengagement.core.onboarding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.IComponentFragment;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.UserContext;

import java.util.ArrayList;
import java.util.List;

public class OnboardingHostFragment extends Fragment implements IOnboardingListener, IComponentFragment {
    protected OnboardingView onboardingView;
    /**
     * Forwarded to the onboarding view in onViewCreated; only entries present at that moment get
     * registered.
     */
    protected List<IOnboardingListener> listeners = new ArrayList();
    protected IComponentHost componentHost;
    protected UserContext userContext;

    /**
     * Hook called before the view is initialized; the base version installs an empty page list.
     */
    protected void initAdapter(OnboardingView onboardingView) {
        List<OnboardingPageFragment> fragments = new ArrayList<>();
        onboardingView.setAdapterFragmentList(fragments);
    }

    @Override
    public boolean hasPendingChanges() {
        // Delegates to the onboarding view's back handling and returns its answer unchanged to the
        // host.
        return onboardingView.handleBackPressed();
    }

    @Override
    public void prepareUnload() {
        // do nothing
    }

    public OnboardingView getOnboardingView() {
        return onboardingView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IComponentHost) {
            // onCreateView and onComplete call componentHost without a null check, so the hosting
            // activity is expected to implement IComponentHost.
            componentHost = (IComponentHost) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this argument userContext stays null and is passed as null to
        // initializeWithFragmentManager.
        if (getArguments() != null && getArguments().containsKey("ONBOARDING.KEY_USER_CONTEXT")) {
            userContext = getArguments().getParcelable("ONBOARDING.KEY_USER_CONTEXT");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        onboardingView = (OnboardingView) inflater.inflate(R.layout.wp_core_onboarding_activity, container, false);

        if (getContext() instanceof AppCompatActivity && getContext() != null) {
            final ActionBar actionBar = ((AppCompatActivity) getContext()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        }

        componentHost.setProgressVisible(false);

        return onboardingView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The target is queued here but attached to the view only after the view has been
        // initialized below.
        if (getTargetFragment() != null && getTargetFragment() instanceof IOnboardingListener) {
            listeners.add((IOnboardingListener) getTargetFragment());
        }

        // The adapter list has to be in place before initializeWithFragmentManager, which gets the
        // child fragment manager; pages then find this fragment as their parent.
        initAdapter(onboardingView);
        onboardingView.initializeWithFragmentManager(userContext, this, getChildFragmentManager());

        for (IOnboardingListener listener : listeners) {
            onboardingView.addListener(listener);
        }
    }

    @Override
    public void onComplete(boolean isError) {
        Intent result = new Intent();
        // The extra carries the error flag, not a success flag: true means onboarding ended in
        // error, even though the result code is always RESULT_OK.
        result.putExtra("ONBOARDING_ACTION_COMPLETE", isError);
        getActivity().setResult(Activity.RESULT_OK, result);
        componentHost.showErrorCode(this.getId());
    }
}
