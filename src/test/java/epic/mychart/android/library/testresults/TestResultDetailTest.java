/*
 * Tests loading and showing a test result's detail under Robolectric, plus the parsing and
 * formatting behind it. Before each test, the LoggedInServerRule is given DETAIL as its default
 * reply and logged in with the LABDETAILS service area. Screen tests launch
 * TestResultDetailActivity from an intent, wait until its content layout has children, then check
 * the request path or the views. Model tests parse XML with XmlUtil.parseSingle and pass the
 * result to TestResultFormatter, comparing section class names through names(). Other tests cover
 * component flags, reference-range text and a parcel round trip.
 */
package epic.mychart.android.library.testresults;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.testresults.detailsections.TestResultDetailSection;
import epic.mychart.android.library.utilities.XmlUtil;

import epic.mychart.android.library.LoggedInServerRule;
import org.junit.Rule;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

/** A test result's detail: loading it, its flags and reference ranges, and the sections shown. */
@RunWith(RobolectricTestRunner.class)
public class TestResultDetailTest {
    /**
     * Each component covers a different case: Low and High with a unit; a RefRange with a unit; a
     * RefRange without one; only High; and an HTML-only value. The flags are A, space-padded AA, H
     * and none. The HTML is escaped so it parses as the text of HtmlValue.
     */
    private static final String DETAIL = "<TestDetail><Name>Lipid panel</Name><Status>Final</Status>"
            + "<WarningMessage>Preliminary values</WarningMessage>"
            + "<Comments><Comment><Text>Fasting sample</Text></Comment></Comments>"
            + "<Components>"
            + "<Component><Name>LDL</Name><Value>190</Value><Unit>mg/dL</Unit><Low>0</Low><High>99</High><Flag>A</Flag></Component>"
            + "<Component><Name>Potassium</Name><Value>6.9</Value><Unit>mmol/L</Unit><RefRange>3.5 - 5.0</RefRange><Flag> AA </Flag></Component>"
            + "<Component><Name>Culture</Name><Value>None</Value><RefRange>Negative</RefRange><Flag>H</Flag></Component>"
            + "<Component><Name>Glucose</Name><Value>80</Value><Unit>mg/dL</Unit><High>200</High></Component>"
            + "<Component><Name>Report</Name><HtmlValue>&lt;b&gt;See report&lt;/b&gt;</HtmlValue></Component>"
            + "</Components></TestDetail>";

