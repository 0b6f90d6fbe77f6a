/*
 * Builds the detail card for one outpatient provider. The constructor inflates the layout without
 * a parent and fills in the photo, hidden badge, name, role, specialty and external organizations.
 * It then decides which of the message, schedule, view-details and hide buttons appear. Button
 * visibility combines the provider's own permissions with features the patient's organization
 * reports, and external providers are limited further. Callers take the inflated view from getView
 * and register a listener; each visible button forwards the same provider to one listener method.
 */
package com.brivitra.patientengagement.careteam.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.careteam.models.OrganizationInfo;
import com.brivitra.patientengagement.careteam.models.OutpatientProvider;
import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.ui.ProviderImageView;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.StringUtils;

public class ProviderDetailView {

    private final View rootView;
    /**
     * Not final and not set by the constructor. The click handlers call it directly, so
     * setListener must run before any button can be pressed.
     */
    private ProviderDetailListener listener;
    private final OutpatientProvider provider;

    /**
     * Each callback receives the provider this view was built for, since every handler passes the
     * final provider field.
     */
    public interface ProviderDetailListener {

        void onScheduleProvider(OutpatientProvider provider);

        void onMessageProvider(OutpatientProvider provider);

        void onViewDetailsRequested(OutpatientProvider providerInfo);

        void onHideProvider(OutpatientProvider providerInfo);
    }

