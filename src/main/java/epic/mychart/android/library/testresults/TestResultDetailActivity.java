/*
 * Shows one test result's details. It loads them one of two ways: as a parsed detail object from
 * the older service call, or, when the H2G_ENABLED feature is on, as XML inside a SelectionState
 * posted with a SOAP request. onNoContent reads the intent extras and starts the request; its
 * handlers store testResultDetail, set dataLoaded and call onContentReady, which either swaps in a
 * web fragment or builds native sections through TestResultFormatter. The native path stacks
 * section views in a scroll view and, on every scroll change, finds the section under the top edge
 * and mirrors its header into a sticky header that a negative margin pushes up as the section
 * ends. Section listener callbacks handle header taps, scan downloads through a document-create
 * result, and composing a message about the result.
 */
package epic.mychart.android.library.testresults;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IMessagingComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption;
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.utilities.file.FileUtil;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.messages.ComposeActivity;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.SelectionState;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.testresults.detailsections.HtmlComponentDetailSection;
import epic.mychart.android.library.testresults.detailsections.TestResultDetailSection;
import epic.mychart.android.library.testresults.interfaces.TestResultSectionListener;
import epic.mychart.android.library.testresults.views.TestResultDetailSectionHeader;
import epic.mychart.android.library.testresults.views.TestResultDetailSectionStickyHeader;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.NotificationUtil;
import epic.mychart.android.library.utilities.ResponseHandler;
import epic.mychart.android.library.utilities.SessionState;
import epic.mychart.android.library.utilities.SoapRequestBuilder;
import epic.mychart.android.library.utilities.StringValidator;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Displays the details for a Test Result. The detail sections are built with TestResultFormatter.
 */
public class TestResultDetailActivity extends TitledMyChartActivity implements TestResultSectionListener, ViewTreeObserver.OnScrollChangedListener, IComponentHost {
    /**
     * The loaded detail, set by the load handlers or restored from retained state. onContentReady
     * and composeMessage read it and expect it to be non-null.
     */
    private TestResultDetail testResultDetail;
    private View loadingContainer;
    private NestedScrollView scrollView;
    private LinearLayout contentLayout;

    private TestResultDetailSectionStickyHeader stickyHeader;
    /**
     * Sections built by populateSections in display order. It stays null until native details are
     * shown, which findSectionAtOffset checks.
     */
    private List<TestResultDetailSection> sectionList;
    /**
     * Section whose header is currently bound to the sticky header; null while the sticky header
     * is hidden.
     */
    private TestResultDetailSection stickySection;

    private PatientContext patientContext;
    private EncounterContext encounterContext;
    /**
     * Service URL passed to both load tasks and to the formatter. It comes from the intent or,
     * failing that, is derived from the session patient in onNoContent.
     */
    private String overrideUri;
    private String activityTitle;
    /**
     * Scan picked through onTestScanSelected, kept until a document-create result arrives so its
     * bytes can be written.
     */
    private TestScan testScan;
    /**
     * When true, the encounter's CSN and UCI are sent with the H2G request; otherwise both go as
     * empty strings.
     */
    private boolean logEncounterCsn;

    /**
     * Request code that ties the document-create result back to onActivityResultHandled.
     */
    private static final int CREATE_DOC_REQUEST_CODE = 733;

    @Override
    protected int getLayoutResId() {
        return R.layout.wp_tes_test_detail;
    }

    @Override
    protected boolean onRetainedState(Object retainedState) {
        // A retained detail from a configuration change skips the network load, because
        // detailLoaded makes hasRequiredData true.
        testResultDetail = (TestResultDetail) retainedState;
        if (testResultDetail != null) {
            detailLoaded = true;
        }
        return detailLoaded;
    }

    @Override
    protected Object getRetainedState() {
        return testResultDetail;
    }

    public void onInitialize(boolean value) {}

    @Override
    protected void onInitialize() {
        // The title comes from the "activityTitle" extra and falls back to the test results list
        // feature name when that extra is absent or empty.
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            activityTitle = bundle.getString("activityTitle");
        }
        if (StringUtils.isNullOrEmpty(activityTitle)) {
            activityTitle = BaseFeatureType.TEST_RESULTS_LIST.getName(this);
        }
        setTitle(activityTitle);

