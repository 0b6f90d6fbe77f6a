/*
 * Builds the header card for a care encounter and keeps it in step with the encounter data pushed
 * into it. onCreateView inflates the layout, caches the views, sets the fixed visuals (title,
 * icons, background animation and colors) from the patient's now-context id, and registers fade
 * listeners on the activity window's shared-element transitions. updateHeader stores the NowInfo
 * and feature list, fills the start and end date rows, then hands off to updateProblemsSection,
 * which decides whether the problem labels and their button show. Data is stored before the views
 * are checked, so a call made before the view exists is replayed by onCreateView. onDestroy stops
 * the animation and detaches the transition listeners.
 */
package com.brivitra.patientengagement.mychartnow.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Layout;
import android.transition.Transition;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.GifView;
import com.brivitra.patientengagement.core.ui.PersonImageView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.mychartnow.R;
import com.brivitra.patientengagement.mychartnow.models.Feature;
import com.brivitra.patientengagement.mychartnow.models.MyChartNowFeatureType;
import com.brivitra.patientengagement.mychartnow.models.NowContextID;
import com.brivitra.patientengagement.mychartnow.models.NowEncounter;
import com.brivitra.patientengagement.mychartnow.models.NowInfo;

import java.util.ArrayList;
import java.util.Objects;

public class MyChartNowHeaderFragment extends Fragment {

    /**
     * Bundle key under which getInstance stores the PatientContext and getPatientContext reads it
     * back.
     */
    private final static String KEY_PATIENT_CONTEXT = "com.brivitra.patientengagement.mychartnow.fragments.MyChartNowHeaderFragment.KEY_PATIENT_CONTEXT";

    /**
     * Kept as fields so that onDestroy can remove the same instances it added to the window
     * transitions in onCreateView.
     */
    private SharedElementEnterListener enterListener;
    private SharedElementReturnListener returnListener;

    private TextView startHeaderLabel;
    private TextView startDateLabel;
    private TextView endHeaderLabel;
    private TextView endDateLabel;
    private TextView primaryProblemLabel;
    private TextView secondaryProblemLabel;
    private CardView headerCard;
    private View startDateContainer;
    private View endDateContainer;
    /**
     * Written by updateHeader even when the views are not bound yet, so onCreateView can replay
     * the last data it received.
     */
    private NowInfo nowInfo;
    /**
     * Untyped list: updateProblemsSection casts each element to Feature, and
     * launchProblemsFragment iterates it as a list of Feature.
     */
    private ArrayList features;
    private PersonImageView profileImage;
    private Button problemButton;
    private GifView backgroundAnimation;

    /**
     * Builds a new bedside context on each call from the patient context's organization, user and
     * patient plus the current encounter; returns null when either the patient context or the
     * encounter is missing.
     */
    @Nullable
    private EncounterContext getEncounterContext() {
        PatientContext patientContext  = getPatientContext();
        NowEncounter encounter = getNowEncounter();
        if (patientContext == null || encounter == null)
            return null;

        return ContextProvider.getInstance().createBedsideContext(patientContext.getOrganization(),
                patientContext.getUser(), patientContext.getPatient(), getNowEncounter());
    }

    /**
     * Null until updateHeader has been given a NowInfo.
     */
    @Nullable
    private NowEncounter getNowEncounter() {
        return nowInfo != null ? nowInfo.getEncounter()
                : null;
    }

