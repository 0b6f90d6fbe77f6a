package epic.mychart.android.library.messages;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.ServerList;
import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.dialogs.AlertDialogs;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.sharedmodel.IncrementalLoadingTracker;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.SelectionState;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.SessionState;
import epic.mychart.android.library.utilities.SoapRequestBuilder;
import epic.mychart.android.library.utilities.StringValidator;
import epic.mychart.android.library.utilities.XmlObjectHandler;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * General business logic for interacting with messages
 */

public final class MessageService {

    /**
     * Numeric codes sent to the server as the MessageFolder element of detail and list requests.
     * UNKNOWN and NO_LIST are negative so they can never collide with a real folder code.
     */
    public enum MessageFolder {
        UNKNOWN(-1),
        INBOX(1),
        SENT(2),
        NO_LIST(-2);

        private int _value;

        MessageFolder(int value) {
            this._value = value;
        }

        /**
         * Maps a server code back to a folder by a linear scan over values(). Any code that
         * matches no constant, such as 0 or 3, yields UNKNOWN rather than null, so callers never
         * need a null check.
         */
        public static MessageFolder getEnum(int value) {
            for (MessageFolder folder : MessageFolder.values()) {
                if (folder.getValue() == value) {
                    return folder;
                }
            }

            return UNKNOWN;
        }

        public int getValue() {
            return this._value;
        }
    }

    private MessageService() {}

    /**
     * Interface for responding to checkReply requests
     */
    public interface CheckReplyCallback {
        void onReplyAllowed(String xml);
        void onReplyDenied(String xml);
        void onError(ServerResponse error);
    }

    /**
     * Interface for responding to delete requests
     */
    public interface DeleteMessageCallback {
        void onDeleted(String xml);
        void onError(ServerResponse error);
    }

    /**
     * Interface for responding to getViewers requests
     */
    public interface ViewersCallback {
        void onViewersLoaded(GetMessageViewersResponse response);
        void onError(ServerResponse error);
    }

    /**
     * Interface for responding to getAttachments requests
     */
    public interface AttachmentsCallback {
        void onAttachmentsLoaded(List<Attachment> attachments);
        void onError(ServerResponse error);
    }

    /**
     * Interface for responding to getMessageDetail requests
     */
    public interface MessageDetailCallback {
        void onMessageLoaded(Message message);
        void onError(ServerResponse error);
    }

    /**
     * Interface for handling messageList responses
     */
    public interface MessageListCallback {
        /**
         * Invoked when messageList responses are received
         * @param messageList ServerList of loaded messages
         * @param disabledOrgs Organization list reported by the message list response (null for the legacy request)
         * @param orgsNeedingLogon Organization list reported by the response wrapper (null for the legacy request)
         */
        void onMessageListLoaded(ServerList messageList, List disabledOrgs, List orgsNeedingLogon);
        void onError(ServerResponse error);
    }

    /**
     * Interface for responding to single message selection
     */
    public interface MessageOpenListener {
        /**
         * Callback for single message selection from a list of messages.
         *
         * @param message The clicked message
         * @param folder The folder to use for opening the message
         * @param viewHolder Message cell view holder.
         */
        public void onMessageSelected(Message message, MessageService.MessageFolder folder, MessageViewHolder viewHolder);
    }

    /**
     * Interface for responding to messages inbox click
     */
    public interface MessageMenuListener {
        /**
         * Callback for message body click
         * @param message Clicked message
         * @param anchorView Reference view for menus
         */
        public void onMessageClick(Message message, View anchorView);

        /**
         * Callback for choosing an action associated with the given message
         * @param message Should be selected
         * @param viewHolder Message cell view holder
         */
        public void onMessageAction(Message message, MessageViewHolder viewHolder);
    }

    /**
     * Interface to respond to taps on Epic-specific links contained within message bodies
     */
    public interface OnLinkClickListener {

        /**
         * Callback to handle taps on message body links
         * @param url The target of the link
         */
        public void onLinkClick(String url);
    }

    /**
     * Attempt to delete a messages
     * @param message Should be deleted
     * @param callback Invoked with the success or failure of the deletion attempt
     */
    static void delete(final Message message, final DeleteMessageCallback callback) {
        MessageService.deleteMessages(message, callback);
    }

