/*
 * Tests message features: MessageService's inbox fetch and reply check, MessagesActivity showing
 * one message, Attachment parceling, the link markup parser, the reply editor's input filters and
 * MessageRecipient matching. Service calls finish asynchronously, so callbacks store results in
 * AtomicReference holders, and await idles until either holder is set. Server-backed tests
 * register a reply before the call, then inspect the path and body the rule recorded.
 */
package epic.mychart.android.library.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.text.InputFilter;
import android.text.SpannableString;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.ServerList;
import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.XmlUtil;

import epic.mychart.android.library.LoggedInServerRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Messages: the inbox list, an opened message, reply permission, link markup in bodies and the reply editor's limits. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    @Rule
    public final LoggedInServerRule server = new LoggedInServerRule();
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void inboxListGivesEachMessageWithItsSender() throws Exception {
        // The second message has no From element and is already read, which covers a message
        // without a sender.
        server.reply("<Messages><Message><ObjectID>M1</ObjectID><Subject>Lab question</Subject><Read>false</Read>"
                + "<From><ID>P7</ID><Name>Dr. Lee</Name></From><CanBeReplied>true</CanBeReplied></Message>"
                + "<Message><ObjectID>M2</ObjectID><Subject>Refill</Subject><Read>true</Read></Message></Messages>");
        AtomicReference<ServerList> result = new AtomicReference<>();
        AtomicReference<Object> error = new AtomicReference<>();
        MessageService.getMessageList("", null, MessageService.MessageFolder.INBOX, new MessageService.MessageListCallback() {
            @Override
            public void onMessageListLoaded(ServerList messageList, List disabledOrgs, List orgsNeedingLogon) {
                result.set(messageList);
            }

            @Override
            public void onError(ServerResponse response) {
                // A null response is stored as the string "null" so that the holder is still set.
                // The wait then ends and assertNull fails instead of the test waiting.
                error.set(response == null ? "null" : response);
            }
        });
        await(result, error);

        assertNull(error.get());
        // The INBOX folder is fetched through a path containing inboxList.
        assertTrue(server.path().contains("inboxList"));
        List<Message> messages = result.get().getObjectList();
        assertEquals(2, messages.size());
        assertEquals("Lab question", messages.get(0).getSubject());
        assertFalse(messages.get(0).isRead());
        assertEquals("Dr. Lee", messages.get(0).getFromRecipient().getName());
        assertTrue(messages.get(0).getCanBeReplied());
        assertTrue(messages.get(1).isRead());
    }

    @Test
    public void anOpenedMessageShowsItsSubjectSenderAndBody() throws Exception {
        // The body is XML-escaped, so after parsing it holds a real anchor tag. The screen shows
        // only the link text, giving "See your results".
        server.reply("<MessageDetail><ObjectID>M1</ObjectID><Subject>Lab question</Subject><From><ID>P7</ID><Name>Dr. Lee</Name></From>"
                + "<Body>See &lt;a href='https://example.org/a'&gt;your results&lt;/a&gt;</Body></MessageDetail>");
        Intent intent = MessagesActivity.addMessageIdExtras(new Intent(context, MessagesActivity.class), "M1", false);
        MessagesActivity activity = Robolectric.buildActivity(MessagesActivity.class, intent).setup().get();
        FrameLayout body = activity.findViewById(R.id.MessageBody_BodyContainer);
        // The body container gets its first child only after the detail response is handled, so
        // waiting on the child count waits for the load.
        LoggedInServerRule.idleUntil(() -> body.getChildCount() != 0);

        // The message ID from the intent becomes the last segment of the request path.
        assertTrue(server.path().endsWith("/messageDetail/M1"));
        assertEquals("Lab question", ((TextView) activity.findViewById(R.id.MessageBody_Subject)).getText().toString());
        assertEquals("Dr. Lee", ((TextView) activity.findViewById(R.id.MessageBody_Sender)).getText().toString());
        assertEquals("See your results", ((TextView) body.getChildAt(0)).getText().toString());
    }

    @Test
    public void aLoadedAttachmentIsKeptWhenTheScreenSavesItsState() {
        // As the server sends a message's attachments: Base64 data and no raw Data.
        Attachment attachment = XmlUtil.parseSingle("<Attachment><Label>Visit summary</Label><FileExtension>pdf</FileExtension>"
                + "<DcsId>D1</DcsId><Base64Data>JVBERg==</Base64Data></Attachment>", "Attachment", Attachment.class);
        Parcel parcel = Parcel.obtain();
        // Writing the attachment and then rewinding to position 0 lets createFromParcel read from
        // the start, as when the screen's saved state is restored.
        attachment.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Attachment restored = Attachment.CREATOR.createFromParcel(parcel);
        assertEquals("D1", restored.getDcsId());
        // getData returns bytes after the round trip even though only Base64Data was parsed, so
        // the raw data comes from the Base64 field.
        assertEquals("%PDF", new String(restored.getData()));
    }

    @Test
    public void replyIsAllowedOnlyWhenTheServerSaysStatusOne() throws Exception {
        // The root name "Org" is passed in, so the element name need not match the class.
        OrganizationInfo org = XmlUtil.parseSingle("<Org><OrganizationID>O1</OrganizationID><IsExternal>true</IsExternal></Org>",
                "Org", OrganizationInfo.class);
        // Status 1 reaches onReplyAllowed. The request carries both the message ID and the
        // organization's ID.
        server.reply("<CheckMessageReplyResponse><Status>1</Status></CheckMessageReplyResponse>");
        assertEquals("allowed", checkReply(org));
        assertTrue(server.path().endsWith("/message/checkReply"));
        assertTrue(server.body().contains("<MessageID>M1</MessageID>"));
        assertTrue(server.body().contains("<OrgID>O1</OrgID>"));
        // A new reply replaces the previous one for the second call, and Status 2 reaches
        // onReplyDenied.
        server.reply("<CheckMessageReplyResponse><Status>2</Status></CheckMessageReplyResponse>");
        assertEquals("denied", checkReply(org));
    }

    @Test
    public void bodyLinksBecomeClickableText() {
        // Offsets: "See " is 4 characters, so the first link starts at 4, and "your results" is 12
        // characters, so it ends at 16. The second anchor has only a space as its text. It is
        // replaced by the broken-link string and still gets a span, which makes 2 spans.
        SpannableString body = MessageService.getFormattedBody(context,
                "See <a href='https://example.org/a'>your results</a> or <a href=\"https://x.org\"> </a>.", null);
        String broken = context.getString(R.string.wp_messagebody_brokenlink);
        assertEquals("See your results or " + broken + ".", body.toString());
        LinkSpan[] spans = body.getSpans(0, body.length(), LinkSpan.class);
        assertEquals(2, spans.length);
        assertEquals(4, body.getSpanStart(spans[0]));
        assertEquals(16, body.getSpanEnd(spans[0]));
        assertFalse(MessageService.containsLink("plain text"));
    }

    @Test
    public void replyEditorKeepsTheQuotedOriginalAndTheLengthLimit() {
        // The original quote is 23 characters, so the length limit is 28 and the other filter
        // receives 22. The filters run in array order.
        EditText edit = new EditText(context);
        String original = "\n--- Original ---\nHello";
        edit.setText(original);
        // As ComposeActivity sets them for a reply (with a small limit here).
        edit.setFilters(new InputFilter[]{
                new MaxLengthToastFilter(context, original.length() + 5, "too long"),
                new OriginalMessageInputFilter(original.length() - 1)});

        edit.getText().insert(0, "Thanks");
        // Inserting "Thanks" (6 characters) into 23 would give 29, which is over 28, so only 5
        // characters fit and "Thank" remains.
        assertEquals("Thank" + original, edit.getText().toString());
        // Edits that reach into the quoted original are dropped.
        edit.getText().delete(10, 12);
        assertEquals("Thank" + original, edit.getText().toString());
        edit.getText().delete(0, 2);
        assertEquals("ank" + original, edit.getText().toString());
    }

    @Test
    public void recipientsMatchByIdWithinTheSameOrganization() {
        // The reply recipient's ID has spaces and lower case yet matches "P7", so IDs are compared
        // trimmed and without regard to case. No organization on the other side, or the same
        // organization in other case, still matches, while a different organization does not. Two
        // recipients with no ID never match, even when their names are equal.
        MessageRecipient reply = recipient("<R><ID> p7 </ID><OrgInfo><OrganizationID>O1</OrganizationID></OrgInfo></R>");
        assertTrue(reply.matches(recipient("<R><ID>P7</ID></R>")));
        assertTrue(reply.matches(recipient("<R><ID>P7</ID><OrgInfo><OrganizationID>o1</OrganizationID></OrgInfo></R>")));
        assertFalse(reply.matches(recipient("<R><ID>P7</ID><OrgInfo><OrganizationID>O2</OrganizationID></OrgInfo></R>")));
        assertFalse(reply.matches(recipient("<R><ID>P8</ID></R>")));
        assertFalse(recipient("<R><Name>Pool</Name></R>").matches(recipient("<R><Name>Pool</Name></R>")));
    }

    private static MessageRecipient recipient(String xml) {
        return XmlUtil.parseSingle(xml, "R", MessageRecipient.class);
    }

    /**
     * Every outcome, including onError, sets the single result holder, so a fresh holder serves as
     * the unused error slot for await.
     */
    private String checkReply(OrganizationInfo org) throws InterruptedException {
        AtomicReference<String> result = new AtomicReference<>();
        MessageService.checkReply("M1", org, new MessageService.CheckReplyCallback() {
            @Override
            public void onReplyAllowed(String xml) {
                result.set("allowed");
            }

            @Override
            public void onReplyDenied(String xml) {
                result.set("denied");
            }

            @Override
            public void onError(ServerResponse error) {
                result.set("error");
            }
        });
        await(result, new AtomicReference<>());
        return result.get();
    }

    /**
     * The wait ends as soon as either holder is non-null, whichever callback fired.
     */
    private static void await(AtomicReference<?> result, AtomicReference<?> error) throws InterruptedException {
        LoggedInServerRule.idleUntil(() -> !(result.get() == null && error.get() == null));
    }
}
