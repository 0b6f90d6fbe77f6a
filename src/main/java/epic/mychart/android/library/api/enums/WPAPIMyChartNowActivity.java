/*
 * Names the MyChart Now activities that a host app can refer to.
 */
package epic.mychart.android.library.api.enums;

/**
 * An activity offered by MyChart Now.
 */
public enum WPAPIMyChartNowActivity {
    CARE_TEAM,
    EDUCATION,
    MEDICATIONS,
    QUESTIONNAIRES,
    TEST_RESULTS,
    DOCUMENT_CENTER
}
