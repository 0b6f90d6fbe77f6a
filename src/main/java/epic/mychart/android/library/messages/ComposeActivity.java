package epic.mychart.android.library.messages;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;

import com.brivitra.patientengagement.core.component.IMessagingComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.WebViewUtil;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.AuditUtil;
import com.brivitra.patientengagement.core.utilities.CharacterSetInputFilter;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.utilities.file.FileChooserType;
import com.brivitra.patientengagement.core.utilities.file.FileUtil;
import com.google.android.material.snackbar.Snackbar;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.custominterfaces.LoadListener;
import epic.mychart.android.library.custominterfaces.StreamWritable;
import epic.mychart.android.library.customobjects.AttachmentSource;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.customobjects.StoredFile;
import epic.mychart.android.library.customviews.CustomHorizontalScrollView;
import epic.mychart.android.library.customviews.ProviderImageView;
import epic.mychart.android.library.customviews.SingleChoiceSelector;
import epic.mychart.android.library.dialogs.AlertDialogs;
import epic.mychart.android.library.fragments.AttachmentDialogFragment;
import epic.mychart.android.library.general.AuditLogEntry;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.PatientDisplayNames;
import epic.mychart.android.library.images.ProviderPhotoFeature;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.testresults.TestResultDetail;
import epic.mychart.android.library.timer.IdleTimeoutManager;
import epic.mychart.android.library.utilities.AppPreferences;
import epic.mychart.android.library.utilities.ColorUtil2;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.DeviceUtil;
import epic.mychart.android.library.utilities.FileSignatureUtil;
import epic.mychart.android.library.utilities.IntentFactory;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.SoapRequestBuilder;
import epic.mychart.android.library.utilities.TextUtils2;
import epic.mychart.android.library.utilities.TextViewUtil;
import epic.mychart.android.library.utilities.XmlObjectHandler;
import epic.mychart.android.library.utilities.XmlUtil;
import epic.mychart.android.library.webapp.Parameter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Activity for composing a new message or a reply.
 */
public class ComposeActivity extends TitledMyChartActivity implements StreamWritable, ViewerSelectionDialogFragment.ViewerSelectionListener, FileUtil.FileChooserTypeSelectionListener {
    ///
    /// CONSTANTS
    ///

    // Fragment tags
    private static final String FRAGMENT_TAG_VIEWER = "messages.ViewerFragment";

    // Intent extras
    private static final String EXTRA_PROVIDERS = "extras_providers";
    /**
     * Intent extra keys written by the static factory methods below and read back in loadContent,
     * readTypeExtra and readOrganizationExtra; a writer and its reader must use the same key or
     * the value is silently missing.
     */
    private static final String EXTRA_SUBJECT = "extras_subject";
    private static final String EXTRA_BODY = "extras_body";
    /**
     * Holds messageType.toString(), which readTypeExtra turns back into the enum with
     * MessageType.valueOf, so writers must store the value in the form valueOf accepts.
     */
    private static final String EXTRA_TYPE = "extras_messagetype";
    /**
     * loadContent branches on this int: 1 is a reply, 2 a test-result question, 3 a message to a
     * given provider and 4 a message with only a preset subject; an absent extra reads as 0 and
     * falls through to the customer-service or default branch.
     */
    private static final String EXTRA_FROM_ACTIVITY = "extras_fromActivity";
    private static final String EXTRA_ORGANIZATION = "extras_msgOrganization";

    /**
     * Encrypted message info for customer service requests.
     */
    private static final String EXTRA_ENCMSGINFO = "extras_encmsginfo";

    // Saved state keys
    private static final String PARCEL_MESSAGE = "PARCEL_MESSAGE";
    /**
     * Keys for the Bundle written in onSaveContent and read in onRestoreContent; the lists, flags
     * and settings saved alongside them use ".messages.ComposeActivity#..." literal keys instead.
     */
    private static final String PARCEL_SELECTEDPROVIDER = "PARCEL_SELECTEDPROVIDER";
    private static final String PARCEL_SELECTEDTOPIC = "PARCEL_SELECTEDTOPIC";
    private static final String PARCEL_CUSTOMSUBJECT = "PARCEL_CUSTOMSUBJECT";
    private static final String PARCEL_ALLOW_ATTACHMENTS = "PARCEL_ALLOW_ATTACHMENTS";
    private static final String PARCEL_SELECTEDSUBJECT = "PARCEL_SELECTEDSUBJECT";
    private static final String PARCEL_ORIGINALMESSAGE = "PARCEL_ORIGINALMESSAGE";
    private static final String PARCEL_MESSAGETYPE = "PARCEL_MESSAGETYPE";
    private static final String PARCEL_MESSAGEINFO = "PARCEL_MESSAGEINFO";
    private static final String PARCEL_SUBJECT = "PARCEL_SUBJECT";
    private static final String PARCEL_ORIGINALID = "PARCEL_ORIGINALID";
    private static final String PARCEL_ORIGINALMESSAGETYPE = "PARCEL_ORIGINALMESSAGETYPE";
    private static final String PARCEL_ORIGINALMESSAGEALLOWSREPLYATTACHMENTS = "PARCEL_ORIGINALMESSAGEALLOWSREPLYATTACHMENTS";
    private static final String PARCEL_ISMSGREPLY = "PARCEL_ISMSGREPLY";
    private static final String PARCEL_ISRESULTQUESTION = "PARCEL_ISRESULTQUESTION";
    private static final String PARCEL_ISMEDADVICEREQUEST = "PARCEL_ISMEDADVICEREQUEST";
    private static final String PARCEL_ADDEDBLURB = "PARCEL_ADDEDBLURB";
    private static final String PARCEL_BLURBLENGTH = "PARCEL_BLURBLENGTH";
    private static final String PARCEL_CURRENTATTACHMENT = "PARCEL_CURRENTATTACHMENT";

    ///
    /// MEMBERS
    ///

    private String parentMessageId = "";
    /**
     * Type of the message being replied to; updateAttachmentSettings uses it to choose the e-visit
     * upload permission, and onSaveContent saves kMessageTypeReply in its place when it is null.
     */
    private Message.MessageType originalMessageType = Message.MessageType.kMessageTypeReply;
    /**
     * True when the free-text subject box is used instead of the subject selector; initializeForm
     * sets it when there is no subject list or the message is a customer-service request, and
     * every subject read branches on it.
     */
    private boolean customSubject;
    private boolean originalAllowsAttachments = false;
    private LinearLayout formLayout;
    /**
     * Recipient list shown in the To picker. The reply path keeps the list from the intent, while
     * the other load handlers replace it with the server's providers followed by its pools;
     * fillMessageParams reads index 0 or the selected index from it.
     */
    private ArrayList<MessageRecipient> providers;
    /**
     * Every viewer of the thread, taken from the reply extras or, when those are empty, from the
     * viewer service response.
     */
    private ArrayList<MessageViewer> viewers = new ArrayList<>(0);
    /**
     * Viewers the user may choose from, built by AttachmentHelper.getViewerList; an empty list
     * hides the viewer row in showViewers.
     */
    private ArrayList<MessageViewer> viewerOptions = new ArrayList<>(0);
    /**
     * Viewers currently chosen; loadViewers starts it as a copy of every option, and
     * onViewersSelected replaces it with the dialog's result.
     */
    private ArrayList<MessageViewer> selectedViewers = new ArrayList<>(0);
    private GetMessageViewersResponse.MessageViewerSetting viewerSetting;
    private GetMessageViewersResponse.ConfidentialitySetting confidentialitySetting;
    private String originalMessage = "";
    private EditText subjectEdit;
    /**
     * Set by initializeForm when exactly one provider remains; the provider picker is then never
     * created as a choice, canSendMessage skips the recipient check and fillMessageParams uses
     * providers.get(0).
     */
    private boolean singleProvider = false;
    private boolean allowAttachments = false;
    /**
     * Test-result text placed in front of the editor text; canSendMessage rejects a body that
     * still equals this blurb plus originalBlurb.
     */
    private String addedBlurb = "";
    /**
     * The "\n\n" separator plus the quoted original, appended to the editor by
     * appendOriginalMessage; stays empty for non-replies.
     */
    private String originalBlurb = "";
    private TextView viewerListLabel;
    private View viewerParent;
    private SingleChoiceSelector providerSelector;
    private View toParent;

    /**
     * Selections read from saved state and applied in onContentReady once the selectors have their
     * items; -1 means nothing was chosen.
     */
    private int selectedProviderIndex = -1;
    private int selectedSubjectIndex = -1;
    private EditText messageEdit;
    /**
     * Length of addedBlurb; initializeForm adds it to the 5000-character body limit for
     * non-replies so the blurb does not eat into the user's allowance.
     */
    private int blurbLength;
    /**
     * Length of originalBlurb, 0 for non-replies. The editor text always ends with that many
     * protected characters, so the user's own text is the first length minus originalBodyLength
     * characters.
     */
    private int originalBodyLength;
    private TextView topicText;
    private View topicParent;
    private ArrayList<Category> subjects;
    private ArrayList<CustomerServiceTopic> topics;
    /**
     * Text restored from saved state and appended to the editor in onContentReady.
     */
    private String messageText = "";
    /**
     * Prefill for the free-text subject, from the reply prefix logic, the intent extras or saved
     * state.
     */
    private String subjectText = "";
    private int selectedTopicIndex = -1;
    private boolean isResultQuestion = false;
    /**
     * Cleared after a failed reply send; onOptionsItemSelected then shows the send error instead
     * of trying again.
     */
    private boolean canSend = true;
    private SingleChoiceSelector subjectSelector;
    private SingleChoiceSelector topicSelector;
    private boolean isReply = false;
    private boolean isMedAdviceRequest = false;
    /**
     * Set only for mode 3; onContentReady calls restoreReplyRecipient once and then clears it so a
     * later call does not narrow the list again.
     */
    private boolean needsReplyRecipient;

    private CustomHorizontalScrollView attachmentScrollView;
    private TextView attachmentScrollLabel;
    private LinearLayout attachmentList;
    private TextView toButton;
    private TextView toText;
    private ArrayList<Attachment> attachments = new ArrayList<>();
    private ImageView attachmentLeftArrow;
    private ImageView attachmentRightArrow;
    private View attachmentGroup;
    private View attachmentLoading;
    private boolean allowImages = false;
    private boolean allowVideos = false;
    private boolean allowCapture = false;
    /**
     * Values from the viewer response passed to AttachmentHelper when building the viewer list and
     * the Viewers element of the send request.
     */
    private String userWpr;
    private String patientWpr;
    /**
     * The provider named in the intent for mode 3; restoreReplyRecipient looks for it among the
     * server's recipients.
     */
    private MessageRecipient replyRecipient;

    /**
     * Opaque value taken from the intent and passed through unchanged to the customer-service
     * settings request and the send request.
     */
    private String encMsgInfo;
    private ProviderImageView providerImage;

    /**
     * True if sending the message failed
     */
    private boolean sendFailed = false;

    /**
     * The message type.
     */
    private Message.MessageType messageType = Message.MessageType.kMessageTypeMedicalAdvice;

    private AttachmentDialogFragment attachmentDialogFragment;
    private AttachmentSettings attachmentSettings;
    private AlertDialog attachmentOptionsDialog;
    /**
     * Attachment the options and label dialogs act on; set by a thumbnail click and by
     * addAttachment to the newest entry.
     */
    private int currentAttachmentIndex;
    private AlertDialog labelDialog;
    private EditText labelEdit;
    private RelativeLayout rootRelativeLayout;
    private View loadingView;
    /**
     * Set by each load success handler just before onContentReady; hasRequiredData returns it and
     * sending is refused until it is true.
     */
    private boolean providersLoaded = false;
    /**
     * Set at the very end of onContentReady, after the form, selections and focus are in place.
     */
    private boolean contentReady = false;
    /**
     * Focus target recorded by onSaveContent and replayed by focusInitialView after recreation.
     */
    private FocusOn initialFocus = FocusOn.Nothing;
    /**
     * Maps the string form of a camera output URI to its StoredFile; createTempFileUri adds
     * entries, onActivityResultHandled looks them up after capture, and onSaveContent keeps the
     * pending one.
     */
    private final Map<String, StoredFile> tempFiles = new HashMap<>();

    /**
     * The organization corresponding to the locations of the HCPs (external or internal).
     */
    private OrganizationInfo organization = new OrganizationInfo();

    private LinearLayout externalOrgBanner;
    private TextView externalOrgText;
    private ImageView externalIcon;
    private TextView messageHeader;
    /**
     * Read from the intent; when true, finish reloads web views before the activity closes.
     */
    private boolean refreshWebView;

    /**
     * Looks up the root and loading views, sets the default title and binds the rest of the form
     * before any content is loaded.
     */
    @Override
    protected void onInitialize() {
        rootRelativeLayout = (RelativeLayout) findViewById(R.id.Compose_Parent);
        loadingView = findViewById(R.id.wp_setting_loading);

        setTitle(R.string.wp_compose_title);
        bindViews();
    }

    /**
     * Reports whether a load handler has finished, since every handler sets providersLoaded before
     * building the form.
     */
    @Override
    protected boolean hasRequiredData() {
        return providersLoaded;
    }

    /**
     * Returns only the text the user typed, so onSaveContent can save it without the appended
     * original, which onContentReady adds again on restore. With original "Hi", originalBlurb is
     * "\n\nHi" (length 4); for editor text "OK\n\nHi" trimLength is 2, withSeparator is "OK\n\n",
     * it ends with the pair and "OK" is returned. For non-replies originalBodyLength is 0, so the
     * whole text, including any test-result blurb, is kept.
     */
    private String getTrimmedMessageText() {
        String text = "";
        if (messageEdit != null) {
            String fullText = messageEdit.getText().toString();
            int trimLength = fullText.length() - originalBodyLength;
            if (trimLength > 0 && trimLength <= fullText.length()) {
                if (isReply) {
                    // the original message is preceded by "\n\n"
                    int separatorEnd = trimLength + 2;
                    // When fewer than two characters follow the typed text, nothing is returned.
                    if (separatorEnd > fullText.length()) {
                        return "";
                    }
                    String withSeparator = fullText.substring(0, separatorEnd);
                    if (!withSeparator.endsWith("\n\n")) {
                        // If the two characters after the typed part are not the newline pair, one
                        // more character is taken into the result.
                        trimLength++;
                        text = withSeparator.substring(0, trimLength);
                    } else {
                        text = withSeparator.substring(0, trimLength);
                    }
                } else {
                    text = fullText.substring(0, trimLength);
                }
            }
        }
        return text;
    }