    /**
     * Opens the problems screen as a new workflow, titled by the first Problems feature in the
     * list; returns early without a patient context, encounter context or Android context.
     */
    private void launchProblemsFragment() {
        PatientContext patientContext = getPatientContext();
        EncounterContext encounterContext = getEncounterContext();
        Context context = getContext();

        if (patientContext == null || encounterContext == null || context == null) {
            return;
        }

        ArrayList<Feature> features = this.features;
        // Default title, kept when the feature list is null or holds no Problems feature.
        String problemsTitle = MyChartNowFeatureType.Problems.getDefaultName(context, patientContext);
        if (features != null) {
            for (Feature feature : features) {
                if (feature.getActivityType().equals(MyChartNowFeatureType.Problems)) {
                    // Example: an encounter whose description is the string "2" gets the fixed
                    // string resource as title; any other description uses the feature's own
                    // display name.
                    if (encounterContext.getEncounter() != null && Objects.equals(encounterContext.getEncounter().getDescription(), "2")) {
                        problemsTitle = context.getResources().getString(R.string.wp_now_ed_activity_name_problems);
                    } else {
                        problemsTitle = feature.getDisplayName(context, patientContext);
                    }
                    // Only the first Problems feature in the list is used.
                    break;
                }
            }
        }

        // When no fragment comes back, nothing is pushed.
        Fragment fragment = MyChartNowFeatureType.Problems.getLaunchFragment(patientContext, encounterContext, context, problemsTitle);

        if (fragment != null) {
            // The parent fragment is tried before the hosting context; if neither is an
            // IComponentHost the fragment is built but not shown.
            if (getParentFragment() instanceof IComponentHost) {
                ((IComponentHost) getParentFragment()).pushFragment(fragment,
                        NavigationType.NEW_WORKFLOW);
            } else if (getContext() instanceof IComponentHost) {
                ((IComponentHost) getContext()).pushFragment(fragment,
                        NavigationType.NEW_WORKFLOW);
            }
        }
    }

