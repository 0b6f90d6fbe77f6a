/*
 * Fills a test result detail header from a TestResultDetail: the test name, ordering provider,
 * specimen collection text, result date, a block naming an external source organization, an
 * optional custom pre-text with a show-more control, and inline education. The constructors
 * inflate the layout and cache the child views once; bind then populates them, setting up the
 * pre-text first and the external-organization block partway through. While binding, it builds
 * accessibility descriptions: the info container gets the ordered-by, collection and resulted-on
 * texts joined together, and the name container gets the title. The section listener is held
 * weakly and is used only when ellipsized pre-text is tapped.
 */
package epic.mychart.android.library.testresults.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.InlineEducationView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

import epic.mychart.android.library.R;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.testresults.TestResultDetail;
import epic.mychart.android.library.testresults.TestResultFormatter;
import epic.mychart.android.library.testresults.interfaces.TestResultSectionListener;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.StringValidator;

import java.lang.ref.WeakReference;

/**
 * A view for test header data
 */
public class TestResultDetailItemTestHeader extends LinearLayout {
    private LinearLayout preTextContainer;
    private TextView preText;
    private Button showMoreButton;
    private ConstraintLayout nameContainer;
    private TextView name;
    private TextView orderedBy;
    private TextView collectionInfo;
    private TextView resultedOn;
    private View externalContainer;
    private TextView receivedFrom;
    private ImageView externalDataIcon;
    private View externalDxrContainer;
    private TextView dxrReceivedFrom;
    private ImageView dxrDataIcon;
    private TextView dxrWarning;
    private InlineEducationView inlineEducationView;
    /**
     * Held through a WeakReference so this view does not keep the listener alive; it stays null
     * when no listener is passed or the XML constructor is used.
     */
    private WeakReference<TestResultSectionListener> listener;
    /**
     * Shown and hidden together with inlineEducationView in bind.
     */
    private View spacer;
    private LinearLayout infoContainer;

    public TestResultDetailItemTestHeader(Context context, TestResultSectionListener listener) {
        super(context);
        // A null listener leaves the field null, which the pre-text click handler checks before
        // calling it.
        if (listener != null) {
            this.listener = new WeakReference<>(listener);
        }
        initViews(context);
    }

    /**
     * Used for XML inflation; no listener is set, so pre-text taps notify no one.
     */
    public TestResultDetailItemTestHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflating with this as the root attaches the layout's children under this LinearLayout,
        // so v is this view and the lookups below search its own hierarchy.
        View v = View.inflate(context, getItemLayoutId(), this);

        preTextContainer = (LinearLayout)v.findViewById(R.id.wp_testdetail_pretext_container);
        preText = (TextView)v.findViewById(R.id.wp_testdetail_pretext);
        showMoreButton = (Button)v.findViewById(R.id.wp_testdetail_pretext_showmorebutton);
        name = (TextView) v.findViewById(R.id.wp_testdetail_name);
        orderedBy = (TextView) v.findViewById(R.id.wp_testdetail_ordered_by);
        collectionInfo = (TextView) v.findViewById(R.id.wp_testdetail_collection_info);
        resultedOn = (TextView) v.findViewById(R.id.wp_testdetail_resulted_on);
        externalContainer = v.findViewById(R.id.wp_external_container);
        receivedFrom = (TextView) v.findViewById(R.id.wp_testdetail_received_from);
        externalDataIcon = (ImageView) v.findViewById(R.id.wp_external_data_icon);
        externalDxrContainer = v.findViewById(R.id.wp_external_dxr_container);
        dxrReceivedFrom = (TextView) v.findViewById(R.id.wp_testdetail_dxr_received_from);
        dxrDataIcon = (ImageView)v.findViewById(R.id.wp_external_dxr_data_icon);
        dxrWarning = (TextView) v.findViewById(R.id.wp_testdetail_dxr_warning);
        inlineEducationView = v.findViewById(R.id.wp_testdetail_inlineeducation);
        nameContainer = (ConstraintLayout) v.findViewById(R.id.wp_testdetail_name_container);
        spacer = v.findViewById(R.id.spacer);
        infoContainer = (LinearLayout) v.findViewById(R.id.wp_testdetail_info);

