/*
 * Holds the e-visit data attached to an appointment: reason for visit and response flags. It
 * derives a display status from those flags. Values arrive from JSON through the Gson names and
 * move between components as a Parcelable, whose constructor and writeToParcel handle two strings
 * and then a five-element boolean array.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class EVisit implements Parcelable {
    public static final Creator<EVisit> CREATOR = new Creator<EVisit>() {
        @Override
        public EVisit createFromParcel(Parcel in) {
            return new EVisit(in);
        }

        @Override
        public EVisit[] newArray(int size) {
            return new EVisit[size];
        }
    };

    @com.google.gson.annotations.SerializedName("ReasonForVisitId")
    private String _reasonForVisitId;
    @com.google.gson.annotations.SerializedName("ReasonForVisit")
    private String _reasonForVisit;
    @com.google.gson.annotations.SerializedName("HasUnreadResponse")
    private boolean _hasUnreadResponse;
    @com.google.gson.annotations.SerializedName("HasResponsibleProvider")
    private boolean _hasResponsibleProvider;
    @com.google.gson.annotations.SerializedName("HasAnyResponse")
    private boolean _hasAnyResponse;
    @com.google.gson.annotations.SerializedName("HasDeletedResponse")
    private boolean _hasDeletedResponse;
    @com.google.gson.annotations.SerializedName("IsProviderInitiated")
    private boolean _isProviderInitiated;


    public EVisit() {

    }

    /**
     * Order: ID, then reason, then the booleans. The five slots follow the array order in
     * writeToParcel, which differs from the order of the field declarations.
     */
    public EVisit(Parcel in) {
        boolean[] bools = new boolean[5];
        _reasonForVisitId = in.readString();
        _reasonForVisit = in.readString();
        in.readBooleanArray(bools);
        _hasUnreadResponse = bools[0];
        _hasResponsibleProvider = bools[1];
        _hasAnyResponse = bools[2];
        _hasDeletedResponse = bools[3];
        _isProviderInitiated = bools[4];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Flags are checked in a fixed order, and the first one set decides the result. For example,
     * unread and responsible-provider both true gives NEW_MESSAGE. With no flags set,
     * appointmentCompleted chooses between SUBMITTED and NOT_YET_SUBMITTED.
     */
    public EVisitStatus getEVisitStatus(boolean appointmentCompleted) {
        if (_hasUnreadResponse) {
            return EVisitStatus.NEW_MESSAGE;
        } else if (_hasAnyResponse) {
            return EVisitStatus.READ_MESSAGE;
        } else if (_hasDeletedResponse) {
            return EVisitStatus.DELETED_RESPONSE;
        } else if (_hasResponsibleProvider) {
            return EVisitStatus.UNDER_REVIEW;
        } else if (appointmentCompleted) {
            return EVisitStatus.SUBMITTED;
        } else {
            return EVisitStatus.NOT_YET_SUBMITTED;
        }
    }

    public String getReasonForVisit() {
        return _reasonForVisit;
    }

    public String getReasonForVisitId() {
        return _reasonForVisitId;
    }

    /**
     * The primitive flag is boxed on return, so the result is never null.
     */
    public Boolean hasAnyResponse() {
        return _hasAnyResponse;
    }

    public Boolean hasDeletedResponse() {
        return _hasDeletedResponse;
    }

    public Boolean hasResponsibleProvider() {
        return _hasResponsibleProvider;
    }

    public Boolean hasUnreadResponse() {
        return _hasUnreadResponse;
    }

    public Boolean isProviderInitiated() {
        return _isProviderInitiated;
    }

    /**
     * The Boolean argument is unboxed into a primitive field, so passing null throws a
     * NullPointerException; the same applies to the other Boolean setters.
     */
    public void setHasAnyResponse(Boolean value) {
        _hasAnyResponse = value;
    }

    public void setHasDeletedResponse(Boolean value) {
        _hasDeletedResponse = value;
    }

    public void setHasResponsibleProvider(Boolean value) {
        _hasResponsibleProvider = value;
    }

    public void setHasUnreadResponse(Boolean value) {
        _hasUnreadResponse = value;
    }

    public void setIsProviderInitiated(Boolean value) {
        _isProviderInitiated = value;
    }

    public void setReasonForVisit(String value) {
        _reasonForVisit = value;
    }

    public void setReasonForVisitId(String value) {
        _reasonForVisitId = value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_reasonForVisitId);
        dest.writeString(_reasonForVisit);
        dest.writeBooleanArray(new boolean[]{
                _hasUnreadResponse,
                _hasResponsibleProvider,
                _hasAnyResponse,
                _hasDeletedResponse,
                _isProviderInitiated,
        });
    }

    @Keep
    public enum EVisitStatus {
        NOT_YET_SUBMITTED,
        SUBMITTED,
        UNDER_REVIEW,
        NEW_MESSAGE,
        READ_MESSAGE,
        DELETED_RESPONSE
    }
}
