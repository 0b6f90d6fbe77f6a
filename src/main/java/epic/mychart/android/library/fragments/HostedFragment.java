package epic.mychart.android.library.fragments;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import epic.mychart.android.library.custominterfaces.ViewActionHandler;
import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.utilities.TextViewUtil;

/**
 * A class that interacts with the <code>MyChartActivity</code> which will use this Fragment.
 * Holds a reference to the <code>MyChartActivity</code> which is responsible for calling this fragment.
 * A fragment which has to notify the Activity should extend this class.
 */
public class HostedFragment extends Fragment {

    /**
     * A reference to {@link epic.mychart.android.library.custominterfaces.ViewActionHandler} (from the <code>MyChartActivity</code>
     * which owns this <code>Fragment</code>).
     */
    private epic.mychart.android.library.custominterfaces.ViewActionHandler _myChartFragmentHost;

    /**
     * Sends request to MyChartActivity to display an alert dialog with the appropriate text.
     *
     * @param titleTextID     Resource ID for the title text.
     * @param messageTextID   Resource ID for the message text.
     * @param dismissActivity Whether to dismiss the current activity when this dialog is dismissed.
     * @param params          optional text data that is supplied to the message.
     */
    protected final void displayOkAlertForFragment(int titleTextID, int messageTextID, boolean dismissActivity, Object... params) {
        // Every host call is skipped silently when the context does not implement
        // ViewActionHandler or the fragment is detached.
        if (_myChartFragmentHost != null) {
            _myChartFragmentHost.sendCommand(titleTextID, messageTextID, dismissActivity, params);
        }
    }

    /**
     * Sends request to <code>MyChartActivity</code> to display an Alert Dialog with the appropriate text.
     *
     * @param title           Title for dialog.
     * @param message         Message for dialog.
     * @param dismissActivity Whether to dismiss the current activity when this dialog is dismissed.
     */
    protected final void displayOkAlertForFragment(String title, String message, boolean dismissActivity) {
        if (_myChartFragmentHost != null) {
            _myChartFragmentHost.showMessage(title, message, dismissActivity);
        }
    }

    /**
     * Notifies the host Activity that this fragment is finished.
     */
    protected void finishFragment(){
        if (_myChartFragmentHost != null) {
            _myChartFragmentHost.onFragmentSelected(this);
        }
    }

    /**
     * Sends a request to the host associated with this <code>HostedFragment</code> which will ultimately request that
     * the <code>MyChartActivity</code> hide the loading dialog.
     */
    public final void hideLoadingDialog() {
        if (_myChartFragmentHost != null) {
            _myChartFragmentHost.onRefresh();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // onPostLoginActivityResult is called only while logged in, so subclasses should put their
        // handling there rather than in this override.
        if (TextViewUtil.isLoggedIn()) {
            onPostLoginActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Unlike the listener checks in the other fragments, a host that does not implement the
        // interface is allowed here, and the calls become no-ops.
        if (context instanceof ViewActionHandler) {
            _myChartFragmentHost = ((ViewActionHandler)context);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference on detach stops calls reaching a destroyed activity and avoids
        // holding onto it.
        _myChartFragmentHost = null;
    }


    protected void onPostLoginActivityResult(int requestCode, int resultCode, Intent data) {
        // Default no-op.
    }

    /**
     * Called when a web service task involving this <code>Fragment</code> fails.  Passes the failure response to the
     * <code>MyChartActivity</code> which owns this <code>Fragment</code> via the host so that the <code>MyChartActivity</code> can
     * handle the failure.
     *
     * @param mychartResponse The response for the web service call that failed
     * @param displayAlert    Whether or not to immediately display an alert (using the text contained in the response) when
     *                        the error is handled.
     */
    protected final void onWebServiceTaskFailed(ServerResponse mychartResponse, boolean displayAlert) {
        // The host decides how to handle the failure and, when displayAlert is set, shows the
        // response text.
        if (_myChartFragmentHost != null) {
            _myChartFragmentHost.onItemChosen(mychartResponse, displayAlert);
        }
    }

    /**
     * Sends a request to the host associated with this <code>HostedFragment</code> which will ultimately request that
     * the <code>MyChartActivity</code> show the loading dialog.
     */
    protected final void showLoadingDialog(String title) {
        // The title passed in is given to the host, which is expected to use it for the loading
        // dialog.
        if (_myChartFragmentHost != null) {
            _myChartFragmentHost.onTitleChanged(title);
        }
    }
}
