/*
 * Explains the result of a vaccine sync. It shows a title with the app label, one row for each
 * organization queried, an optional registry row, warnings for unreconciled vaccinations and
 * unsupported organizations, and a closing message chosen by whether the update succeeded.
 * onCreateView finds all the views, then initialize reads the arguments before anything that
 * depends on them. The theme is looked up in order from the patient's organization, the current
 * ContextProvider theme and the application component. The close button listener can be supplied
 * before or after the view exists.
 */
package com.brivitra.patientengagement.infectioncontrol.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatus;
import com.brivitra.patientengagement.infectioncontrol.models.QueryAndSyncInfo;
import com.brivitra.patientengagement.infectioncontrol.models.QueryAndSyncOrganizationInfo;
import com.brivitra.patientengagement.infectioncontrol.views.VaccineSyncEnabledOrganizationRow;

import java.util.List;

/**
 * A fragment explaining the outcome of a vaccine sync. It can be embedded as a normal
 * fragment or within {@link VaccineSyncLearnMoreDialogFragment}.
 */
public class VaccineSyncLearnMoreFragment extends Fragment {
    /**
     * Bundle keys shared by newInstance and readArguments.
     */
    private static final String KEY_PATIENT_CONTEXT = ".infectioncontrol.CovidVaccineSyncLearnMoreFragment.KEY_PATIENT_CONTEXT";
    private static final String KEY_COVID_STATUS = ".infectioncontrol.CovidVaccineSyncLearnMoreFragment.KEY_COVID_STATUS";
    private static final String UPDATE_SUCCESSFUL = ".infectioncontrol.CovidVaccineSyncLearnMoreFragment.UPDATE_SUCCESSFUL";
    private static final String CAN_ENTER_DETAILS = ".infectioncontrol.CovidVaccineSyncLearnMoreFragment.CAN_ENTER_DETAILS";
    private PatientContext patientContext;
    private String brandName;
    /**
     * These stay false when the status has no query-and-sync info.
     */
    private boolean hasRegistryQuery = false;
    private boolean hasUnreconciledVaccines = false;
    private boolean hasUnsupportedOrgs;
    private boolean updateSuccessful;
    private boolean canEnterDetails;
    /**
     * A raw List whose elements are cast to QueryAndSyncOrganizationInfo wherever they are read.
     */
    private List organizations;
    private View rootView;
    private LinearLayout mainView;
    private TextView titleText;
    private TextView updateSourcesText;
    private TextView unreconciledWarningText;
    private TextView unsupportedWarningText;
    private TextView moreInfoText;
    private LinearLayout updateSourcesRows;
    private LinearLayout queryRegistryRow;
    private ImageView queryRegistryIcon;
    private TextView queryRegistryTitle;
    private ImageView closeButton;
    /**
     * Holds a close listener given before onCreateView has found closeButton.
     */
    private View.OnClickListener closeClickListener;

    /**
     * Create the VaccineSyncLearnMoreFragment
     * @param patientContext the PatientContext to bind to
     * @return the VaccineSyncLearnMoreFragment
     */
    public static VaccineSyncLearnMoreFragment newInstance(PatientContext patientContext, CovidStatus covidStatus, boolean updateSuccessful, boolean canEnterDetails){
        VaccineSyncLearnMoreFragment fragment = new VaccineSyncLearnMoreFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        args.putSerializable(KEY_COVID_STATUS, covidStatus);
        args.putBoolean(UPDATE_SUCCESSFUL, updateSuccessful);
        args.putBoolean(CAN_ENTER_DETAILS, canEnterDetails);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vaccine_sync_learn_more_fragment, container, false);

