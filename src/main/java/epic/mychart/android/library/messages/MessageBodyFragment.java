/*
 * Shows one inbox message and handles what the user can do with it: reply, work through its
 * follow-up tasks, or delete it. After the base class displays the message, displayMessage builds
 * or hides the task section, and onMessageDisplayed chooses between the reply button and a delayed
 * explanation of why a reply is not possible. Tapping reply goes through ReplyClickListener, which
 * may check with the server before it calls back into startComposeReply. Tasks launch a deep link
 * or a questionnaire activity for a result. Results with request codes 1 and 2 reload the message,
 * and code 3 from the compose screen can disable replying.
 */
package epic.mychart.android.library.messages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.google.android.material.snackbar.Snackbar;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.api.enums.WPAPIDeepLinkExecuteResult;
import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.dialogs.AlertDialogs;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.ColorUtil2;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.SessionState;
import epic.mychart.android.library.webapp.LoginTokenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A fragment which renders and handles interactions with the body of a single message
 */
public class MessageBodyFragment extends MessageFragment
{
    /** View that shows the links for related activities to the message. **/
    protected View linksView;

    /** TextView that displays the text for the links **/
    protected TextView linkText;

    /**
     * Holds one inflated row per task; renderTasks empties and refills it each time it runs.
     */
    protected LinearLayout tasksContainer;

    /**
     * Read state captured in onViewCreated before the message is shown, so displayMessage can tell
     * a first viewing from a repeat one.
     */
    private boolean wasRead;
    /**
     * Host context set in onAttach and cleared in onDetach, so it is null whenever the fragment is
     * detached.
     */
    private MessageActionListener callback;

    /** Prevents us from doing multiple reply-availability checks */
    final AtomicBoolean replyInFlight = new AtomicBoolean();

    /**
     * Showing the appropriate action bar button based on the message
     */
    private void showReplyAction(Message message)
    {
        // Without a reply button view there is nothing to show, so the method returns quietly.
        if (replyButton == null)
        {
            return;
        }

        replyButton.setVisibility(View.VISIBLE);
        // Each call installs a new listener bound to this particular message, replacing any
        // earlier one.
        replyButton.setOnClickListener(new ReplyClickListener(this, message));
    }

    /**
     * Gets the text explaining why a given message can't be replied to.
     *
     * @param message The message to check.
     * @return The reason text, or the message's own note if no specific reason applies.
     */
    String getCannotReplyMessage(Message message)
    {
        String unsupportedMessage = null;
        // Zero means no string resource was chosen; only a non-zero id is turned into text below.
        int resId = 0;

        switch (message.getNoReplyReason())
        {
            case kNoReplyReasonWebMessage:
                resId = R.string.wp_messagebody_cannotReplyReasonWebMessage;
                break;
            case kNoReplyReasonAutomatedMessage:
                resId = R.string.wp_messagebody_cannotReplyAutomatedMessage;
                break;
            case kNoReplyReasonMarkedNoReply:
                resId = R.string.wp_messagebody_cannotReplyMarkedNoReply;
                break;
            case kNoReplyReasonExpired:
                resId = R.string.wp_messagebody_cannotReplyReasonExpired;
                break;
            case kNoReplyReasonMaintenance:
                resId = R.string.wp_messagebody_cannotReplyMaintenance;
                break;
            case kNoReplyReasonCrossDeployment:
            // Cross-deployment and closed-encounter reasons share the generic text.
            case kNoReplyReasonClosedEncounter:
                resId = R.string.wp_messagebody_cannotReplyGenericMessage;
                break;
            // Any other reason uses the message's own note and falls back to the generic text only
            // when the note is blank; a note of "Clinic closed" is returned as is, while an empty
            // note yields the generic string.
            default:
                unsupportedMessage = message.getNote();
                if (StringUtils.isBlank(unsupportedMessage))
                {
                    resId = R.string.wp_messagebody_cannotReplyGenericMessage;
                }
                break;
        }

        // Resources are resolved only while the fragment has a context; when detached, a known
        // reason returns null because unsupportedMessage was never set.
        if (resId != 0 && getContext() != null)
        {
            unsupportedMessage = getString(resId);
        }

        return unsupportedMessage;
    }

