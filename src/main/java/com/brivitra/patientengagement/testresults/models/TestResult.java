/*
 * Represents one test result entry, filled by Gson from the serialized field names or rebuilt from
 * a parcel, and also supplies provider photo data through the IProviderImageDataSource methods.
 * Only the read flag can change after construction, through setRead. The private Parcel
 * constructor and writeToParcel must keep the same field order, which differs from the declaration
 * order, and booleans travel as "TRUE"/"FALSE" strings. The nested ResultType enum maps numeric
 * result type codes from JSON to constants and picks an unread indicator style for each.
 */
package com.brivitra.patientengagement.testresults.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.images.IProviderImageDataSource;
import com.brivitra.patientengagement.core.model.AdjustedLocalDate;
import com.brivitra.patientengagement.core.ui.UnreadIndicatorView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * A single test result entry.
 */
public class TestResult implements IProviderImageDataSource, Parcelable {

    @SerializedName("ObjectID")
    private final String _objectId;

    @SerializedName("Name")
    private final String _name;

    @SerializedName("DAT")
    private final String _dat;

    @SerializedName("OrderedBy")
    private final String _orderedBy;

    @SerializedName("Status")
    private final String _status;

    /**
     * Not final because setRead changes it after construction.
     */
    @SerializedName("Read")
    private boolean _read;

    /**
     * Not final because the Parcel constructor leaves it unassigned, and so null, when the parcel
     * holds an empty date string.
     */
    @SerializedName("ResultDate")
    private AdjustedLocalDate _resultDate;

    @SerializedName("IsAbnormal")
    private final boolean _isAbnormal;

    /**
     * Starts as UNKNOWN, but both constructors overwrite it with the value they are given.
     */
    @SerializedName("ResultType")
    private ResultType _resultType = ResultType.UNKNOWN;

    @SerializedName("IsResultTimeNull")
    private final boolean _isResultTimeNull;

    @SerializedName("PreviewBody")
    private final String _previewBody;

    @SerializedName("PreviewProviderPhotoURL")
    private final String _previewProviderPhotoURL;

    /**
     * A boxed Boolean, so it can hold null; hasImageOnBlob treats null as false.
     */
    @SerializedName("HasPreviewProviderPhotoOnBlob")
    private final Boolean _hasPreviewProviderPhotoOnBlob;

    @SerializedName("PreviewName")
    private final String _previewName;

    @SerializedName("PreviewProviderID")
    private final String _previewProviderId;

    @SerializedName("Organization")
    private final OrganizationInfo _organization;

    @SerializedName("HideDetails")
    private final boolean _hideDetails;

