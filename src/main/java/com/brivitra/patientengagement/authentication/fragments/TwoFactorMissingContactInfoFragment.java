/*
 * Displays the screen telling the user that contact details required for two-factor authentication
 * are missing, with instruction text that differs between post-login and pre-login workflows.
 * newInstance stores the user context and workflow in the arguments bundle, and the private
 * getters read them back on each call, falling back to null or UNKNOWN. onAttach keeps the host
 * when the context implements IComponentHost. onCreateView then binds the two text views, fills
 * them and applies theming, and onStart moves accessibility focus to the title.
 */
package com.brivitra.patientengagement.authentication.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;

/**
 * Shows instructions for when the account is missing the contact information needed for two-factor authentication.
 */
public class TwoFactorMissingContactInfoFragment extends Fragment {

    /**
     * Set only in onAttach and only when the attaching context implements IComponentHost, so it
     * stays null otherwise; its one use checks for that.
     */
    private IComponentHost componentHost;
    private TextView titleTextView;
    private TextView instructionsTextView;

    /**
     * Colors the root view with the organization's branded background, but only in a post-login
     * workflow; it returns without change when the user context, its organization or the theme is
     * missing, leaving the layout's own background.
     */
    private void applyBrandedBackground(View view) {
        if (getUserContext() == null || getUserContext().getOrganization() == null) {
            return;
        }

        IPETheme theme = getUserContext().getOrganization().getTheme();
        if (theme == null) {
            return;
        }

        if (getWorkflow().isPostLoginWorkflow()) {
            view.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
    }

    /**
     * Create a new instance of this fragment.
     *
     * @param userContext Current user context
     * @param workflow 2FA workflow
     */
    public static TwoFactorMissingContactInfoFragment newInstance(UserContext userContext, TwoFactorWorkflow workflow) {
        TwoFactorMissingContactInfoFragment fragment = new TwoFactorMissingContactInfoFragment();
        Bundle arguments = new Bundle();
        // These keys must match the ones getUserContext and getWorkflow look up; a null workflow
        // later reads back as UNKNOWN and a null user context as null.
        arguments.putParcelable("userContext", userContext);
        arguments.putSerializable("twoFactorWorkflow", workflow);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Returns UNKNOWN when there are no arguments, the key is absent or its value is null, so
     * callers can call isPostLoginWorkflow without a null check.
     */
    private TwoFactorWorkflow getWorkflow() {
        if (getArguments() != null && getArguments().containsKey("twoFactorWorkflow")) {
            TwoFactorWorkflow twoFactorWorkflow = (TwoFactorWorkflow)getArguments().getSerializable("twoFactorWorkflow");
            if (twoFactorWorkflow != null) {
                return twoFactorWorkflow;
            }
        }
        return TwoFactorWorkflow.UNKNOWN;
    }

    /**
     * May return null when the arguments or the key are missing, which is why
     * applyBrandedBackground checks it before reaching the organization.
     */
    private UserContext getUserContext() {
        UserContext userContext = null;
        if (getArguments() != null && getArguments().containsKey("userContext")) {
            userContext = getArguments().getParcelable("userContext");
        }
        return userContext;
    }

    private void setAccessibilityFocus(final View focusView) {
        // getView is null before onCreateView returns or after the view is destroyed, and then no
        // focus event is scheduled.
        if (getView() == null) {
            return;
        }

        // Move the accessibility focus to the provided view after a short delay.
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                focusView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }
        }, 500);
    }

    /**
     * Uses titleTextView and instructionsTextView, so it must run after onCreateView has bound
     * them; calling it earlier throws a NullPointerException.
     */
    private void setViewStrings() {
        titleTextView.setText(R.string.wp_two_factor_missing_contact_info_title);
        // The two-factor title also goes to the host, but only when a host was captured in
        // onAttach.
        if (componentHost != null) {
            componentHost.showMessage(getString(R.string.wp_two_factor_authentication_title));
        }

        String part1 = getString(R.string.wp_two_factor_missing_contact_info_instructions_p1);
        String part2;
        if (getWorkflow().isPostLoginWorkflow()) {
            part2 = getString(R.string.wp_two_factor_missing_contact_info_instructions_p2_postlogin);
        } else {
            part2 = getString(R.string.wp_two_factor_missing_contact_info_instructions_p2_prelogin);
        }
        // The two paragraphs are separated by a blank line: parts "A" and "B" become "A\n\nB".
        String instructions = TextUtils.join("\n\n", new String[] {part1, part2});
        instructionsTextView.setText(instructions);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IComponentHost) {
            this.componentHost = (IComponentHost)context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_two_factor_missing_contact_info_fragment, container, false);
        titleTextView = view.findViewById(R.id.wp_title_text_view);
        instructionsTextView = view.findViewById(R.id.wp_instructions_text_view);

        // The title text is set even in a post-login workflow, where the check below then hides
        // the title view.
        setViewStrings();
        applyBrandedBackground(view);

        if (getWorkflow().isPostLoginWorkflow()) {
            titleTextView.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the fragment starts, so returning to this screen schedules the focus
        // event again after the 500 ms delay.
        setAccessibilityFocus(titleTextView);
    }
}
