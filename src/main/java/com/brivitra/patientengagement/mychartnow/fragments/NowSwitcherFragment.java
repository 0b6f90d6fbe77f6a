/*
 * Builds a horizontal switcher with an encounter tab and, when the feature type grants security
 * for the patient, a patient tab. The encounter context and the feature type arrive through the
 * arguments bundle written by newInstance, and the getters decode them on every use. A tap on a
 * tab stores the chosen context in a field, updates the selected state of both tabs and tells the
 * parent fragment. While the view exists, a broadcast receiver recomputes the alert badge counts
 * on each tab. The receiver is registered at the end of onCreateView and removed in onDestroyView.
 */
package com.brivitra.patientengagement.mychartnow.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.alerts.IPEAlert.PEAlertType;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI.IMyChartNowSwitcher;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI.MyChartNowSwitcherContext;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI.OnMyChartNowContextSwitchListener;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.mychartnow.R;
import com.brivitra.patientengagement.mychartnow.models.MyChartNowFeatureType;
import com.brivitra.patientengagement.mychartnow.models.NowContextID;
import com.brivitra.patientengagement.mychartnow.views.NowSwitcherItemView;

import java.util.Optional;

public class NowSwitcherFragment extends Fragment implements IMyChartNowSwitcher {
    private static final String KEY_ENCOUNTER_CONTEXT = NowSwitcherFragment.class.getCanonicalName() + ".KEY_ENCOUNTER_CONTEXT";
    private static final String KEY_FEATURE_TYPE = NowSwitcherFragment.class.getCanonicalName() + ".KEY_FEATURE_TYPE";

    /**
     * This field defaults to the encounter tab and lives on the fragment rather than the view. A
     * view rebuilt later by onCreateView therefore selects the patient tab again if it was the
     * last one chosen.
     */
    private MyChartNowSwitcherContext switcherContext = MyChartNowSwitcherContext.Encounter;
    private LinearLayout switcherContainer;
    private NowSwitcherItemView encounterSwitcherItem;
    private NowSwitcherItemView patientSwitcherItem;

