package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Interface to interact with Native Messages component
 */
public interface INativeMessagesComponentAPI extends IComponentAPI {

    /**
     * Get an Intent to launch the Native Messages component
     *
     * @param patientContext The current patient context
     * @param context The current context
     * @param messageProvider The provider to start messaging
     * @return An {@link Intent} to use to launch messages
     */
    Intent getNativeMessagesIntent(PatientContext patientContext, Context context,
                                   IMessagingComponentAPI.IMessageProvider messageProvider);
}
