package epic.mychart.android.library.messages;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.BottomNavigationView;
import com.brivitra.patientengagement.core.ui.INavigationItemClickListener;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.alerts.AlertType;
import epic.mychart.android.library.alerts.models.BaseAlert;
import epic.mychart.android.library.fragments.HostedFragment;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.utilities.SessionState;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment to contain a MessageListFragment along with a tab bar navigation at the bottom with inbox and
 * sent folders
 */
public class MessagesTabbarFragment extends HostedFragment implements INavigationItemClickListener {
    /**
     * Saved-state key under which argumentsHandled survives recreation, so the ask-question flow
     * is not started a second time.
     */
    private static String SHOWED_ASKED_QUESTION_KEY = "SHOWED_ASKED_QUESTION";
    private FolderSelectionListener folderListener;
    private int unreadCount;
    private MessageListFragment inboxFragment;
    private MessageListFragment sentFragment;
    private MessageListFragment noListFragment;
    private BottomNavigationView tabBar;
    private MessageService.MessageFolder currentFolder;
    private View bottomNavLayout;

    //Flag to make sure arguments are only handled once
    private boolean argumentsHandled = false;

    //Notified when the selected folder changes
    public interface FolderSelectionListener {
        void onFolderChanged(MessageService.MessageFolder folder);
    }

    /**
     * Handles the arguments passed into the fragment.
     *
     * @param arguments      The arguments bundle of the fragment
     * @param listFragLoaded The MessageListFragment that handles the arguments
     */
    private void handleArguments(Bundle arguments, MessageListFragment listFragLoaded) {
        // Only a bundle that carries the ask-question key can start composing. A null bundle or a
        // missing key marks the arguments handled at once, so later resumes skip this.
        if (arguments != null && arguments.containsKey(MessagesActivity.askQuestionExtra) && !argumentsHandled) {
            // A key set to false leaves argumentsHandled false, so the check runs again on the
            // next resume.
            if (arguments.getBoolean(MessagesActivity.askQuestionExtra, false) && !argumentsHandled) {
                listFragLoaded.startComposeFlow(getContext());
                argumentsHandled = true;
            }
        } else {
            argumentsHandled = true;
        }
    }

