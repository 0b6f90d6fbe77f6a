/*
 * Holds one patient's access record, filled either by Gson from the JSON keys named in the
 * SerializedName annotations or by the constructor that copies an AuthenticateResponse. Most
 * getters return their field unchanged. The two enum getters fall back to UNKNOWN through
 * ValueDefaults.firstNonNull when the field is null. getPhotoBase64 encodes the photo bytes on its
 * first call and keeps the result in an unannotated cache field. No setters exist, so values
 * change only through construction or deserialization.
 */
package com.brivitra.patientengagement.authentication.login.models;

import android.util.Base64;

import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.utilities.StringUtils;

public class PatientAccess {

    @com.google.gson.annotations.SerializedName("Status")
    private String _status;

    public String getStatus() {
        return _status;
    }

    @com.google.gson.annotations.SerializedName("HomeURL")
    private String _homeURL;

    public String getHomeURL() {
        return _homeURL;
    }

    @com.google.gson.annotations.SerializedName("Name")
    private String _name;

    public String getName() {
        return _name;
    }

    @com.google.gson.annotations.SerializedName("LegalName")
    private String _legalName;

    public String getLegalName() {
        return _legalName;
    }

    @com.google.gson.annotations.SerializedName("DisplayName")
    private String _displayName;

    public String getDisplayName() {
        return _displayName;
    }

    @com.google.gson.annotations.SerializedName("AccountID")
    private String _accountID;

    public String getAccountID() {
        return _accountID;
    }

    @com.google.gson.annotations.SerializedName("EncryptedAccountID")
    private String _encryptedAccountId;

    public String getEncryptedAccountID() {
        return _encryptedAccountId;
    }

    @com.google.gson.annotations.SerializedName("AccountIDType")
    private IAuthenticationComponentAPI.IDType _accountIDType;

    /**
     * A null AccountIDType, for example from a JSON object without that key, yields IDType.UNKNOWN
     * rather than null, so callers can switch on the result without a null check.
     */
    public IAuthenticationComponentAPI.IDType getAccountIDType() {
        return (IAuthenticationComponentAPI.IDType) ValueDefaults.firstNonNull(_accountIDType, IAuthenticationComponentAPI.IDType.UNKNOWN);
    }

    @com.google.gson.annotations.SerializedName("FeatureInformation")
    private AccessInformation _featureInformation;

    public AccessInformation getFeatureInformation() {
        return _featureInformation;
    }

    /**
     * Starts at 1, so JSON without ColorIndex keeps 1 when the no-argument constructor builds the
     * object; the response constructor replaces it.
     */
    @com.google.gson.annotations.SerializedName("ColorIndex")
    private int _colorIndex = 1;

    public int getColorIndex() {
        return _colorIndex;
    }

    @com.google.gson.annotations.SerializedName("FeatureLoadStatus")
    private IAuthenticationComponentAPI.FeatureLoadStatus _featureLoadStatus;

    public IAuthenticationComponentAPI.FeatureLoadStatus getFeatureLoadStatus() {
        // Same fallback as getAccountIDType: a null load status becomes FeatureLoadStatus.UNKNOWN.
        return (IAuthenticationComponentAPI.FeatureLoadStatus) ValueDefaults.firstNonNull(_featureLoadStatus, IAuthenticationComponentAPI.FeatureLoadStatus.UNKNOWN);
    }

    @com.google.gson.annotations.SerializedName("IsAdmitted")
    private boolean _isAdmitted;

    public boolean isAdmitted() {
        return _isAdmitted;
    }

    @com.google.gson.annotations.SerializedName("IsInED")
    private boolean _isInED;

    public boolean isInED() {
        return _isInED;
    }

    @com.google.gson.annotations.SerializedName("LaunchedForThisContext")
    private boolean _launchedForThisContext;

    public boolean isLaunchedForThisContext() {
        return _launchedForThisContext;
    }

    @com.google.gson.annotations.SerializedName("NeedsDataFromHomeDeployment")
    private boolean _needsDataFromHomeDeployment;

    public boolean isNeedsDataFromHomeDeployment() {
        return _needsDataFromHomeDeployment;
    }


