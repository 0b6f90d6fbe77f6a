/*
 * Map keys for routeDeepLink and IDeepLink parameters; the values are untyped Objects.
 */
package com.brivitra.patientengagement.core.deeplink;

/**
 * Keys of the values handed to a deep link beside its URL.
 */
public enum DeepLinkParam {
    Context,
    DataLoader,
    AlertProvider,
    OrgId,
    WprId,
    EncryptedAccountId,
    RemoteOrgId,
    RemoteOrgName,
    RemoteOrgImageUrl
}