    /**
     * Turns the allowed image extensions into the array the chooser intent needs;
     * attachmentSettings must already be set by updateAttachmentSettings.
     */
    private String[] getImageExtensionArray() {
        List<String> list = attachmentSettings.getImageExtensions();
        return list.toArray(new String[0]);
    }

    /**
     * Video counterpart of getImageExtensionArray, with the same requirement that
     * attachmentSettings is set.
     */
    private String[] getVideoExtensionArray() {
        List<String> list = attachmentSettings.getVideoExtensions();
        return list.toArray(new String[0]);
    }

    /**
     * Code passed to MessageService.getViewers: "24" for customer-service messages, an empty
     * string for every other type.
     */
    private static String getMessageTypeCode(Message.MessageType msgType) {
        if (msgType == Message.MessageType.kMessageTypeCustomerService) {
            return "24";
        }
        return "";
    }

    /**
     * True only when the session holds the MEDICALADVICE security point.
     */
    public static boolean isMedicalAdviceAllowed() {
        return Session.hasSecurityPoint("MEDICALADVICE");
    }

    /**
     * Reopens the picker or refocuses the field that onSaveContent recorded, so a rotation does
     * not lose the user's place; it runs near the end of onContentReady, after every selector has
     * its items. RegardingBox reopens the topic picker only for customer-service messages, and
     * ViewerBox simulates a click so the listener set in showViewers opens the viewer dialog.
     */
    private void focusInitialView() {
        switch (initialFocus) {
            case RegardingBox:
                if (messageType == Message.MessageType.kMessageTypeCustomerService) {
                    topicSelector.show(this, topicSelector.getView());
                }
                break;
            case SubjectBox:
                subjectEdit.requestFocus();
                break;
            case MessageBox:
                messageEdit.requestFocus();
                break;
            case SubjectSelection:
                subjectSelector.show(this, subjectSelector.getView());
                break;
            case ViewerBox:
                viewerListLabel.callOnClick();
                break;
            case ProviderSelection:
                providerSelector.show(this, providerSelector.getView());
                break;
            default:
                break;
        }
    }

    /**
     * Tells the base activity that this screen may act for a remote organization.
     */
    @Override
    public boolean isRemoteOrganizationSupported() {
        return true;
    }

    /**
     * Binds every field and hides the To, topic, viewer and attachment sections until the loaded
     * data shows which ones apply.
     */
    private void bindViews() {
        subjectEdit = (EditText) findViewById(R.id.Compose_SubjectNone);
        messageEdit = (EditText) findViewById(R.id.Compose_Message);
        formLayout = (LinearLayout) findViewById(R.id.Compose_LinearLayout);

        viewerListLabel = (TextView) findViewById(R.id.Compose_ViewerListLabel);
        viewerParent = findViewById(R.id.Compose_ViewerParent);
        viewerParent.setVisibility(View.GONE);
        topicText = (TextView) findViewById(R.id.Compose_TopicText);
        topicParent = findViewById(R.id.Compose_TopicParent);
        topicParent.setVisibility(View.GONE);

        toButton = (TextView) findViewById(R.id.Compose_ToButton);
        toButton.setVisibility(View.GONE);
        toParent = findViewById(R.id.wp_Compose_ToParent);
        toParent.setVisibility(View.GONE);
        toText = (TextView) findViewById(R.id.Compose_ToText);
        providerImage = (ProviderImageView) findViewById(R.id.wp_provider_image);

        attachmentGroup = findViewById(R.id.Compose_AttachmentGroup);
        attachmentGroup.setVisibility(View.GONE);
        attachmentList = (LinearLayout) findViewById(R.id.Compose_AttachmentList);
        attachmentScrollLabel = (TextView) findViewById(R.id.Compose_AttachmentScrollLabel);
        attachmentScrollView = (CustomHorizontalScrollView) findViewById(R.id.Compose_AttachmentScrollView);
        attachmentLeftArrow = (ImageView) findViewById(R.id.Compose_AttachmentLeftArrow);
        attachmentRightArrow = (ImageView) findViewById(R.id.Compose_AttachmentRightArrow);
        attachmentLoading = findViewById(R.id.wp_compose_attachmentloading);

        // External organization banner
        externalOrgBanner = (LinearLayout) findViewById(R.id.Compose_h2g_view);
        externalOrgText = (TextView) findViewById(R.id.Compose_external_org);
        externalIcon = (ImageView) findViewById(R.id.Compose_external_data_icon);

        TextView regardingLabel = (TextView) findViewById(R.id.Compose_RegardingText);
        regardingLabel.setText(Session.getRegardingText());
        // Both extras must be read here, before getHeaderText, because the header depends on
        // messageType and on whether the organization is external.
        readTypeExtra();
        readOrganizationExtra();

        messageHeader = (TextView) findViewById(R.id.Compose_MessageHeader);
        // May be replaced later by a server-supplied header for external organizations in the load
        // handlers.
        messageHeader.setText(getHeaderText(messageType));

        IPETheme pageTheme = ContextProvider.getCurrentTheme();
        if (pageTheme != null) {
            // Without a current theme the header keeps its layout background.
            messageHeader.setBackgroundColor(pageTheme.getBrandedColor(ComposeActivity.this, IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR));
        }
        TextView dummyChoiceSelector = (TextView) findViewById(R.id.Compose_SubjectButton);

        // Choice selector for the subject list
        subjectSelector = new SingleChoiceSelector(dummyChoiceSelector, R.string.wp_compose_subjectspinnerprompt);

        // Attachments
        if (allowAttachments) {
            // The listener is attached only if allowAttachments is already true when the views are
            // bound.
            attachmentScrollLabel.setOnClickListener(this::onAttachmentsLabelClicked);
        }
    }

    /**
     * Builds a context whose configuration uses English, for the quoted-message template and reply
     * prefix when LocaleUtil requires English content.
     */
    private Context getEnglishContext() {
        Configuration configuration = getResources().getConfiguration();
        configuration.setLocale(Locale.ENGLISH);
        return createConfigurationContext(configuration);
    }

    /**
     * Fills the quoted-original template with the sent date, sender (display name of
     * providers.get(0)), recipient name, subject and body from the reply extras; providers must
     * already hold at least one recipient, which the reply branch of loadContent reads before
     * calling this.
     */
    private String getOriginalMessageTemplate(Bundle extras) {
        if (LocaleUtil.getInstance().requiresEnglishContent()) {
            return getEnglishContext().getString(R.string.wp_compose_origmsgtemplate,
                    extras.getString("extras_datesent"),
                    MessageUtil.getDisplayName(providers.get(0)),
                    extras.getString("extras_to_name"),
                    extras.getString("extras_subject"),
                    extras.getString("extras_body"));
        }

        return getString(R.string.wp_compose_origmsgtemplate,
                extras.getString("extras_datesent"),
                MessageUtil.getDisplayName(providers.get(0)),
                extras.getString("extras_to_name"),
                extras.getString("extras_subject"),
                extras.getString("extras_body"));
    }

    /**
     * Checks, in order, that the extension is allowed, that the size is within the maximum, and
     * that the file signature matches an allowed type unless the check is skipped for this source;
     * the first failing check sets the error shown. For example, a file larger than
     * getMaximumImageSize with an allowed extension gets the too-large message with both sizes as
     * text, and true is returned only when every check passes.
     */
    private boolean validateImageAttachment(AttachmentSource source) {
        long fileSize = source.getFileSize();
        String extension = source.getExtension();

        String errorMessage;
        if (!attachmentSettings.isImageExtensionAllowed(extension)) {
            errorMessage = getString(R.string.wp_attach_wrongimageextension, extension, joinStrings(attachmentSettings.getImageExtensions()));
        } else if (fileSize > attachmentSettings.getMaximumImageSize()) {
            String length = Long.toString(fileSize);
            String max = Long.toString(attachmentSettings.getMaximumImageSize());
            errorMessage = getString(R.string.wp_attach_imagetoolarge, length, max);
        } else {
            if (FileSignatureUtil.shouldSkipSignatureCheck(source)
                    || FileSignatureUtil.hasValidSignature(source, attachmentSettings.getImageExtensions())) {
                return true;
            }
            errorMessage = getString(R.string.wp_attach_wrongimagesignature, extension, joinStrings(attachmentSettings.getImageExtensions()));
        }

        // Every failing branch assigns a message, so the alert shows whenever false is returned
        // with a non-empty string.
        if (!TextUtils2.isNullOrEmpty(errorMessage)) {
            showErrorMessage(errorMessage, "", false);
        }

        return false;
    }

    /**
     * Same three-step check as validateImageAttachment, using the video extension list and
     * getMaximumVideoSize.
     */
    private boolean validateVideoAttachment(AttachmentSource source) {
        long fileSize = source.getFileSize();
        String extension = source.getExtension();

        String errorMessage;
        if (!attachmentSettings.isVideoExtensionAllowed(extension)) {
            errorMessage = getString(R.string.wp_attach_wrongvideoextension, extension, joinStrings(attachmentSettings.getVideoExtensions()));
        } else if (fileSize > attachmentSettings.getMaximumVideoSize()) {
            String length = Long.toString(fileSize);
            String max = Long.toString(attachmentSettings.getMaximumVideoSize());
            errorMessage = getString(R.string.wp_attach_videotoolarge, length, max);
        } else {
            if (FileSignatureUtil.shouldSkipSignatureCheck(source)
                    || FileSignatureUtil.hasValidSignature(source, attachmentSettings.getVideoExtensions())) {
                return true;
            }
            errorMessage = getString(R.string.wp_attach_wrongvideosignature, extension, joinStrings(attachmentSettings.getVideoExtensions()));
        }

        if (!TextUtils2.isNullOrEmpty(errorMessage)) {
            showErrorMessage(errorMessage, "", false);
        }

        return false;
    }

    /**
     * Decides allowAttachments. It returns early with false for customer-service messages, for
     * replies whose original disallows reply attachments, and for internal organizations lacking
     * the needed upload permission; those early returns leave attachmentSettings, allowImages,
     * allowVideos and allowCapture untouched.
     */
    private void updateAttachmentSettings(AttachmentSettings attachmentSettings) {
        // Always allow attachments except on certain cases.
        allowAttachments = true;

        // Customer service requests do not support attachments.
        if (messageType != null && messageType == Message.MessageType.kMessageTypeCustomerService) {
            // Customer-service requests have no attachment support, so loadCustomerServiceSettings
            // passes null and lands here.
            allowAttachments = false;
            return;
        }

        // Replies need the original message to allow reply attachments.
        if (isReply && !originalAllowsAttachments) {
            allowAttachments = false;
            return;
        }

        // Internal organizations check the user's upload permissions
        if (!organization.isExternal()) {
            // E-visits have a separate permission - otherwise we just need the generic one.
            boolean isEvisit = originalMessageType == Message.MessageType.kMessageTypeEvisit;
            // The local allowAttachments shadows the field, which is why the next branch assigns
            // through this.allowAttachments.
            boolean allowEvisitAttachments = Session.hasSecurityPoint("IMAGEUPLOADEVISIT");
            boolean allowAttachments = Session.hasSecurityPoint("IMAGEUPLOAD");
            // E-visit replies need only IMAGEUPLOADEVISIT; every other message needs only
            // IMAGEUPLOAD.
            if (isEvisit ? !allowEvisitAttachments : !allowAttachments) {
                this.allowAttachments = false;
                return;
            }
        }

        // A null settings object from the server disables attachments.
        if (attachmentSettings != null) {
            this.attachmentSettings = attachmentSettings;
            allowImages = this.attachmentSettings.hasImageExtensions();
            allowVideos = this.attachmentSettings.hasVideoExtensions();

            // Capture is offered only when the device has a camera and DeviceUtil reports that it
            // can be used.
            allowCapture = DeviceUtil.hasCamera(getApplicationContext()) && DeviceUtil.canUseCamera();

            // Example: with external storage available, a maximum of 3 and only video extensions
            // allowed, attachments stay enabled with just the video options; a maximum of 0
            // disables them.
            allowAttachments = DeviceUtil.isExternalStorageAvailable() && attachmentSettings.getMaximumAllowed() > 0 &&
                    (allowImages || allowVideos);
        } else {
            allowAttachments = false;
        }
    }

    /**
     * Prepares the label editor for currentAttachmentIndex: it shows the existing label or an
     * empty box, with the generated name from getAttachmentLabel as the hint.
     */
    private void showAttachmentLabel() {
        String label = attachments.get(currentAttachmentIndex).getLabel();
        if (StringUtils.isNullOrWhiteSpace(label)) {
            labelEdit.setText("");
        } else {
            labelEdit.setText(label);
        }
        labelEdit.setHint(getAttachmentLabel(currentAttachmentIndex));
    }

    /**
     * Returns the user's label, or the generated type-numbered label when the label is null or
     * whitespace.
     */
    private String getAttachmentDisplayName(int index) {
        String displayName = attachments.get(index).getLabel();
        if (StringUtils.isNullOrWhiteSpace(displayName)) {
            displayName = getAttachmentLabel(index);
        }
        return displayName;
    }

    /**
     * Runs on the main thread from onPostExecute or the loadFile listener. A null attachment only
     * shows the not-found snackbar; otherwise the add slot at the new index becomes the preview,
     * and a fresh add slot is appended only while under the maximum. Example with a maximum of 3:
     * the second attachment turns view 1 into a preview and adds view 2 as an add slot, while the
     * third turns view 2 into a preview and adds nothing.
     */
    private void addAttachment(Attachment newAttachment) {
        if (newAttachment == null) {
            Snackbar.make(this.attachmentScrollView, R.string.wp_attach_filenotfounderror, Snackbar.LENGTH_SHORT).show();
        } else {
            attachments.add(newAttachment);
            updateAttachmentThumbnail(attachments.size() - 1);

            if (attachmentSettings.getMaximumAllowed() > attachments.size()) {
                addThumbnailView();
            }

            // The new attachment becomes current so the label dialog opened below edits it.
            currentAttachmentIndex = attachments.size() - 1;
            updateAttachmentHint();
            // Posted so the scroll runs after the new thumbnail is laid out; scrolling immediately
            // would stop short of it.
            this.attachmentScrollView.post(this::scrollAttachmentsToEnd);

            showAttachmentLabel();
            labelDialog.setTitle(R.string.wp_attach_addlabeltitle);
            labelDialog.show();
        }
        // Runs on both paths so the loading spinner shown by onActivityResultHandled is always
        // replaced by the attachment group again.
        setAttachmentLoading(false);
    }

