/*
 * Shows a patient's care team as a list of provider cards, either for the whole patient or for a
 * single encounter, with controls to filter and sort it. When the view is created it may embed a
 * context switcher. It then asks an activity-scoped CareTeamViewModel for a LiveData holding a
 * CareTeamProviderList and observes it. Data changes, checkbox toggles, spinner picks and menu
 * picks all end in showProviders, which feeds the adapter and rebuilds the filter controls. Filter
 * and sort state lives on the shared CareTeamProviderList, so the controls only read and flip its
 * flags. Tapping a card either pushes a bio screen or opens a detail dialog, which reports status
 * updates back here.
 */
package com.brivitra.patientengagement.careteam.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.careteam.models.CareTeamProviderList;
import com.brivitra.patientengagement.careteam.models.CareTeamViewModel;
import com.brivitra.patientengagement.careteam.models.EncounterSpecificListableProvider;
import com.brivitra.patientengagement.careteam.models.EncounterSpecificListableProvider2018;
import com.brivitra.patientengagement.careteam.models.EncounterSpecificProviderBioDetails;
import com.brivitra.patientengagement.careteam.models.IListableProvider;
import com.brivitra.patientengagement.careteam.models.OutpatientProvider;
import com.brivitra.patientengagement.careteam.viewadapters.ProviderListAdapter;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IH2GOrgPopupComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.deeplink.IRemoteOrganizationSupport;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.H2GErrorBannerView;
import com.brivitra.patientengagement.core.ui.tutorials.PETutorialController;
import com.brivitra.patientengagement.core.ui.tutorials.PETutorialUIModel;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * The fragment is its own LiveData observer, error listener, switcher listener, click listener,
 * banner listener, spinner listener and detail-dialog listener. Every callback therefore runs on
 * this instance and works on the same fields, most of all m_providerLiveData and the list it
 * holds.
 */
public class ProviderListFragment extends Fragment implements Observer, CareTeamViewModel.CareTeamErrorListener, IMyChartNowComponentAPI.OnMyChartNowContextSwitchListener, View.OnClickListener, H2GErrorBannerView.IH2GErrorBannerListener, AdapterView.OnItemSelectedListener, OutpatientProviderDetailFragment.OutpatientProviderDetailListener, IRemoteOrganizationSupport {

    /**
     * Argument keys written by newInstance and read back in onCreate; onCreate only reads them
     * when all three are present.
     */
    private static final String KEY_PATIENT_CONTEXT = "com.brivitra.patientengagement.careteam.fragments.ProviderListFragment.KEY_PATIENT_CONTEXT";
    private static final String KEY_IS_ENCOUNTER_SPECIFIC = "com.brivitra.patientengagement.careteam.fragments.ProviderListFragment.KEY_IS_ENCOUNTER_SPECIFIC";
    private static final String KEY_ACTIVITY_TITLE = "com.brivitra.patientengagement.careteam.fragments.ProviderListFragment.KEY_ACTIVITY_TITLE";

    private RecyclerView m_recyclerView;
    private View m_loadingView;
    private View m_emptyListView;
    private PatientContext m_patientContext;
    /**
     * Starts from the argument but can flip at runtime through onContextSwitched, so code must
     * read this field rather than the argument.
     */
    private boolean m_encounterSpecific;
    /**
     * Holds the embedded switcher fragment; it is hidden whenever no switcher can be created.
     */
    private View m_switcherContainerView;
    private CheckBox m_inactiveMembersCheckbox;
    private CheckBox m_hiddenProvidersCheckbox;
    /**
     * Inline filter bar from the layout; when it exists, onCreateOptionsMenu returns early, so the
     * inline bar and the overflow filter menu never both appear.
     */
    private View m_menuContainerView;
    /**
     * Resolved in onCreate, which throws if none is found, so later code may expect it to be set
     * while the fragment is alive.
     */
    private IComponentHost m_componentHost;
    /**
     * Replaced with a fresh instance by resetAdapter whenever the mode or the inactive filter
     * changes.
     */
    private ProviderListAdapter m_adapter;
    /**
     * Only shown as the title in encounter-specific mode; the patient-wide mode uses a fixed
     * string resource.
     */
    private String m_activityTitle;
    private H2GErrorBannerView m_errorBanner;
    /**
     * Holds a reference to the current providerLiveData.
     */
    private LiveData m_providerLiveData;
    /**
     * Null until the first loadProviders call; showProviders, onContextSwitched and
     * onBannerClicked read it without a null check, so they rely on a load having run first.
     */
    private CareTeamViewModel m_viewModel;
    /**
     * Loaded in onCreateView, started in onResume and stopped in onPause.
     */
    private PETutorialUIModel m_tutorialModel;
    /**
     * Menu items
     */
    private AppCompatSpinner m_filterSpinner;
    private TextView m_filterSpinnerLabel;

