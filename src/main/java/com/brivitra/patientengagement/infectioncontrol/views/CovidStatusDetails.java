/*
 * Renders a patient's COVID status screen as a custom view: a patient header, vaccination,
 * test-result and screening cards, an optional how-to video, a list of external resource links,
 * and a banner for unlinked organizations. A host creates the view, then calls bind with the
 * status, patient context, theme, mode flag and callbacks. bind stores these in fields, computes
 * permission flags, starts video observation and then runs bindStatus, which shows or hides each
 * section from that shared state. User actions are passed back through the CovidStatusCallbacks
 * listener. In H2G mode the share, QR, screening, resource and quick-access sections are hidden
 * and the unlinked-organization banner may appear.
 */
package com.brivitra.patientengagement.infectioncontrol.views;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IH2GOrgPopupComponentAPI;
import com.brivitra.patientengagement.core.component.IInfectionControlComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.model.VideoResponse;
import com.brivitra.patientengagement.core.model.VideoResponseViewModel;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.ui.H2GErrorBannerView;
import com.brivitra.patientengagement.core.ui.PersonImageView;
import com.brivitra.patientengagement.core.ui.VideoCardView;
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority;
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.ui.buttons.CoreButtonSet;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.IntentUtil;
import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.color.ColorUtil;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.fragments.CovidStatusFragment;
import com.brivitra.patientengagement.infectioncontrol.interfaces.CovidStatusCallbacks;
import com.brivitra.patientengagement.infectioncontrol.models.CovidResourceLink;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatus;
import com.brivitra.patientengagement.infectioncontrol.models.HealthCardUnavailableBannerType;
import com.brivitra.patientengagement.infectioncontrol.utilities.InfectionControlUtilities;

import java.util.List;

/**
 * Built only in code through its single Context constructor, so the lint rule about missing XML
 * inflation constructors is suppressed; it reacts to the error banner's click and dismiss events
 * and to video LiveData updates.
 */
@SuppressLint("ViewConstructor")
public class CovidStatusDetails extends FrameLayout implements H2GErrorBannerView.IH2GErrorBannerListener, Observer<VideoResponse> {

    /**
     * Bound state set by bind; the update methods below read these fields, so they assume bind has
     * run.
     */
    private PatientContext patientContext;
    private IPETheme theme;
    private boolean isH2G;
    private CovidStatus covidStatus;
    /**
     * Callbacks for user actions; several click handlers call it without a null check, so those
     * buttons are wired only after bind.
     */
    private CovidStatusCallbacks listener;

    private View rootView;
    private ViewGroup preloginBannerHolder;
    private View preloginBanner;
    private CoreButton preloginDismissButton;
    private CoreButton preloginLearnMoreButton;
    private ViewGroup scrollView;
    private LinearLayout contentList;
    private PersonImageView patientPhoto;
    private TextView patientName;
    private TextView patientDob;
    private CoreButtonSet mainButtonSet;
    private CoreButton qrCodesButton;
    private CoreButton shareButton;
    private LinearLayout animatedContent;
    private CardView vaccinationsCard;
    private CardView testResultsCard;
    private CardView screeningsCard;
    private LinearLayout screeningsList;
    private LinearLayout vaccinationsHolder;
    private LinearLayout testResultsHolder;
    private LinearLayout screeningsHolder;
    private VaccineStatusDetailRow vaccineStatusRow;
    private TestStatusDetailRow testStatusRow;
    private ScreeningStatusDetailRow screeningStatusRow;
    private CardView screeningLinkCard;
    private ImageView screeningLinkImage;
    private TextView screeningLinkText;
    private VideoCardView videoCard;
    private LinearLayout quickAccessOptions;
    private TextView quickAccessHeader;
    private SwitchCompat previewToggle;
    private LinearLayout previewContainer;
    private TextView resourcesListHeader;
    private RecyclerView resourcesList;
    /**
     * Permission flags computed in bind from the patient; they stay false when bind gets no
     * patient, which hides the matching cards in bindStatus.
     */
    private boolean showTestResults;
    private boolean hasGeneralQuestionnaire;
    private boolean hasImmunizations;
    private H2GErrorBannerView h2gErrorBanner;
    /**
     * Links read by the resources adapter for its count and rows; bindStatus assigns them from the
     * status.
     */
    private List<CovidResourceLink> covidResourceLinks;
    /**
     * Passed to the vaccine row's bindStatus; it has no other use in this view.
     */
    private boolean requestSubmittedOnly = false;

