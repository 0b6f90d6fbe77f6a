/*
 * Hosts the messages screens in one fragment container. onInitialize either opens a single message
 * directly, when an id arrives through URL query parameters or intent extras, or installs a fresh
 * MessagesTabbarFragment list and can ask it to start a question. From the list, showMessageDetail
 * adds a detail fragment over the hidden list with a shared-element transition and a back-stack
 * entry. Callbacks from the fragments and from MessageService are passed on to the list fragment
 * held in listFragment. The window title follows the selected folder, but only while messaging is
 * available.
 */
package epic.mychart.android.library.messages;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.transition.Fade;
import android.transition.Slide;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.AppBarLayout;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;

/**
 * Displays patient messages.
 */
public class MessagesActivity extends TitledMyChartActivity implements MessageFragment.MessageActionListener, MessagesTabbarFragment.FolderSelectionListener, MessageService.MessageOpenListener {

    public static String messageIdExtra = "messageid";
    public static String isEncryptedExtra = "isencrypted";
    public static String askQuestionExtra = "ASK_QUESTION";
    private MessageFragment messageFragment;
    private MessagesTabbarFragment listFragment;
    private FrameLayout messageContainer;

    public static Intent addAskQuestionExtra(Intent i) {
        i.putExtra(askQuestionExtra, true);
        return i;
    }

    /**
     * Writes the same two keys that onInitialize falls back to when no query parameter supplied a
     * message id.
     */
    public static Intent addMessageIdExtras(Intent i, String messageId, boolean isEncrypted)
    {
        i.putExtra(".messages.MessageService#KEY_MESSAGE_ID", messageId);
        i.putExtra(".messages.MessageService#KEY_MESSAGE_ID_ENCRYPTED", isEncrypted);
        return i;
    }

    /**
     * Returns null when the activity opened a single message directly, since listFragment is only
     * assigned in onInitialize's list branch.
     */
    static MessagesTabbarFragment getListFragment(MessagesActivity activity)
    {
        return activity.listFragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.wp_msg_main_activity;
    }

    /**
     * Nothing is retained across configuration changes, and onRetainedState reports that no
     * retained state was applied.
     */
    @Override
    protected Object getRetainedState() {
        return null;
    }

    @Override
    protected boolean onRetainedState(Object state) {
        return false;
    }