    /**
     * BroadcastReceiver to receive alerts invalidation broadcast
     */
    private final BroadcastReceiver alertReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onAlertsInvalidated();
        }
    };

    /**
     * Updates the Switcher Context state to either Patient Context or Encounter Context
     */
    private void selectSwitcherItem(NowSwitcherItemView selectedItem) {
        applySwitcherContext(selectedItem);
    }

    /**
     * Creates and returns a new NowSwitcherItemView
     * @param switcherContext   The context option (i.e. Patient/Encounter)
     * @param tabNow            The NowContextID to use
     * @return The created NowSwitcherItem
     */
    private NowSwitcherItemView createSwitcherItem(MyChartNowSwitcherContext switcherContext, NowContextID tabNow) {
        // The item is also added to the container here, so the order of calls decides the tab
        // order: the encounter tab comes first and the patient tab second.
        NowSwitcherItemView result = new NowSwitcherItemView(this.getContext());
        result.setSwitcherContext(switcherContext);

        MyChartNowFeatureType featureType = getFeatureType();
        result.setLabel(tabNow.getTabName(featureType));
        result.setImage(tabNow.getTabIcon(featureType));
        result.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is only attached to a NowSwitcherItemView, so this guarded cast
                // always gets the tapped tab.
                if (v instanceof NowSwitcherItemView) {
                    NowSwitcherItemView view = (NowSwitcherItemView) v;
                    selectSwitcherItem(view);
                }
            }
        });
        // A zero width with weight 1 makes the tabs share the row equally. With two tabs, each
        // takes half the width.
        switcherContainer.addView(result, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        return result;
    }

    private EncounterContext getEncounterContext() {
        if (getArguments() == null || !getArguments().containsKey(KEY_ENCOUNTER_CONTEXT)) {
            return null;
        }

        return getArguments().getParcelable(KEY_ENCOUNTER_CONTEXT);
    }

    private MyChartNowFeatureType getFeatureType() {
        MyChartNowFeatureType result = null;
        if (getArguments() != null && getArguments().containsKey(KEY_FEATURE_TYPE)) {
            // The feature type is stored as its enum ordinal. For example, a constant with ordinal
            // 2 is written as 2 and read back as values()[2], while -1 marks a null feature type.
            int featureTypeIndex = getArguments().getInt(KEY_FEATURE_TYPE);
            if (featureTypeIndex != -1) {
                MyChartNowFeatureType[] featureTypes = MyChartNowFeatureType.values();
                result = featureTypes[featureTypeIndex];
            }
        }

        return result;
    }

    /**
     * A null feature type is written as -1. Later getFeatureType returns null for it, and
     * onCreateView then renders an empty switcher.
     */
    public static IMyChartNowSwitcher newInstance(EncounterContext encounterContext, MyChartNowFeatureType featureType) {
        NowSwitcherFragment fragment = new NowSwitcherFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
        args.putInt(KEY_FEATURE_TYPE, featureType == null ? -1 : featureType.ordinal());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public MyChartNowSwitcherContext getSwitcherContext() {
        return this.switcherContext;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // When the view is rebuilt, the old container is emptied and both tab references are
        // cleared. This keeps stale tabs from receiving selection or badge updates.
        if (this.switcherContainer != null) {
            this.switcherContainer.removeAllViews();
            this.switcherContainer = null;
            this.encounterSwitcherItem = null;
            this.patientSwitcherItem = null;
        }
        this.switcherContainer = (LinearLayout) inflater.inflate(R.layout.wp_mychart_now_switcher_fragment, container, false);

        // Render the patient and encounter portions of the switcher
        MyChartNowFeatureType featureType = getFeatureType();
        EncounterContext encounterContext = getEncounterContext();
        // With missing data the switcher stays empty. No tabs are created, no receiver is
        // registered and no badges are set.
        if (featureType == null || encounterContext == null || encounterContext.getEncounter() == null) {
            return this.switcherContainer;
        }

        // The tab label and icon come from the encounter description. A description that
        // getValueFromString does not recognise also yields an empty switcher.
        NowContextID tabNow = NowContextID.getValueFromString(encounterContext.getEncounter().getDescription());
        if (tabNow == null) {
            return this.switcherContainer;
        }

        // If the container is non-null, set its elevation to the defined elevation and set its shape to match its bounding box
        if (container != null) {
            Context context = getContext();
            float switcherElevation = 0;
            if (context != null) {
                // The elevation is applied to the parent container, not to the switcher's own
                // view, and it stays 0 when the fragment has no context.
                switcherElevation = context.getResources().getDimensionPixelSize(R.dimen.wp_mychart_now_switcher_elevation);
            }
            container.setOutlineProvider(ViewOutlineProvider.BOUNDS);
            container.setElevation(switcherElevation);
        }

        this.encounterSwitcherItem = createSwitcherItem(MyChartNowSwitcherContext.Encounter, tabNow);
        // The encounter tab starts out selected. The false passed here differs from the true that
        // applySwitcherContext passes for taps.
        this.encounterSwitcherItem.setSelectedState(true, false);
        // Without this security check, patientSwitcherItem stays null, and both the selection and
        // badge code skip the patient tab.
        if (featureType.hasSecurityForPatient(encounterContext)) {
            this.patientSwitcherItem = createSwitcherItem(MyChartNowSwitcherContext.Patient, NowContextID.None);
            if (this.switcherContext == MyChartNowSwitcherContext.Patient) {
                this.encounterSwitcherItem.setSelectedState(false, false);
                this.patientSwitcherItem.setSelectedState(true, false);
            }
        }

        // Register the Alert Receiver
        Optional.ofNullable(getContext()).ifPresent(this::registerAlertReceiver);

        // The badges are computed once at creation. After that, only the alert-invalidation
        // broadcast refreshes them.
        updateBadgeCounts();

        return this.switcherContainer;
    }

    /**
     * Applies the context selected by the item selected
     */
    private void applySwitcherContext(NowSwitcherItemView selectedItem) {
        // Taps on a tab whose context is unset are ignored, so no state or selection changes.
        if (selectedItem == null) {
            return;
        }

        MyChartNowSwitcherContext selectedContext = selectedItem.getSwitcherContext();
        if (selectedContext == null) {
            return;
        }

        // The field is updated before the parent is notified, so a listener that calls
        // getSwitcherContext already sees the new value.
        this.switcherContext = selectedContext;
        boolean isEncounterContextSelected = (selectedContext == MyChartNowSwitcherContext.Encounter);
        boolean isPatientContextSelected = (selectedContext == MyChartNowSwitcherContext.Patient);
        // Both tabs are updated, so the other tab is deselected whenever one is chosen.
        if (this.encounterSwitcherItem != null) {
            this.encounterSwitcherItem.setSelectedState(isEncounterContextSelected, true);
        }

        if (this.patientSwitcherItem != null) {
            this.patientSwitcherItem.setSelectedState(isPatientContextSelected, true);
        }

        // Notify the parent fragment of the change in context if possible
        Fragment parent = getParentFragment();
        // Only a parent fragment that implements the listener is told. When the switcher is hosted
        // directly by an activity, or by a parent without the listener, the switch stays local.
        if (parent instanceof OnMyChartNowContextSwitchListener) {
            OnMyChartNowContextSwitchListener contextSwitchListener = (OnMyChartNowContextSwitchListener)parent;
            contextSwitchListener.onContextSwitched(selectedContext);
        }
    }

    /**
     * Register an {@link BroadcastReceiver} for receiving alerts invalidation broadcast
     */
    private void registerAlertReceiver(Context context) {
        // The receiver listens for a single action name. Every matching broadcast leads to a full
        // badge recount.
        BroadcastManager.registerReceiverForAction(context, alertReceiver,
                "com.brivitra.patientengagement.mychartnow.broadcast.IMyChartNowComponentAPI#ACTION_PATIENT_ALERT_INVALIDATED");
    }

    /**
     * Unregister the alert invalidation broadcast receiver
     */
    private void unregisterAlertReceiver(Context context) {
        BroadcastManager.unregisterReceiver(context, alertReceiver);
    }

    /**
     * Refreshes the badge counts after the alerts were invalidated
     */
    private void onAlertsInvalidated() {
        updateBadgeCounts();
    }

    /**
     * Sets the badge counts of the encounter and patient tabs from the current alerts
     */
    private void updateBadgeCounts() {
        // Each count falls back to 0 when the encounter, the patient or the feature type is
        // missing.
        IPEEncounter encounter = null;
        IPEPatient patient = null;
        MyChartNowFeatureType featureType = getFeatureType();
        EncounterContext encounterContext = getEncounterContext();

        if (encounterContext != null) {
            encounter = encounterContext.getEncounter();
            patient = encounterContext.getPatient();
        }

        // Update the badge count on the Encounter tab
        if (encounterSwitcherItem != null) {
            // The encounter tab counts alerts across the patient's encounters, filtered to the
            // feature's encounter-specific alert types.
            int badgeCount = (encounter == null || featureType == null) ? 0 :
                    PEAlertType.getEncounterBadgeCountForAlertTypes(
                            encounter.getEncounters(encounterContext.getPatient()),
                            featureType.getEncounterSpecificAlertTypes());
            encounterSwitcherItem.setBadgeCount(badgeCount);
        }

        // Update the badge count on the Patient tab
        if (patientSwitcherItem != null) {
            // The patient tab counts the patient's own alerts, filtered to the feature's general
            // alert types.
            int badgeCount = (patient == null || featureType == null) ? 0 :
                    PEAlertType.getBadgeCountForAlertTypes(patient.getAlerts(), featureType.getAlertTypes());
            patientSwitcherItem.setBadgeCount(badgeCount);
        }
    }

    /**
     * The receiver is removed before the view is destroyed, so no broadcast can update tabs that
     * are being torn down.
     */
    @Override
    public void onDestroyView() {
        // Unregister the Alert Receiver
        Optional.ofNullable(getContext()).ifPresent(this::unregisterAlertReceiver);
        super.onDestroyView();
    }
}
