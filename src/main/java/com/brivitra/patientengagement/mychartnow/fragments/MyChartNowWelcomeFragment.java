/*
 * Shows a welcome screen for a care encounter from a PatientContext and NowInfo passed as fragment
 * arguments. onCreateView fills the greeting and header from the encounter, applies the
 * organization theme, sets the onboarding message, wires the done and video buttons, and starts a
 * header animation chosen by the encounter's context id. The done button calls back into the
 * hosting context when it implements WelcomeListener, a link set in onAttach and cleared in
 * onDetach. The video button builds a bedside context for the encounter id and shows the
 * onboarding video as a dialog. launchWelcomePopup starts this screen in a popup activity for a
 * result, sliding it in.
 */
package com.brivitra.patientengagement.mychartnow.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.session.BedsideContext;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.EmbeddedVideoFragment;
import com.brivitra.patientengagement.core.ui.GifView;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.mychartnow.R;
import com.brivitra.patientengagement.mychartnow.activities.MyChartNowWelcomePopupActivity;
import com.brivitra.patientengagement.mychartnow.models.MyChartNowFeatureType;
import com.brivitra.patientengagement.mychartnow.models.NowEncounter;
import com.brivitra.patientengagement.mychartnow.models.NowInfo;

public class MyChartNowWelcomeFragment extends Fragment {

    /**
     * Bundle keys for the two arguments written by newInstance and read by getPatientContext and
     * getNowInfo.
     */
    private final static String KEY_PATIENT_CONTEXT = "com.brivitra.patientengagement.mychartnow.fragments.MyChartNowWelcomeFragment.KEY_PATIENT_CONTEXT";
    private final static String KEY_NOW_INFO = "com.brivitra.patientengagement.mychartnow.fragments.MyChartNowWelcomeFragment.KEY_NOW_INFO";

    private TextView greetingLabel;
    private TextView welcomeLabel;
    private GifView headerAnimation;
    /**
     * Set in onAttach only when the context implements WelcomeListener and cleared in onDetach;
     * while null, the done button does nothing.
     */
    private WelcomeListener listener;

    /**
     * Gets a new instance of this class for the given PatientContext
     * @param patientContext the PatientContext for the patient
     * @return A new Fragment to handle showing this view
     */
    public static Fragment newInstance(PatientContext patientContext, NowInfo nowInfo) {
        // Both values are stored as parcelables; if either is null, onCreateView returns the bare
        // layout.
        Fragment fragment = new MyChartNowWelcomeFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        args.putParcelable(KEY_NOW_INFO, nowInfo);
        fragment.setArguments(args);
        return fragment;
    }

    private @Nullable NowEncounter getNowEncounter() {
        return getNowInfo() != null ? getNowInfo().getEncounter()
                : null;
    }

    /**
     * Returns null when there are no arguments or the key is absent.
     */
    private @Nullable NowInfo getNowInfo() {
        return (getArguments() != null && getArguments().containsKey(KEY_NOW_INFO))
                ? (NowInfo) getArguments().getParcelable(KEY_NOW_INFO)
                : null;
    }