    /**
     * read, isAbnormal, isResultTimeNull and hideDetails are unboxed into primitive fields, and
     * resultDate is always wrapped in a new AdjustedLocalDate, so _resultDate is never null after
     * this constructor.
     */
    public TestResult(String objectId, String name, String dat, String orderedBy, String status, Boolean read, Date resultDate, Boolean isAbnormal, ResultType resultType, Boolean isResultTimeNull, String previewBody, String previewProviderPhotoURL, Boolean hasPreviewProviderPhotoOnBlob, String previewName, String previewProviderId, OrganizationInfo organization, Boolean hideDetails) {
        _objectId = objectId;
        _name = name;
        _dat = dat;
        _orderedBy = orderedBy;
        _status = status;
        _read = read;
        _resultDate = new AdjustedLocalDate(resultDate);
        _isAbnormal = isAbnormal;
        _resultType = resultType;
        _isResultTimeNull = isResultTimeNull;
        _previewBody = previewBody;
        _previewProviderPhotoURL = previewProviderPhotoURL;
        _hasPreviewProviderPhotoOnBlob = hasPreviewProviderPhotoOnBlob;
        _previewName = previewName;
        _previewProviderId = previewProviderId;
        _organization = organization;
        _hideDetails = hideDetails;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; moving one read shifts every
     * later value into the wrong field.
     */
    private TestResult(Parcel in) {
        _objectId = in.readString();
        _name = in.readString();
        _dat = in.readString();
        _orderedBy = in.readString();
        _status = in.readString();
        // Any string other than exactly "TRUE" reads back as false.
        _isAbnormal = "TRUE".equals(in.readString());
        // The enum was written with writeSerializable, so it is read back the same way and cast.
        _resultType =(ResultType)in.readSerializable();
        _isResultTimeNull = "TRUE".equals(in.readString());
        _read = "TRUE".equals(in.readString());
        // The boxed field always comes back as a non-null Boolean from this path.
        _hasPreviewProviderPhotoOnBlob = "TRUE".equals(in.readString());
        _hideDetails = "TRUE".equals(in.readString());
        String resultDate = in.readString();
        // An empty string stands for a missing date and leaves _resultDate null; otherwise the
        // text is the millisecond value, e.g. "1000" becomes one second after the epoch.
        if (!StringUtils.isBlank(resultDate)) {
            _resultDate = new AdjustedLocalDate(Long.parseLong(resultDate));
        }
        _previewBody = in.readString();
        _previewName = in.readString();
        _previewProviderPhotoURL = in.readString();
        _previewProviderId = in.readString();
        _organization = in.readParcelable(OrganizationInfo.class.getClassLoader());
    }

    /**
     * HideDetails
     * Tracks whether the entry details are intended to be hidden.
     */
    public boolean getHideDetails() {
        return _hideDetails;
    }

    /**
     * IsAbnormal
     * Returns whether this test/entry is abnormal.
     */
    public Boolean getIsAbnormal() {
        return _isAbnormal;
    }

    /**
     * ObjectID
     * Returns the object id of the test/entry.
     */
    public String getObjectId() {
        return _objectId;
    }

    /**
     * OrderedBy
     * Returns the provider's name whom ordered this lab/entry.
     */
    public String getOrderedBy() {
        return _orderedBy;
    }

    /**
     * Organization
     * Contains info about the organization to which this lab (or notes) belongs.
     */
    @Override
    public OrganizationInfo getOrganization() {
        return _organization;
    }

    /**
     * PreviewBody
     * Returns the body description of the test/entry.
     */
    public String getPreviewBody() {
        return _previewBody;
    }

    /**
     * PreviewName
     * Returns the preview name of the test/entry.
     */
    public String getPreviewName() {
        return _previewName;
    }

    /**
     * PreviewProviderPhotoURL
     * Returns the provider's photo URL to display.
     */
    @Override
    public String getImageURL() {
        return _previewProviderPhotoURL;
    }

    /**
     * Name
     * Returns the test/entry's name.
     */
    public String getName() {
        return _name;
    }

    /**
     * PreviewProviderID
     * Returns the provider's ID. Passed to the image url fetcher.
     */
    @Override
    public String getProviderID() {
        return _previewProviderId;
    }

    /**
     * ResultDate
     * Returns the result date.
     */
    public Date getResultDate() {
        // Returns the AdjustedLocalDate as a plain Date; it is null for an entry rebuilt from a
        // parcel that carried no date.
        return _resultDate;
    }

    /**
     * hasImageOnBlob
     * Returns whether the provider's image is on blob vs not.
     */
    @Override
    public boolean hasImageOnBlob() {
        // A null flag counts as false, so the image counts as on blob only when the value is
        // explicitly true.
        return _hasPreviewProviderPhotoOnBlob != null && _hasPreviewProviderPhotoOnBlob;
    }

    /**
     * IsProviderIdEncrypted
     * Returns whether the provider's id is encrypted or not.
     */
    @Override
    public boolean isProviderIdEncrypted() {
        // Fixed at false; no field records whether the provider ID is encrypted.
        return false;
    }

    /**
     * ResultType
     * Returns the kind of this result.
     */
    public ResultType getResultType() {
        return _resultType;
    }

    /**
     * Read
     * Returns whether the test/entry has been read by the patient.
     */
    public Boolean getRead() {
        return _read;
    }
    /**
     * setRead
     * Marks the test/entry as read or unread.
     */
    public void setRead(boolean read) {
        // The only mutator on this class; the new value is carried along by writeToParcel.
        this._read = read;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(_objectId);
        parcel.writeString(_name);
        parcel.writeString(_dat);
        parcel.writeString(_orderedBy);
        parcel.writeString(_status);
        parcel.writeString(!_isAbnormal ? "FALSE" : "TRUE");
        // Written as a Serializable so the Parcel constructor can read the enum constant back
        // directly.
        parcel.writeSerializable(_resultType);
        parcel.writeString(!_isResultTimeNull ? "FALSE" : "TRUE");
        parcel.writeString(!_read ? "FALSE" : "TRUE");
        parcel.writeString(!_hasPreviewProviderPhotoOnBlob ? "FALSE" : "TRUE");
        parcel.writeString(!_hideDetails ? "FALSE" : "TRUE");
        // The date becomes its millisecond value as decimal text, e.g. 1000 gives "1000", and null
        // becomes "", which the reader treats as no date.
        String resultDate = (_resultDate == null) ? "" : (_resultDate.getTime() + "");
        parcel.writeString(resultDate);
        parcel.writeString(_previewBody);
        parcel.writeString(_previewName);
        parcel.writeString(_previewProviderPhotoURL);
        parcel.writeString(_previewProviderId);
        // Written last, matching the final read in the Parcel constructor; the organization adds
        // its own fields in its own order.
        parcel.writeParcelable(_organization, i);
    }

    /**
     * Used by Android and by TestResultListResponse's createTypedArray to rebuild entries from a
     * parcel.
     */
    public static final Creator<TestResult> CREATOR = new Creator<TestResult>() {
        @Override
        public TestResult createFromParcel(Parcel in) {
            return new TestResult(in);
        }

        @Override
        public TestResult[] newArray(int size) {
            return new TestResult[size];
        }
    };

    /**
     * The kind of a test result, used to pick its unread indicator style.
     */
    public enum ResultType {
        /**
         * The serialized names are the numeric codes found in JSON, so "2" maps to IMAGING.
         */
        @SerializedName("0") UNKNOWN,
        @SerializedName("1") LAB,
        @SerializedName("2") IMAGING,
        @SerializedName("3") PROCEDURE,
        @SerializedName("4") OTHER;

        /**
         * IMAGING, PROCEDURE and OTHER each get their own style; LAB and UNKNOWN share LAB_RESULT.
         */
        public UnreadIndicatorView.UnreadIndicatorStyle getUnreadIndicatorStyle() {
            switch (this) {
                case IMAGING:
                    return UnreadIndicatorView.UnreadIndicatorStyle.IMAGING_RESULT;
                case PROCEDURE:
                    return UnreadIndicatorView.UnreadIndicatorStyle.PROCEDURE_RESULT;
                case OTHER:
                    return UnreadIndicatorView.UnreadIndicatorStyle.OTHER_RESULT;
                // The default label falls through into LAB, so any constant not listed above, such
                // as UNKNOWN, gets the lab style.
                default:
                case LAB:
                    return UnreadIndicatorView.UnreadIndicatorStyle.LAB_RESULT;
            }
        }
    }
}
