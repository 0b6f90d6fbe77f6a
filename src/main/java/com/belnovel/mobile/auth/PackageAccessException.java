/*
 * Unchecked exception whose message names the refused feature through the feature value's string
 * form.
 */
package com.belnovel.mobile.auth;

/**
 * Thrown when a feature is used that the SDK's licence does not grant.
 */
public class PackageAccessException extends RuntimeException {

    public PackageAccessException(PackageAccess.Feature feature) {
        super("The licence does not grant the " + feature + " feature");
    }
}
