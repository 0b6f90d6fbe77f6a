/*
 * Loads the patient's medications from the server and shows them as one ViewPager page per
 * organization, with a tab bar when there are two or more. onCreate reads the feature flags and
 * the layout direction, and onViewCreated finds the views and calls loadMedications.
 * loadMedications picks one of four request styles from those flags; each success handler sets
 * loaded, fills communityMedications and calls onMedicationsLoaded to hide the loading view and
 * build the tabs and pager. Only the h2gEnabled path keeps several organizations and adds empty
 * groups for organizations without medications. The older paths put every medication under one
 * non-external organization. Tab and page order is reversed for right-to-left layouts.
 */
package epic.mychart.android.library.medications;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.google.android.material.tabs.TabLayout;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.customobjects.ServerList;
import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.SelectionState;
import epic.mychart.android.library.utilities.ActivityUtil;
import epic.mychart.android.library.utilities.ColorUtil2;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.SessionState;
import epic.mychart.android.library.utilities.SoapRequestBuilder;
import epic.mychart.android.library.utilities.XmlObjectHandler;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <h1>Medications Fragment</h1><br>
 *
 * @details This fragment requires a {@link ViewPager} to display
 * the appropriate page based on the loaded community medications. It also
 * requires a TabLayout to display the tab bar good.
 */
public class MedicationsFragment extends Fragment {

    private ViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * Read from a boolean resource in onCreate. When true, the group list is reversed and the last
     * tab and page are selected first.
     */
    private boolean rightToLeft;
    private boolean supportsGetMedications;
    private boolean h2gEnabled;
    /**
     * Set by every success handler before onMedicationsLoaded, which leaves the tabs and pager
     * untouched while this is false.
     */
    private boolean loaded;

    private MedicationListResponse medicationListResponse;
    private MyChartActivity activity;
    /**
     * Final list shared by reference with the pager adapter and read by the tab-width code. It is
     * cleared and refilled in place rather than replaced.
     */
    private final List communityMedications = new ArrayList();
    private FragmentManager childFragmentManager;
    /**
     * Replaced by the selection state's organizations on the h2gEnabled path; on every other path
     * it stays empty.
     */
    private List organizations = new ArrayList();
    private View loadingView;

    /**
     * Posts the work to the tab layout's message queue instead of running it at once. The width is
     * computed from the number of groups, each tab's custom view is resized, and then the tab mode
     * is chosen from the total width.
     */
    private void updateTabWidths() {
        if (tabLayout != null) {
            tabLayout.post(new Runnable() {
                @Override
                public void run() {
                    // The posted work may run after the fragment has been detached, when
                    // getResources would throw.
                    if (getContext() == null) { // Fragment detached from activity.
                        return;
                    }

                    // Determine the optimal width for the tabs based on the device and number of orgs
                    float aMaxWidth = UiUtil.dpToPx(getContext(), 104);
                    int aOptimalWidth = Math.round(ActivityUtil.getOptimalTabWidth(getResources().getDisplayMetrics().widthPixels, aMaxWidth, communityMedications.size(), true));

                    // Set each tab to the determined width
                    for (int aTabIndex = 0; aTabIndex < tabLayout.getTabCount(); aTabIndex++) {
                        TabLayout.Tab aTab = tabLayout.getTabAt(aTabIndex);
                        // Only tabs whose custom view has layout params are resized; any others
                        // keep their current width.
                        if (aTab != null && aTab.getCustomView() != null && aTab.getCustomView().getLayoutParams() != null) {
                            aTab.getCustomView().getLayoutParams().width = aOptimalWidth;
                        }
                    }

                    // Set the appropriate scrolling mode for the tab layout based on the total width of all the tabs
                    DisplayMetrics aDisplayMetrics = getResources().getDisplayMetrics();
                    // For example, three tabs of 300 px on a 1080 px screen total 900 px and use
                    // fixed mode; four tabs total 1200 px and scroll.
                    if ((tabLayout.getTabCount() * aOptimalWidth) <= aDisplayMetrics.widthPixels) {
                        tabLayout.setTabMode(TabLayout.MODE_FIXED);
                    } else {
                        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                    }
                }
            });
        }
    }

