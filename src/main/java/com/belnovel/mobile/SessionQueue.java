/*
 * Base for queues that send records and their images to the server and turn each HTTP response
 * into storage cleanup and listener callbacks. Subclasses implement the queuing itself.
 * onRecordResponse and onMediaResponse interpret a response, remove the stored record or image in
 * background executor tasks guarded by lock, and report success or failure to the single
 * QueueListener. process() requeues whatever storage still holds.
 */
package com.belnovel.mobile;

import android.graphics.Bitmap;

import com.belnovel.mobile.record.Media;
import com.belnovel.mobile.record.Record;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

import retrofit2.HttpException;
import retrofit2.Response;

abstract class SessionQueue {

    private QueueListener queueListener;
    /**
     * Guards the changes to sessionStorage made from executor tasks; subclasses share it through
     * this protected field.
     */
    protected final Object lock = new Object();
    protected SessionStorage sessionStorage;
    protected Executor backgroundExecutor;

    SessionQueue(final SessionStorage sessionStorage, final Executor backgroundExecutor) {
        this.sessionStorage = sessionStorage;
        this.backgroundExecutor = backgroundExecutor;
    }

    abstract void queueRecord(Record record, Bitmap bitmap);

    abstract void queueRecords(Collection<Record> records);

    /**
     * Does nothing here; a subclass may override it.
     */
    void clear() {

    }

    QueueListener getQueueListener() {
        return queueListener;
    }

    void setQueueListener(QueueListener queueListener) {
        this.queueListener = queueListener;
    }

    /**
     * Copies the stored queue into a new list, so the caller gets a read-only snapshot that later
     * queue changes do not alter.
     */
    List<Record> getQueuedRecords() {
        return Collections.unmodifiableList(new ArrayList<>(sessionStorage.getQueuedRecords()));
    }

    /**
     * Without a listener the failure is dropped.
     */
    protected void onError(Record record, Throwable e) {
        if (getQueueListener() != null) {
            getQueueListener().onError(record, e);
        }
    }

    /**
     * Returns true when the outcome is final. For 200, the image file and its map entries are
     * removed, the returned media is attached and the listener hears of success. For 404, they are
     * also removed and onError gets an HttpException. For 503, nothing is removed, no callback
     * runs and false comes back.
     */
    protected boolean onMediaResponse(Record record, Response<MediaResponse> response) {
        // Anything below a server error is final, so the image is dropped from storage
        if (response.code() <= 499) {
            // Cleanup runs later on the executor, so the listener callbacks below can fire before
            // the file and entries are gone.
            backgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        // The file, its image-record entry and its record-image map entry are all
                        // keyed by the record's identifier, and they are removed together under
                        // lock before a single save.
                        sessionStorage.deleteFile(record.getIdentifier());
                        sessionStorage.getImageRecordQueue().remove(record.getIdentifier());
                        sessionStorage.getRecordImageMap().remove(record.getIdentifier());
                        sessionStorage.save();
                    }
                }
            });
        }
        if (response.isSuccessful()) {
            MediaResponse apiResponse = response.body();

            if (apiResponse != null && apiResponse.media != null) {
                record.setMedia(new Media[]{apiResponse.media});
            }
            if (queueListener != null) {
                queueListener.onRecordProcessed(record);
            }

            return true;
        } else {
            if (response.code() >= 400 && response.code() <= 499) {
                onError(record, new HttpException(response));
                return true;
            }
        }
        return false;
    }

    /**
     * Same rules as onMediaResponse, but a final response removes the record itself from the
     * stored queue.
     */
    protected boolean onRecordResponse(Record record, Response<SingleRecordResponse> response) {
        // Anything below a server error is final, so the record is dropped from storage
        if (response.code() <= 499) {
            backgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        sessionStorage.removeRecord(record);
                        sessionStorage.save();
                    }
                }
            });

        }
        if (response.isSuccessful()) {
            SingleRecordResponse apiResponse = response.body();

            if (apiResponse != null && apiResponse.getRecord() != null) {
                Record r = apiResponse.getRecord();
                // When the server's copy of the record has an entry waiting in the image-record
                // queue, that entry is replaced with the server's copy, so later image handling
                // sees the server's version.
                if (sessionStorage.getImageRecordQueue().containsKey(r.getIdentifier())) {
                    backgroundExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (lock) {
                                sessionStorage.getImageRecordQueue().put(r.getIdentifier(), r);
                                sessionStorage.save();
                            }
                        }
                    });
                }
                // The listener gets the record from the response body, not the one submitted. A
                // success with no record in the body returns true without any callback.
                if (getQueueListener() != null) {
                    getQueueListener().onRecordProcessed(r);
                }
            }

            return true;
        } else {
            if (response.code() >= 400 && response.code() <= 499) {
                // Failures report the record as it was submitted.
                onError(record, new HttpException(response));
                return true;
            }
        }
        return false;
    }

    /**
     * Feeds every stored record back through the subclass's queueRecords.
     */
    public void process() {
        queueRecords(sessionStorage.getQueuedRecords());
    }
}