    /**
     * Inflates and caches every child view at once; no data is shown until bind is called.
     */
    public CovidStatusDetails(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Adapter for the resources list; each row shows one CovidResourceLink from covidResourceLinks
     * and opens its URL when tapped.
     */
    private RecyclerView.Adapter resourcesAdapter = new RecyclerView.Adapter() {
        @NonNull
        @Override
        public ResourceLinkViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row itself.
            LinearLayout resourceLinkContainer = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.covid_resource_link, parent, false);

            return new ResourceLinkViewHolder(resourceLinkContainer);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindResourceLink((ResourceLinkViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            // Reads the list field on every call, so bindStatus must assign it before the list
            // lays out rows.
            return covidResourceLinks.size();
        }

        // Sets the link name, mirrors the icon for right-to-left locales, sets the icon's spoken
        // description and grey tint, and makes the whole row open the link.
        public void bindResourceLink (ResourceLinkViewHolder holder, int position) {
            final CovidResourceLink currentItem = covidResourceLinks.get(position);

            holder.linkText.setText(currentItem.getName());

            if (LocaleUtil.isRightToLeft(getContext())) {
                // A scaleX of -1 flips the arrow icon horizontally so it points the reading
                // direction.
                holder.linkIcon.setScaleX(-1);
            }

            // Set the accessibility tags
            String linkDescription = getResources().getString(R.string.wp_infection_control_covid_link_external_ax_notice)
                    + getResources().getString(R.string.wp_core_link_content_description);
            // The description joins the external-link notice with the generic link text, so a
            // screen reader announces both.
            holder.linkIcon.setContentDescription(linkDescription);
            holder.linkIcon.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.wp_Grey69, null));
            // The lambda captures the item for this position, so a recycled holder is rebound with
            // its new item on the next bind call.
            holder.linkContainer.setOnClickListener((view) -> openResourceLink(currentItem, view));
        }

