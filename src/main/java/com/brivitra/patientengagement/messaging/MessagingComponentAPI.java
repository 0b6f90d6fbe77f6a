package com.brivitra.patientengagement.messaging;

import android.content.Context;
import android.os.Bundle;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IMessagingComponentAPI;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds messaging web fragments or their launch bundles; each entry point picks a MessagingMode
 * and the query parameters that go with it.
 */
public class MessagingComponentAPI implements IMessagingComponentAPI {

    private String getMessagesTitle(Context context) {
        // Stays empty when context is null, so callers without a context get a blank title.
        String title = "";
        if (context != null) {
            if (ContextProvider.getInstance().getOrganizationContext() != null && ContextProvider.getInstance().getOrganizationContext().getOrganization() != null) {
                // An organization-specific custom string wins over the built-in title when it is
                // not blank.
                title = ContextProvider.getInstance().getOrganizationContext().getOrganization().getCustomString(context, IPEOrganization.OrganizationCustomString.MESSAGES);
            }
            if (StringUtils.isBlank(title)) {
                // Blank custom strings, or no organization at all, fall back to the packaged
                // resource.
                title = context.getResources().getString(com.brivitra.patientengagement.messaging.R.string.wp_messages_component_title);
            }
        }
        return title;
    }

    /**
     * Checks if messaging access is allowed based on the provided PatientContext.
     * @param patientContext A model representing the current patient state
     * @return The access status
     */
    @Override
    public ComponentAccessResult getMessagingAccess(PatientContext patientContext) {
        return checkAccess(patientContext, false);
    }

    /**
     * Checks if inbox and messaging access is allowed based on the provided EncounterContext
     * @param encounterContext representing the current encounter
     * @return The access status
    */
    @Override
    public ComponentAccessResult getEncounterMessagingAccess(EncounterContext encounterContext) {
        // Same checks as getMessagingAccess plus the INBOX security point; an EncounterContext is
        // passed where a PatientContext is expected.
        return checkAccess(encounterContext, true);
    }

    private ComponentAccessResult checkAccess(PatientContext patientContext, boolean checkInbox) {
        // Checks run in order and the first failure decides the result: authentication, then
        // server feature, then security points.
        if (patientContext == null || patientContext.getPatient() == null || patientContext.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        } else if (!patientContext.getOrganization().isFeatureAvailable(SupportedFeature.MO_MESSAGES)) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        } else if (!patientContext.getPatient().hasSecurityPoint("CommCenter")) {
            return ComponentAccessResult.MISSING_SECURITY;
        } else if (checkInbox && !patientContext.getPatient().hasSecurityPoint("INBOX")) {
            return ComponentAccessResult.MISSING_SECURITY;
        }
        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    /**
     * Creates a web view which contains the outpatient instance of messaging.
     * @param patientContext A model representing the current patient state.
     * @param context The application's context
     * @param isForGeneralCommsReplyFeature Flag for indicating whether the messaging web view is for the general comms reply feature.
     * @return A messaging web view fragment.
     */
    @Override
    public MyChartWebViewFragment getMessagingWebFragment(PatientContext patientContext, Context context, boolean isForGeneralCommsReplyFeature) {
        MessagingMode messagingMode = MessagingMode.MEDICAL_ADVICE;
        return MyChartWebViewFragment.newInstance(
                new MyChartWebArgs(patientContext, patientContext, messagingMode.getValue(), null), new OutpatientConversationWebViewFragmentManager(messagingMode, isForGeneralCommsReplyFeature),
                getMessagesTitle(context),
                MyChartWebViewFragment.ButtonStyle.CLOSE,
                true
        );
    }

    /**
     * Creates a web view which contains the inpatient instance of messaging.
     *
     * @param patientContext the patient context with the organization to use
     * @param context        a Context object
     * @param title          the title of the fragment to be shown in the action bar
     * @return A messaging fragment, or null if the context has no encounter.
     */
    @Override
    public MyChartWebViewFragment getEncounterMessagingWebFragment(EncounterContext patientContext, Context context, String title) {
        // Dereferences patientContext without a null check, so a null argument throws instead of
        // returning null.
        if (patientContext.getEncounter() == null) {
            return null;
        }
        ArrayList<Parameter> params = new ArrayList<>();
        // The folder value is passed as a string parameter to the list mode.
        params.add(new Parameter("folder", "8"));
        return MyChartWebViewFragment.newInstance(
                new MyChartWebArgs(patientContext, patientContext, patientContext, MessagingMode.LIST.getValue(), params), InpatientConversationWebViewFragmentManager.newInstance(patientContext),
                title,
                MyChartWebViewFragment.ButtonStyle.NONE
        );
    }

