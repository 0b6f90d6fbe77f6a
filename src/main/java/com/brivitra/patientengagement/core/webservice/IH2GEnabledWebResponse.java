/*
 * Declares paired getters and setters so code handling several response classes can read or fill
 * their result list and linked flag through one type.
 */
package com.brivitra.patientengagement.core.webservice;

import java.util.List;

/**
 * A response that also reports the organizations of the community the user is not linked to
 * (see {@link WebService#getUnlinkedOrganizations()} and {@link WebService#isDxrLinked()}).
 *
 * @param <T> The type of the organizations listed.
 */
public interface IH2GEnabledWebResponse<T> {

    List<T> getResultList();

    void setResultList(List<T> resultList);

    boolean isDxrLinked();

    void setDxrLinked(boolean dxrLinked);
}
