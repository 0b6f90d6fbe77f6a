/*
 * Supplies the title, detail and icon for a message-sent change action, casting the bound object
 * to MessageSentChangeAction. The text depends on whether a message actually went out: a sent
 * message names the escalation provider, and any other gets generic wording.
 */
package com.brivitra.patientengagement.todo.changes;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.MessageSentChangeAction;

public class MessageSentChangeActionRenderer extends ChangeActionRenderer {
    public MessageSentChangeActionRenderer(Context context) {
        super(context);
    }

    @Override
    public String getDetails(Context context, Object obj) {
        return buildDetails(context, (MessageSentChangeAction) obj);
    }

    @Override
    public Drawable getIcon(Context context, Object obj) {
        return buildIcon(context, (MessageSentChangeAction) obj);
    }

    @Override
    public String getTitle(Context context, Object obj) {
        return buildTitle(context, (MessageSentChangeAction) obj);
    }

    /**
     * Only a sent message has details, formatted with the provider's name. Otherwise null is
     * returned and the row gets no detail text.
     */
    public String buildDetails(Context context, MessageSentChangeAction action) {
        if (action.getMessageSent()) {
            return context.getResources().getString(R.string.wp_todo_change_message_sent_detail, action.getEscalationProvider().getName());
        }
        return null;
    }

    public Drawable buildIcon(Context context, MessageSentChangeAction action) {
        return context.getDrawable(R.drawable.wp_icon_message_sent);
    }

    /**
     * A sent message is titled with the provider's display role name, falling back to a default
     * recipient label when that name is blank. getEscalationProvider() must be non-null in that
     * case. An unsent message gets a fixed title.
     */
    public String buildTitle(Context context, MessageSentChangeAction action) {
        if (action.getMessageSent()) {
            String recipientName = action.getEscalationProvider().getDisplayRoleName(context).toString();
            if (StringUtils.isBlank(recipientName)) {
                recipientName = context.getResources().getString(R.string.wp_todo_change_message_sent_recipient_default_title);
            }
            return context.getResources().getString(R.string.wp_todo_change_message_sent_recipient_title,
                    recipientName);
        }
        return context.getResources().getString(R.string.wp_todo_change_message_sent_title);
    }

}
