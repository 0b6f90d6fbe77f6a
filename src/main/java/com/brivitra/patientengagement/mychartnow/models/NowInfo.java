/*
 * Wraps the current encounter and an onboarding message read from JSON, and carries both through a
 * Parcel.
 */
package com.brivitra.patientengagement.mychartnow.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class NowInfo implements Parcelable
{
    @SerializedName("Encounter")
    private NowEncounter _encounter;
    @SerializedName("OnboardingMessage")
    private String _onboardingMessage;

    private NowInfo(Parcel in)
    {
        // The class loader is needed to recreate the NowEncounter that writeParcelable stored; a
        // null encounter comes back as null.
        _encounter = in.readParcelable(NowEncounter.class.getClassLoader());
        _onboardingMessage = in.readString();
    }

    public static final Creator<NowInfo> CREATOR = new Creator<NowInfo>()
    {
        @Override
        public NowInfo createFromParcel(Parcel in)
        {
            return new NowInfo(in);
        }

        @Override
        public NowInfo[] newArray(int size)
        {
            return new NowInfo[size];
        }
    };

    public NowEncounter getEncounter()
    {
        return _encounter;
    }

    /**
     * Returns None only when there is no encounter at all. An encounter without a context ID
     * yields null instead.
     */
    public NowContextID getContextId()
    {
        return _encounter != null ? _encounter.getNowContextId() : NowContextID.None;
    }

    public String getOnboardingMessage()
    {
        return _onboardingMessage;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeParcelable(_encounter, flags);
        dest.writeString(_onboardingMessage);
    }
}
