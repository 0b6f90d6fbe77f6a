/*
 * Tests the Health Connect upload path end to end: building the AddExternalReadings request,
 * reading each row's result, merging row results into one sync outcome, rescheduling the sync job
 * after a server address change, and converting units to metric. Readings are grouped by a numeric
 * row id, and results come back keyed by the same id. mergeSyncResults decides both the overall
 * outcome and whether the link's last sync time moves. The unit parser finds a unit by name
 * without regard to case, and a name it does not know falls back to the row's default unit.
 */
package epic.mychart.android.library.healthlinks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import epic.mychart.android.library.trackmyhealth.FlowsheetReading;
import epic.mychart.android.library.trackmyhealth.FlowsheetReadingExternalSource;

import epic.mychart.android.library.LoggedInServerRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** Health links: readings from Health Connect uploaded for a link, the per-row results, and the unit rules. */
@RunWith(RobolectricTestRunner.class)
public class HealthDataUploadTest {
    @Rule
    public final LoggedInServerRule server = new LoggedInServerRule();

    @Test
    public void uploadSendsEachReadingForTheLinkAndReadsEachRowsResult() throws Exception {
        // The reply has results for only two of the three rows sent, and writes its status text in
        // mixed forms. Both "partial-success" and "SUCCESS" are expected to map to their enum
        // values.
        server.reply("<AddExternalReadingsResponse><Results>"
                + "<Result><DataType>32006</DataType><Status>partial-success</Status></Result>"
                + "<Result><DataType>32001</DataType><Status>SUCCESS</Status></Result>"
                + "</Results></AddExternalReadingsResponse>");
        // LinkedHashMap keeps the rows in insertion order, so the request lists them in that
        // order.
        Map<Integer, List<FlowsheetReading>> readings = new LinkedHashMap<>();
        readings.put(32006, Collections.singletonList(reading(32006, 37.5)));
        readings.put(32001, Collections.singletonList(reading(32001, 70.25)));
        readings.put(32012, Collections.singletonList(reading(32012, 5.4)));
        AtomicReference<Map<Integer, FlowsheetReadingsSyncResult>> result = new AtomicReference<>();

        ExternalAccountService.addExternalReadings(server.url(),
                "device-7", "link-3", readings, true, "32006,32001,32012", false,
                FlowsheetReadingExternalSource.HEALTH_CONNECT, result::set);
        // The upload answers through result::set, so the test idles until that callback has stored
        // the map.
        LoggedInServerRule.idleUntil(() -> result.get() != null);

        assertTrue(server.path().endsWith("/Flowsheets/AddExternalReadings"));
        // The device id is sent as a request header, not inside the XML body.
        assertEquals("device-7", server.header("X-Epic-DeviceID"));
        String body = server.body();
        assertTrue(body.contains("link-3"));
        // The value goes out as 70.25, without rounding.
        assertTrue(body.contains("<NumericValue>70.25"));
        // The external source is written into the body as the text "Health Connect".
        assertTrue(body.contains("Health Connect"));
        // Each reading has an opening and a closing NewFlowsheetReading tag, so n readings split
        // into 2n+1 pieces. With 3 readings that is 7 pieces, and integer division by 2 gives 3.
        assertEquals(3, body.split("NewFlowsheetReading>", -1).length / 2);
        Map<Integer, FlowsheetReadingsSyncResult> results = result.get();
        assertEquals(FlowsheetReadingsSyncResult.PARTIAL_SUCCESS, results.get(32006));
        assertEquals(FlowsheetReadingsSyncResult.SUCCESS, results.get(32001));
        // A row the server gives no result for failed.
        assertEquals(FlowsheetReadingsSyncResult.FAILURE, results.get(32012));
    }

    @Test
    public void anOverallStatusCoversEveryRowAndABrokenAnswerFailsThemAll() {
        List<Integer> rows = Arrays.asList(32000, 32019);
        // With no per-row Results, a top-level Status applies to every row that was asked for.
        // "Invalid-Data" maps to INVALID_DATA for both.
        Map<Integer, FlowsheetReadingsSyncResult> all = ExternalAccountService.parseSyncResults(
                "<AddExternalReadingsResponse><Status>Invalid-Data</Status></AddExternalReadingsResponse>", rows);
        assertEquals(FlowsheetReadingsSyncResult.INVALID_DATA, all.get(32000));
        assertEquals(FlowsheetReadingsSyncResult.INVALID_DATA, all.get(32019));
        // Truncated XML that cannot be parsed marks every requested row as FAILURE, rather than
        // returning an empty map.
        Map<Integer, FlowsheetReadingsSyncResult> broken = ExternalAccountService.parseSyncResults("<Add", rows);
        assertEquals(FlowsheetReadingsSyncResult.FAILURE, broken.get(32000));
        assertEquals(FlowsheetReadingsSyncResult.FAILURE, broken.get(32019));
    }

