/*
 * Shows one row of an encounter's care-team providers, with loading, error, empty and see-all
 * states. onCreateView sizes the row to one item's height and recounts how many items fit whenever
 * its width changes. onViewCreated then asks an activity-scoped CareTeamViewModel for the
 * encounter's provider LiveData and observes it. Each loaded list, and each width change that
 * alters the count, rebuilds the row through showProviders, which swaps the new views in on a
 * posted Runnable. Item taps and the see-all view push fragments onto the nearest IComponentHost.
 */
package com.brivitra.patientengagement.careteam.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.careteam.models.CareTeamProviderList;
import com.brivitra.patientengagement.careteam.models.CareTeamViewModel;
import com.brivitra.patientengagement.careteam.models.EncounterSpecificListableProvider;
import com.brivitra.patientengagement.careteam.models.EncounterSpecificListableProvider2018;
import com.brivitra.patientengagement.careteam.models.EncounterSpecificProviderBioDetails;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.CircularBitmapDrawable;
import com.brivitra.patientengagement.core.ui.ProviderImageView;
import com.brivitra.patientengagement.core.webservice.WebServiceExceptionType;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import java.util.ArrayList;

public class EncounterSpecificProviderWidgetFragment extends Fragment implements Observer, CareTeamViewModel.CareTeamErrorListener {

    private static final String KEY_ENCOUNTER_CONTEXT = EncounterSpecificProviderWidgetFragment.class.getName() + ".KEY_ENCOUNTER_CONTEXT";
    private static final String KEY_ACTIVITY_TITLE = EncounterSpecificProviderWidgetFragment.class.getName() + ".KEY_ACTIVITY_TITLE";

    private EncounterContext encounterContext;
    private String activityTitle;
    /**
     * Set by loadProviders; the layout listener reads its current value to redraw when the visible
     * count changes.
     */
    private LiveData providerLiveData;

    private LinearLayout providerContainer;
    /**
     * Stays 0 until the first layout pass reports a new width, and showProviders draws nothing
     * while it is 0.
     */
    private int visibleProviderCount;
    private View seeAllView;
    private View loadingView;
    private View errorView;
    private TextView emptyTextView;

