package com.brivitra.patientengagement.core.session;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.util.HashMap;
import java.util.List;

/**
 * Context Provider
 */
public class ContextProvider {

    /**
     * A single shared store that every context object resolves its identifiers against, so
     * contexts stay valid only while this store still holds the matching objects.
     */
    private static final ContextProvider instance = new ContextProvider();
    private IPEOrganization organization;
    /**
     * The user, patient and encounter maps are keyed by the stored objects themselves, so lookups
     * depend on the key types' equals and hashCode rather than on their identifiers.
     */
    private HashMap<IPEUser, List<IPEPatient>> patientsByUser = new HashMap<>();
    private HashMap<IPEPatient, List<IPEEncounter>> encountersByPatient = new HashMap<>();
    private HashMap<IPEOrganization, List<IPEUser>> usersByOrganization = new HashMap<>();

    private ContextProvider() {
    }

    /**
     * Returns a Singleton ContextProvider instance.
     */
    public static ContextProvider getInstance() {
        return instance;
    }

    /**
     * Same as {@link #getInstance()}.
     */
    public static ContextProvider get() {
        return getInstance();
    }

    /**
     * Same as {@link #getCurrentTheme()}.
     */
    public static IPETheme getTheme() {
        return getCurrentTheme();
    }

    /**
     * Returns the Theme within the current organization.
     */
    public static IPETheme getCurrentTheme() {
        // The instance is created eagerly and is never null, so only the later checks can actually
        // return null.
        if (ContextProvider.getInstance() == null) {
            return null;
        }

        if (ContextProvider.getInstance().getOrganizationContext() == null) {
            return null;
        }

        if (ContextProvider.getInstance().getOrganizationContext().getOrganization() == null) {
            return null;
        }

        return ContextProvider.getInstance().getOrganizationContext().getOrganization().getTheme();
    }

    /**
     * Sets the organization, users, patient, and encounters to null.
     */
    public void clear() {
        this.organization = null;
        // The order of clearing does not matter, but after this call every existing context
        // resolves to null objects until the data is set again.
        usersByOrganization.clear();
        patientsByUser.clear();
        encountersByPatient.clear();
    }

    /**
     * Clears everything as {@link #clear()} does and then sets the organization, so that users can
     * be registered for it again.
     */
    public void clear(IPEOrganization organization) {
        clear();
        setOrganization(organization);
    }

    /**
     * Creates a BedsideContext object containing only identifiers based on the objects passed in. <strong>NOTE:</strong> To also create the dependent contexts, you must add the objects to the ContextProvider first.
     *
     * @param organization
     * @param user
     * @param patient
     * @param encounter
     * @return Returns the BedsideContext created for the objects passed in. Returns null if one or more of the parameters are null.
     */
    public BedsideContext createBedsideContext(IPEOrganization organization, IPEUser user, IPEPatient patient, IPEEncounter encounter) {
        // The null check happens here because createBedsideContextForEncounterId dereferences
        // organization, user and patient without checking them.
        if (organization == null || user == null || patient == null || encounter == null) {
            return null;
        }
        return createBedsideContextForEncounterId(organization, user, patient, encounter.getIdentifier());
    }

    /**
     * Creates a BedsideContext object containing only identifiers on the objects passed in. <strong>NOTE:</strong> To also create the dependent contexts, you must add the objects to the ContextProvider first.
     *
     * @param organization
     * @param user
     * @param patient
     * @param encounterId  The identifier of the encounter.
     * @return Returns the BedsideContext created for the objects passed in. Returns null if the objects cannot be found in this ContextProvider.
     */
    public BedsideContext createBedsideContextForEncounterId(IPEOrganization organization, IPEUser user, IPEPatient patient, String encounterId) {
        // Each level is looked up by identifier in turn, so the result is null unless the
        // organization, user, patient and encounter have all been registered beforehand.
        BedsideContext bedsideContext = null;

        IPEOrganization foundOrg = findOrganization(organization.getIdentifier());
        if (foundOrg != null) {
            IPEUser foundUser = findUser(foundOrg.getIdentifier(), user.getIdentifier());
            if (foundUser != null) {
                IPEPatient foundPatient = findPatient(foundOrg.getIdentifier(), foundUser.getIdentifier(), patient.getIdentifier());
                if (foundPatient != null) {
                    IPEEncounter foundEncounter = findEncounter(foundOrg.getIdentifier(), foundUser.getIdentifier(), foundPatient.getIdentifier(), encounterId);
                    if (foundEncounter != null) {
                        bedsideContext = new BedsideContext(foundOrg.getIdentifier(), foundUser.getIdentifier(), foundPatient.getIdentifier(), foundEncounter.getIdentifier());
                    }
                }
            }
        }

        return bedsideContext;
    }

