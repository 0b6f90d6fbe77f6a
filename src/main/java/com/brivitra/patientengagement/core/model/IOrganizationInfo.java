package com.brivitra.patientengagement.core.model;

import java.util.Date;

/**
 * Interface for an OrganizationInfo object
 */
public interface IOrganizationInfo {

    /**
     * The last date the audit refresh of a patient's organization links.
     *
     * @return A date object containing the last time an audit refresh was
     * performed on the patient's organization links.
     */
    Date getLastRefreshDate();

    /**
     * The link status for this organization.
     *
     * @return An integer representing the link state for the organization.
     */
    int getLinkStatus();

    /**
     * Gets the URL to the organization's logo
     *
     * @return The logo url
     */
    String getLogoUrl();

    /**
     * Returns the organization ID
     *
     * @return The organization ID
     */
    String getOrganizationID();

    /**
     * Returns the organization link type.
     *
     * @return An integer representing the link type for the organization. See {@link PEOrganizationInfo.OrganizationLinkType}
     */
    int getOrganizationLinkType();

    /**
     * Returns the organization name
     *
     * @return The organization name
     */
    String getOrganizationName();

    /**
     * Returns the organization payer logo data
     *
     * @return The binary payer logo data
     */
    byte[] getPayerLogoData();

    /**
     * Returns the name of the payer of an organization
     *
     * @return The payer's name as a String
     */
    String getPayerName();

    /**
     * Returns whether the organization is external.
     *
     * @return True if the organization is external to the patient; otherwise
     * false.
     */
    boolean isExternal();
}