        ViewGroup root = (ViewGroup)findViewById(R.id.wp_testdetail_root);
        IPETheme theme = ContextProvider.getCurrentTheme();
        if (root != null) {
            root.setBackgroundColor(theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
        loadingContainer = findViewById(R.id.Loading_Container);
        scrollView = (NestedScrollView)findViewById(R.id.wp_testdetail_scrollview);
        contentLayout = (LinearLayout)findViewById(R.id.wp_testdetail_content_linearlayout);
        stickyHeader = (TestResultDetailSectionStickyHeader)findViewById(R.id.wp_testdetail_stickyheader);
        stickyHeader.setBackgroundColor(theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR));
        stickyHeader.setListener(this);
        // Scroll changes drive onScrollChanged, which keeps the sticky header in step with the
        // section at the top.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(this);
    }

    @Override
    protected boolean hasRequiredData() {
        // Either a retained detail or a freshly loaded one counts as required data.
        return detailLoaded || dataLoaded;
    }

    @Override
    protected void onSaveContent(Bundle outState) {}

    @Override
    protected void onRestoreContent(Bundle savedInstanceState) {}

    @Override
    protected boolean isContentReady() {
        // Only the native path sets fallbackShown, so after the web fragment is shown this stays
        // false.
        return fallbackShown;
    }

    @Override
    protected void onContentReady() {
        // The web report is used only for a non-external organization whose detail asks for a
        // custom report while the web app is usable; every other case falls through to native
        // sections. Requires testResultDetail to be non-null.
        if (!testResultDetail.getOrganization().isExternal() && testResultDetail.shouldUseCustomReport() && SessionState.canUseWebApp()) {
            UserContext userContext = ContextProvider.getInstance().createUserContext(SessionState.getOrganization(), SessionState.getUser());
            // Without a user context no web fragment can be built, and nothing is shown in its
            // place.
            if (userContext == null) {
                return;
            }

            ArrayList<Parameter> parameters = new ArrayList<>();
            try {
                // The encrypted order id is URL-encoded as the single "eorderid" parameter of the
                // "labdetail" web page.
                parameters.add(new Parameter("eorderid", URLEncoder.encode(testResultDetail.getEncryptedOrderId(), "UTF-8")));
            } catch (UnsupportedEncodingException e) {
                return;
            }
            MyChartWebArgs args = new MyChartWebArgs(userContext, patientContext, "labdetail", parameters);
            MyChartWebViewFragment fragment = MyChartWebViewFragment.newInstance(args,null, null, MyChartWebViewFragment.ButtonStyle.NONE);
            // Replacing the root container swaps out the whole native layout, including the
            // loading view, for the web fragment.
            getSupportFragmentManager().beginTransaction().replace(R.id.wp_testdetail_root, fragment).commit();
        } else {
            showLoadedDetails();
            fallbackShown = true;
        }
    }

