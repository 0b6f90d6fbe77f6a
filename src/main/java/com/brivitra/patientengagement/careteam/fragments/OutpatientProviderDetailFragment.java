/*
 * Builds an alert dialog around a ProviderDetailView for one outpatient provider and carries out
 * the actions that view reports through ProviderDetailListener. The patient context, provider and
 * hide permission travel in the arguments bundle, while newInstanceWithHost can set an
 * IComponentHost directly. Scheduling and detail requests open deep links; messaging opens either
 * a web fragment on the host or a native messages activity; hiding toggles the provider's
 * care-team status through a web service. Every action dismisses the dialog, and status-update
 * results go to the target fragment, which must implement OutpatientProviderDetailListener.
 */
package com.brivitra.patientengagement.careteam.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.careteam.CareTeamWebServices;
import com.brivitra.patientengagement.careteam.ICareTeamWebServiceAPI;
import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.careteam.enums.ProviderCareTeamStatus;
import com.brivitra.patientengagement.careteam.models.OutpatientProvider;
import com.brivitra.patientengagement.careteam.views.ProviderDetailView;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IMessagingComponentAPI;
import com.brivitra.patientengagement.core.component.INativeMessagesComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import java.util.HashMap;

/**
 * A dialog fragment showing the details of an outpatient provider, scheduling the provider, or providing the option to
 * hide the provider from the care team.
 */
public class OutpatientProviderDetailFragment extends DialogFragment implements ProviderDetailView.ProviderDetailListener {

//region Fields

    //Intent bundle keys
    private static final String KEY_PATIENT_CONTEXT                     = OutpatientProviderDetailFragment.class.getName() + ".KEY_PATIENT_CONTEXT";
    private static final String KEY_PROVIDER                            = OutpatientProviderDetailFragment.class.getName() + ".KEY_PROVIDER";
    private static final String KEY_CAN_HIDE_PROVIDER                   = OutpatientProviderDetailFragment.class.getName() + ".KEY_CAN_HIDE_PROVIDER";

    private PatientContext patientContext;
    private OutpatientProvider provider;
    /**
     * Taken from the target fragment in onAttach; null when there is no target, in which case
     * status-update results are not reported.
     */
    private OutpatientProviderDetailListener listener;
    private boolean canHideProvider;
    /**
     * Set only by newInstanceWithHost and not stored in the arguments bundle; onMessageProvider
     * pushes the web messaging fragment only when it is non-null.
     */
    IComponentHost componentHost;

//endregion

//region Constructors, Init, onCreate
    /**
     * Creates a new instance of the OutpatientProviderDetailFragment.
     *
     * @param patientContext The current patient context.
     * @param provider       The OutpatientProvider model object associated with the outpatient provider.
     * @param canHideProvider Whether the logged in patient can hide this provider from their care team.
     * @return A new instance of OutpatientProviderDetailFragment.
     */
    public static OutpatientProviderDetailFragment newInstance(PatientContext patientContext,
                                                               OutpatientProvider provider,
                                                               boolean canHideProvider) {
        OutpatientProviderDetailFragment providerCardFragment = new OutpatientProviderDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        args.putParcelable(KEY_PROVIDER, provider);
        args.putBoolean(KEY_CAN_HIDE_PROVIDER, canHideProvider);
        providerCardFragment.setArguments(args);
        return providerCardFragment;
    }


    public static OutpatientProviderDetailFragment newInstanceWithHost(PatientContext patientContext,
                                                               OutpatientProvider provider,
                                                               boolean canHideProvider,
                                                               IComponentHost componentHost) {
        // Builds the normal argument bundle first, then attaches the host directly to the
        // instance.
        OutpatientProviderDetailFragment providerCardFragment = newInstance(patientContext, provider, canHideProvider);
        providerCardFragment.componentHost = componentHost;
        return providerCardFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Fragment targetFragment = getTargetFragment();
        if (targetFragment == null) {
            return;
        }

        // A target that does not implement the listener interface is rejected at attach time with
        // IllegalArgumentException rather than at callback time.
        if (!(targetFragment instanceof OutpatientProviderDetailListener)) {
            throw new IllegalArgumentException(targetFragment.toString() + " must implement " +
                    OutpatientProviderDetailListener.class.getName());
        }

        listener = (OutpatientProviderDetailListener)targetFragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // With no arguments, all three fields keep their defaults (null, null, false), and
        // onCreateDialog then builds an empty dialog.
        if (args != null) {
            patientContext = args.getParcelable(KEY_PATIENT_CONTEXT);
            provider = args.getParcelable(KEY_PROVIDER);
            // A missing KEY_CAN_HIDE_PROVIDER entry reads as false.
            canHideProvider = args.getBoolean(KEY_CAN_HIDE_PROVIDER);
        }
    }

//endregion

//region DialogFragment Overrides
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        // The detail view and Close button are added only when the context, provider and patient
        // context all exist; otherwise the dialog has no content or button.
        if (getContext() != null && provider != null && patientContext != null) {

            ProviderDetailView providerDetailView = new ProviderDetailView(getContext(), provider, patientContext, canHideProvider);
            providerDetailView.setListener(this);

            dialogBuilder.setPositiveButton(R.string.wp_care_team_close_button_title,
                    (dialog, which) -> dialog.dismiss());

            dialogBuilder.setView(providerDetailView.getView());
        }

