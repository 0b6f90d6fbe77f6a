/*
 * Sends one ticket-update request to the server for SessionIdleTimer and reports back through its
 * Callback when the request ends, whether it failed or returned a ticket. Which service, method
 * name and user index are used depends on whether the session offers the 2018 logout feature.
 */
package epic.mychart.android.library.timer;

import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.ResponseHandler;
import epic.mychart.android.library.utilities.SessionState;

final class TicketUpdater {

    private TicketUpdater() {
        // Uninstantiable
    }

    // Asks the server to update the session ticket, then notifies the callback whether or not it
    // succeeded, so that the next update is scheduled.
    static void updateTicket(final SessionIdleTimer.Callback callback) {
        CustomAsyncTask updateTicketTask = new CustomAsyncTask(new ResponseHandler() {

            @Override
            public void onError(ServerResponse ignore) {
                // A null callback is tolerated; the error is then dropped with nothing signalled.
                if (callback != null) {
                    callback.onComplete();
                }
            }

            @Override
            public void writeObject(Object response) {
                // The response is cast to String, but the ticket text is not kept; only completion
                // is signalled.
                onTicketUpdated((String) response);
            }

            public void onTicketUpdated(String currentTicket) {
                if (callback != null) {
                    callback.onComplete();
                }
            }
        });

        // Servers with the 2018 logout feature get the capitalised method scoped to the current
        // user index; others get the 2010 method with -1 as the index.
        if (SessionState.hasFeatures2018(AuthenticateResponse.Available2018Features.LOGOUT)) {
            updateTicketTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2018_Service);
            final int currentUserIndex = SessionState.getCurrentUserIndex();
            updateTicketTask.getObject("UpdateTicket", currentUserIndex);
        } else {
            updateTicketTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2010_Service);
            updateTicketTask.getObject("updateTicket", -1);
        }
    }
}