    /**
     * Returns the Organization Context for the current ContextProvider.
     */
    public OrganizationContext getOrganizationContext() {
        // A new context is built on each call; callers should compare results with equals rather
        // than by reference.
        if (this.organization != null) {
            return new OrganizationContext(organization.getIdentifier());
        }
        return null;
    }

    /**
     * Creates a PatientContext containing only identifiers based on the objects passed in. <strong>NOTE:</strong> To also create the dependent contexts, you must add the objects to the ContextProvider first.
     *
     * @param organization
     * @param user
     * @return Returns the PatientContext created for the objects passed in. Returns null if one or more of the parameters are null.
     */
    public PatientContext createPatientContext(IPEOrganization organization, IPEUser user, IPEPatient patient) {
        if (organization == null || user == null || patient == null) {
            return null;
        }
        PatientContext patientContext = null;
        IPEOrganization foundOrg = findOrganization(organization.getIdentifier());
        if (foundOrg != null) {
            IPEUser foundUser = findUser(foundOrg.getIdentifier(), user.getIdentifier());
            if (foundUser != null) {
                IPEPatient foundPatient = findPatient(foundOrg.getIdentifier(), foundUser.getIdentifier(), patient.getIdentifier());
                if (foundPatient != null) {
                    patientContext = new PatientContext(foundOrg.getIdentifier(), foundUser.getIdentifier(), foundPatient.getIdentifier());
                }
            }
        }
        return patientContext;
    }

    /**
     * Same as {@link #createPatientContext(IPEOrganization, IPEUser, IPEPatient)}.
     */
    public PatientContext getPatientContext(IPEOrganization organization, IPEUser user, IPEPatient patient) {
        return createPatientContext(organization, user, patient);
    }

    /**
     * Same as {@link #createUserContext(IPEOrganization, IPEUser)}.
     */
    public UserContext getUserContext(IPEOrganization organization, IPEUser user) {
        return createUserContext(organization, user);
    }

    /**
     * Returns the UserContext of the first user registered for the current organization, or null
     * when there is none.
     */
    public UserContext getUserContext() {
        List<IPEUser> users = (organization != null) ? usersByOrganization.get(organization) : null;
        if (users == null || users.isEmpty()) {
            return null;
        }
        return createUserContext(organization, users.get(0));
    }

    /**
     * Creates a UserContext containing only identifiers based on the objects passed in. <strong>NOTE:</strong> To also create the dependent contexts, you must add the objects to the ContextProvider first.
     *
     * @param organization
     * @param user
     * @return Returns the UserContext created for the objects passed in. Returns null if one or more of the parameters are null.
     */
    public UserContext createUserContext(IPEOrganization organization, IPEUser user) {
        // This returns null when the arguments are null, the organization is not the current one,
        // or the user is not registered for it.
        UserContext userContext = null;
        if (organization != null && user != null) {
            IPEOrganization foundOrg = findOrganization(organization.getIdentifier());
            if (foundOrg != null) {
                IPEUser foundUser = findUser(foundOrg.getIdentifier(), user.getIdentifier());
                if (foundUser == null) {
                    return null;
                }
                userContext = new UserContext(foundOrg.getIdentifier(), foundUser.getIdentifier());
            }
        }

        return userContext;
    }

