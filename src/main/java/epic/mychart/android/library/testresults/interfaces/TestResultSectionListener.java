package epic.mychart.android.library.testresults.interfaces;

import android.view.View;

import epic.mychart.android.library.testresults.TestScan;

/**
 * What the sections of the test result detail screen ask of the screen that shows them.
 */
public interface TestResultSectionListener {
    /** A header's info text was tapped; show the text. */
    void onSectionTitleChanged(String title);

    /** A section header was tapped; scroll to its section. */
    void onSectionHeaderTapped(View header);

    /** A scan has neither data nor a file type to show. */
    void onTestScanLoadFailed();

    /** A scan that can't be previewed here was chosen (it may be downloaded instead). */
    void onTestScanSelected(TestScan testScan);

    /** Ask a question about this result. */
    void composeMessage();
}