        // With no current theme, the name keeps the text color given by the layout.
        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null) {
            name.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }
    }

    private int getItemLayoutId() {
        return R.layout.wp_tes_test_detail_item_header;
    }

    /**
     * Rows with blank data are set to GONE, and no branch here sets them back to VISIBLE. orgId is
     * compared with the patient's Interconnect endpoint URL to decide whether inline education may
     * load.
     */
    public void bind(TestResultDetail testResultDetail, IComponentHost host, FragmentActivity activityHostingFragment, String orgId, PatientContext patientContext) {
        updatePreText(testResultDetail);

        String contentDescription;
        String title = testResultDetail.getName();
        this.name.setText(title);
        if (!StringUtils.isBlank(testResultDetail.getOrderedBy())) {
            this.orderedBy.setText(getContext().getString(R.string.wp_testdetail_orderedby, testResultDetail.getOrderedBy()));
            // The description starts as the ordered-by text, or as an empty string when that row
            // is hidden. The collection and resulted-on texts are then appended directly, in that
            // order, with no separator.
            contentDescription = this.orderedBy.getText().toString();
        } else {
            this.orderedBy.setVisibility(GONE);
            contentDescription = "";
        }

        // TestResultFormatter builds the specimen text; a blank result hides the collection row.
        String specimensDisplay = TestResultFormatter.buildSpecimensText(getContext(), testResultDetail);
        if (!StringUtils.isBlank(specimensDisplay)) {
            collectionInfo.setText(specimensDisplay);
            contentDescription += collectionInfo.getText().toString();
        }
        else {
            collectionInfo.setVisibility(GONE);
        }

        if (testResultDetail.getResultDate() != null) {
            // The date is formatted by DateUtil and placed into the resulted-on string resource.
            resultedOn.setText(getContext().getString(R.string.wp_testdetail_resultedon, DateUtil.formatDate(getContext(), testResultDetail.getResultDate())));
            contentDescription += resultedOn.getText().toString();
        }
        else {
            resultedOn.setVisibility(GONE);
        }

        updateExternalOrganization(testResultDetail);

        EncounterContext encounterContext = null;

        // An EncounterContext supplies the endpoint from its encounter. Any other non-null
        // PatientContext supplies it from its patient.
        if (patientContext instanceof EncounterContext) {
            encounterContext = (EncounterContext)patientContext;
        }

        // Stays empty when neither source provides a URL, and the check below treats an empty
        // endpoint as permission to load education.
        String endpointUrlForPatient = "";

        if (encounterContext != null) {
            if (encounterContext.getEncounter() != null) {
                endpointUrlForPatient = encounterContext.getEncounter().getWebServiceUrl(UrlType.Interconnect);
            }
        } else if (patientContext != null && patientContext.getPatient() != null) {
            endpointUrlForPatient = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
        }

        // Education needs a patient context and an available result. When the endpoint is
        // non-empty and differs from orgId, neither branch runs, so the education view and spacer
        // keep the visibility the layout gives them.
        if (patientContext != null && testResultDetail.isAvailable()) {
            // Only load inline education when the patient's endpoint is unknown or matches the organization
            if (StringValidator.isEmpty(endpointUrlForPatient) || StringValidator.areEqual(endpointUrlForPatient, orgId)) {
                // Initialize and attempt to load the inline education view
                boolean viewCreated = inlineEducationView.bindWithActivity(testResultDetail, host, patientContext, encounterContext, activityHostingFragment);

                // If the view was successfully added to the hierarchy, make sure its visible and add a click listener to it
                if (viewCreated) {
                    // Tapping anywhere in the name container opens the education, not only tapping
                    // the education view itself.
                    nameContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            inlineEducationView.openEducation();
                        }
                    });
                    // Appending the education's accessibility text to the title means the name
                    // container description, set at the end of bind, announces the education along
                    // with the test name.
                    title = title + inlineEducationView.getAccessibilityText();
                    inlineEducationView.setVisibility(VISIBLE);
                    spacer.setVisibility(VISIBLE);
                } else {
                    inlineEducationView.setVisibility(GONE);
                    spacer.setVisibility(GONE);
                }
            }
        }
        else {
            inlineEducationView.setVisibility(GONE);
            spacer.setVisibility(GONE);
        }

        // Both descriptions are set last, once every row and the education step have finished
        // adding to their strings.
        infoContainer.setContentDescription(contentDescription);
        nameContainer.setContentDescription(title);
    }

    /**
     * At most one of the two external containers ends up visible. Externally linked organizations
     * of the Dxr link type get the DXR container with its warning, other external organizations
     * get the plain container, and internal organizations or blank names hide both.
     */
    private void updateExternalOrganization(TestResultDetail testResultDetail) {
        if (testResultDetail.getOrganization().isExternal() && !StringUtils.isBlank(testResultDetail.getOrganization().getOrganizationName())) {
            // The link type is stored as an integer, so it is compared with the Dxr enum's value.
            if (testResultDetail.getOrganization().getOrganizationLinkType() == PEOrganizationInfo.OrganizationLinkType.Dxr.getValue()) {
                externalContainer.setVisibility(View.GONE);
                externalDxrContainer.setVisibility(View.VISIBLE);

                IPETheme theme = ContextProvider.getCurrentTheme();
                if (theme != null) {
                    // The informational background is applied only when a theme is available;
                    // otherwise the layout's background remains.
                    externalDxrContainer.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.INFORMATIONAL_BACKGROUND_COLOR));
                }

                dxrReceivedFrom.setText(testResultDetail.getOrganization().getOrganizationName());
                CommunityUtil.loadOrganizationLogo(getContext(), testResultDetail.getOrganization(), dxrDataIcon);
                // The warning string resource is formatted with the organization name.
                dxrWarning.setText(getContext().getString(R.string.wp_community_organization_dxr_warning, testResultDetail.getOrganization().getOrganizationName()));
            }
            else {
                externalDxrContainer.setVisibility(View.GONE);
                externalContainer.setVisibility(View.VISIBLE);

                receivedFrom.setText(testResultDetail.getOrganization().getOrganizationName());
                CommunityUtil.loadOrganizationLogo(getContext(), testResultDetail.getOrganization(), externalDataIcon);
                // Makes the container the single focusable, accessible element, described by the
                // organization name. The name text and icon are excluded so a screen reader
                // announces the organization once.
                externalContainer.setFocusable(true);
                externalContainer.setFocusableInTouchMode(true);

                externalContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                externalContainer.setContentDescription(testResultDetail.getOrganization().getOrganizationName());
                receivedFrom.setFocusable(false);
                receivedFrom.setFocusableInTouchMode(false);
                receivedFrom.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                externalDataIcon.setFocusable(false);
                externalDataIcon.setFocusableInTouchMode(false);

                externalDataIcon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            }
        }
        else {
            externalContainer.setVisibility(View.GONE);
            externalDxrContainer.setVisibility(View.GONE);
        }
    }

    private void updatePreText(TestResultDetail testResultDetail) {
        // The pre-text comes from the configurable TEST_RESULTS_PRE_TEXT string. It is shown only
        // when that string is non-blank and the result comes from an internal organization.
        final String preTextValue = CustomStrings.resolveString(getContext(), CustomStrings.StringType.TEST_RESULTS_PRE_TEXT);
        final boolean isValidPreText = !StringUtils.isBlank(preTextValue);
        boolean isInternalOrganization = !testResultDetail.getOrganization().isExternal();

        if (isValidPreText && isInternalOrganization) {
            preText.setText(preTextValue);
            showMoreButton.setText(R.string.wp_generic_show_more);

            IPETheme theme = ContextProvider.getCurrentTheme();
            if (theme != null) {
                showMoreButton.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.LINK_COLOR));
            }

            // Whether the text is ellipsized is only known after layout, so the show-more decision
            // waits for a global layout callback. The listener is never removed, so it runs again
            // on every later layout and updates the button and click handlers each time.
            preText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (UiUtil.isEllipsized(preText)) {
                        showMoreButton.setVisibility(View.VISIBLE);

                        // The container and the button share one handler, which passes the full
                        // pre-text to the section listener as the new section title.
                        View.OnClickListener clickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The listener is null when none was provided, in which case the
                                // tap does nothing.
                                if (listener != null) {
                                    listener.get().onSectionTitleChanged(preTextValue);
                                }
                            }
                        };

                        preTextContainer.setOnClickListener(clickListener);
                        showMoreButton.setOnClickListener(clickListener);
                    } else {
                        // When the text fits, the handlers are cleared so a layout that earlier
                        // showed the button no longer leaves taps active.
                        showMoreButton.setVisibility(View.GONE);
                        preTextContainer.setOnClickListener(null);
                        showMoreButton.setOnClickListener(null);
                    }
                }
            });
        } else {
            // Hiding the container also hides the pre-text and button inside it; their own state
            // is left as the layout set it.
            preTextContainer.setVisibility(View.GONE);
        }
    }
}
