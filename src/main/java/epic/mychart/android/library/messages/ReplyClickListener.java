/*
 * Handles a tap on a message's reply button. When the session has the CheckMessageReply feature,
 * it shows the fragment's loading view and asks MessageService whether a reply is allowed. On the
 * answer it hides the loading view, clears replyInFlight, and then either opens the compose screen
 * or marks the message as unrepliable and explains why. Without the feature it goes straight to
 * startComposeReply.
 */
package epic.mychart.android.library.messages;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.utilities.SessionState;

class ReplyClickListener implements View.OnClickListener
{

    final MessageBodyFragment fragment;
    final Message message;

    ReplyClickListener(MessageBodyFragment fragment, Message message)
    {
        this.fragment = fragment;
        this.message = message;
    }

    @Override
    public void onClick(View v)
    {
        if (SessionState.hasFeatures2015(AuthenticateResponse.Available2015Features.CheckMessageReply))
        {
            // Skip if a check is already in flight
            if (fragment.replyInFlight.getAndSet(true)) return;

            fragment.loadingView.setVisibility(View.VISIBLE);

            MessageService.checkReply(this.message.getObjectId(), this.message.getOrganization(), new MessageService.CheckReplyCallback()
            {
                @Override
                public void onError(ServerResponse e)
                {
                    // Every outcome clears replyInFlight; otherwise all later taps would be
                    // dropped.
                    fragment.loadingView.setVisibility(View.GONE);
                    fragment.replyInFlight.set(false);
                }

                @Override
                public void onReplyAllowed(String message)
                {
                    fragment.loadingView.setVisibility(View.GONE);
                    fragment.replyInFlight.set(false);
                    fragment.startComposeReply(ReplyClickListener.this.message);
                }

                @Override
                public void onReplyDenied(String message)
                {
                    // The message is marked first so that showReplyUnavailable and later reply
                    // decisions see it as unrepliable.
                    ReplyClickListener.this.message.setCanBeReplied(false);
                    fragment.loadingView.setVisibility(View.GONE);
                    fragment.replyInFlight.set(false);
                    fragment.showReplyUnavailable(ReplyClickListener.this.message);

                    final View view = fragment.getView();
                    // The immediate long snackbar is shown only while the fragment still has a
                    // view.
                    if (view != null)
                    {
                        String cantReplyMessage = fragment.getCannotReplyMessage(ReplyClickListener.this.message);
                        Snackbar.make(view, cantReplyMessage, Snackbar.LENGTH_LONG).show();
                    }
                }
            });
        }
        else
        {
            fragment.startComposeReply(this.message);
        }
    }
}