    /**
     * Searches the ContextProvider for an existing IPEEncounter object based on the identifiers passed in.
     *
     * @param orgIdentifier
     * @param userIdentifier
     * @param patientIdentifier
     * @param encounterIdentifier
     * @return Returns the IPEEncounter object associated to the identifiers. Returns null if not found.
     */
    IPEEncounter findEncounter(String orgIdentifier, String userIdentifier, String patientIdentifier, String encounterIdentifier) {
        // Every level is searched again by identifier, so an encounter is found only when all four
        // identifiers match the stored graph.
        List<IPEEncounter> allEncounters = getEncounters(findOrganization(orgIdentifier), findUser(orgIdentifier, userIdentifier), findPatient(orgIdentifier, userIdentifier, patientIdentifier));
        if (allEncounters != null) {
            for (IPEEncounter encounter : allEncounters) {
                if (StringUtils.equalsNullSafe(encounter.getIdentifier(), encounterIdentifier)) {
                    return encounter;
                }
            }
        }

        return null;
    }

    /**
     * Gets all the encounters associated with the patient.
     *
     * @param organization
     * @param user
     * @param patient
     * @return Returns a list of all encounters in the organization for the user and patient specified. Returns null if there are no encounters or if one or more of the parameters is null.
     */
    List<IPEEncounter> getEncounters(IPEOrganization organization, IPEUser user, IPEPatient patient) {
        if (organization == null || user == null || patient == null) {
            return null;
        }

        IPEOrganization org = findOrganization(organization.getIdentifier());
        if (org != null) {
            IPEUser patientUser = findUser(org.getIdentifier(), user.getIdentifier());
            if (patientUser != null) {
                // The caller's user identifier is used here rather than the found user's; both
                // match, because findUser compared them.
                IPEPatient foundPatient = findPatient(org.getIdentifier(), user.getIdentifier(), patient.getIdentifier());
                if (foundPatient != null) {
                    return encountersByPatient.get(foundPatient);
                }
            }
        }
        return null;
    }

    /**
     * Searches the ContextProvider for the IPEOrganization object associated to the identifier passed in.
     *
     * @param organizationIdentifier
     * @return Returns the IPEOrganization associated to the identifier. Returns null if not found.
     */
    IPEOrganization findOrganization(String organizationIdentifier) {
        // Only one organization is held at a time, so any identifier other than the current
        // organization's yields null.
        if (organization != null && StringUtils.equalsNullSafe(organizationIdentifier, organization.getIdentifier())) {
            return organization;
        }

        return null;
    }

    /**
     * Searches the ContextProvider for the IPEPatient object associated with the organization, user, and patient identifiers passed in.
     *
     * @param orgIdentifier
     * @param userIdentifier
     * @param patientIdentifier
     * @return Returns the IPEPatient associated to the identifiers. Returns null if not found.
     */
    IPEPatient findPatient(String orgIdentifier, String userIdentifier, String patientIdentifier) {
        List<IPEPatient> allPatients = getPatients(findOrganization(orgIdentifier), findUser(orgIdentifier, userIdentifier));
        if (allPatients != null) {
            for (IPEPatient patient : allPatients) {
                if (StringUtils.equalsNullSafe(patient.getIdentifier(), patientIdentifier)) {
                    return patient;
                }
            }
        }

        return null;
    }

    /**
     * Gets all the Patients associated with the user.
     *
     * @param organization
     * @param user
     * @return Returns a list of all Patients in the organization for the user specified. Returns null if there are no patients or if one or more of the parameters is null.
     */
    List<IPEPatient> getPatients(IPEOrganization organization, IPEUser user) {
        if (organization == null || user == null) {
            return null;
        }

        IPEOrganization org = findOrganization(organization.getIdentifier());
        if (org != null) {
            IPEUser patientUser = findUser(org.getIdentifier(), user.getIdentifier());
            if (patientUser != null) {
                return patientsByUser.get(patientUser);
            }
        }
        return null;
    }

