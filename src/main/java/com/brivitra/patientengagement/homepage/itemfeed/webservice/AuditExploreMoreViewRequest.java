/*
 * Gson request body that sends the given list of encrypted identifier strings under the
 * EncryptedCctIds key.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AuditExploreMoreViewRequest {
    @SerializedName("EncryptedCctIds")
    List<String> _encryptedCctIds;

    public AuditExploreMoreViewRequest(List<String> encryptedCctIds) {
        _encryptedCctIds = encryptedCctIds;
    }
}
