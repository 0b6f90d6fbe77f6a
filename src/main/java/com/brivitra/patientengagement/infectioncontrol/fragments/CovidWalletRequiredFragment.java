/*
 * Shows an onboarding page explaining that a health wallet is needed, with fixed texts, an
 * optional external link button, and a Next/Back bar. Next and Back are forwarded to an
 * IOnboardingPageFragmentListener. That listener is either injected before the view exists or
 * taken from a parent OnboardingHostFragment in onCreateView. onCreateView finds every view first
 * and then calls refreshContent, which runs readArguments, setViewStrings, applyTheme and
 * bindResourceLink in that order. Only after that is the navigation bar bound, so it sees the
 * patient context and flags read from the arguments.
 */
package com.brivitra.patientengagement.infectioncontrol.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.onboarding.IOnboardingNavigationListener;
import com.brivitra.patientengagement.core.onboarding.IOnboardingPageFragmentListener;
import com.brivitra.patientengagement.core.onboarding.OnboardingHostFragment;
import com.brivitra.patientengagement.core.onboarding.OnboardingNavigationControlView;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.models.CovidResourceLink;

public class CovidWalletRequiredFragment extends Fragment implements IOnboardingNavigationListener {

    private View rootView;
    private TextView titleView;
    private TextView requiredTextView;
    private TextView definitionTitleView;
    private TextView definitionTextView;
    private TextView smartHealthCardTitleView;
    private TextView smartHealthCardTextView;
    private OnboardingNavigationControlView navigationControl;
    private ConstraintLayout vciContainer;
    private CoreButton vciLinkButton;


    private PatientContext patientContext;
    /**
     * Defaults used until readArguments runs or when the fragment has no arguments.
     */
    private boolean canGoBack = true;
    private boolean isLast = false;
    /**
     * When null, Next and Back clicks do nothing.
     */
    private IOnboardingPageFragmentListener pageListener;
    private CovidResourceLink covidResourceLink;

    /**
     * Creates a new Fragment for Covid Wallet Required (SMART Health Cards)
     */
    public static CovidWalletRequiredFragment newInstance(@NonNull PatientContext patientContext, boolean canGoBack, boolean isLast, CovidResourceLink walletLink) {
        CovidWalletRequiredFragment instance = new CovidWalletRequiredFragment();
        Bundle args = new Bundle();
        args.putParcelable("Onboarding_PatientContext", patientContext);
        args.putBoolean("Onboarding_CanGoBack", canGoBack);
        args.putBoolean("Onboarding_IsLast", isLast);
        // The key is built from the simple class name and must stay identical to the one built in
        // readArguments.
        args.putSerializable(".infectioncontrol."+CovidWalletRequiredFragment.class.getSimpleName()+".KEY_HEALTH_WALLET_LINK", walletLink);
        instance.setArguments(args);

        return instance;
    }


    // IOnboardingNavigationListener
    @Override
    public void onNextClicked() {
        if (pageListener != null) {
            // On the last page Next finishes the flow with false; on any other page it advances.
            if (isLast) {
                pageListener.onFinish(false);
            } else {
                pageListener.next();
            }
        }
    }

    @Override
    public void onBackClicked() {
        if (pageListener != null) {
            pageListener.onBack();
        }
    }


    /**
     * This page offers no action or video, so these callbacks are left empty.
     */
    @Override
    public void onActionClicked() {

    }

    @Override
    public void onPlayVideoClicked() {

    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing the container with attach false gives the root the container's layout params
        // without adding it to the container.
        rootView = inflater.inflate(R.layout.covid_onboarding_wallet_required_fragment, container, false);
        titleView = rootView.findViewById(R.id.covid_onboarding_wallet_required_title);
        vciContainer = rootView.findViewById(R.id.covid_onboarding_wallet_required_vci_container);
        vciLinkButton = rootView.findViewById(R.id.covid_onboarding_wallet_required_vci_link);
        requiredTextView = rootView.findViewById(R.id.covid_onboarding_wallet_required_text);
        definitionTitleView = rootView.findViewById(R.id.covid_onboarding_wallet_required_definition_title);
        definitionTextView = rootView.findViewById(R.id.covid_onboarding_wallet_required_definition_text);
        smartHealthCardTitleView = rootView.findViewById(R.id.covid_onboarding_smart_health_card_required_definition_title);
        smartHealthCardTextView = rootView.findViewById(R.id.covid_onboarding_smart_health_card_required_definition_text);
        navigationControl = rootView.findViewById(R.id.covid_onboarding_wallet_required_control);

        // A listener set through setPageListener takes precedence; the parent host is used only
        // when none was injected.
        if (pageListener == null && getParentFragment() instanceof OnboardingHostFragment) {
            setPageListener(((OnboardingHostFragment)getParentFragment()).getOnboardingView());
        }
        // Must run after all findViewById calls, since every refresh step writes to those views.
        // It must also run before bind, so bind and the title choice below use the argument values
        // rather than the field defaults.
        refreshContent();
        navigationControl.bind(patientContext, this);
        navigationControl.setPrimaryButton(getNavButtonType());

        if (isLast) {
            navigationControl.setNextTitle(getCompleteButtonText());
        } else {
            navigationControl.setNextTitle(getNextButtonText());
        }

        // The back button is only ever hidden here, never shown again.
        if (!canGoBack) {
            navigationControl.hideBackButton();
        }


        return rootView;
    }

