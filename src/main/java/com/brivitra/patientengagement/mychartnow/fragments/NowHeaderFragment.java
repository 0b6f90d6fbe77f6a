/*
 * Builds the header for one encounter from the arguments packed by newInstance: a patient context,
 * a NowInfo that carries the encounter, and a list of features. onCreateView reads these back and
 * fills in the title, icon, start and end dates and branded text color. It then calls
 * bindProblemViews to show the encounter's reasons and a problems button, and starts a background
 * animation. The button appears only if the first Problems feature passes its security check
 * against an encounter context built from the patient and encounter. A click builds the Problems
 * launch fragment and pushes it to the nearest IComponentHost. onDestroy releases the animation
 * view kept in a field.
 */
package com.brivitra.patientengagement.mychartnow.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.GifView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.mychartnow.R;
import com.brivitra.patientengagement.mychartnow.models.EncounterReason;
import com.brivitra.patientengagement.mychartnow.models.Feature;
import com.brivitra.patientengagement.mychartnow.models.MyChartNowFeatureType;
import com.brivitra.patientengagement.mychartnow.models.NowEncounter;
import com.brivitra.patientengagement.mychartnow.models.NowInfo;

import java.util.ArrayList;

/**
 * Header for the Now page, showing the encounter's title, dates and problems.
 */
public class NowHeaderFragment extends Fragment {

    /**
     * Bundle keys under which newInstance stores the arguments and the private getters read them
     * back; each getter returns null when its key is absent.
     */
    private static final String KEY_NOW_INFO = "com.brivitra.patientengagement.mychartnow.fragments.MyChartNowClassicHeaderFragment.KEY_NOW_INFO";
    private static final String KEY_PATIENT_CONTEXT = "com.brivitra.patientengagement.mychartnow.fragments.MyChartClassicNowHeaderFragment.KEY_PATIENT_CONTEXT";
    private static final String KEY_BUTTON_PLUS_FEATURES = "com.brivitra.patientengagement.mychartnow.fragments.MyChartNowClassicHeaderFragment.KEY_BUTTON_PLUS_FEATURES";
    /**
     * Builds a new encounter context on every call from the patient context's organization, user
     * and patient plus the encounter. It returns null when either argument is missing, which hides
     * the problems button and makes openProblems do nothing.
     */
    private EncounterContext getEncounterContext() {
        PatientContext patientContext = getPatientContext();
        NowEncounter encounter = getEncounter();
        if (patientContext == null || encounter == null) {
            return null;
        }
        return ContextProvider.getInstance().createBedsideContext(
                patientContext.getOrganization(), patientContext.getUser(), patientContext.getPatient(), getEncounter());
    }
    /**
     * Kept so onDestroy can release the animation started in onCreateView; it stays null when
     * onCreateView returns early.
     */
    private GifView animationView;

