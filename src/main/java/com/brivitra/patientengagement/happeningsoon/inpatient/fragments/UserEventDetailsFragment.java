/*
 * Shows one inpatient user event: a header built at once from the event, and a body of comments
 * fetched from the web service. onViewCreated reads the encounter context and event from the
 * arguments, adds a new EventDetailsHeaderView to the header container and calls loadDetails. On
 * success the details are kept in a field and onDetailsLoaded hides the indicator and the error,
 * then binds the comments. An empty response or a service error goes to handleDetailsFailure,
 * which shows a generic error unless the host asks to retry. The context the fragment attaches to
 * must implement IComponentHost.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.happeningsoon.HappeningSoonWebServiceProvider;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.GetInpatientUserEventDetailsResponse;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientEvent;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientUserEventDetails;
import com.brivitra.patientengagement.happeningsoon.views.EventDetailsHeaderView;

/**
 * UserEventDetailsFragment is responsible for the showing the spinny while we get user event
 * details, and handles showing an error message if we fail to get user event details. It also
 * handles all web service calls.
 */
public class UserEventDetailsFragment extends Fragment {

    /**
     * These keys are written by newInstance and read in onViewCreated, so the two places must stay
     * in step.
     */
    private static final String ENCOUNTER_CONTEXT_PARAM = ".happeningSoon.UserEventDetailsFragment#EncounterContext";
    private static final String EVENT_PARAM = ".happeningSoon.UserEventDetailsFragment#Event";

    private EncounterContext encounterContext;
    private InpatientEvent event;
    /**
     * Holds the details from the last successful response; bindBodyText reads it, so it may run
     * only after handleResponse has set this field.
     */
    private InpatientUserEventDetails details;
    private IComponentHost componentHost;

    private View loadingIndicator;
    private TextView errorLabel;
    private EventDetailsHeaderView headerView;
    private TextView bodyText;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.timeline_user_event_details_fragment, container, false);
    }

    /**
     * Stores both values as Parcelable arguments so that a recreated fragment still receives them.
     */
    public static Fragment newInstance(@NonNull EncounterContext encounterContext, @NonNull InpatientEvent event) {
        Fragment fragment = new UserEventDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable(ENCOUNTER_CONTEXT_PARAM, encounterContext);
        args.putParcelable(EVENT_PARAM, event);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (!(context instanceof IComponentHost)) {
            throw new IllegalStateException("UserEventDetailsFragment requires a component host");
        }
        componentHost = (IComponentHost) context;
        // The title is set here at attach time, before any view exists, and set again on each
        // resume.
        componentHost.showMessage(context.getString(R.string.wp_happening_soon_details_view_title));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (componentHost != null && getContext() != null) {
            componentHost.showMessage(getContext().getString(R.string.wp_happening_soon_details_view_title));
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            encounterContext = args.getParcelable(ENCOUNTER_CONTEXT_PARAM);
            event = args.getParcelable(EVENT_PARAM);
            // The branded background colour is used only when the context has an organization.
            if (encounterContext.getOrganization() != null) {
                view.setBackgroundColor(encounterContext.getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            }
        }

        final int layoutId = R.id.event_details_user_event_details_header;
        headerView = new EventDetailsHeaderView(getContext());
        LinearLayout headerContainer = view.findViewById(layoutId);
        // Clears whatever the layout put in the container, so the new header is its only child.
        headerContainer.removeAllViews();
        headerContainer.addView(headerView);

        // The header is filled from the event that was passed in, so it shows before the details
        // arrive.
        headerView.bind(event);
        bodyText = view.findViewById(R.id.event_details_user_event_body_text);

        loadingIndicator = view.findViewById(R.id.timeline_event_details_loading_indicator);
        errorLabel = view.findViewById(R.id.timeline_event_details_error_label);
        loadDetails();
    }

    private void loadDetails() {
        showLoadingIndicator();
        // Without an encounter or an event, no request is sent.
        if (encounterContext.getEncounter() != null && event != null) {
            String csn = encounterContext.getEncounter().getIdentifier();
            String department = encounterContext.getEncounter().getDepartmentID();
            String id = event.getID();
            HappeningSoonWebServiceProvider.getService().getUserEventDetails(encounterContext, csn, department, id).setCompleteListener(new OnWebServiceCompleteListener<GetInpatientUserEventDetailsResponse>() {
                @Override
                public void onWebServiceComplete(GetInpatientUserEventDetailsResponse result) {
                    handleResponse(result);
                }

                private void handleResponse(GetInpatientUserEventDetailsResponse result) {
                    // The details are stored even after the fragment has lost its context, but the
                    // views are updated only while a context exists.
                    if (result != null && result.getEventDetails() != null) {
                        details = result.getEventDetails();
                        if (getContext() != null) {
                            onDetailsLoaded();
                        }
                    } else {
                        if (getContext() != null) {
                            handleDetailsFailure();
                        }
                    }
                }
            }).setErrorListener(new OnWebServiceErrorListener() {
                @Override
                public void onWebServiceError(@NonNull WebServiceFailedException e) {
                    handleDetailsFailure();
                }
            }).run();
        }
    }

    private void handleDetailsFailure() {
        hideLoadingIndicator();
        // The host is passed null; when it returns true the error label stays hidden, and the
        // indicator is hidden in both cases.
        if (!componentHost.shouldRetryServiceError(null)) {
            showErrorLabel();
        }
    }

    private void onDetailsLoaded() {
        hideLoadingIndicator();
        hideErrorLabel();
        bindBodyText();
    }

    /**
     * When StringUtils.isBlank reports the comments as blank, the body view is removed from the
     * layout; otherwise the comments are shown on a white background.
     */
    private void bindBodyText() {
        if (StringUtils.isBlank(details.getComments())) {
            bodyText.setVisibility(View.GONE);
        } else {
            bodyText.setText(details.getComments());
            bodyText.setBackgroundColor(getResources().getColor(R.color.wp_White));
            bodyText.setVisibility(View.VISIBLE);
        }
    }

    private void showLoadingIndicator() {
        loadingIndicator.setVisibility(View.VISIBLE);
    }

    private void hideLoadingIndicator() {
        loadingIndicator.setVisibility(View.GONE);
    }

    /**
     * The label is made visible even without a context, but its text is set only when a context
     * exists.
     */
    private void showErrorLabel() {
        errorLabel.setVisibility(View.VISIBLE);
        if (getContext() != null) {
            errorLabel.setText(getContext().getString(com.brivitra.patientengagement.core.R.string.wp_generic_servererror));
        }
    }

    private void hideErrorLabel() {
        errorLabel.setVisibility(View.GONE);
    }

}