    @Override
    protected void onInitialize(){
        messageContainer =  (FrameLayout) findViewById(R.id.wp_message_fragment_container);
        // Inbox title when messaging is available, otherwise the messages-list feature name.
        if (MessageService.isMessagingAvailable()) {
            setTitle(R.string.wp_messages_tabbar_inbox_title);
        }
        else {
            setTitle(BaseFeatureType.MESSAGES_LIST.getName(this));
        }

        String messageId = null;
        boolean isEncrypted = false;
        String orgId = null;

        Intent intent = getIntent();
        // Query parameter names are compared case-insensitively and later matches overwrite
        // earlier ones. An "emid" sets isEncrypted and nothing resets it: mid=A then emid=B gives
        // B encrypted, while emid=B then mid=A gives A, still marked encrypted.
        if (intent.hasExtra("queryparameters"))
        {
            ArrayList<Parameter> queryParameters = intent.getParcelableArrayListExtra("queryparameters");
            for (Parameter parameter : queryParameters)
            {
                if (parameter.getName().equalsIgnoreCase("mid"))
                    messageId = parameter.getValue();
                if (parameter.getName().equalsIgnoreCase("emid"))
                {
                    messageId = parameter.getValue();
                    isEncrypted = true;
                }
                if (parameter.getName().equalsIgnoreCase("h2g_org_id"))
                {
                    orgId = parameter.getValue();
                }
            }
        }
        // Extras are read only when no query parameter supplied an id; orgId comes only from the
        // query parameters.
        if (messageId == null) {
            messageId = intent.getStringExtra(".messages.MessageService#KEY_MESSAGE_ID");
            isEncrypted = intent.getBooleanExtra(".messages.MessageService#KEY_MESSAGE_ID_ENCRYPTED",false);
        }
        if(messageId != null){
            showMessageById(messageId, isEncrypted, orgId);
        }
        else {
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            // Any fragment already in the container, such as one restored after recreation, is
            // removed so that only the new list fragment remains.
            Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.wp_message_fragment_container);
            boolean hasCurrentFragmentHandled = false;

            if (currentFragment != null) {
                trans.remove(currentFragment);
                if (currentFragment instanceof MessagesTabbarFragment) {
                    MessagesTabbarFragment inboxFragment = (MessagesTabbarFragment) currentFragment;
                    hasCurrentFragmentHandled = inboxFragment.hasHandledArguments();
                }
            }

            listFragment = new MessagesTabbarFragment();

            // The ask-question argument is passed only when the extra is true and the replaced
            // list fragment had not already reported handling its arguments, so a recreated
            // activity does not pass the request on again.
            if (intent.hasExtra(askQuestionExtra)) {
                if (intent.getBooleanExtra(askQuestionExtra, false) && !hasCurrentFragmentHandled) {
                    Bundle args = new Bundle();
                    args.putBoolean(askQuestionExtra, true);
                    listFragment.setArguments(args);
                }
            }

            // A newly constructed fragment is not yet added, so this add always runs here.
            if (!listFragment.isAdded()) {
                trans.add(R.id.wp_message_fragment_container, listFragment);
            }
            trans.show(listFragment);
            trans.commit();
        }
    }

    @Override
    protected void onContentReady() {

    }

    @Override
    protected void onNoContent() {

    }

    @Override
    protected boolean isContentReady() {
        return true;
    }

    @Override
    public boolean isRemoteOrganizationSupported() {
        return true;
    }

    @Override
    protected boolean hasRequiredData() {
        return true;
    }

    @Override
    protected void onSaveContent(Bundle outState) {

    }

    @Override
    protected void onRestoreContent(Bundle svedSate) {

    }

    @Override
    protected void onActivityResultHandled(int requestCode, int resultCode, Intent data) {
        super.onActivityResultHandled(requestCode, resultCode, data);
        // Forwarded only for request code 733 with RESULT_OK and a non-null data URI, and only
        // when showMessageDetail has already created a detail fragment.
        if (requestCode == 733) {
            if (resultCode == RESULT_OK) {
                Uri fileUri = data != null ? data.getData() : null;
                if (fileUri != null && messageFragment != null) {
                    messageFragment.downloadAttachment(fileUri);
                }
            }
        }
    }

    /**
     * Adds the body fragment on top of whatever is in the container, without a back-stack entry
     * and without hiding anything.
     */
    public void showMessageById(String messageId, boolean isEncrypted, String orgId){
        MessageBodyFragment fragment = MessageBodyFragment.newInstanceFromId(messageId, isEncrypted, orgId);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.wp_message_fragment_container, fragment);
        transaction.show(fragment);

        transaction.commit();
    }

    /**
     * Requires listFragment to be set, because it is hidden and given a reenter fade. SENT
     * messages open SentMessageFragment; any other folder opens MessageBodyFragment.
     */
    public void showMessageDetail(MessageService.MessageFolder messageFolder, Message message, View transitionView) {
        if (messageFolder == MessageService.MessageFolder.SENT) {
            if (MessageService.isMessagingAvailable()) {
                setTitle(R.string.wp_messages_tabbar_sent_title);
            }
            messageFragment = SentMessageFragment.newInstance(message);
        }
        else {
            if (MessageService.isMessagingAvailable()) {
                setTitle(R.string.wp_messages_tabbar_inbox_title);
            }
            messageFragment = MessageBodyFragment.newInstanceFromMessage(message);
        }

        // The detail slides in; on return, the shared element animates with
        // MessageDetailsTransition while the list fades back in over 250 ms.
        messageFragment.setEnterTransition(new Slide());
        messageFragment.setSharedElementReturnTransition(new MessageDetailsTransition());

        listFragment.setReenterTransition(new Fade().setDuration(250));

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // transitionView is paired with the name "messageanimation" in the detail fragment. The
        // back-stack entry lets Back pop the detail and show the list again.
        transaction.add(R.id.wp_message_fragment_container, messageFragment)
                .addSharedElement(transitionView, "messageanimation")
                .hide(listFragment)
                .show(messageFragment)
                .addToBackStack("");

        transaction.commit();
    }

    @Override
    public void onMessageAction(Message message, MessageService.MessageFolder messageFolder) {
        MessagesTabbarFragment fragment = this.listFragment;
        if (fragment != null) {
            fragment.addMessage(message, messageFolder);
        }
    }

    /**
     * MessageService asks the user to confirm the deletion. On error the row is refreshed through
     * the list fragment with the same view holder; on success the message and folder go to
     * onMessageAction.
     */
    @Override
    public void onMessageSelected(final Message message, final MessageService.MessageFolder messageFolder, final MessageViewHolder viewHolder) {
        MessageService.confirmDelete(this, message, messageFolder, new MessageService.DeleteMessageCallback() {
            @Override
            public void onError(ServerResponse error) {
                if (getListFragment(MessagesActivity.this) != null) {
                    getListFragment(MessagesActivity.this).updateMessage(message, messageFolder, viewHolder);
                }
            }

            @Override
            public void onDeleted(String error) {
                onMessageAction(message, messageFolder);
            }
        });
    }

    @Override
    public void onMessageReplied(Message message) {
        MessagesTabbarFragment fragment = this.listFragment;
        if (fragment != null) {
            fragment.deleteMessage(message);
        }
    }

    @Override
    public void onMessageDeleted(Message message) {
        MessagesTabbarFragment fragment = this.listFragment;
        if (fragment != null) {
            fragment.notifyMessageChanged(message);
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset)
    {
        // The bottom margin is the app bar's height plus verticalOffset, which runs from 0 down to
        // minus the scroll range. Example: a height of 168 and an offset of -56 give a margin of
        // 112; fully collapsed with a 168 range it is 0.
        super.onOffsetChanged(appBarLayout,verticalOffset);
        if (messageContainer != null && appBarLayout != null)
        {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) messageContainer.getLayoutParams();
            lp.setMargins(0,0,0,appBarLayout.getMeasuredHeight() + verticalOffset);
            messageContainer.requestLayout();
        }
    }

    @Override
    public void onFolderChanged(MessageService.MessageFolder messageFolder) {
        // Without messaging, the title stays as onInitialize set it.
        if (!MessageService.isMessagingAvailable()) {
            return;
        }
        if (messageFolder == MessageService.MessageFolder.SENT) {
            setTitle(R.string.wp_messages_tabbar_sent_title);
        }
        else {
            setTitle(R.string.wp_messages_tabbar_inbox_title);
        }
    }
}
