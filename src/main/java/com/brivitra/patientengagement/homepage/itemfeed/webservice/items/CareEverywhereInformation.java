package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.brivitra.patientengagement.core.model.IOrganizationInfo;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Describes an external organization, so isExternal is always true. Link status, link type and
 * refresh date are fixed at 0, 0 and null.
 */
public class CareEverywhereInformation implements IOrganizationInfo {
    @SerializedName("OrganizationId")
    public String _organizationId;

    @SerializedName("OrganizationName")
    public String _organizationName;

    @SerializedName("OrganizationLogo")
    public String _organizationLogoUrl;

    @SerializedName("IsPayerOnly")
    public boolean _isPayerOnly;

    @SerializedName("PayerCvgLogoData")
    public byte[] _payerCvgLogoData;

    @SerializedName("PayerCvgName")
    public String _payerCvgName;

    @Override
    public boolean isExternal() {
        return true;
    }

    @Override
    public String getOrganizationName() {
        return _organizationName;
    }

    @Override
    public String getOrganizationID() {
        return _organizationId;
    }

    @Override
    public int getLinkStatus() {
        return 0;
    }

    @Override
    public int getOrganizationLinkType() {
        return 0;
    }

    @Override
    public Date getLastRefreshDate() {
        return null;
    }

    @Override
    public String getLogoUrl() {
        return _organizationLogoUrl;
    }

    /**
     * Returns true if the organization is payer only and has both logo data and payer name.
     */
    public boolean shouldShowPayerInfo() {
        // An empty logo array counts as absent, as does a blank name, so the payer branding is
        // shown only when both parts are usable.
        return _isPayerOnly &&
                !StringUtils.isBlank(_payerCvgName) &&
                _payerCvgLogoData != null &&
                _payerCvgLogoData.length > 0;
    }

    /**
     * Returns the byte array of the organization's payer logo if _isPayerOnly is true.  Else
     * returns null.
     */
    @Override
    public byte[] getPayerLogoData() {
        // Unlike shouldShowPayerInfo, this does not check for empty data. A payer-only org with no
        // logo yields null or an empty array.
        return _isPayerOnly? _payerCvgLogoData : null;
    }

    /**
     * Returns the name of the organization's payer if _isPayerOnly is true.  Else
     * returns null.
     */
    @Override
    public String getPayerName() {
        return _isPayerOnly ? _payerCvgName : null;
    }
}
