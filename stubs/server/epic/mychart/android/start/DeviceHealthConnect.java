/*
 * Stand-in for the device's Health Connect (the platform's health data service behind
 * android.health.connect.HealthConnectManager, Android 14 and later), which Robolectric does not publish:
 * a Robolectric shadow of the manager that keeps the records handed in to it (as the apps that write to
 * Health Connect, a scale's or a watch's, would) and answers the reads the app's Health Connect client
 * makes: a type's records in a time range, a changes token, and the records written since a token.
 * install() publishes the service on the device, so the platform's registry makes the manager. A job
 * test that syncs from Health Connect installs it (@Config(shadows = ...)).
 */
package epic.mychart.android.start;

import android.health.connect.HealthConnectException;
import android.health.connect.HealthConnectManager;
import android.health.connect.ReadRecordsRequest;
import android.health.connect.ReadRecordsRequestUsingFilters;
import android.health.connect.ReadRecordsResponse;
import android.health.connect.TimeInstantRangeFilter;
import android.health.connect.aidl.IHealthConnectService;
import android.health.connect.aidl.RecordsParcel;
import android.health.connect.changelog.ChangeLogTokenRequest;
import android.health.connect.changelog.ChangeLogTokenResponse;
import android.health.connect.changelog.ChangeLogsRequest;
import android.health.connect.changelog.ChangeLogsResponse;
import android.health.connect.datatypes.InstantRecord;
import android.health.connect.datatypes.IntervalRecord;
import android.health.connect.datatypes.Record;
import android.health.connect.internal.datatypes.RecordInternal;
import android.os.OutcomeReceiver;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowServiceManager;

@Implements(value = HealthConnectManager.class, minSdk = 34)
public class DeviceHealthConnect {

    /** The records written so far, the oldest write first. */
    private static final List<Record> records = new ArrayList<>();
    /** Each changes token handed out: the record types it follows and how many records were written when it was made. */
    private static final List<Object[]> tokens = new ArrayList<>();

    /** Publishes the service on the device (its binder; the calls themselves are answered here). */
    public static void install() {
        ShadowServiceManager.addBinderService("healthconnect", IHealthConnectService.class, new IHealthConnectService.Default());
    }

    /** A record written to Health Connect by another app. */
    public static synchronized void write(Record record) {
        records.add(record);
    }

    @Resetter
    public static synchronized void reset() {
        records.clear();
        tokens.clear();
    }

    @Implementation
    protected <T extends Record> void readRecords(ReadRecordsRequest<T> request, Executor executor,
            OutcomeReceiver<ReadRecordsResponse<T>, HealthConnectException> callback) {
        // Unlike the platform service, which pages results by the request's page size and sorts
        // them by time, every match here comes back in one response in write order.
        TimeInstantRangeFilter range = (TimeInstantRangeFilter) ((ReadRecordsRequestUsingFilters<T>) request).getTimeRangeFilter();
        List<T> found = new ArrayList<>();
        synchronized (DeviceHealthConnect.class) {
            for (Record record : records) {
                Instant time = time(record);
                if (request.getRecordType().isInstance(record) && (range.getStartTime() == null || !time.isBefore(range.getStartTime()))
                        && (range.getEndTime() == null || time.isBefore(range.getEndTime()))) {
                    found.add(request.getRecordType().cast(record));
                }
            }
        }
        // All in one page: no next page (-1).
        executor.execute(() -> callback.onResult(new ReadRecordsResponse<>(found, -1)));
    }

    @Implementation
    protected void getChangeLogToken(ChangeLogTokenRequest request, Executor executor,
            OutcomeReceiver<ChangeLogTokenResponse, HealthConnectException> callback) {
        String token = token(request.getRecordTypes());
        executor.execute(() -> callback.onResult(new ChangeLogTokenResponse(token)));
    }

    @Implementation
    protected void getChangeLogs(ChangeLogsRequest request, Executor executor,
            OutcomeReceiver<ChangeLogsResponse, HealthConnectException> callback) {
        List<RecordInternal<?>> changed = new ArrayList<>();
        String next;
        synchronized (DeviceHealthConnect.class) {
            Object[] since = tokens.get(Integer.parseInt(request.getToken()));
            @SuppressWarnings("unchecked")
            Set<Class<? extends Record>> types = (Set<Class<? extends Record>>) since[0];
            for (Record record : records.subList((Integer) since[1], records.size())) {
                if (types.stream().anyMatch(type -> type.isInstance(record))) {
                    changed.add(record.toRecordInternal());
                }
            }
            next = token(types);
        }
        // Deletions are never reported and there are never more pages here, whereas the platform
        // service also lists the IDs of deleted records and splits large change sets across pages.
        executor.execute(() -> callback.onResult(new ChangeLogsResponse(new RecordsParcel(changed), Collections.emptyList(), next, false)));
    }

    private static synchronized String token(Set<Class<? extends Record>> types) {
        tokens.add(new Object[] {types, records.size()});
        return String.valueOf(tokens.size() - 1);
    }

    /** When the record was taken: its instant, or the start of an interval record. */
    private static Instant time(Record record) {
        return record instanceof InstantRecord ? ((InstantRecord) record).getTime() : ((IntervalRecord) record).getStartTime();
    }
}
