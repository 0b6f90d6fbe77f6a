/*
 * Runs the session jobs end to end under Robolectric against a local record server. Each test
 * starts that server with one registered user and publishes its base URL in the belnovel_api_url
 * system property, then initializes the SDK and starts a session. It submits records, waits on the
 * upload work for each one, and checks three things: what the server stored, what the session
 * listener heard, and what is still queued. JUnit makes a new instance for each test, so the
 * submitted and failed lists start empty every time.
 */
package com.belnovel.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.work.WorkInfo;

import com.google.gson.JsonObject;
import com.belnovel.mobile.record.Biometrics;
import com.belnovel.mobile.record.Diabetes;
import com.belnovel.mobile.record.Record;
import com.belnovel.mobile.record.Weight;
import com.belnovel.stub.BelnovelApiServer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The session jobs through the SDK's own classes, uploading to the stand-in record server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SdkTestApp.class)
public class SessionJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * These credentials match the only user that startServer registers, so uploads for this user
     * are accepted; recordTheServerRejectsIsDropped swaps in another token to get a rejection.
     */
    private final User user = new User("u1", "org1", "token-1");
    /**
     * Filled by the listener's didSubmitRecord and didFailToSubmitRecord callbacks; the tests
     * check their sizes and the identity of the records in them.
     */
    private final List<Record> submitted = new ArrayList<>();
    private final List<Record> failed = new ArrayList<>();
    private final Session.SessionListener listener = new Session.SessionListener() {
        @Override
        public void didSubmitRecord(Record record) {
            submitted.add(record);
        }

        @Override
        public void didFailToSubmitRecord(Record record, Error error) {
            failed.add(record);
        }
    };
    private BelnovelApiServer server;

    @Before
    public void startServer() throws Exception {
        server = BelnovelApiServer.start();
        // This is the one account the server knows, so any other token for u1 is refused.
        server.addUser("org1", "u1", "token-1");
        System.setProperty("belnovel_api_url", server.baseUrl());
    }

    @After
    public void stopServer() {
        System.clearProperty("belnovel_api_url");
        server.stop();
    }

    /**
     * Starts the SDK singleton, takes its session and attaches the collecting listener.
     * queueLeftFromEarlierRunIsSentWhenNetworkReturns writes its stored session data before
     * calling this, so that data is already on disk when initialize runs.
     */
    private Session startSdk() {
        BelnovelMobile.getInstance().initialize(app);
        Session session = Session.getInstance();
        session.setSessionListener(listener);
        return session;
    }

    private static Biometrics bloodPressure(int systolic, int diastolic) {
        Biometrics record = new Biometrics();
        record.setSystolic(new BigDecimal(systolic));
        record.setDiastolic(new BigDecimal(diastolic));
        return record;
    }

    /**
     * Scans the server's records for org1/u1 and matches their activity_id to the record's
     * getActivityID. It returns null when nothing matches, so a chained get() would then throw
     * instead of failing an assertion.
     */
    private JsonObject stored(Record record) {
        for (JsonObject stored : server.records("org1", "u1")) {
            if (stored.get("activity_id").getAsString().equals(record.getActivityID())) {
                return stored;
            }
        }
        return null;
    }

    /**
     * Returns only the state of the WorkInfo that SdkTestApp.awaitUpload gives for this record's
     * upload work.
     */
    private WorkInfo.State runUpload(Record record) throws Exception {
        return SdkTestApp.awaitUpload(app, record).getState();
    }

    @Test
    public void startsSessionAndKeepsUserForNextRun() {
        Session session = startSdk();
        final List<User> started = new ArrayList<>();
        session.addSessionConnectionListener(new Session.SessionConnectionListener() {
            @Override
            public void onSessionStarted(User u) {
                started.add(u);
            }

            @Override
            public void onSessionStopped(User u, List<Record> pending) {
            }
        });
        // The session is not valid before a user is started, so the later assertTrue can only come
        // from startSessionWithUser.
        assertFalse(Session.isValid());

        session.startSessionWithUser(user);

        assertTrue(Session.isValid());
        assertEquals(Arrays.asList(user), started);
        // A fresh serializer reads the user back from storage, which shows the user was persisted
        // and not only held in memory.
        assertEquals("u1", new SessionDataFileSerializer(app).read().getUser().getBelnovelUserID());
    }

    @Test
    public void endingSessionHandsOverPendingRecordsAndForgetsUser() throws Exception {
        Session session = startSdk();
        session.startSessionWithUser(user);
        session.submitRecord(bloodPressure(120, 80));
        // The record is submitted and flushed before endSession, so the single pending record
        // asserted below is this blood-pressure reading.
        SdkTestApp.flush();
        final List<Record> pending = new ArrayList<>();
        session.addSessionConnectionListener(new Session.SessionConnectionListener() {
            @Override
            public void onSessionStarted(User u) {
            }

            @Override
            public void onSessionStopped(User u, List<Record> records) {
                pending.addAll(records);
            }
        });

        session.endSession();

        assertEquals(1, pending.size());
        assertFalse(Session.isValid());
        // a later save must not write the user back
        session.setDataForBluetoothPeripheral(2, new ConcurrentHashMap<String, ConcurrentHashMap<String, Object>>());
        assertNull(new SessionDataFileSerializer(app).read().getUser());
    }

    @Test
    public void uploadsOneRecordAndSeveral() throws Exception {
        Session session = startSdk();
        session.startSessionWithUser(user);
        Biometrics one = bloodPressure(120, 80);
        Weight two = new Weight();
        two.setWeight(new BigDecimal("72.5"));
        Diabetes three = new Diabetes();
        three.setBloodGlucose(new BigDecimal(99));
        // One record goes through submitRecord and two through submitRecords, so both entry points
        // feed the same upload path.
        session.submitRecord(one);
        session.submitRecords(Arrays.<Record>asList(two, three));
        SdkTestApp.flush();
        SdkTestApp.networkUp(app);

        // Each record gets its own upload work, and each must finish SUCCEEDED before the server
        // counts are checked.
        for (Record record : Arrays.asList(one, two, three)) {
            assertEquals(WorkInfo.State.SUCCEEDED, runUpload(record));
        }

        assertEquals(3, server.records("org1", "u1").size());
        // The stored JSON carries systolic 120, which shows the Biometrics value reached the
        // server under that field name.
        assertEquals(120, stored(one).get("systolic").getAsInt());
        assertEquals(3, submitted.size());
        assertTrue(session.getQueuedRecords().isEmpty());
    }

    @Test
    public void recordTheServerRejectsIsDropped() throws Exception {
        Session session = startSdk();
        // The server never registered this token, so it refuses the upload.
        session.startSessionWithUser(new User("u1", "org1", "expired-token"));
        Biometrics record = bloodPressure(130, 85);
        session.submitRecord(record);
        SdkTestApp.flush();
        SdkTestApp.networkUp(app);

        // The work still ends SUCCEEDED: a refusal is final, so the record goes to
        // didFailToSubmitRecord and leaves the queue instead of being retried.
        assertEquals(WorkInfo.State.SUCCEEDED, runUpload(record));

        assertEquals(record.getIdentifier(), failed.get(0).getIdentifier());
        assertTrue(session.getQueuedRecords().isEmpty());
        assertTrue(server.records("org1", "u1").isEmpty());
    }

    @Test
    public void serverErrorLeavesRecordQueuedForRetry() throws Exception {
        Session session = startSdk();
        session.startSessionWithUser(user);
        // The server is made unavailable before the record is submitted, so the very first upload
        // attempt meets the error.
        server.setAvailable(false);
        Biometrics record = bloodPressure(110, 70);
        session.submitRecord(record);
        SdkTestApp.flush();
        SdkTestApp.networkUp(app);

        WorkInfo upload = SdkTestApp.awaitUpload(app, record);
        // ENQUEUED after one run attempt means the work asked to run again. The record stays
        // queued and the failure callback is not called, unlike the refusal case above.
        assertEquals(WorkInfo.State.ENQUEUED, upload.getState());
        assertEquals(1, upload.getRunAttemptCount());

        assertEquals(1, session.getQueuedRecords().size());
        assertTrue(failed.isEmpty());
    }

    @Test
    public void queueLeftFromEarlierRunIsSentWhenNetworkReturns() throws Exception {
        // Writes session data as an earlier run would leave it: a user plus two queued records,
        // stored before the SDK starts.
        SessionDataFileSerializer storage = new SessionDataFileSerializer(app);
        SessionData data = storage.read();
        data.setUser(user);
        Biometrics record = bloodPressure(125, 82);
        Weight weight = new Weight();
        weight.setWeight(new BigDecimal("80.5"));
        data.getRecords().addAll(Arrays.<Record>asList(record, weight));
        storage.write(data);
        Session session = startSdk();

        SdkTestApp.networkUp(app);
        // Sends a connectivity broadcast saying the network is available, then idles the main
        // looper so its receiver runs, then flushes.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
        shadowOf(Looper.getMainLooper()).idle();
        SdkTestApp.flush();

        assertEquals(WorkInfo.State.SUCCEEDED, runUpload(record));
        assertEquals(WorkInfo.State.SUCCEEDED, runUpload(weight));
        assertEquals(125, stored(record).get("systolic").getAsInt());
        assertEquals(80.5, stored(weight).get("weight").getAsDouble(), 0);
        assertTrue(session.getQueuedRecords().isEmpty());

        // A record submitted after the restored queue has drained sits in the queue until its own
        // upload succeeds. The server then holds three records: two restored and this one.
        Biometrics later = bloodPressure(118, 76);
        session.submitRecord(later);
        SdkTestApp.flush();
        assertEquals(1, session.getQueuedRecords().size());
        assertEquals(WorkInfo.State.SUCCEEDED, runUpload(later));
        assertEquals(3, server.records("org1", "u1").size());
    }
}