    @Test
    public void theRowResultsOfASyncMergeIntoOneOutcome() {
        // The units map stays empty in every merge below, so the outcome depends only on the row
        // results.
        Map<Integer, String> units = new LinkedHashMap<>();
        assertEquals(FlowsheetReadingsSyncResult.FAILURE, merge("link-a", units, FlowsheetReadingsSyncResult.FAILURE));
        // Nothing succeeded, so the last sync time is not moved.
        assertEquals(0L, FlowsheetSyncTask.getLastSyncTime("link-a"));
        // One success and one failure give PARTIAL_SUCCESS. Because a row succeeded, the last sync
        // time of link-b is set.
        assertEquals(FlowsheetReadingsSyncResult.PARTIAL_SUCCESS,
                merge("link-b", units, FlowsheetReadingsSyncResult.SUCCESS, FlowsheetReadingsSyncResult.FAILURE));
        assertTrue(FlowsheetSyncTask.getLastSyncTime("link-b") > 0);
        // INVALID_DATA outranks a success in another row.
        assertEquals(FlowsheetReadingsSyncResult.INVALID_DATA,
                merge("link-c", units, FlowsheetReadingsSyncResult.SUCCESS, FlowsheetReadingsSyncResult.INVALID_DATA));
        // A warning such as a timeout wins over every other row's result.
        assertEquals(FlowsheetReadingsSyncResult.TIMEOUT,
                merge("link-d", units, FlowsheetReadingsSyncResult.SUCCESS, FlowsheetReadingsSyncResult.TIMEOUT));
        // Even with a successful row, a timeout leaves the last sync time of link-d at 0.
        assertEquals(0L, FlowsheetSyncTask.getLastSyncTime("link-d"));
    }

    @Test
    public void theSyncJobFollowsItsOrganizationsNewServerAddressOnly() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // Every extra is stored under a key that starts with this scope, so the lookups below must
        // use the same prefix.
        String scope = "epic.mychart.android.library.googlefit.GoogleFitJobScheduler#";
        android.os.PersistableBundle extras = new android.os.PersistableBundle();
        extras.putString(scope + "orgid", "ORG1");
        extras.putString(scope + "serverurl", "https://old.example.org/MyChart");
        extras.putString(scope + "linkedid", "link-9");
        // A wifionly value of 0 is what gives the job NETWORK_TYPE_ANY, which is asserted below.
        extras.putInt(scope + "wifionly", 0);
        GoogleFitSyncJobManager jobs = new GoogleFitSyncJobManager(context);
        jobs.scheduleJob(extras);
        assertTrue(jobs.isScheduled());