    /**
     * Shows the problem labels and button only when a Problems feature exists, the encounter
     * grants security for it, the encounter has at least one reason, and a context id is present;
     * otherwise all three views are hidden.
     */
    private void updateProblemsSection(PatientContext patientContext, NowEncounter encounter, ArrayList features) {
        // Views are bound only after onCreateView; before that the section is left untouched.
        if (primaryProblemLabel == null || secondaryProblemLabel == null || problemButton == null) {
            return;
        }

        EncounterContext encounterContext = getEncounterContext();

        boolean hasProblemsAccess = false;
        // Without features or an encounter context, access stays false and the whole section is
        // hidden.
        if (features != null && encounterContext != null) {
            for (Object featureObj : features) {
                Feature feature = (Feature) featureObj;
                if (feature.getActivityType().equals(MyChartNowFeatureType.Problems)) {
                    // Having the feature is not enough; access comes from the security check for
                    // this encounter.
                    hasProblemsAccess = MyChartNowFeatureType.Problems.hasSecurityForEncounter(encounterContext);
                    break;
                }
            }
        }

        ArrayList<String> problems = encounter.getEncounterReasons();

        if (!hasProblemsAccess || problems == null || problems.isEmpty() || encounter.getNowContextId() == null) {
            primaryProblemLabel.setVisibility(View.GONE);
            secondaryProblemLabel.setVisibility(View.GONE);
            problemButton.setVisibility(View.GONE);
        } else {
            // A null context id hides the whole section above, so the text lookups below always
            // have an id.
            if (encounter.getNowContextId() != null && !encounter.getNowContextId().shouldShowProblemsLearnMoreButtonInHeader(problems.size())) {
                // The context id decides from the number of reasons whether the learn-more button
                // appears in the header.
                problemButton.setVisibility(View.GONE);
            } else {
                problemButton.setVisibility(View.VISIBLE);
                // A new listener is set on each update and replaces the previous one.
                problemButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        launchProblemsFragment();
                    }
                });
            }

            String primary = encounter.getNowContextId().getPrimaryProblemText(problems, getContext(), patientContext);
            String secondary = encounter.getNowContextId().getSecondaryProblemText(problems, getContext(), getResources());
            int buttonTitle = encounter.getNowContextId().getProblemButtonTitle();

            // A blank text hides its label; for example, a blank secondary text with a non-blank
            // primary leaves only the primary label visible.
            primaryProblemLabel.setVisibility(StringUtils.isBlank(primary) ? View.GONE : View.VISIBLE);
            secondaryProblemLabel.setVisibility(StringUtils.isBlank(secondary) ? View.GONE : View.VISIBLE);

            primaryProblemLabel.setText(primary);
            secondaryProblemLabel.setText(secondary);

            // Theme colors are applied only when both the organization and its theme exist;
            // otherwise the colors from the layout stay.
            if (patientContext.getOrganization() != null && patientContext.getOrganization().getTheme() != null) {
                IPETheme theme = patientContext.getOrganization().getTheme();
                primaryProblemLabel.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
                problemButton.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
            }
            // The button background comes from a fixed color resource, whatever the theme.
            problemButton.setBackgroundColor(getResources().getColor(R.color.wp_VeryLightGrey));
            problemButton.setText(buttonTitle == 0 ? R.string.wp_now_problem_button_label : buttonTitle);
            problemButton.setHint(encounter.getNowContextId().getProblemButtonAccessibilityHint(getContext(), patientContext));
        }
    }

    /**
     * Get a MyChartNowHeaderFragment
     * @param patientContext The PatientContext for the patient
     * @return a fragment instance for this view
     */
    public static Fragment getInstance(PatientContext patientContext) {
        // The patient context travels in the arguments bundle, so it is read back after the
        // fragment is recreated.
        Fragment fragment = new MyChartNowHeaderFragment();

        Bundle args = new Bundle();
        args.putParcelable(KEY_PATIENT_CONTEXT, patientContext);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns null when there are no arguments or the key is absent.
     */
    private PatientContext getPatientContext() {
        return (getArguments() != null && getArguments().containsKey(KEY_PATIENT_CONTEXT))
                ? (PatientContext) getArguments().getParcelable(KEY_PATIENT_CONTEXT)
                : null;
    }

    /**
     * Package-level access to the profile image view; null until onCreateView has run.
     */
    PersonImageView getProfileImage() {
        return profileImage;
    }

    /**
     * Update the contents of this fragment with the NowInfo and other info provided
     * @param info The NowInfo containing the information to be shown in this fragment
     * @param features The features available for this encounter
     */
    void updateHeader(NowInfo info, ArrayList features) {
        // Stored before any check so that onCreateView can replay this data if the call returns
        // early.
        this.nowInfo = info;
        this.features = features;

        NowEncounter encounter = getNowEncounter();
        PatientContext patientContext = getPatientContext();
        Context context = getContext();

        // Any missing data or unbound view ends the update here, leaving the date rows and problem
        // section as they were.
        if (nowInfo == null || encounter == null || patientContext == null || context == null ||
                startDateContainer == null || startHeaderLabel == null || startDateLabel == null ||
                endDateContainer == null || endHeaderLabel == null || endDateLabel == null) {
            return;
        }

        CharSequence start = encounter.getStartDateString(getContext());
        // A blank start date hides the whole start row; the end date below follows the same rule.
        if (!StringUtils.isBlank(start)) {

            // The false flag gives the visible label, the true flag the content description read
            // by accessibility services.
            startHeaderLabel.setText(nowInfo.getContextId().getStartDateLabel(context, false));
            startHeaderLabel.setContentDescription(nowInfo.getContextId().getStartDateLabel(context, true));
            startDateLabel.setText(start);
            startDateContainer.setVisibility(View.VISIBLE);

        } else {

            startDateContainer.setVisibility(View.GONE);

        }

        CharSequence end = encounter.getEndDateString(getContext());
        if (!StringUtils.isBlank(end)) {

            endHeaderLabel.setText(nowInfo.getContextId().getEndDateLabel(context, false));
            endHeaderLabel.setContentDescription(nowInfo.getContextId().getEndDateLabel(context, true));
            endDateLabel.setText(end);
            endDateContainer.setVisibility(View.VISIBLE);

        } else {

            endDateContainer.setVisibility(View.GONE);

        }

        // Passes the list just stored, so the problem section and later button clicks see the same
        // features.
        updateProblemsSection(patientContext, encounter, this.features);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_mychart_now_header_fragment, container, false);

        // Views are cached before any early return, so a later updateHeader call can fill them
        // even if the setup below stops.
        headerCard = (CardView) view.findViewById(R.id.headerCard);
        profileImage = (PersonImageView) view.findViewById(R.id.nowHeaderProfileImage);

        startDateContainer = view.findViewById(R.id.startDateContainer);
        startHeaderLabel = (TextView) view.findViewById(R.id.startHeaderLabel);
        startDateLabel = (TextView) view.findViewById(R.id.startDateLabel);

        endDateContainer = view.findViewById(R.id.endDateContainer);
        endHeaderLabel = (TextView) view.findViewById(R.id.endHeaderLabel);
        endDateLabel = (TextView) view.findViewById(R.id.endDateLabel);

        primaryProblemLabel = view.findViewById(R.id.primaryProblemLabel);
        secondaryProblemLabel = view.findViewById(R.id.secondaryProblemLabel);
        problemButton = view.findViewById(R.id.problemButton);

        backgroundAnimation = (GifView) view.findViewById(R.id.headerBackgroundAnimation);

        // Without a context, patient context or patient, only the bare layout is returned, with no
        // transition listeners and no replay of stored data.
        PatientContext patientContext = getPatientContext();
        if (getContext() == null || patientContext == null || patientContext.getPatient() == null) {
            return view;
        }

        // The patient's context id string is parsed; an unrecognized value yields null and stops
        // the rest of the setup.
        NowContextID contextID = NowContextID.getValueFromString(patientContext.getPatient().getNowContextId());

        if (contextID == null) {
            return view;
        }

        TextView titleLabel = (TextView) view.findViewById(R.id.encounterTitle);
        // Balanced line breaking with normal hyphenation evens out the lines of a long title.
        titleLabel.setBreakStrategy(Layout.BREAK_STRATEGY_BALANCED);
        titleLabel.setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NORMAL);
        titleLabel.setText(contextID.getShortDescription(getContext(), getPatientContext()));

        if (profileImage != null) {
            // The image is sized to 80 dp, converted to pixels for this device.
            profileImage.setPerson(patientContext.getPatient(), (int)UiUtil.dpToPx(getContext(),80));
        }

        ((ImageView) view.findViewById(R.id.startDateImage)).setImageResource(contextID.getStartDateIcon());
        ((ImageView) view.findViewById(R.id.endDateImage)).setImageResource(contextID.getEndDateIcon());

        // Set up image animation in header
        if (backgroundAnimation != null) {
            // The context id supplies the header animation; it is registered as the single
            // resource and then played.
            int animationRes = contextID.getHeaderBackgroundAnimation();
            backgroundAnimation.setGifResources(new int[]{animationRes});
            backgroundAnimation.playGif(animationRes, -1);
        }

        // Color the spacer and placeholders with the header background color
        view.findViewById(R.id.headerActionBarSpacer).setBackgroundColor(contextID.getHeaderBackgroundColor(getContext()));
        // The spacer and the background placeholder both use the context id's header background
        // color.
        ImageView backgroundImagePlaceholder = (ImageView) view.findViewById(R.id.headerBackgroundImagePlaceholder);
        backgroundImagePlaceholder.setBackgroundColor(contextID.getHeaderBackgroundColor(getContext()));
        backgroundImagePlaceholder.setImageDrawable(contextID.getItemFeedHeaderBackgroundImage(getContext()));
        ((ImageView) view.findViewById(R.id.headerStartImagePlaceholder)).setImageResource(contextID.getItemFeedStartBackgroundImage());
        ((ImageView) view.findViewById(R.id.headerEndImagePlaceholder)).setImageResource(contextID.getItemFeedEndBackgroundImage());

        // Add a TransitionListener to make elements visible after the shared transition
        if (getActivity() != null && getActivity().getWindow() != null) {
            // Fades the header in when the shared-element enter transition runs and out when the
            // return transition runs; needs the activity and its window.
            enterListener = new SharedElementEnterListener();
            getActivity().getWindow().getSharedElementEnterTransition().addListener(enterListener);

            returnListener = new SharedElementReturnListener();
            getActivity().getWindow().getSharedElementReturnTransition().addListener(returnListener);
        }

        // Replays header data that arrived before the view existed.
        if (this.nowInfo != null) {
            updateHeader(this.nowInfo, this.features);
        }

        return view;
    }

    @Override
    public void onDestroy() {
        // Stops the header animation and removes the transition listeners, nulling each field so
        // they are not removed twice.
        super.onDestroy();

        if (backgroundAnimation != null) {
            backgroundAnimation.stopGif();
        }

        // Removal needs the activity window; without it the listener fields are left as they are.
        if (getActivity() != null && getActivity().getWindow() != null) {
            if (enterListener != null) {
                getActivity().getWindow().getSharedElementEnterTransition().removeListener(enterListener);
                enterListener = null;
            }
            if (returnListener != null) {
                getActivity().getWindow().getSharedElementReturnTransition().removeListener(returnListener);
                returnListener = null;
            }
        }
    }

    /**
     * Static accessors through which the inner transition listeners read the outer fragment's
     * views.
     */
    private static CardView getHeaderCard(MyChartNowHeaderFragment headerFragment) {
        return headerFragment.headerCard;
    }

    private static GifView getBackgroundAnimation(MyChartNowHeaderFragment headerFragment) {
        return headerFragment.backgroundAnimation;
    }

    private static PersonImageView getProfileImageOf(MyChartNowHeaderFragment headerFragment) {
        return headerFragment.profileImage;
    }

    /**
     * Enter-transition listener: at the start it makes the card and profile image transparent and
     * animates them back to full opacity, keeps the background animation hidden, and shows it
     * again only at the end.
     */
    private class SharedElementEnterListener implements Transition.TransitionListener {

        SharedElementEnterListener() {
        }

        @Override
        public void onTransitionStart(Transition transition) {
            // Hide the content, then fade the card and profile image back in
            if (getHeaderCard(MyChartNowHeaderFragment.this) != null
                    && getProfileImageOf(MyChartNowHeaderFragment.this) != null
                    && getBackgroundAnimation(MyChartNowHeaderFragment.this) != null) {
                getHeaderCard(MyChartNowHeaderFragment.this).setAlpha(0f);
                getHeaderCard(MyChartNowHeaderFragment.this).animate().alpha(1f);
                getProfileImageOf(MyChartNowHeaderFragment.this).setAlpha(0f);
                getProfileImageOf(MyChartNowHeaderFragment.this).animate().alpha(1f);
                getBackgroundAnimation(MyChartNowHeaderFragment.this).setAlpha(0f);
            }
        }

        /**
         * Setting full opacity here ensures the background animation appears once the transition
         * completes.
         */
        @Override
        public void onTransitionEnd(Transition transition) {
            // Then make sure it's on once the transition is done
            if (getBackgroundAnimation(MyChartNowHeaderFragment.this) != null) {
                getBackgroundAnimation(MyChartNowHeaderFragment.this).setAlpha(1f);
            }
        }

        @Override
        public void onTransitionCancel(Transition transition) { }

        @Override
        public void onTransitionPause(Transition transition) { }

        @Override
        public void onTransitionResume(Transition transition) { }
    }

    /**
     * Return-transition listener: at the start it animates the card and profile image to
     * transparent and hides the background animation at once; the end, cancel, pause and resume
     * callbacks do nothing.
     */
    private class SharedElementReturnListener implements Transition.TransitionListener {

        SharedElementReturnListener() {
        }

        @Override
        public void onTransitionStart(Transition transition) {
            // Fade out the card and profile image and hide the background animation
            if (getHeaderCard(MyChartNowHeaderFragment.this) != null
                    && getProfileImageOf(MyChartNowHeaderFragment.this) != null
                    && getBackgroundAnimation(MyChartNowHeaderFragment.this) != null) {
                getHeaderCard(MyChartNowHeaderFragment.this).animate().alpha(0f);
                getProfileImageOf(MyChartNowHeaderFragment.this).animate().alpha(0f);
                getBackgroundAnimation(MyChartNowHeaderFragment.this).setAlpha(0f);
            }
        }

        @Override
        public void onTransitionEnd(Transition transition) {
        }

        @Override
        public void onTransitionCancel(Transition transition) { }

        @Override
        public void onTransitionPause(Transition transition) { }

        @Override
        public void onTransitionResume(Transition transition) { }
    }
}
