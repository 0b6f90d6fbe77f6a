/*
 * Holds one message's fields and fills them in one of two ways: from an XML element through
 * parseXml, or from a Parcel through the Parcel constructor, which reads values in the exact order
 * writeToParcel writes them. Equality and hashing depend only on objectId, so two copies of the
 * same message compare equal even if their other fields differ. As a ProviderImageSource it
 * forwards each image query to the sender when messageFolder is INBOX and to the recipient
 * otherwise. Because of this, setMessageFolder and both recipients should be in place before those
 * queries are made.
 */
package epic.mychart.android.library.messages;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.images.ProviderImageSource;
import epic.mychart.android.library.messages.GetMessageViewersResponse.ConfidentialitySetting;
import epic.mychart.android.library.messages.GetMessageViewersResponse.MessageViewerSetting;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.XmlUtil;
import epic.mychart.android.library.utilities.TextUtils2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Message implements IParcelable, ProviderImageSource {
    private boolean canBeReplied;
    private boolean allowAttachmentsForReply;
    private String name;
    private OrganizationInfo organization;
    private String objectId;
    private String extraInfo;
    private MessageRecipient toRecipient;
    private MessageRecipient fromRecipient;
    private String subject;
    private String author;
    private String body;
    private boolean read;
    private boolean hasAttachments;
    private int attachmentCount;
    private boolean flagged;
    private Date date;
    private String htmlBody;
    private boolean hasIncompleteTask;
    private String note;
    private NoReplyReason noReplyReason;
    /**
     * The viewers, tasks and attachments lists are final and are created in both constructors.
     * parseXml appends to them, replaceAttachments swaps their contents in place, and the getters
     * hand out the live lists rather than copies.
     */
    private final List viewers;
    private GetMessageViewersResponse.MessageViewerSetting viewerSetting;
    private GetMessageViewersResponse.ConfidentialitySetting confidentialitySetting;
    private String userWpr;
    private String patientWpr;
    private final List tasks;
    private final List attachments;
    /**
     * messageFolder is neither parceled nor parsed from XML. On a Message rebuilt from a Parcel it
     * stays null until setMessageFolder is called, so the image methods fall through to
     * toRecipient.
     */
    private MessageService.MessageFolder messageFolder;
    private MessageType messageType;

    //region Constructors.
    public Message() {
        // Unlike a parceled copy, a freshly built message starts with a non-null reason, empty Wpr
        // strings, an empty OrganizationInfo and UNSPECIFIED viewer and confidentiality settings.
        // writeToParcel relies on the two settings being non-null.
        noReplyReason = NoReplyReason.kNoReplyReasonUnspecified;
        viewers = new ArrayList<MessageViewer>();
        userWpr = "";
        patientWpr = "";
        tasks = new ArrayList<MessageTask>();
        attachments = new ArrayList<Attachment>();
        flagged = false;

        organization = new OrganizationInfo();
        viewerSetting = MessageViewerSetting.UNSPECIFIED;
        confidentialitySetting = ConfidentialitySetting.UNSPECIFIED;
    }

    /**
     * Every read here must match writeToParcel in both order and type. Adding, removing or
     * reordering a field on one side only shifts all later reads onto the wrong values.
     */
    public Message(Parcel in) {
        this.objectId = in.readString();
        this.extraInfo = in.readString();
        this.toRecipient = in.readParcelable(MessageRecipient.class.getClassLoader());
        this.fromRecipient = in.readParcelable(MessageRecipient.class.getClassLoader());
        this.subject = in.readString();
        this.author = in.readString();
        this.body = in.readString();
        this.htmlBody = in.readString();
        long readDate = in.readLong();
        // writeToParcel writes 0 for a null date, so a stored 0 is turned back into null here.
        if (readDate != 0) {
            this.date = new Date(readDate);
        } else {
            this.date = null;
        }
        // The six flags travel as one boolean array. Each index must mean the same flag here as in
        // writeToParcel, for example index 5 is flagged on both sides.
        boolean[] booleans = new boolean[6];
        in.readBooleanArray(booleans);
        this.read = booleans[0];
        this.canBeReplied = booleans[1];
        this.allowAttachmentsForReply = booleans[2];
        this.hasIncompleteTask = booleans[3];
        this.hasAttachments = booleans[4];
        flagged = booleans[5];
        this.note = in.readString();
        // A null reason is written as 0, and getEnum(0) matches no constant, so it comes back as
        // null rather than kNoReplyReasonUnspecified.
        this.noReplyReason = NoReplyReason.getEnum(in.readInt());
        this.viewers = new ArrayList<MessageViewer>();
        in.readList(this.viewers, MessageViewer.class.getClassLoader());
        this.tasks = new ArrayList<MessageTask>();
        in.readList(this.tasks, MessageTask.class.getClassLoader());
        this.attachments = new ArrayList<>();
        in.readList(this.attachments, Attachment.class.getClassLoader());
        // As with the reply reason, a null type is written as 0 and read back through getEnum(0)
        // as null.
        this.messageType = MessageType.getEnum(in.readInt());
        this.name = in.readString();
        this.organization = in.readParcelable(OrganizationInfo.class.getClassLoader());
        // If no organization was parceled, a new one is substituted and marked non-external with
        // the string "false". This means getOrganization never returns null on an unparceled copy.
        if (this.organization == null) {
            this.organization = new OrganizationInfo();
            this.organization.setExternal("false");
        }
        this.attachmentCount = in.readInt();
        // Both settings were written as their getType integers and are converted back here with
        // the matching conversion methods.
        this.viewerSetting = MessageViewerSetting.toMessageViewerSetting(in.readInt());
        this.confidentialitySetting = ConfidentialitySetting.toConfidentialitySetting(in.readInt());
        this.userWpr = in.readString();
        this.patientWpr = in.readString();
    }
    //endregion

    //region Getters/setters for private members.
    public String getSubject() {
        return subject;
    }
    public boolean isRead() {
        return read;
    }
    boolean getCanBeReplied() {
        return canBeReplied;
    }
    boolean getAllowAttachmentsForReply() { return allowAttachmentsForReply; }
    private void setAllowAttachmentsForReply(boolean allowed) { allowAttachmentsForReply = allowed; }
    public Date getDate() {
        return date;
    }
    public String getHtmlBody() {
        return htmlBody;
    }
    boolean getHasIncompleteTask() {
        return hasIncompleteTask;
    }
    public String getNote() {
        return note;
    }
    NoReplyReason getNoReplyReason() { return noReplyReason; }
    public MessageType getMessageType() { return messageType; }
    public String getBody() {
        return body;
    }
    public String getUserWpr() {
        return userWpr;
    }
    public String getPatientWpr() {
        return patientWpr;
    }
    public MessageRecipient getFromRecipient() {
        return fromRecipient;
    }
    public MessageRecipient getToRecipient() {
        return toRecipient;
    }
    public String getObjectId() {
        return objectId;
    }
    public GetMessageViewersResponse.MessageViewerSetting getViewerSetting() { return viewerSetting; }
    GetMessageViewersResponse.ConfidentialitySetting getConfidentialitySetting() { return confidentialitySetting; }
    List getViewers() {
        return viewers;
    }
    public List getTasks() {
        return tasks;
    }
    List getAttachments() { return attachments; }
    boolean getHasAttachments() {
        return hasAttachments;
    }
    int getAttachmentCount() {
        return attachmentCount;
    }
    //endregion

    //region Setters
    void setCanBeReplied(boolean canBeReplied) {
        this.canBeReplied = canBeReplied;
    }
    private void setNoReplyReason(NoReplyReason value) {
        this.noReplyReason = value;
    }
    /**
     * Besides storing the organization, this pushes it into the current sender. During parseXml,
     * an orgInfo element is only copied to the sender if the from element came first; a sender set
     * afterwards does not receive it.
     */
    public void setOrganization(OrganizationInfo organization) {
        this.organization = organization;
        if (getFromRecipient() != null) {
            getFromRecipient().setOrganization(getOrganization());
        }
    }
    public void setSubject(String subject) {
        this.subject = subject;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setRead(boolean read) {
        this.read = read;
    }
    private void setHasAttachments(boolean hasAttachments) {
        this.hasAttachments = hasAttachments;
    }
    /**
     * The raw string is handed to DateUtil.parseDate, and whatever that returns, including any
     * result for unparseable text, becomes the date.
     */
    public void setDate(String dateString) {
        date = DateUtil.parseDate(dateString);
    }
    void setHasIncompleteTask(boolean hasIncompleteTask) {
        this.hasIncompleteTask = hasIncompleteTask;
    }
    public void setHtmlBody(String htmlBody) {
        this.htmlBody = htmlBody;
    }
    public void setNote(String note) {
        this.note = note;
    }
    public void setBody(String body) {
        this.body = body;
    }
    public void setFromRecipient(MessageRecipient from) {
        this.fromRecipient = from;
    }
    public void setToRecipient( MessageRecipient messageRecipient ) {
        this.toRecipient = messageRecipient;
    }
    public void setObjectId(String id) {
        this.objectId = id;
    }
    void setMessageFolder(MessageService.MessageFolder folder) { messageFolder = folder; }
    //endregion

    //region Basic pattern implementations.
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Only objectId feeds the hash, keeping it consistent with equals. A null id contributes
        // 0, giving 31 * 1 + 0 = 31.
        result = (prime * result) + (objectId == null ? 0 : objectId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // instanceof also admits subclasses, so a subclass instance with the same objectId
        // compares equal.
        if (!(obj instanceof Message)) {
            return false;
        }
        Message other = (Message) obj;
        // Two messages that both have a null objectId count as equal.
        if (objectId == null) {
            return other.objectId == null;
        } else {
            return objectId.equals(other.objectId);
        }
    }
    //endregion

    public enum NoReplyReason {
        /**
         * -1 marks "no reason given". parseXml falls back to it whenever note_id is missing,
         * unknown or not a number.
         */
        kNoReplyReasonUnspecified(-1),              // Sentinel value (unspecified).
        kNoReplyReasonWebMessage(87),               // Web message.
        kNoReplyReasonAutomatedMessage(88),         // Automated message.
        kNoReplyReasonMarkedNoReply(89),            // Marked as no reply.
        kNoReplyReasonExpired(90),                  // Expired.
        kNoReplyReasonCrossDeployment(91),          // Cross-deployment
        kNoReplyReasonClosedEncounter(92),          // Closed encounter.
        kNoReplyReasonMaintenance(93),              // Maintenance
        ;

        private final int id;
        NoReplyReason(int id) { this.id = id; }
        public int getValue() { return id; }
        /**
         * Linear search over the constants; an id that matches none, such as 0, returns null.
         */
        public static NoReplyReason getEnum(int id){
            for(NoReplyReason v : values())
                if( v.getValue() == id) return v;
            return null;
        }
    }

    /**
     * An enumeration representing the message type of a Message object.
     */
    public enum MessageType {
        kMessageTypeReply(-1),
        kMessageTypeMedicalAdvice(11),
        kMessageTypeAppointmentRequest(12),
        kMessageTypeAppointmentCancel(13),
        kMessageTypeCustomerService(14),
        kMessageTypeHMSchedule(15),
        kMessageTypeMedsRenewal(16),
        kMessageTypeDemographicsUpdate(17),
        kMessageTypeReferralRequest(18),
        kMessageTypeCreditCardPayment(19),
        kMessageTypePreferencesUpdate(20),
        kMessageTypeHistoryQuestionnaire(22),
        kMessageTypeEvisit(25);

        private final int _value;
        MessageType(int value) { _value = value; }
        public int getValue() { return _value; }
        /**
         * Same lookup as NoReplyReason.getEnum, so an unknown value such as 0 or 21 yields null.
         */
        public static MessageType getEnum(int value) {
            for(MessageType v : values()) {
                if( v.getValue() == value) {
                    return v;
                }
            }

            return null;
        }
    }

    //region Static members.
    public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            // Rebuilds the message through the Parcel constructor, which reads the layout
            // writeToParcel produced.
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    //endregion

    //region Implementations of ProviderImageSource.
    @Override
    public String getProviderId() {
        // INBOX messages show the sender's image, while every other folder, including a null one,
        // shows the recipient's. The chosen recipient is dereferenced directly, so it must be set.
        // The same rule applies in the three methods below.
        if (messageFolder == MessageService.MessageFolder.INBOX) {
            return getFromRecipient().getProviderId();
        } else {
            return getToRecipient().getProviderId();
        }
    }

    @Override
    public String getImageKey() {
        if (messageFolder == MessageService.MessageFolder.INBOX) {
            return getFromRecipient().getImageKey();
        } else {
            return getToRecipient().getImageKey();
        }
    }

    @Override
    public String getCacheKey() {
        if (messageFolder == MessageService.MessageFolder.INBOX) {
            return getFromRecipient().getCacheKey();
        } else {
            return getToRecipient().getCacheKey();
        }
    }

    @Override
    public boolean isBlobTicket() {
        if (messageFolder == MessageService.MessageFolder.INBOX) {
            return getFromRecipient().isBlobTicket();
        } else {
            return getToRecipient().isBlobTicket();
        }
    }

    @Override
    public OrganizationInfo getOrganization() {
        return organization;
    }
    //endregion

    //region Overrides of Parcelable.
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.objectId);
        out.writeString(this.extraInfo);
        out.writeParcelable(this.toRecipient, flags);
        out.writeParcelable(this.fromRecipient, flags);
        out.writeString(this.subject);
        out.writeString(this.author);
        out.writeString(this.body);
        out.writeString(this.htmlBody);
        // A null date is written as 0, which the Parcel constructor maps back to null.
        out.writeLong(this.date == null ? 0 : date.getTime());
        boolean[] booleans = new boolean[6];
        booleans[0] = read;
        booleans[1] = canBeReplied;
        booleans[2] = allowAttachmentsForReply;
        booleans[3] = hasIncompleteTask;
        booleans[4] = hasAttachments;
        booleans[5] = flagged;
        out.writeBooleanArray(booleans);
        out.writeString(this.note);
        // Writing 0 for null keeps the int slot filled. On reading, getEnum(0) restores the null.
        out.writeInt(this.noReplyReason == null ? 0 : this.noReplyReason.getValue());
        out.writeList(this.viewers);
        out.writeList(this.tasks);
        out.writeList(this.attachments);
        out.writeInt(this.messageType == null ? 0 : this.messageType.getValue());
        out.writeString(this.name);
        out.writeParcelable(this.organization, flags);
        out.writeInt(this.attachmentCount);
        // getType is called without a null check, so both settings must be non-null here. The
        // no-arg constructor, the Parcel constructor and parseXml all assign them through their
        // conversion methods.
        out.writeInt(this.viewerSetting.getType());
        out.writeInt(this.confidentialitySetting.getType());
        out.writeString(this.userWpr);
        out.writeString(this.patientWpr);
    }
    //endregion

    //region IParcelable implementations.
    @Override
    public void parseXml(XmlPullParser parser, String elementName) throws IOException, XmlPullParserException {
        // Steps through events until XmlUtil.isInElement reports that elementName has ended. Tag
        // names are lowercased with Locale.US, so matching ignores case. Unmatched tags are
        // skipped, but the loop still walks into their children, so a nested child whose name is
        // in the switch is still picked up.
        int event = parser.next();
        while (XmlUtil.isInElement(parser, event, elementName)) {
            if (event == XmlPullParser.START_TAG) {
                String tag = XmlUtil.getLocalName(parser).toLowerCase(Locale.US);

                switch(tag) {
                    case "objectid": setObjectId(parser.nextText()); break;

                    case "name": setName(parser.nextText()); break;

                    case "to":
                        // Each child object parses its own element, given here with its original
                        // casing, and consumes events up to that element's end before control
                        // returns to this loop.
                        MessageRecipient to = new MessageRecipient();
                        to.parseXml(parser, "To");
                        setToRecipient(to);
                        break;

                    case "from":
                        MessageRecipient from = new MessageRecipient();
                        from.parseXml(parser, "From");
                        setFromRecipient(from);
                        break;

                    case "orginfo":
                        OrganizationInfo orgInfo = new OrganizationInfo();
                        orgInfo.parseXml(parser, "orgInfo");
                        setOrganization(orgInfo);
                        break;

                    case "subject": setSubject(parser.nextText()); break;

                    // Only the plain body has carriage returns stripped; htmlBody is stored
                    // exactly as received.
                    case "body": setBody(TextUtils2.removeCarriageReturns(parser.nextText())); break;

                    case "date": setDate(parser.nextText()); break;

                    // Boolean.valueOf yields true only for "true" in any letter case. Any other
                    // text, including an empty string, gives false. The same holds for every flag
                    // parsed below.
                    case "read": setRead(Boolean.valueOf(parser.nextText())); break;

                    case "hasattachments": setHasAttachments(Boolean.valueOf(parser.nextText())); break;

                    case "showviewerssetting":
                        // The text is turned into 1 for "true" and 0 for anything else before
                        // conversion. For example, "TRUE" becomes 1.
                        viewerSetting = MessageViewerSetting.toMessageViewerSetting(Boolean.parseBoolean(parser.nextText()) ? 1 : 0);
                        break;

                    case "attachmentcount":
                        try {
                            // Text that is not a number, including an empty string, leaves the
                            // count at 0.
                            attachmentCount = Integer.valueOf(parser.nextText());
                        }
                        catch (NumberFormatException e)  {
                            attachmentCount = 0;
                        }
                        break;

                    case "allowattachmentsforreply": setAllowAttachmentsForReply(Boolean.valueOf(parser.nextText())); break;

                    case "confidentialmessagingsetting":
                        confidentialitySetting = ConfidentialitySetting.toConfidentialitySetting(Boolean.parseBoolean(parser.nextText()) ? 1 : 0);
                        break;

                    case "hasincompletetask": setHasIncompleteTask(Boolean.valueOf(parser.nextText())); break;

                    case "messageviewer":
                        MessageViewer viewer = new MessageViewer();
                        viewer.parseXml(parser, "MessageViewer");
                        // Repeated MessageViewer elements accumulate in order. Calling parseXml
                        // again on the same object appends rather than replaces; the same holds
                        // for tasks and attachments.
                        viewers.add(viewer);
                        break;

                    case "userwpr": this.userWpr = parser.nextText(); break;

                    case "patientwpr": this.patientWpr = parser.nextText(); break;

                    case "canbereplied": setCanBeReplied(Boolean.valueOf(parser.nextText())); break;

                    case "htmlbody": setHtmlBody(parser.nextText()); break;

                    case "messagetype":
                        try {
                            // A number with no matching constant gives null through getEnum, and
                            // non-numeric text also gives null.
                            messageType = MessageType.getEnum(Integer.valueOf(parser.nextText()));
                        }
                        catch (NumberFormatException e) {
                            messageType = null;
                        }
                        break;

                    case "note": setNote(parser.nextText()); break;

                    case "note_id":
                        try {
                            // An unknown number yields null here, which the check after the loop
                            // replaces with kNoReplyReasonUnspecified. Non-numeric text goes
                            // straight to that value.
                            setNoReplyReason(NoReplyReason.getEnum(Integer.valueOf(parser.nextText())));
                        }
                        catch (NumberFormatException e) {
                            setNoReplyReason(NoReplyReason.kNoReplyReasonUnspecified);
                        }
                        break;

                    case "messagetask":
                        MessageTask task = new MessageTask();
                        task.parseXml(parser, "MessageTask");
                        tasks.add(task);
                        break;

                    case "attachment":
                        Attachment attachment = new Attachment();
                        attachment.parseXml(parser, "Attachment");
                        attachments.add(attachment);
                        break;
                }
            }

            event = parser.next();
        }

        // Guarantees a non-null reason after parsing, whether note_id was absent or unrecognised.
        if (getNoReplyReason() == null) {
            setNoReplyReason(NoReplyReason.kNoReplyReasonUnspecified);
        }
    }
    //endregion

    //region Modification methods.
    void replaceAttachments(List replacementAttachments) {
        // The attachments field is final, so the list is refilled in place. attachmentCount and
        // hasAttachments are left untouched.
        attachments.clear();
        attachments.addAll(replacementAttachments);
    }
    //endregion
}