        mainView = rootView.findViewById(R.id.covid_vaccine_sync_learn_more_main_view);
        titleText = rootView.findViewById(R.id.covid_vaccine_sync_learn_more_title);
        moreInfoText = rootView.findViewById(R.id.covid_vaccine_sync_more_info_text);
        updateSourcesText = rootView.findViewById(R.id.covid_vaccine_sync_update_sources_text);
        unreconciledWarningText = rootView.findViewById(R.id.covid_vaccine_sync_unreconciled_warning_text);
        updateSourcesRows = rootView.findViewById(R.id.covid_vaccine_sync_update_sources_rows);
        queryRegistryRow = rootView.findViewById(R.id.covid_vaccine_sync_query_registry_row);
        queryRegistryIcon = rootView.findViewById(R.id.covid_vaccine_sync_query_registry_row_icon);
        queryRegistryTitle = rootView.findViewById(R.id.covid_vaccine_sync_query_registry_row_title);
        unsupportedWarningText =  rootView.findViewById(R.id.covid_vaccine_sync_unsupported_warning_text);
        closeButton = rootView.findViewById(R.id.covid_vaccine_sync_learn_more_close);
        // A listener set before the view existed is attached here, once the button can be found.
        if (closeClickListener != null) {
            closeButton.setOnClickListener(closeClickListener);
        }

