package com.belnovel.mobile;

import android.content.Context;

import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.belnovel.common.BelnovelLog;
import com.belnovel.mobile.record.Record;

import java.io.IOException;

import retrofit2.Response;

public final class RecordWorker extends Worker {
    private final AppComponent appComponent;

    RecordWorker(Context context, WorkerParameters workerParams, AppComponent appComponent) {
        super(context, workerParams);
        this.appComponent = appComponent;
    }

    /**
     * Used when the worker is created by reflection; makes sure the SDK is initialized before the
     * component is read.
     */
    public RecordWorker(Context context, WorkerParameters params) {
        super(context, params);
        //if this has been created, the SDK should be initialized at this point, but this will init if not the case.
        BelnovelMobile.getInstance().initialize(context);
        appComponent = BelnovelMobile.getInstance().getAppComponent();
    }

    /**
     * When supplied with an activity ID that can be used to find a record to post to the api,
     * this call will send that record in a synchronous fashion, if no errors occur, or log
     * appropriate errors and do nothing if any exist in order to allow the calling call
     * to become eligible to try again.
     *
     * @return status of api call, if possible
     */
    @Override
    public Result doWork() {
        if(appComponent != null && appComponent.getUserComponent() != null){
            Data inputData = this.getInputData();
            // The record is looked up by the "activityId" input, so the enqueuing code must store
            // it under that key.
            Record r = appComponent.getAppStorage().getRecord(inputData.getString(WorkManagerQueue.IDENTIFIER_KEY));

            if (r == null) {
                BelnovelLog.w("Failed to fetch record from storage");
                return Result.failure();
            }

            try {
                Response<SingleRecordResponse> response;
                // Updated Samsung Health records go through upsert; the marker extra is removed
                // first so it is not sent with the record.
                if (r.getRecordType().equals(Record.RecordType.Routine) || (r.isSHealthRecord() && r.getExtra("shealth_is_updated") != null)){

                    r.getExtras().remove("shealth_is_updated");
                    response = appComponent.getUserComponent().getApiClient().upsertRecord(r).execute();
                } else {
                    if (r.getRecordID() != null) {
                        response = appComponent.getUserComponent().getApiClient().updateRecord(r).execute();
                    } else {
                        response = appComponent.getUserComponent().getApiClient().postRecord(r).execute();
                    }
                }

                // The session queue decides whether the response is final; false means the work is
                // scheduled again.
                if(!appComponent.getUserComponent().getSessionQueue().onRecordResponse(r, response)){
                    BelnovelLog.i("Retrying");
                    return Result.retry();
                }
                return Result.success();
            } catch (IOException e) {
                BelnovelLog.w(e.getMessage());
                BelnovelLog.i("Retrying");
                return Result.retry();
            }
        } else{
            BelnovelLog.w("Must call BelnovelMobile#initialize(context) before executing this worker");
            return Result.failure();
        }
    }
}
