/*
 * Exercises FlowsheetTasks against a stubbed, logged-in server, along with the rules in
 * FlowsheetReading, FlowsheetRow and TrackMyHealthUtils. Server tests queue a reply and call a
 * task with a callback that fills an AtomicReference. They then wait in await until either the
 * success side or the error side is set. Screen tests use openReadingsOf to build the add-readings
 * activity and fragment to reach its fragment. The parse helpers feed XML through an XmlPullParser
 * placed on the root tag.
 */
package epic.mychart.android.library.trackmyhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Parcel;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.ServerResponse;

import epic.mychart.android.library.LoggedInServerRule;
import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.Session;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Track My Health: readings fetched and saved through the flowsheet web services, and the rules on them. */
@RunWith(RobolectricTestRunner.class)
public class FlowsheetReadingsTest {
    @Rule
    public final LoggedInServerRule server = new LoggedInServerRule();

    @Test
    public void fetchReadingsSendsTheEpisodeAndParsesEachReading() throws Exception {
        // Two readings: a numeric one with a numeric ExternalSource and an abnormal flag, and a
        // string one whose source is not a number. HasMoreData says more pages remain.
        server.reply("<GetReadingsResponse><Status>Success</Status><HasMoreData>true</HasMoreData>"
                + "<NextEndInstant>2026-02-01T00:00:00Z</NextEndInstant><Readings>"
                + "<FlowsheetReading><DataType>32006</DataType><ValueType>1</ValueType><NumericValue>98.6</NumericValue>"
                + "<InstantTaken>2026-03-01T08:30:00Z</InstantTaken><ExternalSource>6</ExternalSource>"
                + "<IsAbnormal>TRUE</IsAbnormal></FlowsheetReading>"
                + "<FlowsheetReading><DataType>32105</DataType><ValueType>2</ValueType><StringValue>120/80</StringValue>"
                + "<ExternalSource>x</ExternalSource></FlowsheetReading>"
                + "</Readings></GetReadingsResponse>");
        AtomicReference<GetReadingsResponse> result = new AtomicReference<>();
        AtomicReference<Object> error = new AtomicReference<>();
        // The range runs from epoch 0 to one day later. A null error response is stored as the
        // string "null", so await can still tell that the call ended.
        FlowsheetTasks.fetchReadings("EP1", new Date(0), new Date(86400000L), new FlowsheetTasks.ReadingsCallback() {
            @Override
            public void onSuccess(GetReadingsResponse response) {
                result.set(response);
            }

            @Override
            public void onError(ServerResponse response) {
                error.set(response == null ? "null" : response);
            }
        });
        await(result, error);

        assertNull(error.get());
        // The task posts to GetReadings with the episode id in the XML body.
        assertTrue(server.path().endsWith("/Flowsheets/GetReadings"));
        assertTrue(server.body().contains("<EpisodeID>EP1</EpisodeID>"));
        GetReadingsResponse response = result.get();
        assertTrue(response.getHasMoreData());
        List<FlowsheetReading> readings = response.getReadings();
        assertEquals(2, readings.size());
        FlowsheetReading temperature = readings.get(0);
        // DataType is read as the concept id, and ValueType 1 as NUMERIC.
        assertEquals(32006, temperature.getConceptId());
        assertEquals(FlowsheetRowValueType.NUMERIC, temperature.getValueType());
        assertEquals(98.6, temperature.getNumericValue(), 1e-9);
        // ExternalSource 6 maps to HEALTH_CONNECT.
        assertEquals(FlowsheetReadingExternalSource.HEALTH_CONNECT, temperature.getExternalSource());
        // InstantTaken ends in Z, so it is read as UTC and compared as epoch milliseconds.
        assertEquals(1772353800000L, temperature.getTakenTime().getTime());
        FlowsheetReading pressure = readings.get(1);
        // A string reading formats to its StringValue unchanged.
        assertEquals("120/80", pressure.formatValue(true, 0));
        // A source that is not a number keeps the reading's unknown source.
        assertEquals(FlowsheetReadingExternalSource.UNKNOWN, pressure.getExternalSource());
    }

    @Test
    public void readingsThatTheServerDoesNotMarkSuccessfulAreAnError() throws Exception {
        // A status other than success, here Failed, must reach onError with a null response, which
        // the "null" sentinel records.
        server.reply("<GetReadingsResponse><Status>Failed</Status><Readings/></GetReadingsResponse>");
        AtomicReference<GetReadingsResponse> result = new AtomicReference<>();
        AtomicReference<Object> error = new AtomicReference<>();
        FlowsheetTasks.fetchReadings("EP1", new Date(0), new Date(1), new FlowsheetTasks.ReadingsCallback() {
            @Override
            public void onSuccess(GetReadingsResponse response) {
                result.set(response);
            }

            @Override
            public void onError(ServerResponse response) {
                error.set(response == null ? "null" : response);
            }
        });
        await(result, error);
        assertNull(result.get());
        assertEquals("null", error.get());
    }

