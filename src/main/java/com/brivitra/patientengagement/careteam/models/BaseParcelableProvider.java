/*
 * Abstract base for provider models, filled from JSON through the Gson SerializedName keys and
 * passed between components as a Parcelable. Getters never return null for the name, ID, photo
 * URL, web page URL or organization; they substitute an empty string or an empty OrganizationInfo.
 * Subclasses extend both the Parcel constructor and writeToParcel, calling super first, so the
 * base fields always lead the parcel.
 */
package com.brivitra.patientengagement.careteam.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.images.IProviderImageDataSource;
import com.google.gson.annotations.SerializedName;

/**
 * The base model class for provider objects.
 */
public abstract class BaseParcelableProvider implements IProviderImageDataSource, Parcelable {
    @SerializedName("orgInfo")
    private OrganizationInfo[] _organizations;

    @SerializedName("ObjectID")
    private String _id;

    @SerializedName("Name")
    private String _name;

    @SerializedName("HasPhotoOnBlob")
    private final boolean _hasImageOnBlob;

    @SerializedName("PhotoURL")
    private final String _photoURL;

    @SerializedName("WebPageUrl")
    private final String _webPageUrl;

    /**
     * The final fields must be assigned in every constructor; these defaults apply when an object
     * is built without JSON or a parcel.
     */
    BaseParcelableProvider(){
        _hasImageOnBlob = false;
        _photoURL = null;
        _webPageUrl = null;
    }

    /**
     * Copies field references, so the copy and the source share the same organizations array.
     */
    BaseParcelableProvider(BaseParcelableProvider baseProvider){
        this._organizations = baseProvider._organizations;
        this._id = baseProvider._id;
        this._name = baseProvider._name;
        this._hasImageOnBlob = baseProvider._hasImageOnBlob;
        this._photoURL = baseProvider._photoURL;
        this._webPageUrl = baseProvider._webPageUrl;
    }

    /**
     * The read order must match writeToParcel exactly, since the parcel carries no field names.
     */
    BaseParcelableProvider(Parcel in){
        _organizations = in.createTypedArray(OrganizationInfo.CREATOR);
        _id = in.readString();
        _name = in.readString();
        _hasImageOnBlob = in.readByte() != 0;
        _photoURL = in.readString();
        _webPageUrl = in.readString();
    }

    @Override
    public OrganizationInfo getOrganization() {
        // Returns the first organization when it exists and is non-null, otherwise a fresh
        // OrganizationInfo, so callers never get null.
        if(_organizations != null && _organizations.length > 0 && _organizations[0] != null) {
            return _organizations[0];
        }
        return new OrganizationInfo();
    }

    @Override
    public String getImageURL() {
        if(_photoURL != null) {
            return _photoURL;
        }
        return "";
    }

    public String getName(){
        if(_name != null){
            return _name;
        }
        return "";
    }

    @Override
    public String getProviderID() {
        if(_id != null) {
            // Trimmed on every read, so an ID of " 123 " is returned as "123". setProviderId
            // stores its value untrimmed.
            return _id.trim();
        }
        return "";
    }

    @Override
    public boolean hasImageOnBlob() {
        return _hasImageOnBlob;
    }

    public OrganizationInfo[] getOrganizations() {
        return _organizations;
    }

    /**
     * Sets the provider organizations.
     */
    public void setOrganizations(OrganizationInfo[] organizations) {
        this._organizations = organizations;
    }

    public String getWebPageUrl() {
        if(_webPageUrl != null) {
            return _webPageUrl;
        }
        return "";
    }

    public void setProviderId(String providerId){
        this._id = providerId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The same order is read back by the Parcel constructor and continued by subclasses after
        // this.
        dest.writeTypedArray(_organizations,flags);
        dest.writeString(_id);
        dest.writeString(_name);
        dest.writeByte((byte)(_hasImageOnBlob ? 1 : 0));
        dest.writeString(_photoURL);
        dest.writeString(_webPageUrl);
    }
}