    /**
     * Raw image bytes; Gson's default mapping for a byte array reads a JSON array of numbers into
     * it.
     */
    @com.google.gson.annotations.SerializedName("Photo")
    private byte[] _photo;

    public byte[] getPhoto() {
        return _photo;
    }

    /**
     * Cache for getPhotoBase64: null means not yet computed, and an empty string means there was
     * no photo on the first call.
     */
    private String _base64Photo;

    /**
     * Encodes once and reuses the string afterwards. With Base64.DEFAULT the output carries line
     * breaks, so three bytes become four characters plus a newline. A null photo caches the empty
     * string, which is then returned on every later call.
     */
    public String getPhotoBase64() {
        if (_base64Photo != null) return _base64Photo;
        if (getPhoto() != null)
            _base64Photo = Base64.encodeToString(getPhoto(), Base64.DEFAULT);
        else
            _base64Photo = "";
        return _base64Photo;
    }

    @com.google.gson.annotations.SerializedName("PhotoBlobResourceTicket")
    private String _photoBlobResourceTicket;

    public String getPhotoBlobResourceTicket() {
        return _photoBlobResourceTicket;
    }

    @com.google.gson.annotations.SerializedName("TillDate")
    private String _tillDate;

    public String getTillDate() {
        return _tillDate;
    }

    @com.google.gson.annotations.SerializedName("TillDateISO")
    private String _tillDateISO;

    public String getTillDateISO() {
        return _tillDateISO;
    }

    @com.google.gson.annotations.SerializedName("AllowedServiceAreas")
    private String[] _allowedServiceAreas;

    public String[] getAllowedServiceAreas() {
        return _allowedServiceAreas;
    }

    @com.google.gson.annotations.SerializedName("InternalPatientID")
    private String _internalPatientID;

    public String getInternalPatientID() {
        return _internalPatientID;
    }

    @com.google.gson.annotations.SerializedName("IsSelfProxy")
    private boolean _isSelfProxy;

    public boolean isSelfProxy() {
        return _isSelfProxy;
    }

    @com.google.gson.annotations.SerializedName("NowContextID")
    private String _nowContextID;

    public String getNowContextID() {
        return _nowContextID;
    }

    @com.google.gson.annotations.SerializedName("IsCareCompanionEnrolled")
    private boolean _isCareCompanionEnrolled;

    public boolean isCareCompanionEnrolled() {
        return _isCareCompanionEnrolled;
    }

    /**
     * Leaves every field at its Java default apart from ColorIndex, which starts at 1; Gson can
     * use this constructor when building instances from JSON.
     */
    public PatientAccess() {
    }

    /**
     * Copies the authentication result field by field and dereferences the response, so it must
     * not be null. LaunchedForThisContext, InternalPatientID and IsSelfProxy are not copied and
     * stay false or null. The photo cache starts empty and is derived later from the copied bytes.
     */
    public PatientAccess(AuthenticateResponse response) {
        _accountID = response.getAccountID();
        _encryptedAccountId = response.getEncryptedAccountID();
        _featureInformation = response.getFeatureInformation();
        _featureLoadStatus = response.getFeatureLoadStatus();
        _homeURL = response.getHomeUrl();
        _isAdmitted = response.isAdmitted();
        _isInED = response.isInED();
        _name = response.getName();
        _legalName = response.getLegalName();
        // These four values are fixed here whatever the response holds: no home-deployment data
        // needed, status "active", and no till dates.
        _needsDataFromHomeDeployment = false;
        _status = "active";
        _tillDate = null;
        _tillDateISO = null;
        _accountIDType = response.getAccountIDType();
        _photo = response.getPhoto();
        _photoBlobResourceTicket = response.getPhotoBlobResourceTicket();
        // Only the display name passes through StringUtils.stripHtml; the plain and legal names
        // are stored exactly as the response gives them.
        _displayName = StringUtils.stripHtml(response.getDisplayName());
        _allowedServiceAreas = response.getAllowedServiceAreas();
        _nowContextID = response.getNowContextID();
        _isCareCompanionEnrolled = response.isCareCompanionEnrolled();
        _colorIndex = response.getColorIndex();
    }
}