    /**
     * Returns the type of questionnaire for the given task type which corresponds to the WebApp deep-link identifiers:
     * "HistoryQuestionnaire" and "Questionnaire"
     */
    private String getQuestionnaireType(MessageTask task)
    {
        // Only types 2 and 3 map to a questionnaire identifier; scheduling and unknown types
        // return null.
        switch (task.getType())
        {
            case 2:
                return "Questionnaire";
            case 3:
                return "HistoryQuestionnaire";
        }

        return null;
    }

    private int getTaskRequestCode(MessageTask task)
    {
        // Both questionnaire types share request code 2, so onPostLoginActivityResult treats their
        // results alike; 0 tells launchTaskAction there is no activity to start.
        switch (task.getType())
        {
            case 2:
                return 2;
            case 3:
                return 2;
            case 1:
                return 1;
            default:
                return 0;
        }
    }

    /**
     * Determines if the given task is available to the user.
     * Task types: 1 scheduling, 2 questionnaire, 3 history questionnaire, -1 unknown.
     *
     * @param task The task to check.
     * @return True if the user has access to perform the given task.
     */
    private boolean isTaskAvailable(MessageTask task)
    {
        switch (task.getType())
        {
            case 1:
                // Scheduling needs the MSGAPPT account flag and is turned off when MOBSCHED is
                // also present.
                return SessionState.isCurrentAccount("MSGAPPT") &&
                        !SessionState.isCurrentAccount("MOBSCHED");
            case 2:
                return SessionState.isCurrentAccount("GENERALQUESTIONNAIRE");
            case 3:
                return SessionState.isCurrentAccount("HISTORYQUESTIONNAIRE");
        }

        // Unknown types, including -1, are never available.
        return false;
    }

    private void hideTasks()
    {
        // Hides the whole links section, which covers both the task list and the single link text.
        linksView.setVisibility(View.GONE);
    }

    void startComposeReply(Message message)
    {
        // The reply goes only to the original sender, while the to_name extra carries the display
        // name of the original recipient.
        ArrayList to = new ArrayList<>(1);
        to.add(message.getFromRecipient());
        // Copies the viewers into a fresh ArrayList so the list can go into the intent as a
        // serializable extra.
        ArrayList replyViewers = new ArrayList<>(message.getViewers());
        Intent composeIntent = new Intent(getContext(), ComposeActivity.class);
        composeIntent.putExtra("extras_messagetype", Message.MessageType.kMessageTypeReply.toString());
        composeIntent.putExtra("extras_fromActivity", 1);
        composeIntent.putExtra("extras_body", message.getBody());
        composeIntent.putExtra("extras_providers", to);
        composeIntent.putExtra("extras_to_name", MessageUtil.getDisplayName(message.getToRecipient()));
        composeIntent.putExtra("extras_subject", message.getSubject());
        composeIntent.putExtra("extras_datesent", DateUtil.formatDateType(getContext(), message.getDate(), DateUtil.DateFormatType.DATETIME));
        composeIntent.putExtra("extras_original", message.getObjectId());
        composeIntent.putExtra("extras_allow_attachments", message.getAllowAttachmentsForReply());

        // For e2e encryption:
        composeIntent.putExtra("extras_viewers", replyViewers);
        composeIntent.putExtra("extras_msgOrganization", message.getOrganization());
        composeIntent.putExtra("extras_viewers_userwpr", message.getUserWpr());
        composeIntent.putExtra("extras_viewers_patientwpr", message.getPatientWpr());

        // The original message type extra is only added when the message has a type.
        if (message.getMessageType() != null) {
            composeIntent.putExtra("extras_original_message_type", message.getMessageType().getValue());
        }
        // Request code 3 routes the compose result to the case 3 branch of
        // onPostLoginActivityResult.
        startActivityForResult(composeIntent, 3);
    }

    public static MessageBodyFragment newInstanceFromMessage(Message message)
    {
        MessageBodyFragment fragment = new MessageBodyFragment();
        Bundle args = new Bundle();
        // The message travels as a parcelable; onCreate here reads only the id keys, not this one.
        args.putParcelable(".messages.MessageService#KEY_MESSAGE", message);
        fragment.setArguments(args);
        return fragment;
    }