    /**
     * Creates a web view which allows the user to compose a new message.
     *
     * @param patientContext the patient context with the organization to use
     * @param context        a Context object
     * @return A messaging fragment.
     */
    @Override
    public MyChartWebViewFragment getMessagingFragment(PatientContext patientContext, Context context) {
        MessagingMode messagingMode = MessagingMode.COMPOSE;
        return MyChartWebViewFragment.newInstance(
                new MyChartWebArgs(patientContext, patientContext, messagingMode.getValue(), null), new OutpatientConversationWebViewFragmentManager(messagingMode),
                getMessagesTitle(context),
                MyChartWebViewFragment.ButtonStyle.CLOSE,
                true
        );
    }

    /**
     * Builds the arguments for a web view which asks an education question.
     * @param patientContext the patient context with the organization
     * @param messageLinkId the encrypted link id of the task
     * @return a bundle containing the arguments required to launch the new web view.
     */
    @Override
    public Bundle getMessagingArgs(PatientContext patientContext, String messageLinkId) {
        ArrayList<Parameter> params = new ArrayList<>();
        params.add(new Parameter("task", messageLinkId));
        // Tells the web side the task id is already encrypted.
        params.add(new Parameter("isLtkIdEncrypted", "1"));
        MyChartWebArgs webViewArgs = new MyChartWebArgs(patientContext, patientContext, MessagingMode.EDUCATION_QUESTION.getValue(), params);
        Bundle args = new Bundle();
        // The keys are spelled out as literal strings and must match the ones
        // MyChartWebViewFragment reads, or the fragment starts without its arguments.
        args.putParcelable("MyChartWebViewFragment.KEY_WEBVIEW_ARGS", webViewArgs);
        args.putInt("MyChartWebViewFragment.KEY_BUTTON_STYLE", MyChartWebViewFragment.ButtonStyle.CLOSE.getValue());
        args.putBoolean("MyChartWebViewFragment.KEY_SHOULD_REFRESH_ALERTS_AND_HOMEPAGE_FEED", true);
        return args;
    }

    /**
     * A web view which shows a message thread for a particular prescription message.
     *
     * @param patientContext  the patient context with the organization to use
     * @param context         a Context object
     * @param medicationLtKey the encrypted key of the medication
     * @return A messaging fragment.
     */
    @Override
    public MyChartWebViewFragment getMessagingThreadFragment(PatientContext patientContext, Context context, String medicationLtKey) {
        MessagingMode messagingMode = MessagingMode.PRESCRIPTION;
        ArrayList<Parameter> params = new ArrayList<>();
        params.add(new Parameter("medication", medicationLtKey));
        params.add(new Parameter("isMedicationEncrypted", "1"));
        return MyChartWebViewFragment.newInstance(
                new MyChartWebArgs(patientContext, patientContext, messagingMode.getValue(), params), new OutpatientConversationWebViewFragmentManager(messagingMode),
                getMessagesTitle(context),
                MyChartWebViewFragment.ButtonStyle.CLOSE,
                true
        );
    }

