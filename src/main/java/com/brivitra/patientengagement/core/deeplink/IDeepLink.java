/*
 * Extends Serializable, so an implementation can be put in a Bundle or Intent as a Serializable
 * extra. Its parameter map holds untyped Objects keyed by DeepLinkParam and can be swapped after
 * creation through setParameters. getOptions2 exposes the DeepLinkOption set.
 */
package com.brivitra.patientengagement.core.deeplink;

import com.brivitra.patientengagement.core.model.IOrganizationInfo;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

/**
 * A deep link into a feature: its URL with the parameters and options it was opened with.
 */
public interface IDeepLink extends Serializable {

    String getUrl();

    Map<DeepLinkParam, Object> getParameters();

    void setParameters(Map<DeepLinkParam, Object> parameters);

    Set<DeepLinkOption> getOptions2();

    /**
     * Records the organization that the link belongs to when it is another one than the current.
     */
    void setOrganizationInfo(IOrganizationInfo organizationInfo);

    /**
     * @return A deep link with the given URL and the parameters and options of this one.
     */
    IDeepLink withUrl(String url);
}
