/*
 * Holds one badge count that Gson reads from the BadgeCount field, or 0 if the field is absent.
 */
package com.brivitra.patientengagement.mychartnow.models;

import com.google.gson.annotations.SerializedName;

public class BadgeCountResponse
{
    @SerializedName("BadgeCount")
    private int _badgeCount;

    public int getBadgeCount()
    {
        return _badgeCount;
    }
}