    @Test
    public void addReadingsTellsPartialSuccessFromSuccessAndFailure() throws Exception {
        // Each row pairs a server status with the callback it must reach. The partial status is
        // spelled partial-success, in lower case with a hyphen.
        for (String[] c : new String[][]{{"partial-success", "partial"}, {"Success", "ok"}, {"Error", "error"}}) {
            server.reply("<AddReadingsResponse><Status>" + c[0] + "</Status></AddReadingsResponse>");
            AtomicReference<String> outcome = new AtomicReference<>();
            FlowsheetTasks.addReadings("<AddReadingsRequest/>", new FlowsheetTasks.AddReadingsCallback() {
                @Override
                public void onSuccess() {
                    outcome.set("ok");
                }

                @Override
                public void onPartialSuccess() {
                    outcome.set("partial");
                }

                @Override
                public void onError(ServerResponse response) {
                    outcome.set("error");
                }
            });
            // The second reference is never set, so the wait ends only when a callback records its
            // outcome.
            await(outcome, new AtomicReference<>());
            assertEquals(c[1], outcome.get());
            assertTrue(server.path().endsWith("/Flowsheets/AddReadings"));
        }
    }

    @Test
    public void aSaveTheServerTakesOnlyInPartShowsSomeReadingsWereNotSaved() throws Exception {
        // Only AddReadings gets the partial reply; openReadingsOf sets up the GetReadings reply
        // itself.
        server.replyTo("/Flowsheets/AddReadings", "<AddReadingsResponse><Status>partial-success</Status></AddReadingsResponse>");
        AddFlowsheetReadingsActivity activity = openReadingsOf("R-W");
        fragment(activity).saveReadings();
        // Waiting for a dialog or a toast lets the assertions below show which one a partial save
        // produced.
        LoggedInServerRule.idleUntil(() -> ShadowDialog.getLatestDialog() != null || ShadowToast.getLatestToast() != null);

        // A partial save shows no toast; its message appears in a dialog.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.wp_flowsheet_addreadingsaved_partial),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void deletingADateSendsItsReadingsBesideOneOfARowTheFlowsheetLacks() throws Exception {
        // R-D, a row the flowsheet lacks, comes before R-W in the readings map.
        AddFlowsheetReadingsActivity activity = openReadingsOf("R-W", "R-D");
        // The delete control carries its click listener either on itself or on its first child, so
        // the click goes to whichever has it. Confirming the dialog's positive button is what
        // sends the request.
        View delete = activity.findViewById(R.id.wp_flowsheet_delete_readings);
        (delete.hasOnClickListeners() ? delete : ((ViewGroup) delete).getChildAt(0)).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LoggedInServerRule.idleUntil(() -> server.bodyOf("AddReadings") != null);

        // Deleting sends R-W with a nil NumericValue. R-D, which has no flowsheet row, must not
        // stop R-W from being sent.
        assertTrue(server.bodyOf("AddReadings"), server.bodyOf("AddReadings").contains("<RowID>R-W</RowID><NumericValue i:nil=\"true\">"));
    }

    @Test
    public void savingADateKeepsItsReadingsBesideOneOfARowTheFlowsheetLacks() throws Exception {
        fragment(openReadingsOf("R-W", "R-D")).saveReadings();
        // Waiting for a dialog as well ends the loop if the save is refused rather than sent, so
        // the assertion then fails with the body shown.
        LoggedInServerRule.idleUntil(() -> server.bodyOf("AddReadings") != null || ShadowDialog.getLatestDialog() != null);

        // String.valueOf turns a missing body into "null", so the check fails rather than
        // throwing. The saved R-W reading keeps its value of 182.
        assertTrue(String.valueOf(server.bodyOf("AddReadings")), String.valueOf(server.bodyOf("AddReadings")).contains("<RowID>R-W</RowID><NumericValue>182"));
    }

    /** The add-readings screen of a weight flowsheet (row R-W) at the time of its readings, one for each row id given. */
    private AddFlowsheetReadingsActivity openReadingsOf(String... rowIds) throws Exception {
        // Every readings fetch the screen makes gets an empty success.
        server.replyTo("/Flowsheets/GetReadings", "<GetReadingsResponse><Status>Success</Status><Readings/></GetReadingsResponse>");
        // The session's cached readings for EP1, the flowsheet's episode, start out empty.
        Session.setFlowsheetReadings("EP1", new ArrayList<>());
        // One numeric row, R-W, is all the flowsheet has, so any other row id given becomes a
        // reading without a row.
        Flowsheet flowsheet = parse(new Flowsheet(), "<Flowsheet><EpisodeID>EP1</EpisodeID><EntryMode>1</EntryMode><EntryType>1</EntryType>"
                + "<Status>1</Status><Rows><FlowsheetRow><ID>R-W</ID><Name>Weight</Name><ValueType>1</ValueType></FlowsheetRow></Rows></Flowsheet>");
        HashMap<String, FlowsheetReading> readings = new HashMap<>();
        for (String rowId : rowIds) {
            readings.put(rowId, parse(new FlowsheetReading(), "<FlowsheetReading><RowID>" + rowId + "</RowID><ValueType>1</ValueType>"
                    + "<NumericValue>182</NumericValue><InstantTaken>2026-03-01T08:30:00Z</InstantTaken><Line>1</Line></FlowsheetReading>"));
        }
        // readings.get("R-W") must find an entry, so R-W has to be among the ids given. Its taken
        // time opens the screen at that date.
        return Robolectric.buildActivity(AddFlowsheetReadingsActivity.class, AddFlowsheetReadingsActivity.createIntent(
                RuntimeEnvironment.getApplication(), flowsheet, readings.get("R-W").getTakenTime(), readings, false)).setup().get();
    }