    /**
     * The rule wraps each test and is the server every activity here requests from; its path()
     * reports the request it received.
     */
    @Rule
    public final LoggedInServerRule server = new LoggedInServerRule();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // This is the reply for any request without a path-specific reply, so tests needing
        // another body register one with replyTo.
        server.reply(DETAIL);
        // The JSON fragment starts with a comma and grants the LABDETAILS service area to the
        // logged-in session.
        server.logIn(",\"AllowedServiceAreas\":[\"LABDETAILS\"]");
    }

    @Test
    public void resultScreenLoadsTheDetailAndShowsItsSections() throws Exception {
        Intent intent = TestResultDetailActivity.createIntent(context, 0, "ORD1");
        TestResultDetailActivity activity = Robolectric.buildActivity(TestResultDetailActivity.class, intent).setup().get();
        LinearLayout content = activity.findViewById(R.id.wp_testdetail_content_linearlayout);
        // The detail arrives asynchronously; asserting before the layout has children would see an
        // empty screen.
        LoggedInServerRule.idleUntil(() -> content.getChildCount() != 0);

        // The order id given to createIntent is the last segment of the request path.
        assertTrue(server.path().endsWith("/testDetail/ORD1"));
        // Disclaimer, header, comments, the component list, the HTML component and the status.
        assertEquals(6, content.getChildCount());
        // The five null arguments leave out every optional input, so the list shows which sections
        // make up the six children above.
        List<TestResultDetailSection> sections = TestResultFormatter.buildDetailSections(
                XmlUtil.parseSingle(DETAIL, "TestDetail", TestResultDetail.class), null, null, null, null, null);
        // No MEDICALADVICE security point: no message action; the HTML component gets its own section.
        assertEquals("[DisclaimerSection, HeaderSection, CommentsDetailSection, ComponentsDetailSection, "
                + "HtmlComponentDetailSection, StatusSection]", names(sections));
    }

    @Test
    public void aResultOfAnotherServerLoadsFromThatServer() throws Exception {
        // The override URL swaps /MyChart for /Linked, so a request starting with "/Linked_"
        // proves the override, not the logged-in server's URL, was used.
        Intent intent = TestResultDetailActivity.createIntentWithOverride(context, 0, "ORD3", server.url().replace("/MyChart", "/Linked"), false);
        TestResultDetailActivity activity = Robolectric.buildActivity(TestResultDetailActivity.class, intent).setup().get();
        LinearLayout content = activity.findViewById(R.id.wp_testdetail_content_linearlayout);
        LoggedInServerRule.idleUntil(() -> content.getChildCount() != 0);

        // Passing the path as the message shows the actual request on failure.
        assertTrue(server.path(), server.path().startsWith("/Linked_") && server.path().endsWith("/testDetail/ORD3"));
    }

    @Test
    public void emptyDetailSaysThereIsNoInformation() {
        // With no components, comments or status, only the header and NoInformationSection are
        // built.
        TestResultDetail detail = XmlUtil.parseSingle("<TestDetail><Name>X-ray</Name><Components/></TestDetail>",
                "TestDetail", TestResultDetail.class);
        assertEquals("[HeaderSection, NoInformationSection]",
                names(TestResultFormatter.buildDetailSections(detail, null, null, null, null, null)));
    }

    @Test
    public void aCommentWithoutTextIsLeftOut() {
        // The comment has only ViewedBy, so no comments section is built and the result matches
        // the empty detail above.
        TestResultDetail detail = XmlUtil.parseSingle("<TestDetail><Name>X-ray</Name><Comments><Comment><ViewedBy>Dr. Lee</ViewedBy>"
                + "</Comment></Comments><Components/></TestDetail>", "TestDetail", TestResultDetail.class);
        assertEquals("[HeaderSection, NoInformationSection]",
                names(TestResultFormatter.buildDetailSections(detail, null, null, null, null, null)));
    }

    @Test
    public void eachScanOpensUnderItsOwnDate() throws Exception {
        // This path-specific reply takes precedence over the default DETAIL reply for ORD2, giving
        // two scans with different dates.
        server.replyTo("/testDetail/ORD2", "<TestDetail><Name>Chest X-ray</Name><HasScans>true</HasScans><Scans>"
                + "<Scan><FileType>pdf</FileType><ScanDateTime>2026-01-05</ScanDateTime><Data>AAAA</Data></Scan>"
                + "<Scan><FileType>pdf</FileType><ScanDateTime>2026-02-07</ScanDateTime><Data>AAAA</Data></Scan>"
                + "</Scans><Components/></TestDetail>");
        Intent intent = TestResultDetailActivity.createIntent(context, 0, "ORD2");
        TestResultDetailActivity activity = Robolectric.buildActivity(TestResultDetailActivity.class, intent).setup().get();
        LinearLayout content = activity.findViewById(R.id.wp_testdetail_content_linearlayout);
        LoggedInServerRule.idleUntil(() -> content.getChildCount() != 0);

        // findViewById returns the first match in tree order, the first scan's date; clicking its
        // parent row opens that scan.
        TextView firstDate = content.findViewById(R.id.wp_testresult_scan_on);
        ((View) firstDate.getParent()).performClick();
        Intent viewer = Shadows.shadowOf(activity).getNextStartedActivity();
        // The viewer's title argument must be the date text of the row that was tapped.
        assertEquals(firstDate.getText().toString(), viewer.getBundleExtra("fragmentArguments")
                .getString("com.brivitra.patientengagement.core.pdf.PdfFragment#KEY_TITLE"));
    }

    @Test
    public void flagsAndReferenceRanges() {
        TestResultDetail detail = XmlUtil.parseSingle(DETAIL, "TestDetail", TestResultDetail.class);
        // The items keep the XML order: LDL, Potassium, Culture, Glucose, then Report.
        List<TestComponent> components = (List<TestComponent>) detail.getComponents().getItems();
        TestComponent ldl = components.get(0), potassium = components.get(1), culture = components.get(2),
                glucose = components.get(3);

        assertEquals(TestComponentFlagType.Abnormal, ldl.getFlagType());
        // A flag of " AA " still gives Panic, so surrounding spaces do not matter.
        assertEquals(TestComponentFlagType.Panic, potassium.getFlagType());
        // Only A and AA flag a value; a high marker alone does not.
        assertEquals(TestComponentFlagType.Normal, culture.getFlagType());

        // Low 0 and High 99 with unit mg/dL give "0 - 99 mg/dL"; getRangeText gives the bare
        // "0-99" without spaces or unit.
        assertEquals("0 - 99 mg/dL", ldl.formatReferenceRange(context));
        assertEquals("0-99", ldl.getRangeText());
        // A RefRange string is kept as written and followed by the unit.
        assertEquals("3.5 - 5.0 mmol/L", potassium.formatReferenceRange(context));
        // Without a unit, the RefRange text stands alone.
        assertEquals("Negative", culture.formatReferenceRange(context));
        // With only High set, the range is "200 mg/dL" with no dash or low bound.
        assertEquals("200 mg/dL", glucose.formatReferenceRange(context));

        String summary = TestResultFormatter.formatComponentSummary(context, ldl);
        assertTrue(summary, summary.contains("abnormal") && summary.contains("0 - 99 mg/dL"));
    }

    @Test
    public void aParcelledDetailKeepsItsName() {
        Parcel parcel = Parcel.obtain();
        // The write leaves the position at the end; it must be reset to 0 before createFromParcel
        // reads.
        XmlUtil.parseSingle(DETAIL, "TestDetail", TestResultDetail.class).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        TestResultDetail restored = TestResultDetail.CREATOR.createFromParcel(parcel);
        assertEquals("Lipid panel", restored.getName());
        assertEquals("Final", restored.getStatus());
        assertEquals("Preliminary values", restored.getWarningMessage());
    }

    /**
     * List.toString gives the bracketed, comma-separated form the expected strings use, for
     * example "[HeaderSection, NoInformationSection]".
     */
    private static String names(List<TestResultDetailSection> sections) {
        List<String> names = new ArrayList<>();
        for (TestResultDetailSection section : sections) {
            names.add(section.getClass().getSimpleName());
        }
        return names.toString();
    }
}