    /**
     * Creates a web view which contains a medical advice subject as well as an organization where the user may be writing to.
     * This returns the web arguments for the messaging activity, to be launched externally.
     *
     * @param patientContext the patient context with the organization
     * @param subject        if not null/empty, the string to be prefilled as the subject
     * @param organizationId if not null/empty, the ID of the organization associated to the subject.
     * @return A Bundle containing the arguments for a MyChartWebViewFragment with MyChart-specific items. Null if arguments were not formed correctly.
     * @see com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
     */
    @Override
    public Bundle getMessagingThreadArgs(PatientContext patientContext, String subject, String organizationId) {
        ArrayList<Parameter> params = new ArrayList<>();
        // Blank subject or organization is simply left out of the parameters rather than sent
        // empty.
        if (!StringUtils.isBlank(subject)) {
            params.add(new Parameter("subject", subject));
        }
        if (!StringUtils.isBlank(organizationId)) {
            String encodedOrganization;
            try {
                // The organization id is URL-encoded before it goes into a parameter; the subject
                // is not.
                encodedOrganization = URLEncoder.encode(organizationId, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // A failed encode returns null for the whole bundle instead of dropping only the
                // organization.
                return null;
            }
            params.add(new Parameter("org", encodedOrganization));
        }
        MessagingMode messagingMode = MessagingMode.MEDICAL_ADVICE;
        MyChartWebArgs webArgs = new MyChartWebArgs(patientContext, patientContext, messagingMode.getValue(), params, new PEOrganizationInfo());
        Bundle bundle = new Bundle();
        bundle.putParcelable("MyChartWebViewFragment.KEY_WEBVIEW_ARGS", webArgs);
        bundle.putInt("MyChartWebViewFragment.KEY_BUTTON_STYLE", MyChartWebViewFragment.ButtonStyle.CLOSE.getValue());
        bundle.putBoolean("MyChartWebViewFragment.KEY_SHOULD_REFRESH_ALERTS_AND_HOMEPAGE_FEED", true);
        return bundle;
    }

    @Override
    public Bundle getNewMessageArgs(PatientContext patientContext, String contactId, String contactIdParameterName, boolean contactIsEncrypted, String organizationId) {
        String encodedContactId;
        try {
            // Unlike organizationId, contactId is encoded with no blank check, so a null contactId
            // reaches URLEncoder.encode.
            encodedContactId = URLEncoder.encode(contactId, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        ArrayList<Parameter> params = new ArrayList<>();
        // The parameter name is chosen by the caller, so the same path serves different contact id
        // kinds.
        params.add(new Parameter(contactIdParameterName, encodedContactId));
        // Encryption flag is sent as "1" or "0".
        params.add(new Parameter("isencrypted", contactIsEncrypted ? "1" : "0"));

        if (!StringUtils.isBlank(organizationId)) {
            String encodedOrganizationId;
            try {
                encodedOrganizationId = URLEncoder.encode(organizationId, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return null;
            }
            params.add(new Parameter("org", encodedOrganizationId));
        }

        String mode = MessagingMode.DETAILS.getValue();
        MyChartWebArgs webArgs = new MyChartWebArgs(patientContext, patientContext, mode, params);
        Bundle bundle = new Bundle();
        bundle.putParcelable("MyChartWebViewFragment.KEY_WEBVIEW_ARGS", webArgs);
        bundle.putInt("MyChartWebViewFragment.KEY_BUTTON_STYLE", MyChartWebViewFragment.ButtonStyle.CLOSE.getValue());
        bundle.putBoolean("MyChartWebViewFragment.KEY_SHOULD_REFRESH_ALERTS_AND_HOMEPAGE_FEED", true);
        return bundle;
    }

    /**
     * Creates a web view for a customer service message.
     *
     * @param messagingContext               the patient context with the organization to use
     * @param context                        a Context object
     * @param isForGeneralCommsReplyFeature Flag for indicating whether the messaging web view is for the general comms reply feature.
     * @return A messaging fragment.
     */
    @Override
    public MyChartWebViewFragment getComposeMessageWebFragment(PatientContext messagingContext, Context context, boolean isForGeneralCommsReplyFeature) {
        MessagingMode messagingMode = MessagingMode.CUSTOMER_SERVICE;
        return MyChartWebViewFragment.newInstance(
                new MyChartWebArgs(messagingContext, messagingContext, messagingMode.getValue(), null), new OutpatientConversationWebViewFragmentManager(messagingMode, isForGeneralCommsReplyFeature),
                getMessagesTitle(context),
                MyChartWebViewFragment.ButtonStyle.CLOSE,
                true
        );
    }

    @Override
    public Bundle getProviderMessageArgs(PatientContext patientContext, IMessageProvider messageProvider) {

        ArrayList<Parameter> params = new ArrayList<>();
        params.add(new Parameter("provRecip", messageProvider.getId()));
        params.add(new Parameter("isProvEncrypted", messageProvider.isIdEncrypted() ? "1" : "0"));

        // The org parameter is added only for external organizations; internal ones rely on the
        // patient context.
        if (messageProvider.getPEOrganizationForMessage().isExternal()) {
            String encodedOrganizationId;
            try {
                // Fails the whole result with null if encoding fails, same as the other builders.
                encodedOrganizationId = URLEncoder.encode(messageProvider.getPEOrganizationForMessage().getOrganizationID(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return null;
            }
            params.add(new Parameter("org", encodedOrganizationId));
        }
        MessagingMode messagingMode = MessagingMode.MEDICAL_ADVICE;
        MyChartWebArgs webArgs = new MyChartWebArgs(patientContext, patientContext, messagingMode.getValue(), params, new PEOrganizationInfo() );
        Bundle bundle = new Bundle();
        bundle.putParcelable("MyChartWebViewFragment.KEY_WEBVIEW_ARGS", webArgs);
        bundle.putInt("MyChartWebViewFragment.KEY_BUTTON_STYLE", MyChartWebViewFragment.ButtonStyle.CLOSE.getValue());
        bundle.putBoolean("MyChartWebViewFragment.KEY_SHOULD_REFRESH_ALERTS_AND_HOMEPAGE_FEED", true);
        return bundle;
    }

    @Override
    public MyChartWebViewFragment getMultiRecipientWebFragment(PatientContext context, Context applicationContext, List<Parameter> nmCategoryParameter) {
        MessagingMode mode = MessagingMode.LIST;
        // The caller's parameter list is passed straight through and may be null.
        return MyChartWebViewFragment.newInstance(
                new MyChartWebArgs(context, context, mode.getValue(), nmCategoryParameter), new OutpatientConversationWebViewFragmentManager(mode),
                getMessagesTitle(applicationContext),
                MyChartWebViewFragment.ButtonStyle.CLOSE,
                true
        );
    }

    @Override
    public MyChartWebViewFragment getProviderMessageWebFragment(PatientContext patientContext, Context context, IMessageProvider messageProvider) {

        ArrayList<Parameter> params = new ArrayList<>();
        // Same parameters as getProviderMessageArgs, but this returns the fragment directly
        // instead of a bundle.
        params.add(new Parameter("provRecip", messageProvider.getId()));
        params.add(new Parameter("isProvEncrypted", messageProvider.isIdEncrypted() ? "1" : "0"));

        if (messageProvider.getPEOrganizationForMessage().isExternal()) {
            String encodedOrganizationId;
            try {
                encodedOrganizationId = URLEncoder.encode(messageProvider.getPEOrganizationForMessage().getOrganizationID(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return null;
            }
            params.add(new Parameter("org", encodedOrganizationId));
        }

        MessagingMode messagingMode = MessagingMode.MEDICAL_ADVICE;
        return MyChartWebViewFragment.newInstance(
                new MyChartWebArgs(patientContext, patientContext, messagingMode.getValue(), params, new PEOrganizationInfo()), new OutpatientConversationWebViewFragmentManager(messagingMode),
                getMessagesTitle(context),
                MyChartWebViewFragment.ButtonStyle.CLOSE,
                true
        );
    }

    @Override
    public Bundle getReplyMessageArgs(PatientContext patientContext, String account, String context) {
        ArrayList<Parameter> params = new ArrayList<>();
        // Account and context are passed as given, without encoding or blank checks.
        params.add(new Parameter("account", account));
        params.add(new Parameter("context", context));
        MessagingMode messagingMode = MessagingMode.BILLING_CUSTOMER_SERVICE;
        MyChartWebArgs webArgs = new MyChartWebArgs(patientContext, patientContext, messagingMode.getValue(), params);
        Bundle bundle = new Bundle();
        bundle.putParcelable("MyChartWebViewFragment.KEY_WEBVIEW_ARGS", webArgs);
        bundle.putInt("MyChartWebViewFragment.KEY_BUTTON_STYLE", MyChartWebViewFragment.ButtonStyle.CLOSE.getValue());
        bundle.putBoolean("MyChartWebViewFragment.KEY_SHOULD_REFRESH_ALERTS_AND_HOMEPAGE_FEED", true);
        return bundle;
    }
}
