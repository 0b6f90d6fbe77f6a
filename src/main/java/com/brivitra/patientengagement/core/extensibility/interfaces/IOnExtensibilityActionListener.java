package com.brivitra.patientengagement.core.extensibility.interfaces;

import java.util.ArrayList;

/**
 * Listener for notifications invoked during an extensibility launch.
 */
public interface IOnExtensibilityActionListener {
    /**
     * Raised for a null response, a web service error, an unknown launch type, or an intent that
     * cannot be started.
     */
    void onLaunchFailure();

    void onWebServiceStarted();

    void onWebServiceComplete();

    void onWebInternalLink(String url, ArrayList allowedHosts);
}