    public static EncounterSpecificProviderWidgetFragment newInstance(EncounterContext encounterContext, String activityTitle) {
        EncounterSpecificProviderWidgetFragment fragment = new EncounterSpecificProviderWidgetFragment();

        Bundle args = new Bundle();
        args.putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
        args.putString(KEY_ACTIVITY_TITLE, activityTitle);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both keys must be present; if either is missing, both fields stay null, so loadProviders
        // and the see-all tap do nothing.
        if (getArguments() != null) {
            if (getArguments().containsKey(KEY_ENCOUNTER_CONTEXT) && getArguments().containsKey(KEY_ACTIVITY_TITLE)) {
                encounterContext = getArguments().getParcelable(KEY_ENCOUNTER_CONTEXT);
                activityTitle = getArguments().getString(KEY_ACTIVITY_TITLE);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_careteam_widget_encounter_fragment, container, false);

        providerContainer = view.findViewById(R.id.wp_careteam_widget_encounter_linearlayout);
        seeAllView = view.findViewById(R.id.wp_careteam_widget_encounter_seeall_view);
        loadingView = view.findViewById(R.id.wp_careteam_widget_encounter_loadingview);
        errorView = view.findViewById(R.id.wp_careteam_widget_encounter_errortext);
        emptyTextView = view.findViewById(R.id.wp_careteam_widget_encounter_list_empty_text);

        if (providerContainer != null) {
            //Determine max visible number of items based on width
            final View providerItemView = LayoutInflater.from(providerContainer.getContext()).inflate(R.layout.wp_careteam_widget_encounter_provider_item, providerContainer, false);
            // Measures a throwaway item with unspecified specs to learn its natural height, which
            // then serves as the row height and as the per-item step in the count below.
            providerItemView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            final int itemHeight = providerItemView.getMeasuredHeight();
            // Twice the half-margin dimension; e.g. a half-margin of 8px gives a margin of 16.
            final double margin = getResources().getDimension(R.dimen.wp_general_margin_half) * 2;

            ViewGroup.LayoutParams layoutParams = providerContainer.getLayoutParams();
            // Fixes the row height to one item plus two margins, e.g. itemHeight 100 and margin 16
            // give 100 + 32 = 132.
            layoutParams.height = itemHeight + (int) Math.ceil(2 * margin);
            providerContainer.setLayoutParams(layoutParams);

            providerContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right,
                                           int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    int width = right - left;
                    // Height-only layout changes leave the width unchanged and are ignored, so the
                    // row is recounted only when the available width changes.
                    if (width == oldRight - oldLeft) {
                        return;
                    }

                    int oldCount = visibleProviderCount;
                    // Subtracts one leading margin, then counts how many item-plus-margin slots
                    // fit, never fewer than one. E.g. with width 500, itemHeight 100 and margin
                    // 16, (500 - 16) / 116 = 4.17, which truncates to 4; a width of 100 gives 0,
                    // which is raised to 1.
                    visibleProviderCount = Math.max(1, (int) ((width - margin) / (itemHeight + margin)));

                    // Redraws only when the count actually changed and a list has already been
                    // delivered; otherwise onProvidersLoaded draws later using the new count.
                    if (oldCount != visibleProviderCount && providerLiveData != null) {
                        CareTeamProviderList providerList = (CareTeamProviderList) providerLiveData.getValue();
                        if (providerList != null) {
                            showProviders(providerList.getVisibleProviders());
                        }
                    }
                }
            });
        }

        if (seeAllView != null) {
            //Set the tint of the list icons if an org
            if (encounterContext != null && encounterContext.getOrganization() != null) {
                int tintColor = encounterContext.getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);
                ((ImageView) view.findViewById(R.id.wp_careteam_widget_encounter_seeall_icon)).setColorFilter(tintColor);
                ((TextView) view.findViewById(R.id.wp_careteam_widget_encounter_seeall_label)).setTextColor(tintColor);
            }

            seeAllView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the full provider list as a new workflow; the tap does nothing without
                    // an encounter context or a host.
                    if (encounterContext != null && findComponentHost() != null) {
                        ProviderListFragment providerListFragment = ProviderListFragment.newInstance(encounterContext, true, activityTitle);
                        findComponentHost().pushFragment(providerListFragment, NavigationType.NEW_WORKFLOW);
                    }
                }
            });

        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Loading starts here rather than in onCreateView because loadProviders observes with
        // getViewLifecycleOwner, which is only available once onCreateView has returned a view.
        loadProviders();
    }
    
    /*
    Helper methods
    */

    private IComponentHost findComponentHost() {
        // Prefers a parent fragment acting as host over the context; returns null when neither
        // implements IComponentHost, and callers then skip navigation.
        if (getParentFragment() instanceof IComponentHost) {
            return (IComponentHost) getParentFragment();
        } else if (getContext() instanceof IComponentHost) {
            return (IComponentHost) getContext();
        } else {
            return null;
        }
    }

    private void loadProviders() {
        // Does nothing while detached, since the activity scopes the view model and the context is
        // passed to the provider request.
        if (getActivity() == null || getContext() == null) {
            return;
        }

        if (encounterContext != null) {
            if (seeAllView != null) {
                seeAllView.setVisibility(View.GONE);
            }

            if (errorView != null) {
                errorView.setVisibility(View.GONE);
            }

            if (emptyTextView != null) {
                emptyTextView.setVisibility(View.GONE);
            }

            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
            }

            // The view model is scoped to the activity, so other fragments in the same activity
            // share it and whatever providers it holds.
            CareTeamViewModel viewModel = new ViewModelProvider(getActivity()).get(CareTeamViewModel.class);
            // Passes this fragment as the error listener, so a failed request can be reported
            // through onFailure.
            providerLiveData = viewModel.getEncounterProviders(getContext(), encounterContext, this);

            // Renders any list the LiveData already holds straight away, before the observer is
            // attached for later values.
            if (providerLiveData.getValue() != null) {
                onChanged(providerLiveData.getValue());
            }
            providerLiveData.observe(getViewLifecycleOwner(), this);
        }
    }

    @Override
    public void onChanged(Object o) {
        // LiveData values arrive untyped; each is cast to CareTeamProviderList, and a null value
        // is passed on and treated as a failure.
        onProvidersLoaded((CareTeamProviderList) o);
    }

    @Override
    public void onFailure(WebServiceFailedException e) {
        // The loading view is always hidden; the error text is shown only when there is no host or
        // the host's shouldRetryServiceError returns false for this exception.
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }

        IComponentHost componentHost = findComponentHost();
        if (componentHost == null || !componentHost.shouldRetryServiceError(e)) {
            if (errorView != null) {
                errorView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void onProvidersLoaded(CareTeamProviderList providerList) {
        // A null list is reported as a WebUnknownError failure tagged with this class name, taking
        // the same path as a request error.
        if (providerList == null) {
            onFailure(new WebServiceFailedException(WebServiceExceptionType.WebUnknownError, getClass().getName()));
        } else {
            showProviders(providerList.getVisibleProviders());

            //Only make the list empty text visible if the list isn't null and is completely empty
            if (emptyTextView != null && providerList.hasAnyProviders()) {
                emptyTextView.setVisibility(View.GONE);
            } else if (emptyTextView != null) {
                emptyTextView.setVisibility(View.VISIBLE);
                // An encounter type of "2" selects the wp_care_team_encounter_list_empty_emergency
                // string; any other type uses the general empty string.
                if (encounterContext.getEncounter().getEncounterType().equals("2")) {
                    emptyTextView.setText(getResources().getString(R.string.wp_care_team_encounter_list_empty_emergency));
                } else {
                    emptyTextView.setText(getResources().getString(R.string.wp_care_team_encounter_list_empty));
                }
            }

            // See-all appears after any successful load, including an empty one, and only then is
            // the loading view hidden.
            if (seeAllView != null) {
                seeAllView.setVisibility(View.VISIBLE);
            }

            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
        }
    }

    private void showProviders(ArrayList<EncounterSpecificListableProvider> providers) {
        // Does nothing until a width-driven count exists; the layout listener calls back here once
        // it does.
        if (providerContainer != null && visibleProviderCount != 0) {
            final ArrayList<View> viewsToAdd = new ArrayList<>();
            // Builds at most visibleProviderCount items, and fewer if the list is shorter; e.g. a
            // count of 4 with 2 providers builds 2.
            for (int providerPosition = 0; providerPosition < visibleProviderCount && providerPosition < providers.size(); providerPosition++) {
                final int position = providerPosition;
                final EncounterSpecificListableProvider provider = providers.get(position);
                final View providerItemView = LayoutInflater.from(providerContainer.getContext()).inflate(R.layout.wp_careteam_widget_encounter_provider_item, providerContainer, false);

                ProviderImageView providerImageView = providerItemView.findViewById(R.id.wp_careteam_widget_encounter_provider_item_image);
                int color =provider.getDisplayColor(providerImageView.getContext());
                providerImageView.setProviderImage(provider, provider.getName(), encounterContext, color, 2);

                ImageView chiefIconImageView = providerItemView.findViewById(R.id.wp_careteam_widget_encounter_provider_item_icon);
                // The pin is hidden with INVISIBLE rather than GONE so it keeps its layout space
                // in every item; only featured providers show it.
                chiefIconImageView.setVisibility(View.INVISIBLE);
                if (provider.isFeatured()) {
                    Bitmap bm = BitmapFactory.decodeResource(chiefIconImageView.getResources(), R.drawable.wp_careteam_featured_provider_pin);
                    chiefIconImageView.setImageDrawable(new CircularBitmapDrawable(chiefIconImageView.getContext(), bm, ' ', color, chiefIconImageView.getResources().getColor(R.color.wp_White), 2.0f));
                    chiefIconImageView.setVisibility(View.VISIBLE);
                }

                TextView nameTextView = providerItemView.findViewById(R.id.wp_careteam_widget_encounter_provider_item_name);
                nameTextView.setText(provider.getName());

                TextView roleTextView = providerItemView.findViewById(R.id.wp_careteam_widget_encounter_provider_item_role);
                roleTextView.setText(provider.getRolesText(roleTextView.getContext()));
                roleTextView.setContentDescription(provider.getRolesText(roleTextView.getContext()));

                providerItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (encounterContext != null && findComponentHost() != null) {
                            ProviderBioFragment providerBioFragment;
                            // Providers of the 2018 subtype pass full bio details built from the
                            // object; all others pass only the ID, name and featured flag.
                            if(provider instanceof EncounterSpecificListableProvider2018) {
                                providerBioFragment = ProviderBioFragment.newInstance(encounterContext, new EncounterSpecificProviderBioDetails((EncounterSpecificListableProvider2018) provider), provider.isFeatured());
                            } else {
                                providerBioFragment = ProviderBioFragment.newInstanceById(encounterContext, provider.getProviderID(), provider.getName(), provider.isFeatured());
                            }
                            findComponentHost().pushFragment(providerBioFragment, NavigationType.INFORMATION_POPOVER);
                        }
                    }
                });

                //Animate in the view
                Animation animation1 = AnimationUtils.loadAnimation(getContext(), R.anim.wp_appear);
                animation1.setDuration(400);
                // Staggers items by 50 ms each, each animation running 400 ms; e.g. the item at
                // position 3 starts 150 ms after the first.
                animation1.setStartOffset(position * 50);
                providerItemView.setAnimation(animation1);

                viewsToAdd.add(providerItemView);
            }
            // The swap is posted to the container's queue instead of done inline, so a call from
            // onLayoutChange does not change children during the layout pass that triggered it;
            // the old items are then cleared and the new ones added together.
            providerContainer.post(new Runnable() {
                @Override
                public void run() {
                    if (providerContainer.getChildCount() > 0) {
                        providerContainer.removeAllViews();
                    }

                    for (View view : viewsToAdd) {
                        providerContainer.addView(view);
                    }
                }
            });

            if (seeAllView != null) {
                Animation animationSeeAll = AnimationUtils.loadAnimation(getContext(), R.anim.wp_appear);
                animationSeeAll.setDuration(400);
                // See-all starts one step after the last item, e.g. 4 items give it a 200 ms
                // offset, 50 ms after the item at position 3.
                animationSeeAll.setStartOffset(viewsToAdd.size() * 50);
                seeAllView.setAnimation(animationSeeAll);
            }

        }
    }
}