    /**
     * Clears the target list and adds one CommunityMedication holding every medication from the
     * response, under a new OrganizationInfo marked non-external. Each medication is then linked
     * to that same OrganizationInfo. Used by the three older request paths, and the response's
     * medication list must not be null.
     */
    private void populateMedications(List theCombinedMedicationList, MedicationListResponse medicationListResponse) {
        theCombinedMedicationList.clear();

        // Add all medications under a single non-external organization.
        CommunityMedication avoResponse = new CommunityMedication(medicationListResponse.getMedicationList().getItems(), medicationListResponse.getPossiblyFiltered(), new OrganizationInfo());

        avoResponse.getOrganizationInfo().setExternal("false");
        for (Medication aMed : (List<Medication>) medicationListResponse.getMedicationList().getItems()) {
            aMed.setOrganizationInfo(avoResponse.getOrganizationInfo());
        }
        theCombinedMedicationList.add(avoResponse);
    }

    /**
     * No arguments are set; all state comes from the session and from the server load.
     */
    public static MedicationsFragment newInstance() {
        MedicationsFragment aFragment = new MedicationsFragment();

        return aFragment;
    }

    /**
     * Appends an empty group for each organization that is not of the Dxr link type and has no
     * group yet. Each such organization then gets its own tab and page even without medications.
     * The groups come after those from the server.
     */
    private void createCommunityMedications() {
        for (OrganizationInfo aInfo : (List<OrganizationInfo>) organizations) {
            if (aInfo.getOrganizationLinkType() == PEOrganizationInfo.OrganizationLinkType.Dxr.getValue()) {
                continue;
            }

            if (hasCommunityMedications(aInfo)) {
                continue;
            }

            CommunityMedication aMeds = new CommunityMedication();
            aMeds.setOrganizationInfo(aInfo);
            communityMedications.add(aMeds);
        }
    }

