/*
 * Holds the JSON reply of the share token call. Gson fills the private fields by their serialized
 * names, and the getters only read them.
 */
package com.brivitra.patientengagement.shareeverywhere;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class ShareTokenResponse {
    @SerializedName("Expiration")
    private Date _expiration;

    @SerializedName("ShareEverywhereToken")
    private String _shareEverywhereToken;

    public Date getExpiration() {
        return _expiration;
    }

    public String getShareEverywhereToken() {
        return _shareEverywhereToken;
    }
}