    /**
     * Show the specified message folder
     *
     * @param folder Enum representing inbox or sent folder
     */
    private void showFolder(MessageService.MessageFolder folder) {
        // Re-selecting the shown folder does nothing, so no transaction is committed.
        if (currentFolder != folder) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            if (folder == MessageService.MessageFolder.INBOX) {
                // Shows one list and hides the other in the same transaction, so both are never
                // visible together. Any other folder value changes nothing on screen but is still
                // recorded below.
                transaction.show(inboxFragment)
                        .hide(sentFragment)
                        .commit();
            } else if (folder == MessageService.MessageFolder.SENT) {
                transaction.show(sentFragment)
                        .hide(inboxFragment)
                        .commit();
            }
            currentFolder = folder;
        }
    }

    /**
     * Update the unread message count on the bottom navigation tabbar
     */
    private void updateUnreadCount() {
        // The count is rebuilt from scratch out of the alerts for the current patient. Only
        // NEW_MESSAGE alerts add to it, for example two such alerts with counts 3 and 1 give 4.
        List<BaseAlert> alerts = AlertManager.getInstance().getAlerts(SessionState.getCurrentPatientAccess());
        unreadCount = 0;
        for (BaseAlert alert : alerts)
            if (alert.getAlertType().equals(AlertType.NEW_MESSAGE))
                unreadCount += alert.getCount();
        // The INBOX folder value doubles as the tab bar item id, the same id used when the items
        // are built in onViewCreated.
        tabBar.setItemCount(MessageService.MessageFolder.INBOX.getValue(), unreadCount);
    }

    /**
     * Passes the message to the list of the given folder
     *
     * @param message Message to be passed to the list
     * @param folder  The folder where the message is displayed (inbox/sent)
     */
    public void addMessage(Message message, MessageService.MessageFolder folder) {
        // Each list may be null when the account lacks that folder, so it is only touched when it
        // exists.
        if (folder == MessageService.MessageFolder.INBOX && inboxFragment != null) {
            inboxFragment.removeMessage(message);
        }
        if (folder == MessageService.MessageFolder.SENT && sentFragment != null) {
            sentFragment.removeMessage(message);
        }
    }

    /**
     * @return true if the fragment arguments were already handled, false otherwise
     */
    public boolean hasHandledArguments() {
        return argumentsHandled;
    }

    /**
     * Passes the message and its view holder to the list of the given folder.
     *
     * @param message  Message to be updated with.
     * @param folder   Folder to update the message in.
     * @param holder View holder
     */
    public void updateMessage(Message message, MessageService.MessageFolder folder, MessageViewHolder holder) {
        if (folder == MessageService.MessageFolder.INBOX && inboxFragment != null) {
            inboxFragment.onMessageDeleted(message, holder);
        }
        if (folder == MessageService.MessageFolder.SENT && sentFragment != null) {
            sentFragment.onMessageDeleted(message, holder);
        }
    }

    /**
     * Marks the message read in the inbox list and lowers the unread count
     *
     * @param message Message to be marked read
     */
    public void deleteMessage(Message message) {
        if (inboxFragment != null) {
            inboxFragment.markMessageRead(message);
            // Lowers the cached count by one without re-reading the alerts. Repeated calls can
            // push the count below zero.
            tabBar.setItemCount(MessageService.MessageFolder.INBOX.getValue(), --unreadCount);
        }
    }

    /**
     * Set message to unread in the inbox list
     *
     * @param message Message to be changed to unread
     */
    public void notifyMessageChanged(Message message) {
        if (inboxFragment != null) {
            inboxFragment.markMessageUnread(message);
        }
    }

    //region INavigationItemClickListener implementation
    @Override
    public void onNavigationItemClick(int id) {
        // An id that maps to neither folder changes nothing on screen, but the listener is still
        // told about it.
        MessageService.MessageFolder newFolder = MessageService.MessageFolder.getEnum(id);
        if (newFolder == MessageService.MessageFolder.INBOX) {
            showFolder(MessageService.MessageFolder.INBOX);
        } else
        if (newFolder == MessageService.MessageFolder.SENT) {
            showFolder(MessageService.MessageFolder.SENT);
        }
        //notify listener that folder changed
        folderListener.onFolderChanged(newFolder);
    }
    //endregion

    //region Fragment methods
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement FolderSelectionListener, or attaching fails fast with
        // IllegalArgumentException.
        if (!(context instanceof FolderSelectionListener))
            throw new IllegalArgumentException(context.toString() + " must implement " + FolderSelectionListener.class.getName());
        folderListener = (FolderSelectionListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment take part in the options menu of its host.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_msg_tabbar_fragment, container, false);
        final View rootLayout = view.findViewById(R.id.wp_message_layout_root);

        IPETheme theme = ContextProvider.getCurrentTheme();
        // The themed background is applied only when a theme is available; otherwise the layout
        // default stays.
        if (theme != null)
            rootLayout.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));

        tabBar = (BottomNavigationView) view.findViewById(R.id.wp_messages_navigation);
        bottomNavLayout = view.findViewById(R.id.wp_messages_bottom_navigation_layout);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the fragment drops its reference to the activity.
        folderListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Arguments go to the first list that exists, checked in the order inbox, sent, no-list.
        if (inboxFragment != null) {
            handleArguments(getArguments(), inboxFragment);
        } else if (sentFragment != null) {
            handleArguments(getArguments(), sentFragment);
        } else if (noListFragment != null) {
            handleArguments(getArguments(), noListFragment);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the handled flag so onViewCreated can restore it after the fragment is recreated.
        outState.putBoolean(SHOWED_ASKED_QUESTION_KEY, argumentsHandled);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The inbox list is created only when the current account is allowed INBOX.
        if (SessionState.isCurrentAccount("INBOX")) {
            inboxFragment = MessageListFragment.newInstance(MessageService.MessageFolder.INBOX);
            getChildFragmentManager().beginTransaction()
                    .add(R.id.wp_msg_list_container, inboxFragment)
                    .commit();
        }

        // The sent list needs both the sent-messages feature and OUTBOX access on the account.
        if (SessionState.hasFeatures2018(AuthenticateResponse.Available2018Features.SENT_MESSAGES) && SessionState.isCurrentAccount("OUTBOX")) {
            sentFragment = MessageListFragment.newInstance(MessageService.MessageFolder.SENT);
            getChildFragmentManager().beginTransaction()
                    .add(R.id.wp_msg_list_container, sentFragment)
                    .commit();
        }

        // The flag is restored only from a saved bundle that holds true; a first launch starts
        // from false.
        argumentsHandled = savedInstanceState != null && savedInstanceState.containsKey(SHOWED_ASKED_QUESTION_KEY) && savedInstanceState.getBoolean(SHOWED_ASKED_QUESTION_KEY);

        //If both inbox and sent fragments exist then show both (defaults to inbox)
        if (inboxFragment != null && sentFragment != null) {
            //show inbox fragment and hide sent fragment at start up
            showFolder(MessageService.MessageFolder.INBOX);

            // The tab bar is wired up only when both lists exist. With a single list it stays
            // hidden and is never set up.
            tabBar.setListener(this);
            List<BottomNavigationView.NavigationItem> list = new ArrayList<>();
            // The last argument of each item is its starting badge count of 0. updateUnreadCount
            // then sets the real inbox value.
            list.add(new BottomNavigationView.NavigationItem(MessageService.MessageFolder.INBOX.getValue(), getContext().getDrawable(R.drawable.wp_inbox_messages), getString(R.string.wp_messages_tabbar_inbox_title), 0));
            list.add(new BottomNavigationView.NavigationItem(MessageService.MessageFolder.SENT.getValue(), getContext().getDrawable(R.drawable.wp_sent_messages), getString(R.string.wp_messages_tabbar_sent_title), 0));

            // Unlike the background above, this call assumes a current theme is present.
            tabBar.setItems(list, MessageService.MessageFolder.INBOX.getValue(), ContextProvider.getCurrentTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
            updateUnreadCount();
        }
        //If only one fragment exists then show and hide the bottom tabbar
        else if (inboxFragment != null) {
            getChildFragmentManager().beginTransaction()
                    .show(inboxFragment)
                    .commit();
            // With one list there is nothing to switch between, so the bottom bar is removed from
            // the layout.
            bottomNavLayout.setVisibility(View.GONE);
        } else if (sentFragment != null) {
            getChildFragmentManager().beginTransaction()
                    .show(sentFragment)
                    .commit();
            bottomNavLayout.setVisibility(View.GONE);
        } else if (MessageListFragment.canComposeMessages()) {
            noListFragment = MessageListFragment.newInstance(MessageService.MessageFolder.NO_LIST);
            getChildFragmentManager().beginTransaction()
                    .add(R.id.wp_msg_list_container, noListFragment)
                    .show(noListFragment)
                    .commit();
            bottomNavLayout.setVisibility(View.GONE);
        } else {
            //If user had no access to message list and can't compose messages then the activity should not open
            getActivity().finish();
        }
    }
    //endregion
}
