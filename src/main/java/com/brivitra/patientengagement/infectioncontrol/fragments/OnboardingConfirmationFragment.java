/*
 * Shows the confirmation page that ends the infection control onboarding before login. It lists
 * what the feature covers, explains what to do if a device is lost, and offers an enable action
 * and a decline or next button. onCreateView finds the views and calls setupView, which reads the
 * arguments, fills in the strings and applies the theme. Only after that is the navigation control
 * bound and configured. Button clicks are passed to an IOnboardingPageFragmentListener: enable
 * finishes with true, and next either advances or, on the last page, finishes with false.
 */
package com.brivitra.patientengagement.infectioncontrol.fragments;

import android.os.Bundle;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.onboarding.IOnboardingNavigationListener;
import com.brivitra.patientengagement.core.onboarding.IOnboardingPageFragmentListener;
import com.brivitra.patientengagement.core.onboarding.OnboardingHostFragment;
import com.brivitra.patientengagement.core.onboarding.OnboardingNavigationControlView;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority;
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.utilities.InfectionControlUtilities;

public class OnboardingConfirmationFragment extends Fragment implements IOnboardingNavigationListener{
    /**
     * Bundle keys shared by newInstance and readArguments; both must use the same constant.
     */
    private static final String ARGUMENT_CONTEXT = "Onboarding_PatientContext";
    private static final String ARGUMENT_CAN_GO_BACK = "Onboarding_CanGoBack";
    private static final String ARGUMENT_IS_LAST = "Onboarding_IsLast";

    private PatientContext patientContext;
    /**
     * These defaults apply only until readArguments runs, or for good if the fragment has no
     * arguments bundle.
     */
    private boolean canGoBack = true;
    private boolean isLast = false;

    private TextView overviewTitle;
    private TextView overviewText;
    private TextView overviewTests;
    private TextView overviewVaccines;
    private TextView overviewDemographics;
    private TextView lostDeviceText;
    private LinearLayout testsRow;

    private OnboardingNavigationControlView navigationControl;

    /**
     * While this is null, every navigation click is silently ignored.
     */
    private IOnboardingPageFragmentListener pageListener;
    private IComponentHost componentHost;
    private View rootView;

    /**
     * Create the OnboardingConfirmationFragment
     * @param patientContext the PatientContext to bind to
     * @return the OnboardingConfirmationFragment
     */
    public static OnboardingConfirmationFragment newInstance(PatientContext patientContext, boolean canGoBack, boolean isLast){
        OnboardingConfirmationFragment fragment = new OnboardingConfirmationFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARGUMENT_CONTEXT, patientContext);
        args.putBoolean(ARGUMENT_CAN_GO_BACK, canGoBack);
        args.putBoolean(ARGUMENT_IS_LAST, isLast);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Every view field below belongs to this inflated layout, and setViewStrings and
        // applyTheme assume they have already been found.
        rootView = inflater.inflate(R.layout.covid_onboarding_prelogin_confirmation, container, false);

        testsRow = rootView.findViewById(R.id.covid_onboarding_prelogin_confirmation_tests_row);

        overviewTitle = rootView.findViewById(R.id.covid_onboarding_prelogin_confirmation_overview_title);
        overviewText = rootView.findViewById(R.id.covid_onboarding_prelogin_confirmation_overview_text);
        overviewTests = rootView.findViewById(R.id.covid_onboarding_prelogin_confirmation_overview_tests);
        overviewVaccines = rootView.findViewById(R.id.covid_onboarding_prelogin_confirmation_overview_vaccs);
        overviewDemographics = rootView.findViewById(R.id.covid_onboarding_prelogin_confirmation_overview_demographics);
        lostDeviceText = rootView.findViewById(R.id.covid_onboarding_prelogin_confirmation_lost_text);
        navigationControl =  rootView.findViewById(R.id.covid_onboarding_prelogin_confirmation_control);

        // If the fragment was added programatically, we can get the pageListener straight from the OnboardingHostFragment
        if(pageListener == null) {
            // The listener comes from the parent only when this page is hosted inside an
            // OnboardingHostFragment and none was set earlier. In any other host,
            // setPageFragmentListener must be called, or clicks do nothing.
            if(getParentFragment() instanceof OnboardingHostFragment){
                OnboardingHostFragment hostFragment = (OnboardingHostFragment)getParentFragment();
                setPageFragmentListener(hostFragment.getOnboardingView());
            }
        }

        // This must come before bind and before the isLast and canGoBack checks. setupView calls
        // readArguments, and until then patientContext is null and the flags still hold their
        // defaults of true and false.
        setupView(rootView);
        navigationControl.bind(patientContext, this);

        // The primary slot is the action button, and next is restyled as a secondary neutral
        // button. On the last page next becomes the decline button, which ends onboarding through
        // onNextClicked.
        navigationControl.setPrimaryButton(getNavButtonType());
        if(isLast){
            navigationControl.setNextTitle(getDeclineButtonTitle());
        }
        navigationControl.setNextButtonStyle(ButtonPriority.SECONDARY, ButtonTone.NEUTRAL);
        if(!canGoBack){
            navigationControl.hideBackButton();
        }

        // The enable button is shown only when its title is not blank, so an override of
        // getEnableButtonTitle that returns a blank string keeps this code from showing it.
        if(!StringUtils.isBlank(getEnableButtonTitle())){
            navigationControl.setActionTitle(getEnableButtonTitle());
            navigationControl.showActionButton();
        }

