/*
 * WorkManager job that uploads one queued record's image: it reads the record identifier from its
 * input data, looks up the record and its image file in app storage, calls the API client and lets
 * the user's session queue judge the response. A missing SDK, user, record or image ends the work
 * as a failure, while a rejected response or an I/O error asks WorkManager to retry.
 */
package com.belnovel.mobile;

import android.content.Context;

import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.belnovel.common.BelnovelLog;
import com.belnovel.mobile.record.Record;

import java.io.File;
import java.io.IOException;

import retrofit2.Response;

/**
 * Uploads the image of one record, chained by {@link WorkManagerQueue} after that record's upload.
 */
public final class MediaWorker extends Worker {
    private final AppComponent appComponent;

    /**
     * Used when the worker is created by reflection; makes sure the SDK is initialized before the
     * component is read.
     */
    public MediaWorker(Context context, WorkerParameters params) {
        super(context, params);
        // initialize returns at once when the SDK is already set up; in a process started only to
        // run this worker, it builds the SDK before the component is read.
        BelnovelMobile.getInstance().initialize(context);
        appComponent = BelnovelMobile.getInstance().getAppComponent();
    }

    /**
     * Finds the record and its image file by the "activityId" input and uploads the file; the
     * session queue decides from the response whether the upload is settled or retried.
     */
    @Override
    public Result doWork() {
        // Without a logged-in user there is no API client or session queue, so the job fails for
        // good instead of retrying.
        if (appComponent == null || appComponent.getUserComponent() == null) {
            BelnovelLog.w("Must call BelnovelMobile#initialize(context) before executing this worker");
            return Result.failure();
        }
        Data inputData = getInputData();
        String identifier = inputData.getString(WorkManagerQueue.IDENTIFIER_KEY);
        // Both lookups use the same identifier; a null identifier skips them and leads to the
        // failure below.
        Record record = identifier != null ? appComponent.getAppStorage().getImageRecordQueue().get(identifier) : null;
        File image = identifier != null ? appComponent.getAppStorage().getImage(identifier) : null;
        if (record == null || image == null) {
            BelnovelLog.w("Failed to fetch record image from storage");
            return Result.failure();
        }

        try {
            Response<MediaResponse> response = appComponent.getUserComponent().getApiClient().uploadImage(record, image).execute();
            // When onMediaResponse returns false, Result.retry makes WorkManager run the job again
            // later, under its backoff policy.
            if (!appComponent.getUserComponent().getSessionQueue().onMediaResponse(record, response)) {
                BelnovelLog.i("Retrying");
                return Result.retry();
            }
            return Result.success();
        } catch (IOException e) {
            // Only IOException counts as temporary here; any other exception from the call
            // propagates out of doWork.
            BelnovelLog.w(e.getMessage());
            BelnovelLog.i("Retrying");
            return Result.retry();
        }
    }
}