    /**
     * Determine if messaging is available for the current user.
     * @return True if the inbox, outbox and sent messages features are available. False otherwise.
     */
    static boolean isMessagingAvailable() {
        // All three features must be present. Lacking any one of INBOX, OUTBOX or the 2018
        // sent-messages flag disables messaging as a whole.
        return SessionState.isFeatureAvailable("INBOX") && SessionState.isFeatureAvailable("OUTBOX")
                && SessionState.hasFeatures2018(AuthenticateResponse.Available2018Features.SENT_MESSAGES);
    }

    /**
     * Query the server to see if organization permits messages in this thread to be replied to
     *
     * @param messageId Thread id
     * @param organizationInfo Representation of the organization to execute the request on
     * @param callback Invoked with indication whether reply request was permitted
     */
    static void checkReply(String messageId, final OrganizationInfo organizationInfo, final CheckReplyCallback callback) {
        // The callback may be null on every path here, so each invocation is guarded and a null
        // callback makes the request fire and forget.
        CustomAsyncTask task = new CustomAsyncTask(new XmlObjectHandler<String>() {
            @Override
            public void onError(ServerResponse error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }

            @Override
            public void onCompleted(String result) {
                // The reply is allowed only when the cleaned response text contains a status
                // element whose value is exactly 1. Any other status, a missing status or an empty
                // body counts as a denial, not an error.
                if (!StringValidator.cleanString(result).contains(">1</status>")) {
                    if (callback != null) {
                        callback.onReplyDenied(result);
                    }

                    return;
                }

                if (callback != null) {
                    callback.onReplyAllowed(result);
                }
            }
        });

        // The namespace must match the one used to build the request body in
        // buildCheckReplyRequest, otherwise the envelope and endpoint disagree.
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2015_Service);

