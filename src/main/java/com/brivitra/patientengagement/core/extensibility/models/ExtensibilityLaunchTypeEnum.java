/*
 * Three values name where a link opens; UNKNOWN, the fourth, names no target.
 */
package com.brivitra.patientengagement.core.extensibility.models;

/**
 * How an extensible link is opened (see {@link GetExtensibleLinkResponse#getLaunchType()}).
 */
public enum ExtensibilityLaunchTypeEnum {
    /** In another app. */
    APP_EXTERNAL,
    /** In a web view inside the app. */
    WEB_INTERNAL,
    /** In the browser. */
    WEB_EXTERNAL,
    UNKNOWN
}