        return rootView;
    }

    /**
     * The theme comes only from the patient's organization. When the context, organization or
     * theme is missing, the layout's own colours stay. overviewTitle must already be found before
     * this runs.
     */
    protected void applyTheme(View contentView) {
        IPETheme theme = null;
        if (patientContext != null && patientContext.getOrganization() != null) {
            theme = patientContext.getOrganization().getTheme();
        }

        if (theme == null) {
            return;
        }

        contentView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        overviewTitle.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
    }

    /**
     * Overridable hooks that set the button titles and the primary button type used in
     * onCreateView.
     */
    protected String getEnableButtonTitle(){
        return getResources().getString(R.string.wp_infection_control_prelogin_onboarding_confirmation_enable_button);
    }

    protected String getDeclineButtonTitle(){
        return getResources().getString(R.string.wp_infection_control_prelogin_onboarding_confirmation_decline_button);
    }

    protected OnboardingNavigationControlView.OnboardingNavButtonType getNavButtonType(){
        return OnboardingNavigationControlView.OnboardingNavButtonType.ACTION;
    }

    public void setComponentHost(IComponentHost host) {
        componentHost = host;
    }

    public void setPageFragmentListener(IOnboardingPageFragmentListener listener){
        pageListener = listener;
    }

    /**
     * Set up the view for the fragment.
     * @param contentView the view used by the fragment
     */
    public void setupView(View contentView){
        // readArguments runs first because the theme and the test-results check both need
        // patientContext.
        readArguments();
        setViewStrings();
        applyTheme(contentView);
        boolean hasTestResults = InfectionControlUtilities.canViewTestResults(patientContext);
        // The tests row is only ever hidden here, never shown, so it keeps the layout's visibility
        // when the patient can view test results.
        if(!hasTestResults){
            testsRow.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the arguments passed to this fragment.
     */
    public void readArguments(){
        // With no bundle, the fields keep their earlier values, and patientContext stays null.
        Bundle args = getArguments();
        if(args != null) {
            patientContext = args.getParcelable(ARGUMENT_CONTEXT);
            canGoBack = args.getBoolean(ARGUMENT_CAN_GO_BACK);
            isLast = args.getBoolean(ARGUMENT_IS_LAST);
        }
    }

    /**
     * Set any TextViews with their strings
     * Default implementation provided
     */
    protected void setViewStrings(){
        overviewTitle.setText(R.string.wp_infection_control_prelogin_onboarding_confirmation_overview_title);
        overviewText.setText(R.string.wp_infection_control_prelogin_onboarding_confirmation_overview_intro_text);
        overviewTests.setText(R.string.wp_infection_control_prelogin_onboarding_confirmation_overview_tests_item);
        overviewVaccines.setText(R.string.wp_infection_control_prelogin_onboarding_confirmation_overview_vaccs_item);
        overviewDemographics.setText(R.string.wp_infection_control_prelogin_onboarding_confirmation_overview_demo_item);

        // Assemble and create the description and link
        String linkText = getResources().getString(R.string.wp_infection_control_prelogin_onboarding_confirmation_lost_device_mobile_unlink);
        // The lost-device text is set only when an organization context with an organization
        // exists; otherwise the layout's text stays. Its custom strings come from the global
        // ContextProvider, not from patientContext.
        if(ContextProvider.getInstance().getOrganizationContext()!=null && ContextProvider.getInstance().getOrganizationContext().getOrganization() !=null){
            String mobileConsentsHeaderWith = ContextProvider.getInstance().getOrganizationContext().getOrganization().getCustomString(getContext(), IPEOrganization.OrganizationCustomString.COVID_ACTIVITY_TITLE);
            String shareMyRecordTitle = ContextProvider.getInstance().getOrganizationContext().getOrganization().getCustomString(getContext(), IPEOrganization.OrganizationCustomString.SHARE_MY_RECORD);
            StyleSpan boldStyle = new StyleSpan(android.graphics.Typeface.BOLD);
            // Three inserted strings go with three style arrays, all bold. A single span object
            // can be attached only once to a Spannable, so CharacterStyle.wrap, applied once and
            // twice, gives the second and third strings their own span objects with the same bold
            // effect.
            CharSequence lostDeviceString = UiUtil.formatStyledText(
                    getContext(),
                    new String[]{linkText, mobileConsentsHeaderWith, shareMyRecordTitle},
                    R.string.wp_infection_control_prelogin_onboarding_confirmation_lost_device_text,
                    new CharacterStyle[][]{
                            new CharacterStyle[]{boldStyle},
                            new CharacterStyle[]{CharacterStyle.wrap(boldStyle)},
                            new CharacterStyle[]{CharacterStyle.wrap(CharacterStyle.wrap(boldStyle))}});
            lostDeviceText.setText(lostDeviceString);
        }
        // A layout pass is requested after the text lengths change.
        rootView.requestLayout();
    }

    @Override
    public void onNextClicked() {
        // On the last page, next means decline and finishes with false. On other pages it moves on
        // to the next page.
        if(pageListener != null){
            if(isLast) {
                pageListener.onFinish(false);
            } else {
                pageListener.next();
            }
        }
    }

    @Override
    public void onBackClicked() {
        if(pageListener != null){
            pageListener.onBack();
        }
    }

    @Override
    public void onPlayVideoClicked() {
        // Not used
    }

    @Override
    public void onActionClicked() {
        // Enable always finishes onboarding with true, whatever page position this fragment has.
        if(pageListener != null){
            pageListener.onFinish(true);
        }
    }

}