    /**
     * Returns the OnboardingNavButtonType that should be used for this page
     */
    protected OnboardingNavigationControlView.OnboardingNavButtonType getNavButtonType() {
        return OnboardingNavigationControlView.OnboardingNavButtonType.NEXT;
    }

    /**
     * Returns a localized string for what the complete button text should be on the last page
     *
     * @return Localized String
     */
    protected String getCompleteButtonText() {
        return getResources().getString(R.string.wp_core_onboarding_complete);
    }

    /**
     * Returns a localize string for what the next button text should be.
     *
     * @return Localized String
     */
    protected String getNextButtonText() {
        return getResources().getString(R.string.wp_core_onboarding_next);
    }


    /**
     * Sets a listener for this page to be able to call next and back
     *
     * @param listener IOnboardingPageFragmentListener
     */
    public void setPageListener(IOnboardingPageFragmentListener listener) {
        pageListener = listener;
    }

    /**
     * Refreshes the UI based on the arguments
     */
    public void refreshContent() {
        // readArguments comes first because bindResourceLink depends on covidResourceLink; calling
        // this before onCreateView would reach null views.
        readArguments();
        setViewStrings();
        applyTheme();

        bindResourceLink();
    }

    /**
     * The click listener reads the link through this accessor at click time, so it uses whatever
     * link the latest refreshContent stored.
     */
    static CovidResourceLink getResourceLink(CovidWalletRequiredFragment fragment) {
        return fragment.covidResourceLink;
    }

    private void bindResourceLink()
    {
        // The link area is hidden when there is no link object or when its name or its URL is
        // blank; both are needed to show a labelled, working button.
        if(covidResourceLink ==null || StringUtils.isBlank(covidResourceLink.getName()) || StringUtils.isBlank(covidResourceLink.getUrl())) {
            vciContainer.setVisibility(View.GONE);
        } else {
            String resourceLinkName = covidResourceLink.getName();
            vciLinkButton.setText(resourceLinkName);
            vciLinkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the link's URL outside the app through the hosting activity.
                    WebUtil.openExternalLink(CovidWalletRequiredFragment.this.getActivity(), getResourceLink(CovidWalletRequiredFragment.this).getUrl());
                }
            });
        }
    }

    /**
     * Reads the current arguments
     */
    public void readArguments() {
        Bundle args = getArguments();
        // With no arguments, every field keeps its previous value.
        if (args != null) {

            patientContext = args.getParcelable("Onboarding_PatientContext");
            canGoBack = args.getBoolean("Onboarding_CanGoBack");
            isLast = args.getBoolean("Onboarding_IsLast");
            covidResourceLink = (CovidResourceLink) args.getSerializable(".infectioncontrol."+CovidWalletRequiredFragment.class.getSimpleName()+".KEY_HEALTH_WALLET_LINK");
        }

    }

    protected void applyTheme() {
        // The theme comes from ContextProvider rather than from patientContext. When it is null
        // the method returns early, so the colors stay as laid out and the arrow is not flipped
        // either.
        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme == null) {
            return;
        }

        rootView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));

        // One header color is shared by all three title views.
        int headerTextColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR);

        titleView.setTextColor(headerTextColor);
        definitionTitleView.setTextColor(headerTextColor);
        smartHealthCardTitleView.setTextColor(headerTextColor);

        if(LocaleUtil.isRightToLeft(getContext())) {
            // Flip arrow direction for RTL layouts
            Bitmap drawable = BitmapFactory.decodeResource(getResources(), R.drawable.curved_arrow);
            // Draws the arrow into a new bitmap of the same size, on a canvas rotated 180 degrees
            // about its center. For a 48x24 image the pivot is (24, 12), so the arrow ends up
            // reversed both left-to-right and top-to-bottom.
            Bitmap bm = Bitmap.createBitmap(drawable.getWidth(), drawable.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bm);
            canvas.rotate(180, drawable.getWidth() / 2.0f, drawable.getHeight() / 2.0f);
            canvas.drawBitmap(drawable, 0, 0, null);
            BitmapDrawable d = new BitmapDrawable(getResources(), bm);
            vciLinkButton.setIcon(d);
        }
    }

    protected void setViewStrings() {
        titleView.setText(getString(R.string.wp_infection_control_wallet_export_required_title));
        requiredTextView.setText(getString(R.string.wp_infection_control_wallet_export_required_description));
        definitionTitleView.setText(getString(R.string.wp_infection_control_wallet_export_definition_title));
        definitionTextView.setText(getString(R.string.wp_infection_control_wallet_export_definition_text));
        smartHealthCardTitleView.setText(getString(R.string.wp_infection_control_smart_health_card_definition_title));
        smartHealthCardTextView.setText(getString(R.string.wp_infection_control_smart_health_card_definition_text));

        // Requests one layout pass after all six texts have changed.
        rootView.requestLayout();
    }


}