    /**
     * Index below the attachment count shows the attachment's bitmap, or a video or image
     * placeholder when no bitmap is available; any other index is treated as the trailing add
     * slot. A thumbnail view must already exist at the index.
     */
    private void updateAttachmentThumbnail(int index) {
        ImageView thumbnail = (ImageView) attachmentList.getChildAt(index);
        if (index < attachments.size()) {
            Attachment attachment = attachments.get(index);
            Bitmap bitmapThumbnail = attachment.getBitmap(this);

            if (bitmapThumbnail != null) {
                thumbnail.setImageBitmap(bitmapThumbnail);
            } else {
                if (attachment.getType() == Attachment.AttachmentType.VIDEO) {
                    thumbnail.setImageResource(R.drawable.wp_no_thumbnail_video);
                } else {
                    thumbnail.setImageResource(R.drawable.wp_no_thumbnail_image);
                }
            }
            thumbnail.setContentDescription(getAttachmentDisplayName(index));
        } else {
            thumbnail.setImageResource(R.drawable.wp_add_attachment);
            thumbnail.setBackgroundResource(R.color.wp_message_compose_thumbnail_background);
            thumbnail.setContentDescription(getString(R.string.wp_attach_hintstart));
        }
    }

    private void scrollAttachmentsToEnd() {
        attachmentScrollView.fullScroll(View.FOCUS_RIGHT);
    }