    public static MessageBodyFragment newInstanceFromId(String messageId, boolean includeHidden, String orgId) {
        MessageBodyFragment fragment = new MessageBodyFragment();
        Bundle args = new Bundle();
        args.putString(".messages.MessageService#KEY_MESSAGE_ID", messageId);
        args.putBoolean(".messages.MessageService#KEY_MESSAGE_ID_ENCRYPTED", includeHidden);
        // The organization id is stored only when non-blank, so onCreate leaves organizationId
        // unchanged when the key is absent.
        if (!StringUtils.isBlank(orgId)) {
            args.putString(".messages.MessageService#KEY_ORG_ID_", orgId);
        }
        fragment.setArguments(args);
        return fragment;
    }

    private void launchTaskAction(MessageTask task, OrganizationInfo organizationInfo) {
        Context context = getContext();

        // If we can't get the context, we'll just have to let the user pick again at a later time
        if (context == null) {
            return;
        }

        switch (task.getType()) {
            case 1:
                // With a ticket and ticket scheduling enabled, mid is added only for a non-blank
                // message id, and task only when both ids are non-blank; otherwise mid and task
                // are always added.
                Map<String, String> params = new HashMap<>();
                // If the task has a ticket and ticketed scheduling is enabled
                if (task.getTicketId() != null && SessionState.hasFeatures2017(AuthenticateResponse.Available2017Features.TICKET_SCHEDULING)) {
                    params.put("ticketId", task.getTicketId());
                    // If the message has an ID
                    if (!StringUtils.isBlank(message.getObjectId())) {
                        params.put("mid", message.getObjectId());
                        // If the task has an ID
                        if (!StringUtils.isBlank(task.getObjectId())) {
                            params.put("task", task.getObjectId());
                        }
                    }
                }
                // use token to schedule
                else {
                    params.put("mid", message.getObjectId());
                    params.put("task", task.getObjectId());
                }

                // External organizations with a non-blank id also pass that id as h2g_org_id.
                if (organizationInfo != null &&
                    organizationInfo.isExternal() && !StringUtils.isBlank(organizationInfo.getOrganizationID())) {
                    params.put("h2g_org_id", organizationInfo.getOrganizationID());
                }

                String deepLink = DeepLinkManager.buildDeepLink("epichttp://", DeepLinkFeatureIdentifier.SCHEDULING, params);

                // Success returns at once; any other result breaks out to the error snackbar
                // below.
                WPAPIDeepLinkExecuteResult result = DeepLinkManager.executeDeepLink(context, deepLink);
                if (result == WPAPIDeepLinkExecuteResult.ExecuteSuccess) {
                    return;
                }
                break;
            default:
                // Every non-scheduling type comes here; for an unknown type getTaskRequestCode
                // returns 0, so nothing starts and the error snackbar is shown.
                String type = getQuestionnaireType(task);
                Intent intent = WebMessageTasksActivity.createIntent(getContext(), type, message.getObjectId(), task.getObjectId(), organizationInfo);
                int requestCode = getTaskRequestCode(task);
                if (intent != null && requestCode != 0) {
                    startActivityForResult(intent, requestCode);
                    return;
                }
                break;
        }

        // If we couldn't take any action, it's a good idea to let the user know
        View rootView = getView();
        // The snackbar needs a view to anchor to; without one the failure is not shown.
        if (rootView != null) {
            Snackbar.make(rootView,
                    getString(R.string.wp_generic_servererror),
                    Snackbar.LENGTH_SHORT).show();
        }
    }

