/*
 * Immutable holder of the user id, organization id and access token, mapped to snake_case JSON
 * keys for Gson and Java-serializable so it can be kept in SessionData.
 */
package com.belnovel.mobile;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * <p>The Belnovel user records are submitted for, within an organization, with the access token
 * the organization issued for that user.</p>
 */
public class User implements Serializable {

    private static final long serialVersionUID = 1L;

    @Expose @SerializedName("belnovel_user_id")
    private String belnovelUserID;
    @Expose @SerializedName("organization_id")
    private String organizationID;
    @Expose @SerializedName("access_token")
    private String accessToken;

    public User(String belnovelUserID, String organizationID, String accessToken) {
        this.belnovelUserID = belnovelUserID;
        this.organizationID = organizationID;
        this.accessToken = accessToken;
    }

    public String getBelnovelUserID() {
        return belnovelUserID;
    }

    public String getOrganizationID() {
        return organizationID;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Leaves out the access token, since this is logged.
     */
    @Override
    public String toString() {
        return "User{belnovelUserID='" + belnovelUserID + "', organizationID='" + organizationID + "'}";
    }
}
