/*
 * Persists session records and schedules their upload through Android WorkManager. Each record
 * gets one unique work chain named by its identifier, with a RecordWorker step and, when an image
 * file is mapped to the record, a MediaWorker step after it. Storage writes and scheduling run on
 * the background executor inside the lock shared with the parent queue. That lock keeps single and
 * batch queuing and clearing from interleaving.
 */
package com.belnovel.mobile;

import android.graphics.Bitmap;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkContinuation;
import androidx.work.WorkManager;

import com.belnovel.common.BelnovelLog;
import com.belnovel.mobile.record.Record;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

final class WorkManagerQueue extends SessionQueue {

    /**
     * Input-data key under which both workers receive the record identifier, which is all a worker
     * is handed.
     */
    final static String IDENTIFIER_KEY = "activityId";

    private final WorkManager workManager;

    WorkManagerQueue(SessionStorage sessionStorage, WorkManager workManager, Executor executor) {
        super(sessionStorage, executor);
        this.workManager = workManager;
    }

    @Override
    void clear() {
        // Stored state is cleared first, then pending work is cancelled by tag, which WorkManager
        // sets by default to the worker class name.
        super.clear();
        try {
            synchronized (lock) {
                // Blocks until the RecordWorker cancellation has completed, while the MediaWorker
                // cancellation on the next line is not waited on.
                workManager.cancelAllWorkByTag(RecordWorker.class.getName()).getResult().get();
                workManager.cancelAllWorkByTag(MediaWorker.class.getName());
            }
        } catch (ExecutionException | InterruptedException e) {
            BelnovelLog.e(e);
        }
    }

    @Override
    public void queueRecord(final Record record, final Bitmap image) {
        // Records of type None or THIRD_PARTY are dropped here without being stored, scheduled or
        // reported.
        if (record.getRecordType() != Record.RecordType.None
                && record.getRecordType() != Record.RecordType.THIRD_PARTY) {
            backgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        synchronized (lock) {
                            sessionStorage.putRecord(record);
                            // A non-null image is written to a file and the record is indexed by
                            // identifier in both the image queue and the record-to-file map.
                            if (image != null) {
                                File imageFile = sessionStorage.saveImageForRecord(record, image);
                                sessionStorage.getImageRecordQueue().put(record.getIdentifier(), record);
                                sessionStorage.getRecordImageMap().put(record.getIdentifier(), imageFile);
                            }
                            // Storage is saved before the work is enqueued because the request
                            // carries only the identifier, not the record.
                            sessionStorage.save();
                            final OneTimeWorkRequest recordRequest = new OneTimeWorkRequest.Builder(RecordWorker.class)
                                    .setConstraints(new Constraints.Builder()
                                            .setRequiredNetworkType(NetworkType.CONNECTED)
                                            .build())
                                    .setInputData(new Data.Builder()
                                            .putString(IDENTIFIER_KEY, record.getIdentifier())
                                            .build())
                                    .build();
                            // KEEP means that if unfinished unique work already exists for this
                            // identifier, the new chain is ignored, so queuing the same record
                            // twice schedules one upload.
                            WorkContinuation continuation = workManager.beginUniqueWork(record.getIdentifier(), ExistingWorkPolicy.KEEP, recordRequest);
                            // Checks the stored map rather than the image argument, so a record
                            // whose image was saved by an earlier call still gets a media step.
                            if (sessionStorage.getRecordImageMap().containsKey(record.getIdentifier())) {
                                // As a continuation, the media upload starts only after the record
                                // upload in the same chain has succeeded.
                                continuation = continuation.then(new OneTimeWorkRequest.Builder(MediaWorker.class)
                                        .setInitialDelay(0, TimeUnit.MILLISECONDS)
                                        .setConstraints(new Constraints.Builder()
                                                .setRequiredNetworkType(NetworkType.CONNECTED)
                                                .build())
                                        .setInputData(new Data.Builder()
                                                .putString(IDENTIFIER_KEY, record.getIdentifier())
                                                .build())
                                        .build());
                            }
                            continuation.enqueue();
                        }
                    } catch (Throwable throwable) {
                        BelnovelLog.e(throwable);
                        onError(record, throwable);
                    }
                }
            });
        }
    }

    @Override
    void queueRecords(final Collection<Record> records) {
        // Batch path with no image handling. Each eligible record gets only a RecordWorker chain,
        // even if an image is mapped to it.
        backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    List<WorkContinuation> continuations = new ArrayList<>();
                    // A copy, because putRecord moves each record to the end of the stored queue
                    // that process() hands in.
                    for (Record record : new ArrayList<>(records)) {
                        if (record.getRecordType() != Record.RecordType.None
                                && record.getRecordType() != Record.RecordType.THIRD_PARTY) {
                            // A failure for one record is reported and the loop continues with the
                            // rest.
                            try {
                                sessionStorage.putRecord(record);
                                final OneTimeWorkRequest recordRequest = new OneTimeWorkRequest.Builder(RecordWorker.class)
                                        .setConstraints(new Constraints.Builder()
                                                .setRequiredNetworkType(NetworkType.CONNECTED)
                                                .build())
                                        .setInputData(new Data.Builder()
                                                .putString(IDENTIFIER_KEY, record.getIdentifier())
                                                .build())
                                        .build();
                                final WorkContinuation continuation = workManager.beginUniqueWork(record.getIdentifier(), ExistingWorkPolicy.KEEP, recordRequest);
                                continuations.add(continuation);
                            } catch (Exception e) {
                                onError(record, e);
                            }
                        }
                    }
                    // One save covers every record put in the loop and happens before any chain is
                    // enqueued.
                    sessionStorage.save();
                    for (WorkContinuation continuation : continuations) {
                        continuation.enqueue();
                    }
                }
            }
        });
    }

}
