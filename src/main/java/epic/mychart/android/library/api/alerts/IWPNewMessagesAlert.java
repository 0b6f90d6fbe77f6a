/*
 * Adds the message's id and subject and the provider's name, all as strings.
 */
package epic.mychart.android.library.api.alerts;

/**
 * An alert that tells the patient there are new messages.
 */
public interface IWPNewMessagesAlert extends IWPAlert {
    String getMessageId();

    String getMessageSubject();

    String getProviderName();
}
