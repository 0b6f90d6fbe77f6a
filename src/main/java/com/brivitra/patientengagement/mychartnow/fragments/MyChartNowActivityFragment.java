package com.brivitra.patientengagement.mychartnow.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.mychartnow.NowWebServiceProvider;
import com.brivitra.patientengagement.mychartnow.R;
import com.brivitra.patientengagement.mychartnow.models.BadgeCountResponse;
import com.brivitra.patientengagement.mychartnow.models.Feature;
import com.brivitra.patientengagement.mychartnow.models.MyChartNowFeatureType;

import java.util.ArrayList;
import java.util.Optional;

/*
* This fragment displays a list of activities in a now activity list format; each entry launches its feature.
* */
public class MyChartNowActivityFragment extends Fragment {
    private static final String KEY_PATIENT_CONTEXT = ".mychartnow.MyChartNowActivityFragment.KEY_PATIENT_CONTEXT";
    private static final String KEY_ENCOUNTER_CONTEXT = ".mychartnow.MyChartNowActivityFragment.KEY_ENCOUNTER_CONTEXT";
    private static final String KEY_ACTIVITIES = ".mychartnow.MyChartNowActivityFragment.KEY_ACTIVITIES";
    private static final String KEY_ACTIVITY_HEADER_LABEL = ".mychartnow.MyChartNowActivityFragment.KEY_ACTIVITY_HEADER_LABEL";
    private LinearLayout activityListLayout;

    /**
     * @return the header label shown above the activity list.
     */
    @Nullable
    private CharSequence getHeaderLabel() {
        if (getArguments() != null && getArguments().containsKey(KEY_ACTIVITY_HEADER_LABEL)) {
            return getArguments().getCharSequence(KEY_ACTIVITY_HEADER_LABEL);
        }
        return null;
    }

