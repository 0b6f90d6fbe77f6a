package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.os.Bundle;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

import java.util.Date;
import java.util.List;

/**
 * Interface to interact with Messages component
 */
public interface IMessagingComponentAPI extends IComponentAPI {

    /**
     * Notify if Messaging is enabled from parent app
     *
     * @param patientContext The current Patient Context
     * @return Access restriction results. If allowed is set `true`, Messaging is accessible
     */
    ComponentAccessResult getMessagingAccess(PatientContext patientContext);

    /**
     * Notify if Messaging is enabled for the given encounter context
     *
     * @param encounterContext The current Encounter Context
     * @return Access restriction results.
     */
    ComponentAccessResult getEncounterMessagingAccess(EncounterContext encounterContext);

    /**
     * Get instance of Messages Fragment
     *
     * @param patientContext The current Patient Context
     * @return Returns a new instance of the Messages Fragment
     */
    MyChartWebViewFragment getMessagingFragment(PatientContext patientContext, Context context);

    /**
     * Builds a web fragment for composing to several providers at once, given as web parameters.
     */
    MyChartWebViewFragment getMultiRecipientWebFragment(PatientContext patientContext, Context context, List<Parameter> messageProviders);

    /**
     * isRecipientEncrypted tells the receiver whether messageRecipientId is an encrypted id or a
     * plain one. Passing the wrong flag pairs the id with the wrong interpretation.
     */
    Bundle getNewMessageArgs(PatientContext patientContext, String messageRecipientId, String subject, boolean isRecipientEncrypted, String messageRecipientName);

    /**
     * Builds the same kind of new-message arguments as getNewMessageArgs, with the recipient taken
     * from an IMessageProvider instead of separate fields.
     */
    Bundle getProviderMessageArgs(PatientContext patientContext, IMessageProvider messageProvider);

    MyChartWebViewFragment getProviderMessageWebFragment(PatientContext patientContext, Context context, IMessageProvider messageProvider);

    /**
     * Builds arguments that open one existing message, identified by messageId.
     */
    Bundle getMessagingArgs(PatientContext patientContext, String messageId);

    /**
     * Builds arguments that open a whole thread. lastUpdated is passed as a String, not a Date.
     */
    Bundle getMessagingThreadArgs(PatientContext patientContext, String threadId, String lastUpdated);

    /**
     * A reply needs both the message and its thread, so both ids are required.
     */
    Bundle getReplyMessageArgs(PatientContext patientContext, String messageId, String threadId);

    MyChartWebViewFragment getMessagingThreadFragment(PatientContext patientContext, Context context, String threadId);

    /**
     * The Interface representing a Provider in Message Screen's Provider Selector.
     */
    public interface IMessageProvider {

        /**
         * Gets the id.
         *
         * @return The id.
         */
        String getId();

        /**
         * Gets the name.
         *
         * @return The name.
         */
        String getName();

        /**
         * Gets the Photo URL.
         *
         * @return the Photo URL.
         */
        String getPhotoUrl();

        /**
         * Gets the Providers list PCP TYpe.
         *
         * @return the Pcp Type.
         */
        String getPcpType();

        /**
         * Whether the id is encrypted.
         *
         * @return if the id is encrypted.
         */
        boolean isIdEncrypted();

        /**
         * If Provider is a PCP.
         *
         * @return if is PCP.
         */
        boolean isPcp();

        /**
         * Get the End Date of Out Of Contact
         *
         * @return Date of OOC ends
         */
        Date getOutOfContactEndDate();

        /**
         * Retrieve the OrganizationInfo object corresponding to this provider's organization
         *
         * @return The OrganizationInfo instance
         */
        PEOrganizationInfo getPEOrganizationForMessage();
    }

    /**
     * Get Encounter Messaging Fragment
     *
     * @param encounterContext The Encounter Context
     * @param threadCSN        The thread CSN
     * @return a fragment with Encounter Messaging Fragment
     */

    MyChartWebViewFragment getEncounterMessagingWebFragment(EncounterContext encounterContext, Context context, String threadCSN);

    /**
     * Creates an instance of the fragment to send a new message to your organization.
     *
     * @param patientContext The current Patient Context
     * @param context        The Context
     * @param fileAttachmentsAllowed Whether or not attachments should be allowed
     * @return A fragment which can send a message to your organization
     */
    MyChartWebViewFragment getComposeMessageWebFragment(PatientContext patientContext, Context context, boolean fileAttachmentsAllowed);

    /**
     * Creates an instance of the fragment to compose a message.
     *
     * @param patientContext The current Patient Context
     * @param context        The Context
     * @return A fragment which can send a message to your organization
     */
    MyChartWebViewFragment getMessagingWebFragment(PatientContext patientContext, Context context, boolean fileSharedMaterials);
}
