/*
 * Declares the record calls made for the bound user as Retrofit calls that the caller executes or
 * enqueues; upsertRecord chooses between the update and post paths.
 */
package com.belnovel.mobile;

import com.belnovel.mobile.record.Record;

import java.io.File;

import retrofit2.Call;

/**
 * Server calls for the bound user's records.
 */
interface APIClient {

    Call<SingleRecordResponse> postRecord(Record record);

    Call<SingleRecordResponse> updateRecord(Record record);

    Call<MediaResponse> uploadImage(Record record, File file);

    /**
     * Updates the record when it has a server id (routines by activity id), otherwise posts it.
     */
    Call<SingleRecordResponse> upsertRecord(Record record);
}