        final AlertDialog dialog = dialogBuilder.create();

        // Tinting waits for the show listener because AlertDialog creates its buttons only when
        // shown, and getButton returns null before that.
        dialog.setOnShowListener(dialog1 -> tintPositiveButton(dialog, dialog1));

        return dialog;
    }

    /**
     * Tint the positive button to the color of the organization
     *
     * @param dialogInterface Expects a {@link AlertDialog} object
     */
    private void tintPositiveButton(AlertDialog dialog, DialogInterface dialogInterface) {
        IPETheme currentTheme = ContextProvider.getCurrentTheme();
        TextView positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // Without a current theme, or before the button exists, the default button colour is kept.
        if (positiveButton != null && currentTheme != null) {
            positiveButton.setTextColor(currentTheme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        }
    }

//endregion

//region ProviderDetailListener Methods

    @Override
    public void onScheduleProvider(OutpatientProvider provider) {
        // Works on a direct-schedule copy of the provider, so the ID, the direct-schedule flag and
        // the scheduling organization all come from that copy.
        final OutpatientProvider directScheduleProvider = provider.copyForDirectSchedule();
        final IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        if (deepLinkComponentAPI != null) {
            HashMap<String, String> parameters = new HashMap<>();
            parameters.put("prov", directScheduleProvider.getProviderID());
            // The canDirectSchedule key is added only when true; e.g. provider ID "ABC" with
            // direct scheduling and an internal organization yields {prov=ABC,
            // canDirectSchedule=1}.
            if (directScheduleProvider.canDirectSchedule()){
                parameters.put("canDirectSchedule", "1");
            }
            PEOrganizationInfo org = directScheduleProvider.getPEOrganizationForScheduling();

            // h2g_org_id is sent only for an external organization with a non-blank ID.
            if (org != null && org.isExternal() && !StringUtils.isBlank(org.getOrganizationID())) {
                parameters.put("h2g_org_id", org.getOrganizationID());
            }
            deepLinkComponentAPI.openDeepLink(getContext(), deepLinkComponentAPI.createDeepLink(DeepLinkFeatureIdentifier.SCHEDULING, parameters));
        }

        // The dialog is dismissed whether or not the deep-link API was available.
        dismiss();
    }

    @Override
    public void onMessageProvider(OutpatientProvider provider) {
        IMessagingComponentAPI messagingComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Messages, IMessagingComponentAPI.class);
        // The web path needs all three conditions: the messaging API, ACCESS_ALLOWED for this
        // patient, and a provider for which hasAccessToCommCenter is true. If any condition fails,
        // control falls through to native messages.
        if (messagingComponentAPI != null && messagingComponentAPI.getMessagingAccess(patientContext) == ComponentAccessResult.ACCESS_ALLOWED && provider.hasAccessToCommCenter()) {
            // The provider is copied for messaging before being handed to either path.
            MyChartWebViewFragment messagingWebFragment = messagingComponentAPI.getProviderMessageWebFragment(patientContext, getContext(), provider.copyForMessage());

            // Without a host, the web fragment is created but not shown.
            if (componentHost != null) {
                componentHost.pushFragment(messagingWebFragment, NavigationType.NEW_WORKFLOW);
            }
        } else {
            INativeMessagesComponentAPI nativeMessagesComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.NativeMessages, INativeMessagesComponentAPI.class);
            // The native path starts an activity from the intent the native-messages API builds;
            // if that API is absent, nothing opens.
            if (nativeMessagesComponentAPI != null ) {
                Intent nativeMessagesIntent = nativeMessagesComponentAPI.getNativeMessagesIntent(patientContext, getContext(), provider.copyForMessage());
                startActivity(nativeMessagesIntent);
            }
        }
        dismiss();
    }

    @Override
    public void onViewDetailsRequested(OutpatientProvider provider) {

        // The parameters are filled only when the deep-link API exists; otherwise the dialog just
        // dismisses.
        IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);

        IDeepLink deepLink;
        HashMap<String, String> parameters = new HashMap<>();

        if (deepLinkComponentAPI != null) {
            // With no web page URL, the provider-details link is used, carrying the ID,
            // isIdEncrypted as "true" or "false", and h2g_org_id for external organizations.
            if (StringUtils.isNullOrEmpty(provider.getWebPageUrl())) {
                parameters.put("id", provider.getId());
                parameters.put("isIdEncrypted", String.valueOf(provider.isIdEncrypted()));
                if (provider.isOrganizationExternal()) {
                    parameters.put("h2g_org_id", provider.getOrganization().getOrganizationID());
                }
                deepLink = deepLinkComponentAPI.createDeepLink(DeepLinkFeatureIdentifier.PROVIDER_DETAILS, parameters);
            } else {
                // Otherwise the provider's page URL is opened through an OPEN_URL link created
                // with its flag set to true.
                parameters.put("url", provider.getWebPageUrl());
                parameters.put("mode", "mychart");
                deepLink = deepLinkComponentAPI.createDeepLinkWithFlag(DeepLinkFeatureIdentifier.OPEN_URL, parameters, true);
            }

            deepLinkComponentAPI.openDeepLink(getContext(), deepLink);
        }
        dismiss();
    }

    @Override
    public void onHideProvider(OutpatientProvider provider) {
        ProviderCareTeamStatus providerStatus = provider.getProviderCareTeamStatus();
        ProviderCareTeamStatus newStatus;
        // Toggles between the two statuses: Hidden becomes NoStatus, and NoStatus or a null status
        // becomes Hidden.
        if (providerStatus == ProviderCareTeamStatus.Hidden) {
            newStatus = ProviderCareTeamStatus.NoStatus;
        } else {
            newStatus = ProviderCareTeamStatus.Hidden;
        }

        ((WebService<ICareTeamWebServiceAPI.UpdateProviderCareTeamStatusResponse>) CareTeamWebServices.getWebServiceAPI().updateProviderCareTeamStatus(patientContext, provider.getProviderID(), newStatus))
                .setCompleteListener(response -> onStatusUpdated(provider, newStatus, response))
                .setErrorListener(this::onStatusUpdateFailed)
                .run();

        // The dialog is dismissed right after the request starts, so onStatusUpdated or
        // onStatusUpdateFailed runs after dismissal and reaches only the stored listener.
        dismiss();
    }

