/*
 * Shows a grid of feature tiles for one patient, each badged with the number of unsuppressed
 * alerts of its type. newInstance stores the patient and an optional filter list, and onCreate
 * reads them back. onCreateView then uses SpringboardFeatureBuilder to fill one list with custom,
 * standard and extra features, and turns each entry into a tile through SpringboardAdapter. While
 * the fragment is resumed it is registered with AlertManager, whose updates recount the alerts and
 * refresh the badges. The attaching context must implement ActivitiesProvider, or onAttach throws.
 */
package epic.mychart.android.library.springboard;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.ui.SmartGridLayout;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.alerts.models.BaseAlert;
import epic.mychart.android.library.customactivities.PostLoginMyChartActivity;
import epic.mychart.android.library.fragments.HostedFragment;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.utilities.ActivityUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.TextUtils2;
import epic.mychart.android.library.utilities.TextViewUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A {@link HostedFragment} that will handle fetching and presenting the patient's list of Activity items.
 */
public class PatientActivitiesFragment extends HostedFragment implements AlertManager.AlertsListener {

    private static final String ARG_PATIENT = ".springboard.WPPatientActivityFragment#ARG_PATIENT";
    private static final String ARG_FILTERED_ACTIVITY_DESCRIPTORS = ".springboard.WPPatientActivityFragment#ARG_FILTERED_ACTIVITY_DESCRIPTORS";
    /**
     * Alert type string mapped to its summed count. The builder receives this same map while it is
     * still holding the previous counts; updateAlertCounts refills it afterwards.
     */
    private Map<String, Integer> alertCounts = new HashMap<>();
    /**
     * Stays null when newInstance got no filter list.
     */
    private List filteredDescriptors;
    private PatientAccess patient;
    private ActivitiesProvider listener;
    /**
     * Null until onCreateView runs, so updateAlertCounts skips the badge refresh when no view
     * exists yet.
     */
    private SmartGridLayout itemGrid = null;
    /**
     * Created only when at least one feature tile exists.
     */
    private SpringboardAdapter adapter;