    public ProviderDetailView(Context context, OutpatientProvider provider, PatientContext patientContext, boolean isAdmin) {
        this.provider = provider;
        // Inflated with a null parent, so the root element's layout params are not applied until a
        // caller attaches the view somewhere.
        rootView = LayoutInflater.from(context).inflate(R.layout.wp_careteam_outpatient_providerdetail_fragment, null);

        ProviderImageView photoView = (ProviderImageView) rootView.findViewById(R.id.wp_fragment_pt_providers_photo);
        // The photo is removed with GONE when ImageLoader reports that this provider's image
        // cannot be loaded for the patient context.
        if (ImageLoader.canLoadImage(provider, patientContext)){
            photoView.loadProviderImage(this.provider, this.provider.getName(), patientContext);
        } else {
            photoView.setVisibility(View.GONE);
        }


        ImageView hiddenProviderIcon = (ImageView)rootView.findViewById(R.id.wp_careteam_providerlist_item_hidden_provider_icon);

        // Both branches set visibility, so the badge follows isHidden whatever the layout's
        // default is.
        if(provider.isHidden()) {
            hiddenProviderIcon.setVisibility(View.VISIBLE);
        }else{
            hiddenProviderIcon.setVisibility(View.GONE);
        }

        TextView nameView = (TextView) rootView.findViewById(R.id.wp_careteam_outpatient_providerdetail_fragment_name);
        nameView.setText(this.provider.getName());

        TextView roleView = (TextView) rootView.findViewById(R.id.wp_careteam_outpatient_providerdetail_fragment_role);
        String roleText = this.provider.getRolesText(roleView.getContext());
        // Role and specialty are only ever hidden, never re-shown, because each instance inflates
        // a fresh layout.
        if (!StringUtils.isBlank(roleText)){
            roleView.setText(roleText);
        } else {
            roleView.setVisibility(View.GONE);
        }

        TextView specialtyView = (TextView) rootView.findViewById(R.id.wp_careteam_outpatient_providerdetail_fragment_specialty);
        String specialtyText = this.provider.getSpecialtyDisplayName();
        if (!StringUtils.isBlank(specialtyText)){
            specialtyView.setText(specialtyText);
        } else {
            specialtyView.setVisibility(View.GONE);
        }

        // Only external providers get the organization list and the admin explanation; internal
        // providers get the hide button further down instead.
        if (provider.isOrganizationExternal()) {

            LinearLayout orgList = (LinearLayout) rootView.findViewById(R.id.wp_careteam_outpatient_providerdetail_fragment_external_org_list);
            // A null organization array is skipped here, and the admin branch below checks it
            // before reading getOrganizations().length.
            if (provider.getOrganizations() != null){
                for (OrganizationInfo org: provider.getOrganizations()){
                    // Each row is inflated against orgList with attachToRoot false so it receives
                    // orgList's layout params. It is then added explicitly, after its logo and
                    // name are set.
                    View orgRow = LayoutInflater.from(context).inflate(R.layout.wp_external_provider_row, orgList, false);
                    ImageLoader.loadCircularPortrait(context, org, (ImageView)orgRow.findViewById(R.id.wp_external_org_logo));
                    TextView orgName = (TextView) orgRow.findViewById(R.id.wp_external_org_name);
                    orgName.setText(org.getOrganizationName());
                    orgName.setTextAppearance(context, R.style.WP_Text_Subhead_Secondary);
                    orgName.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);

                    orgList.addView(orgRow);
                }
            }

            // Admins see text explaining the hide state of an external provider, because the hide
            // button below is never shown for external providers.
            if (isAdmin) {

                // Explains why this external provider can't be hidden or unhidden here
                TextView whyCantHideProvider = (TextView)rootView.findViewById(R.id.wp_careteam_outpatient_providerdetail_fragment_cant_hide_provider);
                String message;
                // Traced: if canHideProvider is true and isHidden is true with two organizations,
                // the can't-unhide text is used, naming getOrganization()'s organization. With one
                // organization or a null array, the unnamed version is used. If canHideProvider is
                // false, the org-not-support strings are used, named only when more than one
                // organization exists.
                if (provider.canHideProvider()){
                    if (provider.isHidden()){
                        message = provider.getOrganizations() != null && provider.getOrganizations().length > 1
                                ?   context.getResources().getString(R.string.wp_care_team_popup_cant_unhide_provider_with_org_name, provider.getOrganization().getOrganizationName())
                                :   context.getResources().getString(R.string.wp_care_team_popup_cant_unhide_provider);
                    } else {
                        message = provider.getOrganizations() != null && provider.getOrganizations().length > 1
                                ?   context.getResources().getString(R.string.wp_care_team_popup_cant_hide_provider_with_org_name, provider.getOrganization().getOrganizationName())
                                :   context.getResources().getString(R.string.wp_care_team_popup_cant_hide_provider);
                    }
                } else {
                    if (provider.hasNoProviderRecord()){
                        // Providers without a provider record get an empty message, and the check
                        // below hides the text view for them anyway.
                        message = "";
                    } else if (provider.getOrganizations() != null && provider.getOrganizations().length > 1){
                        message = context.getResources().getString(R.string.wp_care_team_popup_org_not_support_hide_provider_with_org_name, provider.getOrganization().getOrganizationName());
                    } else {
                        message = context.getResources().getString(R.string.wp_care_team_popup_org_not_support_hide_provider);
                    }
                }


                if (!provider.hasNoProviderRecord()) {
                    whyCantHideProvider.setText(message);
                    whyCantHideProvider.setVisibility(View.VISIBLE);
                }
                else {
                    whyCantHideProvider.setVisibility(View.GONE);
                }

            }
        }

        CoreButton messageButton = (CoreButton) rootView.findViewById(R.id.wp_careteam_outpatient_providerdetail_fragment_messagebutton);
        if (provider.canMessage()){
            // External providers keep the message action only when the patient's organization
            // supports H2G_ACTIONS. Like the schedule check, a null getOrganization() counts as
            // not supported.
            if (provider.isOrganizationExternal() && (patientContext.getOrganization() == null || !patientContext.getOrganization().isFeatureAvailable(SupportedFeature.H2G_ACTIONS))){
                messageButton.setVisibility(View.GONE);
            } else {
                messageButton.setOnClickListener(v -> onMessageButtonClick(v));
            }
        } else {
            messageButton.setVisibility(View.GONE);
        }

