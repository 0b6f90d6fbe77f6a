package com.brivitra.patientengagement.core.deeplink;

/**
 * Opt-in interface for apps that support Remote Organization Selection during DeepLink mapping
 */
public interface IRemoteOrganizationSupport {
    /**
     * Both flags default to false, so an app gets Remote Organization behavior only by overriding
     * these methods.
     */
    default boolean isRemoteOrganizationSupported() { return false;}
    default boolean isRemoteOrganizationEnabled() {return false;}
}
