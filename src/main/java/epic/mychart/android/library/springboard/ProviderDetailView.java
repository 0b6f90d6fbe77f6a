/*
 * Inflates and fills a provider detail layout: photo, external badge, name, type, specialty,
 * external organizations, and message and schedule buttons whose visibility depends on provider
 * abilities, caller flags and session features. The constructor does all the binding once; the
 * caller fetches the result with getView and registers a listener with setListener. Button clicks
 * are routed through onClick to the listener by view ID, passing the provider given at
 * construction.
 */
package epic.mychart.android.library.springboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.customviews.ProviderImageView;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.images.ImageLoader2;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.TextViewUtil;

import java.util.List;

/**
 * Class used to fill out a UI for displaying provider information
 */
public class ProviderDetailView implements View.OnClickListener {

    /***
     * Interface for listening for messages from this view.
     */
    public interface ProviderActionListener {
        /**
         * Called with the provider when its message button is tapped.
         */
        void onMessageProvider(Provider provider);
        /**
         * Called with the provider when its schedule or request button is tapped.
         */
        void onScheduleProvider(Provider provider);
    }

    ////
    //  Private Fields
    ////
    private Provider provider;
    /**
     * Root of the inflated layout, created in the constructor and returned by getView.
     */
    private View view;
    /**
     * Null until setListener is called; while it is null, button taps do nothing.
     */
    private ProviderActionListener listener;

    ////
    // Constructor
    ////

    /**
     * Constructs ProviderDetailView
     * @param provider provider to build detail view around
     * @param showMessageButton true if the message option is available
     * @param showScheduleButton true if the schedule option is available
     */
    public ProviderDetailView(Context context, Provider provider, boolean showMessageButton,
                              boolean showScheduleButton) {
        this.provider = provider;
        LayoutInflater inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.wp_spr_patient_providers_detail_fragment, null);

        ProviderImageView providerImageView = (ProviderImageView)view.findViewById(
                R.id.wp_fragment_pt_providers_photo);
        // The photo view is hidden when ImageLoader2 cannot load an image for this provider.
        if (ImageLoader2.canLoad(this.provider)) {
            providerImageView.loadImage(this.provider, this.provider.getName());
        } else {
            providerImageView.setVisibility(View.GONE);
        }

        // The external badge and its extra padding appear only when the session has the H2G
        // feature and the provider is external.
        if (Session.hasFeatures2017(AuthenticateResponse.Available2017Features.H2G_ENABLED)) {
            final ImageView externalBadgeImageView = (ImageView)view.findViewById(
                R.id.wp_fragment_provider_external_data_badge);
            if (this.provider.isExternal()) {
                //add about 8dp of end padding to the photo group to make room for the badge
                RelativeLayout imageContainer = (RelativeLayout)view.findViewById(
                    R.id.wp_fragment_pt_providers_detail_photo_group);
                float scale = context.getResources().getDisplayMetrics().density;
                // Converts 8dp to pixels with rounding: at density 2.0, 8*2+0.5 = 16.5 truncates
                // to 16; at density 1.5, 12.5 gives 12.
                int dpPadding = (int)(8*scale + 0.5f);
                imageContainer.setPaddingRelative(0,0,dpPadding,0);
                externalBadgeImageView.setVisibility(View.VISIBLE);
            }
        }


        ((TextView) view.findViewById(R.id.wp_fragment_pt_providers_title)).setText(this.provider.getName());
        // Type and specialty go through TextViewUtil.setText, unlike the title, which is set
        // directly.
        TextViewUtil.setText((TextView) view.findViewById(R.id.wp_fragment_pt_providers_type), this.provider.getProviderType(context));
        TextViewUtil.setText((TextView) view.findViewById(R.id.wp_fragment_pt_providers_specialty), this.provider.getSpecialty());

        Button messageBtn = (Button) view.findViewById(R.id.wp_fragment_pt_providers_detail_message);
        // The message button is shown and wired only when the provider can message, the caller
        // allows it, and the provider is not external in a session without H2G actions; in every
        // other case it is hidden.
        if (provider.canMessage() && showMessageButton) {
            if (this.provider.isExternal() && !Session.hasH2GActions()) {
                messageBtn.setVisibility(View.GONE);
            } else {
                messageBtn.setOnClickListener(this);
            }
        } else {
            messageBtn.setVisibility(View.GONE);
        }

        if (this.provider.isExternal()) {
            LinearLayout externalOrgLayout =
                    (LinearLayout)view.findViewById(R.id.wp_fragment_pt_providers_external_org_list);
            // Adds one start-aligned secondary subhead line for each organization of an external
            // provider.
            for(OrganizationInfo org : (List<OrganizationInfo>) this.provider.getOrganizationList()) {
                TextView orgView = (TextView)inflater.inflate(R.layout.wp_empty_text_view, null);
                orgView.setText(org.getOrganizationName());
                orgView.setTextAppearance(context, R.style.WP_Text_Subhead_Secondary);
                orgView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                externalOrgLayout.addView(orgView);
            }
        }

        Button scheduleBtn = (Button) view.findViewById(R.id.wp_fragment_pt_providers_detail_schedule);
        // All five conditions must hold for the schedule button to show; any false one hides it.
        if (showScheduleButton && (provider.canSchedule() || provider.canRequestAppointment()) && AppointmentService.isWebSchedulingEnabled() &&
                Session.hasFeatures2017(AuthenticateResponse.Available2017Features.CARETEAM_SCHEDULING) && this.provider.allowsScheduling()) {
            // When the provider can both schedule and request, the schedule label wins.
            if (provider.canSchedule()) {
                scheduleBtn.setText(R.string.wp_fragment_pt_providers_detail_schedule);
            } else if (provider.canRequestAppointment()) {
                scheduleBtn.setText(R.string.wp_fragment_pt_providers_detail_request);
            }

            // Same external rule as the message button: external providers need H2G actions in the
            // session.
            if (this.provider.isExternal() && !Session.hasH2GActions()) {
                scheduleBtn.setVisibility(View.GONE);
            } else {
                scheduleBtn.setOnClickListener(this);
            }
        } else {
            scheduleBtn.setVisibility(View.GONE);
        }

    }

    /**
     *
     * @return Gets View for Provider
     */
    public View getView() {
        return this.view;
    }

    /**
     * Sets listener for ProviderActionListener (e.g. Message Provider)
     * @param listener the listener to notify
     */
    public void setListener(ProviderActionListener listener) {
        this.listener = listener;
    }


    /**
     * Dispatches by the clicked view's ID; only the two buttons register this listener.
     */
    @Override
    public void onClick(View view) {
        if (listener != null) {
            if (view.getId() == R.id.wp_fragment_pt_providers_detail_message) {
                listener.onMessageProvider(provider);
            } else if (view.getId() == R.id.wp_fragment_pt_providers_detail_schedule) {
                listener.onScheduleProvider(provider);
            }
        }
    }
}