        CoreButton scheduleButton = (CoreButton) rootView.findViewById(R.id.wp_careteam_outpatient_providerdetail_fragment_schedulebutton);
        // All three must hold: the provider offers direct scheduling or appointment requests, the
        // patient's organization exists and offers CARETEAM_SCHEDULING, and the provider's
        // new-scheduling flag is on.
        if ((provider.hasDirectScheduling() || provider.canRequestAppointment()) && patientContext.getOrganization() != null
                && patientContext.getOrganization().isFeatureAvailable(SupportedFeature.CARETEAM_SCHEDULING) &&
                provider.isNewSchedulingEnabled()){
            // Direct scheduling wins when both are available; the request label is used only when
            // direct scheduling is absent.
            if (provider.hasDirectScheduling()){
                scheduleButton.setText(R.string.wp_care_team_popup_schedule_appointment);
            } else if (provider.canRequestAppointment()){
                scheduleButton.setText(R.string.wp_care_team_popup_request_appointment);
            }
            // getOrganization() is known to be non-null here from the outer condition. External
            // providers additionally need H2G_ACTIONS to keep the button.
            if (provider.isOrganizationExternal() && !patientContext.getOrganization().isFeatureAvailable(SupportedFeature.H2G_ACTIONS)){
                scheduleButton.setVisibility(View.GONE);
            } else {
                scheduleButton.setOnClickListener(v -> onScheduleButtonClick(v));
            }
        } else {
            scheduleButton.setVisibility(View.GONE);
        }

        CoreButton viewDetailsButton = (CoreButton) rootView.findViewById(R.id.wp_careteam_outpatient_providerdetail_fragment_viewdetailsbutton);
        // View details needs both the organization's MO_PROVIDER_DETAILS feature and the
        // provider's own permission; a missing organization hides the button.
        if (patientContext.getOrganization() != null && patientContext.getOrganization().isFeatureAvailable(SupportedFeature.MO_PROVIDER_DETAILS) && provider.canViewProviderDetails()){
            viewDetailsButton.setOnClickListener(v -> onViewDetailsButtonClick(v));
        }
        else {
            viewDetailsButton.setVisibility(View.GONE);
        }

        CoreButton hideUnhideProvider = (CoreButton) rootView.findViewById(R.id.wp_careteam_outpatient_providerdetail_fragment_hidebutton);
        // Internal providers that can be hidden get a toggle: a hidden provider shows the unhide
        // label with the eye icon, a visible one the hide label with the crossed-out eye. Either
        // way the click only reports onHideProvider; this view does not change isHidden itself.
        if (!provider.isOrganizationExternal() && provider.canHideProvider()){
            hideUnhideProvider.setOnClickListener(v -> onHideButtonClick(v));
            if (provider.isHidden()){
                hideUnhideProvider.setText(R.string.wp_care_team_popup_unhide_provider);
                hideUnhideProvider.setIcon(context.getResources().getDrawable(R.drawable.wp_eye));
            }
            else {
                hideUnhideProvider.setText(R.string.wp_care_team_popup_hide_provider);
                hideUnhideProvider.setIcon(context.getResources().getDrawable(com.brivitra.patientengagement.core.R.drawable.wp_eye_crossed_out));
            }
        }
        else {
            hideUnhideProvider.setVisibility(View.GONE);
        }
    }

    /**
     * Each handler passes the stored provider, so the listener learns which card was pressed
     * without inspecting the clicked view.
     */
    private void onMessageButtonClick(View view) {
        listener.onMessageProvider(provider);
    }

    private void onScheduleButtonClick(View view) {
        listener.onScheduleProvider(provider);
    }

    private void onViewDetailsButtonClick(View view) {
        listener.onViewDetailsRequested(provider);
    }

    private void onHideButtonClick(View view) {
        listener.onHideProvider(provider);
    }

    /**
     * Returns the same inflated root on every call; callers attach it wherever the card should
     * appear.
     */
    public View getView() {
        return rootView;
    }

    public void setListener(ProviderDetailListener listener) {
        this.listener = listener;
    }
}