        // Builds a view intent from the link's URL string and starts it from this view's context.
        private void openResourceLink(CovidResourceLink covidResourceLink, View view) {
            Context context = getContext();

            Intent getCovidResourceLinkIntent = IntentUtil.createViewIntentFromString(covidResourceLink.getUrl());
            // startActivity throws when no app can handle the intent; any exception here is turned
            // into a long toast instead of a crash.
            try {
                context.startActivity(getCovidResourceLinkIntent);
            } catch (Exception e) {
                ToastUtil.makeToastFromCharSequence(context, getResources().getString(R.string.wp_infection_control_covid_link_failed), Toast.LENGTH_LONG).show();

            }
        }
    };

    private int getLayoutId() {
        return R.layout.covid_status_details;
    }

    private void initViews(Context context) {
        // With this view as root, View.inflate attaches the layout and returns the root, so
        // rootView refers to this FrameLayout.
        rootView = View.inflate(context, getLayoutId(), this);
        preloginBannerHolder = (ViewGroup) rootView.findViewById(R.id.wp_covid_status_enable_prelogin_banner_holder);
        preloginBanner = rootView.findViewById(R.id.wp_covid_status_enable_prelogin_banner);
        // The banner buttons are looked up inside the banner view and null-checked, so a banner
        // layout without them still inflates.
        preloginDismissButton = preloginBanner.findViewById(R.id.wp_covid_status_enable_prelogin_dismiss_button);
        preloginLearnMoreButton = preloginBanner.findViewById(R.id.wp_covid_status_enable_prelogin_learnmore_button);
        if (preloginDismissButton != null) {
            preloginDismissButton.setPriority(ButtonPriority.SECONDARY);
            preloginDismissButton.setTone(ButtonTone.NEUTRAL);
            preloginDismissButton.setOnClickListener(this::onDismissPreloginClicked);
        }
        if (preloginLearnMoreButton != null) {
            preloginLearnMoreButton.setTone(ButtonTone.NEUTRAL);
            preloginLearnMoreButton.setOnClickListener(this::onLearnMorePreloginClicked);
        }
        scrollView = rootView.findViewById(R.id.wp_covid_status_content_root);
        contentList = rootView.findViewById(R.id.wp_covid_status_content_list);
        patientPhoto = rootView.findViewById(R.id.wp_covid_status_card_patient_photo);
        patientName = rootView.findViewById(R.id.wp_covid_status_card_patient_name);
        patientDob = rootView.findViewById(R.id.wp_covid_status_card_patient_dob);
        mainButtonSet = rootView.findViewById(R.id.wp_covid_status_main_button_holder);
        qrCodesButton = rootView.findViewById(R.id.wp_covid_status_qr_codes_button);
        shareButton = rootView.findViewById(R.id.wp_covid_status_share_button);
        animatedContent = rootView.findViewById(R.id.wp_covid_status_animated_content);
        vaccinationsCard = rootView.findViewById(R.id.wp_covid_vaccinations_card);
        testResultsCard = rootView.findViewById(R.id.wp_covid_test_results_card);
        screeningsCard = rootView.findViewById(R.id.wp_covid_screenings_card);
        screeningsList = rootView.findViewById(R.id.wp_covid_screenings_list);
        vaccinationsHolder = rootView.findViewById(R.id.wp_covid_status_vaccinations_holder);
        testResultsHolder = rootView.findViewById(R.id.wp_covid_status_test_results_holder);
        screeningsHolder = rootView.findViewById(R.id.wp_covid_status_screenings_holder);
        screeningLinkCard = rootView.findViewById(R.id.wp_covid_status_screening_link);
        screeningLinkText = rootView.findViewById(R.id.wp_covid_status_screening_link_text);
        screeningLinkImage = rootView.findViewById(R.id.wp_covid_status_screening_link_image);
        videoCard = rootView.findViewById(R.id.wp_video_card_container);
        // The video card is given a component host only when the hosting context implements
        // IComponentHost.
        if (getContext() instanceof IComponentHost) {
            videoCard.setComponentHost((IComponentHost) getContext());
        }
        quickAccessOptions = rootView.findViewById(R.id.wp_covid_status_quick_access_options);
        quickAccessHeader = rootView.findViewById(R.id.wp_covid_quick_access_header);
        previewToggle = rootView.findViewById(R.id.wp_covid_status_enable_status_preview_toggle);
        previewContainer = rootView.findViewById(R.id.wp_covid_status_enable_status_preview_container);
        resourcesListHeader = rootView.findViewById(R.id.wp_covid_status_resources_list_header);
        resourcesList = rootView.findViewById(R.id.wp_covid_status_resources_list);
        // The adapter is attached before any data exists; bindStatus later calls
        // notifyDataSetChanged once links are known.
        resourcesList.setAdapter(resourcesAdapter);
        resourcesList.setLayoutManager(new LinearLayoutManager(getContext()));
        h2gErrorBanner = rootView.findViewById(R.id.wp_covid_status_h2g_banner);
        // This view receives the banner's onBannerClicked and onDismissClicked calls.
        h2gErrorBanner.setListener(this);
    }

    /**
     * The listener is told first, then the banner holder is hidden; the holder is hidden even when
     * no listener is set.
     */
    private void onDismissPreloginClicked(View view){
        if(listener != null) {
            listener.onPreloginBannerDismissed();
        }
        preloginBannerHolder.setVisibility(GONE);
    }

    /**
     * Same order as dismiss: notify the listener, then hide the banner holder.
     */
    private void onLearnMorePreloginClicked(View view){
        if(listener != null) {
            listener.onPreloginLearnMore();
        }
        preloginBannerHolder.setVisibility(GONE);
    }

    /**
     * Sends a focus event so a screen reader's focus moves to the patient name.
     */
    private void focusPatientName() {
        patientName.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
    }

    /**
     * These three handlers forward taps to the listener; they are registered only from the update
     * methods that run during bind.
     */
    private void onQrCodesClicked(View view) {
        listener.onQrCodesSelected();
    }

    private void onShareClicked(View view) {
        listener.onShareSelected();
    }

    private void onScreeningLinkClicked(View view) {
        listener.onScreeningLinkSelected();
    }

    /**
     * When bind passes no theme, the current app theme is fetched and stored in the field, so
     * later steps such as updatePreloginBanner and the detail rows also see it.
     */
    private void applyTheme(){
        if(theme == null){
            theme = ContextProvider.getCurrentTheme();
        }
        if(theme != null) {
            rootView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            int linkColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.LINK_COLOR);
            screeningLinkText.setTextColor(linkColor);
            screeningLinkImage.setColorFilter(linkColor);
            int titleTextColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR);
            resourcesListHeader.setTextColor(titleTextColor);
            quickAccessHeader.setTextColor(titleTextColor);

            int cardColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR);
            // The three status cards share one tint mixed from white and the branded background at
            // a 0.5 ratio.
            cardColor = ColorUtil.blendColors(Color.WHITE, cardColor, 0.5f);
            vaccinationsCard.setCardBackgroundColor(cardColor);
            testResultsCard.setCardBackgroundColor(cardColor);
            screeningsCard.setCardBackgroundColor(cardColor);
        }
    }

    /**
     * The banner shows only outside H2G mode and when the utility decides the prelogin prompt
     * applies; otherwise its holder is hidden.
     */
    private void updatePreloginBanner() {
        if(!isH2G && InfectionControlUtilities.shouldShowPreloginCovidPrompt(patientContext, covidStatus)) {
            preloginBannerHolder.setVisibility(VISIBLE);
            if(theme != null) {
                preloginBannerHolder.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
                Drawable background = preloginBanner.getBackground();
                // Only a GradientDrawable background can be recolored here; any other background
                // keeps its layout color.
                if (background instanceof GradientDrawable) {
                    ((GradientDrawable) background).setColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.INFORMATIONAL_BACKGROUND_COLOR));
                }
            }
        }
        else{
            preloginBannerHolder.setVisibility(GONE);
        }
    }

    private void updateQrCodesButton() {
        // In H2G mode the QR codes button is hidden and gets no click listener.
        if(isH2G) {
            qrCodesButton.setVisibility(GONE);
        }
        else {
            // The button appears only when health card data is available for this status and
            // patient.
            if (InfectionControlUtilities.hasHealthCardData(covidStatus,patientContext)) {
                qrCodesButton.setVisibility(VISIBLE);
            } else {
                qrCodesButton.setVisibility(GONE);
            }
            // The click listener is attached even when the button is hidden.
            qrCodesButton.setOnClickListener(this::onQrCodesClicked);
        }
    }

    private void updateShareButton() {
        if(isH2G) {
            shareButton.setVisibility(GONE);
        }
        else {
            // Share appears when either a COVID PDF can be viewed or health card data exists; for
            // example, PDF access alone is enough to show it.
            if (InfectionControlUtilities.canViewCovidPdf(covidStatus,patientContext) || InfectionControlUtilities.hasHealthCardData(covidStatus,patientContext)) {
                shareButton.setVisibility(VISIBLE);
            } else {
                shareButton.setVisibility(GONE);
            }
            shareButton.setOnClickListener(this::onShareClicked);
        }
    }

    /**
     * With no patient context or status this leaves the card's visibility unchanged; otherwise the
     * card needs both health card data and an organization.
     */
    private void updateVideoCard() {
        if (patientContext != null && covidStatus != null) {
            if (InfectionControlUtilities.hasHealthCardData(covidStatus, patientContext) &&
                    patientContext.getOrganization() != null) {
                videoCard.setVisibility(VISIBLE);
            } else {
                videoCard.setVisibility(GONE);
            }
        }
    }

    /**
     * Checks run in order: no infection control API hides quick access; no MyChartRef API returns
     * with visibility untouched; access other than ACCESS_ALLOWED hides both containers; allowed
     * access shows them with the toggle set from the login-required value.
     */
    private void updatePreviewVisibility() {
        IInfectionControlComponentAPI api = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.InfectionControl, IInfectionControlComponentAPI.class);
        if (api == null) {
            quickAccessOptions.setVisibility(GONE);
            return;
        }
        IMyChartRefComponentAPI componentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (componentAPI == null) {
            return;
        }
        ComponentAccessResult hasInfectionControlAccess = api.getInfectionControlStatus(patientContext);
        if (hasInfectionControlAccess != ComponentAccessResult.ACCESS_ALLOWED) {
            previewContainer.setVisibility(GONE);
            quickAccessOptions.setVisibility(GONE);
        } else {
            quickAccessOptions.setVisibility(VISIBLE);
            boolean preloginCovid = getPreloginCovidSwitchValue();
            previewToggle.setChecked(preloginCovid);
            previewContainer.setVisibility(VISIBLE);
            // Taps on the whole container, not the switch, are reported to the listener; the host
            // then sets the switch through setPreviewChecked.
            previewContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onPreloginPreviewToggled();
                }
            });
            quickAccessOptions.setVisibility(VISIBLE);
        }
    }

    /**
     * Lets the host reflect the result of a preview toggle after handling
     * onPreloginPreviewToggled.
     */
    public void setPreviewChecked(boolean isChecked) {
        previewToggle.setChecked(isChecked);
    }

    /**
     * Builds the popup title, asks the organization popup API for a dialog listing the unlinked
     * organizations, and shows it only when the context is an AppCompatActivity.
     */
    @Override
    public void onBannerClicked() {

        // The plural form is chosen by the number of unlinked organizations, the same list
        // passed to the popup.
        String organizationLabel =
                getResources().getQuantityString(
                        R.plurals.wp_infection_control_covid_status_h2g_error_title,
                        covidStatus.getUnlinkedOrganizations().size());
        IH2GOrgPopupComponentAPI h2g =
                ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.HappyTogetherOrgPopup, IH2GOrgPopupComponentAPI.class);
        DialogFragment dialogFragment = h2g.showOrgPopup(
                covidStatus.getUnlinkedOrganizations(), organizationLabel, false);

        FragmentManager supportFM = null;
        if (getContext() instanceof AppCompatActivity) {
            supportFM = ((AppCompatActivity) getContext()).getSupportFragmentManager();
        }

        if (supportFM != null) {
            // The dialog is added under the tag "h2g_error"; with any other context it is never
            // shown.
            dialogFragment.show(supportFM, "h2g_error");
        }
    }

    /**
     * Exposes the scrolling content root, for example so a host can manage scroll position.
     */
    public ViewGroup getScrollView() {
        return scrollView;
    }

    /**
     * Entry point after construction: stores all inputs in fields, sets up animations, fills the
     * patient header and permission flags, starts video observation when allowed, then themes the
     * view and binds every section.
     */
    public void bind(
            CovidStatus covidStatus,
            PatientContext patientContext,
            IPETheme theme,
            boolean isH2G,
            CovidStatusCallbacks listener,
            boolean requestSubmittedOnly,
            CovidStatusFragment host) {
        this.covidStatus = covidStatus;
        this.patientContext = patientContext;
        this.theme = theme;
        this.isH2G = isH2G;
        this.listener = listener;
        this.requestSubmittedOnly = requestSubmittedOnly;
        if (!isH2G) {
            // One LayoutTransition with CHANGING enabled is shared by both containers, so size
            // changes inside them animate; in H2G mode no transition is set.
            LayoutTransition lt = new LayoutTransition();
            lt.enableTransitionType(LayoutTransition.CHANGING);
            animatedContent.setLayoutTransition(lt);
            screeningsList.setLayoutTransition(lt);
        }

        if (this.patientContext != null && this.patientContext.getPatient() != null) {
            // The photo is requested at size 64.
            patientPhoto.setPerson(this.patientContext.getPatient(), 64);
            patientName.setTextColor(this.patientContext.getPatient().getTextColor(getContext()));
            showTestResults = InfectionControlUtilities.canViewTestResults(this.patientContext);
            // Screenings need the GENERALQUESTIONNAIRE security point and vaccinations need
            // IMMUNIZATIONS; both feed the card checks in bindStatus.
            hasGeneralQuestionnaire = this.patientContext.getPatient().hasSecurityPoint("GENERALQUESTIONNAIRE");
            hasImmunizations = this.patientContext.getPatient().hasSecurityPoint("IMMUNIZATIONS");
            // The video is observed only when an organization is present. The ViewModel is scoped
            // to the activity, so the context must be a FragmentActivity. Observation follows the
            // host fragment's view lifecycle, so updates stop when that view is destroyed.
            if (host != null && this.patientContext.getOrganization() != null
                    && this.patientContext.getOrganization().isFeatureAvailable(SupportedFeature.COVID_CREDENTIALS_HOW_TO_VIDEO)) {
                new ViewModelProvider((FragmentActivity) getContext()).get(VideoResponseViewModel.class)
                        .getVideoLiveData(this.patientContext, "COVIDCredentialsHowToMobile")
                        .observe(host.getViewLifecycleOwner(), this);
            }
        }

        // applyTheme runs before bindStatus so a fallback theme is already stored when the banner
        // and detail rows read it.
        applyTheme();
        bindStatus();
    }

    @Override
    public void onChanged(VideoResponse videoResponse) {
        showVideoResponse(videoResponse);
    }

    /**
     * Hides the banner; with a screen reader on, focus moves to the patient name 500 ms later so
     * it lands on visible content once the banner is gone.
     */
    @Override
    public void onDismissClicked() {
        h2gErrorBanner.setVisibility(GONE);
        if (AccessibilityUtil.isScreenReaderActive(getContext())) {
            postDelayed(this::focusPatientName, 500);
        }
    }

    /**
     * When the card accepts the response, updateVideoCard still decides visibility from health
     * card data and organization; a rejected response always hides the card.
     */
    public void showVideoResponse(VideoResponse videoResponse) {
        if (videoCard.bind(videoResponse)) {
            updateVideoCard();
        } else {
            videoCard.setVisibility(GONE);
        }
    }

    /**
     * Refreshes every section from the stored fields in a fixed order: banner, header, action
     * buttons, status cards, resource links, error banner, then quick access.
     */
    private void bindStatus() {
        updatePreloginBanner();
        patientName.setText(covidStatus.getPatientDisplayName());
        // With no date of birth the label is hidden; a later bind with a date sets its text
        // without changing its visibility.
        if (covidStatus.getPatientDob() != null) {
            final String patientDob = DateUtil.formatDate(covidStatus.getPatientDob(), DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR);
            this.patientDob.setText(getResources().getString(R.string.wp_infection_control_dateofbirth_label, patientDob));
            this.patientDob.setContentDescription(getResources().getString(R.string.wp_infection_control_dateofbirth_accessibility_label, patientDob));
        } else {
            this.patientDob.setVisibility(GONE);
        }

        updateQrCodesButton();
        updateShareButton();
        // The button set is hidden when both of its buttons are hidden, so no empty container is
        // left.
        if (qrCodesButton.getVisibility() == GONE && shareButton.getVisibility() == GONE) {
            mainButtonSet.setVisibility(GONE);
        }
        // Holders are cleared first so a repeated bind does not stack duplicate rows.
        vaccinationsHolder.removeAllViews();
        testResultsHolder.removeAllViews();
        screeningsHolder.removeAllViews();

        // Screenings need the questionnaire security point, screening data on the status and
        // non-H2G mode.
        boolean showScreenings =
                hasGeneralQuestionnaire && covidStatus.hasScreeningEpicHttp() && !isH2G;

        // The vaccination card needs both the IMMUNIZATIONS security point and vaccine status
        // data.
        if (hasImmunizations && covidStatus.hasVaccineStatus()) {
            vaccinationsCard.setVisibility(VISIBLE);
            addVaccineRow(covidStatus);
        } else {
            vaccinationsCard.setVisibility(GONE);
        }

        // Test results depend only on the patient's permission, not on data in the status.
        if (showTestResults) {
            testResultsCard.setVisibility(VISIBLE);
            addTestRow(covidStatus);
        } else {
            testResultsCard.setVisibility(GONE);
        }

        if (showScreenings) {
            screeningsCard.setVisibility(VISIBLE);
            addScreeningRow(covidStatus);
            bindScreeningLinkClick();
        } else {
            screeningsCard.setVisibility(GONE);
        }

        // Check if there are any COVID resources to display
        covidResourceLinks = covidStatus.getResourceLinks();
        // isEmpty is called on the list before the mode check, so the status must return a
        // non-null list; in H2G mode the section is hidden whatever the list holds.
        if (covidResourceLinks.isEmpty() || isH2G) {
            resourcesListHeader.setVisibility(GONE);
            resourcesList.setVisibility(GONE);
        } else {
            // Tells the adapter to re-read covidResourceLinks, which was just replaced.
            resourcesAdapter.notifyDataSetChanged();
        }

        // Check if need to display an H2G error
        List<PEOrganizationInfo> errors = covidStatus.getUnlinkedOrganizations();

        // In H2G mode with, say, two unlinked organizations, the plural form for two is chosen and
        // the first organization's name fills the text; with none the banner is hidden.
        if (isH2G && errors != null && errors.size() > 0) {
            String orgText = errors.get(0).getOrganizationName();
            Object[] args = {orgText};
            h2gErrorBanner.setBannerText(
                    getResources().getQuantityString(R.plurals.wp_infection_control_covid_status_h2g_error, errors.size(), args));
            h2gErrorBanner.setVisibility(View.VISIBLE);
        } else {
            h2gErrorBanner.setVisibility(View.GONE);
        }

        // Quick access options apply only outside H2G mode.
        if (!isH2G) {
            updatePreviewVisibility();
        } else {
            quickAccessOptions.setVisibility(GONE);
        }
    }

    /**
     * Creates and binds a vaccine row, keeps it in vaccineStatusRow and adds it to its holder,
     * collapsing it in the cases noted below.
     */
    private void addVaccineRow(CovidStatus covidStatus) {
        //Display vaccine info
        VaccineStatusDetailRow vaccineRow = new VaccineStatusDetailRow(getContext(), patientContext, listener, isH2G);
        vaccineRow.bindStatus(covidStatus, theme, requestSubmittedOnly);
        vaccineStatusRow = vaccineRow;
        vaccinationsHolder.addView(vaccineStatusRow);

        // A banner type counts as enabled when it is set and is anything other than NoBanner.
        boolean hcuBannerTypeEnabled = covidStatus.getVaccinationHealthCardBannerType() != null && covidStatus.getVaccinationHealthCardBannerType() !=
                HealthCardUnavailableBannerType.NoBanner;
        boolean hideCardForManageVaccine =
                hcuBannerTypeEnabled &&
                        InfectionControlUtilities.hasHealthCardData(covidStatus, patientContext);
        // The vaccine row is collapsed after binding in H2G mode, or when a health-card banner
        // applies and health cards can be viewed.
        if (isH2G || hideCardForManageVaccine) {
            vaccineStatusRow.collapseSubtext();
        }
    }

    /**
     * Creates and binds the test row; in H2G mode its subtext is toggled once right after binding.
     */
    private void addTestRow(CovidStatus covidStatus) {
        //Display test info
        TestStatusDetailRow testRow = new TestStatusDetailRow(getContext(), patientContext, listener, isH2G);
        testRow.bind(covidStatus, theme);
        testStatusRow = testRow;
        testResultsHolder.addView(testStatusRow);
        if (isH2G) {
            testStatusRow.toggleSubtext();
        }
    }

    /**
     * Same pattern for screenings: bind, keep, add, and toggle the subtext once in H2G mode.
     */
    private void addScreeningRow(CovidStatus covidStatus) {
        //Display screening info
        ScreeningStatusDetailRow screeningRow = new ScreeningStatusDetailRow(getContext(), patientContext, listener, isH2G);
        screeningRow.setScreeningStatus(covidStatus, theme);
        screeningStatusRow = screeningRow;
        screeningsHolder.addView(screeningStatusRow);
        if (isH2G) {
            screeningStatusRow.toggleSubtext();
        }
    }

    /**
     * Returns the MyChartRef login-required flag, or false when that API is missing; for example a
     * true flag shows the preview switch as checked.
     */
    private boolean getPreloginCovidSwitchValue() {
        IMyChartRefComponentAPI componentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (componentAPI == null) return false;
        return componentAPI.isLoginRequired();
    }

    /**
     * Caches the row views; the inflated LinearLayout itself is the click target, so taps anywhere
     * on the row open the link.
     */
    public static class ResourceLinkViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout linkContainer;
        private TextView linkText;
        private ImageView linkIcon;

        public ResourceLinkViewHolder(@NonNull LinearLayout itemView) {
            super(itemView);
            linkContainer = itemView;
            linkText = itemView.findViewById(R.id.wp_covid_resource_link_textview);
            linkIcon = itemView.findViewById(R.id.wp_covid_resource_link_icon);
        }

    }

    /**
     * The card is clickable only when a listener exists, since its handler calls the listener
     * directly.
     */
    private void bindScreeningLinkClick() {
        if (listener == null)
            return;

        screeningLinkCard.setOnClickListener(this::onScreeningLinkClicked);
    }

}