    public PatientActivitiesFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of this fragment using the provided
     * parameters.
     *
     * @param patient                     The Patient this fragment should reference.
     * @param filteredFeatureDescriptions The feature descriptions to filter on in the activities view.
     * @return A new instance of PatientActivitiesFragment.
     */
    public static PatientActivitiesFragment newInstance(PatientAccess patient, List filteredFeatureDescriptions) {
        PatientActivitiesFragment fragment = new PatientActivitiesFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PATIENT, patient);
        if (filteredFeatureDescriptions != null) {
            // Every element must be a String, or toArray throws ArrayStoreException. A null list
            // leaves the key out entirely.
            args.putStringArray(ARG_FILTERED_ACTIVITY_DESCRIPTORS, (String[]) filteredFeatureDescriptions.toArray(new String[filteredFeatureDescriptions.size()]));
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Updates alert counts on feature items when new counts are available.
     */
    public void updateAlertCounts(List alerts) {
        // The map is cleared first, so the counts reflect only the given list. The list must be
        // non-null and hold only BaseAlert items.
        alertCounts.clear();
        for (BaseAlert alert : (List<BaseAlert>) alerts) {
            if (!alert.isSuppressed()) {
                // Counts are summed per type. For example, two unsuppressed alerts of one type
                // with counts 2 and 3 give that type 5.
                if (alertCounts.containsKey(alert.getAlertType().getTypeString())) {
                    alertCounts.put(alert.getAlertType().getTypeString(), alertCounts.get(alert.getAlertType().getTypeString()) + alert.getCount());
                } else {
                    alertCounts.put(alert.getAlertType().getTypeString(), alert.getCount());
                }
            }
        }
        // Only children backed by a FeatureItem get their badge updated, and only when an adapter
        // exists.
        if (itemGrid != null && itemGrid.getChildCount() > 0) {
            for (int i = 0; i < itemGrid.getChildCount(); i++) {
                View view = itemGrid.getChildAt(i);
                Object feature = SpringboardAdapter.getFeature(view);
                if (feature instanceof FeatureItem && adapter != null) {
                    adapter.updateBadgeCount(view, alertCounts);
                }
            }
        }
    }

    // region AlertsListener methods
    @Override
    public void onAlertsUpdated(PatientAccess patient, List alerts) {
        updateAlertCounts(alerts);
    }

    /**
     * On failure the badges keep their previous counts.
     */
    @Override
    public void onAlertsFailed(PatientAccess patient) {
    }
    // endregion

    // region Fragment methods
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context, not a parent fragment, must provide the filtered descriptors; otherwise a
        // ClassCastException naming the context is thrown.
        if (context instanceof ActivitiesProvider) {
            listener = (ActivitiesProvider) context;
        } else {
            throw new ClassCastException(context.toString() + " must implement " + ActivitiesProvider.class.getName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            this.patient = args.getParcelable(ARG_PATIENT);

            String[] descriptorList = args.getStringArray(ARG_FILTERED_ACTIVITY_DESCRIPTORS);
            if (descriptorList != null) {
                // Arrays.asList gives a fixed-size list backed by the argument array.
                filteredDescriptors = Arrays.asList(descriptorList);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns no view when the feature is off, which leaves itemGrid null.
        if (!TextViewUtil.isFeatureEnabled()) {
            return null;
        }

        View result = inflater.inflate(R.layout.wp_spr_patient_activities_item_fragment, container, false);

        // Initialize the list
        itemGrid = (SmartGridLayout) result.findViewById(R.id.wp_fragment_pt_activities_item_grid);

        TextView titleLabel = (TextView) result.findViewById(R.id.wp_fragment_pt_activities_item_title);
        ActivityUtil.applyHeadingStyle(titleLabel);

        // Use the label from the Now component as the title when one is available.
        String contextId = null;
        // The Now component's label becomes the title only when the current patient has a
        // non-empty context ID, the API exists and the label it returns is non-empty. Otherwise
        // the layout's title text stays.
        PatientAccess currentPatient = Session.getCurrentPatientAccess();
        if (currentPatient != null) {
            contextId = currentPatient.getNowContextId();
        }

        CharSequence label = null;
        if (!TextUtils2.isEmpty(contextId)) {
            IMyChartNowComponentAPI myChartNowAPI = (IMyChartNowComponentAPI) ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
            if (myChartNowAPI != null) {
                label = myChartNowAPI.getActivityLabel(getContext(), contextId);
            }
        }

        if (!TextUtils2.isEmpty(label)) {
            titleLabel.setText(label);
        }

        // Get activities from the filter
        List activities = new ArrayList<>();

        // Every tile gets the same fixed width from a dimension resource, rounded to whole pixels.
        float availableWidth = getContext().getResources().getDimension(R.dimen.wp_main_pt_activity_item_width);
        itemGrid.setItemWidth(Math.round(availableWidth));

        // All three calls fill the same list. Only the custom features also use the host's
        // descriptors, which needs the listener set in onAttach.
        SpringboardFeatureBuilder builder = new SpringboardFeatureBuilder();
        builder.setPatient(patient);
        builder.addCustomFeatures(getContext(), activities, alertCounts, listener.getFilteredActivityDescriptors(), filteredDescriptors);
        builder.addStandardFeatures(getContext(), activities, alertCounts, filteredDescriptors);
        builder.addExtraFeatures(getContext(), activities, alertCounts);

        if (activities.size() > 0) {
            adapter = new SpringboardAdapter(getActivity(), activities);
            // Each entry becomes a view from the adapter, with no recycled view, and is added to
            // the grid in list order.
            for (int i = 0; i < activities.size(); i++) {
                View v = adapter.getView(i, null, itemGrid);
                itemGrid.addView(v);
            }
        } else {
            // With no features at all, the grid is hidden and the empty label is shown instead.
            itemGrid.setVisibility(View.GONE);
            View emptyLabel = result.findViewById(R.id.wp_fragment_pt_activities_item_empty);
            emptyLabel.setVisibility(View.VISIBLE);
        }

        // Runs after itemGrid and the adapter exist, so the badges are filled as soon as the view
        // is built.
        updateAlertCounts(AlertManager.getInstance().getAlerts(patient));

        return result;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the host once the fragment leaves it.
        listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so alert updates arrive only while the
        // fragment is resumed.
        AlertManager.getInstance().removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers for this patient before requesting alerts, so the response reaches
        // onAlertsUpdated.
        AlertManager.getInstance().addListener(this, patient);
        AlertManager.getInstance().requestAlerts(getContext(), this);

        // If this fragment is inside the PostLoginMyChartActivity, let it check the appointment location.
        if (getActivity() instanceof PostLoginMyChartActivity) {
            ((PostLoginMyChartActivity) getActivity()).checkAppointmentLocation();
        }
    }
    // endregion

    /**
     * Gives access to the list of filtered activity descriptors that will be used to filter the activities displayed.
     */
    public interface ActivitiesProvider {
        /**
         * Supplies the descriptors that onCreateView hands to the custom feature step.
         */
        List getFilteredActivityDescriptors();
    }
}
