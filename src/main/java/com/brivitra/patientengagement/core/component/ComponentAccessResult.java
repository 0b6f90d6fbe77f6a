/*
 * Outcome of a component access check: allowed, or why access is refused.
 */
package com.brivitra.patientengagement.core.component;

/**
 * Whether a component may be shown for a context, and why not.
 */
public enum ComponentAccessResult {
    ACCESS_ALLOWED,
    NOT_AUTHENTICATED,
    MISSING_SECURITY,
    MISSING_SERVER_UPDATE,
    UNKNOWN_ERROR
}
