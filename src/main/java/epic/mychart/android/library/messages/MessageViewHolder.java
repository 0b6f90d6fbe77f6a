/*
 * Binds one message row of a list and forwards taps on it. The constructor looks up each child
 * view once and registers the holder as click and long-click listener. bindInboxMessage or
 * bindSentMessage then sets the folder-specific parts (sender or recipient name, photo, unread
 * styling, task icon). Both end in bindMessage, which fills the shared parts and returns the row
 * to its starting swipe state and position. Swipe-to-delete state lives in isSwiped and the two
 * delete labels and is changed through setSwiped and resetPosition.
 */
package epic.mychart.android.library.messages;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customviews.ProviderImageView;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.images.ProviderPhotoFeature;
import epic.mychart.android.library.utilities.ColorUtil2;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.TextUtils2;

import java.util.Date;

/**
 * ViewHolder for message items in the messages list.
 */
public class MessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Null until the first bind, so onClick and onLongClick ignore taps made before that.
     */
    private Message message;
    private Context context;
    private MessageService.MessageMenuListener listener;
    private View cellRoot;
    private View unreadView;
    private ProviderImageView providerImage;
    private ImageView taskIcon;
    private ImageView attachmentIcon;
    private TextView fromView;
    private TextView subjectView;
    private TextView bodyView;
    private TextView dateView;
    private ImageView externalIcon;

    private View providerUnreadView;
    private ImageView providerUnreadIcon;
    private TextView deleteLeftView;
    private TextView deleteRightView;
    /**
     * Tracks which delete label is showing: true means the right label is visible and the left one
     * hidden, false the reverse.
     */
    private boolean isSwiped;

    MessageViewHolder(Context context, View cellView, MessageService.MessageMenuListener listener, MessageService.MessageFolder folder) {
        super(cellView);

        this.context = context;
        this.listener = listener;

        cellRoot = cellView.findViewById(R.id.wp_message_cell_root);
        unreadView = cellView.findViewById(R.id.wp_unread_view);
        providerImage = (ProviderImageView)cellView.findViewById(R.id.wp_provider_image);
        taskIcon = (ImageView) cellView.findViewById(R.id.wp_task_icon_view);
        attachmentIcon = (ImageView) cellView.findViewById(R.id.wp_attachment_icon_view);
        fromView = (TextView)cellView.findViewById(R.id.wp_from_view);
        subjectView = (TextView)cellView.findViewById(R.id.wp_subject_view);
        bodyView = (TextView)cellView.findViewById(R.id.wp_body_view);
        dateView = (TextView)cellView.findViewById(R.id.wp_date_view);
        externalIcon = (ImageView) cellView.findViewById(R.id.wp_external_data_icon);

        providerUnreadView = cellView.findViewById(R.id.wp_provider_unread_view);
        providerUnreadIcon = (ImageView) cellView.findViewById(R.id.wp_provider_unread_imageview);
        deleteLeftView = (TextView)cellView.findViewById(R.id.wp_message_delete_cell_left);
        deleteRightView = (TextView)cellView.findViewById(R.id.wp_message_delete_cell_right);

        //Set click listener
        cellView.setOnClickListener(this);
        cellView.setOnLongClickListener(this);

        // Initial unread-indicator color from the current theme; bindInboxMessage later overwrites
        // it with the organization's theme when one is available.
        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null) {
            unreadView.setBackgroundColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.UNREAD_INDICATOR_COLOR));
        }

    }

    /**
     * Format a date into a string, capitalizing the first letter
     * @param date The date to format
     * @return The date, measured from the current time (Yesterday, 3:06 PM)
     */
    private String formatDate(Date date) {
        return TextUtils2.capitalize(DateUtil.formatDateType(context, date, DateUtil.DateFormatType.RELATIVE));
    }

    /**
     * Populates any message view using the specified Message.
     * @param message The message to bind to this view
     */
    private void bindMessage(Message message) {

        this.message = message;
        String subject = message.getSubject();
        // The body goes through MessageService's formatting and is then flattened to a plain
        // String, so any spans it carried are not shown in the list row.
        String body = MessageService.getFormattedBody(context, message.getBody(), null).toString();
        String date = formatDate(message.getDate());

        // show the no-subject label if the subject is empty
        if (!TextUtils2.isEmpty(subject)) {
            subjectView.setText(subject);
        } else {
            subjectView.setText(R.string.wp_messages_no_subject);
        }

        // Blank means empty or whitespace only; the text is cleared in that case so a recycled row
        // never shows the previous message's body.
        if (!StringUtils.isBlank(body)) {
            bodyView.setText(body);
            bodyView.setVisibility(View.VISIBLE);
        }
        else {
            bodyView.setText("");
            //Hide body view if providerPhotos is disabled
            if (!Session.hasFeatures2016(AuthenticateResponse.Available2016Features.PROVIDER_PHOTOS)) {
                // With provider photos on, an empty body keeps whatever visibility the view
                // already has, which after any earlier non-blank bind is VISIBLE.
                bodyView.setVisibility(View.GONE);
            }
        }

        //External icon
        if (Session.hasFeatures2017(AuthenticateResponse.Available2017Features.H2G_ENABLED) && message.getOrganization().isExternal()) {
            // The external icon needs both the H2G feature and a message from an external
            // organization; its content description names that organization for accessibility.
            externalIcon.setVisibility(View.VISIBLE);
            externalIcon.setContentDescription(context.getString(R.string.wp_h2g_received_from, message.getOrganization().getOrganizationName()));
        } else {
            externalIcon.setVisibility(View.GONE);
        }

        //Attachment icon
        if (message.getHasAttachments()) {
            attachmentIcon.setImageResource(R.drawable.wp_attachments_paperclip);
            UiUtil.tintWithThemeColor(itemView.getContext(), attachmentIcon.getDrawable());
            attachmentIcon.setVisibility(View.VISIBLE);
        } else {
            attachmentIcon.setVisibility(View.GONE);
        }

        dateView.setText(date);

        //Set the transition name, used for the shared element transition
        cellRoot.setTransitionName(message.getObjectId());

        // Every bind returns the holder to swiped state true with only the right delete label
        // visible, whatever state the recycled holder was in, so setSwiped(true) right after a
        // bind does nothing.
        deleteLeftView.setVisibility(View.INVISIBLE);
        deleteRightView.setVisibility(View.VISIBLE);
        isSwiped = true;

        //Reset the position of viewHolder to original place
        resetPosition();
    }

    //Move the cell back to its original horizontal position
    public void resetPosition() {
        // Puts the root back at x = 0 and redraws, undoing any horizontal offset a swipe left on
        // this recycled holder.
        cellRoot.setX(0);
        cellRoot.invalidate();
    }

    public View getCellRoot() {
        return cellRoot;
    }

    /**
     * Both branches return early when the state is unchanged, so the views are only touched on a
     * real change. Example: after a bind (isSwiped true), setSwiped(false) shows the left label
     * and hides the right one; a second setSwiped(false) changes nothing.
     */
    public void setSwiped(boolean swiped) {
        if (swiped) {
            if (isSwiped) {
                return;
            }
            else {
                isSwiped = true;
                deleteLeftView.setVisibility(View.INVISIBLE);
                deleteRightView.setVisibility(View.VISIBLE);
            }
        }
        else {
            if (!isSwiped) {
                return;
            }
            else {
                isSwiped = false;
                deleteLeftView.setVisibility(View.VISIBLE);
                deleteRightView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Populate the ViewHolder for an inbox message
     * @param message The message to bind to this view
     */
    void bindInboxMessage(Message message) {

        // Inbox rows never show the provider unread badge; their unread state is shown through
        // unreadView instead.
        providerUnreadView.setVisibility(View.GONE);
        fromView.setText(message.getFromRecipient().getDisplayName(context));

        // Overrides the constructor's theme color with the active organization's theme; when there
        // is no organization context or organization, the earlier color stays.
        OrganizationContext organizationContext = ContextProvider.getInstance().getOrganizationContext();
        if (organizationContext != null && organizationContext.getOrganization() != null) {
            IPETheme theme = organizationContext.getOrganization().getTheme();
            unreadView.setBackgroundColor(theme.getBrandedColor(this.context, IPETheme.BrandedColor.UNREAD_INDICATOR_COLOR));
        }

        //Set ProviderImageView, only if provider photos are on.
        if (ProviderPhotoFeature.isProviderPhotosEnabled()) {
            providerImage.loadImage(message, message.getFromRecipient().getDisplayName(context));
            providerImage.setVisibility(View.VISIBLE);
        }
        else {
            providerImage.setVisibility(View.GONE);
        }

        //Set unread state
        if (!message.isRead()) {
            // Unread uses the headline style with the indicator visible; read uses the body style
            // with the indicator INVISIBLE, which keeps its layout space, so read and unread rows
            // keep the same alignment.
            ColorUtil2.setTextAppearance(context, fromView, R.style.WP_Text_Headline);
            unreadView.setVisibility(View.VISIBLE);
        }
        else {
            ColorUtil2.setTextAppearance(context, fromView, R.style.WP_Text_Body);
            unreadView.setVisibility(View.INVISIBLE);
        }

        //Task icon
        if (message.getHasIncompleteTask()) {
            taskIcon.setImageResource(R.drawable.wp_task_icon);
            UiUtil.tintWithThemeColor(itemView.getContext(), taskIcon.getDrawable());
            taskIcon.setVisibility(View.VISIBLE);
        } else {
            taskIcon.setVisibility(View.GONE);
        }

        bindMessage(message);
    }

    /**
     * Populate the ViewHolder for a sent message
     * @param message The message to bind to this view
     */
    void bindSentMessage(Message message) {

        // Sent rows remove unreadView entirely and signal unread state through the provider badge
        // instead.
        unreadView.setVisibility(View.GONE);
        fromView.setText(message.getToRecipient().getDisplayName(context));

        //Set ProviderImageView, only if provider photos are on.
        if (ProviderPhotoFeature.isProviderPhotosEnabled()) {
            // Unlike the inbox path, the image is loaded with the recipient's getName rather than
            // the context-formatted display name.
            providerImage.loadImage(message, message.getToRecipient().getName());
            providerImage.setVisibility(View.VISIBLE);
        }
        else {
            providerImage.setVisibility(View.GONE);
        }

        //Set unread state
        if (!message.isRead()) {
            // For an unread sent message the badge becomes visible and its icon is tinted white.
            ColorUtil2.setTextAppearance(context, fromView, R.style.WP_Text_Headline);
            providerUnreadView.setVisibility(View.VISIBLE);
            providerUnreadIcon.setColorFilter(ContextCompat.getColor(context, R.color.wp_White));
        }
        else {
            ColorUtil2.setTextAppearance(context, fromView, R.style.WP_Text_Body);
            providerUnreadView.setVisibility(View.GONE);
        }

        //Task icon
        taskIcon.setVisibility(View.GONE);

        bindMessage(message);
    }

    //region View.OnClickListener Members
    @Override
    public void onClick(View view) {
        // Both a bound message and a listener are required. The cellRoot passed along is the view
        // whose transition name bindMessage set to the message's object id, so it can act as the
        // shared element.
        if (message != null && listener != null) {
            listener.onMessageClick(message, cellRoot);
        }
    }
    //endregion

    //region View.OnLongClickListener Members
    @Override
    public boolean onLongClick(View view) {
        // Returning true consumes the long press; returning false when nothing is bound leaves the
        // event unhandled.
        if (message != null && listener != null) {
            listener.onMessageAction(message, this);
            return true;
        }
        return false;
    }
    //endregion
}