        initialize();
        return rootView;
    }

    private void initialize() {
        // readArguments must run first, since the strings, the rows and the theme all depend on
        // the flags, the organization list and patientContext that it fills in.
        readArguments();
        setViewStrings();
        populateOrganizationRows();
        applyTheme();
    }

    /**
     * Sets the close button's click listener, or keeps it until the close button has been created.
     * @param listener the callback run when the close button is clicked
     */
    public void setCloseClickListener( View.OnClickListener listener) {
        // Before onCreateView, closeButton is null, so the listener is stored and applied when the
        // view is created.
        if (closeButton != null) {
            closeButton.setOnClickListener(listener);
        } else {
            closeClickListener = listener;
        }
    }

    private void readArguments(){
        Bundle args = getArguments();
        if(args != null) {
            patientContext = args.getParcelable(KEY_PATIENT_CONTEXT);
            // The status provides both the query-and-sync details and the organization name used
            // as brandName.
            CovidStatus covidStatus = (CovidStatus) args.getSerializable(KEY_COVID_STATUS);

            QueryAndSyncInfo vaccineInfo = covidStatus.getQueryAndSyncInfo();
            // With no query info, organizations stays null, and no rows or warnings come from it.
            if(vaccineInfo != null) {
                organizations = vaccineInfo.getLastQueriedOrganizations();
                hasRegistryQuery = vaccineInfo.getLastQueryIncludedRegistries();
                hasUnsupportedOrgs = vaccineInfo.getLastQueryHadUnsupportedOrgs();
            }
            if(organizations != null && !organizations.isEmpty()){
                // The scan stops at the first organization with unreconciled vaccinations. With
                // organizations A (none), B (some) and C, the flag becomes true at B, and C is not
                // checked.
                for (Object organization: organizations) {
                    QueryAndSyncOrganizationInfo org = (QueryAndSyncOrganizationInfo) organization;
                    if(org.getHasUnreconciledVaccinations()){
                        hasUnreconciledVaccines = true;
                        break;
                    }
                }
            }

            // This name is preferred over the organization's brand name in setViewStrings, as long
            // as it is not blank.
            brandName = covidStatus.getOrganizationName();
            updateSuccessful = args.getBoolean(UPDATE_SUCCESSFUL);
            canEnterDetails = args.getBoolean(CAN_ENTER_DETAILS);
        }
    }

    private void populateOrganizationRows(){
        // Visibility is set both ways, so the row follows the flag whatever the layout's default
        // is.
        if(hasRegistryQuery){
            queryRegistryRow.setVisibility(View.VISIBLE);
        } else {
            queryRegistryRow.setVisibility(View.GONE);
        }
        Context context = getContext();
        // Each organization gets a freshly bound row appended to updateSourcesRows. The layout is
        // inflated again on every onCreateView, so rows do not pile up across view recreations.
        if(organizations != null && context != null) {
            IPETheme theme = getTheme();
            for (Object organization: organizations) {
                QueryAndSyncOrganizationInfo organizationInfo = (QueryAndSyncOrganizationInfo) organization;
                VaccineSyncEnabledOrganizationRow orgRow = new VaccineSyncEnabledOrganizationRow(context);
                orgRow.bind(organizationInfo);
                updateSourcesRows.addView(orgRow);
                orgRow.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setViewStrings() {
        Context context = getContext();
        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getInstance().getApi(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        // If any of these is missing, every text keeps its layout default, including the close
        // button's content description.
        if(context == null || applicationComponentAPI == null || patientContext == null || patientContext.getOrganization() == null) {
            return;
        }
        // This local shadows the field. It uses the status's organization name when non-blank, and
        // otherwise the brand name from the patient's organization.
        String brandName;
        if(!StringUtils.isBlank(this.brandName)){
            brandName = this.brandName;
        } else {
            brandName =  patientContext. getOrganization().getMyChartBrandName();
        }
        String appName = applicationComponentAPI.getAppLabel(context);

        titleText.setText(context.getString(R.string.wp_infection_control_vaccine_sync_learn_more_title, appName));
        updateSourcesText.setText(context.getString(R.string.wp_infection_control_update_sources_text, appName));
        if(hasRegistryQuery){
            // The organization's custom registry name is used when present. Otherwise a generic
            // title built from brandName is shown, and the row gets a check icon.
            String stateRegistryName =
                patientContext.getOrganization().getCustomString(context, IPEOrganization.OrganizationCustomString.COVID_STATE_REGISTRY_NAME);
            if(StringUtils.isBlank(stateRegistryName)){
                stateRegistryName = context.getString(R.string.wp_infection_control_update_sources_query_registry, brandName);
            }
            queryRegistryTitle.setText(stateRegistryName);
            queryRegistryIcon.setImageResource(R.drawable.wp_icon_circle_check_outline);
        } else {
            queryRegistryTitle.setText("");
        }

        // Each warning is both given its text and shown, or cleared and hidden, so no old text
        // stays visible.
        if(hasUnreconciledVaccines){
            unreconciledWarningText.setText(R.string.wp_infection_control_learn_more_warning_unreconciled_vaccines);
            unreconciledWarningText.setVisibility(View.VISIBLE);
        } else {
            unreconciledWarningText.setText("");
            unreconciledWarningText.setVisibility(View.GONE);
        }

        if(hasUnsupportedOrgs){
            unsupportedWarningText.setText(R.string.wp_infection_control_learn_more_warning_unsupported_orgs);
            unsupportedWarningText.setVisibility(View.VISIBLE);
        } else {
            unsupportedWarningText.setText("");
            unsupportedWarningText.setVisibility(View.GONE);
        }

        // Three outcomes: success names the brand, and failure suggests entering details or
        // contacting the provider, depending on canEnterDetails.
        if(updateSuccessful) {
            moreInfoText.setText(context.getString(R.string.wp_infection_control_vaccine_sync_updated_information_text, brandName));
        } else {
            if(canEnterDetails) {
                moreInfoText.setText(context.getString(R.string.wp_infection_control_vaccine_sync_try_again_or_enter_details));
            } else {
                moreInfoText.setText(context.getString(R.string.wp_infection_control_vaccine_sync_try_again_or_contact_provider));
            }
        }
        closeButton.setContentDescription(context.getString(R.string.wp_core_mychartweb_close));
    }

    private void applyTheme(){
        IPETheme theme = getTheme();
        Context context = getContext();
        // Without a theme or a context, the layout's colours stay.
        if (theme == null || context == null) {
            return;
        }
        // The same background colour goes on both the root and the main view, so the inner
        // container does not show a different colour.
        int bg = theme.getBrandedColor(context, IPETheme.BrandedColor.BACKGROUND_COLOR);
        rootView.setBackgroundColor(bg);
        mainView.setBackgroundColor(bg);
        titleText.setTextColor(theme.getBrandedColor(context, IPETheme.BrandedColor.HEADER_TEXT_COLOR));
    }

    /**
     * Finds the theme from the patient's organization, the context provider or the application component.
     * @return the theme if found or null if not
     */
    private IPETheme getTheme()
    {
        // The first source that gives a non-null theme wins: the patient's organization, then the
        // current ContextProvider theme, then the application component. If none has one, the
        // result is null.
        IPETheme theme = null;
        if (patientContext != null && patientContext.getOrganization() != null && patientContext.getOrganization().getTheme() != null) {
            theme = patientContext.getOrganization().getTheme();
        } else if (ContextProvider.getCurrentTheme() != null) {
            theme = ContextProvider.getCurrentTheme();
        } else {
            IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getInstance().getApi(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            if (applicationComponentAPI != null) {
                theme = applicationComponentAPI.getTheme();
            } else {
                theme = null;
            }
        }
        return theme;
    }
}