    /**
     * Packs the three arguments into a Bundle so they survive the fragment being recreated; a null
     * feature list means the problems button is never shown.
     */
    public static Fragment newInstance(PatientContext patientContext, NowInfo nowInfo, ArrayList<Feature> buttonPlusFeatures) {
        NowHeaderFragment fragment = new NowHeaderFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_NOW_INFO, nowInfo);
        args.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        args.putParcelableArrayList(KEY_BUTTON_PLUS_FEATURES, buttonPlusFeatures);
        fragment.setArguments(args);
        return fragment;
    }

    private NowInfo getNowInfo() {
        if (getArguments() != null && getArguments().containsKey(KEY_NOW_INFO)) {
            return getArguments().getParcelable(KEY_NOW_INFO);
        }
        return null;
    }

    /**
     * Returns null when there is no NowInfo; the NowInfo's encounter may itself also be null.
     */
    private NowEncounter getEncounter() {
        if (getNowInfo() != null) {
            return getNowInfo().getEncounter();
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.wp_mychart_now_classic_header_fragment, container, false);

        NowInfo nowInfo = getNowInfo();
        NowEncounter encounter = getEncounter();
        PatientContext patientContext = getPatientContext();
        Context context = getContext();

        // If any input is missing, the inflated layout is returned as it is, with no text filled
        // in, no animation started and animationView left null.
        if (nowInfo == null || encounter == null || patientContext == null || context == null) {
            return rootView;
        }

        TextView title = (TextView) rootView.findViewById(R.id.encounterTitle);
        // Balanced breaking with normal hyphenation evens out line lengths when a long encounter
        // title wraps.
        title.setBreakStrategy(Layout.BREAK_STRATEGY_BALANCED);
        title.setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NORMAL);
        title.setText(encounter.getShortDescription(context, getPatientContext()));

        int encounterIconRes = encounter.getIconRes();
        ImageView headerImage = (ImageView) rootView.findViewById(R.id.nowHeaderImage);
        // A zero icon resource from the encounter hides the header image; otherwise the image
        // comes from the context id's header icon.
        if (encounterIconRes != 0) {
            headerImage.setImageResource(nowInfo.getContextId().getHeaderIcon());
        } else {
            headerImage.setVisibility(View.GONE);
        }

        // The branded color goes to both the title text and the icon tint only when an
        // organization and its theme exist; otherwise the layout's own colors remain.
        if (patientContext.getOrganization() != null && patientContext.getOrganization().getTheme() != null) {
            int textColor = patientContext.getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR);
            title.setTextColor(textColor);
            headerImage.setColorFilter(textColor);
        }

        ImageView startImage = (ImageView) rootView.findViewById(R.id.startDateImage);
        startImage.setImageResource(nowInfo.getContextId().getStartDateIcon());
        ImageView endImage = (ImageView) rootView.findViewById(R.id.endDateImage);
        endImage.setImageResource(nowInfo.getContextId().getEndDateIcon());

        View startDateContainer = rootView.findViewById(R.id.startDateContainer);
        CharSequence startDateString = encounter.getStartDateString(getContext());
        // A blank start date hides the whole container, icon and label included. The visible label
        // uses the short form of the context id's label (false), and its content description uses
        // the form produced with true, for accessibility.
        if (!StringUtils.isBlank(startDateString)) {
            TextView startLabel = (TextView) rootView.findViewById(R.id.startHeaderLabel);
            startLabel.setText(nowInfo.getContextId().getStartDateLabel(context, false));
            startLabel.setContentDescription(nowInfo.getContextId().getStartDateLabel(context, true));
            ((TextView)rootView.findViewById(R.id.startDateLabel)).setText(startDateString);
            startDateContainer.setVisibility(View.VISIBLE);
        } else {
            startDateContainer.setVisibility(View.GONE);
        }

        View endDateContainer = rootView.findViewById(R.id.endDateContainer);
        CharSequence endDateString = encounter.getEndDateString(getContext());
        // Same rule as the start date: a blank end date hides its container, otherwise both label
        // forms and the date text are filled in.
        if (!StringUtils.isBlank(endDateString)) {
            TextView endLabel = (TextView) rootView.findViewById(R.id.endHeaderLabel);
            endLabel.setText(nowInfo.getContextId().getEndDateLabel(context, false));
            endLabel.setContentDescription(nowInfo.getContextId().getEndDateLabel(context, true));
            ((TextView)rootView.findViewById(R.id.endDateLabel)).setText(endDateString);
            endDateContainer.setVisibility(View.VISIBLE);
        } else {
            endDateContainer.setVisibility(View.GONE);
        }

        bindProblemViews(rootView, patientContext, encounter);

        // The single animation resource from the encounter's context id is passed to the view as a
        // one-element array and then played by that same resource id.
        int backgroundAnimation = encounter.getNowContextId().getHeaderBackgroundAnimation();
        int[] resourceArray = new int[1];
        resourceArray[0] = backgroundAnimation;
        animationView = (GifView) rootView.findViewById(R.id.headerBackgroundAnimation);
        animationView.setGifResources(resourceArray);
        animationView.playGif(backgroundAnimation, -1);

        return rootView;
    }

    private void bindProblemViews(View view, PatientContext patientContext, NowEncounter encounter) {
        TextView primaryLabel = (TextView) view.findViewById(R.id.primaryProblemLabel);
        TextView secondaryLabel = (TextView) view.findViewById(R.id.secondaryProblemLabel);
        Button button = (Button) view.findViewById(R.id.problemButton);

        // Builds its own encounter context rather than taking one as a parameter, so a missing
        // patient context or encounter leads straight to the hidden case.
        EncounterContext encounterContext = getEncounterContext();
        boolean visible;

        ArrayList<Feature> features = getFeatures();
        // The button starts hidden and stays hidden when the feature list or the encounter context
        // is missing.
        if (features == null || encounterContext == null) {
            visible = false;
        } else {
            visible = false;
            // Only the first Problems feature decides whether the button is shown
            for (Feature feature : features) {
                // Because the loop breaks at the first Problems entry whether or not its security
                // check passes, features [Problems denied, Problems allowed] still leave visible
                // false.
                MyChartNowFeatureType type = feature.getActivityType();
                if (type.equals(MyChartNowFeatureType.Problems)) {
                    if (type.hasSecurityForEncounter(encounterContext)) {
                        visible = true;
                    }
                    break;
                }
            }
        }
        ArrayList<EncounterReason> encounterReasons = encounter.getEncounterReasons();

        // Both labels and the button are hidden together when the button isn't allowed or there
        // are no reasons, so reasons are never shown without the button.
        if (!visible || encounterReasons == null || encounterReasons.isEmpty()) {
            primaryLabel.setVisibility(View.GONE);
            secondaryLabel.setVisibility(View.GONE);
            button.setVisibility(View.GONE);
        } else {
            button.setVisibility(View.VISIBLE);
            // The click goes through the static handleProblemClick with this fragment, which calls
            // openProblems.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleProblemClick(NowHeaderFragment.this);
                }
            });
            String primaryString = "";
            String secondaryString = "";

            // The nickname is used only for proxy wording; a null patient leaves it null, which
            // falls back to the non-proxy strings below.
            IPEPerson ipePerson = patientContext.getPatient();
            String patientName = null;
            if (ipePerson != null) {
                patientName = ipePerson.getNickname();
            }

            String problemNameString = null;

            // The first reason marked principal supplies the name; if none is principal,
            // problemNameString stays null and the first reason in the list is named instead.
            for (EncounterReason er : encounterReasons) {
                if (er.isPrincipal()) {
                    problemNameString = er.getName();
                    break;
                }
            }

            if (problemNameString != null) {
                // The plain string is used when not acting as a proxy or when the nickname is
                // blank. A proxy with a nickname gets the escaped proxy string, and with a null
                // context primaryString stays empty, so the label is hidden.
                if (!patientContext.isPatientProxy() || StringUtils.isBlank(patientName)) {
                    primaryString = getString(R.string.wp_now_problem_label_one_problem_name, problemNameString);
                } else if (getContext() != null) {
                    primaryString = StringUtils.getStringEscaped(getContext(), R.string.wp_now_problem_label_one_problem_name_proxy, patientName, problemNameString);
                }
            } else {
                if (!patientContext.isPatientProxy() || StringUtils.isBlank(patientName)) {
                    primaryString = getString(R.string.wp_now_problem_label_one_problem_nonprincipal_name, encounterReasons.get(0).getName());
                } else if (getContext() != null) {
                    primaryString = StringUtils.getStringEscaped(getContext(), R.string.wp_now_problem_label_one_problem_name_proxy, patientName, encounterReasons.get(0).getName());
                }
            }

            // Counts the reasons beyond the one named. For example, 3 reasons give 2, passed both
            // as the plural quantity and as the text "2". With one reason secondaryString stays
            // empty and its label is hidden.
            if (encounterReasons.size() > 1) {
                secondaryString = getResources().getQuantityString(R.plurals.wp_now_problem_label_multiple_problems, encounterReasons.size() - 1, Integer.toString(encounterReasons.size() - 1));
            }

            // Visibility comes from blankness, so an empty string hides a label instead of leaving
            // a blank gap.
            primaryLabel.setVisibility(StringUtils.isBlank(primaryString) ? View.GONE : View.VISIBLE);
            secondaryLabel.setVisibility(StringUtils.isBlank(secondaryString) ? View.GONE : View.VISIBLE);
            primaryLabel.setText(primaryString);
            secondaryLabel.setText(secondaryString);

            // Only the primary label and the button take the branded color; the secondary label
            // keeps its layout color.
            if (patientContext.getOrganization() != null && patientContext.getOrganization().getTheme() != null) {
                IPETheme theme = patientContext.getOrganization().getTheme();
                primaryLabel.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
                button.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
            }

            // The button background is a fixed light grey whatever the theme.
            button.setBackgroundColor(getResources().getColor(R.color.wp_VeryLightGrey));
            button.setText(R.string.wp_now_problem_button_label);
            // The hint names the patient under the same condition as the primary label's proxy
            // wording: acting as a proxy with a non-blank nickname.
            if (patientContext.isPatientProxy() && !StringUtils.isBlank(patientName)) {
                button.setHint(getString(R.string.wp_now_problem_button_acc_hint_proxy, patientName));
            } else {
                button.setHint(getString(R.string.wp_now_problem_button_acc_hint));
            }
        }
    }

    private PatientContext getPatientContext() {
        if (getArguments() != null && getArguments().containsKey(KEY_PATIENT_CONTEXT)) {
            return getArguments().getParcelable(KEY_PATIENT_CONTEXT);
        }
        return null;
    }

    /**
     * Static entry point used by the click listener; it delegates to the given fragment's
     * openProblems.
     */
    static void handleProblemClick(NowHeaderFragment headerFragment) {
        headerFragment.openProblems();
    }

    private void openProblems() {
        PatientContext patientContext = getPatientContext();
        EncounterContext encounterContext = getEncounterContext();
        Context context = getContext();

        // Does nothing when the patient context, the encounter context or the Context is missing.
        if (patientContext == null || encounterContext == null || context == null) {
            return;
        }

        ArrayList<Feature> features = getFeatures();

        // The title starts as the Problems type's default name and is replaced by the display name
        // of the first Problems feature, if the list has one.
        String problemTitle = MyChartNowFeatureType.Problems.getDefaultName(context, patientContext);
        if (features != null) {
            for (Feature feature : features) {
                if (feature.getActivityType().equals(MyChartNowFeatureType.Problems)) {
                    problemTitle = feature.getDisplayName(context, patientContext);
                    break;
                }
            }
        }

        Fragment fragment = MyChartNowFeatureType.Problems.getLaunchFragment(patientContext, encounterContext, context, problemTitle);
        if (fragment != null) {
            // The parent fragment is preferred over the hosting Context; if neither implements
            // IComponentHost, or the launch fragment is null, nothing is pushed.
            if (getParentFragment() instanceof IComponentHost) {
                ((IComponentHost)getParentFragment()).pushFragment(fragment, NavigationType.NEW_WORKFLOW);
            } else if (getContext() instanceof IComponentHost) {
                ((IComponentHost)getContext()).pushFragment(fragment, NavigationType.NEW_WORKFLOW);
            }
        }
    }

    /**
     * Package-private getter; it returns null when the key is absent, and the stored list itself
     * is null if newInstance was given null.
     */
    ArrayList<Feature> getFeatures() {
        if (getArguments() != null && getArguments().containsKey(KEY_BUTTON_PLUS_FEATURES)) {
            return getArguments().getParcelableArrayList(KEY_BUTTON_PLUS_FEATURES);
        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The view is null when onCreateView returned early, so the check avoids releasing
        // nothing.
        if(this.animationView != null) {
            this.animationView.release();
        }
    }
}
