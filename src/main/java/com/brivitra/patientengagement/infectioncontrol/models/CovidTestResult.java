/*
 * Describes one COVID test result from the server: its name, ordering provider, source
 * organization, resulting lab, status, and the collection and resulting times with their time
 * zones. Times arrive as ISO text and are parsed on every getter call, the instants through
 * parseIsoInstant and the result date through parseIsoDate. isResulted derives its answer from
 * these parsed times and the lab name, independent of the status field.
 */
package com.brivitra.patientengagement.infectioncontrol.models;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class CovidTestResult implements Serializable {
    @SerializedName("CollectInstISO")
    private String _collectInstIso;

    /**
     * These flags come from the server and are not derived from whether the matching instant
     * parses.
     */
    @SerializedName("HasCollectTime")
    private boolean _hasCollectTime;

    @SerializedName("HasResultingTime")
    private boolean _hasResultingTime;

    /**
     * Time zone names are kept as separate text; the instant getters do not apply them.
     */
    @SerializedName("CollectTZ")
    private String _collectTZ;

    @SerializedName("Id")
    private String _id;

    @SerializedName("Key")
    private String _key;

    @SerializedName("Name")
    private String _name;

    @SerializedName("NameUTF")
    private String _nameUTF;

    @SerializedName("OrderingProviderId")
    private String _orderingProviderId;

    @SerializedName("OrderingProviderName")
    private String _orderingProviderName;

    @SerializedName("OrganizationInfo")
    private PEOrganizationInfo _organizationInfo;

    @SerializedName("ResultDate")
    private String _resultDateIso;

    @SerializedName("ResultingInstISO")
    private String _resultingInstIso;

    @SerializedName("ResultingLabName")
    private String _resultingLabName;

    @SerializedName("ResultingTZ")
    private String _resultingTZ;

    @SerializedName("Status")
    private CovidTestingStatus _status;

    /**
     * The hours-ago value is kept as text here, unlike the integer hours count in CovidStatus.
     */
    @SerializedName("StatusHoursAgo")
    private String _statusHoursAgo;

    @SerializedName("CanShowH2GDetailsLocally")
    private boolean _canShowH2GDetailsLocally;

    @SerializedName("IsHealthWalletSupported")
    private boolean _isHealthWalletSupported;

    public boolean canShowH2GDetailsLocally() {
        return _canShowH2GDetailsLocally;
    }

    public Date getCollectInstant() {
        return DateUtil.parseIsoInstant(_collectInstIso);
    }

    public String getCollectTimeZone() {
        return _collectTZ;
    }

    public String getId() {
        return _id;
    }


    public String getKey() {
        return _key;
    }

    /**
     * The UTF name when present, otherwise the plain name.
     */
    public String getDisplayName() {
        // Only the UTF name is checked; when it is null or empty, the plain name is returned even
        // if it is null as well.
        if (!StringUtils.isNullOrEmpty(_nameUTF))
            return _nameUTF;
        return _name;
    }

    public String getOrderingProviderName() {
        return _orderingProviderName;
    }

    /**
     * The organization that these results come from.
     */
    public PEOrganizationInfo getOrganizationInfo() {
        return _organizationInfo;
    }

    public Date getResultDate() {
        return DateUtil.parseIsoDate(_resultDateIso);
    }

    public Date getResultingInstant() {
        return DateUtil.parseIsoInstant(_resultingInstIso);
    }

    // Resulting Lab
    public String getResultingLabName() {
        return _resultingLabName;
    }

    public String getResultingTimeZone() {
        return _resultingTZ;
    }

    // The test result
    public CovidTestingStatus getStatus() {
        return _status;
    }

    public String getStatusHoursAgo() {
        return _statusHoursAgo;
    }

    public boolean hasCollectTime() {
        return _hasCollectTime;
    }

    /**
     * Whether a collection instant, resulting instant or resulting lab is available.
     */
    public boolean isResulted() {
        // Example: a result with no instants but a lab name counts as resulted. The checks
        // short-circuit, so the resulting instant is parsed only when the collect instant is null.
        // This differs from CovidTestingStatus.isResulted, which looks at the status alone.
        return getCollectInstant() != null || getResultingInstant() != null || !StringUtils.isBlank(getResultingLabName());
    }

    public boolean hasResultingTime() { return _hasResultingTime; }
}
