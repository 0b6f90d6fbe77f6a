/*
 * Retrofit interface for the record endpoints, with paths resolved against the base URL Retrofit
 * is built with. A POST creates a record under its type, two PUTs target a stored record by server
 * record id or by activity id, and a multipart POST attaches an image to a stored record. Retrofit
 * URL-encodes the path values, the converter it is given serializes each request body, and the
 * Authorization header carries whatever string the caller passes.
 */
package com.belnovel.mobile;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Version 1 of the Belnovel record API. Records live under their organization, user and record
 * type; every call names the user's access token in the Authorization header as well.
 */
interface V1ApiService {

    /**
     * No record id yet, so the server assigns one; organization o1, user u1 and type weight give
     * organizations/o1/users/u1/weight.
     */
    @POST("organizations/{organization_id}/users/{user_id}/{record_type}")
    Call<SingleRecordResponse> postRecord(@Path("organization_id") String organizationID,
                                          @Path("user_id") String userID,
                                          @Path("record_type") String recordType,
                                          @Body SingleRecordRequest request,
                                          @Header("Authorization") String accessToken);

    /**
     * Needs the record id the server returned for an earlier post.
     */
    @PUT("organizations/{organization_id}/users/{user_id}/{record_type}/{record_id}")
    Call<SingleRecordResponse> putRecord(@Path("organization_id") String organizationID,
                                         @Path("user_id") String userID,
                                         @Path("record_type") String recordType,
                                         @Path("record_id") String recordID,
                                         @Body SingleRecordRequest request,
                                         @Header("Authorization") String accessToken);

    /**
     * The literal activity segment keeps this route apart from putRecord: .../weight/activity/a7
     * here versus .../weight/a7 there. Retrofit sends the header exactly as given, so any scheme
     * prefix must already be in the string.
     */
    @PUT("organizations/{organization_id}/users/{user_id}/{record_type}/activity/{activity_id}")
    Call<SingleRecordResponse> putRecordByActivityId(@Path("organization_id") String organizationID,
                                                     @Path("user_id") String userID,
                                                     @Path("record_type") String recordType,
                                                     @Path("activity_id") String activityID,
                                                     @Body SingleRecordRequest request,
                                                     @Header("Authorization") String accessToken);

    /**
     * A multipart body has no JSON to carry the token, so it goes in the query instead.
     */
    @Multipart
    @POST("organizations/{organization_id}/users/{user_id}/{record_type}/{record_id}/media")
    Call<MediaResponse> postImage(@Path("organization_id") String organizationID,
                                  @Path("user_id") String userID,
                                  @Path("record_type") String recordType,
                                  @Path("record_id") String recordID,
                                  @Part MultipartBody.Part media,
                                  @Query("authentication_token") String authenticationToken,
                                  @Header("Authorization") String accessToken);
}