    /**
     * Embeds a context switcher only for an EncounterContext, and only when the switcher API is
     * registered and returns a switcher; in every other case the container is hidden so it takes
     * no space.
     */
    private void addSwitcherFragment() {
        if (!(m_patientContext instanceof EncounterContext)) {
            m_switcherContainerView.setVisibility(View.GONE);
        } else {
            EncounterContext encounterContext = (EncounterContext)m_patientContext;
            IMyChartNowComponentAPI myChartNowAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);

            if (myChartNowAPI == null) {
                m_switcherContainerView.setVisibility(View.GONE);
            } else {
                IMyChartNowComponentAPI.IMyChartNowSwitcher switcher = myChartNowAPI.createContextSwitcher(encounterContext, "WB_CARETEAM");
                if (switcher == null) {
                    m_switcherContainerView.setVisibility(View.GONE);
                } else {
                    // If the switcher opens in a different mode than the argument asked for, the
                    // fragment switches to match. onContextSwitched then resets the adapter, title
                    // and load before the switcher is shown.
                    if ((switcher.getSwitcherContext() == IMyChartNowComponentAPI.MyChartNowSwitcherContext.Encounter) != m_encounterSpecific) {
                        onContextSwitched(switcher.getSwitcherContext());
                    }

                    // Uses the child fragment manager so the switcher follows this fragment's
                    // lifecycle; replace rather than add keeps repeated view creation from
                    // stacking switchers in the container.
                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    transaction.replace(R.id.wp_careteam_providerlist_switchercontainerview, switcher.getFragment());
                    transaction.commit();
                }
            }
        }
    }

    /**
     * A parent fragment that is a host wins over the activity; null means neither is one, which
     * onCreate treats as fatal.
     */
    private IComponentHost findComponentHost() {
        if (getParentFragment() instanceof IComponentHost) {
            return (IComponentHost) getParentFragment();
        } else if (getContext() instanceof IComponentHost) {
            return (IComponentHost) getContext();
        }
        return null;
    }

    /**
     * Sends the fixed reload action through BroadcastManager; onPause calls this each time the
     * screen leaves the foreground.
     */
    private static void sendReloadBroadcast(Context context) {
        BroadcastManager.sendBroadcast(context, "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_RELOAD_CARE_TEAM_WIDGET");
    }

    /**
     * Loads the providers to populate the UI
     */
    private void loadProviders() {
        // Needs an activity for the ViewModel scope and a patient context for the request; without
        // them the screen stays as it is.
        if (getActivity() == null || getContext() == null || m_patientContext == null) {
            return;
        }

        if (m_emptyListView != null) {
            m_emptyListView.setVisibility(View.GONE);
        }

        // The loading view stays up until showProviders or onFailure hides it.
        if (m_loadingView != null) {
            m_loadingView.setVisibility(View.VISIBLE);
        }
        // While loading, the spinner is disabled and dimmed to half opacity and the checkboxes
        // become INVISIBLE, not GONE, so the bar keeps its layout. bindFilterViews restores them
        // once data arrives.
        if (m_menuContainerView != null) {
            if (m_filterSpinner != null && m_filterSpinnerLabel != null) {
                m_filterSpinner.setEnabled(false);
                m_filterSpinner.setAlpha(0.5f);
                m_filterSpinnerLabel.setAlpha(0.5f);
            }
            if (m_inactiveMembersCheckbox != null) {
                m_inactiveMembersCheckbox.setVisibility(View.INVISIBLE);
            }
            if (m_hiddenProvidersCheckbox != null) {
                m_hiddenProvidersCheckbox.setVisibility(View.INVISIBLE);
            }
        }

        // Detaches this observer from the previous LiveData before replacing it. Without this, a
        // mode switch would leave the old list still calling onChanged and overwriting the new
        // one.
        if (m_providerLiveData != null) {
            m_providerLiveData.removeObserver(this);
        }

        // Scoped to the activity, so the view model and its cached lists outlive this fragment's
        // view and are shared with other fragments of the same activity.
        m_viewModel = (CareTeamViewModel) new ViewModelProvider(getActivity()).get(CareTeamViewModel.class);
        // The encounter request needs both the flag and an EncounterContext; a flag set on a plain
        // PatientContext falls back to the patient-wide list.
        if (m_encounterSpecific && m_patientContext instanceof EncounterContext) {
            m_providerLiveData = m_viewModel.getEncounterProviders(getContext(), (EncounterContext)m_patientContext, this);
        } else {
            m_providerLiveData = m_viewModel.getPatientProviders(getContext(), m_patientContext, this);
        }

        // A value cached from an earlier load is drawn at once, without waiting for the observer
        // to fire.
        CareTeamProviderList providerList = (CareTeamProviderList) m_providerLiveData.getValue();
        if (providerList != null) {
            showProviders(providerList);
        }
        // Observing with the view lifecycle owner stops callbacks after the view is destroyed. If
        // the value is already set, observe will deliver it again, so showProviders can run twice
        // on a cached load.
        m_providerLiveData.observe(getViewLifecycleOwner(), this);
    }

    /**
     * Applies the hidden-providers checkbox to the shared list and redraws, but only when the
     * checkbox and the list disagree, so a repeat click with no change does nothing.
     */
    private void onHiddenProvidersToggled(@NonNull CheckBox checkBox) {
        if (m_providerLiveData == null) {
            return;
        }
        CareTeamProviderList providerList = (CareTeamProviderList)m_providerLiveData.getValue();
        if (providerList == null || getContext() == null) {
            return;
        }
        // Keeps the spoken description equal to the visible label after each toggle.
        checkBox.setContentDescription(checkBox.getText());
        if (providerList.isShowHiddenProviders() != checkBox.isChecked()) {
            providerList.setShowHiddenProviders(checkBox.isChecked());
            // The loading view is shown around a synchronous redraw; showProviders itself also
            // sets it to GONE at its end.
            if (m_loadingView != null) {
                m_loadingView.setVisibility(View.VISIBLE);
                showProviders(providerList);
                m_loadingView.setVisibility(View.GONE);
            } else {
                showProviders(providerList);
            }
        }
    }

    /**
     * Applies the inactive-members checkbox to the shared list. A new adapter is created first, so
     * the list is rebound from scratch rather than diffed against the old filter.
     */
    private void onInactiveMembersToggled(@NonNull CheckBox checkBox) {
        if (m_providerLiveData == null) {
            return;
        }
        CareTeamProviderList providerList = (CareTeamProviderList) m_providerLiveData.getValue();
        if (providerList == null || getContext() == null) {
            return;
        }
        if (providerList.isFilterOn() != checkBox.isChecked()) {
            resetAdapter();
            providerList.setFilterOn(checkBox.isChecked());
            showProviders(providerList);
        }
    }

    /**
     * Builds a new adapter on the RecyclerView's existing layout manager. This drops any
     * per-adapter state, and the next showProviders call refills it.
     */
    private void resetAdapter() {
        if (m_patientContext != null && m_recyclerView != null && getContext() != null) {
            RecyclerView.LayoutManager layoutManager = m_recyclerView.getLayoutManager();
            m_adapter = new ProviderListAdapter(m_patientContext, this, layoutManager, getContext());
            m_recyclerView.setAdapter(m_adapter);
        }
    }

    /**
     * Encounter mode shows the title passed in by the caller and patient-wide mode shows a fixed
     * string. A component host receives it through showMessage; otherwise it is set as the
     * activity title.
     */
    private void updateTitle() {
        String title;
        if (m_encounterSpecific) {
            title = m_activityTitle;
        } else {
            title = getString(R.string.wp_care_team_activity_title);
        }

        if (m_componentHost != null) {
            m_componentHost.showMessage(title);
        } else if (getActivity() != null) {
            getActivity().setTitle(title);
        }
    }

    /**
     * Only runs when the filter bar and all four of its controls were found, because every line
     * below uses them.
     */
    private void updateAccessibility() {
        if (m_menuContainerView == null || getContext() == null || m_filterSpinner == null || m_filterSpinnerLabel == null || m_inactiveMembersCheckbox == null || m_hiddenProvidersCheckbox == null) {
            return;
        }

        // The delegate rebuilds the description each time accessibility asks for node info, so it
        // always reflects the current checked state rather than the state when it was installed.
        ViewCompat.setAccessibilityDelegate(m_inactiveMembersCheckbox, new AccessibilityDelegateCompat(){
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host,info);
                // Marking the node non-checkable keeps the screen reader from announcing the
                // checkbox state twice, because the description below already says checked or not
                // checked.
                info.setCheckable(false);
                String description = getContext().getResources().getString(R.string.wp_care_team_sorting_filter_inactive_changed_accessibility, getContext().getResources().getString(m_inactiveMembersCheckbox.isChecked() ? R.string.wp_care_team_checkbox_checked_accessibility : R.string.wp_care_team_checkbox_not_checked_accessibility));
                info.setContentDescription(description);
            }
        });
        // Sets the same description directly, for readers that use the view's content description
        // instead of the delegate's node info.
        m_inactiveMembersCheckbox.setContentDescription(getContext().getResources().getString(R.string.wp_care_team_sorting_filter_inactive_changed_accessibility, getContext().getResources().getString(m_inactiveMembersCheckbox.isChecked() ? R.string.wp_care_team_checkbox_checked_accessibility : R.string.wp_care_team_checkbox_not_checked_accessibility)));

        // Reads as the sort label followed by the current choice; toString of the selected spinner
        // item supplies the second part.
        m_filterSpinner.setContentDescription(getContext().getResources().getString(R.string.wp_care_team_sorting_sort_by_label) + " " + m_filterSpinner.getSelectedItem());
    }

    /**
     * Rebuilds the overflow filter menu from the current list. It is called from
     * onCreateOptionsMenu, which showProviders triggers by invalidating the menu.
     */
    private void updateFilterMenu(MenuItem filterMenuItem) {
        if (filterMenuItem == null) {
            return;
        }
        // Disabled up front so the menu stays unusable whenever the data checks below return
        // early; it is enabled at the end only if at least one sub-item is visible.
        filterMenuItem.setEnabled(false);

        if (m_providerLiveData == null) {
            return;
        }
        CareTeamProviderList providerList = (CareTeamProviderList)m_providerLiveData.getValue();
        if (providerList == null) {
            return;
        }

        if (m_providerLiveData != null) {
            boolean isItemVisible = false;
            Menu subMenu = filterMenuItem.getSubMenu();
            //-------------------- show inactive menu item ---------------------
            MenuItem filterInactiveMenuItem = subMenu.findItem(R.id.wp_careteam_providerlist_filter_menu_showinactive_item);
            // The inactive filter exists only in encounter-specific mode, and the hidden filter
            // only when the list has outpatient providers.
            if (providerList.isEncounterSpecificMode()) {
                filterInactiveMenuItem.setVisible(true);
                filterInactiveMenuItem.setChecked(providerList.isFilterOn());
                isItemVisible = true;
            } else {
                filterInactiveMenuItem.setVisible(false);
            }

            //-------------------- show hidden menu item ---------------------
            MenuItem filterHiddenMenuItem = subMenu.findItem(R.id.wp_careteam_providerlist_filter_menu_showhidden_item);
            if (providerList.hasOutpatientProviders()) {
                filterHiddenMenuItem.setVisible(true);
                filterHiddenMenuItem.setChecked(providerList.isShowHiddenProviders());
                isItemVisible = true;
            } else {
                filterHiddenMenuItem.setVisible(false);
            }

            //-------------------- sortby menu item ----------------------------
            ArrayList<CareTeamProviderList.ProviderSortOption> sortOptions = null;
            // sortOptions stays null when the fragment is detached, which later hides the sort
            // entries.
            if (getContext() != null) {
                sortOptions = providerList.getSortOptions(getContext());
            }
            MenuItem sortbyItem = subMenu.findItem(R.id.wp_careteam_providerlist_filter_menu_sortby_item);
            // Recolours the whole sort header title with the subtle text colour so it reads as a
            // section label rather than a choice.
            SpannableString sortbyItemTitle = new SpannableString(sortbyItem.getTitle().toString());
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(getContext().getResources().getColor(R.color.wp_SubtleTextColor));
            sortbyItemTitle.setSpan(colorSpan, 0, sortbyItemTitle.length(), 0);
            sortbyItem.setTitle(sortbyItemTitle);
            // Removes the previous sort entries before adding them again; otherwise each menu
            // rebuild would append duplicates.
            subMenu.removeGroup(R.id.wp_careteam_providerlist_filter_menu_sortby_group);

            if (sortOptions != null && !sortOptions.isEmpty()) {
                isItemVisible = true;
                sortbyItem.setVisible(true);
                CareTeamProviderList.ProviderSortOption currentSortOption = providerList.getSortOption();
                for (CareTeamProviderList.ProviderSortOption sortOption : sortOptions) {
                    // Stops at the most-recently-visited option when no encounter-specific
                    // selection exists; it is dropped from the list and the loop ends, so no later
                    // options are added.
                    if (sortOption.getId() == R.id.wp_careteam_providerlist_filter_menu_sortby_most_recently_visited_item && !providerList.hasEncounterSpecificSelection() ) {
                        sortOptions.remove(sortOption);
                        break;
                    }
                    MenuItem item = subMenu.add(R.id.wp_careteam_providerlist_filter_menu_sortby_group, sortOption.getId(), 0, sortOption.getName());
                    // Sort options are matched by id, not by reference, because getSortOptions may
                    // return new objects each call.
                    if (sortOption.getId() == currentSortOption.getId()) {
                        item.setChecked(true);
                    }
                }
                // Exclusive checkable makes the sort entries act as radio buttons, so only one can
                // show as checked.
                subMenu.setGroupCheckable(R.id.wp_careteam_providerlist_filter_menu_sortby_group, true, true);
            } else {
                sortbyItem.setVisible(false);
            }
            filterMenuItem.setEnabled(isItemVisible);
        }
    }

    /**
     * Fills the inline filter bar from the current list. It runs from onCreateView and after every
     * showProviders call, so each step must be safe to repeat.
     */
    private void bindFilterViews() {
        if (m_menuContainerView == null || getContext() == null) {
            return;
        }

        m_filterSpinner = m_menuContainerView.findViewById(R.id.wp_careteam_filter_spinner);
        m_filterSpinnerLabel = m_menuContainerView.findViewById(R.id.wp_careteam_filter_spinner_label);
        m_inactiveMembersCheckbox = m_menuContainerView.findViewById(R.id.wp_careteam_inactive_members_checkbox);
        m_hiddenProvidersCheckbox = m_menuContainerView.findViewById(R.id.wp_careteam_hidden_providers_checkbox);

        //Bail out if any of the filter bar views are missing
        if (m_filterSpinner == null || m_filterSpinnerLabel == null || m_inactiveMembersCheckbox == null || m_hiddenProvidersCheckbox == null) {
            return;
        }

        // On the first view creation no LiveData exists yet, so this call only looks up the
        // controls; the observer-driven showProviders call fills them later.
        if (m_providerLiveData == null) {
            return;
        }
        CareTeamProviderList providerList = (CareTeamProviderList)m_providerLiveData.getValue();
        if (providerList == null) {
            return;
        }

        boolean isMenuVisible = false;

        //-------------------- show inactive menu item ---------------------
        if (providerList.isEncounterSpecificMode()) {
            isMenuVisible = true;
            // The listener is set only once, so repeated calls do not replace it; clicks reach
            // onClick, which routes on the checkbox id.
            if(!m_inactiveMembersCheckbox.hasOnClickListeners()) {
                m_inactiveMembersCheckbox.setOnClickListener(this);
            }
            // Checked state is taken from the list, which keeps the checkbox in step with changes
            // made through the overflow menu or a reload.
            m_inactiveMembersCheckbox.setChecked(providerList.isFilterOn());
            m_inactiveMembersCheckbox.setVisibility(View.VISIBLE);
            m_inactiveMembersCheckbox.setEnabled(true);
            m_inactiveMembersCheckbox.setAlpha(1.0f);
            // The right-to-left flag comes from a resource, so mirrored layouts also flip the
            // checkbox label direction.
            if (getContext().getResources().getBoolean(R.bool.wp_is_right_to_left)) {
                m_inactiveMembersCheckbox.setTextDirection(View.TEXT_DIRECTION_RTL);
            }
        } else {
            m_inactiveMembersCheckbox.setVisibility(View.INVISIBLE);
        }

        //-------------------- show hidden menu item ---------------------
        if (providerList.hasOutpatientProviders()) {
            isMenuVisible = true;
            if(!m_hiddenProvidersCheckbox.hasOnClickListeners()) {
                m_hiddenProvidersCheckbox.setOnClickListener(this);
            }
            m_hiddenProvidersCheckbox.setChecked(providerList.isShowHiddenProviders());
            m_hiddenProvidersCheckbox.setVisibility(View.VISIBLE);
            m_hiddenProvidersCheckbox.setEnabled(true);
            m_hiddenProvidersCheckbox.setAlpha(1.0f);
            if (getContext().getResources().getBoolean(R.bool.wp_is_right_to_left)) {
                m_hiddenProvidersCheckbox.setTextDirection(View.TEXT_DIRECTION_RTL);
            }
        } else {
            m_hiddenProvidersCheckbox.setVisibility(View.INVISIBLE);
        }

        //-------------------- sortby menu item ----------------------------
        ArrayList<CareTeamProviderList.ProviderSortOption> sortOptions = providerList.getSortOptions(getContext());
        if (!sortOptions.isEmpty()) {
            // The adapter draws entries from getSortOptionNames, so its positions must match
            // getSortOptions for the selection loop below and onItemSelected to agree.
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getContext(), R.layout.wp_careteam_spinner_item, providerList.getSortOptionNames(getContext())) {
                @Override
                @NonNull
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    // Tints only the closed spinner label with the organisation's bar colour;
                    // drop-down rows use their own layout set below.
                    if (m_patientContext != null && m_patientContext.getOrganization() != null) {
                        TextView label = view.findViewById(R.id.wp_careteam_spinner_item_textview);
                        if (label != null) {
                            label.setTextColor(m_patientContext.getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.BAR_TINT_COLOR));
                        }

                    }

                    return view;
                }
            };

            spinnerArrayAdapter.setDropDownViewResource(R.layout.wp_careteam_spinner_dropdown_item);
            CareTeamProviderList.ProviderSortOption currentSortOption = providerList.getSortOption();
            for (CareTeamProviderList.ProviderSortOption sortOption : sortOptions) {
                // Drops the most-recently-visited choice from both the names and the options when
                // no encounter-specific selection exists, so both lists stay aligned by index.
                if (sortOption.getId() == R.id.wp_careteam_providerlist_filter_menu_sortby_most_recently_visited_item && !providerList.hasEncounterSpecificSelection() ) {
                    spinnerArrayAdapter.remove(sortOption.getName());
                    sortOptions.remove(sortOption);
                    break;
                }
            }

            // The adapter and listener are installed only on the first bind, so later binds
            // neither swap the adapter nor fire extra selection events. Only the selection is
            // refreshed.
            if (m_filterSpinner.getOnItemSelectedListener() == null) {
                m_filterSpinner.setAdapter(spinnerArrayAdapter);
                m_filterSpinner.setOnItemSelectedListener(this);
            }

            // Selects the entry whose id matches the list's current sort. For example, if the
            // current sort is the third option, position 2 is selected.
            for (int i = 0; i < sortOptions.size(); i++) {
                if (sortOptions.get(i).getId() == currentSortOption.getId()) {
                    m_filterSpinner.setSelection(i);
                }
            }

            isMenuVisible = true;
            m_filterSpinner.setVisibility(View.VISIBLE);
            m_filterSpinner.setEnabled(true);
            m_filterSpinner.setAlpha(1.0f);
            m_filterSpinnerLabel.setAlpha(1.0f);
            m_menuContainerView.findViewById(R.id.wp_careteam_filter_spinner_label).setVisibility(View.VISIBLE);
        } else {
            m_filterSpinner.setVisibility(View.GONE);
            m_menuContainerView.findViewById(R.id.wp_careteam_filter_spinner_label).setVisibility(View.GONE);
        }

        // The bar is shown only when at least one control applies; with no sort options, no
        // inactive filter and no outpatients it is hidden entirely.
        if (isMenuVisible) {
            m_menuContainerView.setVisibility(View.VISIBLE);
        } else {
            m_menuContainerView.setVisibility(View.GONE);
        }

        updateAccessibility();

    }

    /**
     * Use this factory method to create a new ProviderListFragment.
     * @param patientContext the current patient context
     * @param encounterSpecific indicates this is the encounter specific using list providers API.
     * @return a new ProviderListFragment instance.
     */
    public static ProviderListFragment newInstance(PatientContext patientContext, boolean encounterSpecific, String activityTitle) {
        // The arguments bundle is restored with the fragment, so onCreate can read it again after
        // the system recreates the fragment.
        ProviderListFragment fragment = new ProviderListFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        arguments.putBoolean(KEY_IS_ENCOUNTER_SPECIFIC, encounterSpecific);
        arguments.putString(KEY_ACTIVITY_TITLE, activityTitle);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onFailure(WebServiceFailedException exception) {
        // A failed load shows the empty message in place of the spinner, since no list will arrive
        // for this request.
        if (m_emptyListView != null) {
            m_emptyListView.setVisibility(View.VISIBLE);
        }
        if (m_loadingView != null) {
            m_loadingView.setVisibility(View.GONE);
        }

        // The generic error toast appears unless a host exists and reports that it will retry the
        // failed request itself.
        if (!(m_componentHost != null && m_componentHost.shouldRetryServiceError(exception))) {
            if (getContext() != null) {
                Toast.makeText(getContext(), R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBannerClicked() {
        // Opens the organisation-selection popup listing the organisations the view model reports
        // as unlinked; nothing is shown if no fragment manager is attached.
        IH2GOrgPopupComponentAPI popupAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.HappyTogetherOrgPopup, IH2GOrgPopupComponentAPI.class);
        DialogFragment errorPopup = popupAPI.showOrgSelection(m_viewModel.getUnlinkedOrganizations(), getString(R.string.wp_careteam_retrieval_error_popup_title));
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            errorPopup.show(fragmentManager, "h2g_popup");
        }
    }

    @Override
    public void onContextSwitched(IMyChartNowComponentAPI.MyChartNowSwitcherContext context) {
        // Only a real mode change resets the adapter, updates the title and reloads; a repeat of
        // the same mode just re-evaluates the banner below.
        boolean isEncounterSpecific = (context == IMyChartNowComponentAPI.MyChartNowSwitcherContext.Encounter);
        if (isEncounterSpecific != m_encounterSpecific) {
            m_encounterSpecific = isEncounterSpecific;
            resetAdapter();
            updateTitle();
            loadProviders();
        }

        // The unlinked-organisation banner never shows in encounter mode. In patient mode it is
        // shown when the list is non-empty and otherwise left as it was.
        if (m_encounterSpecific) {
            m_errorBanner.setVisibility(View.GONE);
        } else if (m_viewModel.getUnlinkedOrganizations() != null && m_viewModel.getUnlinkedOrganizations().size() > 0) {
            m_errorBanner.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Central redraw: feeds the adapter, toggles the empty message, invalidates the options menu,
     * rebinds the filter bar, hides the loader and sets the banner. Observers, toggles, sort
     * changes and status updates all end here.
     */
    public void showProviders(CareTeamProviderList providerList) {
        if (m_adapter != null) {
            m_adapter.setCareTeamList(providerList);
        }

        if (m_emptyListView != null) {
            // A null list or one without providers shows the empty message; for example, an
            // encounter with zero providers shows it and keeps the filter bar.
            m_emptyListView.setVisibility(providerList == null || !providerList.hasAnyProviders() ? View.VISIBLE : View.GONE);
        }

        if (getActivity() != null) {
            // Forces onCreateOptionsMenu to run again, which rebuilds the overflow filter menu
            // from the updated list.
            getActivity().invalidateOptionsMenu();
        }

        bindFilterViews();

        if (m_loadingView != null) {
            m_loadingView.setVisibility(View.GONE);
        }

        // Shows the banner only in patient-wide mode and only when at least one organisation is
        // unlinked, hiding it otherwise.
        if (m_viewModel.getUnlinkedOrganizations() != null && m_viewModel.getUnlinkedOrganizations().size() > 0 && !m_encounterSpecific) {
            m_errorBanner.setVisibility(View.VISIBLE);
        } else {
            m_errorBanner.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isRemoteOrganizationSupported() {
        return true;
    }

    @Override
    public void onStatusUpdateFailed() {
        // Called by the outpatient detail dialog when a status change fails; the toast is skipped
        // if the fragment has already detached.
        if (getContext() != null) {
            ToastUtil.makeToast(getContext(), R.string.wp_care_team_error_update_provider_status, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called when the observed provider list changes
     * @param encounterModel the provider list
     */
    @Override
    public void onChanged(Object encounterModel) {
        // Receives each new value from the observed LiveData; the raw Observer type means the cast
        // assumes the view model only emits CareTeamProviderList.
        showProviders((CareTeamProviderList)encounterModel);
    }

    @Override
    public void onClick(View v) {
        // Routes by view id: the two filter checkboxes first, and any other view is treated as a
        // card in the RecyclerView.
        if (v.getId() == R.id.wp_careteam_inactive_members_checkbox) {
            onInactiveMembersToggled((CheckBox)v);
        } else if (v.getId() == R.id.wp_careteam_hidden_providers_checkbox) {
            onHiddenProvidersToggled((CheckBox)v);
        } else if(m_recyclerView != null && m_adapter != null && m_componentHost != null) {
            // Maps the tapped card back to its adapter index; NO_POSITION or an index beyond the
            // current items is ignored, which covers taps during a rebind.
            int itemPosition = m_recyclerView.getChildAdapterPosition(v);

            List<Object> currentList = m_adapter.getItems();
            if(itemPosition != RecyclerView.NO_POSITION && itemPosition < currentList.size()) {
                Object item = currentList.get(itemPosition);
                if(item instanceof IListableProvider) {
                    IListableProvider provider = (IListableProvider) item;
                    if (provider instanceof EncounterSpecificListableProvider && m_patientContext instanceof EncounterContext) {
                        EncounterSpecificListableProvider encounterProvider = (EncounterSpecificListableProvider)provider;

                        ProviderBioFragment providerBioFragment;

                        // The 2018 provider type already carries its bio details and passes them
                        // in directly; other encounter providers pass only the ID and name.
                        if (provider instanceof EncounterSpecificListableProvider2018) {
                            providerBioFragment = ProviderBioFragment.newInstance((EncounterContext)m_patientContext,
                                    new EncounterSpecificProviderBioDetails(((EncounterSpecificListableProvider2018) provider)),
                                    encounterProvider.isFeatured());
                        } else {
                            providerBioFragment = ProviderBioFragment.newInstanceById((EncounterContext)m_patientContext,
                                    encounterProvider.getProviderID(),
                                    encounterProvider.getName(),
                                    encounterProvider.isFeatured());
                        }

                        // Bio screens are pushed through the host as a drill-down rather than
                        // through this fragment's manager.
                        m_componentHost.pushFragment(providerBioFragment, NavigationType.DRILLDOWN);
                    } else if (provider instanceof OutpatientProvider && m_patientContext != null && getFragmentManager() != null){
                        // The status toggle in the dialog is allowed only when the current list
                        // has outpatient providers; a missing list counts as not allowed.
                        boolean isToggleAllowed = m_providerLiveData!= null && m_providerLiveData.getValue() != null ? ((CareTeamProviderList)m_providerLiveData.getValue()).hasOutpatientProviders() : false;
                        OutpatientProviderDetailFragment providerDetailFragment = OutpatientProviderDetailFragment.newInstanceWithHost(m_patientContext, (OutpatientProvider)provider, isToggleAllowed, m_componentHost);
                        // Setting this fragment as the target lets the dialog call back
                        // onStatusUpdated or onStatusUpdateFailed, which this class implements.
                        providerDetailFragment.setTargetFragment(this, 0);
                        providerDetailFragment.show(getFragmentManager(), "com.brivitra.patientengagement.careteam.fragments.ProviderListFragment#providerDetailFragment");

                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Arguments are read only when all three keys exist; a partial bundle leaves the patient
        // context null, and loadProviders then does nothing.
        if (getArguments() != null && getArguments().containsKey(KEY_PATIENT_CONTEXT)
                && getArguments().containsKey(KEY_IS_ENCOUNTER_SPECIFIC)
                && getArguments().containsKey(KEY_ACTIVITY_TITLE)) {
            m_patientContext = getArguments().getParcelable(KEY_PATIENT_CONTEXT);
            m_encounterSpecific = getArguments().getBoolean(KEY_IS_ENCOUNTER_SPECIFIC);
            m_activityTitle = getArguments().getString(KEY_ACTIVITY_TITLE);
        }

        // A host is required for navigation and error handling, so the fragment fails fast here
        // rather than on a later click.
        if (findComponentHost() == null) {
            throw new IllegalStateException("ProviderListFragment requires a component host");
        }
        m_componentHost = findComponentHost();

        // Registers for options-menu callbacks; onResume registers again after each return to the
        // foreground.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Returning early when the inline filter bar exists means the overflow menu is used only
        // by layouts without that bar.
        if (m_menuContainerView != null) {
            return;
        }

        MenuItem menuItem = menu.findItem(R.id.wp_careteam_providerlist_filter_menu);
        // The filter menu may already be in the menu from an earlier inflate, so it is only
        // inflated when it cannot be found.
        if (menuItem == null) {
            inflater.inflate(R.menu.wp_careteam_providerlist_filter_menu, menu);
            // if we had to inflate the menu then we need to find it again
            menuItem = menu.findItem(R.id.wp_careteam_providerlist_filter_menu);
        }
        updateFilterMenu(menuItem);
        IPETheme theme = ContextProvider.getCurrentTheme();
        // Tints the menu icons with the current theme after the filter menu is set up.
        UiUtil.tintMenuIcons(getContext(), menu, theme);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds the views, styles them with the organisation's branding, and loads the tutorial;
        // data loading starts later in onViewCreated.
        View v = inflater.inflate(R.layout.wp_careteam_providerlist_fragment, container, false);

        m_loadingView = v.findViewById(R.id.wp_careteam_providerlist_loadingview);
        m_emptyListView = v.findViewById(R.id.wp_careteam_providerlist_emptylist_textview);
        m_errorBanner = v.findViewById(R.id.wp_careteam_h2g_banner);
        m_switcherContainerView = v.findViewById(R.id.wp_careteam_providerlist_switchercontainerview);
        m_menuContainerView = v.findViewById(R.id.wp_careteam_providerlist_menucontainerview);
        bindFilterViews();

        // The banner starts hidden; showProviders and onContextSwitched decide later whether it is
        // visible.
        m_errorBanner.setBannerText(getResources().getString(R.string.wp_careteam_retrieval_error_banner_text));
        m_errorBanner.setVisibility(View.GONE);
        m_errorBanner.setListener(this);

        // Without a patient context the RecyclerView gets no adapter and the branding is skipped,
        // leaving only the static layout.
        if (m_patientContext != null && getContext() != null) {
            m_recyclerView = v.findViewById(R.id.wp_careteam_providerlist_recyclerview);
            // use this setting to improve performance if you know that changes
            // in content do not change the layout size of the RecyclerView
            m_recyclerView.setHasFixedSize(true);

            RecyclerView.LayoutManager layoutManager = m_recyclerView.getLayoutManager();
            // specify an adapter
            m_adapter = new ProviderListAdapter(m_patientContext, this, layoutManager, getContext());
            m_recyclerView.setAdapter(m_adapter);

            // make sure we handle grid layouts for our cards correctly. if we
            // change our orientation while being displayed, we need to figure out
            // how many columns we can fit into the available area.
            if (layoutManager instanceof GridLayoutManager) {
                final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                v.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // Recalculates columns only when the width changes, so height-only layout
                        // passes do no work.
                        int newWidth = right - left;
                        int oldWidth = oldRight - oldLeft;
                        // only recalculate columnCount if we have to
                        if (newWidth != oldWidth) {
                            // measure using our known minimum item width
                            View item = LayoutInflater.from(m_recyclerView.getContext())
                                    .inflate(R.layout.wp_careteam_providerlist_item, m_recyclerView, false);
                            // Measuring with UNSPECIFIED specs gives the item's natural width,
                            // used as the minimum card width.
                            item.measure(
                                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                            // make up the width of an item plus the margin around it
                            double itemUnitWidth = item.getMeasuredWidth();
                            // Example: an item 200 wide with margins of 16 and 8 becomes 200 + (16
                            // + 8) * 2 = 248. With a width of 1080, the available width is 1080 -
                            // 32 = 1048, and 1048 / 248 gives 4 columns.
                            itemUnitWidth += (getResources().getDimension(R.dimen.wp_general_margin)
                                                + getResources().getDimension(R.dimen.wp_general_margin_half)) * 2;
                            // allow for margins surrounding the layout overall
                            double availableWidth = (double)newWidth - (getResources().getDimension(R.dimen.wp_general_margin) * 2);

                            // figure out how many columns will fit
                            int columnCount = (int)(availableWidth / itemUnitWidth);
                            // Keeps at least one column even when the view is narrower than a
                            // single card.
                            columnCount = Math.max(columnCount, 1);
                            if (columnCount != gridLayoutManager.getSpanCount()) {
                                gridLayoutManager.setSpanCount(columnCount);
                                // Rebinds all items so existing cards pick up the new span count.
                                m_adapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
            }

            // Branding is applied only when the patient context has an organisation; otherwise the
            // layout's own colours remain.
            if (m_patientContext.getOrganization() != null) {
                int backgroundColor = m_patientContext.getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR);
                v.setBackgroundColor(backgroundColor);
                m_recyclerView.setBackgroundColor(backgroundColor);

                if (m_menuContainerView != null) {
                    int barTintColor = m_patientContext.getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.BAR_TINT_COLOR);
                    //Create subtle filter bar color
                    float[] hsvColor = new float[3];
                    // Turns the bar tint colour into a pale background. Pure greys (hue and
                    // saturation both 0) become a light grey with value 0.92. Any other colour
                    // keeps its hue with saturation 0.1 and value 1.0; for example, a saturated
                    // blue becomes a very pale blue.
                    Color.colorToHSV(barTintColor, hsvColor);
                    int filterBarColor;
                    if (hsvColor[0] == 0.0 && hsvColor[1] == 0.0) {
                        //Grayscale input, make a light gray
                        hsvColor[2] = .92f;
                    } else {
                        //Any other color
                        //Take barTintColor, convert to hsv, set s = .1, and v = 1.0
                        hsvColor[1] = .1f;
                        hsvColor[2] = 1.0f;
                    }
                    filterBarColor = Color.HSVToColor(hsvColor);

                    GradientDrawable subtleFilterBarBg = new GradientDrawable();
                    subtleFilterBarBg.setColor(filterBarColor);
                    // The minimum height is in raw pixels, because setMinimumHeight takes pixels
                    // and no dimension resource is used here.
                    m_menuContainerView.setMinimumHeight(72);
                    m_menuContainerView.setBackground(subtleFilterBarBg);

                    //Set subtle color bar tint text color and intensive color checkbox overlay color and text color
                    TextView filterLabel = m_menuContainerView.findViewById(R.id.wp_careteam_filter_spinner_label);
                    filterLabel.setTextColor(barTintColor);
                    android.content.res.ColorStateList colorStateList = android.content.res.ColorStateList.valueOf(barTintColor);
                    CheckBox inactiveMembersCheckBox = (CheckBox)m_menuContainerView.findViewById(R.id.wp_careteam_inactive_members_checkbox);
                    inactiveMembersCheckBox.setButtonTintList(colorStateList);
                    inactiveMembersCheckBox.setTextColor(barTintColor);
                    CheckBox hiddenProvidersCheckBox = (CheckBox)m_menuContainerView.findViewById(R.id.wp_careteam_hidden_providers_checkbox);
                    hiddenProvidersCheckBox.setButtonTintList(colorStateList);
                    hiddenProvidersCheckBox.setTextColor(barTintColor);
                    //Set intensive color spinner overly tint color
                    AppCompatSpinner spinner = (AppCompatSpinner)m_menuContainerView.findViewById(R.id.wp_careteam_filter_spinner);
                    spinner.setBackgroundTintList(android.content.res.ColorStateList.valueOf(barTintColor));
                }
            }
        }

        // The tutorial is loaded on every view creation; onResume starts it and onPause stops it.
        m_tutorialModel = PETutorialController.loadTutorial(getContext(), R.raw.care_team_tutorial, m_patientContext);

        return v;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Handles spinner picks. The position indexes a fresh getSortOptions list, so it relies on
        // that order matching the spinner adapter.
        if (m_providerLiveData == null || getContext() == null) {
            return;
        }
        CareTeamProviderList providerList = (CareTeamProviderList)m_providerLiveData.getValue();
        if (providerList == null) {
            return;
        }
        ArrayList<CareTeamProviderList.ProviderSortOption> sortOptions = providerList.getSortOptions(getContext());
        if (position < sortOptions.size()) {
            CareTeamProviderList.ProviderSortOption sortOption = sortOptions.get(position);
            // Redraws only when the chosen sort differs, which also absorbs the selection event
            // from setSelection in bindFilterViews.
            if (providerList.getSortOption().getId() != sortOption.getId()) {
                providerList.setSortOption(sortOption);
                showProviders(providerList);
            }
        }
    }

    /**
     * Nothing to do when the spinner loses its selection; the list keeps its current sort option.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Toggles the inactive and hidden filters or changes the sort order from the options menu.
     * The checked state is flipped first and then compared against the provider list to decide whether to update it.
     * @param item An item on the option menu.
     * @return True if the event was handled, false otherwise.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // All menu items are reported as handled while no list exists, so nothing reaches the
        // superclass until data is loaded.
        if (m_providerLiveData == null) {
            return true;
        }
        CareTeamProviderList providerList = (CareTeamProviderList)m_providerLiveData.getValue();
        if (providerList == null || getContext() == null) {
            return true;
        }

        if (item.getItemId() == R.id.wp_careteam_providerlist_filter_menu_showinactive_item) {
            // The item's checked state is flipped first, because the menu does not toggle it on
            // its own. The new state is then compared with the list so no redraw happens on a
            // no-op.
            item.setChecked(!item.isChecked());
            if (providerList.isFilterOn() != item.isChecked()) {
                providerList.setFilterOn(item.isChecked());
                if (getView() != null) {
                    String accessibilitymessage = getString(R.string.wp_care_team_sorting_filter_inactive_changed_accessibility, getString(item.isChecked() ? R.string.wp_care_team_checkbox_checked_accessibility : R.string.wp_care_team_checkbox_not_checked_accessibility));
                    getView().announceForAccessibility(accessibilitymessage);
                }
                // As with the inline checkbox, the inactive filter rebuilds the adapter before
                // redrawing; the hidden filter redraws with the existing adapter.
                resetAdapter();
                showProviders(providerList);
            }
            return true;
        }
        if (item.getItemId() == R.id.wp_careteam_providerlist_filter_menu_showhidden_item) {
            item.setChecked(!item.isChecked());
            if (providerList.isShowHiddenProviders() != item.isChecked()) {
                providerList.setShowHiddenProviders(item.isChecked());
                if (getView() != null) {
                    String accessibilitymessage = getString(R.string.wp_care_team_sorting_filter_hidden_changed_accessibility, getString(item.isChecked() ? R.string.wp_care_team_checkbox_checked_accessibility : R.string.wp_care_team_checkbox_not_checked_accessibility));
                    getView().announceForAccessibility(accessibilitymessage);
                }
                showProviders(providerList);
            }
            return true;
        }
        // Sort entries are matched by menu item id against the sort option ids, which
        // updateFilterMenu used as the ids of the added items.
        ArrayList<CareTeamProviderList.ProviderSortOption> sortOptions = providerList.getSortOptions(getContext());
        for (CareTeamProviderList.ProviderSortOption sortOption : sortOptions) {
            if (item.getItemId() == sortOption.getId()) {
                item.setChecked(true);
                if (providerList.getSortOption().getId() != sortOption.getId()) {
                    providerList.setSortOption(sortOption);
                    if (getView() != null) {
                        String accessibilitymessage = getString(R.string.wp_care_team_sorting_sort_by_change_confirmation_accessibility, sortOption.getName());
                        getView().announceForAccessibility(accessibilitymessage);
                    }
                    showProviders(providerList);
                }
                return true;
            }
        }
        // Items that are not filter or sort entries go to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Stops the tutorial when the screen leaves the foreground, so it is not left running off
        // screen.
        super.onPause();
        PETutorialController.stopTutorial(m_tutorialModel);
        // Sends the reload broadcast only while attached to a context.
        Optional.ofNullable(getContext()).ifPresent(context -> sendReloadBroadcast(context));
    }

    @Override
    public void onResume() {
        super.onResume();

        // The title is restored on every resume, because another screen may have changed the
        // host's message or the activity title.
        updateTitle();

        setHasOptionsMenu(true);

        // Starts the tutorial loaded in onCreateView, with this fragment as its anchor.
        PETutorialController.startTutorial(m_tutorialModel, this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The switcher runs first so any mode change it forces is applied before the load. That
        // change itself loads once, and loadProviders then removes the earlier observer before
        // loading again.
        addSwitcherFragment();
        loadProviders();
    }

    @Override
    public void onDismissClicked() {
        // Dismissal only hides the banner; the next showProviders or mode switch can show it
        // again.
        m_errorBanner.setVisibility(View.GONE);
    }

    @Override
    public void onStatusUpdated() {
        if (m_providerLiveData == null) {
            return;
        }
        CareTeamProviderList list = (CareTeamProviderList)m_providerLiveData.getValue();
        if (list == null) {
            return;
        }

        // After the detail dialog reports a status change, the visible set is recomputed before
        // redrawing, so a provider just hidden or unhidden moves in or out of the list.
        list.refreshVisibleProviders();
        showProviders(list);
        Toast.makeText(getContext(), R.string.wp_care_team_success_update_provider_status, Toast.LENGTH_SHORT).show();
    }
}
