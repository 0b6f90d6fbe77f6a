package epic.mychart.android.library.custominterfaces;

import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.fragments.HostedFragment;

/**
 * ViewActionHandler is an interface for actions that can occur within a view that will have to viewed by the parent fragment or activity.
 */
public interface ViewActionHandler
{
    /**
     * Displays a message to the user, by requesting the ActionHandler to display it.
     * @param messageTitle the title the user will see if a pop up and see in title bar
     * @param messageText the text of the message the user will see in a pop up or perhaps notification bar
     * @param showDialog whether to show a dialog or use whatever is specified by the activity or fragment.
     */
    void showMessage(String messageTitle, String messageText, boolean showDialog);

    /**
     * Sends a command to be issued in the parent fragment, by requesting the ActionHandler to issue it.
     */
    void sendCommand(int parentFragmentId, int childFragmentId, boolean closeExistingDialog, Object ...objects);

    /**
     * Called when a view asks for a refresh upon having loaded its content,
     * for example if it discovers new content is available for viewing
     */
    void onRefresh();

    /**
     * Called when a view notes that another view has been selected,
     * for example when toggling between or scrolling through multiple views
     * @param fragment the newly selected fragment
     */
    void onFragmentSelected(HostedFragment fragment);

    /**
     * Called when a view wants to alert the parent that an item has been selected, for example when selected a option in a pop up dialog
     */
    void onItemChosen(ServerResponse chosenItem, boolean storeItem);

    /**
     * Sets the title of the topic that will displayed in the viewables toolbar.
     */
    void onTitleChanged(String title);
}
