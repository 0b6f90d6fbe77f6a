/*
 * Shows one message's header, body, viewers and attachments in a hosted fragment, and leaves
 * deletion to subclasses. onCreate reads the message from the arguments and onCreateView finds the
 * views. onViewCreated then binds the header from that message and calls loadMessage, which asks
 * MessageService for the full details. The details callback stores the loaded message, marked
 * read, and displayMessage rebinds the header, picks a body view (empty, HTML web view or linked
 * plain text) and shows the attachment row. Attachments load only when that row is tapped, and the
 * last tapped attachment is kept so downloadAttachment can write its bytes to a chosen Uri.
 */
package epic.mychart.android.library.messages;

import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;

import com.brivitra.patientengagement.core.deeplink.IRemoteOrganizationSupport;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.BottomButton;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.utilities.file.FileUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.enums.WPAPIDeepLinkExecuteResult;
import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.customviews.InlineWebViewContainer;
import epic.mychart.android.library.customviews.ProviderImageView;
import epic.mychart.android.library.dialogs.AlertDialogs;
import epic.mychart.android.library.fragments.HostedFragment;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.DeepLink;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.ActivityUtil;
import epic.mychart.android.library.utilities.ColorUtil2;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.NetworkUtils;
import epic.mychart.android.library.utilities.NotificationUtil;
import epic.mychart.android.library.utilities.SessionState;
import epic.mychart.android.library.utilities.StringValidator;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Displays the details of a Message.
 */
public abstract class MessageFragment extends HostedFragment implements IRemoteOrganizationSupport
{
    //region message body references/stored elements
    protected Message message;
    /**
     * Root of the inflated layout. Later steps look up views through it, such as the viewers row
     * and the attachment views, which are found only when a message is displayed.
     */
    protected View rootView;
    /**
     * Overlay shown while details load. Either load callback hides it: displayMessage on success,
     * onError on failure.
     */
    protected View loadingView;
    protected NestedScrollView scrollView;
    protected TextView senderView;
    protected ProviderImageView providerImageView;
    /**
     * ID that loadMessage fetches only when no message came in the arguments.
     */
    protected String messageId;
    /**
     * Fallback organization for loadMessage. When it is non-empty and the message has no
     * organization, the request is treated as external.
     */
    protected String organizationId;
    private TextView subjectView;
    private FrameLayout bodyContainer;
    private ImageView externalOrgIcon;
    private TextView externalOrgText;
    private TextView dateView;
    private ProgressBar attachmentsProgressBar;
    private ImageView attachmentsImageView;
    private TextView attachmentsTextView;
    /**
     * Guards the attachment request so taps during or after a load start no second request.
     * displayMessage resets it to false each time the message is displayed.
     */
    private boolean attachmentsLoading = false;
    /**
     * Attachment last tapped in the loaded list. downloadAttachment writes its data.
     */
    private Attachment selectedAttachment;
    /**
     * Found only when the session has the INBOX security point and stays null otherwise, so every
     * use checks for null first.
     */
    protected BottomButton replyButton;
    /**
     * Chooses whether the header names the sender or the recipient. It is sent with the detail
     * request and stored on the loaded message.
     */
    protected MessageService.MessageFolder folder;

    //endregion

    protected boolean includeHidden = false;

    //region Lifecycle events
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without this, the fragment gets neither onCreateOptionsMenu nor onOptionsItemSelected,
        // and the delete item never appears.
        setHasOptionsMenu(true);