    private void renderTasks(Message message)
    {
        // Shows the section, its header and the container before the rows are rebuilt.
        linksView.setVisibility(View.VISIBLE);
        linksView.findViewById(R.id.wp_Messagebody_Tasks_Header).setVisibility(View.VISIBLE);
        tasksContainer.setVisibility(View.VISIBLE);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Removing the old rows first keeps repeated renders from duplicating tasks.
        tasksContainer.removeAllViews();

        List<MessageTask> orderedTasks = new ArrayList<>();
        List<MessageTask> completedTasks = new ArrayList<>();
        List<MessageTask> unavailableTasks = new ArrayList<>();
        List<MessageTask> unfinishedSchedulingTasks = new ArrayList<>();
        List<MessageTask> unfinishedQuestionnaireTasks = new ArrayList<>();
        // Sorts tasks into buckets in one pass, and each bucket keeps the server order. Completion
        // is checked before availability, so a completed task never counts as unavailable.
        for (final MessageTask task : (List<MessageTask>) message.getTasks()) {

            if (task.isCompleted()) {
                completedTasks.add(task);
                continue;
            }

            boolean isAvailable = isTaskAvailable(task);
            int type = task.getType();

            // Tasks the user cannot access and tasks of unknown type -1 both go into the
            // unavailable bucket.
            if (!isAvailable || type == -1) {
                unavailableTasks.add(task);
                continue;
            }

            switch (type) {
                case 1:
                    unfinishedSchedulingTasks.add(task);
                    break;
                default:
                    unfinishedQuestionnaireTasks.add(task);
                    break;
            }
        }

        // Final order is unfinished scheduling, unfinished questionnaires, completed, then
        // unavailable; tasks [completed Q, available S, unavailable Q, available Q] render as S,
        // available Q, completed Q, unavailable Q.
        orderedTasks.addAll(unfinishedSchedulingTasks);
        orderedTasks.addAll(unfinishedQuestionnaireTasks);
        orderedTasks.addAll(completedTasks);
        orderedTasks.addAll(unavailableTasks);

        for (final MessageTask task : orderedTasks) {
            // Availability is computed again for each row and captured with completion and type as
            // finals for the click listener below.
            final boolean isAvailable = isTaskAvailable(task);
            final boolean isCompleted = task.isCompleted();
            final int taskType = task.getType();
            final View taskRow = inflater.inflate(R.layout.wp_msg_task_row, tasksContainer, false);

            TextView taskNameTextView = (TextView) taskRow.findViewById(R.id.wp_MessageTask_Name);
            String taskName = task.getName();

            // An unfinished task the user cannot access shows a type-specific unavailable label in
            // the muted color instead of its real name.
            if (!isAvailable && !isCompleted) {
                int stringId = taskType == 1 ? R.string.wp_messagebody_tasks_unavailable_scheduling :
                        R.string.wp_messagebody_tasks_unavailable_questionnaire;
                taskNameTextView.setText(stringId);
                taskNameTextView.setTextColor(ColorUtil2.getColor(getResources(), R.color.wp_message_task_unavailable));
            } else {
                taskNameTextView.setText(taskName);
            }

            // Completed tasks get the completion icon and no label; available tasks of known type
            // get the schedule or answer label with a themed tint; all others get the unavailable
            // icon.
            int startDrawableResourceId;
            int textResId;
            boolean shouldApplyTint;
            if (isCompleted) {
                startDrawableResourceId = R.drawable.wp_messagetask_complete;
                textResId = 0;
                shouldApplyTint = false;
            } else if (isAvailable && taskType != -1) {
                if (taskType == 1) {
                    startDrawableResourceId = R.drawable.wp_messagetask_appointment;
                    textResId = R.string.wp_message_tasks_schedule;
                } else {
                    startDrawableResourceId = R.drawable.wp_messagetask_questionnaire;
                    textResId = R.string.wp_message_tasks_answer;
                }
                shouldApplyTint = true;
            } else {
                startDrawableResourceId = R.drawable.wp_messagetask_unavailable;
                textResId = 0;
                shouldApplyTint = false;
            }

            // With H2G_ENABLED, an external message organization and no H2G actions, the icon
            // stays untinted; the same three-part test greys the action label and blocks the click
            // below.
            AuthenticateResponse.Available2017Features available2017FeatureType = AuthenticateResponse.Available2017Features.H2G_ENABLED;
            if (SessionState.hasFeatures2017(available2017FeatureType) && message.getOrganization().isExternal() &&
                    !SessionState.hasH2GActions()) {
                shouldApplyTint = false;
            }

            // Set start drawable
            ImageView statusIcon = (ImageView) taskRow.findViewById(R.id.wp_message_task_icon);
            if (shouldApplyTint) {
                // Tinting is applied to a drawable loaded from the context rather than set by
                // resource id.
                Drawable startDrawable = getContext().getDrawable(startDrawableResourceId);
                UiUtil.tintWithThemeColor(getContext(), startDrawable);
                statusIcon.setImageDrawable(startDrawable);
            } else {
                statusIcon.setImageResource(startDrawableResourceId);
            }

            // If text, then show
            if (textResId != 0) {
                TextView taskButton = taskRow.findViewById(R.id.wp_message_task_button_text);
                taskButton.setText(textResId);
                int color;
                // The label is grey in the external case without actions; otherwise the branded
                // tint color is used when a theme exists, and the layout's default color stays
                // when it does not.
                if (SessionState.hasFeatures2017(available2017FeatureType) && message.getOrganization().isExternal() &&
                    !SessionState.hasH2GActions()) {
                    color = ColorUtil2.getColor(getResources(), R.color.wp_DisabledButtonColor);
                    taskButton.setTextColor(color);
                } else {
                    // Use the brand-defined tint color if possible
                    IPETheme theme = ContextProvider.getCurrentTheme();
                    if (theme != null) {
                        color = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);
                        taskButton.setTextColor(color);
                    }
                }

                taskButton.setVisibility(View.VISIBLE);
            }
            tasksContainer.addView(taskRow);

            taskRow.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The external-organization check comes first, so in that case even completed
                    // or available tasks only show the alert naming the organization.
                    if (SessionState.hasFeatures2017(AuthenticateResponse.Available2017Features.H2G_ENABLED) &&
                            message.getOrganization().isExternal() && !SessionState.hasH2GActions()) {
                        AlertDialogs.showMessageText(
                                getContext(),
                                getString(R.string.wp_messagebody_external_task_body, message.getOrganization().getOrganizationName()));
                    } else if (isCompleted) {
                        Snackbar.make(v, R.string.wp_messagebody_tasks_completed, Snackbar.LENGTH_SHORT).show();
                    } else if (isAvailable && taskType != -1) {
                        launchTaskAction(task, message.getOrganization());
                    } else {
                        AlertDialogs.showTitledMessage(getContext(), R.string.wp_messagebody_unavailable_alert_title, R.string.wp_messagebody_tasks_unavailable);
                    }
                }
            });
        }
    }

    @Override
    protected void displayMessage() {
        // The base class displays the message before the task section and read handling run.
        super.displayMessage();

        // With mobile-optimized web available the full task list is rendered; without it only a
        // single link text appears, and only when the message has an incomplete task.
        if (LoginTokenHelper.isMobileOptimizedWebAvailable()) {
            if (!message.getTasks().isEmpty()) {
                renderTasks(message);
            } else {
                hideTasks();
            }
        } else {
            if (message.getHasIncompleteTask()) {
                linksView.setVisibility(View.VISIBLE);
                linkText.setVisibility(View.VISIBLE);
                linkText.setText(R.string.wp_messagebody_hastask);
            } else {
                hideTasks();
            }
        }

        // If the message was unread, refresh the patient's alerts and notify the listener
        if (!wasRead) {
            AlertManager.getInstance().refreshPatient(getContext(), SessionState.getCurrentPatientAccess());
            // The host hears about the first viewing through onMessageReplied, which needs
            // callback to be set while attached.
            callback.onMessageReplied(message);
        }

        // remove message if all tasks are completed
        if (message.getTasks().isEmpty()) {
            // A message with no tasks is never removed here.
            return;
        }
        // Any unfinished task stops the scan: two tasks with one incomplete return early, while
        // two completed tasks reach onMessageDeleted.
        for (MessageTask task : (List<MessageTask>) message.getTasks()) {
            if (!task.isCompleted()) {
                return;
            }
        }

        callback.onMessageDeleted(message);
    }

    /**
     * Handles when the message has finished displaying
     */
    @Override
    protected void onMessageDisplayed()
    {
        Message displayMessage = this.message;
        // For external organizations under H2G_ENABLED, a reply needs both H2G actions and
        // getCanBeReplied; elsewhere getCanBeReplied alone decides.
        if (SessionState.hasFeatures2017(AuthenticateResponse.Available2017Features.H2G_ENABLED) &&
                displayMessage.getOrganization().isExternal()) {
            if (SessionState.hasH2GActions() && displayMessage.getCanBeReplied()) {
                showReplyAction(displayMessage);
            } else {
                showReplyUnavailable(displayMessage);
            }
        } else if (displayMessage.getCanBeReplied()) {
            showReplyAction(displayMessage);
        } else {
            showReplyUnavailable(displayMessage);
        }
    }

    /**
     * Handle when the delete message menu item is clicked by deleting the message from the inbox.
     *
     * @param message The message to delete.
     */
    @Override
    protected void onDeleteMessage(Message message)
    {
        MessageService.confirmDelete(getContext(), message, MessageService.MessageFolder.INBOX, new MessageService.DeleteMessageCallback()
        {
            @Override
            public void onError(ServerResponse e)
            {
            }

            @Override
            public void onDeleted(String message)
            {
                // Once detached (no callback), nothing more is done after the delete.
                if (callback == null)
                {
                    return;
                }
                // Return to the previous page if possible because the current message just got deleted
                if (getFragmentManager().getBackStackEntryCount() == 0)
                {
                    // Nothing to go back to, so close the activity
                    if (getActivity() != null)
                    {
                        getActivity().finish();
                    }
                }
                else
                {
                    // With a back stack entry, the host is told about the removed inbox message
                    // before the stack is popped.
                    callback.onMessageAction(MessageBodyFragment.this.message, MessageService.MessageFolder.INBOX);
                    getFragmentManager().popBackStack();
                }
            }
        });
    }

    protected void showReplyUnavailable(Message message)
    {
        if (replyButton == null)
        {
            return;
        }

        // The button is hidden at once; the explanation follows after the delay.
        replyButton.setVisibility(View.GONE);

        // The view is captured now and used later in the delayed runnable.
        final View view = getView();
        if (view != null)
        {
            // Show why the message can't be replied to after a short delay
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // The reason text is computed when the runnable fires 500 ms later;
                    // LENGTH_INDEFINITE keeps the snackbar until it is dismissed or replaced.
                    Snackbar.make(view, getCannotReplyMessage(message), Snackbar.LENGTH_INDEFINITE).show();
                }
            }, 500);
        }
    }

    /********************
     * Lifecycle methods
     ********************/

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // A host that does not implement MessageActionListener fails at attach time with
        // IllegalArgumentException.
        if (!(context instanceof MessageActionListener))
        {
            throw new IllegalArgumentException(context.toString() + " must implement " + MessageActionListener.class.getName());
        }

        callback = (MessageActionListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // This fragment always uses the inbox folder, whatever the arguments hold.
        folder = MessageService.MessageFolder.INBOX;

        Bundle args = getArguments();
        // Reads the keys written by newInstanceFromId; a fragment from newInstanceFromMessage gets
        // a null id and a false includeHidden here.
        if (args != null)
        {
            messageId = args.getString(".messages.MessageService#KEY_MESSAGE_ID");
            includeHidden = args.getBoolean(".messages.MessageService#KEY_MESSAGE_ID_ENCRYPTED");

            if (args.containsKey(".messages.MessageService#KEY_ORG_ID_")) {
                organizationId = args.getString(".messages.MessageService#KEY_ORG_ID_");
            }
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        callback = null;
    }

    @Override
    protected void onPostLoginActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Codes 1 and 2 come from the task activities started in launchTaskAction, and code 3
        // comes from startComposeReply.
        switch (requestCode)
        {
            case 2:
            case 1:
                // After a task finishes, the reply button and content are hidden while loadMessage
                // runs again, so the task states are refreshed.
                if (resultCode == Activity.RESULT_OK)
                {
                    if (replyButton != null)
                    {
                        replyButton.setVisibility(View.INVISIBLE);
                    }
                    scrollView.setVisibility(View.INVISIBLE);
                    loadMessage();
                }
                break;
            case 3:
                // A cancelled compose that carries the disable flag marks the message as not
                // repliable and shows the reason.
                if (resultCode == Activity.RESULT_CANCELED && data != null
                        && data.getBooleanExtra("epic.mychart.android.library.messages.MessageFragment#ExtraShouldDisableReply", false))
                {
                    // disable reply button
                    Message tempMessage = message;
                    // This changes the shared message object itself, not a copy.
                    tempMessage.setCanBeReplied(false);
                    showReplyUnavailable(tempMessage);
                }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // These lookups use the rootView field rather than the view parameter.
        linksView = rootView.findViewById(R.id.MessageBody_Links);
        linkText = (TextView) rootView.findViewById(R.id.MessageBody_LinkText);
        tasksContainer = (LinearLayout) rootView.findViewById(R.id.wp_Messagebody_Tasks_Container);

        // Keep track of whether this has been read before hand.
        if (message != null) {
            // If message is still null here, wasRead stays false and displayMessage treats the
            // message as unread.
            wasRead = message.isRead();
        }
    }
}
