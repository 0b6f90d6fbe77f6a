/*
 * Turns the reply of an extensible-link web service into a launch. onWebServiceComplete classifies
 * the response with getLaunchType, then does one of three things: it opens an external URL, passes
 * an in-app web link to the listener, or starts another app from a query. Web-service errors and
 * responses that cannot be launched are reported to the listener as failures. When a screen reader
 * is active, external URLs first go through a confirmation dialog, and the confirmation comes back
 * through onJumpConfirmed.
 */
package com.brivitra.patientengagement.core.extensibility;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.extensibility.interfaces.IExtensibilityWebServiceListener;
import com.brivitra.patientengagement.core.extensibility.interfaces.IOnExtensibilityActionListener;
import com.brivitra.patientengagement.core.extensibility.models.GetExtensibleLinkResponse;
import com.brivitra.patientengagement.core.mychartweb.ExternalJumpDialogFragment;
import com.brivitra.patientengagement.core.mychartweb.FileDownloadArgs;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.IntentUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import java.util.ArrayList;

/**
 * Class that handles the execution logic of launching {@link GetExtensibleLinkResponse}s.
 */
public class ExtensibilityLaunchManager implements IExtensibilityWebServiceListener, ExternalJumpDialogFragment.Listener {

    /**
     * The context is used only to build app-launch intents. The activity starts intents and hosts
     * the dialog. The listener receives progress and failure notifications, which are dropped when
     * it is null.
     */
    private Context context;
    private FragmentActivity activity;
    private IOnExtensibilityActionListener listener;

    /**
     * With a screen reader active, this shows a confirmation dialog and the launch happens later
     * in onJumpConfirmed; otherwise the view intent starts at once. Without an activity it does
     * nothing.
     */
    private void launchUrl(String url) {
        if (activity == null) {
            return;
        }
        if (AccessibilityUtil.isScreenReaderActive(activity)) {
            ExternalJumpDialogFragment dialogFragment = ExternalJumpDialogFragment.newInstance(ExternalJumpDialogFragment.Action.LAUNCH_APP,
                    Uri.parse(url), null);
            dialogFragment.setListener(this);
            dialogFragment.show(activity.getSupportFragmentManager(), null);
        } else {
            Intent intent = IntentUtil.createViewIntentWithFlags(Uri.parse(url));
            activity.startActivity(intent);
        }
    }

    /**
     * In-app links are not launched here. The URL and its allowed hosts go to the listener, which
     * decides how to show them.
     */
    private void notifyWebInternal(String url, ArrayList allowedHosts) {
        if (listener != null) {
            listener.onWebInternalLink(url, allowedHosts);
        }
    }

    private void notifyAction(ExtensibilityAction action) {
        if (listener != null) {
            switch (action) {
                case WEB_SERVICE_STARTED: {
                    listener.onWebServiceStarted();
                    break;
                }
                case WEB_SERVICE_COMPLETE: {
                    listener.onWebServiceComplete();
                    break;
                }
                case LAUNCH_FAILURE: {
                    listener.onLaunchFailure();
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * A null intent, a missing activity and an ActivityNotFoundException (no app handles the
     * intent) are all reported as LAUNCH_FAILURE rather than thrown.
     */
    private void startIntent(Intent intent) {
        if (intent == null || activity == null) {
            notifyAction(ExtensibilityAction.LAUNCH_FAILURE);
            return;
        }
        try {
            // Like launchUrl, this path checks activity for null first.
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            notifyAction(ExtensibilityAction.LAUNCH_FAILURE);
        }
    }

    @Override
    public void onWebServiceComplete(GetExtensibleLinkResponse extensibleLinkResponse) {
        // Completion is reported before any launch or failure, so the listener learns the request
        // ended even when the response is null.
        notifyAction(ExtensibilityAction.WEB_SERVICE_COMPLETE);
        if (extensibleLinkResponse == null) {
            notifyAction(ExtensibilityAction.LAUNCH_FAILURE);
            return;
        }

        // getLaunchType returns APP_EXTERNAL for a package= URL or a non-blank app store URL, a
        // web type for http or https URLs, and UNKNOWN otherwise. UNKNOWN falls to the default
        // branch and is reported as a failure.
        switch (extensibleLinkResponse.getLaunchType()) {
            case WEB_EXTERNAL: {
                launchUrl(extensibleLinkResponse.getUrl());
                break;
            }
            case WEB_INTERNAL: {
                notifyWebInternal(extensibleLinkResponse.getUrl(), extensibleLinkResponse.getAllowedHosts());
                break;
            }
            case APP_EXTERNAL: {
                // Example: a blank URL with a store URL set launches from the store URL, while a
                // package= URL is passed on as the query.
                String queryUrl = extensibleLinkResponse.getUrl();
                if (StringUtils.isBlank(queryUrl)) {
                    // Use the store url if possible.
                    queryUrl = extensibleLinkResponse.getAppStoreUrl();
                }
                startIntent(IntentUtil.createIntentFromQuery(context, queryUrl));
                break;
            }
            default: {
                notifyAction(ExtensibilityAction.LAUNCH_FAILURE);
                break;
            }
        }
    }

    @Override
    public void onWebServiceError(WebServiceFailedException error) {
        // Errors keep the same order as success: completion first, then failure.
        notifyAction(ExtensibilityAction.WEB_SERVICE_COMPLETE);
        notifyAction(ExtensibilityAction.LAUNCH_FAILURE);
    }

    @Override
    public void onLaunchDeclined(Uri url) {

    }

    @Override
    public void onJumpConfirmed(ExternalJumpDialogFragment.Action action, Uri url, FileDownloadArgs fileDownloadArgs) {
        // Called when the user confirms the dialog shown by launchUrl; it starts a view intent for
        // the confirmed URL if an activity is present.
        Intent intent = IntentUtil.createViewIntentWithFlags(url);
        if (activity != null) {
            activity.startActivity(intent);
        }
    }

    private enum ExtensibilityAction {
        WEB_SERVICE_STARTED, WEB_SERVICE_COMPLETE, LAUNCH_FAILURE
    }
}
