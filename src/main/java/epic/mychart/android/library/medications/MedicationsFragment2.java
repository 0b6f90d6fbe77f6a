/*
 * Shows the medication list for one community organization inside a pager page, along with an
 * admitted-patient banner, a filter warning, an empty or connection-failed message and a floating
 * refill button. onAttach sets the session-derived flags and creates the medications list.
 * onCreateView then reads the arguments written by newInstance, and onViewCreated runs setupViews
 * before refreshViews. Both view steps rely on state from the two earlier callbacks, so this
 * lifecycle order matters. Taps and context-menu choices open the detail or refill screen, and
 * each of them first stores the full list on Session.
 */
package epic.mychart.android.library.medications;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.BottomButton;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.fragments.HostedFragment;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.Session;

import java.util.ArrayList;
import java.util.List;

public class MedicationsFragment2 extends HostedFragment implements AdapterView.OnItemClickListener {
    /**
     * Every view lookup in the helpers goes through rootView, so those helpers only work after
     * onCreateView has inflated it.
     */
    private View rootView;
    /**
     * The adapter receives this list by reference, and populateMedications clears and refills it
     * in place so notifyDataSetChanged shows the new contents. List and context-menu positions
     * index straight into it.
     */
    private List medications;
    private CommunityMedication communityMedication;
    private Context context;
    private BottomButton refillButton;
    /**
     * True only when the session allows refills and the account has MEDSREFILL access.
     * onCreateView can then turn it off for external organizations when H2G is enabled.
     */
    private boolean refillEnabled;
    /**
     * Becomes true once any listed medication is refillable and is never set back to false here.
     * It decides whether the refill button opens the refill screen or shows the empty-refill
     * alert.
     */
    private boolean refillAvailable;
    private MedicationListAdapter medicationAdapter;
    /**
     * Total pager page count. A value above 1 with H2G enabled selects the organization-specific
     * empty message.
     */
    private int communityTabSize;
    private boolean communityAdmitted;
    private boolean h2gEnabled;
    /**
     * Starts empty so isFailedOrganization has a list to scan, and is replaced by the argument
     * list in onCreateView.
     */
    private List failedOrgs = new ArrayList<>();