    /**
     * Searches the ContextProvider for the IPEUser object associated with the organization and user identifiers passed in.
     *
     * @param organizationIdentifier
     * @param userIdentifier
     * @return Returns the IPEUser associated to the identifiers. Returns null if not found.
     */
    IPEUser findUser(String organizationIdentifier, String userIdentifier) {
        IPEOrganization org = findOrganization(organizationIdentifier);
        // A null user identifier never matches, even if a stored user has a null identifier.
        if (org != null && userIdentifier != null && usersByOrganization.containsKey(org) && usersByOrganization.get(org) != null)
            for (IPEUser u : usersByOrganization.get(org))
                if (StringUtils.equalsNullSafe(u.getIdentifier(), userIdentifier))
                    return u;

        return null;
    }

    /**
     * Gets all the Users associated with the organization.
     *
     * @param organization
     * @return The list of users in the organization. Returns null if organization is null or there are no users.
     */
    List<IPEUser> getUsers(IPEOrganization organization) {
        if (organization == null) {
            return null;
        }

        IPEOrganization org = findOrganization(organization.getIdentifier());
        if (org != null) {
            return usersByOrganization.get(org);
        }
        return null;
    }

    /**
     * Associates a list of encounters to the organization, user, patient, encounter identifiers passed in. If the organization, user, or patient cannot be found in this ContextProvider, nothing happens.
     *
     * @param organization
     * @param user
     * @param patient
     * @param encounters
     */
    public void setEncounters(IPEOrganization organization, IPEUser user, IPEPatient patient, List<IPEEncounter> encounters) {
        if (organization == null || user == null || patient == null) {
            return;
        }

        IPEOrganization foundOrg = findOrganization(organization.getIdentifier());
        if (foundOrg != null) {
            IPEUser foundUser = findUser(organization.getIdentifier(), user.getIdentifier());
            if (foundUser != null) {
                IPEPatient foundPatient = findPatient(organization.getIdentifier(), user.getIdentifier(), patient.getIdentifier());
                if (foundPatient != null) {
                    // An existing list is always removed first, so passing null clears the
                    // association instead of leaving the old list in place.
                    if (encountersByPatient.containsKey(foundPatient)) {
                        encountersByPatient.remove(foundPatient);
                    }

                    if (encounters != null) {
                        // The list is stored by reference; later changes made by the caller will
                        // show up in lookups.
                        encountersByPatient.put(foundPatient, encounters);
                    }
                }
            }
        }
    }

    /**
     * Sets the organization.
     *
     * @param organization
     */
    public void setOrganization(IPEOrganization organization) {
        // Replacing the organization leaves the old user, patient and encounter maps in place, but
        // they are no longer reachable unless the new organization is equal to the old one as a
        // map key.
        this.organization = organization;
    }

    /**
     * Associates a list of patient to the organization, user, and patient identifiers passed in. If the organization or user cannot be found in this ContextProvider, nothing happens.
     *
     * @param organization
     * @param user
     * @param patients
     */
    public void setPatients(IPEOrganization organization, IPEUser user, List<IPEPatient> patients) {
        if (organization == null || user == null) {
            return;
        }

        IPEOrganization foundOrg = findOrganization(organization.getIdentifier());
        if (foundOrg != null) {
            IPEUser foundUser = findUser(organization.getIdentifier(), user.getIdentifier());
            if (foundUser != null) {
                // Registration has to follow the order organization, users, patients, encounters,
                // because each step drops its input when the level above cannot be found.
                if (patientsByUser.containsKey(foundUser)) {
                    patientsByUser.remove(foundUser);
                }

                if (patients != null) {
                    patientsByUser.put(foundUser, patients);
                }
            }
        }
    }

    /**
     * Associates a list of users to the organization identifier passed in. If the organization cannot be found in this ContextProvider, nothing happens.
     *
     * @param organization
     * @param users
     */
    public void setUsers(IPEOrganization organization, List<IPEUser> users) {
        if (organization == null) {
            return;
        }

        IPEOrganization foundOrg = findOrganization(organization.getIdentifier());
        if (foundOrg != null) {
            // Passing null for users removes the association, after which no user, patient or
            // encounter can be found under this organization.
            if (usersByOrganization.containsKey(foundOrg)) {
                usersByOrganization.remove(foundOrg);
            }

            if (users != null) {
                usersByOrganization.put(foundOrg, users);
            }
        }
    }
}
