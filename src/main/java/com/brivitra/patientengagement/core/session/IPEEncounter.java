package com.brivitra.patientengagement.core.session;

import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

import java.util.List;

/**
 * Public interface for an Encounter. Each EncounterContext contains one object that implements this interface.
 */
public interface IPEEncounter {
    /**
     * Returns the Identifier for the Encounter.
     */
    String getIdentifier();

    /**
     * Returns the description of the Encounter
     */
    String getDescription();

    /**
     * Returns the web service URL for the given URL type.
     */
    String getWebServiceUrl(UrlType type);

    /**
     * Returns the Contact Serial Number (CSN) for this encounter
     */
    String getContactSerialNumber();

    /**
     * Returns a list of IPEEncounters for the patient
     */
    List<IPEEncounter> getEncounters(IPEPatient patient);

    /**
     * Returns the type of the identifier returned by {@link #getIdentifier()}.
     */
    String getIdentifierType();

    /**
     * Returns the identifier of the contact of the encounter.
     */
    String getContactId();

    /**
     * Returns the identifier of the department of the encounter.
     */
    String getDepartmentID();

    /**
     * Returns the type of the encounter.
     */
    String getEncounterType();

    /**
     * Same as {@link #getContactSerialNumber()}, the encounter's unique contact identifier.
     */
    default String getUniqueContactIdentifier() {
        return getContactSerialNumber();
    }

    /**
     * Same as {@link #getUniqueContactIdentifier()}.
     */
    default String getUci() {
        return getUniqueContactIdentifier();
    }

    /**
     * Same as {@link #getUniqueContactIdentifier()}.
     */
    default String getUCI() {
        return getUniqueContactIdentifier();
    }
}
