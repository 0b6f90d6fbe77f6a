/*
 * Shows a grid of feature buttons for one encounter, built entirely from the arguments bundle that
 * newInstance fills: patient context, encounter context, feature list and header label.
 * onCreateView styles the header, sizes the grid and registers two broadcast receivers.
 * onViewCreated fills the grid through updateFeatureButtons, and onDestroyView unregisters the
 * receivers. A badge broadcast for this encounter runs a badge-count web service for the matching
 * feature, writes the count back into the argument list and rebuilds the grid. A tap either opens
 * a deep link for Custom features or pushes a launch fragment onto the nearest IComponentHost.
 */
package com.brivitra.patientengagement.mychartnow.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.SmartGridLayout;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.mychartnow.NowWebServiceProvider;
import com.brivitra.patientengagement.mychartnow.models.BadgeCountResponse;
import com.brivitra.patientengagement.mychartnow.models.Feature;
import com.brivitra.patientengagement.mychartnow.models.MyChartNowFeatureType;

import java.util.ArrayList;
import java.util.Optional;

public class MyChartNowClassicActivityFragment extends Fragment {

    /**
     * Assigned in onCreateView; until then updateFeatureButtons treats the grid as missing and
     * hides the root view instead of adding buttons.
     */
    private SmartGridLayout activityGrid;

    @NonNull
    public static Fragment newInstance(PatientContext context, EncounterContext encounterContext, ArrayList<Feature> features, CharSequence headerLabel){
        // All state goes into the arguments bundle so it survives fragment recreation; the private
        // getters below read it back with the same KEY constants.
        Fragment fragment = new MyChartNowClassicActivityFragment();
        Bundle argument = new Bundle();
        argument.putParcelable(KEY_PATIENT_CONTEXT, context);
        argument.putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
        argument.putParcelableArrayList(KEY_ACTIVITIES, features);
        argument.putCharSequence(KEY_ACTIVITY_HEADER_LABEL, headerLabel);
        fragment.setArguments(argument);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.wp_mychart_now_classic_activity_fragment, container, false);

        CharSequence headerLabel = getActivityHeader();
        TextView headerLabelTV = rootView.findViewById(R.id.wp_mychart_now_activities_header);

        // A null or blank label hides the header view entirely rather than showing an empty line.
        if (headerLabel != null && !StringUtils.isBlank(headerLabel) ) {
            // The branded color is applied only when the whole organization-to-theme chain is
            // present; otherwise the layout's default text color stays.
            if(getPatientContext() != null && getPatientContext().getOrganization() != null && getPatientContext().getOrganization().getTheme() != null){
                headerLabelTV.setTextColor(getPatientContext().getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
            }

            CharSequence formattedTitle;

            // Account for right to left title
            if (getContext() == null || getContext().getResources() == null || getContext().getResources().getBoolean(R.bool.wp_is_right_to_left)) {
                formattedTitle = headerLabel;
            }
            else{
                formattedTitle = headerLabel.toString().toUpperCase();
            }

            headerLabelTV.setText(formattedTitle);
            headerLabelTV.setVisibility(View.VISIBLE);
        } else {
            headerLabelTV.setVisibility(View.GONE);
        }
        activityGrid = rootView.findViewById(R.id.wp_mychart_now_activity_grid);
        // getDimension returns pixels as a float, so it is rounded to whole pixels; for example,
        // 120.6 becomes 121.
        activityGrid.setItemWidth(Math.round(getResources().getDimension(R.dimen.wp_main_pt_activity_item_width)));
        // Registration happens once per view creation and is paired with the unregister in
        // onDestroyView; without a context, neither side runs.
        Optional.ofNullable(getContext()).ifPresent((context) -> registerReceivers(context));

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // Runs after onCreateView, so activityGrid is already assigned when buttons are built.
        updateFeatureButtons(view);
    }

    @Override
    public void onDestroyView() {
        // Unregistering here stops broadcasts from calling refreshView or loadBadge after the view
        // is gone.
        Optional.ofNullable(getContext()).ifPresent((context) -> unregisterReceivers(context));
        super.onDestroyView();
    }