//endregion

//region Methods

    /**
     * Notify the listener that the provider's care team status was updated successfully.
     *
     * @param provider The OutpatientProvider whose status was updated.
     * @param newStatus The updated status.
     */
    private void onStatusUpdated(OutpatientProvider provider, ProviderCareTeamStatus newStatus,
                                 ICareTeamWebServiceAPI.UpdateProviderCareTeamStatusResponse response) {
        // The local status changes only after the server confirms. It is set on the provider
        // object passed to onHideProvider, so any holder of that same instance sees the new
        // status.
        provider.setProviderCareTeamStatus(newStatus);
        if (listener != null) {
            listener.onStatusUpdated();
        }
    }

    /**
     * Notify the listener that the call to update the provider's care team status failed.
     *
     * @param exception The exception that occured.
     */
    private void onStatusUpdateFailed(WebServiceFailedException exception) {
        // The exception is not passed on; the listener is only told that the update failed.
        if (listener != null) {
            listener.onStatusUpdateFailed();
        }
    }

//endregion

//region Interfaces

    /**
     * Interface definition for a listener that can be attached to an {@link OutpatientProviderDetailFragment} to be
     * notified of when the status has been updated and when updating the status fails.  Listeners are encouraged to
     * perform actions to update the UI of the care team page based on the status of the provider changing.
     */
    public interface OutpatientProviderDetailListener {
        /**
         * Called when the status for the provider failed to be updated on the server.
         */
        void onStatusUpdateFailed();

        /**
         * Called when the status for the provider was successfully updated on the server.
         */
        void onStatusUpdated();
    }

//endregion
}