        // ORG2 owns no scheduled job, so the job's server address stays the old one.
        GoogleFitSyncJobManager.updateServerUrlForOrg(context, "ORG2", "https://other.example.org/MyChart");
        assertEquals("https://old.example.org/MyChart", pendingJob(context).getExtras().getString(scope + "serverurl"));
        // For the job's own organization the address is replaced. pendingJob then still finds
        // exactly one job, so the update swaps the job out rather than adding a second one.
        GoogleFitSyncJobManager.updateServerUrlForOrg(context, "ORG1", "https://new.example.org/MyChart");
        android.app.job.JobInfo job = pendingJob(context);
        assertEquals("https://new.example.org/MyChart", job.getExtras().getString(scope + "serverurl"));
        // The other settings of the job stay as they were.
        assertEquals("link-9", job.getExtras().getString(scope + "linkedid"));
        assertEquals(android.app.job.JobInfo.NETWORK_TYPE_ANY, job.getNetworkType());
        // The rescheduled job still runs HealthDataSyncService.
        assertEquals(HealthDataSyncService.class.getName(), job.getService().getClassName());
    }

    /**
     * Asserts that exactly one job is pending before returning it, so a leftover or duplicate job
     * fails the test here.
     */
    private static android.app.job.JobInfo pendingJob(android.content.Context context) {
        android.app.job.JobScheduler scheduler = (android.app.job.JobScheduler) context.getSystemService(android.content.Context.JOB_SCHEDULER_SERVICE);
        assertEquals(1, scheduler.getAllPendingJobs().size());
        return scheduler.getAllPendingJobs().get(0);
    }

    /**
     * Gives the row results ids 32000, 32001 and so on, in argument order, then merges them for
     * the given link. Each test call uses its own link name, so the last sync times checked
     * afterwards do not mix between calls.
     */
    private static FlowsheetReadingsSyncResult merge(String link, Map<Integer, String> units, FlowsheetReadingsSyncResult... rowResults) {
        Map<Integer, FlowsheetReadingsSyncResult> results = new LinkedHashMap<>();
        for (int i = 0; i < rowResults.length; i++) {
            results.put(32000 + i, rowResults[i]);
        }
        return HealthDataSyncService.mergeSyncResults(results, units, link, FlowsheetReadingExternalSource.HEALTH_CONNECT);
    }

    @Test
    public void readingsAreNormalizedToMetricByRowWithEachRowsDefaultUnit() {
        // 6 feet is 6 × 0.3048 = 1.8288 metres.
        assertEquals(1.8288, HealthConnectMapper.convertToMetric(32000, 6, "Feet"), 1e-9);
        // With no unit, row 32000 assumes inches: 70 × 0.0254 = 1.778.
        assertEquals(1.778, HealthConnectMapper.convertToMetric(32000, 70, null), 1e-9);
        assertEquals(70, HealthConnectMapper.convertToMetric(32001, 70, "KG"), 1e-9);
        // The parser does not know "stone", so the row's default unit applies: 100 pounds ×
        // 0.45359237 = 45.359237.
        assertEquals(45.359237, HealthConnectMapper.convertToMetric(32001, 100, "stone"), 1e-6);
        // (98.6 − 32) × 5 / 9 = 37 gives Celsius. A value already in Celsius passes through
        // unchanged.
        assertEquals(37, HealthConnectMapper.convertToMetric(32006, 98.6, "degF"), 1e-9);
        assertEquals(37, HealthConnectMapper.convertToMetric(32006, 37, "Celsius"), 1e-9);
        // 100 mg/dL comes out near 5.55, and the 0.01 tolerance allows for rounding in the factor.
        assertEquals(5.55, HealthConnectMapper.convertToMetric(32012, 100, "mg/dL"), 0.01);
        // An empty unit name falls back to miles for row 32019: 1 mile is 1609.344 metres. In the
        // next line, 2.5 km becomes 2500 metres.
        assertEquals(1609.344, HealthConnectMapper.convertToMetric(32019, 1, ""), 1e-9);
        assertEquals(2500, HealthConnectMapper.convertToMetric(32019, 2.5, "km"), 1e-9);
        // Rows without a conversion keep the value whatever the unit.
        assertEquals(120, HealthConnectMapper.convertToMetric(32005, 120, "ft"), 1e-9);
    }

    @Test
    public void unitNamesAreMatchedWithoutCase() {
        // "KG" matches Kilogram despite its case, and "Fl Oz" matches FluidOunces with its space.
        assertEquals(HealthConnectUnit.Kilogram, HealthConnectUnit.Parser.fromSynonym("KG"));
        assertEquals(HealthConnectUnit.MilligramsPerDeciliter, HealthConnectUnit.Parser.fromSynonym("mg/dL"));
        assertEquals(HealthConnectUnit.FluidOunces, HealthConnectUnit.Parser.fromSynonym("Fl Oz"));
        // A name that is only spaces matches nothing and gives Unknown.
        assertEquals(HealthConnectUnit.Unknown, HealthConnectUnit.Parser.fromSynonym("  "));
        assertEquals(HealthConnectUnit.Unknown, HealthConnectUnit.Parser.fromSynonym("stone"));
    }

    private static FlowsheetReading reading(int row, double value) {
        // Every reading shares the same fixed timestamp, an empty string and false, so only the
        // row id and the value vary between readings.
        return new FlowsheetReading(row, 1772353800000L, value, "", false, FlowsheetReadingExternalSource.HEALTH_CONNECT);
    }
}
