/*
 * Displays a message from the sent folder with no reply option and handles deleting it from that
 * folder. The host context must implement MessageActionListener, which is told about the deletion
 * before the fragment pops the back stack.
 */
package epic.mychart.android.library.messages;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import epic.mychart.android.library.customobjects.ServerResponse;

/**
 * A fragment which renders the body of a sent message
 */
public class SentMessageFragment extends MessageFragment
{
    /**
     * Host listener set in onAttach and cleared in onDetach, so it is null while detached.
     */
    private MessageActionListener callback;

    public static SentMessageFragment newInstance(Message message)
    {
        SentMessageFragment fragment = new SentMessageFragment();
        Bundle args = new Bundle();
        // The message is passed as a parcelable under the same key that MessageBodyFragment uses.
        args.putParcelable(".messages.MessageService#KEY_MESSAGE", message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void displayMessage()
    {
        super.displayMessage();
        // Sent messages have no reply, so the button is hidden after every display.
        replyButton.setVisibility(View.GONE);
    }

    @Override
    protected void onDeleteMessage(Message message)
    {
        // The SENT folder selects where the message is deleted from.
        MessageService.confirmDelete(getContext(), message, MessageService.MessageFolder.SENT, new MessageService.DeleteMessageCallback()
        {
            @Override
            public void onError(ServerResponse e)
            {
            }

            @Override
            public void onDeleted(String message)
            {
                // Without a host listener, nothing more is done after the delete.
                if (callback == null)
                {
                    return;
                }
                // Unlike the inbox fragment, this pops the back stack and never checks
                // whether an entry exists.
                callback.onMessageAction(SentMessageFragment.this.message, MessageService.MessageFolder.SENT);
                getFragmentManager().popBackStack();
            }
        });
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        if (!(context instanceof MessageActionListener))
        {
            // A host that does not implement MessageActionListener fails at attach time.
            throw new IllegalArgumentException(context.toString() + " must implement " + MessageActionListener.class.getName());
        }

        callback = (MessageActionListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Fixes the folder to SENT after the base setup has run.
        folder = MessageService.MessageFolder.SENT;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        callback = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }
}