    /**
     * Every text change resets the idle timer. The subject box passes true so that key events and
     * changes also update the title from the subject, while the message body passes false.
     */
    private void addTextChangeWatcher(EditText editText, boolean useOnKeyListener) {
        if (useOnKeyListener) {
            editText.setOnKeyListener(this::onMessageKey);
        }

        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                if (useOnKeyListener) {
                    updateTitle();
                }
                IdleTimeoutManager.resetTimer();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    /**
     * Returning false lets the key event continue to the edit text after the title is refreshed.
     */
    private boolean onMessageKey(View view, int keyCode, KeyEvent event) {
        updateTitle();
        return false;
    }

    /**
     * The tag is the view's position, set in addThumbnailView; a position below the attachment
     * count is an existing attachment and opens its options dialog, otherwise the view is the add
     * slot and opens the type chooser.
     */
    private void onAttachmentThumbnailClick(ImageView thumbnail, View view) {
        if ((Integer) thumbnail.getTag() < attachments.size()) {
            currentAttachmentIndex = (Integer) thumbnail.getTag();
            String displayName = getAttachmentDisplayName(currentAttachmentIndex);
            attachmentOptionsDialog.setTitle(displayName);
            attachmentOptionsDialog.show();
        } else {
            showAttachmentTypeChooser();
        }
    }

    /**
     * Item positions follow the attachmentOptions array in createAttachmentDialogs: 0 preview, 1
     * change label, 2 delete. Preview looks up a MIME type for the extension, with nullToEmpty
     * guarding a missing extension, and launches a viewer for the attachment URI.
     */
    private void onAttachmentOptionClick(DialogInterface dialog, int item) {
        Attachment currentAttachment = attachments.get(currentAttachmentIndex);

        switch (item) {
            case 0: // Preview
                String fileExtension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(TextUtils2.nullToEmpty(currentAttachment.getExtension()));
                TextViewUtil.launchIntent(ComposeActivity.this, IntentFactory.createViewFileIntent(currentAttachment.getUri(), fileExtension), null, false, 0, CustomFeature.WPFeatureType.APP);
                break;
            case 1: // Change label
                showAttachmentLabel();
                labelDialog.setTitle(R.string.wp_attach_changelabeltitle);
                labelDialog.show();
                break;
            case 2: // Delete attachment
                removeAttachment();
                break;
        }
    }

    /**
     * Stores whatever the box holds, empty text included; an empty or blank label makes
     * getAttachmentDisplayName fall back to the generated name.
     */
    private void onLabelConfirmed(DialogInterface dialog, int item) {
        Attachment currentAttachment = attachments.get(currentAttachmentIndex);
        currentAttachment.setLabel(labelEdit.getText().toString());
        dialog.dismiss();
    }

    /**
     * Static so it can serve as the label dialog's cancel handler through a method reference.
     */
    private static void dismissDialog(DialogInterface dialog, int item) {
        dialog.dismiss();
    }

    /**
     * Matches the scroll view's listener signature; the positions are ignored because
     * updateScrollArrows reads the live scroll offset itself.
     */
    private void onAttachmentScrolled(int scrollX, int scrollY, int clampedX, int clampedY) {
        updateScrollArrows();
    }

    private void onAttachmentsLabelClicked(View view) {
        showAttachmentTypeChooser();
    }

    private void onViewerFocusChanged(View view, boolean hasFocus) {
        updateTitle();
    }

    /**
     * Opens the viewer picker with the options, current choices and confidentiality setting; the
     * retained fragment reports back through onViewersSelected.
     */
    private void showViewerDialog(View view) {
        ViewerSelectionDialogFragment fragment = ViewerSelectionDialogFragment.newInstance(viewerOptions, selectedViewers, confidentialitySetting);
        fragment.setRetainInstance(true);
        fragment.show(getSupportFragmentManager(), FRAGMENT_TAG_VIEWER);
    }

    /**
     * Shows the right arrow while the last child ends beyond the visible edge and the left arrow
     * while the scroll offset differs from the first child's left edge. Example: width 300 and
     * last child right edge 450 show the right arrow at scrollX 0 and hide it at scrollX 150,
     * since 450 <= 450.
     */
    private void updateScrollArrows() {
        View lastAttachmentView = attachmentScrollView.getChildAt(attachmentScrollView.getChildCount() - 1);
        if (lastAttachmentView.getRight() <= (attachmentScrollView.getWidth() + attachmentScrollView.getScrollX())) {
            attachmentRightArrow.setVisibility(View.INVISIBLE);
        } else {
            attachmentRightArrow.setVisibility(View.VISIBLE);
        }

        View firstAttachmentView = attachmentScrollView.getChildAt(0);
        if (firstAttachmentView.getLeft() == attachmentScrollView.getScrollX()) {
            attachmentLeftArrow.setVisibility(View.INVISIBLE);
        } else {
            attachmentLeftArrow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Without a type extra, messageType keeps its medical-advice default and loadContent takes the
     * default recipients load.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, ComposeActivity.class);
    }

    /**
     * Medical-advice intent addressed to one provider, which putProviderExtras marks as mode 3.
     */
    public static Intent createProviderMessageIntent(Context context, IMessagingComponentAPI.IMessageProvider provider) {
        Intent intent = ComposeActivity.createIntentForType(context, Message.MessageType.kMessageTypeMedicalAdvice);
        putProviderExtras(intent, provider);
        return intent;
    }

    public static Intent createIntentForType(Context context, Message.MessageType messageType) {
        Intent result = createIntent(context);
        result.putExtra(EXTRA_TYPE, messageType.toString());

        return result;
    }

    /**
     * Carries both the message type and the organization, which readOrganizationExtra and
     * loadContent read back.
     */
    public static Intent createIntentWithOrganization(Context context, Message.MessageType messageType, OrganizationInfo organization) {
        Intent result = createIntent(context);
        result.putExtra(EXTRA_ORGANIZATION, organization);
        result.putExtra(EXTRA_TYPE, messageType.toString());

        return result;
    }

    /**
     * Create a ComposeActivity for the given test result.
     */
    public static Intent createTestResultIntent(Context context, TestResultDetail detail) {
        // Builds a mode-2 medical-advice intent whose subject names the test and whose body blurb
        // picks one of three templates. An empty formatted date selects the no-date text, a result
        // with no time selects the date-only text, and otherwise date and time are both included;
        // recipients are copied only when the detail has them, and the organization is added only
        // when external organizations are enabled.
        Intent intent = createIntentForType(context, Message.MessageType.kMessageTypeMedicalAdvice);
        ArrayList<MessageRecipient> providers = null;
        if (detail.getRecipients() != null) {
            providers = new ArrayList<>(detail.getRecipients().getItems());
        }
        String testName = detail.getName();
        String date = DateUtil.formatDate(context, detail.getResultDate());
        String subject = String.format((context.getString(R.string.wp_testdetail_composesubject)), testName);
        String body;
        if (date.length() == 0) {
            body = context.getString(R.string.wp_testdetail_composebodynodate, testName);
        } else if (detail.isResultTimeNull()) {
            body = context.getString(R.string.wp_testdetail_composebodydateonly, testName, date);
        } else {
            String time = DateUtil.formatWithType(context, detail.getResultDate(), DateUtil.DateFormatType.TIME);
            body = context.getString(R.string.wp_testdetail_composebody, detail.getName(), date, time);
        }

        if (providers != null) {
            intent.putParcelableArrayListExtra(EXTRA_PROVIDERS, providers);
        }
        intent.putExtra(EXTRA_FROM_ACTIVITY, 2);
        intent.putExtra(EXTRA_BODY, body);
        intent.putExtra(EXTRA_SUBJECT, subject);

        if (Session.isExternalOrganizationEnabled()) {
            intent.putExtra(EXTRA_ORGANIZATION, detail.getOrganization());
        }
        return intent;
    }

    /**
     * Changes and returns the given intent; the caller chooses the mode value, and mode 4 reads
     * only the subject and then loads medical-advice recipients.
     */
    public static Intent createSubjectIntent(Intent intent, String subject, int extraValue) {
        intent.putExtra(EXTRA_TYPE, Message.MessageType.kMessageTypeMedicalAdvice.toString());
        intent.putExtra(EXTRA_SUBJECT, subject);
        intent.putExtra(EXTRA_FROM_ACTIVITY, extraValue);
        return intent;
    }

    /**
     * A null provider leaves the intent unchanged. Otherwise it adds a one-item recipient list,
     * the medical-advice type, mode 3 and the provider's organization, so that
     * restoreReplyRecipient can find this provider among the server's recipients.
     */
    public static Intent putProviderExtras(Intent intent, IMessagingComponentAPI.IMessageProvider provider) {
        if (provider != null) {
            MessageRecipient recipient = new MessageRecipient(provider);
            ArrayList<MessageRecipient> providers = new ArrayList<>(1);
            providers.add(recipient);

            intent.putParcelableArrayListExtra(EXTRA_PROVIDERS, providers);
            intent.putExtra(EXTRA_TYPE, Message.MessageType.kMessageTypeMedicalAdvice.toString());
            intent.putExtra(EXTRA_FROM_ACTIVITY, 3);
            intent.putExtra(EXTRA_ORGANIZATION, new OrganizationInfo(provider.getPEOrganizationForMessage()));
        }
        return intent;
    }

    /**
     * Builds the GetMessageReplySettingsRequest body with IsExternal, OrgID and OriginalMessageID;
     * builder errors surface as IOException.
     */
    private static String buildReplySettingsRequest(OrganizationInfo organization, String encryptedMessageId) throws IOException {
        SoapRequestBuilder builder = new SoapRequestBuilder(CustomAsyncTask.Namespace.MyChart_2019_Service);
        builder.startDocument();
        builder.startTag("GetMessageReplySettingsRequest");
        builder.addElement("IsExternal", String.valueOf(organization.isExternal()));
        builder.addElement("OrgID", organization.getOrganizationID());
        builder.addElement("OriginalMessageID", encryptedMessageId);
        builder.endTag("GetMessageReplySettingsRequest");
        builder.endDocument();
        return builder.toString();
    }

    /**
     * Loads reply settings in one of two ways, chosen by the external-organization feature flag.
     * The SOAP form is parsed with MessageSettingsParser and may also override the header for
     * external organizations; the GET form returns AttachmentSettings directly without a progress
     * dialog. Neither touches providers, so a reply keeps the recipients from its intent, and both
     * set providersLoaded before onContentReady.
     */
    private void loadReplySettings() {
        if (Session.isExternalOrganizationEnabled()) {
            CustomAsyncTask task = new CustomAsyncTask(this, new XmlObjectHandler() {
                @Override
                public void onFailure(ServerResponse reason) {
                    onDeviceLoadFailed(reason, true);
                }

                @Override
                public void onSuccess(Object data) {
                    handleResponse((String) data);
                }

                void handleResponse(String data) {
                    MessageSettingsParser settingsParser = (MessageSettingsParser) XmlUtil.parse(data, "GetMessageReplySettingsResponse", MessageSettingsParser.class);
                    updateAttachmentSettings(settingsParser.getAttachmentSettings());

                    if (organization != null && organization.isExternal()) {
                        String headerMessage = settingsParser.getMedicalAdviceHeader();

                        if (!TextUtils2.isNullOrEmpty(headerMessage)) {
                            messageHeader.setText(headerMessage);
                        }
                    }

                    providersLoaded = true;
                    onContentReady();
                }
            });
            try {
                task.setNamespace(CustomAsyncTask.Namespace.MyChart_2019_Service);
                task.executeRequest("getMessageReplySettings", buildReplySettingsRequest(organization, parentMessageId), Session.getCurrentUserIndex());
            } catch (IOException e) {
                // A failure while building the request is reported like a failed load.
                onDeviceLoadFailed(new ServerResponse(e), true);
            }
        } else {
            CustomAsyncTask task = new CustomAsyncTask(this, new XmlObjectHandler() {
                @Override
                public void onSuccess(Object obj) {
                    handleResponse((AttachmentSettings) obj);
                }

                @Override
                public void onFailure(ServerResponse response) {
                    onDeviceLoadFailed(response, true);
                }

                private void handleResponse(AttachmentSettings data) {
                    updateAttachmentSettings(data);
                    providersLoaded = true;
                    onContentReady();
                }
            });
            task.setShowProgressDialog(false);
            task.setNamespace(CustomAsyncTask.Namespace.MyChart_2011_Service);
            task.executeGetRequest("message/replySettings", null, AttachmentSettings.class, "AttachmentSettings", Session.getCurrentUserIndex());
        }
    }

    /**
     * Builds the GetMedicalAdviceRecipientsRequest body naming the organization; shared by
     * loadRecipientsAndSettings and loadMedicalAdviceRecipients.
     */
    private static String buildRecipientsRequest(OrganizationInfo organization) throws IOException {
        SoapRequestBuilder builder = new SoapRequestBuilder(CustomAsyncTask.Namespace.MyChart_2019_Service);
        builder.startDocument();
        builder.startTag("GetMedicalAdviceRecipientsRequest");
        builder.addElement("IsExternal", String.valueOf(organization.isExternal()));
        builder.addElement("OrgID", organization.getOrganizationID());
        builder.endTag("GetMedicalAdviceRecipientsRequest");
        builder.endDocument();
        return builder.toString();
    }

    /**
     * Fetches recipients, subjects and attachment settings, through the SOAP operation when
     * external organizations are enabled or the older GET otherwise. showProviderSelection runs
     * inside the handler so providerSelector exists before onContentReady reaches initializeForm
     * and binds it.
     */
    private void loadRecipientsAndSettings() {
        if (Session.isExternalOrganizationEnabled()) {
            CustomAsyncTask task = new CustomAsyncTask(this, new XmlObjectHandler() {
                @Override
                public void onFailure(ServerResponse reason) {
                    onDeviceLoadFailed(reason, true);
                }

                @Override
                public void onSuccess(Object data) {
                    handleResponse((String) data);
                }

                private void handleResponse(String data) {
                    MedicalAdviceParser recipientsParser = (MedicalAdviceParser) XmlUtil.parse(data, "GetMedicalAdviceRecipientsResponse", MedicalAdviceParser.class);
                    MessageComposeSettings composeSettings = recipientsParser.getSettings();

                    updateAttachmentSettings(composeSettings.getAttachmentSettings());

                    providers = composeSettings.getProviders();
                    // Pools are appended after individual providers, so picker indices count
                    // providers first.
                    providers.addAll(composeSettings.getPools());
                    if (organization != null && organization.isExternal()) {
                        for (MessageRecipient provider : providers) {

                            // Recipients of an external organization are tagged with it here,
                            // since the parsed recipients do not carry it.
                            provider.setOrganization(organization);
                        }
                    }

                    showProviderSelection();
                    subjects = composeSettings.getSubjects();

                    if (organization != null && organization.isExternal()) {
                        String headerMessage = recipientsParser.getMedicalAdviceHeader();

                        if (!TextUtils2.isNullOrEmpty(headerMessage)) {
                            messageHeader.setText(headerMessage);
                        }
                    }

                    // Set before onContentReady so hasRequiredData and sending see the loaded
                    // state.
                    providersLoaded = true;
                    onContentReady();
                }
            });

            try {
                task.setNamespace(CustomAsyncTask.Namespace.MyChart_2019_Service);
                task.executeRequest("getMedicalAdviceRecipients", buildRecipientsRequest(organization), Session.getCurrentUserIndex());
            } catch (IOException e) {
                onDeviceLoadFailed(new ServerResponse(e), true);
            }
        } else {
            CustomAsyncTask task = new CustomAsyncTask(new XmlObjectHandler() {
                @Override
                public void onSuccess(Object data) {
                    handleResponse((MessageComposeSettings) data);
                }

                @Override
                public void onFailure(ServerResponse reason) {
                    onDeviceLoadFailed(reason, true);
                }

                private void handleResponse(MessageComposeSettings data) {
                    updateAttachmentSettings(data.getAttachmentSettings());

                    providers = data.getProviders();
                    providers.addAll(data.getPools());

                    showProviderSelection();
                    subjects = data.getSubjects();
                    providersLoaded = true;
                    onContentReady();
                }
            });
            task.executeGetRequest("medicalAdviceRecipients", null, MessageComposeSettings.class, "MedicalAdviceSettings", Session.getCurrentUserIndex());
        }
    }

    /**
     * Same request as loadRecipientsAndSettings but never reads the subject list, so subjects
     * stays null and initializeForm falls back to the free-text subject prefilled from the intent.
     */
    private void loadMedicalAdviceRecipients() {
        if (Session.isExternalOrganizationEnabled()) {
            CustomAsyncTask task = new CustomAsyncTask(this, new XmlObjectHandler() {
                @Override
                public void onFailure(ServerResponse reason) {
                    onDeviceLoadFailed(reason, true);
                }

                @Override
                public void onSuccess(Object data) {
                    handleResponse((String) data);
                }

                private void handleResponse(String data) {
                    MedicalAdviceParser recipientsParser = (MedicalAdviceParser) XmlUtil.parse(data, "GetMedicalAdviceRecipientsResponse", MedicalAdviceParser.class);
                    MessageComposeSettings composeSettings = recipientsParser.getSettings();

                    updateAttachmentSettings(composeSettings.getAttachmentSettings());

                    providers = composeSettings.getProviders();
                    providers.addAll(composeSettings.getPools());
                    if (organization != null && organization.isExternal()) {
                        for (MessageRecipient provider : providers) {
                            provider.setOrganization(organization);
                        }
                    }

                    if (organization != null && organization.isExternal()) {
                        String headerMessage = recipientsParser.getMedicalAdviceHeader();

                        if (!TextUtils2.isNullOrEmpty(headerMessage)) {
                            messageHeader.setText(headerMessage);
                        }
                    }

                    // The provider picker is created after the header update and before
                    // onContentReady, which initializeForm needs.
                    showProviderSelection();
                    providersLoaded = true;
                    onContentReady();
                }
            });

            try {
                task.setNamespace(CustomAsyncTask.Namespace.MyChart_2019_Service);
                task.executeRequest("getMedicalAdviceRecipients", buildRecipientsRequest(organization), Session.getCurrentUserIndex());
            } catch (IOException e) {
                onDeviceLoadFailed(new ServerResponse(e), true);
            }
        } else {
            CustomAsyncTask task = new CustomAsyncTask(new XmlObjectHandler() {
                @Override
                public void onSuccess(Object data) {
                    handleResponse((MessageComposeSettings) data);
                }

                @Override
                public void onFailure(ServerResponse reason) {
                    onDeviceLoadFailed(reason, true);
                }

                private void handleResponse(MessageComposeSettings data) {
                    updateAttachmentSettings(data.getAttachmentSettings());

                    providers = data.getProviders();
                    providers.addAll(data.getPools());

                    showProviderSelection();
                    providersLoaded = true;
                    onContentReady();
                }
            });
            task.executeGetRequest("medicalAdviceRecipients", null, MessageComposeSettings.class, "MedicalAdviceSettings", Session.getCurrentUserIndex());
        }
    }

    /**
     * Returns "-1" for any reply, "14" for a new customer-service message and "11" for any other
     * new message; fillMessageParams tests the result against "14" to decide on recipient and
     * topic.
     */
    private static String getRequestMessageType(Message.MessageType messageType, boolean isReply) {
        if (isReply) {
            return "-1";
        }
        if (messageType == Message.MessageType.kMessageTypeCustomerService) {
            return "14";
        } else {
            return "11";
        }
    }

    /**
     * Writes the message elements in a fixed order into either a string or a streaming builder, so
     * sendMessage and writeTo send the same fields. The body is the whole editor text, including
     * any test-result blurb or quoted original.
     */
    private void fillMessageParams(SoapRequestBuilder builder) throws IOException {
        String msgType = getRequestMessageType(messageType, isReply);
        String messageBody = messageEdit.getText().toString();

        // A proxy cannot send a message as the user, it must explicitly state this with a notice in the message body
        if (Session.isProxy() && !Session.isSelf()) {
            // A proxy writing for someone else gets a notice naming themselves and the patient
            // placed before the body, separated by a blank line.
            String proxyNotice = Session.getUser().getFormattedName();
            String variantName = PatientDisplayNames.getName(Session.getPatient());
            messageBody = getString(R.string.wp_compose_messagesentbyproxynotice, proxyNotice, variantName) + "\n\n" + messageBody;
        }

        String subject;
        String subjectId;
        if (customSubject) {
            subject = subjectEdit.getText().toString();
            subjectId = "";
        } else {
            subject = subjects.get(subjectSelector.getSelectedIndex()).getName();
            subjectId = subjects.get(subjectSelector.getSelectedIndex()).getValue();
        }

        String recipientId = "";

        // For "14" the To element stays empty; every other type, replies included, names the
        // single provider or the picker's selection.
        if (!msgType.equals("14")) {
            MessageRecipient recipient = singleProvider ? providers.get(0) : providers.get(providerSelector.getSelectedIndex());
            recipientId = recipient.getId();
        }

        builder.addElement("To", recipientId);
        builder.addElement("ReplyTo", "");
        builder.addElement("Subject", subject);
        builder.addElement("Body", messageBody);
        builder.addElement("MessageType", msgType);
        builder.addElement("ParentMessageID", parentMessageId);
        builder.addElement("Confidential", "");
        // Builds the Viewers value from the chosen viewers and the full list with the two
        // viewer-response values.
        builder.addElement("Viewers", AttachmentHelper.getViewerNamesString(selectedViewers, viewers, userWpr, patientWpr));
        builder.addElement("SubjectID", subjectId);
        // Topic and EncMsgInfo are sent only with customer-service requests.
        if (msgType.equals("14")) {
            if (topicSelector != null)
                selectedTopicIndex = topicSelector.getSelectedIndex();
            // topics is filled only by loadCustomerServiceSettings, which the customer-service
            // mode always runs before a send is possible.
            if (topics.size() > 0) {
                if (selectedTopicIndex < 0) {
                    // Thrown when topics exist but none is chosen; sendMessage catches it and
                    // shows the send error.
                    throw new IllegalArgumentException("No selected topic.");
                }
                String topicId = topics.get(selectedTopicIndex).getTopicId();
                builder.addElement("TopicID", topicId);
            }

            if (!StringUtils.isNullOrWhiteSpace(encMsgInfo))
                builder.addElement("EncMsgInfo", encMsgInfo);
        }
    }

    private void appendOriginalMessage() {
        // Example: original "Hi" gives originalBlurb "\n\nHi" and originalBodyLength 4, which the
        // filters, trimming and cursor placement all rely on.
        originalBlurb = "\n\n" + originalMessage;
        originalBodyLength = originalBlurb.length();

        messageEdit.setText(messageEdit.getText() + originalBlurb);
        Editable spannableMessage = messageEdit.getText();
        // Setting the text clears earlier spans, so the color span is applied again from index 2
        // to the end of the text.
        spannableMessage.setSpan(new ForegroundColorSpan(ColorUtil2.getColor(getResources(), R.color.wp_OriginalMessageText)), 2, spannableMessage.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Runs the send checks in order and stops at the first failure, showing its alert only when
     * showError is true.
     */
    private boolean canSendMessage(boolean showError) {
        int currentLength = messageEdit.getText().length();

        // A recipient must be chosen unless the message is customer service or only one provider
        // remains.
        if (messageType != Message.MessageType.kMessageTypeCustomerService && !singleProvider) {
            if (providerSelector.getSelectedIndex() < 0) {
                if (showError) {
                    showMessage(R.string.wp_compose_alert_recipient);
                }
                return false;
            }
        }

        // With a single topic the selector is never created, and selectedTopicIndex keeps the 0
        // set by initializeForm.
        if (topicSelector != null) {
            selectedTopicIndex = topicSelector.getSelectedIndex();
        }

        if (messageType == Message.MessageType.kMessageTypeCustomerService) {
            if (topics.size() > 0 && selectedTopicIndex < 0) {
                if (showError) {
                    showMessage(R.string.wp_compose_alert_choosetopic);
                }
                return false;
            }
        }

        // Choice subjects need a selection; free-text subjects must be non-empty and, below, not
        // only whitespace.
        if (!customSubject) {
            if (subjectSelector.getSelectedIndex() < 0) {
                if (showError) {
                    showMessage(R.string.wp_compose_alert_choosesubject);
                }
                return false;
            }
        }

        if (customSubject) {
            if (subjectEdit.getText().length() == 0) {
                if (showError) {
                    showMessage(R.string.wp_compose_alert_entersubject);
                }
                return false;
            }
        }

        if (customSubject && StringUtils.isNullOrWhiteSpace(subjectEdit.getText())) {
            if (showError) {
                showMessage(R.string.wp_compose_alert_entersubject);
            }
            return false;
        }

        // For new messages originalBodyLength is 0, so this rejects an empty editor.
        if ((currentLength == originalBodyLength) & !isReply) {
            if (showError) {
                showMessage(R.string.wp_compose_alert_nomessage);
            }
            return false;
        }

        if (StringUtils.isNullOrWhiteSpace(messageEdit.getText())) {
            if (showError) {
                showMessage(R.string.wp_compose_alert_messagewhitespace);
            }
            return false;
        }

        // A reply shorter than its protected original has lost quoted text.
        if (isReply && currentLength < originalBodyLength) {
            if (showError) {
                showMessage(R.string.wp_compose_alert_nomessage);
            }
            return false;
        }

        // Checks the typed prefix plus one character. Example: with originalBodyLength 4,
        // "OK\n\nHi" checks "OK\n", which passes, while "\n\nHi" checks "\n", which is whitespace
        // and is rejected.
        if (isReply && StringUtils.isNullOrWhiteSpace(messageEdit.getText().toString().substring(0, currentLength - originalBodyLength + 1))) {
            if (showError) {
                showMessage(R.string.wp_compose_alert_messagewhitespace);
            }
            return false;
        }

        // A test-result message still equal to its blurb (plus any original) has no user text.
        if (currentLength == blurbLength + originalBodyLength) {
            if (messageEdit.getText().toString().equals(addedBlurb + originalBlurb)) {
                if (showError) {
                    showMessage(R.string.wp_compose_alert_nomessage);
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Binds a selector to its list of choices
     */
    private void bindSelector(SingleChoiceSelector recipientDialog, List<?> recipients, boolean isViewer) {
        // Shows the selector, lets a click open it, and with isViewer true, as initializeForm
        // passes for the subject selector, refreshes the title on focus change and on each pick.
        recipientDialog.getView().setVisibility(View.VISIBLE);
        recipientDialog.getView().setOnClickListener(new ActivityClickListener(this, recipientDialog));

        if (isViewer) {
            recipientDialog.getView().setOnFocusChangeListener(this::onViewerFocusChanged);
            recipientDialog.setOnItemSelectedListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    updateTitle();
                }
            });
        }
        recipientDialog.setItems(recipients);
    }

    /**
     * Binds the topic selector to its list of topics
     */
    private void bindTopicSelector(SingleChoiceSelector recipientDialog, List<?> recipients) {
        // Like bindSelector but without title listeners, since the topic does not feed the title.
        recipientDialog.getView().setVisibility(View.VISIBLE);
        recipientDialog.getView().setOnClickListener(new ActivityClickListener(this, recipientDialog));
        recipientDialog.setItems(recipients);
    }

    /**
     * Link the recipient picker dialog with the UI xml
     */
    private void bindRecipientDialog(RecipientPickerDialog recipientDialog, List<MessageRecipient> recipients) {
        // Also reveals the recipient separator and, when provider photos are enabled, makes the
        // photo a second click target for the same picker.
        recipientDialog.getView().setVisibility(View.VISIBLE);
        ActivityClickListener onRecipientClickListener = new ActivityClickListener(this, recipientDialog);
        recipientDialog.getView().setOnClickListener(onRecipientClickListener);
        findViewById(R.id.wp_separator_for_recipient).setVisibility(View.VISIBLE);
        if (ProviderPhotoFeature.isEnabled()) {
            recipientDialog.getProviderImage().setVisibility(View.VISIBLE);
            recipientDialog.getProviderImage().setOnClickListener(onRecipientClickListener);
        }
        recipientDialog.setItems(recipients);
    }

    /**
     * Creates a fresh picker over the To button and photo on every call; load handlers call it
     * before onContentReady so initializeForm can bind it.
     */
    private void showProviderSelection() {
        toParent.setVisibility(View.VISIBLE);
        providerSelector = new RecipientPickerDialog(toButton, R.string.wp_compose_tospinnerprompt, providerImage);
    }

    /**
     * Used only when there is more than one topic; with exactly one topic the fixed text stands in
     * for a selector.
     */
    private void showTopicSelection() {
        topicParent.setVisibility(View.VISIBLE);
        topicSelector = new SingleChoiceSelector(topicText, R.string.wp_message_topics);
    }

    /**
     * Builds the form after data has loaded: filters, subject mode, topic or recipient display and
     * the attachment strip. onContentReady must have run appendOriginalMessage first for replies,
     * because the filters below read originalBodyLength.
     */
    private void initializeForm() {
        boolean isCustomerSvc = messageType == Message.MessageType.kMessageTypeCustomerService;

        // Max-length for the message
        String maxServerLength = Integer.toString(5000);

        // The length cap adds the protected text to the 5000-character allowance. Example:
        // originalBodyLength 104 gives a 5104 cap, with originalBodyLength - 1 = 103 passed to the
        // original-text filter.
        if (originalBodyLength > 0) {
            // Reply: the original message at the end is protected from edits
            messageEdit.setFilters(new InputFilter[]{
                    new MaxLengthToastFilter(this, originalBodyLength + 5000, getString(R.string.wp_compose_maxmessagelength, maxServerLength)),
                    new OriginalMessageInputFilter(originalBodyLength - 1),
                    new CharacterSetInputFilter(this)});
        } else {
            // Leave extra room for the added blurb
            messageEdit.setFilters(new InputFilter[]{
                    new MaxLengthToastFilter(this, blurbLength + 5000, getString(R.string.wp_compose_maxmessagelength, maxServerLength)),
                    new CharacterSetInputFilter(this)});
        }
        loadingView.setVisibility(View.GONE);
        rootRelativeLayout.setVisibility(View.VISIBLE);

        addTextChangeWatcher(messageEdit, false);
        // Free-text subject for customer service or when no subject list exists, capped at 100
        // characters and prefilled from subjectText.
        if (subjects == null || subjects.isEmpty() || isCustomerSvc) {
            customSubject = true;
            subjectSelector.getView().setVisibility(View.GONE);
            // number of free-form subject characters is server limit.
            String maxServerSubjectLength = Integer.toString(100);
            // The toast text quotes the same 100-character limit that the filter enforces.
            subjectEdit.setFilters(new InputFilter[]{
                    new MaxLengthToastFilter(this,
                            100,
                            getString(R.string.wp_compose_maxsubjectlength, maxServerSubjectLength)),
                    new CharacterSetInputFilter(this)});

            subjectEdit.setText(subjectText);
            subjectEdit.setVisibility(View.VISIBLE);
            addTextChangeWatcher(subjectEdit, true);
        } else {
            bindSelector(subjectSelector, TextViewUtil.toDisplayList(subjects), true);
        }

        // More than one topic gets a selector, exactly one is shown as fixed text with index 0
        // preselected, and zero shows nothing.
        if (isCustomerSvc) {
            if (topics.size() > 1) {
                bindTopicSelector(topicSelector, topics);
                findViewById(R.id.wp_separator_for_topic).setVisibility(View.VISIBLE);
            } else if (topics.size() == 1) {
                topicText.setText(topics.get(0).getName());
                selectedTopicIndex = 0;
                findViewById(R.id.wp_separator_for_topic).setVisibility(View.VISIBLE);
            }
        } else {
            // Several recipients get a picker, one is shown as fixed To text and sets
            // singleProvider, and none raises the no-selectable-provider alert.
            if (providers.size() > 1) {
                // Load the details of every provider
                for (MessageRecipient recipient : providers) {
                    // Each recipient's details load before the picker is bound.
                    recipient.loadDetails(this);
                }
                bindRecipientDialog((RecipientPickerDialog) providerSelector, providers);
            } else if (providers.size() == 1) {
                toText.setVisibility(View.VISIBLE);
                final MessageRecipient recipient = providers.get(0);
                toText.setText(recipient.getDisplayName(this));
                if (ProviderPhotoFeature.isEnabled()) {
                    providerImage.setVisibility(View.VISIBLE);
                    providerImage.setProvider(recipient, recipient.getDisplayName(this));
                } else {
                    providerImage.setVisibility(View.GONE);
                }
                singleProvider = true;
            } else {
                showFormattedMessage(R.string.wp_compose_alert_noselectableprovider_message, R.string.wp_compose_alert_noselectableprovider_title, false);
            }
        }

        if (allowAttachments) {
            createAttachmentDialogs();

            attachmentList.removeAllViews();
            // One thumbnail per existing attachment plus an add slot while under the maximum: with
            // a maximum of 3, one restored attachment gives 2 views and three give 3 views with no
            // add slot.
            int numThumbnails = Math.min(attachmentSettings.getMaximumAllowed(), attachments.size() + 1);
            for (int i = 0; i < numThumbnails; ++i) {
                addThumbnailView();
            }

            attachmentScrollView.setOnScrollChangedListener(this::onAttachmentScrolled);
            this.updateAttachmentHint();

            attachmentGroup.setVisibility(View.VISIBLE);

            findViewById(R.id.wp_separator_for_attachement).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the viewer row when there are no options; otherwise it shows the joined names of the
     * chosen viewers and opens the picker on click.
     */
    private void showViewers() {
        if (viewerOptions.size() == 0) {
            viewerParent.setVisibility(View.GONE);
            return;
        }
        viewerParent.setVisibility(View.VISIBLE);
        findViewById(R.id.wp_separator_for_viewers).setVisibility(View.VISIBLE);
        viewerListLabel.setText(MessageUtil.joinNames(this, selectedViewers));
        viewerListLabel.setOnClickListener(this::showViewerDialog);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.wp_msg_compose;
    }

    /**
     * Appends a square thumbnail whose tag is its position, then fills it through
     * updateAttachmentThumbnail, which shows the add icon when the position equals the attachment
     * count.
     */
    private void addThumbnailView() {
        int thumbnailIndex = attachmentList.getChildCount();

        ImageView currentThumbnail = new ImageView(this);
        currentThumbnail.setTag(thumbnailIndex);

        // Both dimensions come from resources, so the size scales with screen density.
        int side = Math.round(getResources().getDimension(R.dimen.wp_compose_attachmentside));
        int margin = Math.round(getResources().getDimension(R.dimen.wp_compose_attachmentleftrightmargin));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(side, side);
        params.setMargins(margin, 0, margin, 0);
        currentThumbnail.setLayoutParams(params);
        currentThumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        currentThumbnail.setOnClickListener(view -> onAttachmentThumbnailClick(currentThumbnail, view));

        attachmentList.addView(currentThumbnail);

        updateAttachmentThumbnail(thumbnailIndex);
    }

    /**
     * The type-choice fragment is built once; the options and label dialogs are rebuilt on every
     * call with fresh views.
     */
    private void createAttachmentDialogs() {
        // The attachment type dialog is only created once
        if (attachmentDialogFragment == null) {
            attachmentDialogFragment = AttachmentDialogFragment.newInstance(allowCapture, allowImages, allowVideos, false);
        }

        CharSequence[] attachmentOptions = {getString(R.string.wp_attach_preview),
                getString(R.string.wp_attach_changelabel),
                getString(R.string.wp_attach_delete)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The title is replaced with the attachment's display name before each show in
        // onAttachmentThumbnailClick.
        builder.setTitle("temp");
        builder.setItems(attachmentOptions, this::onAttachmentOptionClick);
        attachmentOptionsDialog = builder.create();

        AlertDialog.Builder labelBuilder = new AlertDialog.Builder(this);

        labelEdit = new EditText(this);

        // Labels are capped at 30 characters, and the toast text quotes the same limit.
        String maxLabelStringLength = Integer.toString(30);
        labelEdit.setFilters(new InputFilter[]{
                new MaxLengthToastFilter(this, 30, getString(R.string.wp_attach_maxlabellength, maxLabelStringLength)),
                new CharacterSetInputFilter(this)
        });

        labelBuilder.setView(labelEdit);

        labelBuilder.setPositiveButton(R.string.wp_generic_ok, this::onLabelConfirmed);
        // Cancel only closes the dialog and leaves the label unchanged.
        labelBuilder.setNegativeButton(R.string.wp_generic_cancel, ComposeActivity::dismissDialog);
        labelDialog = labelBuilder.create();
    }

    /**
     * Uses the typed or selected subject as the screen title, and the type's default title when
     * there is none or it is blank.
     */
    private void updateTitle() {
        String messageSubject;

        if (customSubject) {
            messageSubject = subjectEdit.getText().toString();
        } else {
            int selectedSubjectId = subjectSelector.getSelectedIndex();
            messageSubject = selectedSubjectId > -1 ? subjects.get(selectedSubjectId).getName() : null;
        }

        if (StringUtils.isNullOrWhiteSpace(messageSubject)) {
            setTitle(getTitleForType(messageType));
        } else {
            setTitle(messageSubject);
        }
    }

    /**
     * Customer service uses its own custom title string; every other type uses the medical-advice
     * title.
     */
    private String getTitleForType(Message.MessageType messageType) {
        if (messageType == Message.MessageType.kMessageTypeCustomerService) {
            return CustomStrings.getString(this, CustomStrings.StringType.CUST_SVC_TITLE);
        } else {
            return CustomStrings.getString(this, CustomStrings.StringType.MED_ADVICE_TITLE);
        }
    }

    /**
     * Reads back every value onSaveContent wrote, under the same keys; string entries that were
     * never saved come back null.
     */
    @Override
    protected void onRestoreContent(Bundle savedState) {
        selectedProviderIndex = savedState.getInt(PARCEL_SELECTEDPROVIDER, -1);
        selectedTopicIndex = savedState.getInt(PARCEL_SELECTEDTOPIC, -1);
        customSubject = savedState.getBoolean(PARCEL_CUSTOMSUBJECT, false);
        allowAttachments = savedState.getBoolean(PARCEL_ALLOW_ATTACHMENTS, false);
        selectedSubjectIndex = savedState.getInt(PARCEL_SELECTEDSUBJECT, -1);
        originalMessage = savedState.getString(PARCEL_ORIGINALMESSAGE);
        messageText = savedState.getString(PARCEL_MESSAGE);
        // Message types travel as their int value from getValue and return through getEnum.
        messageType = Message.MessageType.getEnum(savedState.getInt(PARCEL_MESSAGETYPE));
        encMsgInfo = savedState.getString(PARCEL_MESSAGEINFO);
        subjectText = savedState.getString(PARCEL_SUBJECT);
        parentMessageId = savedState.getString(PARCEL_ORIGINALID);
        originalMessageType = Message.MessageType.getEnum(savedState.getInt(PARCEL_ORIGINALMESSAGETYPE));
        originalAllowsAttachments = savedState.getBoolean(PARCEL_ORIGINALMESSAGEALLOWSREPLYATTACHMENTS);
        isReply = savedState.getBoolean(PARCEL_ISMSGREPLY, false);
        isResultQuestion = savedState.getBoolean(PARCEL_ISRESULTQUESTION, false);
        isMedAdviceRequest = savedState.getBoolean(PARCEL_ISMEDADVICEREQUEST, false);
        addedBlurb = savedState.getString(PARCEL_ADDEDBLURB);
        blurbLength = savedState.getInt(PARCEL_BLURBLENGTH, 0);
        currentAttachmentIndex = savedState.getInt(PARCEL_CURRENTATTACHMENT);
        providers = savedState.getParcelableArrayList(".messages.ComposeActivity#providers");
        subjects = savedState.getParcelableArrayList(".messages.ComposeActivity#subjects");
        topics = savedState.getParcelableArrayList(".messages.ComposeActivity#topics");
        attachments = savedState.getParcelableArrayList(".messages.ComposeActivity#attachments");
        allowCapture = savedState.getBoolean(".messages.ComposeActivity#allowCapture");
        allowImages = savedState.getBoolean(".messages.ComposeActivity#allowPhotos");
        allowVideos = savedState.getBoolean(".messages.ComposeActivity#allowVideos");
        attachmentSettings = (AttachmentSettings) savedState.getParcelable(".messages.ComposeActivity#attachmentSettings");

        // FocusOn is stored by name, so renaming a constant breaks restoring older saved state.
        initialFocus = ComposeActivity.FocusOn.valueOf(savedState.getString(".messages.ComposeActivity#initialFocus"));
        // Restores the pending camera file so that a capture finishing after recreation can still
        // find its StoredFile by URI key.
        tempFiles.put(savedState.getString(".messages.ComposeActivity#tempImageKey", null),
                (StoredFile) savedState.getParcelable(".messages.ComposeActivity#tempImageFilePath"));
    }

    /**
     * No retained object is kept across recreation; everything travels in the Bundle instead.
     */
    @Override
    protected boolean onRetainedState(Object retainedObject) {
        return false;
    }

    @Override
    protected Object getRetainedState() {
        return null;
    }

    @Override
    protected boolean isContentReady() {
        return contentReady;
    }

    /**
     * Runs once per load after providersLoaded is set: it narrows recipients for mode 3, appends
     * restored text, builds the form for the current mode, then reapplies selections, focus, title
     * and accessibility before marking content ready.
     */
    @Override
    protected void onContentReady() {
        // Narrow the providers down to the requested recipient
        if (needsReplyRecipient) {
            // Must run before initializeForm so a single matching recipient is shown as fixed To
            // text.
            restoreReplyRecipient();
            needsReplyRecipient = false;
        }

        // Appends the restored typed text; on a first load messageText is empty and nothing
        // changes.
        messageEdit.setText(messageEdit.getText() + messageText);

        boolean isCustomerSvc = messageType == Message.MessageType.kMessageTypeCustomerService;
        if (isReply) {
            // Appending first sets originalBodyLength, which the filters in initializeForm depend
            // on.
            appendOriginalMessage();
            initializeForm();
            TextViewUtil.logAudit(new AuditLogEntry(AuditUtil.LogType.Messaging, AuditUtil.CommandActionType.Get, "new reply to message"));
        } else if (isResultQuestion) {
            initializeForm();
            if (providersLoaded && TextUtils2.isNullOrEmpty(messageText)) {
                // The test-result blurb goes in front of the editor text, unless restored text already holds it.
                messageEdit.setText(addedBlurb + messageEdit.getText());
            }

            // Each mode logs its own audit entry once the form is shown.
            TextViewUtil.logAudit(new AuditLogEntry(AuditUtil.LogType.MedicalAdviceRequest, AuditUtil.CommandActionType.Get, "new test result message"));
        } else if (isCustomerSvc) {
            initializeForm();
            TextViewUtil.logAudit(new AuditLogEntry(AuditUtil.LogType.CustomerServiceRequest, AuditUtil.CommandActionType.Get, "custsvc-form"));
        } else {
            initializeForm();
            TextViewUtil.logAudit(new AuditLogEntry(AuditUtil.LogType.MedicalAdviceRequest, AuditUtil.CommandActionType.Get, "medAdvice-form"));
        }

        // Selections are reapplied only after initializeForm has given the selectors their items.
        if (!customSubject) {
            subjectSelector.setSelectedIndex(selectedSubjectIndex);
        }
        if ((!singleProvider) && (!isCustomerSvc)) {
            providerSelector.setSelectedIndex(selectedProviderIndex);
        }
        if (isCustomerSvc && topicSelector != null) {
            topicSelector.setSelectedIndex(selectedTopicIndex);
        }

        // Focus is restored before the title and accessibility setup so the reopened picker
        // reflects the restored selection.
        focusInitialView();
        updateTitle();
        setupAccessibility();
        contentReady = true;
    }

    private void restoreReplyRecipient() {
        // Match by id first
        for (MessageRecipient recipient : providers) {
            // First pass compares the reply recipient's getId with each server recipient's
            // getWprId; a match copies the organization if missing and reduces the list to that
            // one recipient.
            String replyId = replyRecipient.getId();
            String recipientId = recipient.getWprId();
            if (replyId.equals(recipientId)) {
                if (recipient.getOrganization() == null) {
                    recipient.setOrganization(replyRecipient.getOrganization());
                }
                providers.clear();
                providers.add(recipient);
                return;
            }
        }

        // Otherwise use the recipient's own matching
        for (MessageRecipient recipient : providers) {
            // Second pass uses the recipient's own matches check; with no match in either pass the
            // full list stays.
            if (replyRecipient.matches(recipient)) {
                providers.clear();
                providers.add(recipient);
                return;
            }
        }
    }

    /**
     * Saves what recreation needs: picker indices (or the stored topic index when there is no
     * topic selector), the typed text without the quoted original, loaded lists and settings, the
     * focus target and the pending camera file.
     */
    @Override
    protected void onSaveContent(Bundle state) {
        // When we return, want to reinstate the selections so they aren't lost

        state.putInt(PARCEL_SELECTEDPROVIDER, providerSelector != null ? providerSelector.getSelectedIndex() : -1);
        state.putInt(PARCEL_SELECTEDTOPIC, topicSelector != null ? topicSelector.getSelectedIndex() : selectedTopicIndex);
        state.putBoolean(PARCEL_CUSTOMSUBJECT, customSubject);
        state.putBoolean(PARCEL_ALLOW_ATTACHMENTS, allowAttachments);
        state.putInt(PARCEL_SELECTEDSUBJECT, subjectSelector != null ? subjectSelector.getSelectedIndex() : -1);
        state.putString(PARCEL_ORIGINALMESSAGE, originalMessage);

        // Saving only the typed part keeps onContentReady from appending the quoted original a
        // second time.
        state.putString(PARCEL_MESSAGE, getTrimmedMessageText());
        state.putString(PARCEL_SUBJECT, (subjectEdit != null) ? subjectEdit.getText().toString() : "");
        state.putString(PARCEL_ORIGINALID, parentMessageId);

        // A null original type is saved as kMessageTypeReply so getValue always has a value to
        // write.
        Message.MessageType msgType = (originalMessageType == null) ? Message.MessageType.kMessageTypeReply : originalMessageType;
        state.putInt(PARCEL_ORIGINALMESSAGETYPE, msgType.getValue());
        state.putBoolean(PARCEL_ORIGINALMESSAGEALLOWSREPLYATTACHMENTS, originalAllowsAttachments);
        state.putInt(PARCEL_MESSAGETYPE, messageType.getValue());
        state.putString(PARCEL_MESSAGEINFO, encMsgInfo);
        state.putBoolean(PARCEL_ISMSGREPLY, isReply);
        state.putBoolean(PARCEL_ISRESULTQUESTION, isResultQuestion);
        state.putBoolean(PARCEL_ISMEDADVICEREQUEST, isMedAdviceRequest);
        state.putString(PARCEL_ADDEDBLURB, addedBlurb);
        state.putInt(PARCEL_BLURBLENGTH, blurbLength);
        state.putInt(PARCEL_CURRENTATTACHMENT, currentAttachmentIndex);

        state.putParcelableArrayList(".messages.ComposeActivity#providers", providers);
        state.putParcelableArrayList(".messages.ComposeActivity#subjects", subjects);
        state.putParcelableArrayList(".messages.ComposeActivity#topics", topics);
        state.putParcelableArrayList(".messages.ComposeActivity#attachments", attachments);

        state.putBoolean(".messages.ComposeActivity#allowCapture", allowCapture);
        state.putBoolean(".messages.ComposeActivity#allowPhotos", allowImages);
        state.putBoolean(".messages.ComposeActivity#allowVideos", allowVideos);
        state.putParcelable(".messages.ComposeActivity#attachmentSettings", attachmentSettings);

        FocusOn initialFocus;

        // The first match wins: open pickers take precedence over focused fields, and
        // subjectSelector is always created in bindViews.
        if (subjectSelector.isShowing()) {
            initialFocus = FocusOn.SubjectSelection;
        } else if (providerSelector != null && providerSelector.isShowing()) {
            initialFocus = FocusOn.ProviderSelection;
        } else if (subjectEdit.hasFocus()) {
            initialFocus = FocusOn.SubjectBox;
        } else if (messageEdit.hasFocus()) {
            initialFocus = FocusOn.MessageBox;
        } else if (viewerListLabel.hasFocus()) {
            initialFocus = FocusOn.ViewerBox;
        } else if (topicSelector != null && topicSelector.isShowing()) {
            initialFocus = FocusOn.RegardingBox;
        } else {
            initialFocus = FocusOn.Nothing;
        }

        state.putString(".messages.ComposeActivity#initialFocus", initialFocus.name());

        // Only the file named by the current "imageUri" preference is saved, and only if tempFiles
        // still holds it.
        String tempImageFileKey = AppPreferences.getString("imageUri", "");
        if (!StringUtils.isNullOrWhiteSpace(tempImageFileKey)) {
            StoredFile tempImageStoredFile = tempFiles.get(tempImageFileKey);
            if (tempImageStoredFile != null) {
                state.putString(".messages.ComposeActivity#tempImageKey", tempImageFileKey);
                state.putParcelable(".messages.ComposeActivity#tempImageFilePath", tempImageStoredFile);
            }
        }
    }

    /**
     * Routes the platform's restore callback through onRestoreContent.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        onRestoreContent(savedState);
    }

    // Set focus after an orientation change
    private enum FocusOn {
        /**
         * Stored by name in onSaveContent; each constant maps to one branch in focusInitialView.
         */
        ProviderSelection, SubjectSelection, RegardingBox, SubjectBox, ViewerBox, MessageBox, Nothing
    }

    /**
     * The scroll arrows are refreshed 100 ms after a configuration change, because edge positions
     * read before the new layout would be stale.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Refresh the scroll arrows once the new layout is in place
        attachmentScrollView.postDelayed(this::updateScrollArrows, 100L);
    }

    /**
     * Enables options
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater menuInflater = getMenuInflater();

        // Inflates only when the send item is missing, so repeated calls do not add duplicate
        // items.
        if (menu.findItem(R.id.ComposeMenu_Send) == null) {
            menuInflater.inflate(R.menu.wp_compose, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Dismisses open dialogs before the window goes away. Temp files are deleted only when
     * finishing, so a rotation keeps any captured file that is waiting for its result.
     */
    @Override
    protected void onDestroy() {
        if (labelDialog != null) {
            labelDialog.dismiss();
        }

        if (attachmentOptionsDialog != null) {
            attachmentOptionsDialog.dismiss();
        }

        if (isFinishing()) {
            DeviceUtil.deleteTempFiles(this);
        }

        super.onDestroy();
    }

    /**
     * Reloads web views before closing when the intent asked for it.
     */
    @Override
    public void finish() {
        if (refreshWebView) {
            WebViewUtil.reloadWebViews(this);
        }

        super.finish();
    }

    /**
     * Audits cancelling the message when back is pressed
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Logs a cancel audit for the back key, with a label matching the reply, medical-advice or
        // customer-service type; other types and keys log nothing, and the key is always passed
        // on.
        String cancelType = "";
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (messageType == Message.MessageType.kMessageTypeReply) {
                cancelType = "reply-cancel";

                TextViewUtil.logAudit(new AuditLogEntry(AuditUtil.LogType.Messaging, AuditUtil.CommandActionType.Get, cancelType));
            } else if (messageType == Message.MessageType.kMessageTypeMedicalAdvice) {
                cancelType = "Cancel med advice request";

                TextViewUtil.logAudit(new AuditLogEntry(AuditUtil.LogType.MedicalAdviceRequest, AuditUtil.CommandActionType.Get, cancelType));
            } else if (messageType == Message.MessageType.kMessageTypeCustomerService) {
                cancelType = "Cancel customer service request";

                TextViewUtil.logAudit(new AuditLogEntry(AuditUtil.LogType.CustomerServiceRequest, AuditUtil.CommandActionType.Get, cancelType));
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sends the message when the send button is pressed
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Sends only after content loaded and while sending is still allowed; otherwise it shows
        // the send error. Returns true to consume the send item.
        final int itemId = item.getItemId();
        if (itemId == R.id.ComposeMenu_Send) {
            if (providersLoaded && canSend) {
                sendMessage();
            } else {
                showSendError();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A reply whose server answer was negative (sendFailed false) shows the no-reply message and,
     * on dismiss, sets a RESULT_CANCELED result carrying the disable-reply extra; everything else
     * shows the generic sending error with no callback.
     */
    private void showSendError() {
        int msgRes;
        AlertDialogs.SingleButtonCallback listener;
        if (isReply && !sendFailed) {
            msgRes = R.string.wp_compose_sendingnoreply;

            // Tell the caller to disable replying
            listener = new AlertDialogs.SingleButtonCallback() {
                @Override
                public void onPositiveClick(DialogInterface dialog, int which) {
                }

                @Override
                public void onDismiss(DialogInterface dialog) {
                    Intent intent = new Intent();
                    intent.putExtra("epic.mychart.android.library.messages.MessageFragment#ExtraShouldDisableReply", true);
                    setResult(Activity.RESULT_CANCELED, intent);
                }
            };
        } else {
            msgRes = R.string.wp_compose_sendingerror;
            listener = null;
        }

        AlertDialogs.showAlert(this, 0, msgRes, 0, listener);
    }

    /**
     * Validates with alerts, then sends. With attachments the request is streamed through writeTo,
     * since this activity is the StreamWritable; without them a SendMessage string is built.
     * Success is judged from the response text, and a success alert broadcasts the sent action and
     * finishes when dismissed.
     */
    private void sendMessage() {
        if (canSendMessage(true)) {
            // Inform the user that a message is sending
            CustomAsyncTask task = new CustomAsyncTask(this, getString(R.string.wp_compose_sending), new XmlObjectHandler() {

                void handleResponse(String data) {
                    // Example: a response holding "<Result>true</Result>" passes, while a missing
                    // or false value takes the failure branch.
                    if (TextUtils2.nullToEmpty(data).contains(">true</")) {

                        // Show alert when the message was sent
                        final int titleId = R.string.wp_compose_title_messagesent;
                        final int messageId = R.string.wp_compose_alert_messagesent;
                        final int okId = R.string.wp_compose_alert_messagesent_ok;
                        AlertDialogs.showAlert(ComposeActivity.this, titleId, messageId, okId, new AlertDialogs.SingleButtonCallback() {
                            @Override
                            public void onPositiveClick(DialogInterface ignoredDialog, int which) {
                            }

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                BroadcastManager.sendLocalBroadcast(ComposeActivity.this, "epic.mychart.android.library.broadcast.ComposeActivity#ACTION_USER_SENT_MESSAGE");
                                ComposeActivity.this.finish();
                            }
                        });
                    } else {
                        if (messageType == Message.MessageType.kMessageTypeCustomerService) {
                            TextViewUtil.logAudit(new AuditLogEntry(AuditUtil.LogType.CustomerServiceRequest, AuditUtil.CommandActionType.Put, "failed sending a message"));
                        } else {
                            TextViewUtil.logAudit(new AuditLogEntry(AuditUtil.LogType.MedicalAdviceRequest, AuditUtil.CommandActionType.Put, "failed sending a message"));
                        }

                        if (isReply) {
                            canSend = false;
                        }
                        // A negative server answer leaves sendFailed false, so for replies
                        // showSendError picks the no-reply variant.
                        sendFailed = false;
                        showSendError();
                    }
                }

                @Override
                public void onSuccess(Object data) {
                    handleResponse((String) data);
                }

                @Override
                public void onFailure(ServerResponse reason) {
                    if (messageType == Message.MessageType.kMessageTypeCustomerService) {
                        TextViewUtil.logAudit(new AuditLogEntry(AuditUtil.LogType.CustomerServiceRequest, AuditUtil.CommandActionType.Put, "failed sending a message"));
                    } else {
                        TextViewUtil.logAudit(new AuditLogEntry(AuditUtil.LogType.MedicalAdviceRequest, AuditUtil.CommandActionType.Put, "failed sending a message"));
                    }

                    if (isReply) {
                        canSend = false;
                    }
                    // A transport failure sets sendFailed, so showSendError shows the generic
                    // error even for replies.
                    sendFailed = true;
                    showSendError();
                }
            });

            // Stream the request if we have attachments
            // Otherwise, just build and send the request as a string element
            if (attachments.size() > 0) {
                // The streaming request uses the 2011 service namespace, while the string request
                // below uses 2010; writeTo builds its own builder in the 2011 namespace to match.
                task.setNamespace(CustomAsyncTask.Namespace.MyChart_2011_Service);
                task.executeStreamRequest("sendMessageWithAttachments", this, Session.getCurrentUserIndex());
            } else {
                try {
                    SoapRequestBuilder builder = new SoapRequestBuilder(CustomAsyncTask.Namespace.MyChart_2010_Service);
                    builder.startDocument();
                    String tagName = "SendMessage";
                    builder.startTag(tagName);
                    fillMessageParams(builder);
                    builder.addElement("IsExternal", Boolean.toString(organization.isExternal()));
                    builder.addElement("OrgID", organization.getOrganizationID());
                    builder.endTag(tagName);
                    builder.endDocument();
                    task.executeRequest("SendMessage", builder.toString(), Session.getCurrentUserIndex());
                } catch (Exception e) {
                    // Exceptions while building, such as the missing-topic
                    // IllegalArgumentException, count as failed sends.
                    if (isReply) {
                        canSend = false;
                    }
                    sendFailed = true;
                    showSendError();
                }
            }
        }
    }

    /**
     * Resolves the organization, picks a load by mode, starts the independent viewer load and
     * shows the external-organization banner.
     */
    @Override
    public void loadContent() {
        Bundle extras = getIntent().getExtras();

        if (Session.isExternalOrganizationEnabled()) {
            if (extras != null) {
                // When external organizations are enabled, an h2g_org_id query parameter takes
                // precedence over the parceled organization, and a missing one leaves an internal
                // organization.
                ArrayList<Parameter> organizationParameters = extras.getParcelableArrayList("queryparameters");
                String externalOrganizationId = "";
                String externalOrganizationName = "";
                if (organizationParameters != null) {
                    for (Parameter parameter : organizationParameters) {
                        if ("h2g_org_id".equals(parameter.getName())) {
                            // Query decoding turns '+' into a space, so the id gets its plus signs
                            // back, while the display name turns '+' into spaces for display.
                            externalOrganizationId = parameter.getValue().replace(" ", "+");
                        } else if ("remoteOrgName".equals(parameter.getName())) {
                            externalOrganizationName = parameter.getValue().replace("+", " ");
                        }
                    }
                }

                // An organization id marks an external provider
                if (!StringUtils.isNullOrWhiteSpace(externalOrganizationId)) {
                    organization = new OrganizationInfo(externalOrganizationId, externalOrganizationName, true);
                } else {
                    organization = (OrganizationInfo) extras.getParcelable(EXTRA_ORGANIZATION);
                }
            }

            if (organization == null) {
                organization = new OrganizationInfo(false);
            }
        }

        // Mode 1 reply: recipients come from the intent, the subject gains the reply prefix, the
        // original is quoted and the thread's viewers are reused.
        if (extras != null && extras.getInt(EXTRA_FROM_ACTIVITY) == 1) {
            // Replying
            isReply = true;
            providers = extras.getParcelableArrayList(EXTRA_PROVIDERS);
            String subject = extras.getString(EXTRA_SUBJECT);
            if (TextUtils2.isNullOrEmpty(subject)) {
                subject = getString(R.string.wp_messages_no_subject);
            }
            String replySubjectPrep;
            // The prefix uses English when LocaleUtil requires English content, matching the
            // quoted template.
            if (LocaleUtil.getInstance().requiresEnglishContent()) {
                replySubjectPrep = getEnglishContext().getString(R.string.wp_compose_replysubject);
            } else {
                replySubjectPrep = getString(R.string.wp_compose_replysubject);
            }
            // Only add the reply prefix once
            if (!subject.startsWith(replySubjectPrep)) {
                // With prefix P, subject "Hello" becomes "P Hello", while "P Hello" stays as is.
                subjectText = replySubjectPrep + " " + subject;
            } else {
                subjectText = subject;
            }
            parentMessageId = extras.getString("extras_original");
            originalMessage = getOriginalMessageTemplate(extras);
            originalMessageType = Message.MessageType.getEnum(extras.getInt("extras_original_message_type"));
            originalAllowsAttachments = extras.getBoolean("extras_allow_attachments");

            // Use the viewers of the original message as our list
            String userWpr = extras.getString("extras_viewers_userwpr");
            String patientWpr = extras.getString("extras_viewers_patientwpr");
            // Viewers of the original message become the list, sorted around the user and patient
            // values.
            viewers = extras.getParcelableArrayList("extras_viewers");
            viewers = GetMessageViewersResponse.sortViewers(viewers, userWpr, patientWpr);

            // Only settings are loaded, so the recipients from the intent are kept.
            loadReplySettings();
        } else if (extras != null && extras.getInt(EXTRA_FROM_ACTIVITY) == 2) {
            // from test result
            isResultQuestion = true;
            // Mode 2 test-result question: the body from the intent becomes addedBlurb, which
            // onContentReady places in front of the editor.
            providers = extras.getParcelableArrayList(EXTRA_PROVIDERS);
            subjectText = extras.getString(EXTRA_SUBJECT);
            addedBlurb = extras.getString(EXTRA_BODY);
            // A missing body becomes empty, so blurbLength is 0.
            if (addedBlurb == null) {
                addedBlurb = "";
            }
            blurbLength = addedBlurb != null ? addedBlurb.length() : 0;

            loadRecipientsAndSettings();
        } else if (extras != null && extras.getInt(EXTRA_FROM_ACTIVITY) == 3) {
            // to a given provider
            isMedAdviceRequest = true;
            // Mode 3 direct message: the first intent recipient is remembered, tagged with the
            // organization, and matched against the full server list in onContentReady.
            needsReplyRecipient = true;
            providers = extras.getParcelableArrayList(EXTRA_PROVIDERS);

            if (providers != null && !providers.isEmpty()) {
                replyRecipient = providers.get(0);
                if (replyRecipient != null) {
                    replyRecipient.setOrganization(organization);
                }
            }

            // restoreReplyRecipient narrows the recipients in onContentReady()
            loadRecipientsAndSettings();
        } else if (extras != null && extras.getInt(EXTRA_FROM_ACTIVITY) == 4) {
            // Mode 4 keeps only the subject, and loadMedicalAdviceRecipients leaves subjects null
            // so the free-text box shows it.
            subjectText = extras.getString(EXTRA_SUBJECT);
            loadMedicalAdviceRecipients();
        } else if (messageType == Message.MessageType.kMessageTypeCustomerService) {
            if (extras != null) {
                encMsgInfo = extras.getString(EXTRA_ENCMSGINFO, "");
            }
            loadCustomerServiceSettings();

        } else {
            // Default to loading medical advice recipients
            loadRecipientsAndSettings();
        }

        // Viewers load separately from the recipient load and do not affect providersLoaded.
        if (Session.isFeatureAvailable(AuthenticateResponse.Available2017Features.MESSAGE_VIEWERS)) {
            loadViewers();
        }

        if (extras != null) {
            // A missing flag reads as false, so finish skips the web view reload.
            refreshWebView = extras.getBoolean("extras_msgShouldRefreshWebview");
        }

        updateExternalOrgBanner();
    }

    /**
     * Keeps viewers from the reply extras when present, else uses the response's sorted list; all
     * options start selected. On error the viewer row is hidden.
     */
    private void loadViewers() {
        String messageDisplayType = getMessageTypeCode(messageType);
        MessageService.getViewers(messageDisplayType, new MessageService.ViewersCallback() {

            @Override
            public void onViewersLoaded(GetMessageViewersResponse response) {
                if (viewers.isEmpty()) {
                    // the extras did not provide the viewers
                    viewers = response.getSortedViewers();
                }
                viewerSetting = response.getViewerSetting();
                confidentialitySetting = response.getConfidentialitySetting();
                userWpr = response.getUserWpr();
                patientWpr = response.getPatientWpr();
                viewerOptions = new ArrayList<>(AttachmentHelper.getViewerList(ComposeActivity.this, viewers, viewerSetting, confidentialitySetting, userWpr, patientWpr));
                selectedViewers = new ArrayList<>(viewerOptions);
                showViewers();
            }

            @Override
            public void onError(ServerResponse reason) {
                if (viewerParent != null) {
                    viewerParent.setVisibility(View.GONE);
                }
            }
        }, organization);

    }

    /**
     * With extras present the organization comes from EXTRA_ORGANIZATION or defaults to internal;
     * without extras the field keeps its initial value.
     */
    private void readOrganizationExtra() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            organization = (OrganizationInfo) bundle.getParcelable(EXTRA_ORGANIZATION);
            if (organization == null) {
                organization = new OrganizationInfo(false);
            }
        }
    }

    /**
     * Unknown names make the enum's valueOf throw IllegalArgumentException; a missing or empty
     * extra keeps the medical-advice default.
     */
    private void readTypeExtra() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            String msgType = bundle.getString(EXTRA_TYPE);
            if (!TextUtils2.isNullOrEmpty(msgType)) {
                messageType = Message.MessageType.valueOf(msgType);
            }
        }
    }

    /**
     * Customer service uses its custom header; external organizations get a header naming the
     * organization; everything else gets the medical-advice header.
     */
    private String getHeaderText(Message.MessageType messageType) {
        if (messageType == Message.MessageType.kMessageTypeCustomerService) {
            return CustomStrings.getString(this, CustomStrings.StringType.CUSTOMER_SERVICE_HEADER);
        } else if (this.organization != null && this.organization.isExternal()) {
            return getString(R.string.wp_compose_h2g_header, this.organization.getOrganizationName());
        } else {
            return CustomStrings.getString(this, CustomStrings.StringType.MEDICAL_ADVICE_HEADER);
        }
    }

    /**
     * Load the customer services info into the UI and control the UI components
     */
    private void loadCustomerServiceSettings() {
        // Loads the topic list, failing the load if parsing yields no parser; attachments are
        // disabled through updateAttachmentSettings(null).
        CustomAsyncTask task = new CustomAsyncTask(new XmlObjectHandler() {
            @Override
            public void onSuccess(Object data) {
                handleResponse((String) data);
            }

            @Override
            public void onFailure(ServerResponse reason) {
                onDeviceLoadFailed(reason, true);
            }

            void handleResponse(String data) {
                TopicListParser settingsParser = (TopicListParser) XmlUtil.parse(data, "CustomerServiceSettings", TopicListParser.class);

                if (settingsParser == null) {
                    onDeviceLoadFailed(new ServerResponse(new Exception("Failed to get customer service settings")), true);
                    return;
                }
                // Passing null here ends in the customer-service early return, which disables
                // attachments.
                updateAttachmentSettings(null);
                topics = settingsParser.getTopics();
                // One topic only reveals the topic row, whose text initializeForm fills; several
                // create the selector.
                if (topics.size() == 1) {
                    topicParent.setVisibility(View.VISIBLE);
                } else if (topics.size() > 1) {
                    showTopicSelection();
                }

                providersLoaded = true;
                onContentReady();
            }
        });

        try {
            SoapRequestBuilder builder = new SoapRequestBuilder(CustomAsyncTask.Namespace.MyChart_2019_Service);
            builder.startDocument();
            String tagName = "GetCustomerServiceSettingsRequest";
            builder.startTag(tagName);
            // EncMsgInfo is always sent, while IsExternal and OrgID are added only for external
            // organizations.
            builder.addElement("EncMsgInfo", encMsgInfo);
            if (organization.isExternal()) {
                builder.addElement("IsExternal", String.valueOf(organization.isExternal()));
                builder.addElement("OrgID", organization.getOrganizationID());
            }
            builder.endTag(tagName);
            builder.endDocument();
            String request = builder.toString();
            task.setNamespace(CustomAsyncTask.Namespace.MyChart_2019_Service);
            String operation = "GetCustomerServiceSettings";
            task.executeRequest(operation, request, Session.getCurrentUserIndex());
        } catch (Exception e) {
            onDeviceLoadFailed(new ServerResponse(e), true);
        }
    }

    /**
     * Only shows the banner with the organization's logo and name for external organizations;
     * internal ones keep the layout's default.
     */
    private void updateExternalOrgBanner() {
        if (organization.isExternal()) {
            // populate h2g labels
            CommunityUtil.loadOrganizationLogo(this, organization, externalIcon);

            externalOrgText.setText(organization.getOrganizationName());
            externalOrgBanner.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Updates the selected viewers and their label
     */
    @Override
    public void onViewersSelected(ArrayList selectedViewers) {
        // Replaces the selection with the dialog's result and relabels the viewer row.
        this.selectedViewers = selectedViewers;
        viewerListLabel.setText(MessageUtil.joinNames(this, selectedViewers));
    }

    /**
     * Writes the send request with its attachments to the stream
     */
    @Override
    public void writeTo(OutputStream outStream) throws IOException {
        // Streams the same fields as the string request, plus an Attachments element holding each
        // file's base64 data, extension and label, written as UTF-8 into the upload stream.
        SoapRequestBuilder requestBuilder = new SoapRequestBuilder(CustomAsyncTask.Namespace.MyChart_2011_Service);
        requestBuilder.setOutput(new OutputStreamWriter(outStream, "UTF-8"));
        requestBuilder.startDocument();
        requestBuilder.startTag("SendMessageWithAttachments");
        fillMessageParams(requestBuilder);

        requestBuilder.startTag("Attachments");

        // One 1023-byte buffer is reused for every attachment, with the same size passed to
        // writeBase64Attachment.
        byte[] buffer = new byte[1023];
        for (int i = 0; i < attachments.size(); ++i) {
            Attachment current = attachments.get(i);

            requestBuilder.startTag("Attachment");
            requestBuilder.startTag("Base64Data");

            requestBuilder.writeBase64Attachment(getContentResolver(), 1023, buffer, current);

            requestBuilder.endTag("Base64Data");
            requestBuilder.addElement("FileType", current.getExtension());
            // A blank label is sent as the generated type-numbered name the user saw.
            requestBuilder.addElement("Label", StringUtils.isNullOrWhiteSpace(current.getLabel()) ? getAttachmentLabel(i) : current.getLabel());

            requestBuilder.endTag("Attachment");
        }
        requestBuilder.endTag("Attachments");
        requestBuilder.addElement("IsExternal", Boolean.toString(organization.isExternal()));
        requestBuilder.addElement("OrgID", organization.getOrganizationID());
        requestBuilder.endTag("SendMessageWithAttachments");

        requestBuilder.endDocument();
        // Flushing pushes the writer's buffered characters into the stream before the request
        // completes.
        requestBuilder.flush();
    }

    /**
     * Numbers attachments within their type. For the list [IMAGE, VIDEO, IMAGE], index 2 counts
     * one earlier image and returns the image label with 2. Numbers shift after deletions, and
     * types other than image, video or PDF give an empty string.
     */
    private String getAttachmentLabel(int index) {
        Attachment.AttachmentType type = attachments.get(index).getType();
        int typeCount = 1;
        for (int i = 0; i < index; ++i) {
            Attachment attachment = attachments.get(i);
            if (attachment.getType() == type) {
                typeCount++;
            }
        }

        switch (type) {
            case IMAGE:
                return getString(R.string.wp_attach_image, typeCount);
            case VIDEO:
                return getString(R.string.wp_attach_video, typeCount);
            case PDF:
                return getString(R.string.wp_attach_pdf, typeCount);
            default:
                return "";
        }
    }

    /**
     * Joins with the list separator between items only: ["jpg","png"] becomes "jpg", separator,
     * "png", and an empty list gives "".
     */
    private String joinStrings(List<String> strings) {
        StringBuilder result = new StringBuilder();
        int numStrings = strings.size();
        for (int i = 0; i < numStrings; ++i) {
            result.append(strings.get(i));
            if (i != (numStrings - 1)) {
                result.append(CustomStrings.getString(this, CustomStrings.StringType.LIST_SEPARATOR_PRIMARY));
            }
        }
        return result.toString();
    }

    /**
     * Swaps the attachment group and its spinner so only one is visible.
     */
    private void setAttachmentLoading(boolean isLoading) {
        attachmentGroup.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        attachmentLoading.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    /**
     * With accessibility enabled, when accessibility focus reaches the message box it takes input
     * focus, opens the keyboard and places the cursor before the quoted original.
     */
    private void setupAccessibility() {
        if (AccessibilityUtil.isAccessibilityEnabled(this)) {
            ViewCompat.setAccessibilityDelegate(formLayout, new AccessibilityDelegateCompat() {
                @Override
                public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
                    if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED &&
                            child.getId() == messageEdit.getId()) {
                        messageEdit.requestFocus();
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        inputMethodManager.showSoftInput(messageEdit, InputMethodManager.SHOW_IMPLICIT);
                        messageEdit.post(new Runnable() {
                            @Override
                            public void run() {
                                // Example: "OK\n\nHi" with originalBodyLength 4 places the cursor
                                // at 2, right after "OK"; posting lets the focus change finish
                                // first.
                                messageEdit.setSelection(messageEdit.getText().length() - originalBodyLength);
                            }
                        });
                    }
                    return super.onRequestSendAccessibilityEvent(host, child, event);
                }
            });
        }
    }

    /**
     * Hides the add label once the maximum is reached and shows the remaining count; with no
     * attachments the starting hint is colored and shown ahead of that count.
     */
    private void updateAttachmentHint() {
        int remainingAttachments = attachmentSettings.getMaximumAllowed() - attachments.size();

        if (attachments.size() < attachmentSettings.getMaximumAllowed()) {
            attachmentScrollLabel.setVisibility(View.VISIBLE);
        } else {
            attachmentScrollLabel.setVisibility(View.GONE);
        }

        // Example: a maximum of 3 with one attachment gives a remaining count of 2.
        String remainingHint = String.format(getString(R.string.wp_attach_hintend),
                Integer.toString(remainingAttachments));

        if (attachments.size() == 0) {
            String startingHint = getString(R.string.wp_attach_hintstart);
            attachmentScrollLabel.setText(String.format("%1$s %2$s", startingHint, remainingHint), TextView.BufferType.SPANNABLE);
            Spannable startingHintSpan = (Spannable) attachmentScrollLabel.getText();
            startingHintSpan.setSpan(new ForegroundColorSpan(UiUtil.resolveColor(this, android.R.attr.textColorPrimary)), 0, startingHint.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            attachmentScrollLabel.setText(startingHintSpan);
        } else {
            attachmentScrollLabel.setText(remainingHint);
        }

        // Arrows are refreshed after layout, when the label's new size affects child positions.
        attachmentScrollView.post(this::updateScrollArrows);
    }

    /**
     * Capture options first create a temp file URI and an intent writing to it; chooser options
     * filter by the allowed extensions. The request code is the type's value so
     * onActivityResultHandled can map it back.
     */
    @Override
    public void onUserChoseType(FileChooserType fileChooserType) {
        if (fileChooserType == null)
            return;

        Intent intent = null;
        switch (fileChooserType) {
            case ImageTaker:
                Uri tempImageFile = createTempFileUri("jpg");
                if (tempImageFile != null)
                    intent = FileUtil.createImageCaptureIntent(tempImageFile);
                break;
            case ImageChooser:
                intent = FileUtil.createImageChooserIntent(getImageExtensionArray());
                break;
            case VideoTaker:
                Uri tempVideoFile = createTempFileUri("mp4");
                if (tempVideoFile != null)
                    intent = FileUtil.createVideoCaptureIntent(tempVideoFile);
                break;
            case VideoChooser:
                intent = FileUtil.createVideoChooserIntent(getVideoExtensionArray());
                break;
            default:
                break;
        }

        if (intent != null) {
            try {
                // Any failure to start, or an intent that could not be built, falls through to the
                // error toast.
                startActivityForResult(intent, fileChooserType.getValue());
                return;
            } catch (Exception ignored) {
            }
        }

        Toast.makeText(this, com.brivitra.patientengagement.core.R.string.wp_core_filechooser_attachmenterror, Toast.LENGTH_SHORT).show();
    }

    /**
     * Cancelling the type choice leaves the form unchanged.
     */
    @Override
    public void onUserCanceledTypeSelection() {

    }

    /**
     * Forwards permission results to FileUtil only when the current user has a context.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        UserContext userContext = ContextProvider.getInstance().getUserContext(Session.getOrganization(), Session.getUser());
        if (userContext != null) {
            FileUtil.onRequestPermissionsResultForActivity(requestCode, permissions, grantResults, this, userContext);
        }
    }

    /**
     * Capture types are offered only alongside their matching chooser type and only when capture
     * is allowed.
     */
    private void showAttachmentTypeChooser() {
        Set<FileChooserType> typeSet = new HashSet<>();
        if (allowImages) {
            typeSet.add(FileChooserType.ImageChooser);
            if (allowCapture) {
                typeSet.add(FileChooserType.ImageTaker);
            }
        }
        if (allowVideos) {
            typeSet.add(FileChooserType.VideoChooser);
            if (allowCapture) {
                typeSet.add(FileChooserType.VideoTaker);
            }
        }

        FileUtil.showFileChooserTypeSelectionForActivity(this, typeSet);
    }

    /**
     * Handles file chooser and camera results: it locates the file, validates it by type, then
     * builds the attachment off the main thread or through DeviceUtil.loadFile before
     * addAttachment.
     */
    @Override
    protected void onActivityResultHandled(int requestCode, int resultCode, Intent data) {
        Attachment.AttachmentType attachmentType;
        boolean validationResult;

        FileChooserType fileChooserType = FileChooserType.fromValue(requestCode);
        // Request codes that are not chooser types, and results other than RESULT_OK, are ignored.
        if (fileChooserType != null && resultCode == Activity.RESULT_OK) {
            StoredFile fileToAttach = null;
            if (fileChooserType == FileChooserType.ImageTaker || fileChooserType == FileChooserType.VideoTaker) {
                // Captured files are looked up by the uri kept in AppPreferences
                final String file = AppPreferences.getString("imageUri", "");
                // The preference entry is removed once read, so a later capture cannot pick up
                // this file again.
                if (!TextUtils2.isNullOrEmpty(file)) {
                    fileToAttach = tempFiles.get(file);
                    AppPreferences.remove("imageUri");
                }
            } else if (data != null) {
                Uri fileUri = data.getData();

                // Picked files are copied into the internal cache through StoredFile.fromUri.
                fileToAttach = StoredFile.fromUri(this, FileUtil.FileType.MYCHART_INTERNAL_CACHE, fileUri);
            }
            // A missing or nonexistent file shows the not-found snackbar and adds nothing.
            if (fileToAttach != null && fileToAttach.exists()) {
                AttachmentSource source = new AttachmentSource(this, fileToAttach);

                if (fileChooserType == FileChooserType.ImageTaker || fileChooserType == FileChooserType.ImageChooser) {
                    attachmentType = Attachment.AttachmentType.IMAGE;
                    validationResult = validateImageAttachment(source);
                } else {
                    attachmentType = Attachment.AttachmentType.VIDEO;
                    validationResult = validateVideoAttachment(source);
                }

                // The type is set after validation, which checks only extension, size and
                // signature.
                source.setAttachmentType(attachmentType);

                if (validationResult) {
                    // Stops before the spinner is shown, so no loading state is left behind.
                    if (!DeviceUtil.isExternalStorageAvailable()) {
                        Snackbar.make(attachmentScrollView, R.string.wp_generic_toast_extstoragenotavailable, Snackbar.LENGTH_SHORT).show();
                        return;
                    }

                    setAttachmentLoading(true);
                    String path = source.getFilePath();
                    // With no file path the content is loaded through DeviceUtil.loadFile;
                    // otherwise an AsyncTask builds the attachment and its thumbnail in the
                    // background.
                    if (TextUtils2.isNullOrEmpty(path)) {
                        loadAndAddAttachment(source);
                    } else {
                        // doInBackground runs createAttachment off the main thread, and
                        // onPostExecute adds the result on the main thread.
                        AsyncTask<AttachmentSource, Void, Attachment> thumbnailAsync = new AsyncTask<AttachmentSource, Void, Attachment>() {
                            @Override
                            protected Attachment doInBackground(AttachmentSource[] attachmentSources) {
                                AttachmentSource source = attachmentSources[0];
                                return createAttachment(source);
                            }

                            @Override
                            protected void onPostExecute(Attachment attachment) {
                                addAttachment(attachment);
                            }
                        };
                        thumbnailAsync.execute(source);
                    }
                }
            } else {
                Snackbar.make(attachmentScrollView, R.string.wp_attach_filenotfounderror, Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds the Attachment for a source; it may run on the AsyncTask's background thread.
     */
    private Attachment createAttachment(AttachmentSource source) {
        return new Attachment(this, source);
    }

    /**
     * onSuccess builds the attachment and onComplete adds it; onFailure adds null, which shows the
     * not-found snackbar.
     */
    private void loadAndAddAttachment(final AttachmentSource source) {
        DeviceUtil.loadFile(this, source, FileUtil.FileType.MYCHART_INTERNAL_CACHE, new LoadListener() {
            private Attachment attachment = null;

            @Override
            public void onSuccess(AttachmentSource loaded) {
                attachment = createAttachment(source);
            }

            @Override
            public void onFailure(IOException x) {
                addAttachment(null);
            }

            @Override
            public void onComplete(AttachmentSource loaded) {
                addAttachment(attachment);
            }
        });
    }

    /**
     * Removes the current attachment and shifts thumbnails left. With a maximum of 3 and two
     * attachments plus an add slot, removing index 0 refreshes views 0 and 1 and removes view 2;
     * with three attachments and no add slot, removing index 1 turns view 2 into the add slot and
     * keeps all three views.
     */
    private void removeAttachment() {
        attachments.remove(currentAttachmentIndex);

        // Update every thumbnail that had an index change
        for (int i = currentAttachmentIndex; i <= attachments.size(); ++i) {
            // Each view from the removed position to the one after the last attachment is redrawn,
            // the last becoming the add slot.
            updateAttachmentThumbnail(i);
        }
        // A surplus view exists only when the strip was below the maximum before removal.
        if (attachments.size() + 1 < attachmentSettings.getMaximumAllowed()) {
            attachmentList.removeViewAt(attachments.size() + 1);
        }

        updateAttachmentHint();
    }

    /**
     * Creates a URI that can be passed to a camera intent for an image or video file.
     *
     * @param extension The file extension (jpg, mp4, etc.) to create the file with.
     * @return A URI object that points to a temporary file.
     */
    private Uri createTempFileUri(String extension) {
        // Creates a cache file for a camera to write into and records its URI string in tempFiles
        // and the "imageUri" preference; a null URI returns null and the caller shows the error
        // toast.
        StoredFile imageFile = new StoredFile(this, FileUtil.FileType.MYCHART_INTERNAL_CACHE, extension);
        Uri uri = imageFile.getUri(this);
        if (uri == null) {
            return null;
        }

        String key = uri.toString();
        // The preference keeps the key after recreation, and onSaveContent saves the matching
        // tempFiles entry.
        tempFiles.put(key, imageFile);
        AppPreferences.putString("imageUri", key);

        return uri;
    }
}