    /**
     * Matches organization IDs ignoring case. An organization without an ID never matches, so each
     * ID-less organization gets its own empty group.
     */
    private boolean hasCommunityMedications(OrganizationInfo theInfo) {
        String aId = theInfo.getOrganizationID();
        if (aId == null) {
            return false;
        }
        for (CommunityMedication aMed : (List<CommunityMedication>) communityMedications) {
            OrganizationInfo aMedInfo = aMed.getOrganizationInfo();
            if (aMedInfo != null && aId.equalsIgnoreCase(aMedInfo.getOrganizationID())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Makes the indicator visible, and tints it when a theme exists, as soon as theOrgInfo's ID
     * matches an organization in the list, ignoring case. With no match, the view keeps its layout
     * visibility.
     */
    private void showSelectedIndicator(OrganizationInfo theOrgInfo, ImageView theSwitchIndicator) {
        for (OrganizationInfo aInfo : (List<OrganizationInfo>) organizations) {
            if (!aInfo.getOrganizationID().equalsIgnoreCase(theOrgInfo.getOrganizationID())) {
                continue;
            }
            theSwitchIndicator.setVisibility(View.VISIBLE);
            IPETheme aTheme = ContextProvider.getCurrentTheme();
            if (aTheme != null) {
                theSwitchIndicator.setColorFilter(aTheme.getBrandedColor(getContext(), IPETheme.BrandedColor.TAB_BAR_SELECTED_ITEM_COLOR));
            }
            break;
        }
    }

    /**
     * Builds the tab bar from communityMedications, colours the tab that starts selected and
     * listens for selection changes. Must run before setupViewPager, because the reversal below
     * also sets the page order.
     */
    private void setupTabs() {
        int aSelectedColor;
        aSelectedColor = ColorUtil2.getColor(getContext(), R.color.wp_Black);

        IPETheme aTheme = ContextProvider.getCurrentTheme();
        if (aTheme != null) {
            aSelectedColor = aTheme.getBrandedColor(getContext(), IPETheme.BrandedColor.TAB_BAR_SELECTED_ITEM_COLOR);
        }

        // For example, a single group, which every older request path produces, leaves only the
        // pager with no tab bar.
        if (!h2gEnabled || communityMedications.size() <= 1) {
            tabLayout.setVisibility(View.GONE);
        } else {

            // Removes tabs left by an earlier call before new ones are added.
            tabLayout.removeAllTabs();
            tabLayout.setBackground(ActivityUtil.getTabBarBackground(activity));
            tabLayout.setSelectedTabIndicatorColor(aSelectedColor);

            int aSelectedOrgIndex = 0;

            if (rightToLeft) {
                // Reverses the shared list in place, so the pager adapter built next sees the same
                // order and tab i still matches page i. The last index then holds the organization
                // that was first.
                Collections.reverse(communityMedications);
                aSelectedOrgIndex = communityMedications.size() - 1;
            }

            for (int aIndex = 0; aIndex < communityMedications.size(); aIndex++) {

                TabLayout.Tab aTab = tabLayout.newTab();
                LinearLayout aTabView = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.wp_med_medications_tab, tabLayout, false);
                TextView aText = (TextView) aTabView.findViewById(R.id.wp_medications_tabbar_text);
                ImageView aIcon = (ImageView) aTabView.findViewById(R.id.wp_medications_tabbar_icon);
                ImageView anErrorIcon = (ImageView) aTabView.findViewById(R.id.wp_medications_tabbar_h2g_error);

                CommunityMedication aMed = (CommunityMedication) communityMedications.get(aIndex);
                aText.setText(aMed.getOrganizationInfo().getOrganizationName());

                CommunityUtil.loadOrganizationLogo(getContext(), aMed.getOrganizationInfo(), aIcon);
                // The indicator passed here is the tab's error icon; it is shown when the group's
                // organization appears in the organizations list.
                showSelectedIndicator(aMed.getOrganizationInfo(), anErrorIcon);

                aTab.setCustomView(aTabView);
                tabLayout.addTab(aTab);
            }

            if (tabLayout != null) {
                // Colours only the text of the tab that starts selected; onTabSelected handles
                // later selections.
                TabLayout.Tab aTab = tabLayout.getTabAt(aSelectedOrgIndex);
                View aTabView = (aTab != null) ? aTab.getCustomView() : null;
                TextView aSelectedTextView = (aTabView != null) ? (TextView) aTabView.findViewById(R.id.wp_medications_tabbar_text) : null;
                if (aSelectedTextView != null) {
                    aSelectedTextView.setTextColor(aSelectedColor);
                }
            }
            updateTabWidths();
            // Copied to a final local so the anonymous listener below can use it.
            final int finalSelectedColor = aSelectedColor;
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabSelected(TabLayout.Tab tab) {

                    View aTabView = tab.getCustomView();
                    if (aTabView == null) {
                        return;
                    }
                    TextView aTextView = (TextView) aTabView.findViewById(R.id.wp_medications_tabbar_text);
                    aTextView.setTextColor(finalSelectedColor);
                    int aPosition = tab.getPosition();
                    if (viewPager != null) {
                        // Keeps the pager in step with tab taps. The page-change listener added in
                        // setupViewPager handles the other direction.
                        viewPager.setCurrentItem(aPosition);
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    View aTabView = tab.getCustomView();
                    if (aTabView == null) {
                        return;
                    }

                    TextView aTextView = (TextView) aTabView.findViewById(R.id.wp_medications_tabbar_text);
                    // Unselected tabs go back to the standard tab bar item colour.
                    aTextView.setTextColor(ColorUtil2.getColor(getContext(), R.color.wp_TabBarItemColor));
                }
            });
        }
    }

    /**
     * The adapter receives the same communityMedications and organizations lists, so their order
     * must already be final here. An offscreen limit of 2 keeps up to two pages on each side of
     * the current one alive.
     */
    private void setupViewPager() {
        CommunityMedicationsPagerAdapter aPagerAdapter = new CommunityMedicationsPagerAdapter(childFragmentManager, communityMedications, organizations);
        viewPager.setAdapter(aPagerAdapter);
        viewPager.setOffscreenPageLimit(2);

        IPETheme aTheme = ContextProvider.getCurrentTheme();
        if (aTheme != null) {
            viewPager.setBackgroundColor(aTheme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        viewPager.setVisibility(View.VISIBLE);
        // Swiping the pager updates the selected tab.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        int aSelectedIndex = 0;
        if (rightToLeft) {
            // For example, with three pages in right-to-left mode, page 2 is shown first, matching
            // the tab selected in setupTabs.
            aSelectedIndex = aPagerAdapter.getCount() - 1;
        }

        viewPager.setCurrentItem(aSelectedIndex);
    }

    /**
     * Builds the body for the 2016 service: a GetMedicationsRequest element with addPatientEntered
     * set to 0.
     */
    private static String buildMedicationsRequest2016() throws IOException {
        SoapRequestBuilder aRequestBuilder = new SoapRequestBuilder(CustomAsyncTask.Namespace.MyChart_2016_Service);

        aRequestBuilder.startDocument();

        aRequestBuilder.startTag("GetMedicationsRequest");
        aRequestBuilder.writeElement("addPatientEntered", "0");
        aRequestBuilder.endTag("GetMedicationsRequest");
        aRequestBuilder.endDocument();
        return aRequestBuilder.toString();

    }

    /**
     * Same body as the 2016 request plus a showExternal element; loadMedications always passes
     * true.
     */
    private static String buildMedicationsRequest2017(boolean theShowExternal) throws IOException {

        SoapRequestBuilder aRequestBuilder = new SoapRequestBuilder(CustomAsyncTask.Namespace.MyChart_2017_Service);

        aRequestBuilder.startDocument();

        aRequestBuilder.startTag("GetMedicationsRequest");
        aRequestBuilder.writeElement("addPatientEntered", "0");
        aRequestBuilder.writeElement("showExternal", Boolean.toString(theShowExternal));
        aRequestBuilder.endTag("GetMedicationsRequest");
        aRequestBuilder.endDocument();

        //return this
        return aRequestBuilder.toString();

    }

    /**
     * Run everything we need to do when we are done loading our medications.
     */
    protected void onMedicationsLoaded() {
        // The loading view is hidden even when there are no groups; in that case the tabs and
        // pager are not set up.
        loadingView.setVisibility(View.GONE);
        if (communityMedications.size() > 0 && isLoaded()) {
            setupTabs();
            setupViewPager();
        }
    }

    public void loadMedications() {
        // Tries the services from newest to oldest. h2gEnabled and supportsGetMedications come
        // from onCreate, while the 2016 feature check is read from the session here.
        if (h2gEnabled) {
            // set up the RequestObject 2017
            CustomAsyncTask aMedicationsTask = new CustomAsyncTask(activity, new XmlObjectHandler() {
                @Override
                public void writeObject(Object theResultObj) {
                    // On this path the response is a SelectionState that holds both the
                    // medications XML and the organization list.
                    handleSelectionState((SelectionState) theResultObj);
                }//end writeObject

                @Override
                public void onError(ServerResponse theErr) {
                    // Errors go to the host activity, and onMedicationsLoaded is not called, so
                    // the loading view stays visible.
                    activity.onDeviceLoadFailed(theErr, true);
                }//end onError

                public void handleSelectionState(SelectionState theSelectionState) {
                    // update the Medications List Object
                    medicationListResponse = XmlUtil.parseSingle(theSelectionState.getXml(), "MedicationListResponse", MedicationListResponse.class);
                    organizations = theSelectionState.getOrganizations();
                    // update the holding Loaded Flag
                    loaded = true;

                    // initialize
                    communityMedications.clear();
                    // Server groups come first; createCommunityMedications then appends empty
                    // groups for the remaining organizations.
                    communityMedications.addAll(medicationListResponse.getCommunityMedications());
                    createCommunityMedications();
                    onMedicationsLoaded();
                }
            });
            try {
                // set the namespace needed and call the request
                aMedicationsTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);
                aMedicationsTask.setShowProgress(false);
                aMedicationsTask.setResponseType(SelectionState.class);
                // Building the body can throw IOException. Any exception during setup or posting
                // is reported to the activity just like a server error.
                aMedicationsTask.post("ClinicalInfo/medications", buildMedicationsRequest2017(true), SessionState.getCurrentUserIndex());
            } catch (Exception ex) {
                ServerResponse aErr = new ServerResponse();
                aErr.setException(ex);
                activity.onDeviceLoadFailed(aErr, true);
            }
        } else if (SessionState.hasFeatures2016(AuthenticateResponse.Available2016Features.PATIENT_FRIENDLY_NAME)) {
            //set up the RequestObject 2016
            CustomAsyncTask aMedicationsTask = new CustomAsyncTask(activity, new XmlObjectHandler() {
                @Override
                public void writeObject(Object theResultObj) {
                    // This path receives the raw response string, which handleString parses
                    // itself.
                    handleString((String) theResultObj);
                }//end writeObject

                @Override
                public void onError(ServerResponse theErr) {
                    activity.onDeviceLoadFailed(theErr, true);
                }//end onError

                @SuppressWarnings("unchecked")
                public void handleString(String theString) {
                    //update the Medications List Object
                    medicationListResponse = XmlUtil.parseSingle(theString, "MedicationListResponse", MedicationListResponse.class);

                    //update the holding Loaded Flag
                    loaded = true;

                    //refresh the MedicationList
                    populateMedications(communityMedications, medicationListResponse);
                    // populateMedications has already replaced the groups with a single one, so no
                    // tab bar will be shown.
                    onMedicationsLoaded();
                }//end handleString
            });
            try {
                //set the namespace needed and call the request
                aMedicationsTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2016_Service);
                aMedicationsTask.setShowProgress(false);
                aMedicationsTask.post("ClinicalInfo/medications", buildMedicationsRequest2016(), SessionState.getCurrentUserIndex());
            } catch (Exception ex) {
                ServerResponse aErr = new ServerResponse();
                aErr.setException(ex);
                activity.onDeviceLoadFailed(aErr, true);
            }
        } else if (supportsGetMedications) {
            //set up the RequestObject
            CustomAsyncTask aMedicationsTask = new CustomAsyncTask(activity, new XmlObjectHandler() {
                @Override
                public void writeObject(Object theResultObj) {
                    // On this path getObjectOf delivers an already parsed MedicationListResponse.
                    handleMedicationListResponse((MedicationListResponse) theResultObj);
                }//end writeObject

                @Override
                public void onError(ServerResponse theErr) {
                    activity.onDeviceLoadFailed(theErr, true);
                }//end onError


                @SuppressWarnings("unchecked")
                public void handleMedicationListResponse(MedicationListResponse theMedicationListResponse) {
                    medicationListResponse = theMedicationListResponse;
                    //update the holding Loaded Flag
                    loaded = true;

                    populateMedications(communityMedications, medicationListResponse);
                    onMedicationsLoaded();
                }
            });
            aMedicationsTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2014_Service);
            aMedicationsTask.setShowProgress(false);
            // Unlike the SOAP paths, this one builds no request body and is not wrapped in a try
            // block.
            aMedicationsTask.getObjectOf("medications", null, MedicationListResponse.class, "MedicationListResponse");
        } else {
            //set up the RequestObject
            CustomAsyncTask aMedicationsTask = new CustomAsyncTask(activity, new XmlObjectHandler() {
                @Override
                public void writeObject(Object theResultObj) {
                    handleServerList((ServerList) theResultObj);
                }//end writeObject

                @Override
                public void onError(ServerResponse theErr) {
                    activity.onDeviceLoadFailed(theErr, true);
                }//end onError

                @SuppressWarnings("unchecked")
                public void handleServerList(ServerList theServerList) {
                    // The oldest service returns only a list, so a response is built around it
                    // with possiblyFiltered set to false.
                    medicationListResponse = new MedicationListResponse();
                    medicationListResponse.setMedicationList(theServerList);
                    medicationListResponse.setPossiblyFiltered(false);

                    //update the holding Loaded Flag
                    loaded = true;

                    populateMedications(communityMedications, medicationListResponse);
                    onMedicationsLoaded();
                }
            });

            //call the request
            aMedicationsTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2012_Service);
            aMedicationsTask.setShowProgress(false);
            aMedicationsTask.getList("medications", null, Medication.class, "Medication");
        }
    }

    /**
     * Read by onMedicationsLoaded; protected, so subclasses can check it as well.
     */
    protected boolean isLoaded() {
        return loaded;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The screen width can change with a configuration change, so tab widths and tab mode are
        // recomputed.
        updateTabWidths();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rightToLeft = getResources().getBoolean(R.bool.wp_is_right_to_left);
        supportsGetMedications = SessionState.hasFeatures2014(AuthenticateResponse.Available2014Features.GetMedications);
        h2gEnabled = SessionState.hasFeatures2017(AuthenticateResponse.Available2017Features.H2G_ENABLED);
        // The host activity must be of this type, because load errors are sent to its
        // onDeviceLoadFailed.
        activity = (MyChartActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wp_med_medications_viewpager, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The views must be looked up before loadMedications, since the success handlers use
        // loadingView, tabLayout and viewPager.
        childFragmentManager = getChildFragmentManager();
        loadingView = view.findViewById(R.id.Medications_Loading);
        tabLayout = (TabLayout) view.findViewById(R.id.wp_medications_tab_layout);
        viewPager = (ViewPager) view.findViewById(R.id.wp_medications_viewpager);
        // Runs on every view creation, so each new view starts a fresh load.
        loadMedications();
    }
}
