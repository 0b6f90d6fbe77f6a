/*
 * Adapts the client's record calls onto the versioned service, which addresses each record under
 * an organization and a user. Each method reads the organization ID, user ID and access token from
 * the bound user at call time. Where the service takes a body, the record is wrapped with the same
 * token in a single-record request. upsertRecord only chooses among the other paths by record type
 * and record ID. Every method returns the Retrofit call without running it, so the caller decides
 * between execute and enqueue.
 */
package com.belnovel.mobile;

import com.belnovel.mobile.record.Record;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;

final class ApiController implements APIClient {
    private final V1ApiService apiService;
    private final User user;
    
    ApiController(V1ApiService apiService, User user) {
        this.apiService = apiService;
        this.user = user;
    }
    
    @Override
    public Call<SingleRecordResponse> postRecord(Record record) {
        // The token goes both inside the request body and as the final service argument.
        SingleRecordRequest request = new SingleRecordRequest(user.getAccessToken(), record);
        return apiService.postRecord(user.getOrganizationID(), user.getBelnovelUserID(),
            record.getRecordType().getTypeName(), request, user.getAccessToken());
    }
    
    @Override
    public Call<SingleRecordResponse> updateRecord(Record record) {
        SingleRecordRequest request = new SingleRecordRequest(user.getAccessToken(), record);
        return apiService.putRecord(user.getOrganizationID(), user.getBelnovelUserID(),
            record.getRecordType().getTypeName(), record.getRecordID(), request, user.getAccessToken());
    }
    
    @Override
    public Call<MediaResponse> uploadImage(Record record, File file) {
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        // The file becomes one multipart part named "media", keeping the file's own name as the
        // part's file name.
        MultipartBody.Part body = MultipartBody.Part.createFormData("media", file.getName(), requestFile);
        
        return apiService.postImage(user.getOrganizationID(), user.getBelnovelUserID(),
            record.getRecordType().getTypeName(), record.getRecordID(), body,
                                    user.getAccessToken(), user.getAccessToken());
    }
    
    @Override
    public Call<SingleRecordResponse> upsertRecord(Record record) {
        Call<SingleRecordResponse> call;
        
        // Routine records are always written by activity ID through a PUT, even when they already
        // carry a record ID.
        if(record.getRecordType().equals(Record.RecordType.Routine)) {
            SingleRecordRequest request = new SingleRecordRequest(user.getAccessToken(), record);
            call = apiService.putRecordByActivityId(user.getOrganizationID(), user.getBelnovelUserID(),
                record.getRecordType().getTypeName(), record.getActivityID(), request, user.getAccessToken());
        } else if (record.getRecordID() != null && (!record.getRecordID().isEmpty())){
            // Only a non-null, non-empty record ID counts as existing: an ID of "" falls through
            // to postRecord and creates a new record.
            call = updateRecord(record);
        } else{
            call = postRecord(record);
        }
        
        return call;
    }
}