    /**
     * Waits for a global layout so the parent has a real width. It then measures the admitted
     * banner at exactly that width with unbounded height, and sets the list's bottom padding to
     * the banner height plus double general padding. For example, a 120 px banner with 32 px of
     * double padding gives 152 px, which keeps the last rows clear of the banner.
     */
    private void addListPaddingListener(final View parentView){
        ViewTreeObserver viewTreeObserver = parentView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver viewTreeObserver = parentView.getViewTreeObserver();
                // Removing the listener on its first call makes this a one-time adjustment, so
                // later layouts do not re-measure or grow the padding again.
                viewTreeObserver.removeOnGlobalLayoutListener(this);
                ListView medicationListView = (ListView) parentView.findViewById(R.id.Medications_MedicationHeadersList);
                TextView admittedBannerView = (TextView) parentView.findViewById(R.id.Medications_AdmittedBanner);
                if(admittedBannerView != null && medicationListView != null) {
                    admittedBannerView.measure(
                            View.MeasureSpec.makeMeasureSpec(parentView.getWidth(), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    // The fragment may already be detached when the layout pass fires. In that
                    // case the padding is left unchanged rather than read from a missing context.
                    if(getContext() != null && getContext().getResources() != null) {
                        int doublePadding = getContext().getResources().getDimensionPixelSize(R.dimen.wp_general_padding_double);
                        medicationListView.setPadding(medicationListView.getPaddingLeft(),
                                medicationListView.getPaddingTop(),
                                medicationListView.getPaddingRight(),
                                admittedBannerView.getMeasuredHeight() + doublePadding);
                    }
                }
            }
        });
    }

    /**
     * populateMedications must run first, because the banner check reads medications.isEmpty() and
     * may hide the refill button that populate has just shown.
     */
    private void refreshViews() {
        populateMedications();
        updateAdmittedBanner();
    }

    /**
     * Shows the banner only when the list is non-empty and either the session patient or this
     * community is admitted. When refills are enabled, it appends the admitted refill error and
     * hides the refill button. The banner is never hidden here, so otherwise it keeps the
     * visibility set by the layout.
     */
    private void updateAdmittedBanner() {
        boolean isMyChartAdmitted = false;
        PatientAccess mcaPatientAccess = Session.getCurrentPatientAccess();
        if(mcaPatientAccess != null && mcaPatientAccess.isAdmitted()) {
            isMyChartAdmitted = true;
        }
        TextView admittedBanner = ((TextView) rootView.findViewById(R.id.Medications_AdmittedBanner));
        if((isMyChartAdmitted || communityAdmitted) && !medications.isEmpty()) {
            String admittedText = getAdmittedWarningText();
            if (refillEnabled) {
                final StringBuilder sb = new StringBuilder(admittedText);
                sb.append('\n');
                sb.append(CustomStrings.resolveString(context, CustomStrings.StringType.RX_REFILL_ERROR_ADMITTED));
                admittedText = sb.toString();
                refillButton.setVisibility(View.GONE);
            }
            admittedBanner.setText(admittedText);
            admittedBanner.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the proxy variant, filled with the patient's nickname, when acting as a proxy with a
     * patient access, and the plain warning otherwise. With no context it returns an empty string,
     * because getString needs an attached fragment.
     */
    private String getAdmittedWarningText(){
        if(getContext() != null) {
            if (Session.isCurrentProxy() && Session.getCurrentPatientAccess() != null) {
                return getString(R.string.wp_medications_admitted_dont_take_meds_warning_proxy, Session.getCurrentPatientAccess().getNickname());
            } else {
                return getString(R.string.wp_medications_admitted_dont_take_meds_warning);
            }
        }
        return "";
    }

    /**
     * Matches by organization ID alone and stops at the first hit. An empty failedOrgs list gives
     * false.
     */
    private boolean isFailedOrganization(OrganizationInfo orgInfo) {
        boolean isFailed = false;

        for(OrganizationInfo info : (List<OrganizationInfo>)failedOrgs) {
            if (orgInfo.getOrganizationID().equals(info.getOrganizationID())) {
                isFailed = true;
                break;
            }
        }
        return isFailed;
    }

    /**
     * Creates a new instance of this fragment and sets the arguments accordingly.
     */
    public static MedicationsFragment2 newInstance(@NonNull CommunityMedication communityMedications, int communityTabSize, List failedOrgs) {
        MedicationsFragment2 fragment = new MedicationsFragment2();
        Bundle args = new Bundle();
        args.putParcelable("MED_LIST", communityMedications);
        args.putInt("MED_COMMUNITY_TAB_SIZE", communityTabSize);
        // The failed list is copied into a new ArrayList so it can be stored with
        // putParcelableArrayList. These three keys are the ones read back in onCreateView.
        args.putParcelableArrayList("FAILED_ORGS", new ArrayList(failedOrgs));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Inflates the medication menu and retitles the refill item with the custom string. It then
     * removes that item when refills are off or the long-pressed medication is not refillable, so
     * only ShowDetails may remain.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onCreateContextMenu(final ContextMenu contextMenu, final View view, final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(contextMenu, view, menuInfo);
        if(getActivity() == null) return;
        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.wp_medications, contextMenu);

        MenuItem refillItem = contextMenu.findItem(R.id.RequestRefill);
        if (refillItem != null)
        {
            String refillText = CustomStrings.resolveString(getActivity(), CustomStrings.StringType.RX_REFILL_BUTTON_TEXT_ENABLED);
            refillItem.setTitle(refillText);
        }

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        Medication medication = (Medication)medications.get(info.position);
        if (!refillEnabled || !medication.isRefillable())
        {
            contextMenu.removeItem(R.id.RequestRefill);
        }
    }

    /**
     * Context-menu selections are offered to every attached fragment until one returns true. Pages
     * the user cannot see therefore return false, which lets the visible page act on the item.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        if (!getUserVisibleHint()) {
            return false;
        }
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        Medication medication = (Medication)medications.get(info.position);
        int id = item.getItemId();
        if (id == R.id.ShowDetails)
        {
            openMedicationDetails(medication);
            return true;
        }
        else if (id == R.id.RequestRefill)
        {
            openRefillActivity(medication);
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Used for both the failed-organization and the no-medications cases. It hides the list and
     * the refill button, and nothing in this fragment makes them visible again.
     */
    private void showEmptyMessage(String message)
    {
        TextView emptyView = (TextView) rootView.findViewById(R.id.Medications_EmptyView);
        emptyView.setText(message);
        emptyView.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.Medications_MedicationHeadersList).setVisibility(View.GONE);
        refillButton.setVisibility(View.GONE);
    }

    /**
     * Creates the adapter over the shared medications list and looks up the refill button before
     * refreshViews runs. Both populateMedications and updateAdmittedBanner use these objects.
     */
    private void setupViews()
    {
        medicationAdapter = new MedicationListAdapter(context, medications, refillEnabled, communityAdmitted);
        refillButton = (BottomButton) rootView.findViewById(R.id.Medications_Refill);

        String refillDisplay = CustomStrings.resolveString(getActivity(), CustomStrings.StringType.RX_REFILL_BUTTON_DESCRIPTION);
        refillButton.setText(refillDisplay);


        ListView listView = (ListView) rootView.findViewById(R.id.Medications_MedicationHeadersList);

        if (listView != null)
        {
            listView.setEmptyView(rootView.findViewById(R.id.Medications_EmptyView));
            listView.setOnItemClickListener(this);
            listView.setAdapter(medicationAdapter);
            // 300 dp is converted to pixels for the device density before being passed as the
            // attach padding. For example, at density 2.0 it becomes 600 px.
            float rxFooterToBBPadding = UiUtil.dpToPx(context, 300);
            refillButton.attachToListView(listView, (int)rxFooterToBBPadding);
            refillButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // With no refillable medication found by populateMedications, the button shows
                    // an alert instead of opening the refill screen.
                    if (refillAvailable)
                    {
                        openRefillActivity(null);
                    }
                    else
                    {
                        displayOkAlertForFragment(R.string.wp_medicationrefill_listEmpty, 0, false, new Object[0]);
                    }
                }
            });
            listView.setNestedScrollingEnabled(true);
            listView.startNestedScroll(View.SCROLL_AXIS_NONE);
            // Enables long-press menus on the list, which onCreateContextMenu and
            // onContextItemSelected then handle.
            registerForContextMenu(listView);
        }
    }


    @Override
    public void onItemClick(final AdapterView parent, final View view, final int position, final long id) {
        // No header views are added to this list, so the click position is used directly as the
        // medications index.
        Medication medication = (Medication)medications.get(position);
        openMedicationDetails(medication);
    }

    private void openMedicationDetails(Medication medication)
    {
        // share the full medication list through the session
        Session.setMedicationList(medications);

        // Besides the medication, the detail screen receives this community's organization and its
        // admitted-for-refill flag as extras.
        Intent detailIntent = new Intent(getActivity(), MedicationBodyActivity.class);
        detailIntent.putExtra("Medication", medication);
        detailIntent.putExtra("Organization", communityMedication.getOrganizationInfo());
        detailIntent.putExtra(".medications.MedicationBodyActivity#isAdmittedForMedRefill", communityMedication.isAdmittedForMedRefill());
        startActivity(detailIntent);
    }

    private void openRefillActivity(@Nullable Medication selectedMedication)
    {
        // share the full medication list through the session
        Session.setMedicationList(medications);

        // The refill button passes null, which opens the refill list with no preselection. The
        // context menu passes the chosen medication, which is then sent as the SelectMedication
        // extra.
        Intent refillIntent = new Intent(getActivity(), MedRefillListActivity.class);
        if (selectedMedication != null)
        {
            refillIntent.putExtra("SelectMedication", selectedMedication);
        }
        startActivity(refillIntent);
    }

    /**
     * Reloads the list from the community entry and shows the filter warning when results may be
     * filtered. It then picks one outcome: the connection-failed message, an empty message, or the
     * populated list with its refill button state.
     */
    @SuppressWarnings("unchecked")
    private void populateMedications()
    {
        medications.clear();
        medications.addAll(communityMedication.getMedications());

        TextView filterWarningTextView = ((TextView) rootView.findViewById(R.id.Medications_FilterWarning));
        if (communityMedication.isPossiblyFiltered()) {
            filterWarningTextView.setVisibility(View.VISIBLE);

            // set theme for filter warning textview
            IPETheme theme = ContextProvider.getCurrentTheme();
            if(theme != null) {
                int filterWarningColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR);
                filterWarningTextView.setBackgroundColor(filterWarningColor);
            }
        }
        // The failed check comes before the empty check, so a failed organization shows the
        // failure text even when its list is also empty.
        if(isFailedOrganization(communityMedication.getOrganizationInfo())) {
            showEmptyMessage(getString(R.string.wp_medicationbody_community_connection_failed_message));
        } else if (medications.isEmpty()) {
            Boolean isProxy = Session.isCurrentProxy();
            String emptyMessage = "";
            // Example: with H2G on and 3 tabs, a patient viewing their own record sees the
            // community empty message filled with the organization name. With a single tab, the
            // generic empty message is used instead.
            if(h2gEnabled && communityTabSize > 1) {
                emptyMessage = isProxy ?
                    String.format(getString(R.string.wp_medications_community_empty_proxy),
                            Session.getCurrentNickname(), communityMedication.getOrganizationInfo().getOrganizationName()) :
                    String.format(getString(R.string.wp_medications_community_empty_you),
                            communityMedication.getOrganizationInfo().getOrganizationName());
            } else {
                emptyMessage = isProxy ?
                    String.format(getString(R.string.wp_medications_empty_proxy), Session.getCurrentNickname()) :
                    getString(R.string.wp_medications_empty_you);
            }
            showEmptyMessage(emptyMessage);
        } else {
            medicationAdapter.notifyDataSetChanged();
            if(refillEnabled) {
                // admittedMeds counts the refillable medications, and finding any one of them also
                // sets refillAvailable.
                int admittedMeds = 0;
                for (Medication medication : (List<Medication>) medications) {
                    if (medication.isRefillable()) {
                        refillAvailable = true;
                        admittedMeds++;
                    }
                }
                if (refillAvailable && medications.size() >= 1) {
                    // Example: 4 medications with 1 refillable get the single-item button text. 4
                    // medications with 2 refillable keep the text set in setupViews.
                    if (medications.size() == 1 || admittedMeds == 1) {
                        final String buttonDescription = CustomStrings.resolveString(getActivity(), CustomStrings.StringType.RX_REFILL_BUTTON_DESCRIPTION_SINGLE);
                        refillButton.setText(buttonDescription);
                    }
                    refillButton.setVisibility(View.VISIBLE);
                }
            } else {
                // With refills disabled the button stays hidden, even though setupViews attached
                // it to the list.
                refillButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setupViews must come first, because refreshViews uses the adapter and refill button that
        // it creates.
        setupViews();
        refreshViews();
    }

    @Override
    public void onAttach(Context context)
    {
        // Session flags are read on every attach. The medications list is created here so it
        // exists before setupViews hands it to the adapter.
        super.onAttach(context);

        this.context = context;

        h2gEnabled = Session.hasFeatures2017(AuthenticateResponse.Available2017Features.H2G_ENABLED);
        refillEnabled = Session.isRxRefillAllowed() && Session.isCurrentAccount("MEDSREFILL");
        medications = new ArrayList<Medication>();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.wp_med_medications, container, false);
        Bundle args = getArguments();
        if (args == null)
        {
            return rootView;
        }
        // The tab count falls back to 1 when missing, which selects the generic empty message.
        communityMedication = args.getParcelable("MED_LIST");
        communityTabSize = args.getInt("MED_COMMUNITY_TAB_SIZE", 1);
        failedOrgs = args.getParcelableArrayList("FAILED_ORGS");

        // refill is disabled for external communities
        if (h2gEnabled && communityMedication.getOrganizationInfo().isExternal())
        {
            // This runs after onAttach has set refillEnabled, so it can only turn refills off,
            // never on.
            refillEnabled = false;
        }

        communityAdmitted = communityMedication.isAdmittedForMedRefill();
        PatientAccess mcaPatientAccess = Session.getCurrentPatientAccess();
        // The padding listener is added only when the banner may appear. This matches the admitted
        // part of the condition in updateAdmittedBanner, which additionally requires a non-empty
        // list.
        if((mcaPatientAccess != null && mcaPatientAccess.isAdmitted()) || communityAdmitted) {
            addListPaddingListener(rootView);
        }
        return rootView;
    }
}
