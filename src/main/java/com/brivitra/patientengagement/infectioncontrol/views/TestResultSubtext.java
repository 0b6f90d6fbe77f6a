/*
 * Fills an expandable section describing a patient's test result. setResult decides whether to
 * show the given result inline with its dates and lab, or only a status line. It also wires a
 * full-details link to the callback and builds a history list of other resulted tests, one
 * HxTestStatusRow each. The history section adds an all-results button that routes a deep link to
 * test results when the patient has the LABS security point. setResult stores the status in
 * covidStatus, which bindResult and populateHistory then read, so those two depend on setResult
 * having run first.
 */
package com.brivitra.patientengagement.infectioncontrol.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption;
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.interfaces.CovidStatusCallbacks;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatus;
import com.brivitra.patientengagement.infectioncontrol.models.CovidTestResult;
import com.brivitra.patientengagement.infectioncontrol.models.CovidTestingStatus;
import com.brivitra.patientengagement.infectioncontrol.utilities.CovidStatusFormatter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This view is the expandable subtext used to show details about the most recent (or all) test result(s)
 */
public class TestResultSubtext extends LinearLayout {
    /**
     * Assigned by setResult after its null check. bindResult reads the overall testing status from
     * it, and populateHistory reads its organization as a fallback.
     */
    private CovidStatus covidStatus;
    private TextView resultsHeader;
    private TextView testSubtext;
    private LinearLayout testDetailsContainer;
    private TextView testName;
    private TextView testStatus;
    private TextView collectedLabel;
    private TextView collectedText;
    private TextView resultedLabel;
    private TextView resultedText;
    private TextView performedText;
    private LinearLayout fullDetailsLink;
    private TextView fullDetailsLinkText;
    private ImageView fullDetailsLinkIcon;
    private LinearLayout historyResults;
    private TextView historyResultsHeader;
    private LinearLayout historyResultsList;
    private TextView historyDisclaimer;
    private View disclaimerDivider;
    private LinearLayout allResultsButton;
    private ImageView allResultsButtonImage;
    private TextView allResultsButtonText;
    /**
     * The XML constructors leave this null, but populateHistory and openLabsDeepLink dereference
     * it. The three-argument constructor must be used before history is shown.
     */
    private PatientContext patientContext;
    private CovidStatusCallbacks callback;


    public TestResultSubtext(Context context, PatientContext patientContext, CovidStatusCallbacks callback) {
        super(context);
        this.patientContext = patientContext;
        this.callback = callback;
        this.initViews(context);
    }

    public TestResultSubtext(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initViews(context);
    }

    public TestResultSubtext(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initViews(context);
    }

    /**
     * initViews calls this from the constructor, so an override runs before a subclass's own
     * fields are assigned.
     */
    int getLayoutId() {
        return R.layout.covid_status_test_result_subtext;
    }

    /**
     * With hasTime, the medium date-and-time text and timeZone are put into a string resource
     * template. Without it, only the medium date is returned and timeZone is ignored.
     */
    private String formatResultDate(Date instant, boolean hasTime, String timeZone) {
        if (hasTime) {
            String date = DateUtil.formatDate(instant, DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR_HOURS_MINUTES);
            return getResources().getString(R.string.wp_infection_control_covid_test_subtext_date_time_with_timezone, date, timeZone);
        } else {
            return DateUtil.formatDate(instant, DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR);
        }
    }

    /**
     * Only looks up views. Visibility, text and listeners all come from the layout until setResult
     * changes them.
     */
    private void initViews(Context context) {
        View view = View.inflate(context, this.getLayoutId(), this);
        resultsHeader = view.findViewById(R.id.wp_covid_status_results_header);
        testSubtext = view.findViewById(R.id.wp_covid_status_test_subtext);
        testDetailsContainer = view.findViewById(R.id.wp_covid_status_test_details_container);
        testName = view.findViewById(R.id.wp_covid_status_test_subtext_name);
        testStatus = view.findViewById(R.id.wp_covid_status_test_subtext_status);
        collectedLabel = view.findViewById(R.id.wp_covid_status_test_subtext_collected_label);
        collectedText = view.findViewById(R.id.wp_covid_status_test_subtext_collected);
        resultedLabel = view.findViewById(R.id.wp_covid_status_test_subtext_resulted_label);
        resultedText = view.findViewById(R.id.wp_covid_status_test_subtext_resulted);
        performedText = view.findViewById(R.id.wp_covid_status_test_subtext_performed);
        fullDetailsLink = view.findViewById(R.id.wp_covid_status_view_full_test_details_link);
        fullDetailsLinkText = view.findViewById(R.id.wp_covid_status_view_full_test_details_link_text);
        fullDetailsLinkIcon = view.findViewById(R.id.wp_covid_status_view_full_test_details_link_icon);
        historyResults = view.findViewById(R.id.wp_covid_status_hx_results);
        historyResultsHeader = view.findViewById(R.id.wp_covid_status_hx_results_header);
        historyResultsList = view.findViewById(R.id.wp_covid_status_hx_results_list);
        historyDisclaimer = view.findViewById(R.id.wp_covid_status_hx_results_disclaimer);
        disclaimerDivider = view.findViewById(R.id.wp_covid_status_disclaimer_divider);
        allResultsButton = view.findViewById(R.id.wp_covid_status_all_results_button);
        allResultsButtonImage = view.findViewById(R.id.wp_covid_status_all_results_button_image);
        allResultsButtonText = view.findViewById(R.id.wp_covid_status_all_results_button_text);
    }