    @Override
    protected void onActivityResultHandled(int requestCode, int resultCode, Intent data) {
        super.onActivityResultHandled(requestCode, resultCode, data);

        // Only a successful result of the document-create request is handled; cancellation and
        // other request codes are ignored here.
        if (requestCode == CREATE_DOC_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Uri uri = null;
            if (data != null) {
                uri = data.getData();
            }

            // Writes only when a destination was returned and a scan with data was stored by
            // onTestScanSelected.
            if (uri != null && testScan != null && testScan.getData() != null) {
                try {
                    // The descriptor is opened in write mode on the URI the user chose. A missing
                    // target raises FileNotFoundException and shows the error toast instead.
                    FileUtil.writeBytesToDescriptor(getContentResolver().openFileDescriptor(uri, "w"), testScan.getData());
                    ToastUtil.makeToastFromResource(this, R.string.wp_file_download_success_message, Toast.LENGTH_SHORT).show();
                    Intent i = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
                    // Tapping the notification opens the system downloads view. Its fixed id lets
                    // a later notification with the same id replace this one.
                    NotificationUtil.showNotificationWithIntent(this, 50002, i, PendingIntent.FLAG_UPDATE_CURRENT, getString(R.string.app_name), getString(R.string.wp_file_download_success_message));
                } catch (FileNotFoundException e) {
                    ToastUtil.makeToastFromResource(this, R.string.wp_file_download_error, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Set from retained state in onRetainedState.
     */
    private boolean detailLoaded;
    /**
     * Set once a load response has been stored in testResultDetail.
     */
    private boolean dataLoaded;
    /**
     * Set after native sections are shown; returned by isContentReady.
     */
    private boolean fallbackShown;

    @Override
    public void onNoContent() {
        // retrieve information from the intent
        Bundle bundle = getIntent().getExtras();
        // Expects the intent to carry extras. "id" is the test result id, and a deep link may
        // replace it below.
        String id = bundle.getString("id");
        overrideUri = bundle.getString("overrideUri");
        final OrganizationInfo org = bundle.getParcelable("fromOrganization");
        final String testDetailName = bundle.getString("testResultName");
        patientContext = bundle.getParcelable("patientContext");
        encounterContext = bundle.getParcelable("encounterContext");
        logEncounterCsn = bundle.getBoolean("logencountercsn");
        // Both encounter identifiers are sent only when logging is requested and an encounter
        // context was passed; for example, logencountercsn false yields "" for both.
        final String encounterCSN = logEncounterCsn && encounterContext != null ? encounterContext.getEncounter().getIdentifier() : "";
        final String encounterUCI = logEncounterCsn && encounterContext != null ? encounterContext.getEncounter().getUniqueContactIdentifier() : "";

        // With no override URL and no passed patient, the session's current patient is used. Its
        // Interconnect URL becomes the override only when that patient is not an encounter
        // context.
        if (StringUtils.isNullOrEmpty(overrideUri) && patientContext == null){
            patientContext = SessionState.getCurrentPatientContext();
            if (patientContext != null && !(patientContext instanceof EncounterContext) && patientContext.getPatient() != null){
                overrideUri = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
            }
        }

        String customReportId = null;
        boolean isOrderIdEncrypted = false;

        // This is a deeplink where extras have been parsed, otherwise these will be null or empty values
        if (getIntent() != null && getIntent().hasExtra("queryparameters")) {
            // Parameter names match case-insensitively, and a repeated name keeps its last value.
            // For example, orderId=A with isOrderIdEncrypted=false sends id A as unencrypted,
            // while orderId=A alone sends A as encrypted.
            String encryptedFlag = null;
            List<epic.mychart.android.library.webapp.Parameter> parameters = getIntent().getParcelableArrayListExtra("queryparameters");
            for(epic.mychart.android.library.webapp.Parameter parameter: parameters) {
                if (parameter.getName().equalsIgnoreCase("orderId")) {
                    id = parameter.getValue();
                    isOrderIdEncrypted = true;
                }
                if (parameter.getName().equalsIgnoreCase("isOrderIdEncrypted")) {
                    encryptedFlag = parameter.getValue();
                }
                if (parameter.getName().equalsIgnoreCase("h2g_org_id")) {
                    customReportId = parameter.getValue();
                }
            }
            // An explicit encryption flag overrides the one implied by orderId
            if (encryptedFlag != null) {
                // Boolean.valueOf yields true only for "true" ignoring case, so any other value
                // marks the id unencrypted.
                isOrderIdEncrypted = Boolean.valueOf(encryptedFlag);
            }
        }

        // With the H2G_ENABLED feature, the detail is requested by a SOAP post and arrives as XML
        // inside a SelectionState; otherwise the older call returns a parsed detail directly.
        if (SessionState.hasFeatures2017(AuthenticateResponse.Available2017Features.H2G_ENABLED)) {
            // Copied to an effectively final local so the anonymous handler can read it.
            final String finalCustomReportId = customReportId;
            CustomAsyncTask task = new CustomAsyncTask(this, new ResponseHandler() {
                @Override
                public void onSuccess(Object responseObject) {
                    handleSelectionResponse((SelectionState) responseObject);
                }

                @Override
                public void onFailure(ServerResponse response) {
                    // Patient alerts are refreshed on failure as well as on success, before the
                    // failure dialog is chosen.
                    AlertManager.getInstance().refreshPatient(TestResultDetailActivity.this, SessionState.getCurrentPatientAccess());
                    onDeviceLoadFailed(response, true);
                }

                public void handleSelectionResponse(SelectionState selectionState) {
                    // Empty data means the result is not viewable, and the alert wording depends
                    // on the account and the organization.
                    if (StringUtils.isNullOrEmpty(selectionState.getData())) {
                        showUnavailableAlert(org, testDetailName);
                        return;
                    }
                    testResultDetail = XmlUtil.parseSingle(selectionState.getData(), "TestDetail", TestResultDetail.class);
                    // A detail marked hidden shows the server's warning message instead of any
                    // sections, or the default no-details text when that message is empty.
                    if (testResultDetail.isHideDetails()) {
                        String message = StringUtils.isNullOrEmpty(testResultDetail.getWarningMessage()) ? getBaseContext().getString(R.string.wp_testdetail_no_details) : testResultDetail.getWarningMessage();
                        showErrorMessage(getBaseContext().getString(R.string.wp_alert_title_details_not_available), message, true);
                    } else {
                        // An organization passed in the intent overrides the parsed one. Otherwise
                        // a deep-link organization id is written into the parsed organization when
                        // both exist.
                        if (org != null) {
                            testResultDetail.setOrganization(org);
                        } else if (!StringUtils.isNullOrEmpty(finalCustomReportId) && testResultDetail.getOrganization() != null) {
                            testResultDetail.getOrganization().setOrganizationID(finalCustomReportId);
                        }

                        dataLoaded = true;
                        // onContentReady runs only if native content is not yet shown, so it does
                        // not run again once sections are built.
                        if (!isContentReady()) {
                            onContentReady();
                        }

                        AlertManager.getInstance().refreshPatient(TestResultDetailActivity.this, SessionState.getCurrentPatientAccess());

                        // Results opened for an encounter are handed to the MyChart Now component
                        if (encounterContext != null) {
                            // The component API may be absent, in which case nothing extra is
                            // opened.
                            IMyChartNowComponentAPI nowApi = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);

                            if (nowApi != null) {
                                nowApi.showMyChartNowForEncounter(TestResultDetailActivity.this, encounterContext, "WB_RESULTS");
                            }
                        }
                    }
                }
            });

            try {
                task.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);
                task.setShowProgress(false);
                task.setResponseType(SelectionState.class);

                // Building the XML and posting can both throw IOException. It is wrapped into a
                // ServerResponse and reported through onDeviceLoadFailed with dismissal allowed.
                String xml = buildRequestXml(id, org, customReportId, isOrderIdEncrypted, encounterCSN, encounterUCI);

                task.post("testDetail", xml, SessionState.getCurrentAccountIndex(), overrideUri);
            } catch (IOException e) {
                ServerResponse response = new ServerResponse();
                response.setException(e);
                onDeviceLoadFailed(response, true);
            }
        } else {
            // Setup service task to get detail response
            CustomAsyncTask task = new CustomAsyncTask(this, new ResponseHandler() {
                @Override
                public void onSuccess(Object responseObject) {
                    handleDetailResponse((TestResultDetail) responseObject);
                }

                @Override
                public void onFailure(ServerResponse response) {
                    AlertManager.getInstance().refreshPatient(TestResultDetailActivity.this, SessionState.getCurrentPatientAccess());
                    onDeviceLoadFailed(response, true);
                }

                public void handleDetailResponse(TestResultDetail detail) {
                    // Unlike the H2G path, this response gets no hidden-details check and no
                    // organization override.
                    testResultDetail = detail;
                    dataLoaded = true;
                    if (!isContentReady()) {
                        onContentReady();
                    }

                    AlertManager.getInstance().refreshPatient(TestResultDetailActivity.this, SessionState.getCurrentPatientAccess());
                }
            });

            task.setNamespace(CustomAsyncTask.Namespace.MyChart_2011_Service);
            task.setShowProgress(false);

            // The id is the single argument, and the response's "TestDetail" element is parsed
            // into TestResultDetail.
            task.getObjectOf("testDetail", new String[]{id}, TestResultDetail.class, "TestDetail", overrideUri);
        }
    }

    @Override
    public void onDeviceLoadFailed(ServerResponse response, boolean canDismissActivity) {
        // A server 500 is shown as details unavailable rather than as a generic error.
        if (response != null && response.getStatusCode() == 500) {
            showFormattedMessage(R.string.wp_testdetail_no_details, R.string.wp_alert_title_details_not_available, canDismissActivity);
        } else if (response != null && response.getException() != null && response.getException().getClass().equals(OutOfMemoryError.class)) {
            showFormattedMessage(R.string.wp_test_results_outofmemory_error, R.string.wp_alert_title_details_not_available, canDismissActivity);
        } else {
            super.onDeviceLoadFailed(response, canDismissActivity);
        }
    }

    private void addSection(TestResultDetailSection section) {
        // Sections that build no view are skipped and do not affect spacing.
        View sectionView = section.buildView(this);
        if (sectionView == null) {
            return;
        }

        int childCount = contentLayout.getChildCount();
        if (childCount > 0) {
            // Before appending, the current last child gets 8dp of bottom padding, so every
            // section except the final one ends with a gap.
            contentLayout.getChildAt(childCount - 1).setPadding(0, 0, 0, (int)UiUtil.dpToPx(this, 8.0f));
        }
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, giving full width and a height taken from
        // the content.
        contentLayout.addView(sectionView, -1, -2);
    }

    // The own account gets the plain message; a proxied account names the person viewed
    private void showUnavailableAlert(OrganizationInfo organization, String testName) {
        // The own-account message applies only when the user is a patient on account index 0; any
        // other account uses the proxy wording with the viewed person's nickname. The
        // organization-specific wording needs a non-empty organization name, and for proxies also
        // a non-empty test name.
        if (SessionState.getUser().isPatient() && SessionState.getCurrentAccountIndex() == 0) {
            if (organization != null && !StringUtils.isNullOrEmpty(organization.getOrganizationName())) {
                showErrorMessage(getBaseContext().getString(R.string.wp_alert_title_details_not_available), getBaseContext().getString(R.string.wp_alert_message_test_details_not_available_org, organization.getOrganizationName(), testName), true);
            } else {
                showFormattedMessage(R.string.wp_alert_message_test_details_not_available, R.string.wp_alert_title_details_not_available, true);
            }
        } else if (organization != null && !StringUtils.isNullOrEmpty(organization.getOrganizationName()) && !StringUtils.isNullOrEmpty(testName)) {
            showErrorMessage(getBaseContext().getString(R.string.wp_alert_title_details_not_available), getBaseContext().getString(R.string.wp_alert_message_test_details_not_available_org_proxy, organization.getOrganizationName(), SessionState.getCurrentPerson().getNickname(), testName), true);
        } else {
            showErrorMessage(getBaseContext().getString(R.string.wp_alert_title_details_not_available), getBaseContext().getString(R.string.wp_alert_message_test_details_not_available_proxy, SessionState.getCurrentPerson().getNickname()), true);
        }
    }

    private void populateSections(TestResultDetail detail) {
        if (detail == null) {
            return;
        }

        // The activity is passed as the context and as the listener, and the override URL and
        // patient context are handed on for section content.
        sectionList = TestResultFormatter.buildDetailSections(detail, this, this, this, overrideUri, patientContext);
        for (TestResultDetailSection section : sectionList) {
            addSection(section);
        }
    }

    @Override
    public void showMessage(String message) {
        
    }

    private void showLoadedDetails() {
        // Hides the loading indicator before sections are added, so an empty section list leaves a
        // blank page.
        loadingContainer.setVisibility(View.GONE);
        populateSections(testResultDetail);
    }

    private TestResultDetailSection findSectionAtOffset(int offset) {
        if (sectionList == null) {
            return null;
        }

        // Returns the first section whose cached view spans the offset, with the top inclusive and
        // the bottom exclusive. For example, with sections covering 0 to 300 and 300 to 700,
        // offset 300 selects the second.
        for (TestResultDetailSection section : sectionList) {
            View view = section.getCachedView();
            if (view.getTop() <= offset && view.getBottom() > offset) {
                return section;
            }
        }
        return null;
    }

    private TestResultDetailSection findSectionForHeader(View header) {
        // A tap on the sticky header refers to whichever section is currently bound to it.
        if (header instanceof TestResultDetailSectionStickyHeader) {
            return stickySection;
        }

        if (header instanceof TestResultDetailSectionHeader) {
            TestResultDetailSectionHeader detailSectionHeader = (TestResultDetailSectionHeader)header;

            // An inline header maps to the first section that shows a header and matches it; any
            // other view returns null.
            for (TestResultDetailSection section : sectionList) {
                if (section.showsHeader() && section.matchesHeader(detailSectionHeader)) {
                    return section;
                }
            }
        }

        return null;
    }

    private int getStickyHeaderHeight() {
        return stickyHeader.getHeight();
    }

    private void hideStickyHeader() {
        // Besides hiding the header, this sets its margin to minus its height. Clearing
        // stickySection makes the next showStickySection rebind.
        stickyHeader.setVisibility(View.GONE);
        setStickyHeaderOffset(stickyHeader.getHeight());
        stickySection = null;
    }

    private void updateStickyHeader(TestResultDetailSection section) {
        // Binds the section's titles first, even if the header turns out to be hidden below.
        showStickySection(section);
        View header = section.getHeader();

        if (header == null) {
            hideStickyHeader();
            return;
        }

        // sectionBottom is the section's bottom edge measured from the top of the visible area.
        int sectionBottom = section.getCachedView().getBottom() - scrollView.getScrollY();
        int stickyHeaderHeight = getStickyHeaderHeight();
        // This equals the header height minus how far the scroll has moved past the section's top.
        // For example, with a header of 100, a sticky header of 60 and a scroll 20 into the
        // section, 80 exceeds 60, so the inline header is still mostly visible and the sticky one
        // is hidden.
        int hiddenAmount = header.getHeight() - (section.getCachedView().getHeight() - sectionBottom);

        if (hiddenAmount > stickyHeaderHeight) {
            hideStickyHeader();
            return;
        } else if (sectionBottom < stickyHeaderHeight) {
            setStickyHeaderOffset(stickyHeaderHeight - sectionBottom);
        } else {
            setStickyHeaderOffset(0);
        }

        stickyHeader.setVisibility(View.VISIBLE);
    }

    private void showStickySection(TestResultDetailSection section) {
        // Rebinding is skipped when the same section is already shown, so repeated scroll events
        // for one section do no extra view work.
        if (section == stickySection) {
            return;
        }

        if (section instanceof HtmlComponentDetailSection) {
            HtmlComponentDetailSection componentSection = (HtmlComponentDetailSection)section;
            // HTML component sections show a subtitle as units next to the name.
            stickyHeader.setSectionNameAndUnits(componentSection.getTitle(this), componentSection.getSubtitle(), componentSection.isHeaderHidden());
        } else {
            stickyHeader.setSectionName(section.getTitle(this), section.isHeaderHidden());
        }
        stickySection = section;

    }

    private void setStickyHeaderOffset(int offset) {
        // Only positive offsets move the header: they become a negative top margin that slides it
        // up, while zero or negative offsets reset the margin to 0.
        int realOffset = 0;
        if (offset > 0) {
            realOffset = -offset;
        }

        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams)stickyHeader.getLayoutParams();
        layoutParams.setMargins(0, realOffset, 0, 0);
        stickyHeader.setLayoutParams(layoutParams);
    }

    private void scrollToSection(TestResultDetailSection section) {
        // Scrolls so the section's top meets the visible top; the resulting scroll changes then
        // update the sticky header.
        scrollView.smoothScrollTo(0, section.getCachedView().getTop());
    }

    @Override
    public void onScrollChanged() {
        // The section under the top edge decides the sticky header; no section, or one without a
        // header, hides it.
        TestResultDetailSection firstSection = findSectionAtOffset(scrollView.getScrollY());

        if (firstSection == null || !firstSection.showsHeader()) {
            hideStickyHeader();
        } else {
            updateStickyHeader(firstSection);
        }
    }

    private String buildRequestXml(String orderId, OrganizationInfo organization, String customReportId, boolean isEncrypted, String csn, String uci) throws IOException {
        // Parameters are added in a fixed order inside GetTestDetailsRequest, and the builder is
        // closed before toString produces the XML.
        SoapRequestBuilder request = new SoapRequestBuilder(CustomAsyncTask.Namespace.MyChart_2017_Service);
        request.startRequest();
        request.beginMethod("GetTestDetailsRequest");
        request.addParameter("TestDetailID", orderId);
        // Organization fields come from three cases. A passed organization supplies its own
        // values, with loadCachedH2GData true only for the Dxr link type; a deep-link id alone is
        // sent as external; with neither, an empty id is sent as non-external. For example, no
        // organization and id "abc" gives OrganizationID abc, IsExternal true, loadCachedH2GData
        // false.
        if (organization != null) {
            request.addParameter("OrganizationID", organization.getOrganizationID());
            request.addParameter("IsExternal", String.valueOf(organization.isExternal()));
            request.addParameter("loadCachedH2GData", Boolean.toString(organization.getOrganizationLinkType() == PEOrganizationInfo.OrganizationLinkType.Dxr.getValue()));
        }
        else if (!StringUtils.isNullOrEmpty(customReportId)){
            request.addParameter("OrganizationID", customReportId);
            request.addParameter("IsExternal", "true");
            request.addParameter("loadCachedH2GData", "false");
        }
        else {
            request.addParameter("OrganizationID", "");
            request.addParameter("IsExternal", "false");
            request.addParameter("loadCachedH2GData", "false");
        }
        request.addParameter("IsTestDetailIDEncrypted", Boolean.toString(isEncrypted));
        // These are empty strings unless encounter logging was requested.
        request.addParameter("NowEncounterCSN", csn);
        request.addParameter("NowEncounterUCI", uci);
        request.endMethod("GetTestDetailsRequest");
        request.close();
        return request.toString();
    }

    @Override
    public void onSectionTitleChanged(String title) {
        // Without an organization context no dialog appears.
        OrganizationContext orgCtx = ContextProvider.getInstance().getOrganizationContext();
        if (orgCtx == null) {
            return;
        }

        // The title is shown in a dialog for the current organization with a plain OK button.
        AlertUtil.AlertDialogFragment alertDialogFragment = AlertUtil.createForOrganization(this, orgCtx, null, title, Boolean.TRUE);
        alertDialogFragment.setOkButton(this, null);
        alertDialogFragment.show(getSupportFragmentManager(), null);
    }

    @Override
    public void onSectionHeaderTapped(View header) {
        // Taps that map to no section are ignored.
        TestResultDetailSection section = findSectionForHeader(header);
        if (section == null) {
            return;
        }

        scrollToSection(section);
    }

    @Override
    public void onTestScanLoadFailed() {
        showMessage(R.string.wp_test_results_unable_to_load_scan);
    }

    @Override
    public void onTestScanSelected(TestScan testScan) {
        // Stored for onActivityResultHandled, which writes this scan's bytes to the chosen
        // document.
        this.testScan = testScan;
    }

    @Override
    public boolean isRemoteOrganizationSupported() {
        return true;
    }

    @Override
    public boolean handleServiceFailure(WebServiceFailedException exception) {
        return false;
    }

    @Override
    public boolean shouldRetryServiceError(WebServiceFailedException exception) {
        return false;
    }

    @Override
    public void showErrorCode(int errorCode) {}

    @Override
    public void composeMessage() {
        IMessagingComponentAPI messagingComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Messages, IMessagingComponentAPI.class);
        // Messaging through the component requires the API to exist and to allow access for a
        // patient context built from the session organization, user and current patient access.
        boolean isHostEnabled = messagingComponentAPI != null
                && messagingComponentAPI.getMessagingAccess(ContextProvider.getInstance().createPatientContext(SessionState.getOrganization(), SessionState.getUser(), SessionState.getCurrentPatientAccess())) == ComponentAccessResult.ACCESS_ALLOWED;

        // The component is skipped only for an external organization without communication-center
        // access, or when the host is not enabled. For example, an external organization with
        // access and an enabled host still uses it.
        boolean shouldUseComponent = !(testResultDetail.getOrganization().isExternal() && !testResultDetail.hasAccessToCommCenter()) && isHostEnabled;
        if (shouldUseComponent) {
            HashMap<String, String> values = new HashMap<>();
            // The subject is the localized template filled with the test name; fromActivity marks
            // where the compose request came from.
            values.put("subject", String.format(getString(R.string.wp_testdetail_composesubject), testResultDetail.getName()));
            values.put("fromActivity", Integer.toString(2));

            Map<DeepLinkParam, String> extras = new HashMap<>();
            // For an external organization, its id rides along so the deep link targets the remote
            // organization.
            if (testResultDetail.getOrganization().isExternal()) {
                String orgId = testResultDetail.getOrganization().getOrganizationID();
                extras.put(DeepLinkParam.RemoteOrgId, orgId);
            }

            Set<DeepLinkOption> deepLinkOptions = new HashSet<>();
            // The deep link may switch the person context before opening the medical advice
            // feature.
            deepLinkOptions.add(DeepLinkOption.SwitchPersonContext);
            String deeplink = DeepLinkManager.buildDeepLinkUrl("epichttp://", DeepLinkFeatureIdentifier.MEDICAL_ADVICE, values);
            DeepLinkManager.openDeepLink(this, deeplink, extras, deepLinkOptions);
        } else {
            // The fallback builds a compose screen directly from the test result detail.
            Intent intent = ComposeActivity.createTestResultIntent(this, testResultDetail);
            startActivity(intent);
        }
    }

    @Override
    public void pushFragment(Fragment fragment, NavigationType type) {
        // Both navigation methods wrap the fragment in a ComponentActivity and ignore the
        // navigation type.
        Intent intent = ComponentActivity.createIntent(this, fragment);
        startActivity(intent);
    }

    @Override
    public void navigateTo(Fragment fragment, NavigationType type, Pair[] args) {
        // The pair arguments are not used.
        Intent intent = ComponentActivity.createIntent(this, fragment);
        startActivity(intent);
    }

    /**
     * Creates an intent for TestResultDetailActivity.
     *
     * @param context      The host's Context.
     * @param accountIndex The index of the Account to use.
     * @param id           The String id of the test result.
     * @return Returns an intent for TestResultDetailActivity, or null if the id is empty or the LABDETAILS check fails
     */
    public static Intent createIntent(Context context, int accountIndex, String id) {
        // An empty id or an account without the "LABDETAILS" entry yields null, so callers must
        // check the result.
        if (StringValidator.isEmpty(id)) {
            return null;
        }
        if (!SessionState.isAccountAt("LABDETAILS", accountIndex)) {
            return null;
        }
        Intent intent = new Intent(context, TestResultDetailActivity.class);
        intent.putExtra("id", id);
        return intent;
    }

    /**
     * Creates an intent for TestResultDetailActivity with an EncounterContext.
     *
     * @param context         The host's Context.
     * @param accountIndex    The index of the Account to use.
     * @param id              The String id of the test result.
     * @param encounterContext  The context of the encounter to which this test result belongs.
     * @return Returns an intent for TestResultDetailActivity.
     */
    public static Intent createIntentWithEncounter(Context context, int accountIndex, String id, EncounterContext encounterContext) {
        Intent intent = createIntent(context, accountIndex, id);
        // A null intent is returned as is. The encounter is attached only when both exist, and
        // onNoContent then uses it for the CSN, the UCI and the encounter component.
        if (intent != null && encounterContext != null) {
            intent.putExtra("encounterContext", encounterContext);
        }
        return intent;
    }

    /**
     * Creates an intent for TestResultDetailActivity, with the given origin URI.
     *
     * @param context      The host's Context.
     * @param accountIndex The index of the Account to use.
     * @param id           The String id of the test result.
     * @param origin       The String origin URI of the test result.
     * @param isWebProxy   When true, the LABDETAILS check is skipped.
     * @return             Returns an intent for TestResultDetailActivity, or null if the id is empty or the LABDETAILS check fails
     */
    public static Intent createIntentWithOverride(Context context, int accountIndex, String id, String origin, boolean isWebProxy) {
        if (StringValidator.isEmpty(id)) {
            return null;
        }
        // Web proxy callers skip the account check, and the origin is read back as overrideUri in
        // onNoContent.
        if(!isWebProxy) {
            if (!SessionState.isAccountAt("LABDETAILS", accountIndex)) {
                return null;
            }
        }
        Intent intent = new Intent(context, TestResultDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("overrideUri", origin);
        return intent;
    }

}