        try {
            task.post("message/checkReply", MessageService.buildCheckReplyRequest(messageId, organizationInfo), SessionState.getCurrentUserIndex());
        } catch (IOException e) {
            if (callback != null) {
                callback.onError(new ServerResponse(e));
            }
        }
    }

    /**
     * Unlike the other requests, this one does not guard the callback, so callers must always pass
     * a non-null callback.
     */
    private static void deleteMessages(final Message message, final DeleteMessageCallback callback) {
        CustomAsyncTask task = new CustomAsyncTask(new XmlObjectHandler<String>() {
            @Override
            public void onError(ServerResponse error) {
                callback.onError(error);
            }

            @Override
            public void onCompleted(String result) {
                callback.onDeleted(result);
            }
        });

        try {
            task.post("deleteMessages", MessageService.buildDeleteRequest(message), SessionState.getCurrentUserIndex());
        } catch (IOException e) {
            callback.onError(new ServerResponse(e));
        }
    }

    /**
     * Builder calls must stay balanced and in order: j opens the document, each l has a matching d
     * with the same tag, and c closes it. The message ID sent here is always marked as not
     * encrypted.
     */
    private static String buildCheckReplyRequest(String messageId, OrganizationInfo organizationInfo) throws IOException {
        SoapRequestBuilder soapRequestBuilder = new SoapRequestBuilder(CustomAsyncTask.Namespace.MyChart_2015_Service);
        soapRequestBuilder.startDocument();
        soapRequestBuilder.startElement("CheckMessageReplyRequest");
        soapRequestBuilder.writeElement("MessageID", messageId);
        soapRequestBuilder.writeElement("IsMessageIDEncrypted", Boolean.toString(false));
        soapRequestBuilder.writeElement("IsExternal", Boolean.toString(organizationInfo.isExternal()));
        soapRequestBuilder.writeElement("OrgID", organizationInfo.getOrganizationID());
        soapRequestBuilder.endElement("CheckMessageReplyRequest");
        soapRequestBuilder.endDocument();

        return soapRequestBuilder.toString();
    }

    /**
     * Deletes a single message wrapped in a Messages/MessageToDelete list. IsExternal and OrgID
     * sit outside the list, so they apply to the whole request. The message must have a non-null
     * organization.
     */
    private static String buildDeleteRequest(Message message) throws IOException {
        SoapRequestBuilder soapRequestBuilder = new SoapRequestBuilder(CustomAsyncTask.Namespace.MyChart_2010_Service);
        soapRequestBuilder.startDocument();
        soapRequestBuilder.startElement("DeleteMessages");
        soapRequestBuilder.startElement("Messages");
        soapRequestBuilder.startElement("MessageToDelete");
        soapRequestBuilder.writeElement("MessageID", message.getObjectId());
        soapRequestBuilder.endElement("MessageToDelete");
        soapRequestBuilder.endElement("Messages");
        soapRequestBuilder.writeElement("IsExternal", Boolean.toString(message.getOrganization().isExternal()));
        soapRequestBuilder.writeElement("OrgID", message.getOrganization().getOrganizationID());
        soapRequestBuilder.endElement("DeleteMessages");
        soapRequestBuilder.endDocument();

        return soapRequestBuilder.toString();
    }

    /**
     * Lookup the detailed information about the viewers of a given object.
     *
     * @param securityString A security string that references the object to lookup viewers for.
     * @param callback The object to receive the callback results.
     * @param organizationInfo Representation of the organization to execute this request on.
     */
    static void getViewers(final String securityString, final ViewersCallback callback, final OrganizationInfo organizationInfo) {
        CustomAsyncTask task = new CustomAsyncTask(new XmlObjectHandler<String>() {
            @Override
            public void onError(ServerResponse error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }

            @Override
            public void onCompleted(String result) {
                    // The response is parsed before the null check on the callback, so the parse
                    // runs even when nobody will receive the result.
                    GetMessageViewersResponse response = XmlUtil.parseSingle(result, "GetMessageViewersResponse", GetMessageViewersResponse.class);

                    if (callback != null) {
                        callback.onViewersLoaded(response);
                    }
            }
        });

        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);

        try {
            task.post("messages/getViewers", buildViewersRequest(securityString, organizationInfo), SessionState.getCurrentUserIndex());
        } catch (IOException e) {
            if (callback != null) {
                callback.onError(new ServerResponse(e));
            }
        }
    }

    private static String buildViewersRequest(String securityString, OrganizationInfo organizationInfo) throws IOException {
        SoapRequestBuilder soapRequestBuilder = new SoapRequestBuilder(CustomAsyncTask.Namespace.MyChart_2017_Service);
        soapRequestBuilder.startDocument();
        soapRequestBuilder.startElement("GetMessageViewersRequest");

        soapRequestBuilder.writeElement("SecurityString", securityString);
        soapRequestBuilder.writeElement("IsExternal", Boolean.toString(organizationInfo.isExternal()));
        soapRequestBuilder.writeElement("OrgID", organizationInfo.getOrganizationID());

        soapRequestBuilder.endElement("GetMessageViewersRequest");
        soapRequestBuilder.endDocument();

        return soapRequestBuilder.toString();
    }

    private static Pattern linkPattern() {
        return Pattern.compile("(?:<a[^>]+href=(?:'|\")([\\Q$-_.+!*'()&,/:;=?@%[]{}|\\E\\w]+)(?:'|\").*?>(.*?)</a>|epichttp://(\\S+\\[(.+?)\\]|\\S+))", Pattern.CASE_INSENSITIVE);
    }

    /**
     * Lookup the attachment info for a specific message.
     *
     * @param messageId    The Message ID to lookup attachments for.
     * @param orgId        The Organization ID to lookup the message against.
     * @param isExternal   Whether or not this message is from an external organization.
     * @param callback     The object to receive the callback result.
     */
    static void getAttachments(String messageId, String orgId, boolean isExternal, final AttachmentsCallback callback) {
        CustomAsyncTask task = new CustomAsyncTask(new XmlObjectHandler<String>() {
            @Override
            public void onError(ServerResponse error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }

            @Override
            public void onCompleted(String response) {
                if (callback != null) {
                    // An empty attachment list is reported as an error with an empty
                    // ServerResponse rather than delivered as an empty list, so
                    // onAttachmentsLoaded always receives at least one item.
                    List<Attachment> attachments = XmlUtil.parseResult(response, "Attachment", Attachment.class).getItems();

                    if (attachments.size() > 0) {
                        callback.onAttachmentsLoaded(attachments);
                    } else {
                        callback.onError(new ServerResponse());
                    }
                }
            }
        });

        try {
            task.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);
            task.post("messages/getMessageAttachments", buildAttachmentsRequest(messageId, orgId, isExternal), SessionState.getCurrentUserIndex());
        } catch (IOException e) {
            if (callback != null) {
                callback.onError(new ServerResponse(e));
            }
        }
    }

    /**
     * Returns the detailed information about the given message.
     *
     * @param messageId The MessageID to lookup.
     * @param orgId The OrganizationID of the message to lookup against.
     * @param isExternal Whether or not this message is from an external organization.
     * @param isMessageIdEncrypted Whether the messageId is encrypted or not.
     * @param messageFolder The MessageFolder that the message is being viewed from.
     * @param callback The object to receive the callback result.
     */
    static void getMessageDetail(String messageId, String orgId, boolean isExternal, boolean isMessageIdEncrypted, MessageFolder messageFolder, final MessageDetailCallback callback) {
        // With the H2G feature, the request goes through the 2017 SOAP endpoint and is wrapped in
        // a SelectionState. Without it, a legacy lookup uses only messageId, and orgId,
        // isExternal, the encryption flag and the folder are all ignored.
        if (SessionState.hasFeatures2017(AuthenticateResponse.Available2017Features.H2G_ENABLED)) {
            CustomAsyncTask task = new CustomAsyncTask(new XmlObjectHandler<SelectionState>() {
                @Override
                public void onError(ServerResponse error) {
                    if (callback != null) {
                        callback.onError(error);
                    }
                }

                @Override
                public void onCompleted(SelectionState result) {
                    Message message = XmlUtil.parseSingle(result.getResponseXml(), "MessageDetail", Message.class);

                    if (callback != null) {
                        callback.onMessageLoaded(message);
                    }
                }
            });

            try {
                task.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);
                task.setResponseType(SelectionState.class);
                task.post("messages/messageDetail", buildMessageDetailRequest(messageId, orgId, isExternal, isMessageIdEncrypted, messageFolder), SessionState.getCurrentUserIndex());
            } catch (IOException e) {
                if (callback != null) {
                    callback.onError(new ServerResponse(e));
                }
            }
        } else {
            CustomAsyncTask customAsyncTask = new CustomAsyncTask(new XmlObjectHandler<Message>() {
                @Override
                public void onError(ServerResponse error) {
                    if (callback != null) {
                        callback.onError(error);
                    }
                }

                @Override
                public void onCompleted(Message result) {
                    if (callback != null) {
                        callback.onMessageLoaded(result);
                    }
                }
            });

            customAsyncTask.getObjectOf("messageDetail", new String[] { messageId }, Message.class, "MessageDetail");
        }
    }

    /**
     * Lookup the list of messages.
     *
     * @param currentItemIds The NextItemIDs to lookup messages from.
     * @param organizationsToNextItemId The list of IncrementalLoadingTracker objects containing information about what organization to load.
     * @param callback The object to receive the callback result.
     */
    static AsyncTask getMessageList(String currentItemIds, List<IncrementalLoadingTracker> organizationsToNextItemId, MessageFolder messageFolder, final MessageListCallback callback)
    {
        // Returns the task so the caller can cancel it. On the H2G path, currentItemIds is ignored
        // and paging comes from the per-organization trackers. On the legacy path, the trackers
        // and the folder are ignored.
        if (SessionState.hasFeatures2017(AuthenticateResponse.Available2017Features.H2G_ENABLED))
        {
            CustomAsyncTask task = new CustomAsyncTask(new XmlObjectHandler<SelectionState>()
            {
                @Override
                public void onError(ServerResponse error)
                {
                    if (callback != null)
                    {
                        callback.onError(error);
                    }
                }

                @Override
                public void onCompleted(SelectionState result)
                {
                    MessageListResponseParser messageListResponseParser = XmlUtil.parseSingle(result.getResponseXml(), "GetMessageListResponse", MessageListResponseParser.class);

                    if (callback != null)
                    {
                        ServerList<Message> messagesList = new ServerList<>();
                        HashMap<String, String> metadata = new HashMap<>();
                        // The load-more flag travels to the caller as a string in the list
                        // metadata under this key, so readers must use the same key and parse it
                        // back. getLoadMoreForAllOrgs must not return null here.
                        metadata.put(".messages.MessageService#KEY_LOAD_MORE_FOR_ALL_ORGS", messageListResponseParser.getLoadMore().toString());
                        messagesList.setExtraElements(metadata);
                        // This cast assumes the parser returns an ArrayList; any other List
                        // implementation would throw ClassCastException.
                        messagesList.setObjectList((ArrayList<Message>)messageListResponseParser.getMessageList());
                        callback.onMessageListLoaded(messagesList, messageListResponseParser.getNextMessagesMap(), result.getOrgsNeedingLogon());
                    }
                }
            });

            task.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);

            try{
                String getInboxRequest = MessageService.buildMessageListRequest(organizationsToNextItemId, true, messageFolder);
                task.setResponseType(SelectionState.class);
                task.post("messages/getInboxMessageList", getInboxRequest, SessionState.getCurrentUserIndex());
            }
            catch (IOException e)
            {
                if (callback != null)
                {
                    callback.onError(new ServerResponse(e));
                }
            }

            return task;
        }
        else
        {
            // An empty or null item ID becomes "-1" for the legacy inbox request.
            String currentItemId = StringValidator.isEmpty(currentItemIds) ? "-1" : currentItemIds;
            CustomAsyncTask task = new CustomAsyncTask(new XmlObjectHandler<ServerList>()
            {
                @Override
                public void onError(ServerResponse error)
                {
                    if (callback != null)
                    {
                        callback.onError(error);
                    }
                }

                @Override
                public void onCompleted(ServerList result)
                {
                    if (callback != null)
                    {
                        callback.onMessageListLoaded(result, null, null);
                    }
                }
            });

            task.getList("inboxList", new String[] {currentItemId}, Message.class, "Message");
            return task;
        }
    }

    private static String buildAttachmentsRequest(String messageId, String orgId, boolean isExternal) throws IOException {
        SoapRequestBuilder soapRequestBuilder = new SoapRequestBuilder(CustomAsyncTask.Namespace.MyChart_2017_Service);

        soapRequestBuilder.startDocument();
        soapRequestBuilder.startElement("GetMessageAttachmentsRequest");

        soapRequestBuilder.writeElement("MessageID", messageId);
        soapRequestBuilder.writeElement("OrganizationID", orgId);
        soapRequestBuilder.writeElement("IsExternal", String.valueOf(isExternal));

        soapRequestBuilder.endElement("GetMessageAttachmentsRequest");
        soapRequestBuilder.endDocument();

        return soapRequestBuilder.toString();
    }

    private static String buildMessageDetailRequest(String messageId, String orgId, boolean isExternal, boolean isMessageIdEncrypted, MessageFolder messageFolder) throws IOException
    {
        SoapRequestBuilder soapRequestBuilder = new SoapRequestBuilder(CustomAsyncTask.Namespace.MyChart_2017_Service);

        soapRequestBuilder.startDocument();
        soapRequestBuilder.startElement("GetMessageDetailRequest");

        soapRequestBuilder.writeElement("MessageID", messageId);
        soapRequestBuilder.writeElement("OrganizationID", orgId);
        soapRequestBuilder.writeElement("IsExternal", String.valueOf(isExternal));
        soapRequestBuilder.writeElement("MessageFolder", String.valueOf(messageFolder.getValue()));
        soapRequestBuilder.writeElement("IsMessageIDEncrypted", String.valueOf(isMessageIdEncrypted));
        soapRequestBuilder.writeElement("IsRTFSupported", "true");

        soapRequestBuilder.endElement("GetMessageDetailRequest");
        soapRequestBuilder.endDocument();

        return soapRequestBuilder.toString();
    }

    private static String buildMessageListRequest(List<IncrementalLoadingTracker> organizationsToNextItemId, boolean includeExternal, MessageFolder folder)throws IOException{
        // A null tracker list is treated as empty, which sends an empty nextMessages element.
        if(organizationsToNextItemId == null){
            organizationsToNextItemId = new ArrayList<>();
        }

        SoapRequestBuilder soapRequestBuilder = new SoapRequestBuilder(CustomAsyncTask.Namespace.MyChart_2017_Service);

        soapRequestBuilder.startDocument();
        soapRequestBuilder.startElement("GetMessageListRequest");

        soapRequestBuilder.startElement("nextMessages");
        for (IncrementalLoadingTracker tracker : organizationsToNextItemId)
        {
            soapRequestBuilder.startElement("IncrementalLoadingTracker");
            {
                soapRequestBuilder.startElement("Organization");

                // Each tracker must have a non-null organization.
                soapRequestBuilder.writeElement("OrganizationID", tracker.getOrganization().getOrganizationID());
                soapRequestBuilder.writeElement("OrganizationName", tracker.getOrganization().getOrganizationName());
                soapRequestBuilder.writeElement("IsExternal", Boolean.toString(tracker.getOrganization().isExternal()));
                soapRequestBuilder.endElement("Organization");

                soapRequestBuilder.writeElement("NextItemID", tracker.getNextItemId());
            }
            soapRequestBuilder.endElement("IncrementalLoadingTracker");
        }
        soapRequestBuilder.endElement("nextMessages");

        soapRequestBuilder.writeElement("showExternal", Boolean.toString(includeExternal));
        soapRequestBuilder.writeElement("MessageFolder", String.valueOf(folder.getValue()));
        soapRequestBuilder.writeElement("IsRTFSupported", "true");

        soapRequestBuilder.endElement("GetMessageListRequest");
        soapRequestBuilder.endDocument();

        return soapRequestBuilder.toString();
    }

    /**
     * Uses group 1 as the link and group 2 as the displayed text. Blank anchor text is replaced
     * with the localized broken-link text, so the span always covers visible characters. The span
     * starts where the whole match starts, because processLinks replaces the match with this
     * content.
     */
    private static String appendHtmlLink(Context context, Matcher matcher, List<LinkInfo> linkSpans) {
        String link = matcher.group(1);
        String content = matcher.group(2);

        if (content.isEmpty() || content.matches("\\s+")) {
            content = context.getString(R.string.wp_messagebody_brokenlink);
        }

        linkSpans.add(new LinkInfo(matcher.start(), matcher.start() + content.length(), link, false));

        return content;
    }

    /**
     * The span's end is start plus the content length, which stays valid because processLinks
     * replaces the whole match with exactly this content.
     */
    private static String appendEpicLink(Matcher matcher, List<LinkInfo> linkSpans) {
        // The case where content begins with epichttp://. The link is the whole match without any bracketed label.
        String link = matcher.group(0);
        int delimIndex = link.indexOf('[');

        if (delimIndex != -1) {
            link = link.substring(0, delimIndex);
        }

        // The extracted text reference. Use group(4) if it exists, and group(3) otherwise
        String content = matcher.group(4) != null && !matcher.group(4).isEmpty() ? matcher.group(4) : matcher.group(3);
        linkSpans.add(new LinkInfo(matcher.start(), matcher.start() + content.length(), link, true));

        return content;
    }

    /**
     * Replace all link markup in a message body with its display content and collect LinkInfo
     * objects describing where the links belong in the resulting text.
     *
     * @param linkSpans An accumulator for all found LinkInfo objects
     * @param body The message body to parse
     * @return The message body with link markup replaced by its content. HTML links without
     * content are replaced with the localized broken link text.
     */
    private static String processLinks(Context context, List<LinkInfo> linkSpans, String body) {
        // Each pass replaces the first match with its display text and then rescans from just past
        // that text. This keeps recorded offsets valid in the shortened body and stops inserted
        // content from being matched again. For example, for "hi <a href='u'>go</a>", the match
        // starts at 3, the text "go" spans 3 to 5, and the next search starts at 5.
        Pattern linkPattern = linkPattern();
        Matcher linkMatcher = linkPattern.matcher(body);

        int searchStartPos = 0;

        while (linkMatcher.find(searchStartPos)) {
            boolean isHtml = linkMatcher.group(0).startsWith("<");

            String linkContent = isHtml ? appendHtmlLink(context, linkMatcher, linkSpans) : appendEpicLink(linkMatcher, linkSpans);

            // Continue searching after the inserted content
            searchStartPos = linkMatcher.start() + linkContent.length();
            // replaceFirst restarts from the beginning of the body. The first match found there is
            // the same one found at searchStartPos, because every earlier match has already been
            // replaced by text that no longer matches.
            body = linkMatcher.replaceFirst(Matcher.quoteReplacement(linkContent));

            // Rescan the updated body
            linkMatcher.reset(body);
        }

        return body;
    }

    /**
     * Query to determine if the supplied text contains link markup that our formatting logic will
     * be able to resolve.
     *
     * @param text The message body
     * @return True if the text contains link markup, false otherwise
     */
    static boolean containsLink(String text) {
        return linkPattern().matcher(text).find();
    }

    private static SpannableString buildLinkedText(Context context, String text, OnLinkClickListener listener) {
        final List<LinkInfo> linkSpans = new ArrayList<>();
        String displayText = processLinks(context, linkSpans, text);

        SpannableString spannableText = new SpannableString(displayText);

        for (final LinkInfo info : linkSpans) {
            // Epic links are routed to the listener; other links get a LinkSpan built from their
            // URL. A null listener makes Epic links inert.
            Object span = info.isEpicLink() ? new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (listener != null) {
                        listener.onLinkClick(info.getUrl());
                    }
                }
            }: new LinkSpan(info.getUrl());

            spannableText.setSpan(
                    span,
                    info.getStart(),
                    info.getEnd(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannableText;
    }

    /**
     * Parse message body to construct displayable text, converting any link markup to
     * text and a clickable span.
     *
     * @param context Needed to fetch the localized string for broken links.
     * @param message Some message
     * @param listener Receiver of link click events
     * @return A spannable string that contains text and clickable spans to handle link click actions.
     */
    static SpannableString getFormattedBody(Context context, String message, OnLinkClickListener listener) {
        // A null or blank body yields an empty SpannableString instead of being parsed.
        if (StringUtils.isBlank(message)) {
            return new SpannableString("");
        }

        // Carriage returns are removed before link processing, so the span offsets refer to the
        // final displayed text.
        message = StringValidator.removeCarriageReturns(message);
        return buildLinkedText(context, message, listener);
    }

    /**
     * Display a prompt to allow the user to delete the specified message. Unread inbox messages and
     * messages from external organizations without the required access cannot be deleted.
     *
     * @param context activity that handles the deletion
     * @param message message for which deletion is requested
     * @param folder folder in which the message is contained (e.g. inbox, sent)
     * @param callback receiver for changes to message deletion state
     */
    static void confirmDelete(Context context, final Message message, MessageService.MessageFolder folder, final DeleteMessageCallback callback) {
        // External messages cannot be deleted under H2G without H2G action rights. Every refusal
        // and every cancel reports onError(null), so the callback must accept a null error.
        if (SessionState.hasFeatures2017(AuthenticateResponse.Available2017Features.H2G_ENABLED) && message.getOrganization().isExternal() && !SessionState.hasH2GActions()) {
            AlertDialogs.showTitledMessageText(context, context.getString(R.string.wp_message_deleted_title_not_allowed), context.getString(R.string.wp_messagesmenu_messageisfromexternal, message.getOrganization().getOrganizationName()));
            callback.onError(null);
            return;
        }

        int deleteBody = R.string.wp_message_delete_text_details;

        // Only inbox messages are checked for read state and incomplete tasks; sent messages go
        // straight to the confirmation prompt.
        if (folder == MessageFolder.INBOX) {
            if (!message.isRead()) {
                AlertDialogs.showTitledMessage(context, R.string.wp_message_deleted_title_not_allowed, R.string.wp_messagesmenu_messagenotread);
                callback.onError(null);

                return;
            }

            if (message.getHasIncompleteTask()) {
                deleteBody = R.string.wp_messagesmenu_messagehastask;
            }
        }

        AlertDialogs.showYesNoDialogRes(context, R.string.wp_message_delete_text, deleteBody, R.string.wp_message_deleted_button, R.string.wp_message_deleted_button_negative, new AlertDialogs.TwoButtonCallback() {

            @Override
            public void onPositiveClick(DialogInterface dialog, int which) {
                MessageService.delete(message, callback);
            }

            @Override
            public void onNegativeClick(DialogInterface dialog, int which) {
                callback.onError(null);
            }

            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
    }

}
