/*
 * Flags passed as a set to routeDeepLink; dispatchDeepLink passes an empty set, so none applies.
 */
package com.brivitra.patientengagement.core.deeplink;

/**
 * Options that change how a deep link is opened.
 */
public enum DeepLinkOption {
    SwitchPersonContext,
    AwaitSecurity,
    ExternalDeepLink,
    FromFeatureAndCodeModule,
    PreventSwitchOrgsOnLoginPage,
    RetrieveExtraDataFromServer,
    ShowAlertForMismatchedOrg,
    SuppressH2GUnsupportedAlert
}