    /**
     * Returns the first AddFlowsheetReadingsFragment the activity holds, or null if none is
     * attached.
     */
    private static AddFlowsheetReadingsFragment fragment(AddFlowsheetReadingsActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof AddFlowsheetReadingsFragment) {
                return (AddFlowsheetReadingsFragment) f;
            }
        }
        return null;
    }

    @Test
    public void bloodPressureTypeIdsNormalizeToOneRow() {
        // Systolic and diastolic together keep the systolic row and drop the combined one.
        assertEquals(Arrays.asList(32007), sorted(TrackMyHealthUtils.normalizeTypeIds(new int[]{32007, 32008, 32105})));
        // Systolic alone is dropped; the combined row stays.
        assertEquals(Arrays.asList(32105), sorted(TrackMyHealthUtils.normalizeTypeIds(new int[]{32007, 32105})));
        // Without 32007, 32008 is dropped as well, and the repeated 32006 is kept once. Sorting
        // makes the comparison ignore output order.
        assertEquals(Arrays.asList(32001, 32006), sorted(TrackMyHealthUtils.normalizeTypeIds(new int[]{32006, 32008, 32001, 32006})));
    }

    @Test
    public void warningRangeBoundsAreExclusiveAndOnlyThoseGivenApply() throws Exception {
        // Both warning bounds are set, 70 and 140, and the root tag Row is passed to the parser as
        // the element name.
        FlowsheetRow row = parseRow("<Row><ID>R1</ID><Unit>mg/dL</Unit><WarningMaxValue>140</WarningMaxValue>"
                + "<WarningMinValue>70</WarningMinValue></Row>");
        // A value equal to a bound is in range; a value just past it, 140.5 or 69.9, is out.
        assertFalse(TrackMyHealthUtils.isValueOutOfRange(140, row));
        assertTrue(TrackMyHealthUtils.isValueOutOfRange(140.5, row));
        assertFalse(TrackMyHealthUtils.isValueOutOfRange(70, row));
        assertTrue(TrackMyHealthUtils.isValueOutOfRange(69.9, row));

        // With only a maximum, no lower limit applies, so 0 is in range while 101 is out.
        FlowsheetRow maxOnly = parseRow("<Row><WarningMaxValue>100</WarningMaxValue></Row>");
        assertFalse(TrackMyHealthUtils.isValueOutOfRange(0, maxOnly));
        assertTrue(TrackMyHealthUtils.isValueOutOfRange(101, maxOnly));
    }

    @Test
    public void aReadingPassedBetweenScreensKeepsItsOriginalTakenTime() throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader("<FlowsheetReading><ValueType>1</ValueType><InstantTaken>2026-03-01T08:30:00Z</InstantTaken>"
                + "<OriginalInstantTaken>2026-03-01T08:30:00Z</OriginalInstantTaken></FlowsheetReading>"));
        // next() moves the parser onto the root start tag, where parseXml expects to begin.
        parser.next();
        FlowsheetReading reading = new FlowsheetReading();
        reading.parseXml(parser, "FlowsheetReading");
        Parcel parcel = Parcel.obtain();
        // The parcel is rewound to position 0 before the Parcel constructor reads back what
        // writeToParcel wrote.
        reading.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals(reading.getOriginalTakenTime(), new FlowsheetReading(parcel).getOriginalTakenTime());
        parcel.recycle();
    }

    private static FlowsheetRow parseRow(String xml) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        parser.next();
        FlowsheetRow row = new FlowsheetRow();
        row.parseXml(parser, "Row");
        return row;
    }

    /**
     * Uses the root element's own name as the tag, so any IParcelable root parses the same way.
     */
    private static <T extends IParcelable> T parse(T item, String xml) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        parser.next();
        item.parseXml(parser, parser.getName());
        return item;
    }

    private static List<Integer> sorted(int[] ids) {
        // Sorts and boxes the ids so that List equality against Arrays.asList compares them in a
        // fixed order.
        Integer[] boxed = Arrays.stream(ids).sorted().boxed().toArray(Integer[]::new);
        return Arrays.asList(boxed);
    }

    private static void await(AtomicReference<?> result, AtomicReference<?> error) throws InterruptedException {
        LoggedInServerRule.idleUntil(() -> !(result.get() == null && error.get() == null));
    }
}