    /**
     * Colors the root background and both text labels from the organization theme; without an
     * organization or theme the layout's own colors stay. The labels must be bound first, as
     * onCreateView does before calling it.
     */
    private void applyTheme(PatientContext patientContext, View view) {
        IPETheme theme = null;
        if (patientContext.getOrganization() != null) {
            theme = patientContext.getOrganization().getTheme();
        }
        if (theme == null) {
            return;
        }

        view.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));

        greetingLabel.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        welcomeLabel.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
    }

    private void onVideoClicked(PatientContext patientContext, View view) {
        // Stops when the organization, encounter, encounter identifier or Android context is
        // missing.
        if (getPatientContext().getOrganization() == null || getNowEncounter() == null || getNowEncounter().getIdentifier() == null || getContext() == null) {
            return;
        }

        // The bedside context is keyed by the encounter identifier, not by an encounter object.
        BedsideContext bedsideContext = ContextProvider.getInstance().createBedsideContextForEncounterId(getPatientContext().getOrganization(),
                getPatientContext().getUser(),
                getPatientContext().getPatient(),
                getNowEncounter().getIdentifier());

        // The launch fragment is requested with an empty title.
        Fragment fragment = MyChartNowFeatureType.OnboardingVideo.getLaunchFragment(patientContext, bedsideContext, getContext(), "");
        FragmentManager fm = getFragmentManager();

        // The video is shown as a dialog on this fragment's manager with an empty tag; with no
        // manager nothing is shown.
        if (fm != null) {
            EmbeddedVideoFragment videoFragment = (EmbeddedVideoFragment) fragment;
            videoFragment.show(fm, "");
        }
    }

    private void onDoneClicked(View view) {
        if (listener != null) {
            listener.onWelcomeDismissed();
        }
    }

    /**
     * Starts the welcome popup activity for a result delivered back to the given fragment with
     * requestCode; nothing starts when the fragment, patient context or its user is missing.
     */
    public static void launchWelcomePopup(Fragment fragment, PatientContext patientContext, NowInfo nowInfo, int requestCode) {
        if (fragment == null || patientContext == null || patientContext.getUser() == null) {
            return;
        }
        
        fragment.startActivityForResult(MyChartNowWelcomePopupActivity.createIntent(fragment.getContext(), patientContext, nowInfo), requestCode);
        if (fragment.getActivity() != null) {
            // Slides the popup in; passing 0 as the exit animation plays no animation for the
            // screen underneath.
            fragment.getActivity().overridePendingTransition(R.anim.slide_in, 0);
        }
    }

    private PatientContext getPatientContext() {
        return (getArguments() != null && getArguments().containsKey(KEY_PATIENT_CONTEXT))
                ? (PatientContext) getArguments().getParcelable(KEY_PATIENT_CONTEXT)
                : null;
    }

    /**
     * Listener containing callbacks for when the welcome screen is dismissed.
     */
    public interface WelcomeListener {
        void onWelcomeDismissed();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Only a hosting context that implements the callback receives the dismissal.
        if (context instanceof WelcomeListener) {
            listener = (WelcomeListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_mychart_now_welcome_fragment, container, false);

        greetingLabel = (TextView) view.findViewById(R.id.greetingLabel);
        welcomeLabel = (TextView) view.findViewById(R.id.welcomeLabel);
        TextView onboardingLabel = (TextView) view.findViewById(R.id.onboardingLabel);
        CoreButton doneButton = (CoreButton) view.findViewById(R.id.doneButton);
        CoreButton videoButton = (CoreButton) view.findViewById(R.id.videoButton);

        NowInfo nowInfo = getNowInfo();
        NowEncounter encounter = getNowEncounter();
        final PatientContext patientContext = getPatientContext();

        // With any argument missing, the bare layout is returned with no text, button handlers or
        // animation.
        if (encounter == null || patientContext == null || nowInfo == null) {
            return view;
        }

        // A null greeting hides its label; the header below follows the same rule.
        CharSequence greeting = encounter.getWelcomeGreeting(getContext(), patientContext);
        if (greeting != null) {
            greetingLabel.setText(greeting);
            greetingLabel.setVisibility(View.VISIBLE);
        } else {
            greetingLabel.setVisibility(View.GONE);

        }

        CharSequence header = encounter.getWelcomeHeader(getContext(), patientContext);
        if (header != null) {
            welcomeLabel.setText(header);
            welcomeLabel.setVisibility(View.VISIBLE);
        } else {
            welcomeLabel.setVisibility(View.GONE);
        }

        applyTheme(patientContext, view);

        // The done button reports dismissal through the listener; the screen does not close
        // itself.
        onboardingLabel.setText(nowInfo.getOnboardingMessage());
        doneButton.setOnClickListener((v) -> onDoneClicked(v));

        IMyChartNowComponentAPI componentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
        // The component API is dereferenced without a null check. The video button is hidden when
        // the video URL is blank, though its click handler is still set.
        if (StringUtils.isBlank(componentAPI.getVideoUrl())) {
            videoButton.setVisibility(View.GONE);
        }
        videoButton.setOnClickListener((v) -> onVideoClicked(patientContext, v));

        // Set up image animation in header
        int animationRes = nowInfo.getContextId().getWelcomeHeaderAnimation();
        // The animation resource comes from the NowInfo's context id; it is registered as the
        // single resource and played.
        headerAnimation = (GifView) view.findViewById(R.id.headerRevealAnimation);
        headerAnimation.setGifResources(new int[]{animationRes});
        headerAnimation.playGif(animationRes, 0);

        return view;
    }

    @Override
    public void onDestroy() {
        // The animation is stopped before the base class tears the fragment down.
        if (headerAnimation != null) {
            headerAnimation.stopGif();
        }

        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // Drops the reference to the hosting context so a detached fragment does not report
        // dismissal.
        listener = null;
        super.onDetach();
    }
}