    /**
     * Rebuilds every button from the current argument list; it is called on first view creation
     * and again by refreshView after badge or alert broadcasts.
     */
    private void updateFeatureButtons(@NonNull View rootView){
        ArrayList<Feature> activities = getActivities();
        PatientContext patientContext = getPatientContext();
        EncounterContext encounterContext = getEncounterContext();
        // With either context missing it returns without touching visibility, so the view keeps
        // whatever state it had.
        if (patientContext == null || encounterContext == null) {
            return;
        }

        if(activities != null && activityGrid != null) {
            // Clearing first keeps repeated rebuilds from stacking duplicate buttons.
            activityGrid.removeAllViews();

            boolean mainPageButtonsVisible = false;
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            for (final Feature feature : activities) {
                // A feature gets a button only if its type has security for this encounter and the
                // feature itself is valid; others are skipped silently.
                if (feature.getActivityType().hasSecurityForEncounter(encounterContext)) {
                    if(feature.isValid()) {
                        mainPageButtonsVisible = true;
                        View button = createActivityButton(inflater, feature);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openFeature(feature);
                            }
                        });
                        activityGrid.addView(button);
                    }
                }
            }

            // The whole root view, header included, is hidden when no feature passed both checks,
            // so an empty section never shows.
            if (mainPageButtonsVisible) {
                rootView.setVisibility(View.VISIBLE);
            } else {
                rootView.setVisibility(View.GONE);
            }
        } else {
            rootView.setVisibility(View.GONE);
        }
    }

    @NonNull
    private View createActivityButton(@NonNull LayoutInflater inflater,
                                      @NonNull final Feature feature) {
        // Inflated against the grid so the grid's layout params apply, but not attached; the
        // caller adds it after setting the click listener.
        View button = inflater.inflate(R.layout.wp_mychart_now_classic_activity_button, activityGrid, false);

        final ImageView imageView = button.findViewById(R.id.MainMenuButton_Image);

        final TextView badgeTV = button.findViewById(R.id.MainMenuButton_Badge);
        TextView buttonTextTV = button.findViewById(R.id.MainMenuButton_Text);

        Context context = getContext();

        String displayName = feature.getDisplayName(context, null);

        // Without a context no image is set, and the layout's default image remains.
        if (context != null) {
            // A blank image URL uses the feature's local icon; otherwise the image loads through
            // ImageLoader, and on failure it falls back to the icon only if the fragment still has
            // a context.
            if (StringUtils.isBlank(feature.getImageURL())) {
                imageView.setImageDrawable(feature.getIconDrawable(getContext()));
            }
            else {
                ImageLoader.loadImage(context, feature, new IImageLoaderListener() {
                    @Override
                    public void onImageLoaded(@Nullable BitmapDrawable bitmapDrawable, @NonNull IImageDataSource imageDataSource) {
                        imageView.setImageDrawable(bitmapDrawable);
                    }

                    @Override
                    public void onImageLoadFailed(@NonNull IImageDataSource imageDataSource) {
                        if (getContext() != null) {
                            imageView.setImageDrawable(feature.getIconDrawable(getContext()));
                        }
                    }
                });
            }
        }

        buttonTextTV.setText(displayName);

        // Only a positive count is shown; for example, 3 displays "3", while 0 or a negative count
        // clears the text and hides the badge.
        int badgeCount = feature.getBadgeCount(getEncounterContext());
        if (badgeCount > 0){
            badgeTV.setText(String.valueOf(badgeCount));
            badgeTV.setVisibility(View.VISIBLE);
        }
        else{
            badgeTV.setText("");
            badgeTV.setVisibility(View.GONE);
        }

        // The accessibility label includes the count only when it is positive and a context exists
        // for the format string; otherwise it is just the display name.
        if (getContext() != null && badgeCount > 0){
            button.setContentDescription(getContext().getString(R.string.wp_now_activity_button_acc_label_classic, displayName, String.valueOf(badgeCount)));
        }
        else{
            button.setContentDescription(displayName);
        }
        return button;
    }

    private static final String KEY_PATIENT_CONTEXT = ".mychartnow.MyChartNowClassicActivityFragment.KEY_PATIENT_CONTEXT";
    /**
     * Returns null when there are no arguments or the key is absent; every caller checks for null
     * before use.
     */
    private PatientContext getPatientContext() {
        if (getArguments() != null && getArguments().containsKey(KEY_PATIENT_CONTEXT)) {
            return getArguments().getParcelable(KEY_PATIENT_CONTEXT);
        }
        return null;
    }

    private static final String KEY_ENCOUNTER_CONTEXT = ".mychartnow.MyChartNowClassicActivityFragment.KEY_ENCOUNTER_CONTEXT";
    private EncounterContext getEncounterContext() {
        if (getArguments() != null && getArguments().containsKey(KEY_ENCOUNTER_CONTEXT)) {
            return getArguments().getParcelable(KEY_ENCOUNTER_CONTEXT);
        }
        return null;
    }

    private static final String KEY_ACTIVITIES = ".mychartnow.MyChartNowClassicActivityFragment.KEY_ACTIVITIES";
    /**
     * loadBadge writes an updated list back under this key, so later calls see the refreshed badge
     * counts.
     */
    private ArrayList<Feature> getActivities() {
        if (getArguments() != null && getArguments().containsKey(KEY_ACTIVITIES)) {
            return getArguments().getParcelableArrayList(KEY_ACTIVITIES);
        }
        return null;
    }

    private static final String KEY_ACTIVITY_HEADER_LABEL = ".mychartnow.MyChartNowClassicActivityFragment.KEY_ACTIVITY_HEADER_LABEL";
    private CharSequence getActivityHeader() {
        if (getArguments() != null && getArguments().containsKey(KEY_ACTIVITY_HEADER_LABEL)) {
            return getArguments().getCharSequence(KEY_ACTIVITY_HEADER_LABEL);
        }
        return null;
    }

    /**
     * Register broadcast receivers on a context
     *
     * @param context context for registering broadcastReceiver
     */
    private void registerReceivers(@NonNull Context context) {
        // The badge action triggers a single-feature badge reload; the alert action triggers a
        // full grid rebuild.
        BroadcastManager.registerReceiver(context, badgeReceiver, "com.brivitra.patientengagement.mychartnow.broadcast.IMyChartNowComponentAPI#ACTION_BADGE_INVALIDATED");
        BroadcastManager.registerReceiver(context, alertReceiver, "com.brivitra.patientengagement.mychartnow.broadcast.IMyChartNowComponentAPI#ACTION_PATIENT_ALERT_INVALIDATED");
    }

    /**
     * Unregister broadcast receivers
     *
     * @param context context for unregistering broadcastReceiver
     */
    private void unregisterReceivers(@NonNull Context context) {
        // Must use the same receiver instances that were registered, which is why both are final
        // fields.
        BroadcastManager.unregisterReceiver(context, badgeReceiver);
        BroadcastManager.unregisterReceiver(context, alertReceiver);
    }

    /**
     * Maps the feature type to a fragment and then launches the fragment
     *
     * @param feature feature
     */
    private void openFeature(@NonNull Feature feature) {
        // Does nothing when either context or the Android context is missing, for example after
        // the fragment is detached.
        PatientContext patientContext = getPatientContext();
        EncounterContext encounterContext = getEncounterContext();
        Context context = getContext();
        if(patientContext == null || encounterContext == null || context == null){
            return;
        }

        // Custom features open a deep link for the patient using the feature's launch URI; with no
        // patient, a toast error is shown instead.
        if (feature.getActivityType() == MyChartNowFeatureType.Custom) {
            if (patientContext.getPatient() != null) {
                feature.getActivityType().launchDeepLinkActivity(getContext(), patientContext.getPatient(), feature.getLaunchUri());
            } else {
                showGenericErrorAlert();
            }
        } else {
            // Other types supply their own fragment; here the display name is resolved with the
            // patient context, unlike the button label.
            Fragment launchFragment = feature.getActivityType().getLaunchFragment(patientContext, encounterContext, context, feature.getDisplayName(context, patientContext));

            // A null launch fragment, or no host found in either the parent fragment or the
            // context, means the tap has no effect.
            if (launchFragment != null) {
                if(getParentFragment() instanceof IComponentHost){
                    ((IComponentHost) getParentFragment()).pushFragment(launchFragment, NavigationType.NEW_WORKFLOW);
                }
                else if(getContext() instanceof IComponentHost) {
                    ((IComponentHost) getContext()).pushFragment(launchFragment, NavigationType.NEW_WORKFLOW);
                }
            }
        }
    }

    /**
     * Loads a badge count for a specific features and then updates the fragment arguments list of features with that badge count
     *
     * @param activityDescriptor activity descriptor of the feature
     */
    private void loadBadge(@NonNull String activityDescriptor) {
        // Finds the first feature whose type descriptor matches, ignoring case, and reloads only
        // that feature's badge.
        ArrayList<Feature> activities = getActivities();
        if (activities == null) {
            return;
        }

        for (final Feature feature : activities) {
            String featureActivityDescriptor = MyChartNowFeatureType.getFeatureActivityDescriptor(feature.getActivityType());
            if (activityDescriptor.equalsIgnoreCase(featureActivityDescriptor)) {
                // This returns instead of continuing, so a match without a badge count, encounter
                // context or encounter ends the search for all later features.
                if (!feature.hasBadgeCount()) {
                    return;
                }

                EncounterContext encounterContext = getEncounterContext();

                if (encounterContext == null){
                    return;
                }

                IPEEncounter encounter = encounterContext.getEncounter();
                if(encounter == null) {
                    return;
                }

                // The service is keyed by the feature descriptor together with the encounter's
                // identifier and contact serial number.
                IWebService badgeCountWebService = NowWebServiceProvider.getInstance()
                        .createBadgeCountService(featureActivityDescriptor, encounterContext, encounter.getIdentifier(), encounter.getContactSerialNumber());
                badgeCountWebService.setCompleteListener(new OnWebServiceCompleteListener() {
                    @Override
                    public void onWebServiceComplete(Object result) {
                        handleBadgeCount((BadgeCountResponse) result);
                    }

                    void handleBadgeCount(@NonNull BadgeCountResponse response){
                        // Updates the Feature object inside the list from the arguments, then
                        // stores the list again so getActivities returns the new count;
                        // refreshView then rebuilds the buttons, and createActivityButton reads
                        // it.
                        feature.setBadgeCount(response.getBadgeCount());

                        if(getArguments() != null){
                            getArguments().putParcelableArrayList(KEY_ACTIVITIES, activities);
                        }

                        MyChartNowClassicActivityFragment.this.refreshView();
                    }
                });

                // The listener is set before run so the completion callback is in place before the
                // request starts.
                badgeCountWebService.run();
                break;
            }
        }
    }

    /**
     * On a badge invalidated broadcast, then refresh one of the badges
     */
    private final BroadcastReceiver badgeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, @NonNull Intent intent) {
            // Broadcasts lacking either extra are ignored.
            if (intent.hasExtra("IMyChartNowComponentAPI#EXTRA_BADGE_INVALIDATED_ACTIVITY") &&
                    intent.hasExtra("IMyChartNowComponentAPI#EXTRA_BADGE_INVALIDATED_ENCOUNTER_CONTEXT")) {
                EncounterContext contextToRefresh = intent.getParcelableExtra("IMyChartNowComponentAPI#EXTRA_BADGE_INVALIDATED_ENCOUNTER_CONTEXT");
                String badgeId = intent.getStringExtra("IMyChartNowComponentAPI#EXTRA_BADGE_INVALIDATED_ACTIVITY");
                // Only broadcasts for the same encounter as this fragment's argument trigger a
                // reload; badges for other encounters are ignored.
                boolean hasContextToRefresh = contextToRefresh.isSameEncounter(getEncounterContext());
                if (hasContextToRefresh) {
                    loadBadge(badgeId);
                }
            }
        }
    };

    /**
     * On a patient alert invalidated broadcast, then refresh the activities view
     */
    private final BroadcastReceiver alertReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, @SuppressWarnings("unused") Intent intent) {
            // Ignores the intent's contents and rebuilds the grid from the current arguments.
            refreshView();
        }
    };

    /**
     * Refreshes the activity button views based on the fragments view and the current feature arguments
     */
    private void refreshView() {
        // getView is null once the view is destroyed, so late callbacks do nothing.
        View fragmentView = getView();
        if (fragmentView != null) {
            updateFeatureButtons(fragmentView);
        }
    }

    /**
     * Shows a generic error alert
     */
    private void showGenericErrorAlert() {
        // The toast is skipped when the fragment is no longer attached.
        if (getContext() != null) {
            Toast.makeText(getContext(), R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
        }
    }
}
