package epic.mychart.android.library.messages;

import epic.mychart.android.library.sharedmodel.IncrementalLoadingTracker;
import epic.mychart.android.library.R;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.BottomButton;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.community.CommunityStatusManager;
import epic.mychart.android.library.community.OrganizationPickerFragment;
import epic.mychart.android.library.customviews.GrowableRecyclerView;
import epic.mychart.android.library.dialogs.AlertDialogs;
import epic.mychart.android.library.fragments.HostedFragment;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.sharedcontrol.CommunityDataSourceDialogFragment;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.ActivityUtil;
import epic.mychart.android.library.utilities.Session;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Fragment that shows the list of messages of one message folder.
 */
public class MessageListFragment extends HostedFragment {
    private final List<Message> messages       = new ArrayList<>();
    private final List<IncrementalLoadingTracker> organizationIds = new ArrayList<>();
    /**
     * This captures positionInfo and hasMore while they are still null and false. Later changes
     * reach the model only through setLabel, setExtras and setHasMore in handleLoadedPage.
     */
    private final ResultPage listModel = new ResultPage(messages, this.positionInfo, this.hasMore, organizationIds);
    private final List<OrganizationInfo> organizations = new ArrayList<>();
    private GrowableRecyclerView recyclerView;
    private LinearLayout errorBannerContainer;
    private TextView errorBannerText;
    private MessageListAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private View loadingView;
    private View communityLoadingView;
    private BottomButton newMessageButton;
    private TextView emptyView;
    private boolean loading, hasMore;
    private String positionInfo;
    private MessageService.MessageFolder folder;
    private AlertDialog alertDialog;
    /**
     * BroadcastReceiver registered to receive ACTION_USER_SENT_MESSAGE broadcast
     */
    private final BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshMessages();
        }
    };

    /**
     * Flag indicating whether compose a message option is available
     *
     * @return True if compose a message option is available, and false otherwise
     */
    public static boolean canComposeMessages() {
        boolean customerServiceFeatureIsEnabled =
                BaseFeatureType.GET_CUSTOMER_SERVICE.isFeatureEnabled();
        boolean medicalAdviceMessagingIsEnabled =
                Session.isCurrentAccount("MEDICALADVICE");
        return medicalAdviceMessagingIsEnabled || customerServiceFeatureIsEnabled;
    }

    /**
     * Indicates whether the message list is empty
     *
     * @return True if the message list is empty, and false otherwise
     */
    private boolean isMessageListEmpty() {
        // A list holding only the trailing null placeholder still counts as empty.
        return messages.isEmpty() ||
                (messages.size() == 1 && messages.get(0) == null);
    }

    /**
     * Reads the message folder argument from the provided bundle, and registers a ACTION_USER_SENT_MESSAGE broadcast
     * listener for the sent folder
     *
     * @param arguments The fragment arguments.
     */
    private void readFolderArgument(Bundle arguments) {
        // If the folder argument is missing, the folder defaults to INBOX.
        folder = MessageService.MessageFolder.getEnum(arguments.getInt(".messages.MessageService#KEY_MESSAGE_FOLDER", MessageService.MessageFolder.INBOX.getValue()));
        // Only the SENT folder listens for sent-message broadcasts, so it reloads after a compose.
        // onDestroy unregisters only for SENT to match.
        if (folder == MessageService.MessageFolder.SENT) {
            Optional.ofNullable(getContext())
                    .ifPresent(context ->
                            BroadcastManager.registerReceiver(context, syncReceiver,
                                    "epic.mychart.android.library.broadcast.ComposeActivity#ACTION_USER_SENT_MESSAGE")
                    );
        }
    }

    /**
     * Triggered when `wp_message_new` is clicked.
     *
     * @param v The view that was clicked.
     */
    private void onNewMessageClicked(View v) {
        startComposeFlow(getContext());
    }

    /**
     * Unregisters the ACTION_USER_SENT_MESSAGE broadcast listener for the message list
     *
     * @param context The context the receiver was registered with
     */
    private void registerSentReceiver(Context context) {
        BroadcastManager.unregisterReceiver(context, syncReceiver);
    }

    /**
     * Triggered when `wp_msg_h2g_error_banner_container` is clicked.
     *
     * @param v The view that was clicked.
     */
    private void onOrganizationErrorClicked(View v) {
        String title = getString(R.string.wp_community_msg_popup_title);
        CommunityDataSourceDialogFragment.newInstance(organizations, title)
                .show(getActivity().getSupportFragmentManager(), "OrganizationInfoPopup");
    }

    /**
     * The function called on the message type selection dialog for starting a compose message flow.
     * If medical advice is selected, the fragment will begin a compose flow for medical advice messages
     * If customer service is selected, the fragment will begin a compose flow for customer service messages
     *
     * @param context The application context of the app
     * @param dialog  The message type selection dialog
     * @param which   The selected message type
     */
    private void onComposeTypeSelected(Context context, DialogInterface dialog, int which) {
        switch (which) {
            // Positions 0 and 1 follow the order of the options array in showMessageTypeDialog:
            // medical advice first, then customer service.
            case 0:
                // medical advice was selected. If the user has H2G actions, open organization picker to start a medical advice
                // message compose flow. Otherwise, start a medical advice message compose flow directly.
                if (Session.hasH2GActions())
                    openOrganizationPicker();
                else
                    startActivity(ComposeActivity.createIntentForType(context, Message.MessageType.kMessageTypeMedicalAdvice));
                break;
            case 1:
                // customer service was selected, start a customer service message compose flow.
                startActivity(ComposeActivity.createIntentForType(context, Message.MessageType.kMessageTypeCustomerService));
        }
    }

    /**
     * The function called on the message type selection dialog for canceling a compose message flow.
     * The fragment will cancel the compose message flow if the user clicks cancel button on the dialog
     *
     * @param dialog The message type selection dialog
     * @param which  The selected message type
     */
    private void onCancelTypeDialog(DialogInterface dialog, int which) {
        alertDialog.cancel();
    }

    //region Data Fetching
    private void loadMoreMessages() {
        // The loading flag prevents overlapping page requests from scrolling and from the
        // recursive calls below.
        if (loading) return;
        loading = true;
        MessageService.getMessageList(positionInfo, organizationIds, folder, new MessageService.MessageListCallback() {
            @Override
            public void onMessageListLoaded(epic.mychart.android.library.customobjects.ServerList response, List organizationStatuses, List organizationStatusBars) {
                //remove the null, if any
                if (messages.get(messages.size() - 1) == null) {
                    messages.remove(messages.size() - 1);
                }
                // update the organization status list.
                organizations.clear();
                // if the organization is empty, keep it as empty list.
                if (organizationStatusBars != null && !organizationStatusBars.isEmpty())
                    organizations.addAll(organizationStatusBars);
                handleLoadedPage(response, organizationStatuses);
                if (canLoadMore()) {
                    // Pages keep chaining until the server reports no more or 25 entries are
                    // loaded. The count includes any placeholder null.
                    loadMoreMessages();
                }
            }

            @Override
            public void onError(epic.mychart.android.library.customobjects.ServerResponse error) {
                ActivityUtil.showLoadError(recyclerView);
                loading = false;
            }
        });
    }

    private boolean canLoadMore() {
        // The 25 limit is checked only for automatic chaining. Scrolling through onLoadMore can
        // still fetch beyond it.
        return (hasMore && messages.size() < 25);
    }
    //endregion

    public static MessageListFragment newInstance(MessageService.MessageFolder folder) {
        MessageListFragment fragment = new MessageListFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(".messages.MessageService#KEY_MESSAGE_FOLDER", folder.getValue());
        fragment.setArguments(arguments);
        return fragment;
    }

    private void handleLoadedPage(epic.mychart.android.library.customobjects.ServerList response, List organizationStatuses) {
        ArrayList<Message> responses = (ArrayList<Message>) response.getItems();
        for (Message message : responses) {
            message.setMessageFolder(folder);
        }
        // Add all the loaded messages to the list
        messages.addAll(response.getItems());

        if (Session.hasFeatures2017(AuthenticateResponse.Available2017Features.H2G_ENABLED)) {
            // If the user has the h2g feature, update the organization list
            organizationIds.clear();
            // In H2G mode, paging is driven by the organization status list sent back on the next
            // request, not by positionInfo.
            organizationIds.addAll(organizationStatuses);
            listModel.setExtras(organizationIds);
            hasMore = Boolean.parseBoolean((String) response.getProperties().get(".messages.MessageService#KEY_LOAD_MORE_FOR_ALL_ORGS"));
        } else {
            // If the user doesn't have the h2g feature, update the position info
            positionInfo = (String) response.getProperties().get("PositionInfo");
            listModel.setLabel(positionInfo);
            // The server sends a string. A missing or non-"true" value yields false, and paging
            // stops.
            hasMore = Boolean.parseBoolean((String) response.getProperties().get("LoadMore"));
        }
        listModel.setHasMore(hasMore);

        // If there is more data to be loaded, or medical advice messaging is available, add a null placeholder at the end
        if (hasMore || Session.isCurrentAccount("MEDICALADVICE")) {
            // The null entry marks the end of the list for the adapter; it is removed before the
            // next page is appended.
            messages.add(null);
        }
        //Update the UI to show the loaded message list
        adapter.notifyDataSetChanged();
        // Loading is cleared before updateViewState, so a scroll triggered by the new layout can
        // request the next page.
        loading = false;
        updateViewState();
    }

    /**
     * Shows the organization error banner if there are organizations to report.
     */
    private void showOrganizationError() {
        if (organizations.isEmpty())
            return;
        errorBannerContainer.setVisibility(View.VISIBLE);
        errorBannerText.setText(getString(R.string.wp_community_msg_error));

        // The listener is set again each time; this replaces the earlier one rather than stacking.
        errorBannerContainer.setOnClickListener(this::onOrganizationErrorClicked);
        // Check if it is right to left language and update the banner rendering correspondingly.
        if (getResources().getBoolean(R.bool.wp_is_right_to_left)) {
            errorBannerText.setGravity(Gravity.END);
            errorBannerText.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        }

    }

    private void setupRecyclerView() {
        adapter = new MessageListAdapter(getContext(), listModel, folder, new MessageService.MessageMenuListener() {
            @Override
            public void onMessageClick(Message selectedMessage, View view) {
                FragmentActivity activity = getActivity();
                // Clicks on entries no longer in the list, such as removed or refreshed-away
                // messages, are ignored.
                if (activity instanceof MessagesActivity && messages.indexOf(selectedMessage) >= 0) {
                    ((MessagesActivity) activity).showMessageDetail(folder, selectedMessage, view);
                }
            }

            @Override
            public void onMessageAction(Message selectedMessage, MessageViewHolder cell) {
                FragmentActivity activity = getActivity();
                if (activity instanceof MessageService.MessageOpenListener && messages.indexOf(selectedMessage) >= 0) {
                    ((MessageService.MessageOpenListener) activity).onMessageSelected(selectedMessage, folder, cell);
                }
            }
        });
        recyclerView.setAdapter(adapter);

        recyclerView.setLoadMoreListener(new GrowableRecyclerView.LoadMoreListener() {
            @Override
            public void onScrolledFromTop() {
                // Pull-to-refresh is allowed only while the list is scrolled to the top, so it
                // does not clash with scrolling.
                refreshLayout.setEnabled(false);
            }

            @Override
            public void onLoadMore() {
                loadMoreMessages();
            }

            @Override
            public void onScrolledToTop() {
                refreshLayout.setEnabled(true);
            }
        });

        // User gesture (swipe left or right) support
        ItemTouchHelper.SimpleCallback swipeCallback = new ItemTouchHelper.SimpleCallback(0, 12) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Rows cannot be dragged to reorder; only the horizontal swipe is used.
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                FragmentActivity activity = getActivity();

                // Ensure this is a message
                if (activity instanceof MessageService.MessageOpenListener && viewHolder instanceof MessageViewHolder) {
                    // This assumes the holder's adapter position maps directly onto the messages
                    // list.
                    int position = viewHolder.getAdapterPosition();
                    ((MessageService.MessageOpenListener) activity).onMessageSelected(messages.get(position), folder, (MessageViewHolder) viewHolder);
                }
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                if (viewHolder instanceof MessageViewHolder) {
                    // A dX of 0 leaves the last reported direction in place instead of resetting
                    // it.
                    if (dX != 0) {
                        // Tell the cell in which direction it is swiped
                        ((MessageViewHolder) viewHolder).setSwiped(dX < 0);
                    }

                    // Only the cell root is translated, not the whole item view, so content behind
                    // it can show during the swipe.
                    ItemTouchHelper.Callback.getDefaultUIUtil().onDraw(
                            c,
                            recyclerView,
                            ((MessageViewHolder) viewHolder).getCellRoot(),
                            dX,
                            dY,
                            actionState,
                            isCurrentlyActive);
                }
            }
        };
        new ItemTouchHelper(swipeCallback).attachToRecyclerView(recyclerView);
    }

    public void removeMessage(Message message) {
        int position = messages.indexOf(message);
        if (position >= 0) {
            // The adapter is notified of the exact index so that the removal can animate.
            messages.remove(position);
            adapter.notifyItemRemoved(position);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Optional.ofNullable(getArguments())
                .ifPresent(this::readFolderArgument);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_msg_list_fragment, container, false);
        loadingView = view.findViewById(R.id.wp_messages_Loading);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.wp_messages_root);
        recyclerView = (GrowableRecyclerView) view.findViewById(R.id.wp_Messages);
        emptyView = (TextView) view.findViewById(R.id.wp_Messages_Empty);
        errorBannerContainer = (LinearLayout) view.findViewById(R.id.wp_msg_h2g_error_banner_container);
        errorBannerText = (TextView) view.findViewById(R.id.wp_msg_h2g_error_banner);
        newMessageButton = (BottomButton) view.findViewById(R.id.wp_message_new);
        communityLoadingView = view.findViewById(R.id.wp_community_list_loading);
        // Swipe-to-refresh reloads from the first page; it does not append.
        refreshLayout.setOnRefreshListener(this::refreshMessages);

        //Set up the button to compose a new message
        if (MessageListFragment.canComposeMessages()) {
            newMessageButton.setVisibility(View.VISIBLE);
            newMessageButton.setRecyclerView(recyclerView);
            newMessageButton.setOnClickListener(this::onNewMessageClicked);
        }

        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null) {
            refreshLayout.setColorSchemeColors(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregister sent receiver if this message list is a sent folder
        if (folder == MessageService.MessageFolder.SENT) {
            Optional.ofNullable(getContext())
                    .ifPresent(this::registerSentReceiver);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupRecyclerView();
        refreshMessages();
    }

    /**
     * Called when using the "swipe to refresh" gesture.
     */
    public void refreshMessages() {
        if(folder == MessageService.MessageFolder.NO_LIST) {
            updateViewState();
            return;
        }

        // Pagination on the view is reset before the reload so that load-more can fire again from
        // the top.
        recyclerView.resetPagination();

        loading = true;

        // A null position and null organization ids request the first page.
        MessageService.getMessageList(null, null, folder, new MessageService.MessageListCallback() {
            @Override
            public void onMessageListLoaded(epic.mychart.android.library.customobjects.ServerList response, List organizationStatuses, List organizationStatusBars) {
                //Throw out the old list
                messages.clear();
                //Throw out the old statuses
                organizations.clear();
                // if the organization is empty, keep it as empty list.
                if (organizationStatusBars != null && !organizationStatusBars.isEmpty())
                    organizations.addAll(organizationStatusBars);
                handleLoadedPage(response, organizationStatuses);
                if (canLoadMore()) {
                    loadMoreMessages();
                }
            }

            @Override
            public void onError(epic.mychart.android.library.customobjects.ServerResponse error) {
                // On a first-page failure the error dialog closes the whole activity when it is
                // dismissed.
                loading = false;
                //Show error message to user
                AlertDialogs.showDialogWithButton(getContext(), 0, R.string.wp_generic_servererror, 0, new AlertDialogs.SingleButtonCallback() {
                    @Override
                    public void onPositiveClick(DialogInterface dialog, int which) {
                        // Do nothing
                    }

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Close the activity
                        getActivity().finish();
                    }
                });

            }
        });
    }

    protected void updateViewState() {
        loadingView.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
        // The list area is hidden whenever there is nothing but the placeholder. NO_LIST also
        // hides the empty text, so the screen shows neither.
        if (isMessageListEmpty()) {
            refreshLayout.setVisibility(View.GONE);
            // The empty view is not shown for the NO_LIST folder
            if (folder == MessageService.MessageFolder.NO_LIST) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            emptyView.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
        }
        showOrganizationError();
    }


    /**
     * Open a organization picker fragment, and begin a compose flow for medical advice message
     */
    public void openOrganizationPicker() {
        // Display Organization List
        communityLoadingView.setVisibility(View.VISIBLE);
        CommunityStatusManager.fetchOrganizationsWithFeature(new CommunityStatusManager.FeatureOrganizationsListener() {
            @Override
            public void onOrganizations(List organizations) {
                // If there is only one organization, start new MA message compose flow, open the organization picker otherwise.
                if (organizations.size() <= 1) {
                    startActivity(ComposeActivity.createIntentForType(getContext(), Message.MessageType.kMessageTypeMedicalAdvice));
                } else {
                    // there is more than one organization, so show the organization list
                    // to allow users to choose the organization when starting the compose flow.
                    OrganizationPickerFragment organizationsFragment =
                            OrganizationPickerFragment.newInstance(organizations, getString(R.string.wp_msg_organization_select));
                    organizationsFragment.setListener(selectedOrg -> {
                        // The picker is dismissed after the compose activity has been started.
                        startActivity(ComposeActivity.createIntentWithOrganization(getContext(), Message.MessageType.kMessageTypeMedicalAdvice, selectedOrg));
                        organizationsFragment.dismiss();
                    });
                    organizationsFragment.show(getActivity().getSupportFragmentManager(), "OrganizationInfoFragment");
                }
                // The loading indicator is hidden only on success. The error path leaves it
                // showing until the activity finishes.
                communityLoadingView.setVisibility(View.GONE);

            }

            @Override
            public void onError() {
                //Show error message to user
                AlertDialogs.showDialogWithButton(getContext(), 0, R.string.wp_generic_servererror, 0, new AlertDialogs.SingleButtonCallback() {
                    @Override
                    public void onPositiveClick(DialogInterface dialog, int which) {
                        // Do nothing
                    }

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Close the activity
                        getActivity().finish();
                    }
                });

            }
        }, "51");
    }

    public void onMessageDeleted(Message message, MessageViewHolder cell) {
        cell.resetPosition();
        int position = messages.indexOf(message);
        if (position >= 0) {
            // The list is not changed here, so both notifications redraw from unchanged data.
            // Whoever calls this must already have removed the message.
            adapter.notifyItemRemoved(position);
            adapter.notifyDataSetChanged();
        }
    }

    public void markMessageRead(Message message) {
        // Mark the message as read
        int position = messages.indexOf(message);
        if (position >= 0) {
            messages.get(position).setRead(true);
            adapter.notifyItemChanged(position);
        }
    }

    public void markMessageUnread(Message message) {
        int position = messages.indexOf(message);
        if (position >= 0) {
            // Despite the method's name, this clears the incomplete-task flag and leaves the read
            // state unchanged.
            messages.get(position).setHasIncompleteTask(false);
            adapter.notifyItemChanged(position);
        }
    }

    public void startComposeFlow(Context context) {
        boolean customerServiceFeatureIsEnabled =
                BaseFeatureType.GET_CUSTOMER_SERVICE.isFeatureEnabled();
        boolean medicalAdviceMessagingIsEnabled =
                Session.isCurrentAccount("MEDICALADVICE");
        // The type chooser appears only when both features are on. With neither, the click does
        // nothing.
        if (medicalAdviceMessagingIsEnabled && customerServiceFeatureIsEnabled) {
            showMessageTypeDialog(context);
        } else if (customerServiceFeatureIsEnabled) {
            // open new CS compose message flow
            startActivity(ComposeActivity.createIntentForType(context, Message.MessageType.kMessageTypeCustomerService));
        } else if (medicalAdviceMessagingIsEnabled) {
            // If the user only has the medical advice feature, open the organization picker
            // when the user has H2G actions
            if (Session.hasH2GActions()) {
                openOrganizationPicker();
            } else {
                // open new MA compose message flow
                startActivity(ComposeActivity.createIntentForType(context, Message.MessageType.kMessageTypeMedicalAdvice));
            }
        }
    }

    /**
     * Display a dialog to choose between a medical advice and a customer service message
     */
    public void showMessageTypeDialog(Context context) {
        CharSequence[] options = {
                CustomStrings.resolveString(context, CustomStrings.StringType.MED_ADVICE_TYPE),
                CustomStrings.resolveString(context, CustomStrings.StringType.CUST_SVC_TYPE)};
        // The dialog is kept in a field so that the cancel button can cancel this same instance.
        alertDialog = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setTitle(R.string.wp_message_type_title);
        builder.setItems(options, (dialog, which) -> onComposeTypeSelected(context, dialog, which));

        builder.setNegativeButton(R.string.wp_generic_cancel, (dialog, id) -> onCancelTypeDialog(dialog, id));

        alertDialog = builder.create();
        alertDialog.show();
    }
}
