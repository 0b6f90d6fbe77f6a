/*
 * Describes a provider attached to an event, decoded by Gson, and acts as the image source for
 * that provider's photo. getProviderID trims the ID so that equal IDs with stray whitespace
 * compare equal, which the appointment details' deduplication relies on. Organization data comes
 * from the first entry of the orgInfo array, with a defaults-only instance standing in when that
 * entry is unusable.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.models;

import com.brivitra.patientengagement.core.images.IProviderImageDataSource;
import com.brivitra.patientengagement.core.model.IOrganizationInfo;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;

public class InpatientEventDetailsProvider implements IProviderImageDataSource {
    @SerializedName("ProviderID")
    private
    String _ID;

    @SerializedName("Name")
    private
    String _name;

    @SerializedName("PhotoURL")
    private
    String _imageURL;

    @SerializedName("HasPhotoOnBlob")
    private
    Boolean _hasImageOnBlob;

    @SerializedName("orgInfo")
    private
    ArrayList<OrganizationInfo> _orgInfo;

    /**
     * Trimming makes "123" and " 123 " give the same ID; _ID must be non-null, since trim is
     * called on it.
     */
    @Override
    public String getProviderID() {
        return _ID.trim();
    }

    public String getName() {
        return _name;
    }

    @Override
    public String getImageURL() {
        return _imageURL;
    }

    /**
     * The boxed flag counts as false when the JSON omitted it.
     */
    @Override
    public boolean hasImageOnBlob() { return _hasImageOnBlob != null && _hasImageOnBlob; }

    @Override
    public boolean isProviderIdEncrypted() {
        return false;
    }

    /**
     * Only index 0 is considered: if it is null, a new default instance is returned even when
     * later entries exist, so callers never receive null.
     */
    @Override
    public OrganizationInfo getOrganization() {
        if (_orgInfo != null && _orgInfo.size() > 0 && _orgInfo.get(0) != null) {
            return _orgInfo.get(0);
        } else {
            return new OrganizationInfo();
        }
    }

    /**
     * Holds the provider's organization info. An empty instance is returned when none was sent, which avoids null checks
     * for callers.
     */
    private class OrganizationInfo implements  IOrganizationInfo {

        @Override
        public String getOrganizationID() {
            return _organizationID;
        }

        @Override
        public boolean isExternal() {
            return _isExternal;
        }

        @Override
        public String getOrganizationName() {
            return _organizationName;
        }

        @Override
        public String getLogoUrl() {
            return _logoUrl;
        }

        /**
         * Link type, last refresh date and payer data have no JSON fields here, so they return
         * constants: 0 or null.
         */
        @Override
        public int getOrganizationLinkType() {
            return 0;
        }

        @Override
        public int getLinkStatus() {
            return _linkStatus;
        }

        @Override
        public Date getLastRefreshDate() {
            return null;
        }

        @Override
        public String getPayerName() {
            return null;
        }

        @Override
        public byte[] getPayerLogoData() {
            return null;
        }

        /**
         * These initial values are what the fallback instance from getOrganization reports: empty
         * strings, false and 0.
         */
        @SerializedName("OrganizationID")
        private String _organizationID = "";

        @SerializedName("IsExternal")
        private Boolean _isExternal = false;

        @SerializedName("OrganizationName")
        private String _organizationName = "";

        @SerializedName("LogoUrl")
        private String _logoUrl = "";

        @SerializedName("LinkStatus")
        private int _linkStatus = 0;

    }

}