    /**
     * Both click paths send the chosen result to the same callback. When callback is null the
     * details link is hidden, and history rows do nothing when tapped.
     */
    private void onFullDetailsClicked(CovidTestResult testResult, View view) {
        callback.onTestResultSelected(testResult);
    }

    private void onHistoryResultClicked(CovidTestResult testResult, View view) {
        if (callback != null) {
            callback.onTestResultSelected(testResult);
        }
    }

    /**
     * A null API makes the tap do nothing. The parameter map is empty when there is no patient,
     * and the SwitchPersonContext option is always requested.
     */
    private void openLabsDeepLink(IDeepLinkComponentAPI deepLinkComponentAPI, View view) {
        if (deepLinkComponentAPI != null) {
            String urlStr = deepLinkComponentAPI.createDeepLink(DeepLinkFeatureIdentifier.TEST_RESULTS2, null).getUrl();
            Map<DeepLinkParam, String> paramMap = new HashMap<>();

            if (patientContext.getPatient() != null) {
                paramMap.put(DeepLinkParam.WprId, patientContext.getPatient().getWPRID());
            }
            Set<DeepLinkOption> optionSet = new HashSet<>();
            optionSet.add(DeepLinkOption.SwitchPersonContext);
            deepLinkComponentAPI.routeDeepLink(getContext(), urlStr, paramMap, optionSet);
        }
    }

    /**
     * In history, don't show the header if we're only showing non-resulted tests
     */
    private boolean hasResultedItem(List<CovidTestResult> historyResults) {
        // Stops at the first resulted entry. An empty list returns false, and each entry's
        // getStatus() must be non-null.
        for (CovidTestResult result : historyResults) {
            if (result.getStatus().isResulted()) {
                return true;
            }
        }

        return false;
    }

    /**
     * The status line comes from the overall testing status in covidStatus, not from this result's
     * own status.
     */
    private void bindResult(CovidTestResult testResult, String communityName) {
        testName.setText(testResult.getDisplayName());
        testStatus.setText(CovidStatusFormatter.getTestingStatusText(getContext(), covidStatus.getTestingStatus()));

        String resultingName = communityName;

        // A non-blank resulting lab name on the result takes precedence over the communityName
        // passed in.
        if (!StringUtils.isBlank(testResult.getResultingLabName())) {
            resultingName = testResult.getResultingLabName();
        }
        performedText.setText(resultingName);

        // A missing instant hides both the label and the value, so there is no empty "collected"
        // or "resulted" line.
        if (testResult.getCollectInstant() != null) {
            collectedText.setText(formatResultDate(testResult.getCollectInstant(),
                    testResult.hasCollectTime(),
                    testResult.getCollectTimeZone()));
        } else {
            collectedLabel.setVisibility(GONE);
            collectedText.setVisibility(GONE);
        }
        if (testResult.getResultingInstant() != null) {
            resultedText.setText(formatResultDate(testResult.getResultingInstant(),
                    testResult.hasResultingTime(),
                    testResult.getResultingTimeZone()));
        } else {
            resultedLabel.setVisibility(GONE);
            resultedText.setVisibility(GONE);
        }
    }

    /**
     * True only when every condition holds: the result and the status are both resulted, the
     * latest result is de-emphasized, and the row is H2G.
     */
    public static boolean shouldShowResult(CovidTestResult testResult,
                                           CovidTestingStatus testingStatus,
                                           CovidStatus covidStatus,
                                           boolean isH2G) {
        // setResult's inline condition requires the latest result not to be de-emphasized, while
        // this one requires that it is. So for the same status, the two are never both true.
        boolean shouldShow = testResult.isResulted();
        shouldShow = shouldShow && testingStatus.isResulted();
        shouldShow = shouldShow && covidStatus.shouldDeEmphasizeMostRecentResult();
        shouldShow = shouldShow && isH2G;

        return shouldShow;
    }