    /* Create a button for displaying an activity */
    private View createFeatureButton(LayoutInflater layoutInflater, Feature feature, boolean isLastActivity) {
        View mButton = layoutInflater.inflate(R.layout.wp_mychart_now_activity_button, activityListLayout, false);
        TextView title = mButton.findViewById(R.id.wp_now_activity_button_title);
        final ImageView image = (ImageView) mButton.findViewById(R.id.wp_now_activity_button_image);
        ImageView mBadge = (ImageView) mButton.findViewById(R.id.wp_now_activity_button_badge);
        View spacer =  mButton.findViewById(R.id.wp_now_activity_button_spacer);
        Context c = getContext();
        String mDisplayName = feature.getDisplayName(c, getPatientContext());
        title.setText(mDisplayName);

        if (c != null) {
            if(StringUtils.isBlank(feature.getImageURL())) {
                loadFeatureImage(feature, image, c);
            } else {
                ImageLoader.loadImage(c, feature, new IImageLoaderListener() {
                    @Override
                    public void onImageLoaded(BitmapDrawable bitmap, IImageDataSource imageDataSource) {
                        image.setImageDrawable(bitmap);
                        applyPatientColor(image);
                    }

                    @Override
                    public void onImageLoadFailed(IImageDataSource imageDataSource) {
                        // If there's an image URL specified, but an error happens loading the image,
                        // fall back to the default icon.
                        if (getContext() != null) {
                            loadFeatureImage(feature, image, getContext());
                        }
                    }
                });
            }
        }

        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null) {
            int dotColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.UNREAD_INDICATOR_DOT_COLOR);
            //Here We change the color of drawable xml using theme selected unread dot color
            UiUtil.applyColorFilter(mBadge.getDrawable(), dotColor);
        }

        int count = feature.getBadgeCount(getEncounterContext());
        if (count > 0) {
            mBadge.setVisibility(View.VISIBLE);
            title.setTypeface(title.getTypeface(), Typeface.BOLD);
        } else {
            mBadge.setVisibility(View.GONE);
            title.setTypeface(title.getTypeface(), Typeface.NORMAL);
        }

        if (getContext() != null && count > 0) {
            mButton.setContentDescription(getContext().getString(R.string.wp_now_activity_button_unread_acc_label, mDisplayName));
        } else {
            mButton.setContentDescription(mDisplayName);
        }

        spacer.setVisibility(isLastActivity ? View.GONE : View.VISIBLE);

        return mButton;
    }

    /**
     * @return The EncounterContext with which this component is associated.
     */
    @Nullable
    private EncounterContext getEncounterContext() {
        if (getArguments() != null && getArguments().containsKey(KEY_ENCOUNTER_CONTEXT)) {
            return (EncounterContext)getArguments().getParcelable(KEY_ENCOUNTER_CONTEXT);
        }
        return null;
    }

    /**
     * @return List of activities to show in the list.
     */
    @Nullable
    private ArrayList getActivities() {
        if (getArguments() != null && getArguments().containsKey(KEY_ACTIVITIES)) {
            return getArguments().getParcelableArrayList(KEY_ACTIVITIES);
        }
        return null;
    }

    /**
     * Creates a new instance the MyChartNowActivityFragment
     *
     * @param patientContext   The PatientContext for which we want to show now activities
     * @param encounterContext The EncounterContext for which we want to show now activities
     * @param activities       List of activities to show in now
     * @param headerLabel      Label for activity header
     * @return a MyChartNowActivityFragment
     */
    public static Fragment newInstance(PatientContext patientContext, EncounterContext encounterContext, ArrayList activities, CharSequence headerLabel) {
        Fragment fragment = new MyChartNowActivityFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        args.putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
        args.putParcelableArrayList(KEY_ACTIVITIES, activities);
        args.putCharSequence(KEY_ACTIVITY_HEADER_LABEL, headerLabel);
        fragment.setArguments(args);
        return fragment;
    }

    private final BroadcastReceiver badgeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent.hasExtra("IMyChartNowComponentAPI#EXTRA_BADGE_INVALIDATED_ACTIVITY") && intent.hasExtra("IMyChartNowComponentAPI#EXTRA_BADGE_INVALIDATED_ENCOUNTER_CONTEXT")) {
                EncounterContext encounterContext = intent.getParcelableExtra("IMyChartNowComponentAPI#EXTRA_BADGE_INVALIDATED_ENCOUNTER_CONTEXT");
                String featureActivityId = intent.getStringExtra("IMyChartNowComponentAPI#EXTRA_BADGE_INVALIDATED_ACTIVITY");
                if (encounterContext.isSameEncounter(getEncounterContext())) {
                    refreshBadgeCount(featureActivityId);
                }
            }
        }
    };

    
    private void registerBadgeReceiver(@NonNull Context context) {
        BroadcastManager.registerReceiver(context, badgeReceiver, "com.brivitra.patientengagement.mychartnow.broadcast.IMyChartNowComponentAPI#ACTION_BADGE_INVALIDATED");
    }

    private void unregisterBadgeReceiver(@NonNull Context context) {
        BroadcastManager.unregisterReceiver(context, badgeReceiver);
    }

    /**
     * Launches the activity for the given Feature
     * @param feature feature to be launched
     */
    private void launchFeature(Feature feature) {
        PatientContext patientContext = getPatientContext();
        EncounterContext encounterContext = getEncounterContext();
        Context context = getContext();
        if (patientContext != null && encounterContext != null && context != null) {
            if (feature.getActivityType() == MyChartNowFeatureType.Custom) {
                if (patientContext.getPatient() != null) {
                    feature.getActivityType().launchDeepLinkActivity(context, patientContext.getPatient(), feature.getLaunchUri());
                } else {
                    showGenericErrorAlert();
                }
            } else {
                Fragment mCreatedFragment = feature.getActivityType().getLaunchFragment(patientContext, encounterContext, context, feature.getDisplayName(context, patientContext));

                if (mCreatedFragment != null) {
                    if (getParentFragment() instanceof IComponentHost) {
                        ((IComponentHost)getParentFragment()).pushFragment(mCreatedFragment, feature.getActivityType().getNavigationType());
                    } else {
                        if (getContext() instanceof IComponentHost) {
                            ((IComponentHost)getContext()).pushFragment(mCreatedFragment, feature.getActivityType().getNavigationType());
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads the image with colored tint applied to feature icon
     * @param feature feature of activity
     * @param image imageView used to load the image
     * @param c context used to load the feature icon
     */
    private void loadFeatureImage(Feature feature, ImageView image, Context c) {
        image.setImageDrawable(feature.getIconDrawableOrDefault(c));
        applyPatientColor(image);
    }

    /**
     * Sets the patient color to the image feature icon
     * @param image imageView used to load the feature icon
     */
    private void applyPatientColor(ImageView image){
        if (getPatientContext() != null) {
            int color = getPatientContext().getPatient().getColor(getContext());
            UiUtil.applyColorFilter(image.getDrawable(), color);
        }
    }

    /**
     * Refresh the badge count of activity when invalidated
     *
     * @param featureActivityId featureActivityId whose badgeCount field is to be set
     */
    private void refreshBadgeCount(String featureActivityId) {
        // go through all activities
        ArrayList activities = getActivities();
        if (activities == null) return;
        for (Feature feature : (ArrayList<Feature>)activities) {
            // when you find activity with featureActivityId being requested
            String activityId = MyChartNowFeatureType.getFeatureActivityDescriptor(feature.getActivityType());
            if (featureActivityId.equalsIgnoreCase(activityId)) {
                if (!feature.hasBadgeCount()) {
                    refreshView();
                }

                final EncounterContext context1 = getEncounterContext();
                if (context1 == null) return;

                IPEEncounter encounter = getEncounterContext().getEncounter();
                if (encounter == null) return;

                // request the updated badge count
                IWebService webService = NowWebServiceProvider.getInstance().createBadgeCountService(activityId,context1 , encounter.getIdentifier(), encounter.getContactSerialNumber());
                webService.setCompleteListener(new OnWebServiceCompleteListener<BadgeCountResponse>() {
                    @Override
                    public void onWebServiceComplete(BadgeCountResponse response) {
                        // ensure to use the bundle to store the activities
                        feature.setBadgeCount(response.getBadgeCount());
                        if (getArguments() != null) {
                            getArguments().putParcelableArrayList(KEY_ACTIVITIES, activities);
                        }
                        refreshView();
                    }
                });

                webService.run();

                return;
            }
        }
    }

    private PatientContext getPatientContext() {
        if (getArguments() != null && getArguments().containsKey(KEY_PATIENT_CONTEXT)) {
            return (PatientContext)getArguments().getParcelable(KEY_PATIENT_CONTEXT);
        }
        return null;
    }

    private void refreshView() {
        View view = getView();
        if (view != null) {
            populateFeatureList(view);
        }
    }

    /**
     * @param rootView root view whose visibility reflects whether any features are shown
     */
    @UiThread
    private void populateFeatureList(@NonNull View rootView) {
        ArrayList<Feature> features = getActivities();
        PatientContext pc  =  getPatientContext();
        EncounterContext ec = getEncounterContext();
        if (pc == null || ec == null) {
            return;
        }
        if (features == null
                || activityListLayout == null) {
            rootView.setVisibility(View.GONE);
            return;
        }

        // Remove all views first.
        activityListLayout.removeAllViews();

        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        boolean hasVisibleFeatures = false;
        for (int index = 0; index < features.size(); index++) {
            final Feature feature = features.get(index);
            if (feature.getActivityType().hasSecurityForEncounter(ec) && feature.isValid()) {
                View featureButton = createFeatureButton(layoutInflater, feature,  index == features.size() - 1);
                featureButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        launchFeature(feature);
                    }
                });
                activityListLayout.addView(featureButton);
                hasVisibleFeatures = true;
            }
        }

        if (!hasVisibleFeatures) {
            rootView.setVisibility(View.GONE);
        } else {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    private void showGenericErrorAlert() {
        if (getContext() != null) {
            Toast.makeText(getContext(), R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.wp_mychart_now_activity_fragment, viewGroup, false);
        CharSequence headerText = getHeaderLabel();
        TextView header = (TextView)view.findViewById(R.id.wp_mychart_now_activities_header);
        if(headerText != null && !StringUtils.isBlank(headerText)) {
            if (getPatientContext() != null && getPatientContext().getOrganization() != null
                    && getPatientContext().getOrganization().getTheme() != null) {
                header.setTextColor(getPatientContext().getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
            }
            if (getContext() != null && getContext().getResources() != null && !getContext().getResources().getBoolean(com.brivitra.patientengagement.core.R.bool.wp_is_right_to_left)){
                header.setText(headerText.toString());
            } else {
                header.setText(headerText);
            }
            header.setVisibility(View.VISIBLE);
        } else {
            header.setVisibility(View.GONE);
        }
        activityListLayout = (LinearLayout) view.findViewById(R.id.wp_mychart_now_activity_list);
        Optional.ofNullable(getContext())
                .ifPresent(context -> registerBadgeReceiver(context));
        return view;
    }

    /** Called when the view previously created by {@link #onCreateView} has
     * been detached from the fragment.  The next time the fragment needs
     * to be displayed, a new view will be created.  This is called
     * after {@link #onStop()} and before {@link #onDestroy()}.  It is called
     * <em>regardless</em> of whether {@link #onCreateView} returned a
     * non-null view.  Internally it is called after the view's state has
     * been saved but before it has been removed from its parent.
     */
    @Override
    public void onDestroyView() {
        Optional.ofNullable(getContext())
                .ifPresent(context -> unregisterBadgeReceiver(context));
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        populateFeatureList(view);
    }
}