        // Retrieve message from arguments.
        Bundle args = getArguments();
        // With no arguments, message stays null. loadMessage then falls back to messageId, and
        // bindMessageHeader binds nothing.
        if (args != null)
        {
            // The key string must match the one the caller used when it put the message into the
            // arguments.
            message = (Message) args.getParcelable(".messages.MessageService#KEY_MESSAGE");
        }
    }

    /**
     * Inflates the body menu only when its delete item is not already present, so repeated calls
     * add no duplicate items. Then it tints the icons with the current theme.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        if (menu.findItem(R.id.MessageBodyMenu_Delete) == null)
        {
            inflater.inflate(R.menu.wp_message_body, menu);
        }

        IPETheme theme = ContextProvider.getCurrentTheme();
        UiUtil.tintMenuIcons(getContext(), menu, theme);

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Caches every view the binding methods use later. The scroll view is made visible by the load
     * callbacks, not here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.wp_msg_body, container, false);
        loadingView = rootView.findViewById(R.id.wp_loading_dialog);
        scrollView = (NestedScrollView) rootView.findViewById(R.id.MessageBody_MessageScroll);
        subjectView = (TextView) rootView.findViewById(R.id.MessageBody_Subject);
        senderView = (TextView) rootView.findViewById(R.id.MessageBody_Sender);
        dateView = (TextView) rootView.findViewById(R.id.MessageBody_Date);
        providerImageView = (ProviderImageView) rootView.findViewById(R.id.wp_provider_image);
        externalOrgIcon = (ImageView) rootView.findViewById(R.id.wp_external_data_icon);
        externalOrgText = (TextView) rootView.findViewById(R.id.wp_external_data_text);

        bodyContainer = (FrameLayout) rootView.findViewById(R.id.MessageBody_BodyContainer);

        loadingView.setBackgroundColor(ColorUtil2.getColor(getResources(), R.color.wp_general_background));

        // Without the INBOX security point the reply button is never looked up. replyButton stays
        // null and every later visibility step skips it.
        if (SessionState.hasSecurityPoint("INBOX"))
        {
            replyButton = (BottomButton) rootView.findViewById(R.id.wp_message_reply);
            replyButton.setScrollView(scrollView);
        }

        return rootView;
    }

    /**
     * Delete is handled only while a message is bound. Otherwise the item falls through to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.MessageBodyMenu_Delete && message != null)
        {
            onDeleteMessage(message);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The header is bound first from the argument message, so subject, name and date can show
     * while details load. It is bound again once the server copy arrives.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // bind message header details
        bindMessageHeader();

        // load the message body and show it
        loadMessage();
    }

    /**
     * Subclasses decide how deletion happens. The menu calls this with the message currently
     * shown.
     */
    protected abstract void onDeleteMessage(Message message);

    /**
     * Called when a message has finished binding and displaying.
     */
    protected void onMessageDisplayed()
    {
    }

    //endregion

    //region Message loading, binding and display functions
    protected void loadMessage()
    {
        // Determine the message ID to use for the loading of the message details.
        String messageIdToLoad = message != null ? message.getObjectId() : messageId;

        // Setup org related information
        OrganizationInfo orgInfo;
        // Defaults mean an internal request with an empty organization ID when neither the
        // message's organization nor organizationId is set.
        boolean isExternalMessage = false;
        String orgId = "";
        if (this.message != null)
        {
            orgInfo = this.message.getOrganization();
        }
        else
        {
            orgInfo = null;
        }
        // The message's own organization wins over the organizationId field. For example, a
        // message organization that is not external gives an internal request with its ID, even if
        // organizationId is also set.
        if (orgInfo != null)
        {
            orgId = orgInfo.getOrganizationID();
            isExternalMessage = orgInfo.isExternal();
        }
        else if (!StringUtils.isNullOrEmpty(this.organizationId))
        {
            // An organization ID without a message is always treated as external.
            orgId = this.organizationId;
            isExternalMessage = true;
        }

        // show the loading dialog; we'll hide it when we finish
        loadingView.setVisibility(View.VISIBLE);

        // get the message from the server
        final OrganizationInfo finalInfo = orgInfo;
        // The request also carries includeHidden and folder. Exactly one of the two callbacks
        // below handles the result.
        MessageService.getMessageDetail(messageIdToLoad, orgId, isExternalMessage, includeHidden, folder, new MessageService.MessageDetailCallback()
        {
            // Only a dropped network shows an alert. Any other error just reveals the empty body
            // area. The getActivity check skips the alert when the fragment is detached.
            @Override
            public void onError(ServerResponse serverResponse)
            {
                // make sure we didn't fail due to a network error
                if (getActivity() != null && !NetworkUtils.isNetworkConnected(getActivity()))
                {
                    // show an alert to the user that the network is unavailable
                    displayOkAlertForFragment(getString(R.string.wp_generic_networkerror),
                            getString(R.string.wp_generic_networkerrortitle), true);
                }

                // hide loading view
                loadingView.setVisibility(View.GONE);

                // If there's no message, make the body area readable so there's something visible.
                scrollView.setVisibility(View.VISIBLE);

                // The reply button is shown even when loading failed.
                if (replyButton != null)
                {
                    replyButton.setVisibility(View.VISIBLE);
                }
            }

            // Shows the body area before binding so displayMessage fills visible views.
            @Override
            public void onMessageLoaded(Message msg)
            {
                scrollView.setVisibility(View.VISIBLE);

                // Gives the server copy the organization taken from the argument message, so later
                // external checks see the same organization. When finalInfo is null, the loaded
                // message keeps whatever organization it came with.
                if (finalInfo != null)
                {
                    msg.setOrganization(finalInfo);
                }

                // The loaded message shows its sender's or recipient's image by this folder
                msg.setMessageFolder(folder);

                // Store the loaded message
                setCurrentMessage(msg);

                // displayMessage reads the message field, so setCurrentMessage must run first.
                displayMessage();
            }
        });
    }

    /**
     * Marks the message read locally and replaces the field. The argument message is dropped from
     * then on.
     */
    private void setCurrentMessage(Message message)
    {
        message.setRead(true);
        this.message = message;
    }

    /**
     * Does nothing when message is null. INBOX shows the from-recipient; any other folder, null
     * included, shows the to-recipient.
     */
    private void bindMessageHeader()
    {
        if (message != null)
        {
            if (folder == MessageService.MessageFolder.INBOX)
            {
                senderView.setText(MessageUtil.getDisplayName(message.getFromRecipient()));
            }
            else
            {
                senderView.setText(MessageUtil.getDisplayName(message.getToRecipient()));
            }

            // Shows the message timestamp.
            if (message.getDate() != null)
            {
                dateView.setText(DateUtil.formatDate(getContext(), message.getDate(), DateUtil.DateFormatType.DATETIME));
            }
            else
            {
                // Clears the date so text from an earlier binding does not stay when the new
                // message has no date.
                dateView.setText("");
            }

            // verify we have a provider image or they set it as no provider
            if (ProviderImageView.hasProviderImage(message))
            {
                // The image view is only ever made visible here, never hidden, so a rebind without
                // an image leaves any earlier state in place.
                providerImageView.setVisibility(View.VISIBLE);

                providerImageView.loadProviderImage(message, "");
            }

            // Shows the message subject.
            if (message.getSubject() == null || message.getSubject().length() == 0)
            {
                // An empty or null subject shows the no-subject string instead of a blank line.
                subjectView.setText(R.string.wp_messages_no_subject);
            }
            else
            {
                subjectView.setText(message.getSubject());
            }

            // The external organization's logo and name show only when the H2G_ENABLED feature is
            // on and the message's organization is external. In every other case both views are
            // hidden.
            if (SessionState.isFeatureAvailable(AuthenticateResponse.Available2017Features.H2G_ENABLED) && message.getOrganization() != null && message.getOrganization().isExternal())
            {
                CommunityUtil.loadOrganizationLogo(getContext(), message.getOrganization(), externalOrgIcon);
                externalOrgIcon.setVisibility(View.VISIBLE);
                externalOrgText.setText(message.getOrganization().getOrganizationName());
                externalOrgText.setVisibility(View.VISIBLE);
            }
            else
            {
                externalOrgIcon.setVisibility(View.GONE);
                externalOrgText.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Hides the viewers row when the MESSAGE_VIEWERS feature is off or AttachmentHelper returns an
     * empty list. Otherwise it shows the joined names in one formatted sentence.
     */
    private void bindMessageViewers(Message message)
    {
        LinearLayout linkContainer = (LinearLayout) rootView.findViewById(R.id.wp_message_body_viewers);
        TextView textView = (TextView) rootView.findViewById(R.id.wp_message_body_viewers_text);

        if (!SessionState.isFeatureAvailable(AuthenticateResponse.Available2017Features.MESSAGE_VIEWERS))
        {
            linkContainer.setVisibility(View.GONE);
            return;
        }

        // get viewers
        ArrayList viewers = AttachmentHelper.getViewerList(getActivity(), message.getViewers(), message.getViewerSetting(),
                message.getConfidentialitySetting(), message.getUserWpr(), message.getPatientWpr());

        // An empty list hides the row rather than showing a sentence with no names.
        if (viewers.size() == 0)
        {
            linkContainer.setVisibility(View.GONE);
            return;
        }

        // bind viewers
        linkContainer.setVisibility(View.VISIBLE);
        textView.setText(getString(R.string.wp_message_body_viewers_section, MessageUtil.joinNames(getActivity(), viewers)));
    }

    /**
     * Method to bind the message data to the
     * screen.
     */
    protected void displayMessage()
    {
        // Shortcut to the message object
        final Message msg = message;

        // bind message header details
        bindMessageHeader();

        // bind the message viewers
        bindMessageViewers(msg);

        // bind message body data
        if (StringUtils.isNullOrEmpty(msg.getBody()) && StringUtils.isNullOrEmpty(msg.getHtmlBody()))
        {
            // Neither message text nor message rtf is populated.
            bodyContainer.removeAllViews();
            // INVISIBLE rather than GONE, so the empty container still takes its layout space.
            bodyContainer.setVisibility(View.INVISIBLE);
        }
        else if (!StringUtils.isNullOrEmpty(msg.getHtmlBody()))
        {
            // Show the formatted body in a web view.
            InlineWebViewContainer inlineWebViewContainer = null;
            // Bodies from external organizations get a container given that organization's name,
            // ID and logo URL. Other bodies use the plain two-argument container.
            if(this.message.getOrganization() != null && this.message.getOrganization().isExternal())
            {
                inlineWebViewContainer = new InlineWebViewContainer(getContext(),
                            true, this.message.getOrganization().getOrganizationName(), this.message.getOrganization().getOrganizationID(),
                            this.message.getOrganization().getLogoUrl());
            }
            else
            {
                inlineWebViewContainer = new InlineWebViewContainer(getContext(), true);
            }

            // Full width and wrap-content height let the web view container grow with the loaded
            // HTML inside the scroll view.
            bodyContainer.addView(inlineWebViewContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            inlineWebViewContainer.loadHtml(msg.getHtmlBody());

            bodyContainer.setVisibility(View.VISIBLE);
        }
        else
        {
            // Plain text runs only when there is no HTML body. getFormattedBody returns text with
            // clickable link spans, and each tap reaches onLinkClick with the link's location.
            SpannableString messageText = MessageService.getFormattedBody(getContext(), msg.getBody(),
                    new MessageService.OnLinkClickListener()
                    {
                        @Override
                        public void onLinkClick(String linkLocation)
                        {
                            // Every tapped link becomes a DeepLink. External messages also get
                            // organization info attached so the link runs against that
                            // organization.
                            DeepLink deepLink = new DeepLink(linkLocation);

                            //Add in the org info if its an external org
                            if (message.getOrganization() != null && message.getOrganization().isExternal())
                            {
                                // Each getter reads message.getOrganization() when called, so the
                                // values follow the current message field rather than a copy taken
                                // at tap time.
                                PEOrganizationInfo orgInfo = new PEOrganizationInfo()
                                {
                                    @Override
                                    public String getLogoUrl()
                                    {
                                        return message.getOrganization().getLogoUrl();
                                    }

                                    @Override
                                    public String getOrganizationID()
                                    {
                                        return message.getOrganization().getOrganizationID();
                                    }

                                    @Override
                                    public String getOrganizationName()
                                    {
                                        return message.getOrganization().getOrganizationName();
                                    }

                                    @Override
                                    public boolean isExternal()
                                    {
                                        return message.getOrganization().isExternal();
                                    }
                                };
                                deepLink.setOrganizationInfo(orgInfo);
                            }
                            // Runs the link with the fragment's current context. executeDeepLink
                            // shows any failure to the user.
                            executeDeepLink(MessageFragment.this.getContext(), deepLink);
                        }
                    });

            // add a text view with the plain text message contents
            TextView txtView = new TextView(getContext());
            txtView.setTextAppearance(getContext(), R.style.WP_Text_Body);
            txtView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            // LinkMovementMethod is what lets the link spans in the text receive taps. Without it
            // the links would only be styled.
            txtView.setMovementMethod(LinkMovementMethod.getInstance());
            txtView.setText(messageText);

            // set the content description to something meaningful if there's links in the message body
            if (MessageService.containsLink(msg.getBody()))
            {
                // The description is the has-links text followed directly by the message text, so
                // screen readers say that links are present.
                txtView.setContentDescription(getString(R.string.wp_message_body_has_links_accessibility_text) + messageText);
            }

            bodyContainer.addView(txtView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            bodyContainer.setVisibility(View.VISIBLE);
        }

        // The reply button appears only once a body has been bound.
        if (replyButton != null)
        {
            replyButton.setVisibility(View.VISIBLE);
        }

        // The loading overlay is hidden before onMessageDisplayed runs, so subclasses are told
        // about a screen that is already showing.
        loadingView.setVisibility(View.GONE);

        // Now we let subclasses know that we're finished displaying the message
        onMessageDisplayed();

        // Bind the attachments.
        attachmentsLoading = false;
        // A count of 0 means the count is unknown and shows the generic text. A count of 3 fills
        // the counted text with "3".
        if (msg.getHasAttachments())
        {
            LinearLayout attachmentLayout = (LinearLayout) rootView.findViewById(R.id.wp_message_body_attachments);
            attachmentsImageView = (ImageView) rootView.findViewById(R.id.wp_message_body_attachments_imageview);
            attachmentsTextView = (TextView) rootView.findViewById(R.id.wp_message_body_attachments_text);
            //If the count is not known, don't display it.
            if (msg.getAttachmentCount() == 0)
            {
                attachmentsTextView.setText(R.string.wp_message_body_load_attachments);
            }
            else
            {
                attachmentsTextView.setText(getString(R.string.wp_message_body_load_attachments_count,
                        String.valueOf(msg.getAttachmentCount())));
            }
            IPETheme theme = ContextProvider.getCurrentTheme();
            // Without a current theme the text keeps its layout color.
            if(theme != null)
            {
                attachmentsTextView.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
            }
            attachmentsProgressBar = (ProgressBar) rootView.findViewById(R.id.wp_message_body_attachments_progress_bar);
            // The progress bar stays hidden until the row is tapped.
            attachmentsProgressBar.setVisibility(View.INVISIBLE);
            attachmentLayout.setVisibility(View.VISIBLE);
            attachmentsImageView.setImageResource(R.drawable.wp_attachments_paperclip);
            UiUtil.tintWithThemeColor(getContext(), attachmentsImageView.getDrawable());
            attachmentLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    loadAttachmentsFromClick();
                }
            });
        }
    }

    /**
     * Any result other than ExecuteSuccess shows a titled alert, but only when the result gives a
     * non-empty error message. Otherwise the failure is silent.
     */
    private void executeDeepLink(Context context, DeepLink deepLink)
    {
        WPAPIDeepLinkExecuteResult result = DeepLinkManager.executeDeepLink(context, deepLink);

        if (result != WPAPIDeepLinkExecuteResult.ExecuteSuccess)
        {
            String errorMessage = result.getErrorMessage(context);

            if (!StringValidator.isNullOrEmpty(errorMessage))
            {
                AlertDialogs.showTitledMessageText(context,
                        context.getString(R.string.wp_generic_failure_title),
                        errorMessage);
            }
        }
    }

    /**
     * Loads the attachments lazily.
     */
    private void loadAttachmentsFromClick()
    {
        // Only the first tap starts a request. The flag stays set afterwards.
        if (!attachmentsLoading)
        {
            attachmentsLoading = true;
            attachmentsProgressBar.setVisibility(View.VISIBLE);
            // Uses the loaded message's ID. displayMessage has already stored a non-null message
            // by the time this row can be tapped.
            String messageId = message.getObjectId();
            String orgId = "";
            boolean external = false;
            if(this.message.getOrganization() != null)
            {
                orgId = this.message.getOrganization().getOrganizationID();
                external = this.message.getOrganization().isExternal();
            }

            attachmentsTextView.setText(R.string.wp_message_body_attachments_load);
            // Sends an announcement event and then announces the loading text, so screen reader
            // users hear that loading has started.
            attachmentsTextView.sendAccessibilityEvent(AccessibilityEvent.TYPE_ANNOUNCEMENT);
            attachmentsTextView.announceForAccessibility(attachmentsTextView.getText());
            // The external flag is copied to a final local so the error callback can read it.
            final boolean finalExternal = external;
            MessageService.getAttachments(messageId, orgId, external, new MessageService.AttachmentsCallback()
            {
                // Stores the attachment for a later downloadAttachment call before
                // AttachmentHelper opens it.
                private void onAttachmentClicked(Attachment attachment, View view)
                {
                    selectedAttachment = attachment;
                    AttachmentHelper.openAttachment(attachment, getActivity(), null);
                }

                @Override
                public void onError(ServerResponse response)
                {
                    String text;
                    // Error text is chosen in order. An external organization with a name gets its
                    // own message. Otherwise an OutOfMemoryError gets the memory message, and any
                    // other error gets the general one. The last two both name the session's
                    // organization.
                    if (finalExternal && !StringUtils.isNullOrEmpty(message.getOrganization().getOrganizationName()))
                    {
                        text = getString(R.string.wp_message_body_attachments_failed_h2g, message.getOrganization().getOrganizationName());
                    }
                    else if (response.getThrowable() instanceof OutOfMemoryError)
                    {
                        text = getString(R.string.wp_message_body_attachments_failed_out_of_memory,
                                SessionState.getOrganizationName());
                    }
                    else
                    {
                        text = getString(R.string.wp_message_body_attachments_failed,
                                SessionState.getOrganizationName());
                    }
                    attachmentsTextView.setText(text);
                    attachmentsProgressBar.setVisibility(View.INVISIBLE);
                    IPETheme theme = ContextProvider.getCurrentTheme();
                    if(theme != null)
                    {
                        // Error text switches from the tint color to the header text color so it
                        // does not look like a tappable link.
                        attachmentsTextView.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
                    }
                }

                @Override
                public void onAttachmentsLoaded(List<Attachment> attachments)
                {
                    // Hide the spinner and text from the click
                    attachmentsProgressBar.setVisibility(View.GONE);
                    // The paperclip and the text are hidden as well as the spinner, leaving only
                    // the list that is built below.
                    attachmentsImageView.setVisibility(View.GONE);
                    attachmentsTextView.setVisibility(View.GONE);

                    // Really just sets attachments to loading
                    attachmentsLoading = true;
                    // Set or update the message attachments
                    message.replaceAttachments(attachments);

                    // Pre-load bitmaps
                    for (Attachment att : (List<Attachment>) message.getAttachments())
                    {
                        // Calls getBitmap on every attachment before any item view is built. The
                        // loop below calls it again for image and video items.
                        att.getBitmap(getContext());
                    }

                    final HorizontalScrollView scrollView = (HorizontalScrollView) rootView.findViewById(R.id.wp_message_body_attachments_scrollview);
                    final LinearLayout attachmentList = (LinearLayout) rootView.findViewById(R.id.wp_message_body_attachments_linearlayout);
                    // Width of each attachment item
                    final int itemWidth = Math.round(ActivityUtil.calculateItemWidth(
                            getResources().getDisplayMetrics().widthPixels,
                            getResources().getDimension(R.dimen.wp_message_view_attachment_width),
                            attachments.size(), false));

                    // Create views for the attachments
                    for (final Attachment attachment : attachments)
                    {
                        // Inflated with the scroll view as parent only to get layout params, not
                        // attached. Its width is then overridden and it is added to the inner
                        // list.
                        final LinearLayout convertView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.wp_msg_view_attachments_list_item,
                                scrollView, false);
                        convertView.getLayoutParams().width = itemWidth;
                        TextView label = (TextView) convertView.findViewById(R.id.wp_view_attachments_label);
                        label.setText(attachment.getLabel());

                        ImageView thumbnail = (ImageView) convertView.findViewById(R.id.wp_view_attachments_thumbnail);
                        // Images and videos use their bitmap, or a placeholder matching their type
                        // when it is null. PDFs get the PDF icon and UNKNOWN gets the broken-link
                        // badge. Any other type keeps the layout's default thumbnail.
                        switch (attachment.getType())
                        {
                            case IMAGE:
                            case VIDEO:
                                Bitmap thumbnailBitmap = attachment.getBitmap(getContext());
                                if (thumbnailBitmap != null)
                                {
                                    thumbnail.setImageBitmap(thumbnailBitmap);
                                }
                                else
                                {
                                    if (attachment.getType() == Attachment.AttachmentType.VIDEO)
                                    {
                                        thumbnail.setImageResource(R.drawable.wp_no_thumbnail_video);
                                    }
                                    else
                                    {
                                        thumbnail.setImageResource(R.drawable.wp_no_thumbnail_image);
                                    }
                                }
                                break;
                            case PDF:
                                thumbnail.setImageResource(R.drawable.wp_pdf_icon);
                                break;
                            case UNKNOWN:
                                thumbnail.setImageResource(R.drawable.wp_brokenlink_badge);
                                break;
                        }
                        // Each item's listener captures its own attachment, so a tap opens the
                        // right attachment and records it as selected.
                        convertView.setOnClickListener(clickedView -> onAttachmentClicked(attachment, clickedView));
                        attachmentList.addView(convertView);
                    }
                    // Make the whole list visible.
                    scrollView.setVisibility(View.VISIBLE);

                    // Fade in the attachment pane
                    AlphaAnimation fade = new AlphaAnimation(0.0f, 1.0f);
                    // Fades the list from fully transparent to opaque over 500 ms.
                    fade.setDuration(500);
                    attachmentList.startAnimation(fade);
                }

            });

        }
    }

    /**
     * Does nothing unless the Uri, the activity, the selected attachment and its data are all
     * present. It opens the Uri for writing, writes the bytes, then shows a toast and a
     * notification whose intent opens the downloads view. If the Uri cannot be opened, an error
     * toast shows instead.
     */
    public void downloadAttachment(Uri uri)
    {
        if (uri != null && getActivity() != null && selectedAttachment != null && selectedAttachment.getData() != null)
        {
            ParcelFileDescriptor fileDescriptor;
            try
            {
                fileDescriptor = getActivity().getContentResolver().openFileDescriptor(uri, "w");
                FileUtil.writeBytesToDescriptor(fileDescriptor, selectedAttachment.getData());
                ToastUtil.makeText(getActivity(), R.string.wp_file_download_success_message, Toast.LENGTH_SHORT).show();
                NotificationUtil.showNotificationWithIntent(getActivity(), 50002,
                        new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS), PendingIntent.FLAG_UPDATE_CURRENT,
                        getString(R.string.app_name), getString(R.string.wp_file_download_success_message));
            }
            catch (FileNotFoundException e)
            {
                ToastUtil.makeText(getActivity(), R.string.wp_file_download_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    //endregion

    @Override
    public boolean isRemoteOrganizationSupported()
    {
        // Always reports remote organizations as supported.
        return true;
    }

    /**
     * Callbacks a host can implement to hear of actions on a message, with its folder, and of
     * deletions and replies.
     */
    public interface MessageActionListener
    {
        void onMessageAction(Message message, MessageService.MessageFolder folder);

        void onMessageDeleted(Message message);

        void onMessageReplied(Message message);
    }
}