    /**
     * Only resulted entries become rows, and any other entries are skipped. showDisclaimer comes
     * from status.hasMoreResults().
     */
    private void populateHistory(List<CovidTestResult> historyResults, boolean showDisclaimer) {
        if (!historyResults.isEmpty() &&
                hasResultedItem(historyResults)) {
            // Fetched once before the loop and captured by the button's listener. It may be null,
            // and openLabsDeepLink handles that case.
            IDeepLinkComponentAPI deepLinkAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
            for (CovidTestResult result : historyResults) {
                if (result.getStatus().isResulted()) {
                    HxTestStatusRow hxRow = new HxTestStatusRow(getContext());
                    hxRow.bindTestResult(result);
                    // A result without its own organization falls back to the status's
                    // organization, so the row's external-data icon still reflects where the data
                    // came from.
                    hxRow.setOrg(result.getOrganizationInfo() != null ? result.getOrganizationInfo() : covidStatus.getOrganizationInfo());

                    hxRow.setOnClickListener(view -> this.onHistoryResultClicked(result, view));

                    historyResultsList.addView(hxRow);
                }
            }
            if (!showDisclaimer) {
                historyDisclaimer.setVisibility(GONE);
                disclaimerDivider.setVisibility(GONE);
            }
            // The button and its divider stay visible only for a patient with the LABS security
            // point. Otherwise both are hidden, so no divider is left above an empty space.
            if (patientContext.getPatient() != null && patientContext.getPatient().hasSecurityPoint("LABS")) {
                allResultsButton.setOnClickListener(view -> openLabsDeepLink(deepLinkAPI, view));
            } else {
                allResultsButton.setVisibility(GONE);
                disclaimerDivider.setVisibility(GONE);
            }
        } else {
            // The this prefix is needed because the parameter of the same name hides the container
            // field.
            this.historyResults.setVisibility(GONE);
        }
    }

    /**
     * Set the result to be viewed directly in this subtext section. If there is an older, more relevant result
     * than the result in the testingStatus, we display only the status text, and populate the history section.
     *
     * @param result           The result to show, or null if we don't have a resulted test. Should be resulted,
     *                         or else the status subtext will be shown.
     * @param testingStatus    The current testing status for the patient
     * @param statusSubtext    The text shown when the result details are not displayed
     * @param status           The CovidStatus, which determines if the most recent or all results should be shown
     * @param communityName    The guess at the provenance of the results based on the PatientContext
     * @param theme            The theme that is being applied
     * @param isH2G Hides the details link and the history section when true
     */
    public void setResult(CovidTestResult result,
                          CovidTestingStatus testingStatus,
                          String statusSubtext,
                          CovidStatus status,
                          String communityName,
                          IPETheme theme,
                          boolean isH2G) {
        // A null result hides the whole subtext and exits before covidStatus or any color is set.
        // theme must be non-null, since it is dereferenced just below.
        if (result == null) {
            this.setVisibility(GONE);
            return;
        }
        covidStatus = status;
        int tintColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);
        resultsHeader.setTextColor(tintColor);
        historyResultsHeader.setTextColor(tintColor);
        int linkColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.LINK_COLOR);
        allResultsButtonText.setTextColor(linkColor);
        allResultsButtonImage.setColorFilter(linkColor);
        // This does not check result.isResulted(). It still decides the details link and whether
        // the result is removed from history when the branch below shows only the status text.
        boolean shouldShowResult = testingStatus.isResulted() && !status.shouldDeEmphasizeMostRecentResult();
        // Trace: with result and testing status both resulted and no de-emphasis, the details are
        // bound and the status line is hidden. With de-emphasis, the details and header are
        // hidden, and the result stays in the history list.
        if (result.isResulted() && testingStatus.isResulted()) {
            testSubtext.setVisibility(GONE);
            if (shouldShowResult) {
                this.bindResult(result, communityName);
            } else {
                // Hide the test details when the most recent result is de-emphasized
                testDetailsContainer.setVisibility(GONE);
                resultsHeader.setVisibility(GONE);
            }
        } else {
            this.testSubtext.setText(statusSubtext);
            testDetailsContainer.setVisibility(GONE);
            // When the testing status is resulted but this result is not, the header stays and
            // only the status text is shown under it.
            if (!testingStatus.isResulted()) {
                resultsHeader.setVisibility(GONE);
            }
        }


        // The details link needs a callback, a row that is not H2G, and a result shown inline.
        if (isH2G || this.callback == null || !shouldShowResult) {
            fullDetailsLink.setVisibility(GONE);
        } else {
            fullDetailsLinkText.setTextColor(linkColor);
            fullDetailsLinkIcon.setColorFilter(linkColor);
            fullDetailsLink.setOnClickListener(view -> onFullDetailsClicked(result, view));
        }

        // Copying into a new list means that removing the inline result does not change the list
        // returned by the status.
        List<CovidTestResult> historyResults = new ArrayList<>(status.getSupportingTestResults());
        // If we've bound the resulted test, remove it
        if (shouldShowResult) {
            // List.remove(Object) uses equals and removes only the first match, so the result is
            // not listed both inline and in history.
            historyResults.remove(result);
        }

        // The history section needs at least one remaining entry and a row that is not H2G.
        // populateHistory can still hide it if none of the remaining entries is resulted.
        if (historyResults.size() > 0 && !isH2G) {
            populateHistory(historyResults, status.hasMoreResults());
        } else {
            this.historyResults.setVisibility(GONE);
        }
    }
}
